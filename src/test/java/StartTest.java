/*
 * Checks the main window's title, its tabs and how the goals table fits, then the console messages
 * for table creation and, after stop, for shutdown.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.swt.widgets.TabFolder;
import org.junit.Test;

/** Первый запуск создаёт таблицы, закрытие окна останавливает базу. */
public class StartTest extends App {
	@Test
	public void firstStartCreatesTablesAndCloseShutsDatabaseDown() throws Exception {
		assertEquals("Цели и достижения", ui(sShell::getText));
		assertArrayEquals(new String[] {"Цели", "Достижения"},
			ui(() -> Arrays.stream(((TabFolder) sShell.getChildren()[0]).getItems()).map(i -> i.getText()).toArray()));
		// вкладка "Цели" видна сразу: её поле вмещает таблицу
		assertTrue(ui(() -> MainUI.GoalTable.getParent().getSize().y > MainUI.GoalTable.getSize().y));
		assertTrue(output().contains("creating tables tGoals, tFeats"));
		// stop closes the main window and waits for the program's thread, so the shutdown messages
		// are already in the output afterwards.
		stop();
		assertTrue(output().contains("Closed connection"));
		assertTrue(output().contains("Database shut down normally"));
	}
}
