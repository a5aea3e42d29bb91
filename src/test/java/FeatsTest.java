/*
 * Drives the achievements tab through the running program: selecting the blank last row and saving
 * adds an entry, a selected row is shown in the text field and date picker and is overwritten on
 * save, and delete asks only for a real row. Both tests share one program run, so each takes its
 * row numbers from the current table size.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

/** Вкладка "Достижения": список, просмотр, добавление, правка и удаление. */
public class FeatsTest extends App {
	Control[] vTab;
	Table vTable;
	Text vText;
	DateTime vDate;

	@Before
	public void widgets() {
		vTab = tab(1);
		vTable = MainUI.FeatTable;
		vText = (Text) vTab[0];
		vDate = (DateTime) vTab[1];
	}

	/**
	 * Month index 3 is zero-based, so it shows as 04 in the table's date column.
	 */
	void save(String pText, int pDay) {
		run(() -> {vText.setText(pText); vDate.setDate(2027, 3, pDay);});
		click(button(vTab, "Сохранить"));
	}

	int[] date() {return ui(() -> new int[] {vDate.getYear(), vDate.getMonth(), vDate.getDay()});}

	@Test
	public void addViewAndEditFeat() {
		int vRow = rows(vTable).length - 1;
		select(vTable, vRow);
		save("Пробежал", 10);
		assertEquals(vRow, (int) ui(vTable::getSelectionIndex));
		save("Пробежал марафон", 10);
		assertArrayEquals(new String[] {"Пробежал марафон", "10.04.2027"}, cells(rows(vTable)[vRow]));

		// Fields are cleared first so that the following select must reload them.
		run(() -> {vText.setText(""); vDate.setDate(2027, 3, 1);});
		select(vTable, vRow);
		assertEquals("Пробежал марафон", ui(vText::getText));
		assertArrayEquals(new int[] {2027, 3, 10}, date());
		// The blank row empties the text but leaves the date as it was.
		select(vTable, vRow + 1);
		assertEquals("", ui(vText::getText));
		assertArrayEquals(new int[] {2027, 3, 10}, date());

		select(vTable, vRow);
		save("Пробежал два марафона", 20);
		assertArrayEquals(new String[] {"Пробежал два марафона", "20.04.2027"}, cells(rows(vTable)[vRow]));
		assertEquals(vRow + 2, rows(vTable).length);
		assertEquals(vRow, (int) ui(vTable::getSelectionIndex));
	}

	@Test
	public void deleteRemovesFeatOnYesAndSkipsBlankRow() throws Exception {
		int vRow = rows(vTable).length - 1;
		select(vTable, vRow);
		save("Удалить", 1);
		select(vTable, vRow);
		delete(vTab, true);
		assertEquals(vRow + 1, rows(vTable).length);
		assertEquals(rows(vTable)[ui(vTable::getSelectionIndex)][1], ui(vText::getText));
		select(vTable, vRow);
		// null means no question is expected for the blank row, and the row count stays the same.
		delete(vTab, null);
		assertEquals(vRow + 1, rows(vTable).length);
	}
}
