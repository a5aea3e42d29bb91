/*
 * Opens the About dialog from the first menu-bar item, checks its two labels, clicks the link (its
 * third child) and expects the stub browser to log the site address.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** "О программе": окно с названием, автором и ссылкой; ссылка уходит в браузер (заглушку из stubs/browser). */
public class AboutTest extends App {
	@Test
	public void aboutShowsDialogAndLinkOpensSite() throws Exception {
		Path vLog = Paths.get("/tmp/stub-browser.log");
		// An old log would end the wait below at once.
		Files.deleteIfExists(vLog);
		click(ui(() -> sShell.getMenuBar().getItem(0)));
		Shell vAbout = ui(() -> Arrays.stream(sDisplay.getShells()).filter(s -> s.getText().equals("О программе")).findFirst().get());
		Control[] vChildren = ui(vAbout::getChildren);
		assertArrayEquals(new String[] {"\"Цели и достижения\" v.0.1", "Автор: Иван Кузнецов"},
			ui(() -> new String[] {((Label) vChildren[0]).getText(), ((Label) vChildren[1]).getText()}));
		click(vChildren[2]);
		// The log may appear only after the click returns, so it is polled up to 100 times every
		// 100 ms, about 10 seconds in all.
		for (int i = 0; i < 100 && !Files.exists(vLog); i++) Thread.sleep(100);
		assertEquals(Arrays.asList("http://www.goals-app.example"), Files.readAllLines(vLog));
		assertEquals("Цели и достижения", ui(sShell::getText));
	}
}
