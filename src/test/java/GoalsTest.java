/*
 * Drives the goals tab: fill sets the text, due date, achieved tick and achieved date and then
 * fires the tick's selection event, add saves through the blank last row, and each test checks the
 * table rows, the selected row and the fields. The tests share one program run and database, so
 * row numbers come from the table's current size.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

/** Вкладка "Цели": список, просмотр, добавление, правка и удаление. */
public class GoalsTest extends App {
	/**
	 * The last column is expected to hold today's date in this format.
	 */
	static final String cToday = new SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());
	Control[] vTab;
	Table vTable;
	Text vText;
	DateTime vDue, vAchieved;
	Button vFlag;

	@Before
	public void widgets() {
		vTab = tab(0);
		vTable = MainUI.GoalTable;
		vText = (Text) vTab[0];
		vDue = (DateTime) vTab[1];
		vFlag = (Button) vTab[2];
		vAchieved = (DateTime) vTab[3];
	}

	/** Заполняет поля; pAchievedDay 0 - цель не достигнута. */
	void fill(String pText, int pDueDay, int pAchievedDay) {
		run(() -> {
			vText.setText(pText);
			vDue.setDate(2027, 0, pDueDay);
			vFlag.setSelection(pAchievedDay > 0);
			if (pAchievedDay > 0) vAchieved.setDate(2027, 2, pAchievedDay);
		});
		// setSelection fires no event, so a Selection event is sent for the program to react to
		// the new tick state; notifyListeners does not toggle it.
		click(vFlag);
	}

	/** Добавляет цель через пустую строку и возвращает номер её строки. */
	int add(String pText, int pDueDay, int pAchievedDay) {
		select(vTable, rows(vTable).length - 1);
		fill(pText, pDueDay, pAchievedDay);
		click(button(vTab, "Сохранить"));
		// The new goal sits just above the blank row: with only the blank row at first, the table
		// has two rows after saving and 0 is returned.
		return rows(vTable).length - 2;
	}

	@Test
	public void addInsertsFromBlankRowOrNoSelectionAndListsInIdOrder() {
		int vFirst = add("Пробежать", 15, 0);
		assertEquals(vFirst, (int) ui(vTable::getSelectionIndex));
		fill("Пробежать марафон", 15, 0);
		click(button(vTab, "Сохранить"));
		// With no row selected, saving inserts a new goal instead of updating, so three rows
		// follow: two goals and the blank one.
		run(vTable::deselectAll);
		fill("Выучить язык", 1, 5);
		click(button(vTab, "Сохранить"));
		String[][] vRows = rows(vTable);
		assertEquals(vFirst + 3, vRows.length);
		assertArrayEquals(new String[] {"Пробежать марафон", "15.01.2027", "", cToday}, cells(vRows[vFirst]));
		assertArrayEquals(new String[] {"Выучить язык", "01.01.2027", "05.03.2027", cToday}, cells(vRows[vFirst + 1]));
		assertTrue(Integer.parseInt(vRows[vFirst][0]) < Integer.parseInt(vRows[vFirst + 1][0]));
		assertArrayEquals(new String[] {"", "", "", "", ""}, vRows[vFirst + 2]);
		assertEquals(vFirst + 1, (int) ui(vTable::getSelectionIndex));
	}

	@Test
	public void selectingRowShowsGoalAndBlankRowClearsIt() {
		int vRow = add("Прочитать книгу", 20, 7);
		// Blank fields with the tick off let the later checks show that selecting the row reloads
		// the fields.
		fill("", 1, 0);
		select(vTable, vRow);
		assertEquals("Прочитать книгу", ui(vText::getText));
		assertArrayEquals(new int[] {2027, 0, 20}, ui(() -> new int[] {vDue.getYear(), vDue.getMonth(), vDue.getDay()}));
		assertTrue(ui(vFlag::getSelection));
		assertTrue(ui(vAchieved::getVisible));
		assertArrayEquals(new int[] {2027, 2, 7}, ui(() -> new int[] {vAchieved.getYear(), vAchieved.getMonth(), vAchieved.getDay()}));
		select(vTable, vRow + 1);
		assertEquals("", ui(vText::getText));
		assertFalse(ui(vFlag::getSelection));
		assertFalse(ui(vAchieved::getVisible));
	}

	@Test
	public void saveOnSelectedRowUpdatesItAndUntickingClearsAchieved() {
		int vRow = add("Бросить курить", 10, 3);
		select(vTable, vRow);
		fill("Бросить курить совсем", 25, 0);
		click(button(vTab, "Сохранить"));
		String[][] vRows = rows(vTable);
		assertEquals(vRow + 2, vRows.length);
		// Unticking empties the achieved column, and the row count shows an update, not an insert.
		assertArrayEquals(new String[] {"Бросить курить совсем", "25.01.2027", "", cToday}, cells(vRows[vRow]));
		assertEquals(vRow, (int) ui(vTable::getSelectionIndex));
	}

	@Test
	public void deleteAsksAndRemovesOnYesOnlyAndSkipsBlankRow() throws Exception {
		int vRow = add("Удалить", 1, 0);
		select(vTable, vRow);
		delete(vTab, false);
		assertEquals(vRow + 2, rows(vTable).length);
		delete(vTab, true);
		String[][] vRows = rows(vTable);
		assertEquals(vRow + 1, vRows.length);
		assertFalse(Arrays.deepToString(vRows).contains("Удалить"));
		// After a delete, the text field matches column 1 of whichever row is then selected.
		assertEquals(vRows[ui(vTable::getSelectionIndex)][1], ui(vText::getText));
		select(vTable, vRow);
		delete(vTab, null);
		assertEquals(vRow + 1, rows(vTable).length);
	}
}
