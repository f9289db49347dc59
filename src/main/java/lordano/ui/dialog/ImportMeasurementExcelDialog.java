/*
 * Presents the cells of a spreadsheet sheet in an editable table, so the user can choose which
 * columns and rows become measured spectra and what quantity each column holds. The constructor
 * builds the model and its per-cell editors and renderers in initTable, then lays out an
 * instruction label, the scrolled table and a button panel. The dialog is modal: Import asks the
 * model for spectra and closes only if it gets some, after which the caller reads them through
 * getSpectrum. main is a standalone entry that picks a file and a sheet and opens the dialog.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import jxl.Sheet;
import jxl.Workbook;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.table.CheckBoxRenderer;
import lordano.utils.table.ComboBoxRenderer;
import lordano.utils.table.ExcelImportTableModel;
import lordano.utils.table.LordaNoTableCellEditor;
import lordano.utils.table.LordaNoTableCellRenderer;

/** Dialog that shows the content of an Excel worksheet and lets the user
 * select which columns and rows are to be imported as measured spectra
 * and which type of data each column holds.
 */
public class ImportMeasurementExcelDialog extends JDialog{
    /**
     * log4j logger that main uses to report failures while reading the workbook.
     */
    private static Category log = Category.getInstance(ImportMeasurementExcelDialog.class);
    
    private Sheet m_sheet;
    private ExcelImportTableModel m_model;
    private JTable m_excelTable;
    /**
     * Result of Import; stays null when the user cancels or closes the dialog without a successful
     * import.
     */
    private ElliSpectrum[] m_spec;

//  -------------------------------------- CONSTRUCTOR
    public ImportMeasurementExcelDialog(Sheet sheet){
	super(UtilsLeo.getFrame(), true);
	m_sheet = sheet;
	// Must run before the scroll pane is built, because it creates m_excelTable.
	initTable();
	setTitle("Excel Data Import");	
	JScrollPane tableScrollPane = Handler.instance().createScrolledComponent(400, 500,
										 m_excelTable, "Measured data from Excel");
	// --- start pannel and layout
	JPanel panel = new JPanel(true);
	GridBagLayout gridbagLayout = new GridBagLayout();
	panel.setLayout(gridbagLayout);
	GridBagConstraints gridConstraints = new GridBagConstraints();
	// --- label
	JLabel srcFileLabel = new JLabel();
	String[] str_ = {"Below is the content of the  Excel worksheet you selected to import",
			 "Please use check boxes to select/de-select the columns and rows for import",
			 "Note. Text and empty cells data should be de-selected",
			 "Use the drop-down boxes in the top row to select the type of the column data"};
	srcFileLabel.setText(Handler.instance().assembleHtml(str_));
	gridConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridConstraints.weightx = 1.0;
	gridConstraints.weighty = 1.0;
	gridbagLayout.setConstraints(srcFileLabel, gridConstraints);
	panel.add(srcFileLabel);
	// --- table
	gridConstraints.gridy = 1;
	gridConstraints.gridheight = 3; 
	gridbagLayout.setConstraints(tableScrollPane, gridConstraints);
	panel.add(tableScrollPane);	
	// --- button panel
	ButtonPanel bottom = new ButtonPanel();
	// The button panel sits in row 4, below the table's three rows, and fills in both directions.
	gridConstraints.gridy = 4;
	gridConstraints.gridheight = 1;
	gridConstraints.fill = GridBagConstraints.BOTH;
	gridbagLayout.setConstraints(bottom, gridConstraints);
 	panel.add(bottom);

	getContentPane().setLayout(new BorderLayout());       
	getContentPane().add(panel);
	pack();
    }

//  -------------------------------------- GETTERS/SETTERS
    public ElliSpectrum[] getSpectrum(){
	return m_spec;
    }

//  -------------------------------------- METHODS
    public void setVisible(boolean flag){
	// Centers the dialog only when UtilsLeo.visibleWindowAlt returns false; in either case the
	// Swing visibility is set afterward.
	if(!UtilsLeo.visibleWindowAlt(flag, this))
	    UtilsLeo.centerDialog(this);
	super.setVisible(flag);
    }

    /**
     * Model columns 0 and 1 stay as narrow control columns. Every column from 2 on gets a type
     * drop-down in row 0 and a check box in row 1, and every row from 2 on gets a check box in
     * column 1. Editors and renderers are registered per cell and installed as the defaults for
     * Object, so each cell uses its own component.
     */
    private void initTable(){
	m_excelTable = new JTable();
	m_model = new ExcelImportTableModel(m_sheet);	
	LordaNoTableCellEditor editor = new LordaNoTableCellEditor();
	LordaNoTableCellRenderer renderer = new LordaNoTableCellRenderer("Tabular");
	int w = 100;
	int h = 20;
	String[] str_ = {"Select variable or parameter", "That corresponds to the values", "In this column"};
	int i = 0;
	JComboBox box;
	for(int col = 2; col < m_model.getColumnCount(); col++){
	    box = Handler.instance().createComboBox(w, h, str_);
	    box.setModel(new DefaultComboBoxModel(ExcelImportTableModel.SELECTION_LIST));
	    // i counts data columns from 0. The first defaults to Wavelength, the second is Angle only
	    // when there are more than two data columns and R_LBL otherwise, and every later one is
	    // R_LBL. With 4 model columns, col 2 is Wavelength and col 3 is R_LBL; with 5, col 3 is
	    // Angle and col 4 is R_LBL.
	    switch(i){
	    case 0:
		box.setSelectedItem("Wavelength");
		// The same default is written into the model, so the model and the drop-down start with
		// the same value.
		m_model.setValueAt("Wavelength", 0, col);
		break;
	    case 1:
		if(m_model.getColumnCount()-2 > 2){
		    box.setSelectedItem("Angle");
		    m_model.setValueAt("Angle", 0, col);
		}
		else{
		    box.setSelectedItem(ElliDerivConstants.R_LBL);
		    m_model.setValueAt(ElliDerivConstants.R_LBL, 0, col);
		}
		break;
	    default:
		box.setSelectedItem(ElliDerivConstants.R_LBL);
		m_model.setValueAt(ElliDerivConstants.R_LBL, 0, col);
		break;
	    }
	    // Each column gets its own combo box instance, shared by that cell's editor and renderer.
	    DefaultCellEditor editorBox = new DefaultCellEditor(box);
	    editor.add(0, col, editorBox);
	    renderer.add(0, col, new ComboBoxRenderer(box));
	    JCheckBox checkBox = new JCheckBox();
	    DefaultCellEditor editorBox2 = new DefaultCellEditor(checkBox);
	    editor.add(1, col, editorBox2);
	    renderer.add(1, col, new CheckBoxRenderer());
	    i++;
	}
	for(int row = 2; row < m_model.getRowCount(); row++){
	    JCheckBox checkBox = new JCheckBox();
	    DefaultCellEditor editorBox = new DefaultCellEditor(checkBox);
	    editor.add(row, 1, editorBox);
	    renderer.add(row, 1, new CheckBoxRenderer());
	}
	m_excelTable.setModel(m_model);
	m_excelTable.setDefaultEditor(Object.class, editor);
	m_excelTable.setDefaultRenderer(Object.class, renderer);
	TableColumnModel columnModel = m_excelTable.getColumnModel();
	columnModel.getColumn(0).setMaxWidth(50);
	columnModel.getColumn(1).setMaxWidth(50);
	// With auto-resize off, the preferred widths set below hold, and a wide sheet scrolls sideways
	// instead of squeezing its columns.
	m_excelTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	// Row 0 is made taller to fit the drop-downs.
	m_excelTable.setRowHeight(0, 25);
	if(m_model.getColumnCount() > 2){
	    for(i = 2; i < m_model.getColumnCount(); i++)
		columnModel.getColumn(i).setPreferredWidth(150);
	}

    }

    /**
     * Standalone entry that sets up logging, the look and feel and a named user profile, then lets
     * the user pick a spreadsheet file. If the workbook has several sheets the user chooses one by
     * name; otherwise the first sheet is used. Any exception while reading the workbook or
     * building the dialog is logged rather than thrown.
     */
    public static void main(String[] args){
	Handler.instance().configureLog();
	Handler.instance().setLookFeel();
	ConfigurationManager.instance().loadUserProfile("Admin_hw");
	File file = null;
	// A null file means the chooser was cancelled, so no dialog opens.
	if((file = Handler.instance().getFile(Constants.USER_DIR, "Excel with measured data", "xls")) != null){
	    Sheet sheet = null;
	    try{
		Workbook workbook = Workbook.getWorkbook(file);
		int sheetCount = -1;
		if((sheetCount = workbook.getNumberOfSheets()) > 1){
		    String[] sheetNames = workbook.getSheetNames();
		    String[] s = {"Please select a worksheet", "With the measured data to import"};
		    String key = Handler.instance().popInputSelectDialog(s, "Worksheet selection", sheetNames, sheetNames[0]);
		    sheet = workbook.getSheet(key);
		}
		else{
		    sheet = workbook.getSheet(0);
		}
		ImportMeasurementExcelDialog importDialog = new ImportMeasurementExcelDialog(sheet);
		importDialog.setVisible(true);
	    }
	    catch(Exception e){
		log.error("Problem with table", e);
	    }
	}
    }

    final class ButtonPanel extends JPanel{
	ButtonPanel(){
	    super(true);
	    setBorder(Constants.getBorder(2, ""));
	    GridBagLayout gridbagLayout = new GridBagLayout();	    
	    GridBagConstraints gridConstraints = new GridBagConstraints();
	    setLayout(gridbagLayout);
	    // --- action buttons 
	    gridConstraints.insets = new Insets(10, 10, 10, 10);
	    String[] tip = {"Import the selected data"};
	    JButton impButton = Handler.instance().createButton("Import Data",
								 null, 120, 25, tip); 
	    gridbagLayout.setConstraints(impButton, gridConstraints);
	    add(impButton);
	    // Closes the dialog only when the model yields spectra; a null result leaves it open so
	    // the selection can be changed.
	    impButton.addActionListener(new ActionListener(){
		    // The instance initializer captures the enclosing ButtonPanel for use inside the
		    // handler.
		    private ButtonPanel panel;
		    {
			panel = ButtonPanel.this;
		    }
		    public final void actionPerformed(ActionEvent ae){
			m_spec = m_model.getSpectrum();
			if(m_spec != null){
			    panel.setVisible(false);
			    ImportMeasurementExcelDialog.this.dispose();
			}
		    }
		});
	    // gridx 1 places Cancel to the right of Import, with the same insets.
	    gridConstraints.gridx = 1;
	    tip[0] = "Cancel the operation and close dialog";
	    JButton cancelButton = Handler.instance().createButton("Cancel",
								    null, 120, 25, tip); 
	    gridbagLayout.setConstraints(cancelButton, gridConstraints);
	    add(cancelButton);
	    cancelButton.addActionListener(new ActionListener(){
		    private ButtonPanel panel;
		    {
			panel = ButtonPanel.this;
		    }
		    // Closes without touching m_spec, so getSpectrum keeps its earlier value, which is
		    // null unless an import has already succeeded.
		    public final void actionPerformed(ActionEvent ae){
			panel.setVisible(false);
			ImportMeasurementExcelDialog.this.dispose();
		    }
		});
	}
    }
}
