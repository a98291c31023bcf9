/*
 * Shows every data record from the database in a five-column table (three cleaned input terms, LLT
 * and PT), sorts it when a column header is clicked, opens a record on default selection and
 * exports through a dialog. fillTable rebuilds all rows, and the save listener patches single
 * rows, which it finds by temporary id in tableContent. Listeners registered on Message set the
 * two load flags and post every widget change through Display.asyncExec, so the change runs on the
 * UI thread. The controls are enabled only when input is accepted and both the database and a file
 * are loaded.
 */
package org.ixronia.gui;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.ixronia.Configuration;
import org.ixronia.DataRecord;
import org.ixronia.Database;
import org.ixronia.Exporter;
import org.ixronia.MCT;
import org.ixronia.Message;
import org.ixronia.event.DBLoadedEvent;
import org.ixronia.listener.AcceptInputListener;
import org.ixronia.listener.DBLoadedListener;
import org.ixronia.listener.DataRecordSavedListerner;
import org.ixronia.listener.FileLoadedListener;

/**
 * This class defines the composite to view the MCT output table.
 */
public class QAExportComposite extends Composite {

	private GUI gui;

	private Shell sShell;
	private Configuration config;

	private ScrolledComposite scrolledComposite = null;
	private Table table = null;
	private Button btnExport = null;

	/**
	 * Maps a record's tmpId to its table row. It is null until fillTable first runs, and each
	 * fillTable call replaces it with a new map.
	 */
	private HashMap<Integer, TableItem> tableContent;

	/**
	 * Set from listener callbacks and read inside asyncExec runnables. Both this flag and
	 * fileLoaded must be true before enableQAExportComposite enables any control.
	 */
	private boolean meddraDBLoaded = false;
	private boolean fileLoaded = false;

	/**
	 * This is the default constructor.
	 * 
	 * @param gui
	 *            The main GUI.
	 * @param parent
	 *            The parent composite.
	 */
	public QAExportComposite(GUI gui, Composite parent) {
		super(parent, SWT.NONE);

		this.gui = gui;
		sShell = gui.getShell();
		config = Configuration.getInstance();

		// The table and button must exist before setLayout assigns layout data to them and before
		// any listener callback touches them.
		createScrolledComposite();
		createGrpExport();
		setLayout();
		addListener();
	}

	/**
	 * This method initializes the scrolled composite.
	 */
	private void createScrolledComposite() {
		scrolledComposite = new ScrolledComposite(this, SWT.BORDER);
		scrolledComposite.setAlwaysShowScrollBars(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setEnabled(true);

		table = new Table(scrolledComposite, SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				Table table = (Table) e.getSource();

				if (table.getSelectionCount() > 0) {
					// Row data holds the record's tmpId, set by fillTable or the save listener.
					// Only the first selected row is used before switching to tab index 1.
					int recordId = (Integer) table.getSelection()[0].getData();
					MCT.getInstance().gotoDataRecord(recordId);
					
					gui.switchTab(1);
				}
			}
		});

		final TableColumn tcTerm1 = new TableColumn(table, SWT.NONE);
		tcTerm1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clicking the same column flips the order, while switching columns keeps the
				// current order. Starting unsorted (direction NONE), the first click gives
				// ascending with a DOWN arrow. A second click sees DOWN and gives descending with
				// an UP arrow. If another column is then clicked while UP is shown, it also sorts
				// descending. The same scheme repeats for every column below.
				boolean sortDirDesc;
				if (table.getSortColumn() == tcTerm1) {
					sortDirDesc = table.getSortDirection() == SWT.DOWN;
				} else {
					sortDirDesc = table.getSortDirection() == SWT.UP;
				}
				table.setSortColumn(tcTerm1);
				table.setSortDirection(sortDirDesc ? SWT.UP : SWT.DOWN);
				// This string is passed to Database.getDataRecords as the orderBy key.
				fillTable("invest_txt_clean_1", sortDirDesc);
			}
		});
		tcTerm1.setWidth(120);
		tcTerm1.setText(config.getLocalization("Term1"));

		final TableColumn tcTerm2 = new TableColumn(table, SWT.NONE);
		tcTerm2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				boolean sortDirDesc;
				if (table.getSortColumn() == tcTerm2) {
					sortDirDesc = table.getSortDirection() == SWT.DOWN;
				} else {
					sortDirDesc = table.getSortDirection() == SWT.UP;
				}
				table.setSortColumn(tcTerm2);
				table.setSortDirection(sortDirDesc ? SWT.UP : SWT.DOWN);
				fillTable("invest_txt_clean_2", sortDirDesc);
			}
		});
		tcTerm2.setWidth(120);
		tcTerm2.setText(config.getLocalization("Term2"));

		final TableColumn tcTerm3 = new TableColumn(table, SWT.NONE);
		tcTerm3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				boolean sortDirDesc;
				if (table.getSortColumn() == tcTerm3) {
					sortDirDesc = table.getSortDirection() == SWT.DOWN;
				} else {
					sortDirDesc = table.getSortDirection() == SWT.UP;
				}
				table.setSortColumn(tcTerm3);
				table.setSortDirection(sortDirDesc ? SWT.UP : SWT.DOWN);
				fillTable("invest_txt_clean_3", sortDirDesc);
			}
		});
		tcTerm3.setWidth(120);
		tcTerm3.setText(config.getLocalization("Term3"));

		final TableColumn tcLlt = new TableColumn(table, SWT.NONE);
		tcLlt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				boolean sortDirDesc;
				if (table.getSortColumn() == tcLlt) {
					sortDirDesc = table.getSortDirection() == SWT.DOWN;
				} else {
					sortDirDesc = table.getSortDirection() == SWT.UP;
				}
				table.setSortColumn(tcLlt);
				table.setSortDirection(sortDirDesc ? SWT.UP : SWT.DOWN);
				fillTable("llt_name", sortDirDesc);
			}
		});
		tcLlt.setWidth(240);
		tcLlt.setText("LLT");

		final TableColumn tcPt = new TableColumn(table, SWT.NONE);
		tcPt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				boolean sortDirDesc;
				if (table.getSortColumn() == tcPt) {
					sortDirDesc = table.getSortDirection() == SWT.DOWN;
				} else {
					sortDirDesc = table.getSortDirection() == SWT.UP;
				}
				table.setSortColumn(tcPt);
				table.setSortDirection(sortDirDesc ? SWT.UP : SWT.DOWN);
				fillTable("pt_name", sortDirDesc);
			}
		});
		tcPt.setWidth(240);
		tcPt.setText("PT");

		// With both expand flags set, the table is stretched to fill the scrolled viewport.
		scrolledComposite.setContent(table);
	}

	/**
	 * This method initializes the export group.
	 */
	private void createGrpExport() {
		btnExport = new Button(this, SWT.NONE);
		btnExport.setText(config.getLocalization("Export") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		btnExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ExportDialog exportDialog = new ExportDialog(sShell);
				Exporter exp = exportDialog.open();
				// The export runs only when the dialog was not canceled, using the Exporter it
				// returned.
				if (!exportDialog.isCanceled()) {
					MCT.getInstance().export(exp);
				}
			}
		});
	}

	/**
	 * This method sets the layouts.
	 */
	private void setLayout() {
		// A single column: the scrolled table takes all spare space, and the export button sits
		// below it at its natural size.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 5;
		this.setLayout(gridLayout);

		GridData gridData;

		gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		scrolledComposite.setLayoutData(gridData);

		gridData = new GridData();
		btnExport.setLayoutData(gridData);
	}

	/**
	 * This method fills the table with the translated terms.
	 * 
	 */
	public void fillTable(String orderBy, boolean descendingOrder) {
		// A null orderBy also clears the header sort indicator, so no arrow shows an order that
		// was not applied.
		table.removeAll();
		if (orderBy == null)
			table.setSortColumn(null);

		// A fresh map is needed because removeAll disposed every row the old map referenced.
		tableContent = new HashMap<Integer, TableItem>();
		for (DataRecord record : Database.getDataRecords(orderBy,
				descendingOrder)) {
			TableItem ti = new TableItem(table, SWT.NONE);
			// Each record must have at least one cleaned term. Missing second or third terms show
			// as empty strings, so a record with two terms leaves the Term3 column blank.
			ti.setText(new String[] { record.investTxtClean[0],
					record.investTxtClean.length > 1 ? record.investTxtClean[1]
							: "",
					record.investTxtClean.length > 2 ? record.investTxtClean[2]
							: "", record.lltName, record.ptName });
			ti.setData(record.tmpId);
			tableContent.put(record.tmpId, ti);
		}
	}
	
	/**
	 * The load listeners only set the flags. The controls change state only when this method is
	 * next called from an acceptInput event, which reads the flags at run time. The runnable does
	 * nothing once the shell is disposed.
	 */
	private void enableQAExportComposite(boolean enabled) {		
	Display.getDefault().asyncExec( new Runnable(){

			@Override
			public void run() {
				if (sShell.isDisposed())
					return;
				
				btnExport.setEnabled(enabled && meddraDBLoaded && fileLoaded);
				scrolledComposite.setEnabled(enabled && meddraDBLoaded && fileLoaded);
				table.setEnabled(enabled && meddraDBLoaded && fileLoaded);
			}
		});
	}
	
	private void addListener() {
		Message.addAcceptInputListener(new AcceptInputListener() {
			@Override
			public void acceptInput(boolean accept) {
				enableQAExportComposite(accept);
			}
		});
		
		Message.addFileLoadedListener(new FileLoadedListener() {
			@Override
			public void fileLoaded(String fileName, boolean loaded) {				
				// The flag is set at once on the calling thread, before the posted clear runs.
				fileLoaded = loaded;
				
				Display.getDefault().asyncExec( new Runnable(){
					@Override
					public void run() {						
						// Only an unload clears the table. A newly loaded file does not refill it;
						// rows come from database-load or save events.
						if (!loaded) {
							table.removeAll();
							table.setSortColumn(null);
						}
					}
				});
			}
		});
		
		Message.addDBLoadedListener(new DBLoadedListener() {
			@Override
			public void dbLoaded(final DBLoadedEvent dbLoadedEvent) {
				meddraDBLoaded = dbLoadedEvent.isLoaded;
				
				Display.getDefault().asyncExec( new Runnable(){
					@Override
					public void run() {
						if (dbLoadedEvent.isLoaded) {
							// Loads the table unsorted and resets the sort column.
							fillTable(null, false);
						}
						else {				
							table.removeAll();
							table.setSortColumn(null);							
						}
					}
				});
			}
		});
		
		Message.addDataRecordSavedListener(new DataRecordSavedListerner() {
			@Override
			public void updateDataRecord(final DataRecord record) {
				Display.getDefault().asyncExec( new Runnable(){
					@Override
					public void run() {
						// Existing live rows are updated in place. Otherwise a row is appended and
						// registered, replacing any stale entry. For example, after a file unload
						// has disposed the rows, the next save of that record adds a fresh row at
						// the end.
						if (tableContent.containsKey(record.tmpId) && !tableContent.get(record.tmpId).isDisposed()) {
							tableContent.get(record.tmpId).setText(new String[] { record.investTxtClean[0],
									record.investTxtClean.length > 1 ? record.investTxtClean[1]	: "",
									record.investTxtClean.length > 2 ? record.investTxtClean[2] : "", 
									record.lltName, record.ptName });
						} else {
							TableItem ti = new TableItem(table, SWT.NONE);
							ti.setText(new String[] { record.investTxtClean[0],
									record.investTxtClean.length > 1 ? record.investTxtClean[1] : "",
									record.investTxtClean.length > 2 ? record.investTxtClean[2] : "",
									record.lltName, record.ptName });
							ti.setData(record.tmpId);
							tableContent.put(record.tmpId, ti);
						}
					}
				});
			}
		});
	}
}
