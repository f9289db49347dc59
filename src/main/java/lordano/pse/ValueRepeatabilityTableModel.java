package lordano.pse;

import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * The class <code>ValueRepeatabilityTableModel</code> is a table model for
 * editing the value ranges of a <code>Repeatability</code> object.
 */
public class ValueRepeatabilityTableModel
    extends AbstractTableModel {
  private static Category log =
      Category.getInstance(ValueRepeatabilityTableModel.class.getName());

  /**  Stores the repeatability object whose ranges are edited in this table */
  private Repeatability m_repeatability;
  /**  Min, max and coefficient strings of each row */
  private String [][]m_rowData;
  /**  Number of displayed rows */
  int m_num;
  
  /** 
   * Constructor for creating the object without a Repeatability.
   */
  public ValueRepeatabilityTableModel(){
    this(null);
  }

  /**
   * Main Constructor. Takes the <code>Repeatability</code>
   * whose ranges are shown in this model
   *
   * @param repeatability Is allowed to be <code>null</code>
   */
  public ValueRepeatabilityTableModel(Repeatability repeatability) {
    m_repeatability = repeatability;
    m_num = 5;
    initRowData();
    loadRows();
  }

  /**
   * Returns the repeatability currently used
   *
   * @return Repeatability
   */
  public Repeatability getRepeatability() {
    return m_repeatability;
  }

  /**
   * Every cell starts as "", so the empty-cell checks in setRanges never see null.
   */
  private void initRowData(){
    int rcount = getRowCount();
    m_rowData = new String[rcount][3];
    for (int i = 0, r=rcount; i < r; ++i){
      for (int j = 0, c=3; j < c; ++j){
        m_rowData[i][j] = "";
      }
    }
  }

  /**
   * Loads the data from the Repeatability object into the table
   */
  private void loadRows() {
    if(m_repeatability == null) return;
    initRowData();
    // Each range goes into the row at its own index. This relies on getRowCount having sized
    // m_rowData to at least the number of ranges.
    int numItems = m_repeatability.getRangesArray().size();
    for (int ind = 0; ind < numItems; ++ind) {
      m_rowData[ind][0] = m_repeatability.getRangeString(ind, "min");
      m_rowData[ind][1] = m_repeatability.getRangeString(ind, "max");
      m_rowData[ind][2] = m_repeatability.getRangeString(ind, "coeff");
    }
    fireTableDataChanged();
  }

  public void addRow(){
    int numRows = getRowCount();
    // m_rowData holds 3 strings per row, which is the column count minus the index column.
    int numCols = getColumnCount()-1;
    String [][] tmp = new String[numRows+1][numCols];
    for (int i = 0; i < numRows; ++i){
      System.arraycopy(m_rowData[i], 0, tmp[i], 0, numCols);
    }
    // The new row is filled with "", so that setRanges skips it until all three cells have been
    // edited.
    Arrays.fill(tmp[numRows], "");
    m_rowData = tmp;
    this.fireTableRowsInserted(numRows, numRows);
  }

  /**
   * Sets predefined ranges into the object <code>Repeatability</code>
   * specified during the creation of this model
   * @param dependencyType Must be one of the ones allowed in Repeatability class
   * @return true if sucesfull
   */
  public boolean setRanges(int dependencyType){
    boolean status = false;

    if (m_repeatability == null){
      return status;
    }

    // The old ranges are cleared before parsing. If a row fails to parse, the method returns
    // false, and the object may then hold none or only some of the rows.
    m_repeatability.resetValueData();

    for (int i = 0; i < m_num; ++i){
      if (m_rowData[i][0].equals("") || m_rowData[i][1].equals("") ||
          m_rowData[i][2].equals("") )
        continue;
      else {
        double min, max;
        double [] coeffs;
        try{
          min = UtilsLeo.stringToDouble(m_rowData[i][0]) ;
          max = UtilsLeo.stringToDouble(m_rowData[i][1]) ;
          // A coefficient cell holds a single number or a comma-separated list, e.g. "0.1,0.02"
          // becomes {0.1, 0.02}.
          if(m_rowData[i][2].indexOf(",") == -1){
            coeffs = new double[1];
            coeffs[0] = UtilsLeo.stringToDouble(m_rowData[i][2]);
          }else{
            StringTokenizer tokens = new StringTokenizer(m_rowData[i][2],",");
            int num = tokens.countTokens();
            coeffs = new double[num];
            for(int index=0; index < num; ++index){
              coeffs[index] = UtilsLeo.stringToDouble(tokens.nextToken());
            }
          }
        }catch(Exception pEx){
          log.error("NumberFormat Parsing Problem", pEx);
          return false;
        }

        status = true;
        m_repeatability.addRepeatability(min, max, coeffs, dependencyType);
      }
    }

    if (status) {
      StringBuffer message = new StringBuffer();
      // The table is reloaded only when the ranges are consistent. Otherwise the message is shown,
      // the user's text is left in place for correction, and true is still returned.
      if (! m_repeatability.isRangeConsistent(message)){
        String [] messages = new String[5];
        messages[0] = "Defined parameter ranges are inconsistent";
        messages[1] = "No breaks between adjucent rnages are allowed";
        messages[2] = "Please correct the data and try again";
        messages[3] = "Following is details of the detected problem: ";
        messages[4] = message.toString();
        Handler.instance().popMessage(messages, "Ranges inconsistency", "error");
      }
      else{
          loadRows();
      }
    }
    return status;
  }

  public void setRepeatability(Repeatability repeatability) {
    m_repeatability = repeatability;
    loadRows();
  }

  public int getColumnCount() {
    return 4;
  }

  public int getRowCount() {
    // This has a side effect: m_num is synchronised with the stored rows, and it can only grow up
    // to the number of ranges.
    if(m_rowData != null) m_num = m_rowData.length;
    int num = m_num;
    if ( m_repeatability != null ){
      if(! m_repeatability.getRangesArray().isEmpty())
        num = m_repeatability.getRangesArray().size();
      }
    if (m_num < num) m_num = num;
    return m_num;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    Object res ;
    switch (columnIndex) {
      // first column is just an index number
      case 0:res = String.valueOf(rowIndex+1); break;
      case 1:res = m_rowData[rowIndex][0]; break;
      case 2:res = m_rowData[rowIndex][1]; break;
      case 3:res = m_rowData[rowIndex][2]; break;
      default: return "";
    }
    return res;
  }

  /**
   * The row data is kept, so the old text stays on screen even though there is no repeatability
   * behind it.
   */
  public void reset() {
    m_repeatability = null;
    fireTableDataChanged();
  }

  public Class getColumnClass(int c) {
    return Object.class;
  }

  /**
   * Creates header for the table
   *
   * @param col index of the column which header should be created
   * @return cell
   */
  public String getColumnName(int col) {
    String tmp;
    switch (col) {
      case 0:tmp = "#"; break;
      case 1:tmp = "Min"; break;
      case 2:tmp = "Max"; break;
      case 3:tmp = "Coeff. values"; break;
      default: tmp = "";
    }
    return tmp;
  }

  /**
   * Fills in cell data
   *
   * @param object object to set at cell
   * @param row row index of the cell
   * @param column column index of the cell
   */
  public void setValueAt(Object object, int row, int column) {
    switch (column) {
      case 1:m_rowData[row][0] = (String)object; break;
      case 2:m_rowData[row][1] = (String)object; break;
      case 3:m_rowData[row][2] = (String)object; break;
    }
  }

  /**
   * Since all cells but first are editable, we must override the
   * isCellEditable() method. We now control what cells can be edited.
   *
   * @param rowIndex int
   * @param columnIndex int
   * @return boolean
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if ( (columnIndex == 0)) {
      return false;
    }
    else {
      return true;
    }
  }

}
