package lordano.utils.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.SpectrumWrapper;
import lordano.utils.Handler;

/**
 *  Table model for the batch panel
 */
public class BatchTableModel extends AbstractTableModel {
	
	/**
	 * Column names in order; the count sets how many cells every row Vector holds and what
	 * getColumnCount reports.
	 */
	private List m_colNames;
	private List m_present;
	/**
	 * One Vector per row, each sized to the column count; column 0 holds the row number, column 1
	 * the selection Boolean.
	 */
	private List m_rowVect;
	private Map m_commonFlm;

	static {
		Category.getInstance(BatchTableModel.class);
	}
    
    
   /**
   * Creates the model with the given column names and number of empty rows
   */    
	public BatchTableModel(Object[] columnNames , int rows) {

		int size_columns = columnNames.length;
		m_colNames = new ArrayList(size_columns);
		for(int i=0 ; i < size_columns ; i++){
			m_colNames.add(columnNames[i]);
		}
				
		// Initial rows are sized with setSize, so every cell starts as null, while rows added
		// later start with "" in every cell.
		m_rowVect = new Vector(rows);
		for(int i=0 ; i < rows ; i++){
			Vector v = new Vector(size_columns);
			v.setSize(size_columns);
			m_rowVect.add(v);		
		}//end of initializing the vector of columns
		this.fireTableStructureChanged();
	}//========================================================================
	


	/**
	 * JTable uses
	 * this method to determine the default renderer/ editor for each cell. If we
	 * didn't implement this method, then the SELECT column would be interpreted
	 * as a String-valued column and the renderer would be incorrect.
	 */
	public Class getColumnClass(int column) {
		// Column 1 is the selection check box; every other column renders as a String.
		if (column == 1) {
			return Boolean.class;
		} else {
			return String.class;
		}
	}

	/**
	 * Only check box cells are editable
	 */
	public boolean isCellEditable(int row, int column) {
		if( column == 1 ){
			return true;
		}
		else return false;
	}

	/**
	 * This is the METHOD
	 * YOU NEED TO KNOW ABOUT!!!!
	 * JTable calls this method whenever the user edits the cells of the table
	 */
	public void setValueAt(Object obj_value, int row, int column) {
		//add more rows if needed
		if( row >= m_rowVect.size() ){
			// Writing past the end grows the table by ten rows, so a row index more than ten past
			// the end still fails on the get below.
			addNewRows(10);
		}
		//edit the table
		Vector v = (Vector)m_rowVect.get(row);
		v.setElementAt( obj_value , column);
		// Any write to a data column also sets the check box: a non-null value selects the row and
		// null clears it. The row number in column 0 leaves it as it was, an unset box unchecked.
		if( column == 0 ){
			v.setElementAt(Boolean.valueOf(Boolean.TRUE.equals(v.elementAt(1))), 1);
		}else if( column != 1 ){
			//checking the check box if the row is added
			if(obj_value != null)
				v.setElementAt(new Boolean(true), 1);
			else
				v.setElementAt(new Boolean(false), 1);
		}
		// Notify of change.
		fireTableChanged(new TableModelEvent(this, row, row, column));
	}
	
	
	/**
	 * Add a value to the first row of the passed column that is empty
	 */
	public void addValueToColumn(Object  obj_val , int column){
		int i, size = m_rowVect.size();
		Object o;
		for( i = 0; i < size ; i++){
			// Both null and "" count as free here, as in findFirstEmptyRow; a full
			// column leaves the value unplaced.
			o = getValueAt(i,column);
			if( o == null || (o instanceof String && ((String)o).equals("")) ){
				this.setValueAt( obj_val , i, column );
				this.setValueAt( new Boolean(true) , i, 1 );
				break;
			}
		}//end of for
	}//=======================================================================
	
	//returns the first empty row
	private int findFirstEmptyRow(int column){
		int first_empty_row = -1;
		int i, size = m_rowVect.size();
		Object o;
		for( i = 0; i < size ; i++){
			o = getValueAt(i, column);
			// Both null (initial rows) and "" (added rows) count as empty.
			if( o == null || (o instanceof String && ((String)o).equals("")) ){
				first_empty_row = i;
				break;
			}
		}//end of for
		return first_empty_row;
	}

	/**
	 * Adds a next available value and return the row where the value was placed
	 */
	public int addNextValue(Object obj , int column){
		int empty_row = findFirstEmptyRow(column);
		if( empty_row == -1){
			// No free cell, so one row is appended and the value goes into that new last row.
			this.addNewRows(1);
			empty_row = getRowCount()-1;
		}
		this.setValueAt( obj , empty_row , column );
		return empty_row;
	}//=============================================================
	
	/**
	 * Add an array of values to new or first available rows in the passed column
	 */
	public void addArrayToColumn(Object[]  obj_arr , int column) {
		int i;
		int array_size = obj_arr.length;
		int table_size = m_rowVect.size();
		//find the first empty row in the column
		int empty_row = findFirstEmptyRow(column);	
		if(empty_row == -1){ //the row(s) are added to the end of the column
			// For example, with table_size 5 and an array of 3, the new values fill rows 5 to 7.
			addNewRows(array_size); // !!! this changes the number of rows in the JTable
		}
		else{  //starts the addCol action from the empty row 
					//- expand the table to fit the array!!!
			//check the size of the array is bigger than the run of empty rows where to start placing into
			Object o;
			int free_rows = 0;
			while( empty_row + free_rows < table_size && free_rows < array_size ){
				o = getValueAt(empty_row + free_rows, column);
				if( o != null && !(o instanceof String && ((String)o).equals("")) )
					break;
				free_rows++;
			}
			if( free_rows < array_size )
				this.insertNewRows(empty_row, array_size - free_rows);
		}

		int row = -1;
		if(empty_row == -1) 
			row = table_size; 
		else row = empty_row;
		for( i = 0; i < array_size ; i++){// size of the array is the size of the new row
			this.setValueAt(  obj_arr[i] , i+row, column );
			this.setValueAt( new Boolean(true) , i+row, 1 );
		}//endof for
	}//====================================================================
	
	/**
	 * renumber the rows
	 */
	private void renumberRows() {
		int i;
		int rows = m_rowVect.size();
		for(i=0; i<rows; i++) {
			// Writing the number through setValueAt leaves each row's check box as it was.
			this.setValueAt(String.valueOf(i+1), i, 0);
		}
	}//=======================================================================
	
	/**
	 * place the array into the column "column" starting from row "startRow"  
	 */
	public void setArrayToColumn(Object[]  obj_arr , int column, int startRow) {
		if( obj_arr == null)
			return;
		int i;
		int array_size = obj_arr.length;				
		for( i = 0; i < array_size ; i++){// size of the array is the size of the new row
			// Rows past the end are added ten at a time by setValueAt, as long as the gap stays
			// inside each new block.
			this.setValueAt(  obj_arr[i] , startRow + i, column );
			this.setValueAt( new Boolean(true), startRow + i, 1 );
		}//endof for
	}//=======================================================================
	
	/**
	 * reset all values and the checkboxes
	 */
	public void resetAll() {
		int i;
		int rows = getRowCount();
		for(i=0; i<rows; i++) {
			// Columns 2 and 3 are cleared; the check box is cleared after them, because clearing a
			// data column already sets it to false.
			this.setValueAt(null, i, 2);
			this.setValueAt(null, i, 3);
			this.setValueAt( new Boolean(false), i, 1);
		}
	}//=======================================================================	
	
	/**
	 * Remove multiple values from a column
	 */
	public void removeValuesFromColumn(int[] ind, int column){
		int i, len = ind.length;
		for(i=0; i<len; i++) {
			this.setValueAt(  null , ind[i], column );
			this.setValueAt( new Boolean(false), ind[i], 1);
		}
		// Assumes ind is non-empty and in ascending order; an empty array throws here.
		this.fireTableRowsUpdated(ind[0], ind[len-1]);
	}//========================================================================

	/**
	 * Add NEW rows to the end of the TABLE
	 */	
	public void addNewRows(int row_num){
		int i,j;
		int row_start = m_rowVect.size();
		int cols = m_colNames.size();
		for( i=0; i< row_num ; i++){
			Vector v = new Vector(cols);
			for(j=0; j<cols; j++)
				v.add("");
			m_rowVect.add(v);		
		}							
		// The event is fired before renumbering; renumbering then fires a change for every row.
		super.fireTableRowsInserted(row_start, m_rowVect.size()-1);
		//renumber rows
		renumberRows();
		
	}//=========================================================================
	
	/**
	 * Add NEW rows to the passed index
	 */	
	public void insertNewRows(int row_num , int size_difference){
		int i,j;
		int cols = m_colNames.size();
		Vector v;
		for( i=0; i< size_difference ; i++){
			v = new Vector(cols);
			for(j=0; j<cols; j++)
				v.add("");
			m_rowVect.add(row_num + i, v);		
		}							
		// The reported range ends one past the last inserted row, at row_num + size_difference.
		super.fireTableRowsInserted(row_num, row_num + size_difference);
		//renumber rows
		renumberRows();		
	}
	
	//removing each time one row
	public void removeRows(int row, int rows){		
		for( int i=0; i< rows ; i++){
			// Each removal shifts the following rows up, so the same index is removed rows times.
			m_rowVect.remove(row);
		}			
		super.fireTableRowsDeleted(row, row + rows);
		//renumber rows
		renumberRows();		
	}	

	/**
	 * Trim records in the rows
	 * delete the trailing rows whose column index 2 is null
	 */
	public void trimRows() {
		Vector r;
		int i, first_empty_row = -1;
		int rows = m_rowVect.size();
		for(i = rows - 1; i >= 0; i--) {
			r = (Vector)m_rowVect.get(i);
			// Only null counts; trailing rows holding "" are kept.
			if(r.get(2)==null) {
				first_empty_row = i;
			} else break;
		}
		// Row 0 is never removed, even when every row is empty.
		if(first_empty_row > 0)
			removeRows(first_empty_row, rows-first_empty_row);
	}//=======================================================================

	/**
	 * Replaces the FilmStack of every row whose film stack has the passed name
	 * with a clone of the passed FilmStack.
	 */
	public boolean updateSameFilmstacks(FilmStack flm, String name) {
		boolean success = true;
		//Check whether the batch is empty
		if(m_rowVect.size()<=1 || flm==null || StringUtils.isBlank(name))
			success = false;
		if(success) {//if not empty
			try{
				//go over all batch records
				int i, rows = m_rowVect.size();
				Vector rc;
				Object o;
				for(i=0; i<rows; i++) {
					rc = (Vector)m_rowVect.get(i);
					o = rc.get(3);
					// Every matching row gets its own clone, so rows never share one FilmStack
					// instance.
					if(o instanceof FilmStack && ((FilmStack)o).getName().equals(name))
						rc.set(3, (FilmStack)flm.clone() );
				}	
			} catch(Exception ex) {
				// Any failure, such as a clone error or a null name, leaves the rows replaced so
				// far already updated and returns false.
				success = false;
			}					
		}
		return success;
	}//========================================================================

	/**
	 * Returns the raw cell object, unlike getValueAt, which turns wrappers and film stacks into
	 * names.
	 */
	public Object getElementAt(int row, int column) {
		Object o_val = null;
		if( row >= m_rowVect.size() ){
			return new String("");
		}
		
		Vector v = (Vector)m_rowVect.get(row);
		if( column >= v.size())		
			return new String("");
		
		o_val = v.elementAt(column);		
		return o_val;

	}
	
	/**
	 * JTable uses this method to determine the value to 
	 * display for each cell.
	 */
	public Object getValueAt(int row, int column) {
		Object o_val = null;
		if( row >= m_rowVect.size() ){
			return new String("");
		}//end of if
		Vector v = (Vector)m_rowVect.get(row);
		if( column >= v.size()){
			return new String("");
		}//end of if
		o_val = v.elementAt(column);
		// Spectra display by name only.
		if( o_val instanceof SpectrumWrapper ){
			SpectrumWrapper s_wrp = (SpectrumWrapper)o_val;
			return s_wrp.getName() ;
		}else if( o_val instanceof FilmStack ){
			FilmStack flm = (FilmStack)o_val;
			// Film stacks with calculated parameters or order search display as a list holding the
			// name and an icon.
			boolean iterable = flm.hasCalcParameters() || flm.getOrderSearch();			
			if(iterable) { //if iterable
				// One shared list is reused for every such cell, so a returned list is overwritten
				// by the next call.
				if(m_present==null)
					m_present = new Vector(2);
				else m_present.clear();
				m_present.add( flm.getName() );//the same as return
				if(flm.getOrderSearch()) {
					m_present.add(Handler.instance().getImage("os_iterate.gif"));
				} else if(!flm.getOrderSearch()) {
					m_present.add(Handler.instance().getImage("iterate.gif"));
				}
				else {
					m_present.add(Handler.instance().getImage("order_mini.gif"));
				}
				return m_present;
			}//end of if iterable			
			else return flm.getName();
		} else{
			return o_val;
		}
	}//.end of BatchTableModel.getValueAt()

	/**
	 * Return an array of selected records(selected check box rows)
	 */
	public int[] getSelectedRows(){
		int[] sel_rows = null;
		int row_num = this.getRowCount();
		if( row_num > 0){
			Boolean b_check;
			for( int i=0; i < row_num; i++){
				// A cell in column 1 that is not Boolean true counts as unselected.
				b_check = Boolean.valueOf(Boolean.TRUE.equals(this.getValueAt(i, 1)));
				if(b_check.booleanValue() == true ){
					if(sel_rows == null)
						sel_rows = new int[]{i};
					else
						sel_rows = ArrayUtils.add(sel_rows , i); 
				}//end of if
			}//end of for			
		}//end of if
		// Returns null rather than an empty array when no row is selected.
		return sel_rows;
	}//===============================================================

	public int getRowCount() {
		return m_rowVect.size();				
	}

	public int getColumnCount() {
		return m_colNames.size();
	}
	
	public String getColumnName(int col) {
		return (String)m_colNames.get(col);
	}

}
