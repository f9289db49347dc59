/*
 * Shows a modal dialog with an error-estimate table built from an ErrorSpectrum, plus side buttons
 * to plot it, cache it, save it as a text file and switch between absolute and relative values.
 * The host sets the wavelengths with setWavelengthsList, the film stack with setFilmstack and the
 * spectrum with setTable before showing the dialog. ActionHandler sends each button, combo and
 * menu command to one dialog method, and these methods share m_errSpec, abs_values and the
 * selection state. A right click on a parameter column stores that column, row, parameter and
 * material, and the popup menu's items then open an ErrorParamTableDialog built from that stored
 * state.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ErrorSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Math.Parameter;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.ErrorPlotSource;
import lordano.utils.config.TFPropMgr;
import lordano.utils.layout.LambdaLayout;
import lordano.utils.table.ErrorParameterModel;
import lordano.utils.table.ErrorTableModel;
import lordano.utils.table.MultiLineCellRenderer;
import lordano.utils.table.MultiLineHeaderRenderer;

/**
 *  This class creates the Error Estimation Table Dialog
 */

public class ErrorTableDialog extends JDialog{
  
  
  /**
   * Shared log4j category that setFilmstack, writeToFile and the popup code write debug and info
   * messages to.
   */
  private static Category logger = Category.getInstance( ErrorTableDialog.class.getName() );
  
  /* class members
   */
  
  private JTable errorTable = new JTable();
  /**
   * Taken from the freshly built table before any model or renderer is set, so setTable always
   * doubles the default height and not an already doubled one.
   */
  private final int m_baseRowHeight = errorTable.getRowHeight();
  private JComboBox cb_type;
  /**
   * Holds the value type passed to the table model and to writeToFile; updateValueType overwrites
   * it with the combo index, so the combo's entry order decides the value.
   */
  private int abs_values = ErrorSpectrum.Absolute;
  /**
   * Wavelength list handed unchanged to each ErrorParameterModel built from the popup menu.
   */
  private List m_wl;
  private FilmStack m_flm;
  /**
   * Calculated parameters of the film stack, minus thickness ones, set by setFilmstack; the
   * right-click handler reads it, so setFilmstack must run before the user right-clicks the table.
   */
  private List m_list;
  
  private ErrorSpectrum m_errSpec;
  private JScrollPane sp_errorTable = new JScrollPane();
  private JList lst_cache;
  private JPopupMenu pm_paramTrans = new JPopupMenu();
  private JMenuItem mi_paramTrans;
  private JMenuItem mi_allParamTrans;
  private JButton btn_Help;
  
  /**
   * m_param, m_mat, m_row and m_col are written by showPopupMenu and read later by showParamTable
   * and showAllParamTable when a menu item fires.
   */
  private Parameter m_param;
  private Material m_mat;
  private int m_row;
  private int m_col;
  
  private ActionHandler m_action;
  
  /** Creates new form ErrorTableDialog */
  public ErrorTableDialog( Frame frame ) {
    // Passing true makes the dialog modal to the given frame.
    super(frame, true);
    frame.setIconImage( Handler.instance().getFrameIcon() );
    setTitle("Error Estimates Table");
    m_action = new ActionHandler();
    
    getContentPane().setLayout( new java.awt.BorderLayout(2,2) );
    
    JPanel p_cache = new JPanel();
    JPanel p_table = new JPanel();
    
    getContentPane().add( p_table, java.awt.BorderLayout.CENTER);
    p_table.setBorder( Constants.getBorder(2, ""));
    LambdaLayout l = new LambdaLayout();
    l.setColumnWidth(0,150);
    p_table.setLayout( l);
    p_table.add( p_cache, "0,0,1,3,0,wh,2");
    p_cache.setLayout(new LambdaLayout());
    
    // One two-element array is refilled before each control is created, holding that control's two
    // popup text lines.
    String[] pop_text = new String[2];
    pop_text[0] = "Opens the new screen ";
    pop_text[1] = "and displayes a chart of the table data";
    JButton btn_Chart = Handler.instance().createFullButton("Plot", "small_chart.gif", 106, 25, pop_text, m_action, "plot");
    p_cache.add( btn_Chart, "0,0,1,1,0,w,10");
    
    pop_text[0] = "Closes current dialog";
    pop_text[1] = "and returns to the previous screen";
    JButton btn_Cancel = Handler.instance().createFullButton("Cancel", "Cancel_.gif", 106, 25, pop_text, m_action, "cancel");
    p_cache.add( btn_Cancel, "0,1,1,1,0,w,10");
    
    pop_text[0] = "Displays  help file information";
    pop_text[1] = "That is context related";
    btn_Help = Handler.instance().createButton("Help","QuestionDialog.gif", 106, 25,pop_text);
    p_cache.add( btn_Help,"0,2,1,1,0,w,10");
    
    pop_text[0] = "Save data to current cache that is accessible during the session";
    pop_text[1] = "This cache can be saved as a part of the project and loaded in future sessions";
    
    JButton btn_Cache = Handler.instance().createFullButton("Cache", "cache.gif", 106, 25, pop_text, m_action, "cache");
    p_cache.add( btn_Cache, "0,3,1,1,0,w,10");
    
    pop_text[0] = "Print the table data";
    pop_text[1] = "";
    JButton btn_Print = Handler.instance().createFullButton("Print", "Print.gif", 106, 25, pop_text, m_action, "print");
    p_cache.add( btn_Print, "0,4,1,1,0,w,10");
    
    pop_text[0] = "Save data to a text file";
    pop_text[1] = "";
    
    JButton btn_Save = Handler.instance().createFullButton("Save", "SaveProject_.gif", 106, 25, pop_text, m_action, "save");
    p_cache.add( btn_Save, "0,5,1,1,0,w,10");
    
    cb_type = Handler.instance().createComboBox(106, 25, pop_text);
    // Selecting an entry fires the "type" command, which ActionHandler routes to updateValueType.
    cb_type.setActionCommand("type");
    cb_type.addActionListener( m_action );
    String[] s_type = {"Absolute", "Relative"};
    DefaultComboBoxModel typeModel = new DefaultComboBoxModel(s_type);
    cb_type.setModel( typeModel);
    p_cache.add( cb_type, "0,6,1,1,5,w,10");
    
    
    lst_cache = new JList();
    
    p_cache.add( Handler.instance().createList(100,150, lst_cache,"Cached Data"), "0,8,1,2,1,w,10");
    // Pressing the mouse on the cache list loads the ErrorSpectrum stored under the selected name
    // and rebuilds the table from it, the same steps as loadCachedSpectrum.
    lst_cache.addMouseListener( new java.awt.event.MouseAdapter() {
      @Override
      public final void mousePressed(java.awt.event.MouseEvent e) {
        
        String sel = (String)lst_cache.getSelectedValue();
        Cache cache = CacheMgr.instance().getCurrentCache();
        
        ErrorSpectrum spec = (ErrorSpectrum)cache.getRecord(Cache.ERROR, sel);
        setTable(spec);
        
      }
    });
    
    
    p_cache.setBorder( Constants.getBorder(2, ""));
    p_cache.validate();
    JPanel p_sp = new JPanel();
    
    p_sp.setBorder(Constants.getBorder(2, ""));// To make it loog nice
    p_sp.setLayout(new BorderLayout());
    
    sp_errorTable.setBorder( Constants.getBorder(1, "Estimated Errors of Meeasured Parameters"));
    sp_errorTable.setPreferredSize( new Dimension( 300, 210));
    sp_errorTable.setMinimumSize( new Dimension(250,150));
    errorTable.getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    errorTable.getTableHeader().setBackground(Handler.instance().getButtonBackground());
    errorTable.addMouseListener( new java.awt.event.MouseAdapter() {
      @Override
      public final void mousePressed(MouseEvent e) {
        // Only a right press on a non-empty parameter list opens the popup; any other button
        // leaves normal row selection alone.
        if( !SwingUtilities.isRightMouseButton(e) ) return;
        if( m_list.isEmpty() ) return;
        showPopupMenu( e );
      }// mousePressed
    });
    sp_errorTable.setViewportView(errorTable);
    
    p_table.add( p_sp, "1,0,1,3,0,wh,2");
    p_sp.add( sp_errorTable);
    
    // Its "nk_action" command opens the single-parameter table for the column that was
    // right-clicked.
    mi_paramTrans = Handler.instance().createMenuItem("ParameterToNK", -1, -1, "");
    mi_paramTrans.setPreferredSize(new Dimension(120,27));
    mi_paramTrans.setActionCommand("nk_action");
    mi_paramTrans.addActionListener( m_action );
    pm_paramTrans.add( mi_paramTrans);
    
    // Its "all_nk_action" command opens a table for every calculated parameter of the
    // right-clicked material.
    mi_allParamTrans = Handler.instance().createMenuItem("AllParametersToNK", -1, -1, "");
    mi_allParamTrans.setPreferredSize( new Dimension(140,27));
    mi_allParamTrans.setActionCommand("all_nk_action");
    mi_allParamTrans.addActionListener(m_action);
    
    setupHelp();
    
  }// ErrorTableDialog
  
  /**
   * Binds the Help button to a help topic; a failure to get the help broker is only printed, so
   * the dialog still opens without help.
   */
  private final void setupHelp() {
    
    try{
      HelpBroker hb = TFPropMgr.instance().getHelpBroker();
      hb.enableHelpOnButton(btn_Help, "ErrorEstimatesTable_help", null);
    }
    catch( Exception eh ){
      eh.printStackTrace();
    }
    
  }
  
  public void setWavelengthsList( List list ) {
    m_wl = list;
  }
  
  /**
   * Gathers calculated parameters from the substrate and then each layer, but only from materials
   * that are ParamMaterialBase. The list is walked from the end so that removing an entry never
   * shifts an entry not yet checked; for example, with [1_n, 1_Thickness, 2_k] only 1_Thickness is
   * dropped, leaving [1_n, 2_k].
   */
  public void setFilmstack( FilmStack flm ) {
    m_flm = flm;
    logger.debug(">>>>>>Set the filmstack");
    List list = new ArrayList();
    Material mat;
    mat = m_flm.getSubstrate();
    if( mat instanceof ParamMaterialBase )
      list.addAll( ((ParamMaterialBase)mat).getCalcParameters() );
    for( int i = 0,n = m_flm.getNumLayers(); i < n; i++ ) {
      mat = m_flm.getLayer(i).getMaterial();
      if( mat instanceof ParamMaterialBase )
        list.addAll( ((ParamMaterialBase)mat).getCalcParameters() );
    }
    if(!(list.isEmpty())) {
      int num = list.size() ;
      for (int j = num - 1; j >= 0; j--){
        String name = (((Parameter)(list.get(j))).getName());
        if (name.endsWith("Thickness")){
          list.remove(j);
          logger.info("Parameter name= "+name+" is Removed");
        }
        logger.info("Paraneter name= "+name);
      }
    }
    else {
      logger.info("List is Empty");
    }
    m_list = list;
  }
  
  /**
   * set value type</br>
   * currently only set to Absolute and Relative
   */
  public void setValueType( int var ) {
    // Any value other than the two ErrorSpectrum constants is ignored, and the previous type is
    // kept.
    if( var == ErrorSpectrum.Absolute ||
      var == ErrorSpectrum.Relative ) {
      abs_values = var;
    }
  }
  
  /**
   * set up table using the given error spectrum
   */
  public void setTable( ErrorSpectrum es ) {
    m_errSpec = es;
    ErrorTableModel model = new ErrorTableModel( es);
    errorTable.setModel(model);
    
    // set up header and cell renderer
    MultiLineHeaderRenderer headerRenderer = new MultiLineHeaderRenderer();
    Enumeration columns = errorTable.getColumnModel().getColumns();
    while (columns.hasMoreElements()) {
      ((TableColumn)columns.nextElement()).setHeaderRenderer(headerRenderer);
    }
    
    errorTable.setDefaultRenderer( java.lang.Object.class, new MultiLineCellRenderer());
    errorTable.setRowHeight(m_baseRowHeight << 1);
    
    pack();
  }
  
  // set size of dialog and center it
  @Override
  public void setVisible( boolean b) {
    // Only when showing, and when UtilsLeo.visibleWindowAlt returns false, the dialog is sized to
    // 550 by 550 and centered before it appears; hiding skips this.
    if(!UtilsLeo.visibleWindowAlt(b, this) && b) {
      setSize(550,550);
      UtilsLeo.centerDialog(this);
    }
    super.setVisible( b);
  }
  
  
  /**
   *  For testing
   */
  public static void main( String[] args ){
    // Opens the dialog with no spectrum or film stack set.
    Frame frame = UtilsLeo.getFrame();
    new ErrorTableDialog( frame).setVisible( true);
  }
  
  /**
   * show plot dialog with given error spectrum in error table model
   */
  final void showPlot() {
    // The wait cursor stays until pd.setVisible returns, and the plot dialog's owner is a new,
    // separate Frame rather than this dialog.
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    ErrorPlotSource plotSource = new ErrorPlotSource( m_errSpec );
    Frame dummyFrame = new Frame();
    UtilsLeo.centerDialog( dummyFrame );
    PlotDialog pd = new PlotDialog( dummyFrame );
    pd.setPlot( plotSource, null );
    pd.setVisible(true);
    setCursor( Cursor.getDefaultCursor() );
  }
  
  /**
   * Looks up the ErrorSpectrum cached under the selected list name in the current cache and shows
   * it in the table.
   */
  final void loadCachedSpectrum() {
    String sel = (String)lst_cache.getSelectedValue();
    Cache cache = CacheMgr.instance().getCurrentCache();
    ErrorSpectrum spec = (ErrorSpectrum)cache.getRecord(Cache.ERROR, sel);
    setTable(spec);
  }
  
  /**
   * The default name counts existing error records; with two cached it is "ErrorSpec 2". A null or
   * empty reply keeps that default, otherwise the reply becomes the name.
   */
  final void saveToCache() {
    Cache cache = CacheMgr.instance().getCurrentCache();
    String savedName = "ErrorSpec "+cache.getSize(Cache.ERROR);
    String[] msg = new String[3];
    msg[0] = "Please Input a Name for this Spectrum";
    msg[1] = "A Default Name is "+savedName;
    String userInput = Handler.instance().popInputDialog(msg, "Input Name", "info" );
    if( userInput != null  && !userInput.equals("") ) savedName = userInput;
    try {
      // Stores m_errSpec.clone() rather than the live spectrum; if cloning throws
      // CloneNotSupportedException nothing is stored, yet the list is still rebuilt.
      cache.addCacheRecord(Cache.ERROR, savedName, m_errSpec.clone() );
    }
    catch( java.lang.CloneNotSupportedException ce ) {}
    cache = CacheMgr.instance().getCurrentCache();
    // The list model is rebuilt from the cache, so lst_cache must hold a LordanoListModel.
    if( !cache.isEmpty(Cache.ERROR) ) {
      LordanoListModel model = (LordanoListModel)lst_cache.getModel();
      model.clear();
      model.addList( cache.getList( Cache.ERROR ) );
    }
  }
  
  /** write the error table to the given file
   *  write the column descriptions first
   *  afterwards add table info
   */
  private void writeToFile( File file ) {
    
    String delim = "  ,  ";
    try {
      
      logger.debug("writeErrorSpectrum::Start try block" );

      FileWriter fw = new FileWriter( file.getPath(), false);
      
      logger.debug("create FileWriter");
      
      String nl = System.getProperty("line.separator");
      
      // set headlines for each column
      // first line: "Variable" followed by max and avg error labels for each parameter
      StringBuffer header = new StringBuffer();
      header.append( "Variable" );
      // getNumRows counts parameters in the spectrum, so each parameter adds one max and one avg
      // column pair.
      int col = m_errSpec.getNumRows();
      for( int i = 0; i < col; i++ ) {
        header.append( delim );
        header.append( "ParameterError(Max)" );
        header.append( delim );
        header.append( "ParameterError(Avg)" );
      }
      header.append( nl );
      // now insert variable name along with parameter names for each column
      // these are   wavelength  / param1 / param2
      header.append(  m_errSpec.getVarName() );
      
      // The parameter name is written twice so that it sits above both its max and avg columns.
      for( int i = 0; i < col; i++ ) {
        header.append( delim );
        header.append( m_errSpec.getNominal(i).getName() );
        header.append( delim );
        header.append( m_errSpec.getNominal(i).getName() );
      }
      header.append( nl );
      fw.write( header.toString(), 0, header.length() );
      
      StringBuffer errorBuffer = new StringBuffer();
      // getNumColumns counts the variable points, one output line each; getError and getAvgError
      // are indexed as (parameter, point, value type).
      int var = m_errSpec.getNumColumns();
      logger.debug( "num_var= "+var);
      int num = m_errSpec.getNumRows();
      logger.debug( "num= "+num);
      for( int i = 0; i < var; i++ ) {
        // Every number is passed through UtilsLeo.trimDoubleToString with a precision argument of
        // 4.
        errorBuffer.append( UtilsLeo.trimDoubleToString( m_errSpec.getVarValue(i), 4));
        for( int j = 0; j < num; j++ ) {
          logger.debug("i= "+i+" j= "+j);
          errorBuffer.append( delim );
          errorBuffer.append( UtilsLeo.trimDoubleToString( m_errSpec.getError(j,i,abs_values), 4));
          errorBuffer.append( delim );
          errorBuffer.append( UtilsLeo.trimDoubleToString( m_errSpec.getAvgError(j,i,abs_values), 4));
        }
        errorBuffer.append( nl );
      }
      fw.write( errorBuffer.toString(), 0, errorBuffer.length() );
      
      fw.flush();
      fw.close();
    }
    
    catch(  FileNotFoundException fnfe  ) {
      logger.error("Writing Error Resultsa Data", fnfe);
    }
    catch( SecurityException se ) {
      logger.error("Security Exception", se);
    }
    catch( IOException ex ){
      logger.error( "Other Exception", ex );
    }
    
  }// writeToFile
  
  /**
   * Offers a save dialog opened in the user directory's "simulation" folder, creating that folder
   * with mkdir if missing, and proposes the name "ErrorEstimate". A null result from saveFile
   * returns without writing anything.
   */
  final void exportToFile() {
    String userDir = Constants.USER_DIR+File.separator+"simulation"+File.separator;
    File folderSimulation = new File(userDir);
    
    if (!folderSimulation.exists()) {folderSimulation.mkdir();}
    userDir += "ErrorEstimate";
    
    File defaultFile = new File( userDir );
    File file = Handler.instance().saveFile( defaultFile.getParent(),
      "SavingErrorEstimationResultsToASCII", defaultFile.getName() );
    
    if( file == null ) return;
    
    String name  = file.getName();
    String path  = file.getParent();
    // Any name not ending in "dat" or "DAT" loses everything from its last dot onward and gets
    // ".dat". For example, "run.v2.txt" becomes "run.v2.dat".
    if( !name.endsWith("dat") && !name.endsWith("DAT") ) {
      String tmpName = name;
      if (name.indexOf(".")!= -1) {tmpName = name.substring(0, name.lastIndexOf("."));}
      name = tmpName+".dat";
      file = new File(path, name);
    }
    
    writeToFile( file );
  }
  
  /**
   *  updates the value type based on the combo box, i.e. Absolute, Relative
   */
  final void updateValueType(){
    // The combo index is stored as the value type, and index 0 gives the absolute title.
    abs_values = cb_type.getSelectedIndex();
    ((ErrorTableModel)errorTable.getModel()).setValueType( abs_values );
    // need to set the border too according to set type
    TitledBorder tb = ( TitledBorder)sp_errorTable.getBorder();
    if( abs_values == 0 )
      tb.setTitle( "Estimated Absolute Errors" );
    else
      tb.setTitle( "Estimated Relative Errors" );
  }
  
  /**
   * Column 0 holds the variable, so column c maps to nominal parameter c-1; a press outside any
   * column gives -1 and returns. Thickness parameters and materials that are not ParamMaterialBase
   * get no menu. Other names are read as a layer number before the first underscore, counted from
   * 1: "2_n" selects layer index 1, and a prefix that is not an integer throws
   * NumberFormatException.
   */
  final void showPopupMenu(MouseEvent e) {
    Point point = e.getPoint();
    m_col = errorTable.columnAtPoint( point );
    if ( m_col == 0 || m_col < 0){
      return;
    }
    else{
      String param_name = m_errSpec.getNominal( m_col-1 ).getName();
      logger.debug("Selected name= "+param_name +" Column= "+m_col);
      if (param_name.endsWith("Thickness")) { return;}
      else if (param_name.startsWith("substrate")) {
        m_mat = m_flm.getSubstrate();
        if (!(m_mat instanceof ParamMaterialBase)){ return;}
      }
      else{
        int i = Integer.parseInt(param_name.substring(0, param_name.indexOf("_")));
        m_mat = m_flm.getLayer(i - 1).getMaterial();
        if (!(m_mat instanceof ParamMaterialBase)){ return;}
      }
      m_param = m_mat.getParameterByName(param_name);
      m_row = errorTable.rowAtPoint( point );
      // The all-parameters item is enabled only when the material has more than one calculated
      // parameter.
      if ((( ParamMaterialBase)m_mat).getCalcParameters().size() == 1) {			// only one parameter
        mi_allParamTrans.setEnabled(false);
      }
      else {
        mi_allParamTrans.setEnabled(true);
      }
      // The menu opens 30 pixels right of and 10 pixels below the press point.
      pm_paramTrans.show( errorTable, e.getX() + 30, e.getY() + 10);
    }
  }
  
  /**
   * Builds a one-parameter model for the stored parameter; the selection array holds the table
   * column m_col, which is one more than the parameter's index in the spectrum.
   */
  final void showParamTable() {
    logger.info("PopUp menu is selected");
    ArrayList list = new ArrayList(1);
    list.add( m_param);
    int[] i_select = new int[1];
    i_select[0] = m_col;
    ErrorParameterModel model = new ErrorParameterModel( m_errSpec, (ParamMaterialBase)m_mat, m_wl, list, m_row, i_select);
    ErrorParamTableDialog dlg = new ErrorParamTableDialog(UtilsLeo.getFrame(), true);
    dlg.setTable(model);
    dlg.setVisible(true);
  }
  
  /**
   * Maps the stored material's calculated parameter names to spectrum rows with getRowsMatchNames
   * and shows them all; the dialog's owner is a new JFrame carrying the application icon, centered
   * on screen.
   */
  final void showAllParamTable() {
    ArrayList list = ((ParamMaterialBase)m_mat).getCalcParameters();
    String[] sList = new String[list.size()];
    for (int i = 0, num = list.size(); i < num; i++) {
      sList[i] = ((Parameter)list.get(i)).getName();
    }
    ErrorSpectrum spec = m_errSpec;
    int[] i_select = spec.getRowsMatchNames( sList);
    ErrorParameterModel model = new ErrorParameterModel( spec, (ParamMaterialBase)m_mat, m_wl, list, m_row, i_select );
    JFrame newFrame = new JFrame();
    newFrame.setIconImage( Handler.instance().getFrameIcon() );
    UtilsLeo.centerDialog( newFrame );
    ErrorParamTableDialog dlg = new ErrorParamTableDialog( newFrame, true );
    dlg.setTable( model );
    dlg.setVisible(true);
  }
  
  
  
  /**
   *  action handler for this dialog
   */
  final class ActionHandler implements java.awt.event.ActionListener {
    
    private ErrorTableDialog dialog;
    
    ActionHandler() {
      dialog = ErrorTableDialog.this;
    }
    
    @Override
    public final void actionPerformed( java.awt.event.ActionEvent e ) {
      String actionString = e.getActionCommand();
      if( actionString.equals("cancel")) {
        dialog.setVisible(false);
      }
      else if( actionString.equals("plot") ) {
        dialog.showPlot();
      }
      else if( actionString.equals("cache") ) {
        dialog.saveToCache();
      }
      else if( actionString.equals("save")) {
        dialog.exportToFile();
      }
      else if( actionString.equals("type") ) {
        dialog.updateValueType();
      }
      else if( actionString.equals("nk_action") ) {
        dialog.showParamTable();
      }
      else if( actionString.equals("all_nk_action") ) {
        dialog.showAllParamTable();
      }
    }
  }

}
