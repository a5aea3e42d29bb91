import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Entry point and the whole app: a single window with a "Goals" tab and a "Feats" tab, each backed
 * by its own table in an embedded Derby database. All state is static and lives until main
 * returns.
 */
public class MainUI {
	static int cFormWidth;
	static int cFormHeight;	
	static int cTabWidth;
	static int cTabHeight;
	
	/**
	 * Opened in DBup and closed in DBdown. The prepared statements below belong to this connection
	 * and must be closed before it.
	 */
	static Connection sConnection = null;
	static PreparedStatement 
		sStmGoalInsert,
		sStmGoalSelectId,
		sStmGoalSelectAll,
		sStmGoalUpdate,
		sStmGoalDelete,
		sStmFeatInsert,
		sStmFeatSelectId,
		sStmFeatSelectAll,
		sStmFeatUpdate,
		sStmFeatDelete;		

	/**
	 * Both tables always end with one blank row added by AddNextItem. Selecting that row (index
	 * getItemCount()-1) means "new record", and every handler relies on this.
	 */
	static Table
		GoalTable,
		FeatTable;

	// В этой процедуре подключаемся к базе данных, при необходимости создаём таблицы "с нуля"
	// и подготавливаем необходимые SQL-запросы, чтобы не компилировать их каждый раз вновь.
	private static void DBup()
	{
	    String vDBName = "GoalsAndFeatsDB";
	    // create=true makes Derby create the database on first start, so a fresh install needs no
	    // setup step.
	    String vConnectionURL = "jdbc:derby:" + vDBName + ";create=true";
	    // GENERATED ALWAYS AS IDENTITY means Derby assigns GoalId. The insert statements therefore
	    // list every column except the id.
	    String vStringCreateGoals = "create table tGoals  "+
	        	"(GoalId INT NOT NULL GENERATED ALWAYS AS IDENTITY "+
	        	"CONSTRAINT Goal_PK PRIMARY KEY, "+
	        	" Content VARCHAR(32000) NOT NULL, "+
	        	" DueDate  DATE, "+
	        	" Achieved DATE, "+
	        	" Created  DATE NOT NULL)";
	    String vStringCreateFeats = "create table tFeats  "+
	        	"(FeatId INT NOT NULL GENERATED ALWAYS AS IDENTITY "+
	        	"CONSTRAINT Feat_PK PRIMARY KEY, "+
	        	" Content VARCHAR(32000) NOT NULL, "+
	        	" Achieved  DATE NOT NULL)";
	    
	    // Пытаемся созадть и открыть связь с базой
	    try
	    {
	    	// An SQLException anywhere in this block is only printed. The statements prepared
	    	// after the failing call are then left unassigned.
	    	sConnection = DriverManager.getConnection(vConnectionURL);
	    	System.out.println("Connected to database: " + vDBName);
	    	Statement vStm = sConnection.createStatement();
	    			    	
	    	// Делаем проверку на таблицы: а созданы ли они?
	    	// Если нет, создаём.
	    	if (!checkTable() ) {
	            System.out.println(" . . . . creating tables tGoals, tFeats");
	            vStm.execute(vStringCreateGoals);
	            vStm.execute(vStringCreateFeats);
	    	}
	    	
	        // готовим ядро и чипсы - запросы на основе которых будем работать в дальнейшем
	        // Важно, что в данных запросах вместо значений используются параметры,
	        // которые будут устанавливать на лету по мере необходимости:
	    	// goals
	        sStmGoalInsert = sConnection.prepareStatement("insert into tGoals(Content, DueDate, Achieved, Created) values (?,?,?,?)");
	        sStmGoalSelectId = sConnection.prepareStatement("select Content, DueDate, Achieved, Created from tGoals where GoalId=?");
	        sStmGoalUpdate = sConnection.prepareStatement("update tGoals set Content=?, DueDate=?, Achieved=? where GoalId=?");
	        sStmGoalDelete = sConnection.prepareStatement("delete from tGoals where GoalId=?");
	        sStmGoalSelectAll = sConnection.prepareStatement("select GoalId, Content, DueDate, Achieved, Created from tGoals order by GoalId");
	        // feats
	        sStmFeatInsert = sConnection.prepareStatement("insert into tFeats(Content, Achieved) values (?,?)");
	        sStmFeatSelectId = sConnection.prepareStatement("select Content, Achieved from tFeats where FeatId=?");
	        sStmFeatUpdate = sConnection.prepareStatement("update tFeats set Content=?, Achieved=? where FeatId=?");
	        sStmFeatDelete = sConnection.prepareStatement("delete from tFeats where FeatId=?");
	        sStmFeatSelectAll = sConnection.prepareStatement("select FeatId, Content, Achieved from tFeats order by FeatId");
	    }
	    catch (SQLException vEx) {errorPrint(vEx);}


	}
	
	// В этой процедуре закрываем подготовленные запросы и соединение,
	// а затем останавливаем базу данных.
	private static void DBdown()
	{
	    // отключаем базу с заданными параметрами
	    try
	    {
	        sStmGoalInsert.close();
	        sStmGoalSelectId.close();
	        sStmGoalUpdate.close();
	        sStmGoalDelete.close();
	        sStmGoalSelectAll.close();
	        sStmFeatInsert.close();
	        sStmFeatSelectId.close();
	        sStmFeatUpdate.close();
	        sStmFeatDelete.close();
	        sStmFeatSelectAll.close();
	        sConnection.close();
	        System.out.println("Closed connection");
	    }
	    catch (SQLException vEx)  {errorPrint(vEx);}
	       
	    boolean vGotSQLExc = false;
	    try
	    {
	        // An empty database name with shutdown=true stops the whole embedded engine, not just
	        // this database.
	        DriverManager.getConnection("jdbc:derby:;shutdown=true");
	    }
	    catch (SQLException vEx)  {
	        // Derby reports a successful engine shutdown by throwing SQLState XJ015. So the
	        // exception is the success signal, and no exception means the shutdown went wrong.
	        if (vEx.getSQLState().equals("XJ015") )
	            vGotSQLExc = true;
	    }
	    
	    if (!vGotSQLExc)
	        System.out.println("Database did not shut down normally");
	    else
	        System.out.println("Database shut down normally");
	}
	
	public static void main(String [] args) {		
		Display vDisplay = new Display();		
		// All sizes below come from the screen's client area. For example, a width of 1920 gives a
		// shell 1920 wide and a tab folder 1880 wide.
		Rectangle vArea = vDisplay.getClientArea();
		cFormWidth = vArea.width;
		cFormHeight = vArea.height;
		cTabWidth = cFormWidth - 40;
		cTabHeight = cFormHeight - 80;
		
		// Подключаемя к БД
		DBup();
		
		final Shell vShell = new Shell(vDisplay);
		
		//устанавливаем размеры формы и заголовок
		vShell.setBounds(0, 0, cFormWidth, cFormHeight);		
		vShell.setText("Цели и достижения");
		// Выставляем форме меню
		Menu vMainMenu = new Menu(vShell, SWT.BAR);		
		vShell.setMenuBar(vMainMenu);
		// добавляем пункт "О программе"
		MenuItem vMenuAbout = new MenuItem(vMainMenu, SWT.CASCADE);
		vMenuAbout.setText("О программе");
		// vDisplay is used inside the anonymous listener, so it must stay effectively final.
		vMenuAbout.addListener (SWT.Selection, 
				new Listener () {
			public void handleEvent (Event e) {
				DialogAbout(vDisplay);
		    }
		});
		// Выставляем компоненты
		Content(vShell); 

		// Запускаем главный цикл; он же цикл событийной модели
		vShell.open();
		// Standard SWT event loop. It returns only after the shell is closed, and the database is
		// shut down only after that.
		while (!vShell.isDisposed()) {
			if (!vDisplay.readAndDispatch()) vDisplay.sleep();
		}
		
		// Освобождаем ресурсы
		vDisplay.dispose();
		
		// Отключаем базу данных
		DBdown();
	}

	/**
	 * Builds the Goals tab: the table on the left, then the edit fields and the Save and Delete
	 * buttons to its right. Also creates the static GoalTable.
	 */
	private static void ContentGoals (final Shell pShell, final TabFolder pTabFolder, final TabItem pTabGoals) 
	{
		Composite vComposite = new Composite(pTabFolder, SWT.NONE);
		pTabGoals.setControl(vComposite);
		
		// надо вынести уникальные компоненты, всё остальное можно "вычислить"
		final Text vGoalContent = new Text(vComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		final DateTime vGoalDueDate = new DateTime(vComposite, SWT.CALENDAR);
		final Button vGoalFlagAchieved = new Button(vComposite, SWT.CHECK);
		final DateTime vGoalAchieved = new DateTime(vComposite, SWT.CALENDAR);
				
		int vY = 10;
		int vX = 0;
		
		int cXshift = 10;
		int cTableX = 0;
		int cTableHight = cTabHeight - 50;
		int vTableWidth = 0;
		
		// Начинаем создавать линейку заголовков для таблицы
		// Рассчитываем и задаем ширину таблицы и столбцов
		final int cColumnsLenght = 5;
		TableColumn [] vColumns = new TableColumn [cColumnsLenght];
		final String [] vColumnTitle = {"Id", "Цель", "Срок", "Достигнута", "Создана"};
		// Основная ширина 
		final int cMainColunmWidth = cTabWidth - 900; 
		final int [] vColumnWidth = {30, cMainColunmWidth, 90, 90, 90};		
		for (int i=0; i<cColumnsLenght; i++)
			vTableWidth += vColumnWidth [i];
		vTableWidth += 4;
		GoalTable = new Table(vComposite, SWT.BORDER | SWT.FULL_SELECTION);
		GoalTable.setLinesVisible(true);
		GoalTable.setHeaderVisible(true);
		GoalTable.setBounds(cTableX + 4, vY, vTableWidth, cTableHight);
		
		// Как только пользователь выбрал запись в таблице
		GoalTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
// прорисовываем всю правую половину сразу
				// получима индекс выбранной записи. 0 = первая запись.
				int vSelectedItem = GoalTable.getSelectionIndex();

				// по умолчанию "заполняем клетки" однобайтными пустотами
				String vContent = "";
				Calendar vDueDate = null;
				Calendar vAchieved = null;				
				Calendar vCreated = Calendar.getInstance();
				
				// проверяем, что индекс выбранной записи в принципе существует
				if (vSelectedItem+1 < GoalTable.getItemCount()) {
					try {
						TableItem vItem = GoalTable.getItem(vSelectedItem);
						// выставляем идентификатор для selectId и берем запись помоднее
						sStmGoalSelectId.setInt(1, Integer.valueOf(vItem.getText(0)) );
						ResultSet vGoal = sStmGoalSelectId.executeQuery();
						vGoal.next();
						// собираем все поля в кучу
						vContent = vGoal.getString(1);
						vDueDate = Calendar.getInstance();
						vDueDate.setTime(vGoal.getDate(2));
						// Achieved is nullable. A null here means the goal is not reached, so the
						// checkbox is cleared and the achieved calendar hidden.
						if (vGoal.getDate(3)!=null) {
							vAchieved = Calendar.getInstance();
							vAchieved.setTime(vGoal.getDate(3));
						}
						
						vCreated.setTime(vGoal.getDate(4));
						
						vGoal.close();
					} catch (SQLException vEx) {errorPrint(vEx);}
				}
				
				// записываем значения в соответствующие поля
				vGoalContent.setText(vContent);
				// SWT DateTime and Calendar both number months from 0, so the fields are passed
				// across unchanged.
				if (vDueDate != null) vGoalDueDate.setDate(vDueDate.get(Calendar.YEAR), vDueDate.get(Calendar.MONTH), vDueDate.get(Calendar.DAY_OF_MONTH));
				if (vAchieved != null){
					vGoalAchieved.setDate(vAchieved.get(Calendar.YEAR), vAchieved.get(Calendar.MONTH), vAchieved.get(Calendar.DAY_OF_MONTH));
					vGoalAchieved.setVisible(true);
					vGoalFlagAchieved.setSelection(true);
				} else {
					vGoalAchieved.setVisible(false);
					vGoalFlagAchieved.setSelection(false);
				}

			}
		});
		
		// заполняем линейку заголовков
		for (int i=0; i<cColumnsLenght; i++) {
			vColumns [i] = new TableColumn(GoalTable, SWT.LEFT);
			vColumns [i].setText(vColumnTitle[i]);
			vColumns [i].setWidth(vColumnWidth [i]);
		}
		// Заполняем таблицу
		FillGoalTable();
		
		// Таблица построена
		vX = cXshift + vTableWidth;
		
		// ======================================================================================
		// Создаём блоки с данными
		{
			vX+=cXshift;
			
			final Text vLabDueDate = new Text(vComposite, SWT.SINGLE);
			vLabDueDate.setBounds(vX, vY, 130, 20);
			vLabDueDate.setText("Срок достижения цели");
			
			vGoalDueDate.setBounds(vX, vY + 25, 170, 150);
			
			vX = vX + 180;
			
			final Text vLabGoal = new Text(vComposite, SWT.SINGLE);
			vLabGoal.setBounds(vX, vY, 130, 20);
			vLabGoal.setText("Цель");

			vGoalContent.setTextLimit(500);
			vGoalContent.setBounds(vX, vY + 29, 200, 141);
			
			vX = vX + 200 + cXshift;
			final Text vLabGoalAchieved = new Text(vComposite, SWT.SINGLE);
			vLabGoalAchieved.setBounds(vX, vY, 130, 20);
			vLabGoalAchieved.setText("Дата достижения цели");

			vGoalFlagAchieved.setBounds(vX, vY + 25, 120, 20);
			vGoalFlagAchieved.setText("Цель достигнута");
			vGoalFlagAchieved.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// получим состояние галки о достижении цели
					// и установим видимость вменяемого объекта для пользователя
					if (vGoalFlagAchieved.getSelection()){
						vGoalAchieved.setVisible(true);
					} else  {
						vGoalAchieved.setVisible(false);
					}
				}
			});

			// Moves the achieved calendar under the checkbox. The buttons then sit at y =
			// 10+50+150 = 210, the same height as on the Feats tab.
			vY += 50;
			vGoalAchieved.setBounds(vX-3, vY, 170, 150);
			//состояние календарика по умолчанию
			vGoalAchieved.setVisible(false);
			
		}
		// ======================================================================================
		// Составляем блок кнопочек, вдруг что захочется с этим чуднЫм окном сделать :)
		{
			vX=vTableWidth + 200;
			vY+=150;
			Button vSave = new Button(vComposite, SWT.PUSH);
			vSave.setBounds(vX, vY, 70, 25);
			vSave.setText("Сохранить");
			vSave.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
				  //Понять сейчас цель на редактирование или сохранение?
					// Редактирование если в таблице выбрана существующая запись
					// Новая цель если ни одна из них не выбрана
					
					// Собираем данные на сохранение
					
					// Получаем срок в "календарном" виде
					Calendar vDueDate = Calendar.getInstance();
					// Calendar.getInstance keeps the current time of day. Only the date part
					// reaches the DATE column through java.sql.Date.
					vDueDate.set(vGoalDueDate.getYear(), vGoalDueDate.getMonth(), vGoalDueDate.getDay()); //так удобно
					// Получаем достижение цели в "календарном" виде (если чекбокс включен)
					Calendar vAchieved = null;
					if (vGoalFlagAchieved.getSelection()) {
						vAchieved = Calendar.getInstance();
						vAchieved.set(vGoalAchieved.getYear(), vGoalAchieved.getMonth(), vGoalAchieved.getDay()); //так удобно
					}
							
					//определяемся - это редактирование цели, или добавление?
					int vSelectedItem = GoalTable.getSelectionIndex();
					
					try {
						// проверяем в буре ли запись (больше или равен один или -1)
						if ( vSelectedItem+1 >= GoalTable.getItemCount() || vSelectedItem == -1) {						
							
							// Добавляем запись.
							
							// это запись в БД - понимаем 1-2-3-4 :)
							sStmGoalInsert.setString(1, vGoalContent.getText());
							sStmGoalInsert.setDate(2, new Date(vDueDate.getTime().getTime()));
							if (vAchieved != null) {
								sStmGoalInsert.setDate(3, new Date(vAchieved.getTime().getTime()));
							} else {
								// An unchecked box stores NULL in Achieved rather than a date.
								sStmGoalInsert.setDate(3, null);
							}
							Calendar vCreated = Calendar.getInstance();
							// Created is set only on insert. The update statement has no Created
							// column, so the creation date never changes.
							sStmGoalInsert.setDate(4, new Date(vCreated.getTime().getTime()));
							
							sStmGoalInsert.executeUpdate();
							
							// Заполняем таблицу целей
							FillGoalTable();
							
							// позиционируемся на последнюю запись - только что сохранённую (за ней пустая строка)
							GoalTable.setSelection(GoalTable.getItemCount()-2);
							}
						else {
							// Редактирование, 
							
							TableItem vItem = GoalTable.getItem(vSelectedItem);
							
							// это запись в БД - понимаем 1-2-3-4 :)
							sStmGoalUpdate.setString(1, vGoalContent.getText());
							sStmGoalUpdate.setDate(2, new Date(vDueDate.getTime().getTime()));
							if (vAchieved != null) {
								sStmGoalUpdate.setDate(3, new Date(vAchieved.getTime().getTime()));
							} else {
								sStmGoalUpdate.setDate(3, null);
							}
							sStmGoalUpdate.setInt(4, Integer.valueOf(vItem.getText(0)) );
							
							sStmGoalUpdate.executeUpdate();
							
							// Заполняем таблицу целей
							FillGoalTable();
						
							// позиционируемся на редактируемую запись
							GoalTable.setSelection(vSelectedItem);
							
						}
					
					} catch (SQLException vEx) {errorPrint(vEx);}
				}
			});

			vX = vX + 70 + cXshift;
			Button vDelete = new Button(vComposite, SWT.PUSH);
			vDelete.setBounds(vX, vY, 70, 25);
			vDelete.setText("Удалить");
			vDelete.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// получаем индекс выбранной записи
					int vSelectedItem = GoalTable.getSelectionIndex();
					
					try {					
						// Delete is offered only for real records. Nothing happens for the blank
						// row or when no row is selected.
						if ( vSelectedItem+1 < GoalTable.getItemCount() && vSelectedItem != -1) {	
							// Спросим пользователя вообще, хочет ли он это сделать
					        MessageBox vBox = new MessageBox(pShell, SWT.YES | SWT.NO);
					        vBox.setMessage("Вы уверены, что хотите удалить цель?");
	
					        if (vBox.open() == SWT.YES) {
					        	// delete
								TableItem vItem = GoalTable.getItem(vSelectedItem);
								
								sStmGoalDelete.setInt(1, Integer.valueOf(vItem.getText(0)) );
								sStmGoalDelete.executeUpdate();
								
								// Заполняем таблицу целей
								FillGoalTable();
							
								// позиционируемся на запись выше удалённой (для первых двух позиций - на ту же позицию)
								if (vSelectedItem > 1) {
									vSelectedItem--;
								}
								GoalTable.setSelection(vSelectedItem);
								// setSelection не шлёт событие: обновляем поля под новую выбранную запись
								GoalTable.notifyListeners(SWT.Selection, new Event());
								
						    }
						}
					} catch (SQLException vEx) {errorPrint(vEx);}
					
				}
			});			
		}	
		
	}
	
	/**
	 * Builds the Feats tab with the same layout and blank-row rules as the Goals tab, but each
	 * feat always has a date.
	 */
	private static void ContentFeats (final Shell pShell, final TabFolder pTabFolder, final TabItem pTabFeats) 
	{	
		

		Composite vComposite = new Composite(pTabFolder, SWT.NONE);
		pTabFeats.setControl(vComposite);
						
		int vY = 10;
		int vX = 0;
		
		int cXshift = 10;
		int cTableX = 0;
		int cTableHight = cTabHeight - 50;
		int vTableWidth = 0;
		
		// Начинаем создавать линейку заголовков для таблицы
		// Рассчитываем и задаем ширину таблицы и столбцов
		final int cColumnsLenght = 3;
		TableColumn [] vColumns = new TableColumn [cColumnsLenght];
		final String [] vColumnTitle = {"Id", "Достижение", "Дата"};
		// Основная ширина 
		final int cMainColunmWidth = cTabWidth - 540; 
		final int [] vColumnWidth = {30, cMainColunmWidth, 90};	
		for (int i=0; i<cColumnsLenght; i++)
			vTableWidth += vColumnWidth [i];
		vTableWidth += 4;
		{	
			// надо вынести уникальные компоненты, всё остальное можно "вычислить"
			final Text vFeatContent = new Text(vComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			final DateTime vFeatAchieved = new DateTime(vComposite, SWT.CALENDAR);
					
			FeatTable = new Table(vComposite, SWT.BORDER | SWT.FULL_SELECTION);
			FeatTable.setLinesVisible(true);
			FeatTable.setHeaderVisible(true);
			FeatTable.setBounds(cTableX + 4, vY, vTableWidth, cTableHight);
										
			// заполняем линейку заголовков
			for (int i=0; i<cColumnsLenght; i++) {
				vColumns [i] = new TableColumn(FeatTable, SWT.LEFT);
				vColumns [i].setText(vColumnTitle[i]);
				vColumns [i].setWidth(vColumnWidth [i]);
			}
			// Как только пользователь выбрал запись в таблице
			FeatTable.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
	// прорисовываем всю правую половину сразу
					// получима индекс выбранной записи. 0 = первая запись.
					int vSelectedItem = FeatTable.getSelectionIndex();

					// по умолчанию "заполняем клетки" однобайтными пустотами
					String vContent = "";
					Calendar vAchieved = null;				
						
					// проверяем, что индекс выбранной записи в принципе существует
					if (vSelectedItem+1 < FeatTable.getItemCount()) {
						try {
							TableItem vItem = FeatTable.getItem(vSelectedItem);
							// выставляем идентификатор для selectId и берем запись помоднее
							sStmFeatSelectId.setInt(1, Integer.valueOf(vItem.getText(0)) );
							ResultSet vFeat = sStmFeatSelectId.executeQuery();
							// The achievement date is NOT NULL in tFeats, so no null check is
							// needed before setTime.
							vFeat.next();
							// собираем все поля в кучу
							vContent = vFeat.getString(1);
							vAchieved = Calendar.getInstance();
							vAchieved.setTime(vFeat.getDate(2));
														
							vFeat.close();
						} catch (SQLException vEx) {errorPrint(vEx);}
					}
					
					// записываем значения в соответствующие поля
					vFeatContent.setText(vContent);
					// For the blank row vAchieved stays null. The calendar then keeps its previous
					// date, and only the text is cleared.
					if (vAchieved != null){
						vFeatAchieved.setDate(vAchieved.get(Calendar.YEAR), vAchieved.get(Calendar.MONTH), vAchieved.get(Calendar.DAY_OF_MONTH));
					}

				}
			});
			// Заполняем таблицу
			FillFeatTable();


			// Таблица построена
			vX = cXshift + vTableWidth;
			
			// ======================================================================================
			// Создаём блоки с данными
			
				vX+=cXshift;
												
				final Text vLabFeat = new Text(vComposite, SWT.SINGLE);
				vLabFeat.setBounds(vX, vY, 130, 20);
				vLabFeat.setText("Достижение");

				vFeatContent.setTextLimit(500);
				vFeatContent.setBounds(vX, vY + 29, 200, 141);
				
				vX = vX + 200 + cXshift;
				final Text vLabFeatAchieved = new Text(vComposite, SWT.SINGLE);
				vLabFeatAchieved.setBounds(vX, vY, 130, 20);
				vLabFeatAchieved.setText("Дата достижения");

				vFeatAchieved.setBounds(vX, vY + 25, 170, 150);
				

			// ======================================================================================
			// Составляем блок кнопочек, вдруг что захочется с этим чуднЫм окном сделать :)
				vX=vTableWidth + 150;
				vY+=200;
				Button vSave = new Button(vComposite, SWT.PUSH);
				vSave.setBounds(vX, vY, 70, 25);
				vSave.setText("Сохранить");
				vSave.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
					  //Понять сейчас достижение на редактирование или сохранение?
						// Редактирование если в таблице выбрана существующая запись
						// Новое достижение если ни одна из них не выбрана
						
						// Собираем данные на сохранение
						
						
						// Получаем дату достижения в "календарном" виде
						// The date is always taken from the calendar, because a feat cannot be
						// stored without one.
						Calendar vAchieved = Calendar.getInstance();
						vAchieved.set(vFeatAchieved.getYear(), vFeatAchieved.getMonth(), vFeatAchieved.getDay()); //так удобно
								
						//определяемся - это редактирование достижения, или добавление?
						int vSelectedItem = FeatTable.getSelectionIndex();
						
						try {
							// проверяем в буре ли запись (больше или равен один или -1)
							if ( vSelectedItem+1 >= FeatTable.getItemCount() || vSelectedItem == -1) {						
								
								// Добавляем запись.
								
								sStmFeatInsert.setString(1, vFeatContent.getText());
								sStmFeatInsert.setDate(2, new Date(vAchieved.getTime().getTime()));
								
								sStmFeatInsert.executeUpdate();
								
								// Заполняем таблицу достижений
								FillFeatTable();
								
								// позиционируемся на последнюю запись - только что сохранённую (за ней пустая строка)
								FeatTable.setSelection(FeatTable.getItemCount()-2);
								}
							else {
								// Редактирование, 
								
								TableItem vItem = FeatTable.getItem(vSelectedItem);
								
								sStmFeatUpdate.setString(1, vFeatContent.getText());
								sStmFeatUpdate.setDate(2, new Date(vAchieved.getTime().getTime()));
								sStmFeatUpdate.setInt(3, Integer.valueOf(vItem.getText(0)) );
								
								sStmFeatUpdate.executeUpdate();
								
								// Заполняем таблицу достижений
								FillFeatTable();
							
								// позиционируемся на редактируемую запись
								FeatTable.setSelection(vSelectedItem);
								
							}
						
						} catch (SQLException vEx) {errorPrint(vEx);}
					}
				});

				vX = vX + 70 + cXshift;
				Button vDelete = new Button(vComposite, SWT.PUSH);
				vDelete.setBounds(vX, vY, 70, 25);
				vDelete.setText("Удалить");
				vDelete.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// получаем индекс выбранной записи
						int vSelectedItem = FeatTable.getSelectionIndex();
						
						try {					
							if ( vSelectedItem+1 < FeatTable.getItemCount() && vSelectedItem != -1) {	
								// Спросим пользователя вообще, хочет ли он это сделать
						        MessageBox vBox = new MessageBox(pShell, SWT.YES | SWT.NO);
						        vBox.setMessage("Вы уверены, что хотите удалить достижение?");
		
						        if (vBox.open() == SWT.YES) {
						        	// delete
									TableItem vItem = FeatTable.getItem(vSelectedItem);
									
									sStmFeatDelete.setInt(1, Integer.valueOf(vItem.getText(0)) );
									sStmFeatDelete.executeUpdate();
									
									// Заполняем таблицу достижений
									FillFeatTable();
								
									// позиционируемся на запись выше удалённой (для первых двух позиций - на ту же позицию)
									if (vSelectedItem > 1) {
										vSelectedItem--;
									}
									FeatTable.setSelection(vSelectedItem);
									// setSelection не шлёт событие: обновляем поля под новую выбранную запись
									FeatTable.notifyListeners(SWT.Selection, new Event());
									
							    }
							}
						} catch (SQLException vEx) {errorPrint(vEx);}
						
					}
				});			
				}	
	}

	/**
	 * The tab items must exist before ContentGoals and ContentFeats, which attach a composite to
	 * each of them with setControl.
	 */
	private static void Content (final Shell pShell) {
		TabFolder vTabFolder = new TabFolder(pShell, SWT.NONE);
	
		
		TabItem vTabGoals = new TabItem(vTabFolder, SWT.NONE);
		vTabGoals.setText("Цели");
		TabItem vTabFeats = new TabItem(vTabFolder, SWT.NONE);
		vTabFeats.setText("Достижения");

		ContentGoals(pShell, vTabFolder, vTabGoals);
		ContentFeats(pShell, vTabFolder, vTabFeats);
		// Размер папки задаём после вкладок, иначе на GTK вкладка "Цели" при старте пуста
		vTabFolder.setBounds(13, 15, cTabWidth, cTabHeight);
	}
	
	private static void DialogAbout (Display pDisplay) {		
		// APPLICATION_MODAL blocks input to the main window while this dialog is open. The dialog
		// is closed through its own title bar.
		Shell vSAbout = new Shell(pDisplay, SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		vSAbout.setBounds(100, 100, 400, 170);
		vSAbout.setText("О программе");
		vSAbout.setModified(false);
		
		int vX = 30;
		int vY = 20;
		
		final Label vName = new Label(vSAbout, SWT.CENTER);
		vName.setBounds(vX, vY, 300, 30);
		vName.setText("\"Цели и достижения\" v.0.1");

		vY += 30;
		final Label vAutor = new Label(vSAbout, SWT.CENTER);
		vAutor.setBounds(vX, vY, 300, 30);
		vAutor.setText("Автор: Иван Кузнецов");

		vY += 30;
		final Link vSite = new Link(vSAbout, SWT.CENTER);
		vSite.setBounds(vX+60, vY, 300, 30);
		vSite.setText("Сайт программы: <a href=\"http://www.goals-app.example\">www.goals-app.example</a>");
		vSite.addSelectionListener(new  SelectionAdapter() {
		   public void widgetSelected(SelectionEvent e) {
		       try {
			       URI vUri = new URI("http://www.goals-app.example");
			       Desktop vDesktop = Desktop.getDesktop();
				   // Desktop browsing is not available on every platform, so it is checked before
				   // the call. When it is unsupported, the click does nothing.
				   if (vDesktop.isSupported(Desktop.Action.BROWSE)) {
				       vDesktop.browse(vUri);
				   }			   
		       } catch (IOException vEx) {errorPrint(vEx);}
		       catch (URISyntaxException vEx) {errorPrint(vEx);}
		   }
		});
		vSAbout.open();
	}
	
	/**
	 * Rebuilds GoalTable from the database in GoalId order. The cell order matches the select
	 * list: id, text, due, achieved, created.
	 */
	private static void FillGoalTable() {
		TableItem vItem;
		GoalTable.removeAll();
		// Заполняем таблицу из БД
		try {			
			ResultSet vGoals = sStmGoalSelectAll.executeQuery();
			while (vGoals.next()) {
				vItem = new TableItem(GoalTable, SWT.NONE);
				vItem.setText(new String[] {
						vGoals.getString(1),
						vGoals.getString(2),
						d2s(vGoals.getDate(3)),
						d2s(vGoals.getDate(4)),
						d2s(vGoals.getDate(5))
				});
			}
		vGoals.close();
		}
		catch (SQLException vEx) {errorPrint(vEx);}

		// Runs even after an SQLException, so the blank "new record" row is always present.
		AddNextItem(GoalTable);
	}
	
	private static void FillFeatTable() {
		TableItem vItem;
		FeatTable.removeAll();
		// Заполняем таблицу из БД
		try {			
			ResultSet vFeats = sStmFeatSelectAll.executeQuery();
			while (vFeats.next()) {
				vItem = new TableItem(FeatTable, SWT.NONE);
				vItem.setText(new String[] {
						vFeats.getString(1),
						vFeats.getString(2),
						d2s(vFeats.getDate(3))
				});
			}
			vFeats.close();
		}
		catch (SQLException vEx) {errorPrint(vEx);}

		// добавляем пустую запись, чтобы можно было редактировать
		AddNextItem(FeatTable);
	}

	// процедура просто добавляет, даже не заполняя поля пустой записью, 
	private static void AddNextItem(Table pTable) {
		// The empty row has no id in column 0. It is told apart from real rows only by being last.
		new TableItem(pTable, SWT.NONE);
	}

	// Небольшая подпрограмма перевода даты из мерзостного формата в нормальный, которь
	// мы любим
	private static String d2s(Date pDate) {
		// Null dates, such as a goal not yet achieved, show as an empty cell.
		if (pDate == null) return "";
	    // Day and month are padded to two digits, separated by dots, with a four-digit year.
	    DateFormat vDF = new SimpleDateFormat("dd.MM.yyyy");
	    return vDF.format(pDate);
	}

	// Получает ошибку и печатает его в зависимости от вида ошибки
	private static void errorPrint(Throwable e) {
	    if (e instanceof SQLException)
	        SQLExceptionPrint((SQLException)e);
	    else {
	        System.out.println("A non SQL error occured.");
	        e.printStackTrace();
	    } 
	}

	// Печатает подробности ошибки.
	private static void SQLExceptionPrint(SQLException sqle) {
	    // Walks the chained exceptions that JDBC attaches through getNextException, printing each
	    // one.
	    while (sqle != null) {
	        System.out.println("\n---SQLException Caught---\n");
	        System.out.println("SQLState: " +
	                                    (sqle).getSQLState());
	        System.out.println("Severity: " +
	                                    (sqle).getErrorCode());
	        System.out.println("Message:  " + sqle.getMessage());
	        sqle.printStackTrace();
	        sqle = sqle.getNextException();
	    }
	}

	// Проверяет наличие нужных таблиц.
	private static boolean checkTable() throws SQLException
	{
	    try 
	    {
	    	Statement vStm = sConnection.createStatement();
	        // WHERE 1=3 matches no row, so this probe changes nothing. It only makes Derby check
	        // that tGoals and its Content column exist. tFeats is not probed.
	        vStm.execute("update tGoals set Content = 'check' where 1=3");
	    }
	    catch (SQLException vEx) {
	        String vError = vEx.getSQLState();
	        // 42X05 means the table is missing, so DBup creates both tables. 42X14 and 42821 mean
	        // the table exists with an unexpected column name or type.
	        if (vError.equals("42X05"))   // Table does not exist
	            return false;
	        else if (vError.equals("42X14") || vError.equals("42821") ) {
	            System.out.println("Incorrect table definition");
	            throw vEx;
	        } else {
	            System.out.println("Unhandled SQLException" );
	            throw vEx;
	        }
	    }
	    System.out.println("Just got the warning - table exists OK ");
	    return true;
	}

}
