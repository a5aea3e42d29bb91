import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Запускает программу как она есть (MainUI.main в своём потоке, база во временной папке) и даёт
 * тестам работать с её виджетами в потоке интерфейса. Каждый тестовый класс - свой запуск и своя JVM.
 */
abstract class App {
	static final ByteArrayOutputStream sOutput = new ByteArrayOutputStream();
	static Thread sMain;
	static Display sDisplay;
	static Shell sShell;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("derby.system.home", Files.createTempDirectory("goals").toString());
		final PrintStream vConsole = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {sOutput.write(b); vConsole.write(b);}
		}, true, "UTF-8"));
		sMain = new Thread(() -> MainUI.main(new String[0]));
		sMain.start();
		while (MainUI.FeatTable == null) Thread.sleep(50);
		sDisplay = Display.findDisplay(sMain);
		while ((sShell = ui(() -> sDisplay.getShells().length > 0 && sDisplay.getShells()[0].isVisible() ? sDisplay.getShells()[0] : null)) == null)
			Thread.sleep(50);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (sMain.isAlive()) sDisplay.asyncExec(() -> sShell.close());
		sMain.join(30000);
	}

	static String output() throws Exception {return sOutput.toString("UTF-8");}

	static <T> T ui(Supplier<T> pGet) {
		Object[] vResult = new Object[1];
		sDisplay.syncExec(() -> vResult[0] = pGet.get());
		@SuppressWarnings("unchecked") T vValue = (T) vResult[0];
		return vValue;
	}

	static void run(Runnable pRun) {ui(() -> {pRun.run(); return null;});}

	/** Составные части вкладки: 0 - "Цели", 1 - "Достижения". */
	static Control[] tab(int pIndex) {
		return ui(() -> ((Composite) ((TabFolder) sShell.getChildren()[0]).getItem(pIndex).getControl()).getChildren());
	}

	static Control button(Control[] pTab, String pText) {
		for (Control vControl : pTab)
			if (ui(() -> vControl instanceof Button && ((Button) vControl).getText().equals(pText)))
				return vControl;
		throw new AssertionError(pText);
	}

	static void click(Widget pWidget) {run(() -> pWidget.notifyListeners(SWT.Selection, new Event()));}

	static void select(Table pTable, int pRow) {run(() -> {pTable.setSelection(pRow); pTable.notifyListeners(SWT.Selection, new Event());});}

	/** Текст ячеек всех строк таблицы. */
	static String[][] rows(Table pTable) {
		return ui(() -> {
			TableItem[] vItems = pTable.getItems();
			String[][] vRows = new String[vItems.length][pTable.getColumnCount()];
			for (int i = 0; i < vItems.length; i++)
				for (int j = 0; j < vRows[i].length; j++) vRows[i][j] = vItems[i].getText(j);
			return vRows;
		});
	}

	/** Ячейки строки без Id. */
	static String[] cells(String[] pRow) {return Arrays.copyOfRange(pRow, 1, pRow.length);}

	/**
	 * Нажимает "Удалить" и отвечает на вопрос настоящими щелчками мыши: pYes - "Yes", иначе "No",
	 * null - вопроса быть не должно. Вопрос - окно GTK по центру главного, кнопки в его нижней
	 * строке: "No" слева от центра, "Yes" справа; щелчки идут вниз от центра, пока вопрос не закрыт.
	 */
	static void delete(Control[] pTab, Boolean pYes) throws Exception {
		CountDownLatch vDone = new CountDownLatch(1);
		Control vDelete = button(pTab, "Удалить");
		sDisplay.asyncExec(() -> {vDelete.notifyListeners(SWT.Selection, new Event()); vDone.countDown();});
		Rectangle vShell = ui(sShell::getBounds);
		if (pYes != null) Thread.sleep(1000);
		for (int vY = vShell.height / 2; pYes != null && vY < vShell.height && !vDone.await(200, TimeUnit.MILLISECONDS); vY += 5)
			for (int vType : new int[] {SWT.MouseMove, SWT.MouseDown, SWT.MouseUp}) {
				Event vEvent = new Event();
				vEvent.type = vType;
				vEvent.x = vShell.x + vShell.width / 2 + (pYes ? 20 : -20);
				vEvent.y = vShell.y + vY;
				vEvent.button = 1;
				sDisplay.asyncExec(() -> sDisplay.post(vEvent));
			}
		if (!vDone.await(5, TimeUnit.SECONDS)) throw new AssertionError("вопрос не закрыт");
	}
}
