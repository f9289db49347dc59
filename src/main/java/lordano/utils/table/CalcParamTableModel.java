/*
 * Keeps the calculation parameters in a Parameter array with a parallel grid of strings, one row
 * per parameter. setData copies a collection into the array, and refreshTableData rebuilds the
 * grid from it and fires a full data change. Edits through setValueAt write the grid and push the
 * value into the matching Parameter. When an edit leaves a parameter neither calculated nor
 * displayed, every parameter with both flags false is dropped and the table is rebuilt, so row
 * indices shift. Calculate and Display are stored as "true"/"false" strings and served as Boolean,
 * so JTable draws them as check boxes.
 */
package lordano.utils.table;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class CalcParamTableModel extends AbstractTableModel{

	private static String[] columnNames = new String[]{
		"Parameter",
		"Layer",
		"Calculate",
		"Display",
		"Min",
		"Max",
		"Value", 
		"ConfInt"};
	/**
	 * These indices must match the positions in columnNames.
	 */
	public static final int NAME = 0;
	public static final int LAYER = 1;
	public static final int CALCULATE = 2;
	public static final int DISPLAY = 3;
	public static final int MIN = 4;
	public static final int MAX = 5;
	public static final int VALUE = 6;
	public static final int CONFINT = 7;


	private String[][] m_tableData;
	private int m_numRows = 0;
	private Parameter[] m_param;
	
	public CalcParamTableModel(){}

	private void initTableData() {
		int row, col, numCols = columnNames.length;
		// Boolean columns start as "false" so getValueAt parses them to false rather than treating
		// an empty string as a value.
		m_tableData = new String[m_numRows][numCols];
		for (row = 0; row < m_numRows; row++){
			Arrays.fill(m_tableData[row], "");
			// set the default values for calc and display
			m_tableData[row][CALCULATE] = "false";
			m_tableData[row][DISPLAY] = "false";
		}
	}
	
	public Object getValueAt(int row, int col){	
		if(col == CALCULATE || col == DISPLAY){
			// The Boolean string constructor gives true only for "true", ignoring case; any other
			// text reads as false.
			return new Boolean(m_tableData[row][col]);
		} else{
			return m_tableData[row][col];
		}
	}

	public String getColumnName(int col){     
		return columnNames[col];     
	}
    
	public boolean isCellEditable(int row, int col){   
		if(col == CALCULATE || col == DISPLAY || col == MIN || col == MAX || col == VALUE) { 
			return true;
		} else {
			return false;
		}     
	}

	public int getRowCount() {   
		// Until setData receives a non-empty collection the grid is null and the table shows no
		// rows.
		if (m_tableData == null) return 0;    
		return m_tableData.length;     
	}     
	
	public int getColumnCount() {
		return columnNames.length;     
	}    
	
	public Class getColumnClass(int col) {    
		if(col == CALCULATE || col == DISPLAY){       
			return Boolean.class;    
		} else {       
			return String.class;    
		}
	}    
	
	/**
	 * Used to set the parameter objects that will be used to display and
	 * edit their values as well as conditions.
	 */
	public void setValueAt(Object value, int row, int col) {         
		if(col == CALCULATE || col == DISPLAY) {
			// JTable sends a Boolean here because getColumnClass reports Boolean.class for these
			// columns.
			boolean res = ((Boolean)value).booleanValue();
			m_tableData[row][col] = String.valueOf(res);
			//set parameter value!
			if(col == CALCULATE) { //calculate
				m_param[row].setCalculate(res);
			} else { //display
				m_param[row].setDisplayed(res);
			}
			//deleting
			//if not displayed or calculated - remove parameter
			if(!m_param[row].isCalculate() && !m_param[row].isDisplayed()) {
				if(m_param!=null) {
					ArrayList<Parameter> prams = new ArrayList<Parameter>();
					for(int i=0; i<m_param.length; i++){
						if(m_param[i].isCalculate() || m_param[i].isDisplayed()) {
							prams.add(m_param[i]);
						}
					}
					if(prams.isEmpty()){
						m_param = new Parameter[0];
					}
					else{
						Parameter[] param = new Parameter[prams.size()];
						prams.toArray(param);
						m_param = new Parameter[param.length];
						System.arraycopy(param, 0, m_param, 0, param.length);
					}
				}
				refreshTableData();
				// Returns before the value update below, because row indices may no longer match
				// the array after the rebuild.
				return;//exit
			}
		} else {
			m_tableData[row][col] = (String)value;
		}//end of updating calculate and display 
		//value update		
		if(col == MIN) {
			// Min and Max are parsed from the string just stored in the grid.
			m_param[row].setConstraintMin(UtilsLeo.stringToDouble(m_tableData[row][col]));
		} else if(col == MAX) {
			m_param[row].setConstraintMax(UtilsLeo.stringToDouble(m_tableData[row][col]));
		} else if(col == VALUE) {
			setParamValue(row, (String)value);
		}//end of value
	}//===================================    
	
	/**
	 * Utility method to fill the table data from the parameters.   
	 */
	private void refreshTableData() {     
		//null out the data in the table - except for the header     
		if(m_param.length == 0){         
			//no parameters in model        
			m_numRows = 0;         
			initTableData();         
			fireTableDataChanged();         
			return;
		}    
		// The grid is reallocated only when the row count changes; otherwise it is overwritten in
		// place.
		if(m_numRows != m_param.length){
			m_numRows = m_param.length;         
			initTableData();     
		}             
		String name = null; 
		//now iterate through the parameters and set the row data
		for(int i = 0; i < m_param.length; i++) {              
			//now set the data
			name = m_param[i].getName();
			// Names are split at the first underscore: "1_Thickness" gives layer "1" and name
			// "Thickness". A name without an underscore makes the LAYER substring throw, since
			// indexOf returns -1.
			m_tableData[i][NAME] = name.substring(name.indexOf("_")+1, name.length());
			m_tableData[i][LAYER] = name.substring(0,name.indexOf("_")); 
			
			m_tableData[i][CALCULATE] = String.valueOf(m_param[i].isCalculate());
			m_tableData[i][DISPLAY] = String.valueOf(m_param[i].isDisplayed());
			m_tableData[i][MIN] = UtilsLeo.trimSmallDoubleToString(m_param[i].getDisplayConstraintMin(), 3);
			m_tableData[i][MAX] = UtilsLeo.trimSmallDoubleToString(m_param[i].getDisplayConstraintMax(), 3);
			m_tableData[i][VALUE] = m_param[i].getDisplayValue();
			// The confidence interval is shown with a "+-" prefix.
			m_tableData[i][CONFINT] = "+-"+m_param[i].getDisplayCI();
		 }
		 fireTableDataChanged();
	}//===================================     
	
	/**
	 * Sets the parameters shown in the table
	 *
	 */
	public void setData(Collection param) {
		// A null or empty collection leaves the current parameters in place; if none were ever
		// set, nothing is refreshed.
		if(param!=null){
			if(!param.isEmpty()) {
				m_param = new Parameter[param.size()];
				param.toArray(m_param);
			}
		}

		if(m_param==null){
			return;
		}
		refreshTableData();
	}

	private void setParamValue(int row, String value) {
	    double number = UtilsLeo.stringToDouble(value);

	    int index = row;
		Parameter param = m_param[index];
		// Names containing "@" take the number as their display value; others take it as the value
		// itself.
		if(param.getName().indexOf("@")==-1) {
	 		m_param[index].setValue(number);//set value
	 	} else {
	 		m_param[index].setDisplayValueNumber(number);//set display value
	 	}
	    
	 }//===========================================


	/**
	 * Shows a dialog with one parameter, "1_Thickness", giving a single row with layer "1" and
	 * Calculate checked.
	 */
	public static void main(String[] args) {
		Handler.instance().configureLog();
		//jtable init frame
		JDialog d = new JDialog(new Frame());
		UtilsLeo.sizeDialog(d);
		UtilsLeo.centerDialog(d);
		d.getContentPane().setLayout(new BorderLayout());
		CalcParamTableModel pt = new CalcParamTableModel();
		JTable jt = new JTable();
		jt.setModel(pt);
		//test		
		Parameter p = new Parameter("1_Thickness", 100.0);
		p.setConstraintMin(0.0);
		p.setCalculate(true);
		ArrayList<Parameter> list = new ArrayList<Parameter>(1);
		list.add(p);
		pt.setData(list);
		//test end		
		d.getContentPane().add(jt);
		d.setVisible(true);
	}
	
}
