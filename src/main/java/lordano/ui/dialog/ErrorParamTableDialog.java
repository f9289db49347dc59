/*
 * Builds a dialog that shows propagated n and k errors as a table under a chart, with a side
 * column of Close, Help and SaveToFile buttons and a combo box that switches between maximum and
 * average plotting. The constructor lays out the fixed widgets, while setTable supplies the table
 * model, builds the two chart data models and the titled chart, and places the chart in the top
 * half of the split pane. The combo box listener and the Save button both read state that only
 * setTable creates, so setTable has to run before either is used. Saving asks for a target file,
 * forces a .dat suffix, and writes each table row as comma-separated text.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

import lt.monarch.chart.SimpleHotSpotMap;
import lt.monarch.chart.view.LabeledChart;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.ErrorChartDataModel2D;
import lordano.utils.chart.Material2DChart;
import lordano.utils.chart.PrintableChartPanel;
import lordano.utils.config.TFPropMgr;
import lordano.utils.table.ErrorParameterModel;
import lordano.utils.table.MaterialTableCellRenderer;
import lordano.utils.table.MultiLineHeaderRenderer;

public class ErrorParamTableDialog
    extends JDialog
{
  /**
   * Handler supplies one background colour, and all three buttons use it.
   */
  private Color button_clr=Handler.instance().getButtonBackground();
  private java.awt.Font button_fnt = Constants.buttons_font;
  private java.awt.Font title_fnt = Constants.title_font;
  
  /**
   * Assigned only in setTable, and read back by writeErrorSpectrum when rows are saved.
   */
  private ErrorParameterModel m_model;
  
  private Material2DChart m_chart;
  /**
   * Holds two entries, built from the same table model with 2 and 3 as the second argument. Both
   * are given the same level whenever the plot type changes.
   */
  private ErrorChartDataModel2D[] m_chartModel;
  private PrintableChartPanel m_chartPanel;
  /**
   * Holds the combo box index currently applied to the chart: 0 for the maximum values and 1 for
   * the average values. It starts at 0, which matches the level of 20 and chartTitles[0] that
   * setTable uses.
   */
  private int PlotDataType=0;
  private LabeledChart topChart;
  /**
   * Indexed by PlotDataType, so the order of these titles must follow the order of the combo box
   * items.
   */
  private final static String [] chartTitles=
  { 
    "Max N & K  errors Spectrum",
    "Average N & K  errors Spectrum"
  };
  
  private static Category logger = Category.
      getInstance(ErrorParamTableDialog.class.getName());
  
  private JPanel bp_base = new JPanel();
  private JPanel bp_leftSide = new JPanel();
  private JButton btn_Close = new JButton();
  private JButton btn_Help = new JButton();
  private JButton btn_Save = new JButton();
  private JPanel p_filler = new JPanel();
  private JPanel bp_table = new JPanel();
  private JScrollPane sp_table = new JScrollPane();
  private JTable tbl_errors = new JTable();
  private JSplitPane spl_main = new JSplitPane();
  private JPanel bp_Bottom = new JPanel();
  private JComboBox cb_PlotDataType=new JComboBox();

  public ErrorParamTableDialog(Frame parent, boolean modal)
  {

    super(parent, modal);
    // Closing the window hides the dialog and then releases its resources, the same as the Close
    // button.
    this.addWindowListener(new WindowAdapter(){
    public final void windowClosing(WindowEvent we){
        setVisible(false); dispose();}});
    bp_base.setBorder(new LineBorder(Color.black));
    bp_base.setLayout(new GridBagLayout());
    
    bp_leftSide.setLayout(new BorderLayout(10, 10));
    bp_leftSide.setPreferredSize(new Dimension(140, 540));
    bp_leftSide.setBorder(new LineBorder(Color.black));
    
    JPanel bpLeftTop = new JPanel();
    bpLeftTop.setBorder(new LineBorder(Color.black));
    bpLeftTop.setPreferredSize(new Dimension(140, 140));
    bpLeftTop.setMinimumSize(new Dimension(120, 140));
    bpLeftTop.setMaximumSize(new Dimension(140, 140));
    bpLeftTop.setLayout(new GridBagLayout());
    
    bp_leftSide.add(bpLeftTop, BorderLayout.NORTH);
    
    cb_PlotDataType.setPreferredSize(new Dimension(106, 27));
    cb_PlotDataType.setMinimumSize(new Dimension(106, 27));
    cb_PlotDataType.addItem("Max.Value");
    cb_PlotDataType.addItem("Avg.Value");
    // The listener does nothing unless the chosen index differs from PlotDataType. Index 0 sets
    // level 20 on both models and index 1 sets level 10. In both cases the title changes and only
    // the first model fires a change to redraw. It dereferences m_chartModel and topChart, which
    // are null until setTable has run.
    cb_PlotDataType.addActionListener(new ActionListener(){
      public final void actionPerformed(ActionEvent e){
      int PType=cb_PlotDataType.getSelectedIndex();
      logger.info("cb_PlotDataType selected index= "+PType);
      if(PlotDataType!=PType){
        PlotDataType=PType;
        if(PlotDataType==0){
          m_chartModel[0].setLevel(20);
          m_chartModel[1].setLevel(20);
          topChart.setTitle(chartTitles[PlotDataType]);
          m_chartModel[0].fireChange();
        }
        else{
          m_chartModel[0].setLevel(10);
          m_chartModel[1].setLevel(10);
          topChart.setTitle(chartTitles[PlotDataType]);
          m_chartModel[0].fireChange();
        }
      }
    }});
    
    JLabel label1 = new JLabel();
    label1.setPreferredSize(new Dimension(106, 27));
    label1.setFont(title_fnt);
    
    JPanel bpLeftCenter = new JPanel();
    bpLeftCenter.setPreferredSize(new Dimension(140, 200));
    bpLeftCenter.setLayout(new FlowLayout(FlowLayout.CENTER, 20,10));
    bpLeftCenter.add(label1);
    bpLeftCenter.add(cb_PlotDataType);
    bp_leftSide.add(bpLeftCenter, BorderLayout.CENTER);
    
    p_filler.setPreferredSize(new Dimension(140, 200));
    p_filler.setMinimumSize(new Dimension(100, 150));
    bp_leftSide.add(p_filler, BorderLayout.SOUTH);   
    
    btn_Close.setText("Close");
    btn_Close.setPreferredSize(new Dimension(106, 27));
    btn_Close.setMaximumSize(new Dimension(106, 27));
    btn_Close.setMinimumSize(new Dimension(106, 27));
    btn_Close.setBackground(button_clr);
    btn_Close.setFont(button_fnt);
    btn_Close.setIcon(Handler.instance().getImage("Cancel_.gif"));
    btn_Close.addActionListener(new ActionListener(){
      public final void actionPerformed(ActionEvent e){
        setVisible(false);
        dispose();
      }
    });

    // A single GridBagConstraints object is reused for Close, Help and Save, with only gridy and
    // the insets changed, so the buttons stack in rows 0 to 2 of bpLeftTop.
    GridBagConstraints gbLC1 = new GridBagConstraints();
    gbLC1.gridx=0;
    gbLC1.gridy=0;
    gbLC1.insets=new Insets(10,10,5,10);
    bpLeftTop.add(btn_Close, gbLC1);

    btn_Help.setText("Help");
    btn_Help.setPreferredSize(new Dimension(116, 27));
    btn_Help.setMaximumSize(new Dimension(116, 27));
    btn_Help.setMinimumSize(new Dimension(116, 27));
    btn_Help.setBackground(button_clr);
    btn_Help.setFont(button_fnt);
    btn_Help.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
    
    gbLC1.gridx=0;
    gbLC1.gridy=1;
    gbLC1.insets=new Insets(5,10,5,10);
    bpLeftTop.add(btn_Help, gbLC1);
    
    
    btn_Save.setPreferredSize(new Dimension(116, 27));
    btn_Save.setLabel("SaveToFile");
    btn_Save.setMaximumSize(new Dimension(116, 27));
    btn_Save.setMinimumSize(new Dimension(116, 27));
    btn_Save.setBackground(button_clr);
    btn_Save.setFont(button_fnt);
    btn_Save.setIcon(Handler.instance().getImage("SaveProject_.gif"));
    btn_Save.addActionListener(new java.awt.event.ActionListener(){
      public final void actionPerformed(ActionEvent e){
      // The default folder is the user directory plus "simulation". mkdir creates only that last
      // folder level, and its result is not checked.
      String saveDataDir = Constants.USER_DIR+File.separator+"simulation"+File.separator;
      File f=new File(saveDataDir);
      if(!f.exists()) f.mkdir();      
      saveDataDir+="ErrorEstimateNK";
      File defaultF=new File(saveDataDir);
      // The save chooser is seeded with the simulation folder and the default name
      // "ErrorEstimateNK". A null result skips writing entirely.
      File saveFile = Handler.instance().saveFile(defaultF.getParent(),"SavingNKErrorResultsToASCII", defaultF.getName());
      if (saveFile != null) {
        String tempName = saveFile.getName();
        String tempDir = saveFile.getParent();

        // Any name not ending in "dat" or "DAT" is cut at its last dot and given ".dat". For
        // example, "run.1.txt" becomes "run.1.dat", while "data" becomes "data.dat".
        if ( !(tempName.endsWith("dat")) && !(tempName.endsWith("DAT")) ) {
          String fileId = "";
          if (tempName.indexOf(".") != -1) {
            fileId = tempName.substring(0, tempName.lastIndexOf("."));
          }
          else {
            fileId = tempName;
          }
          saveFile = new File(tempDir,fileId+".dat");
        }
        writeErrorSpectrum(saveFile);
      }
    }});
    
    // This uses gridy 2, the cell below the Help button.
    gbLC1.gridx=0;
    gbLC1.gridy=2;
    gbLC1.insets=new Insets(5,10,10,10);
    bpLeftTop.add(btn_Save, gbLC1);
    
    // Places the left button column in cell (0,0) of bp_base, filling both ways.
    GridBagConstraints g = new GridBagConstraints();
    g.gridx = g.gridy = 0;
    g.fill = GridBagConstraints.BOTH;
    g.insets = new Insets(10, 10, 0, 0);
    bp_base.add(bp_leftSide, g);

    bp_table.setBorder(new TitledBorder("Propagated Errors in n,k parameters"));
    bp_table.setPreferredSize(new Dimension(380, 275));
    sp_table.setPreferredSize(new Dimension(380, 275));
    sp_table.setViewportView(tbl_errors);
    bp_table.add(sp_table);
    
    // For now the split pane holds only the table at the bottom, and setTable adds the chart on
    // top. A resize weight of 0.5 shares extra height equally between the two halves.
    spl_main.setBorder(new LineBorder(Color.black));
    spl_main.setOrientation(JSplitPane.VERTICAL_SPLIT);
    spl_main.setPreferredSize(new Dimension(400, 540));
    spl_main.setMinimumSize(new Dimension(400, 540));
    spl_main.setBottomComponent(bp_table);
    spl_main.setResizeWeight(0.5);
    
    // The split pane sits to the right of the button column, spanning three grid columns.
    g.gridx = 1;
    g.gridy = 0;
    g.fill = GridBagConstraints.BOTH;
    g.gridwidth = 3;
    g.insets = new Insets(0, 10, 0, 0);
    bp_base.add(spl_main, g);

    getContentPane().add(bp_base, BorderLayout.CENTER);
    setTitle("N&K propagated Errors");
    pack();
    // If the help broker cannot be obtained or bound, the exception is swallowed and the Help
    // button keeps working as a plain button with no action.
    try {
      HelpBroker broker = TFPropMgr.instance().getHelpBroker();
      broker.enableHelpOnButton(btn_Help, "NKErrorsDialog_help", null);
    } catch (Exception e) {}

  }
  
  /**
   * Binds the model to the table and then builds the chart from the same model. A second call
   * replaces the chart models and the top component with fresh ones.
   */
  public void setTable(ErrorParameterModel model)
  {
    m_model=model;
    tbl_errors.setModel(m_model);
    // multi-line header renderer for every column
    MultiLineHeaderRenderer renderer = new MultiLineHeaderRenderer();

    // The one header renderer is shared by every column that exists once the model is set.
    Enumeration e = tbl_errors.getColumnModel().getColumns();
    while (e.hasMoreElements())
    {
      ( (TableColumn) e.nextElement()).setHeaderRenderer(renderer);
    }
    tbl_errors.setDefaultRenderer(Object.class, new MaterialTableCellRenderer("Error"));
    
    

    // Both chart models start at level 20, matching the initial "Max.Value" combo selection and
    // the first title.
    m_chartModel=new ErrorChartDataModel2D[2];
    m_chartModel[0] = new ErrorChartDataModel2D(m_model,2);
    m_chartModel[1] = new ErrorChartDataModel2D(m_model,3);
    m_chartModel[0].setLevel(20);
    m_chartModel[1].setLevel(20);
    m_chart = new Material2DChart(m_chartModel,0);
    topChart = m_chart.createLabeledChart(chartTitles[0]);
    m_chartPanel = new PrintableChartPanel(topChart);
    m_chartPanel.setHotSpotMap(new SimpleHotSpotMap());
    m_chartPanel.setPreferredSize(new Dimension(380, 275));
    m_chartPanel.setMinimumSize(new Dimension(380, 275));
    spl_main.setTopComponent(m_chartPanel);
    // Packs again because adding the chart changes the preferred size of the split pane.
    pack();
  }

  /**
   * Writes a header line and then one line per row: the column 0 value, followed by the two parts
   * of columns 1 and 2. Those two cells must be Strings of the form "max(avg)". For example,
   * "0.012(0.004)" splits into "0.012" before the parenthesis and "0.004" between the parenthesis
   * and the last character. A cell with no "(" makes substring throw, and that exception is not
   * caught here.
   */
  private void writeErrorSpectrum(File f) {
    try {
      logger.debug("writeErrorSpectrum::Start try block");
      // The false flag truncates any existing file instead of appending to it.
      FileWriter writer = new FileWriter(f.getPath(), false);
      logger.debug("create FileWriter");
      String l_separator = System.getProperty("line.separator");
      StringBuffer buf = new StringBuffer();
      buf.append("Wavelength[nm], dN(max),dN(avg), dK(max),dK(avg)");
      buf.append(l_separator);
      writer.write(buf.toString(), 0, buf.length());
      int nRow = m_model.getRowCount();
      // All data rows are gathered in a new buffer and written in one call after the header.
      buf = new StringBuffer();
      for (int i = 0; i < nRow; i++) {
        buf.append(m_model.getValueAt(i, 0));
        buf.append(" , ");
        String tStr = (String) m_model.getValueAt(i, 1);
        buf.append(tStr.substring(0, tStr.indexOf("(")));
        buf.append(" , ");
        buf.append(tStr.substring(tStr.indexOf("(") + 1, tStr.length() - 1));
        buf.append(" , ");
        tStr = (String) m_model.getValueAt(i, 2);
        buf.append(tStr.substring(0, tStr.indexOf("(")));
        buf.append(" , ");
        buf.append(tStr.substring(tStr.indexOf("(") + 1, tStr.length() - 1));
        buf.append(l_separator);
      }
      writer.write(buf.toString(), 0, buf.length());
      writer.flush();
      writer.close();
    }
    catch (FileNotFoundException fe) {
      logger.error("Writing Error Resultsa Data", fe);
      String[] message = new String[3];
      message[0] = "Following problem occur while trying to access the File";
      message[1] = fe.getMessage();
      Handler.instance().popMessage(message, "Problem Accessing the File",
                                    "error");
    }
    catch (SecurityException e) {
      logger.error("Security Exception", e);
    }
    catch (IOException e) {
      logger.error("Other Exception", e);
    }
  }

  /**
   * centers itself on the parent window when shown
   * @param b if true dialog is shown if false hidden
   */
  @Override
	public void setVisible(boolean b)
   {
    // The dialog is centred only when it is being shown and UtilsLeo.visibleWindowAlt returns
    // false for it. Hiding never repositions it.
    if (!UtilsLeo.visibleWindowAlt(b, this) && b )
     {
       UtilsLeo.centerDialog(this);
    }
    super.setVisible(b);
  }
  
  /**
   * Configures logging and shows a modal dialog without calling setTable, so it has no table data
   * and no chart.
   */
  public static void main(String args[]){
        Handler p_handler=Handler.instance();
        p_handler.configureLog();
        ErrorParamTableDialog ept;
        ept=new ErrorParamTableDialog(new JFrame(),true);
        ept.setVisible(true);
  }

}
