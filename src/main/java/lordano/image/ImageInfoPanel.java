package lordano.image;

import ij.ImagePlus;
import ij.measure.Calibration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.table.ComboBoxRenderer;
import lordano.utils.table.LordaNoTableCellEditor;
import lordano.utils.table.LordaNoTableCellRenderer;

/**
 * ImageInfoPanel is a panel with widgets that represent relevant
 * parameters for inspection. This panel has a table with 
 * the parameters and a comment field
 * 
 * Allows editing of any parameters not linked to image display
 */
public class ImageInfoPanel extends JPanel
{

  ImageDataAttributes m_ida;
  ImagePlusEigen      m_ip;

  JComboBox cb_param;
  
  JTable m_table;

  JTextArea ta_comment;
  
  // image position tracking
  JTextField tf_track;


  //===============================================================
  public JTextField getTrackTextField()
  { return tf_track; }


  // table model
  final class ImageInfoTableModel extends AbstractTableModel

  {

    /**
     * Row order is the contract for every switch in getValueAt, setValueAt, isCellEditable and the
     * row ranges fired by the property listener; inserting or moving a name shifts all of them.
     */
    final String[] ROW_NAMES = new String[]
                               {"Name","Wavelength, nm","Angle,deg","Parameter"
                                ,"S.D.","Width","Height","Units","Resolution X"
                                , "Resolution Y","Bits/pixel","Data Type",
                                 "Source Data Type", "Has Backup"};

    public final int getColumnCount() {return 2;}
    public final int getRowCount() {return ROW_NAMES.length;}

    /**
     * Column 0 returns the row label, column 1 the live value; any row outside the array, or one
     * whose source is absent, yields null or "N/A" rather than throwing.
     */
    public final Object getValueAt(int row,int col)
    {
      Object value = null;

      if(row < ROW_NAMES.length) {
	// first column: parameter names
	if(col == 0) value  = ROW_NAMES[row]; // parameter name
	 // 2nd column = parameter's value
	else {
	  value  = "N/A";
	  switch(row)  {
	  case 0: // name
	    // Name falls back from the attributes to the "image_name" property and then to the
	    // ImagePlus title, so a non-null title always ends the chain.
	    if(m_ida != null && m_ida.getName() != null)
	      value  = m_ida.getName();
	    else
	      value = m_ip.getProperty("image_name");
	    // if NULL then get ImagePlus title
	    if(value == null) value = m_ip.getTitle();
	    break;
	  case 1: // wave length
	    if(m_ida != null && m_ida.getWavelength() != null)
	      value = m_ida.getWavelength().getDisplayValue(1);
	    break;
	  case 2: // angle
	    if(m_ida != null && m_ida.getAngle() != null)
	      value = m_ida.getAngle().getDisplayValue(1);
	    break;
	  case 3: // parameter name
	    // set selected parameter
	    if(m_ida != null && m_ida.getParamName() != null)
	      value = m_ida.getParamName();
	    else
	      value = cb_param.getItemAt(0);
	    // Without attributes the combo's first item is shown, which matches what the combo editor
	    // would preselect.
	    break;
	  case 4: // standard deviation
	    if(m_ida != null)  value = String.valueOf(m_ida.getSD());
	    else  value = "1.0";
	    break;
	  case 5: // width
	    // With a scaled calibration the size is reported in physical units, e.g. 512 pixels at
	    // 0.25 per pixel shows as 128.0; otherwise the raw pixel count.
	    int dim = m_ip.getWidth();
	    Calibration cal = m_ip.getCalibration();
	    // calibration exists - take dimension into consideratoin
	    if(cal.scaled())
	      value  =  UtilsLeo.trimDoubleToString(dim*cal.pixelWidth,2);
	    else value  = String.valueOf(dim);
	    break;
	  case 6: // height
	    dim = m_ip.getHeight();
	    cal = m_ip.getCalibration();
	    // calibration exists - take dimension into consideration
	    if(cal.scaled())
	      value  =  UtilsLeo.trimDoubleToString(dim*cal.pixelHeight,2);
	    else value  = String.valueOf(dim);
	    break;
	  // One units row serves both axes, since only a single unit string is read from the
	  // calibration.
	  case 7:  // x units (in same as y)
	    cal = m_ip.getCalibration();
	    // calibration exists - take dimension into consideration
	    if(cal.scaled())
	      value  =  cal.getUnits();
	    else value  = "Pixels";
	    break;
	  // Unscaled images report 1.0, i.e. one unit per pixel, so rows 8 and 9 never show N/A.
	  case 8: //  x resolution
	    cal = m_ip.getCalibration();
	    if(cal.scaled())
	      value  =  UtilsLeo.trimDoubleToString(cal.pixelWidth,2);
	    else value  = "1.0";
	    break;
	  case 9: // y resolution
	    cal = m_ip.getCalibration();
	    if(cal.scaled())
	      value  =   UtilsLeo.trimDoubleToString(cal.pixelHeight,2);
	    else value  = "1.0";
	    break;
	  case 10:
	    value  = String.valueOf(m_ip.getBitDepth());
	    break;
	  case 11: // lordano data type
	    value = m_ip.getDisplayDataType();
	    break;
	  case 12: // original data type
	    value = m_ip.getDisplayOrigDataType();
	    break;
	  case 13: // backup
	    value = Boolean.toString(m_ip.hasMeasBackup());
	    break;
	  default:
	    break;
	  }
	}
      }

      return value;
    }

    public final Class getColumnClass(int columnIndex) {return(Object.class);}
    
    /**
     * Rows 11, 12 and 13 are reported editable here, but setValueAt has no case for them, so edits
     * there are silently dropped.
     */
    public final boolean isCellEditable(int row,int col)
    { // everything is editable except parameter name, width, height and bits
      boolean editable = true;

      if(col == 0 ||  // parameter name
	 row == 5 ||  // width should not be editable
	 row == 6 ||  // height should not be editable
	 row==10) // number of bits should not be edited either
	editable = false;
      return editable;
    }

    public final String getColumnName(int column)
    {
      String name = "Parameter";
      if(column==1) name = "Value";
      return name;
    }

    /**
     * Only column 1 writes back; rows without a case, including width, height and bits, are
     * ignored even if an editor commits a value.
     */
    public final void setValueAt(Object value,int row,int col)
    {
      boolean hasToBeChanged = false;
      // cells in column second has to be set
      if(col == 1) {
	switch(row) {
	// The tab controller may alter the requested name, so its returned string, not the raw input,
	// is stored in attributes, property and title to keep all three equal.
	case 0:
	  // save as a name of image
	  String tmpStr = ImageReviewCntl.instance().changeTabName((String)value);
	  // set name (title) of canvas
	  if(m_ida != null) m_ida.setName(tmpStr);
	  // set property
	  m_ip.setProperty("image_name",tmpStr);
	  // set title of Image
	  m_ip.setTitle(tmpStr);
	  break;
	case 1: // wavelength
	  // Attributes are created lazily on the first edit; hasToBeChanged makes sure the new object
	  // is attached to the image once the switch ends.
	  if(m_ida == null) {m_ida = new ImageDataAttributes(); hasToBeChanged = true;}
	  m_ida.setWavelength(new Wavelength(Wavelength.NM, UtilsLeo.stringToDouble((String)value)));
	  break;
	case 2: // angle
	  if(m_ida == null) {m_ida = new ImageDataAttributes(); hasToBeChanged = true;}
	  m_ida.setAngle(new Angle(Angle.DEG, UtilsLeo.stringToDouble((String)value)));
	  break;
	case 3: // parameter name
	  if(m_ida == null) {m_ida = new ImageDataAttributes(); hasToBeChanged = true;}
	  m_ida.setParamName((String) value);
	  break;
	case 4: // S.D.
	  if(m_ida == null) {m_ida = new ImageDataAttributes(); hasToBeChanged = true;}
	  // set S.D. only if valid
	  if(UtilsLeo.isDoubleString((String) value))
	    m_ida.setSD(UtilsLeo.stringToDouble((String)value));
	  break;
	case 7: // x units (same as y)
	  if(!StringUtils.isBlank((String)value))
	    m_ip.getCalibration().setUnit((String) value);
	  break;
	case 8: // X pixel width
	  // Pixel sizes are accepted only as non-blank numbers within 0.0 to Double.MAX_VALUE;
	  // anything else leaves the calibration unchanged.
	  if(!StringUtils.isBlank((String)value) &&
	     UtilsLeo.isValidDoubleString((String)value,0.0,Double.MAX_VALUE))
	    m_ip.getCalibration().pixelWidth = UtilsLeo.stringToDouble((String)value);
	  break;
	case 9: // Y pixe width
	  if(!StringUtils.isBlank((String)value) &&
	     UtilsLeo.isValidDoubleString((String)value,0.0,Double.MAX_VALUE))
	    m_ip.getCalibration().pixelHeight = UtilsLeo.stringToDouble((String)value);
	  break;
	}
	// Only a newly created attributes object needs attaching; edits to an existing one already act
	// on the object the image holds.
	if(hasToBeChanged) m_ip.setAttributes(m_ida);
      }
    }
  };

  //===============================================================
  public ImageInfoPanel(ImagePlus ip)
  {
    super();

    // Initialize ImagePlusEigen and ImageDataAttributes
    m_ip   = (ImagePlusEigen)ip;  // found initial image                                                       
    m_ida  = m_ip.getAttributes();


    final ImageInfoPanel infoPanel = this;

    setBorder(Constants.getBorder(2,""));
    GridBagLayout gridbag  = new GridBagLayout();
    infoPanel.setLayout(gridbag);

    final double WEIGHT = 1.0;
    GridBagConstraints c = new GridBagConstraints(0,0,
						  1,1,WEIGHT,WEIGHT,GridBagConstraints.CENTER,
						  GridBagConstraints.BOTH,new Insets(5,5,5,5),0, 0);

    // create table operator
    m_table = new JTable();
    ImageInfoTableModel done =  infoPanel.new ImageInfoTableModel();
    m_table.setModel(done);

    // Create editor/renderer row
    LordaNoTableCellEditor  cellEditor = new LordaNoTableCellEditor();
    LordaNoTableCellRenderer CellRenderer = new LordaNoTableCellRenderer("Resolution");
    // assign editor and renderer
    m_table.setDefaultEditor(Object.class,cellEditor);
    m_table.setDefaultRenderer(Object.class,CellRenderer);

    // Create combo listbox  
    if(m_ip.isDataType(0) || m_ip.isOriginalDataType(0) )
      cb_param = new JComboBox(ElliDerivConstants.Label);
    else{
      // parameter name taken from the image property
      if(m_ip.isDataType(1) || m_ip.isOriginalDataType(1) )
	{
	        String name  =  (String)m_ip.getProperty("param_name");
        	if(StringUtils.isEmpty(name))  name = "Unknown";
	        String[] names = new String[]{name};
	        cb_param = new JComboBox(names);
	        cb_param.setEnabled(false);
      }
      else
	{
	        String[] names = new String[]{"Unknown"};
	        cb_param = new JComboBox(names);
	        cb_param.setEnabled(false);
      }
    }//else

    // Preselect the stored parameter so the combo editor opens on the current value rather than
    // the first entry.
    if(m_ida != null) cb_param.setSelectedItem(m_ida.getParamName());
    
    // use custom renderer/edittor to ensure list is uneditable
    CellRenderer.add(3,1,new ComboBoxRenderer(cb_param));
    cellEditor.add(3,1,new DefaultCellEditor(cb_param));
    // set other parameters
    m_table.getTableHeader().setBackground(Handler.instance().getButtonBackground());
    m_table.getTableHeader().setFont(Constants.title_font);
    m_table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_table.setRowHeight(25);

    // create panel for the title and table
    // and put JTable into JScrollPane
    JPanel jPan = new JPanel();
    jPan.setLayout(new BorderLayout());
    // The header is placed by hand above the scroll pane, because a table inside a scroll pane
    // built this way would not get its header shown automatically.
    final JTableHeader jtb = m_table.getTableHeader();
    jtb.setPreferredSize(new Dimension(150,20));
    GridBagLayout gbm = new GridBagLayout();
    jPan.setLayout(gbm);
    final double h_weight=1.0;
    GridBagConstraints gbc = new GridBagConstraints(0,0,
						    1,1,1.0,h_weight,GridBagConstraints.NORTH,
						    GridBagConstraints.HORIZONTAL,new Insets(5,5,0,5),0,0);
    // add table header
    gbm.setConstraints(jtb,gbc);
    jPan.add(jtb);
    // add table
    gbc.gridy=1;
    gbc.insets = new Insets(0,5,5,5);
    JScrollPane jsPan =  Handler.instance().createScrolledComponent(150,175,m_table,"");
    gbm.setConstraints(jsPan,gbc);
    jPan.add(jsPan);
    // add table and header
    c.gridheight=2;
    gridbag.setConstraints(jPan,c);
    infoPanel.add(jPan);

    // create comment window
    infoPanel.ta_comment =  new JTextArea();
    jsPan = Handler.instance().createScrolledComponent(150,100,ta_comment,"Comment");
    c.gridheight=1;c.gridy=2;
    if(m_ida != null) infoPanel.ta_comment.setText(m_ida.getComment());
    gridbag.setConstraints(jsPan,c);
    infoPanel.add(jsPan);

    // create position tracking canvas
    infoPanel.tf_track = Handler.instance().createTextField("",150,80,
 					      new String[]{"Mouse position tracking field",
					      "Shows coordinates and value corresponding to cursor position"});
    // set initial border
    infoPanel.tf_track.setBorder(Constants.getBorder(1,"Map tracker: Value [Y:X]"));
    infoPanel.tf_track.setEditable(false);
    c.gridy=3;c.gridheight=1;
    c.weighty = WEIGHT; c.fill = GridBagConstraints.BOTH;
    gridbag.setConstraints(infoPanel.tf_track,c);
    infoPanel.add(infoPanel.tf_track);

    ((ImageCanvasEigen)m_ip.getPanel().getCanvas()).setTrackingField(infoPanel.tf_track);

    // set feedback listener
    m_ip.addPropertyChangeListener(new PropertyChangeListener()
      {
	public final void propertyChange(PropertyChangeEvent evt)
	{

	  // Each event refreshes only the rows it can change; these ranges must follow ROW_NAMES if
	  // the row order changes.
	  if(evt.getPropertyName().equals("calibration_prop"))
	    {
	      // update main image table if calibration is set
	      AbstractTableModel tm = (AbstractTableModel)infoPanel.m_table.getModel();
	      tm.fireTableRowsUpdated(7,10);
	    }
	  else if(evt.getPropertyName().equals("processor_changed_prop")) { // update table if proc changed 
	    ((AbstractTableModel)infoPanel.m_table.getModel()).fireTableRowsUpdated(0,10);
	  }
	  else if(evt.getPropertyName().equals("datatype_changed_prop")) { // update table if data type changed                                                                 
            ((AbstractTableModel)infoPanel.m_table.getModel()).fireTableRowsUpdated(11,12);  }	  
	  else if(evt.getPropertyName().equals("mes_backup")) { // update table if backup changed                                                                 
            ((AbstractTableModel)infoPanel.m_table.getModel()).fireTableRowsUpdated(13,13);  }	  
	}
      });
  }


}
