/*
 * Shows one measured ElliSpectrum in a table and lets the user bulk-edit it: set one weight or
 * standard deviation for every point of a parameter, or narrow the spectral range. setSpectrum
 * must run before any button is used, because every handler casts the table's model back to
 * SpectrumTableModel to reach the spectrum. A single ButtonListener dispatches on the buttons'
 * action commands. The range command goes through a LimitDialog and may store the chosen range as
 * a template in the current cache. Callers read isChartUpdated after the dialog closes to learn
 * whether the range was changed.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.table.ComponentTableCellRenderer;
import lordano.utils.table.SpectrumTableModel;

public class SpectraDialog extends JDialog
 {


  private JPanel bp_table;
  private JTable tbl_spec;
  private JTextField tf_setAll;

  private Color button_clr=Handler.instance().getButtonBackground();
  private Font button_fnt =lordano.utils.Constants.buttons_font;
  private Font title_fnt = lordano.utils.Constants.title_font;
  /**
   * Returned by isUpdated; nothing in this class assigns it after initialisation, so it stays
   * true.
   */
  private boolean isUpdated=true;
  /**
   * Set to true only after limitVarMinMax has been applied to the spectrum, and never reset
   * afterwards.
   */
  private boolean isChartUpdateNeeded=false;

  /**
   * Builds a grid on topPanel: the OK/Cancel panel at column 0 row 0, the bulk-edit panel at
   * column 0 row 1, and the table panel from column 1 spanning two columns and two rows; listeners
   * are attached once all widgets exist.
   */
  public SpectraDialog(Frame aFrame, boolean modal) {
    super(aFrame, modal);

    JPanel topPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    bp_table = new JPanel();
    tbl_spec=new JTable();
    JScrollPane m_tableScrollPane=new JScrollPane();



    // Closing the window by its frame hides and disposes the dialog just as Cancel does, whereas
    // OK only hides it.
    this.addWindowListener(new WindowAdapter() {
        public final void windowClosing(WindowEvent e) {
          setVisible(false);
          dispose();
        }
      });

    //top panel
    GridBagLayout topPanelLayout=new GridBagLayout();
    // GridBagLayout copies the constraints on each setConstraints call, so this one object is
    // mutated and reused for every child of topPanel; each field changed below carries over to
    // later children.
    GridBagConstraints 	topPanelConstr=new GridBagConstraints(0, 0, 1, 1, 0, 0,
		          GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                      new Insets(10, 5,5,5), 0, 0);
    topPanel.setLayout(topPanelLayout);
    topPanel.setBorder(Constants.getBorder(2,""));

    // Overrides the BOTH fill from the constructor arguments, so the button panel stretches only
    // vertically.
    topPanelConstr.fill=GridBagConstraints.VERTICAL;
    topPanelLayout.setConstraints(buttonPanel, topPanelConstr);
    topPanel.add(buttonPanel);

    //button panel
    GridBagLayout bp_layout = new GridBagLayout();
    GridBagConstraints bp_constr = new GridBagConstraints(0, 0, 1, 1, 0, 0,
              GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                        new Insets(5, 5,5,5), 0, 0);
    buttonPanel.setLayout(bp_layout);
    buttonPanel.setBorder(Constants.getBorder(2,""));

    // One-element tooltip array reused for every widget created below; its single entry is
    // overwritten before each create call.
    String[] b_help=new String[1];
    b_help[0]="Set the changes and closes dialog";
    // Vertical weight lets the OK and Cancel rows share any extra height of the button panel.
    bp_constr.weighty=1.0;
    JButton BOK =Handler.instance().createButton("OK","cache.gif",
               120,
           25, b_help);

    BOK.setActionCommand("ok");
    bp_layout.setConstraints(BOK, bp_constr);
    buttonPanel.add(BOK);

    b_help[0]="Cancel changes and close dialog";
    JButton BCancel =Handler.instance().createButton("Cancel","Cancel_.gif",
             120,
           25, b_help );

    BCancel.setActionCommand("cancel");
    bp_constr.gridy=1;
    bp_layout.setConstraints(BCancel, bp_constr);
    buttonPanel.add(BCancel);

    JPanel tsp=new JPanel();


    // Places the bulk-edit panel in column 0 directly under the button panel, with tighter top
    // inset than the 10 used above.
    topPanelConstr.gridy=1;
    topPanelConstr.insets=new Insets(5,5, 5,5);
    topPanelConstr.fill = GridBagConstraints.VERTICAL;
    topPanelLayout.setConstraints(tsp, topPanelConstr);
    GridBagLayout tspComp=new GridBagLayout();
    tsp.setLayout(tspComp);
    tsp.setBorder(Constants.getBorder(2,""));
    topPanel.add(tsp);

    // NONE fill keeps the label, text field and three buttons at their fixed 120-wide preferred
    // sizes, stacked by gridy 0 to 4.
    GridBagConstraints tspComp_cons = new GridBagConstraints(0, 0, 1, 1, 0, 0,
              GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                             new Insets(10, 5,5,5), 0, 0);

    JLabel tf_setAllLabel=new JLabel();
    tf_setAllLabel.setPreferredSize(new Dimension(120,20));
    tf_setAllLabel.setText("Point Weight/S.D.");
    tf_setAllLabel.setFont(title_fnt);
    tf_setAllLabel.setHorizontalAlignment(SwingConstants.CENTER);

    tspComp.setConstraints(tf_setAllLabel, tspComp_cons);
    tsp.add(tf_setAllLabel);

    // The text typed here is the single value that Set weight or Set S.D. writes into every point.
    b_help[0] =
        "Weight or s.d. for selected parameter in all points of spectrum";
    tf_setAll = Handler.instance().createTextField("",
                                              120,
                                              20,
                                              b_help);

    tspComp_cons.gridy=1;
    tspComp.setConstraints(tf_setAll, tspComp_cons);
    tsp.add(tf_setAll);

    b_help[0]="Set weight to all points";
    JButton setWeight=Handler.instance().createButton("Set weight","cache.gif",
             120,
           25,  b_help);

    setWeight.setActionCommand("set_weight");
    tspComp_cons.gridy=2;
    tspComp.setConstraints(setWeight, tspComp_cons);
    tsp.add(setWeight);

    b_help[0]="Set s.d. to all points";
    JButton set_sd=Handler.instance().createButton("Set S.D.","cache.gif",
             120,
           25, b_help);

    set_sd.setActionCommand("set_sd");
    tspComp_cons.gridy=3;
    tspComp.setConstraints(set_sd, tspComp_cons);
    tsp.add(set_sd);

    b_help[0]="Limits selected range";
    JButton set_range=Handler.instance().createButton("Limit Range",null,
             120,
           25, b_help);

    set_range.setActionCommand("limit");
    tspComp_cons.gridy=4;
    tspComp.setConstraints(set_range, tspComp_cons);
    tsp.add(set_range);


    // The table panel starts at column 1 and spans two rows, so it sits beside both left panels;
    // weighty gives it spare vertical space.
    topPanelConstr.gridx = 1;
    topPanelConstr.gridy = 0;
    topPanelConstr.weighty=1.0;
    topPanelConstr.gridwidth=2;
    topPanelConstr.gridheight=2;
    topPanelLayout.setConstraints(bp_table, topPanelConstr);

    bp_table.setLayout(new BorderLayout());
    bp_table.setBorder(Constants.getBorder(1,"Measured Spectrum"));
    bp_table.setAutoscrolls(true);

    tbl_spec.setBorder(Constants.getBorder(2,""));
    tbl_spec.setBackground(Color.lightGray);
    tbl_spec.getTableHeader().setBackground(button_clr);
    tbl_spec.getTableHeader().setFont(title_fnt);

    m_tableScrollPane.setOpaque(true);
    m_tableScrollPane.setMinimumSize(new Dimension(18,20));
    m_tableScrollPane.getViewport().setBackground(new Color(204,204,204));
    m_tableScrollPane.getViewport().setForeground(Color.black);
    m_tableScrollPane.setPreferredSize(new Dimension(420,250));
    m_tableScrollPane.getViewport().setView(tbl_spec);
    bp_table.add( m_tableScrollPane, BorderLayout.CENTER);
    bp_table.setPreferredSize(new Dimension(420,250));
    topPanel.add(bp_table);

    getContentPane().add(topPanel, BorderLayout.CENTER);
    this.setTitle("SpectrumView");
    this.pack();

    // One listener serves all five buttons and tells them apart by action command.
    ButtonListener bl= new
        ButtonListener();
    BCancel.addActionListener(bl);
    BOK.addActionListener(bl);
    setWeight.addActionListener(bl);
    set_range.addActionListener(bl);
    set_sd.addActionListener(bl);

  }

  public boolean isUpdated()
  {
    return isUpdated;
  }

  /**
   * Returns true once a range limit has been applied while this dialog existed, telling the caller
   * its chart must be redrawn.
   */
  public boolean isChartUpdated()
  {
    return isChartUpdateNeeded;
  }

  /**
   * Wraps the spectrum in a new SpectrumTableModel; the table edits the spectrum through it, and
   * the button handlers fetch it back with getSpectrum. Column 0 gets a centred check-box editor
   * and columns 1 and 3 are resized by sizeWidthToFit, so the model must have at least four
   * columns.
   */
  public void setSpectrum(ElliSpectrum _spec)
  {
    SpectrumTableModel sptm=new SpectrumTableModel(_spec);

    tbl_spec.setModel(sptm);
    JCheckBox m_checkBox = new JCheckBox();
    m_checkBox.setBorderPaintedFlat(true);
    m_checkBox.setHorizontalAlignment(SwingConstants.CENTER);
    tbl_spec.getColumnModel().getColumn(0).setCellEditor(new
        DefaultCellEditor(m_checkBox));
    tbl_spec.getColumnModel().getColumn(1).sizeWidthToFit();
    tbl_spec.getColumnModel().getColumn(3).sizeWidthToFit();
    // The renderer flag is true only when the value type equals "ellipsometry" ignoring case, e.g.
    // "Ellipsometry" also matches.
    if(_spec.m_valueType.equalsIgnoreCase("ellipsometry"))
      tbl_spec.setDefaultRenderer(Object.class, new ComponentTableCellRenderer(true));
    else
      tbl_spec.setDefaultRenderer(Object.class, new ComponentTableCellRenderer(false));

    // Revalidates the table panel so the new model's columns are laid out.
    bp_table.validate();
  }

  /**
   * Centres the dialog each time it is shown; hiding skips centring.
   */
  public void setVisible(boolean b) {
    if (b) {
      UtilsLeo.centerDialog(this);
    }
    super.setVisible(b);
  }

  /**
   * Starts the dialog with no spectrum set; show() does not pass through the overridden
   * setVisible, so no centring is done here.
   */
  public static void main(String[] args) {
    SpectraDialog dialog =
        new SpectraDialog(UtilsLeo.getFrame(), true);

    dialog.show();
  }

   /**
    * Handles the commands set_weight, set_sd, ok, cancel and limit; the event source is cast to
    * AbstractButton to read its action command.
    */
   final class ButtonListener implements
      ActionListener  {
      final public void actionPerformed(ActionEvent e) {
          AbstractButton command = (AbstractButton) e.getSource();
          String cmd=command.getActionCommand();
          if( cmd.equals("set_weight") )
          { String s_txt=tf_setAll.getText().trim();
              // Blank text, unparsable text or a value outside the inclusive range 0 to 1 stops
              // here with a warning, leaving the spectrum unchanged.
              if(StringUtils.isEmpty(s_txt) || !UtilsLeo.isValidDoubleString(s_txt,0.0,1.0))
              {
                String[] s_info=new String[2];
                s_info[0]="Valid weigth value should be in [0,1.0] range";
                s_info[1]="Please correct the input and try again";
                Handler.instance().popMessage(s_info, "Invalid input", "warning");
                return;
              }

              // Index of the parameter to change; it stays 0 when the spectrum reports no selected
              // parameters or just one.
              int wt_index=0;

              ElliSpectrum elSpSp=((SpectrumTableModel)tbl_spec.getModel()).getSpectrum();
               Vector sparams=elSpSp.getSelectParam();
               double new_wt=UtilsLeo.stringToDouble(tf_setAll.getText().trim());
               // With two or more selected parameters the user picks one by name, and its position
               // in the list becomes the index; e.g. choosing the second of two names gives index
               // 1.
               if(sparams!=null && sparams.size()>1)
               {
                   String[] s_info=new String[2];
                   s_info[0]="Please select the parameter";
                   s_info[1]="For which you would like to change ";
                   if(cmd.equals("set_weight"))
                     s_info[1]+="weight";
                   else
                     s_info[1]+="s.d.";
                   // toArray into a String array needs every selected parameter to be a String,
                   // otherwise it throws ArrayStoreException.
                   String[] na=new String[sparams.size()];
                   sparams.toArray(na);
                   s_txt=Handler.instance().popInputSelectDialog(s_info, "Parameter selection",
                       na, na[0]);
                   // A cancelled or empty choice aborts without changing any point.
                   if(StringUtils.isEmpty(s_txt))
                     return;
                  // A name not found in the list gives a negative index and aborts.
                  wt_index=UtilsLeo.containString(na, s_txt);
                  if(wt_index<0)
                    return;
               }
               // Only set_weight reaches this block, so the weight path is the one taken here.
               if(cmd.equals("set_weight"))
                elSpSp.changeAllWeight(new_wt, wt_index);
               else
                 elSpSp.changeAllsd(new_wt, wt_index);

               // Tells the table every cell may have changed so it re-reads the spectrum.
               SpectrumTableModel mts=(SpectrumTableModel)tbl_spec.getModel();
               mts.fireTableDataChanged();
                // Returning here keeps control from falling into the command checks below.
                return;

          }

          if( cmd.equals("set_sd") )
          { String s_txt=tf_setAll.getText().trim();
              // Same flow as set_weight, but the accepted range is 0 to 10 inclusive.
              if(StringUtils.isEmpty(s_txt) || !UtilsLeo.isValidDoubleString(s_txt,0.0,10.0))
              {
                String[] s_info=new String[2];
                s_info[0]="Valid s.d. value should be in [0,10.0] range";
                s_info[1]="Please correct the input and try again";
                Handler.instance().popMessage(s_info, "Invalid input", "warning");
                return;
              }

              int wt_index=0;

              ElliSpectrum elSpSp=((SpectrumTableModel)tbl_spec.getModel()).getSpectrum();
               Vector sparams=elSpSp.getSelectParam();
               double new_wt=UtilsLeo.stringToDouble(tf_setAll.getText().trim());
               if(sparams!=null && sparams.size()>1)
               {
                   String[] s_info=new String[2];
                   s_info[0]="Please select the parameter";
                   s_info[1]="For which you would like to change ";
                   if(cmd.equals("set_weight"))
                     s_info[1]+="weight";
                   else
                     s_info[1]+="s.d.";
                   String[] na=new String[sparams.size()];
                   sparams.toArray(na);
                   s_txt=Handler.instance().popInputSelectDialog(s_info, "Parameter selection",
                       na, na[0]);
                   if(StringUtils.isEmpty(s_txt))
                     return;
                  wt_index=UtilsLeo.containString(na, s_txt);
                  if(wt_index<0)
                    return;
               }
               // In this block the command is set_sd, so changeAllsd is the call made.
               if(cmd.equals("set_weight"))
                elSpSp.changeAllWeight(new_wt, wt_index);
               else
                 elSpSp.changeAllsd(new_wt, wt_index);

               SpectrumTableModel mts=(SpectrumTableModel)tbl_spec.getModel();
               mts.fireTableDataChanged();

          }
          else if( cmd.equals("ok") )
          {
              // OK only hides the dialog, so the caller can still query isChartUpdated afterwards.
              setVisible(false);
          }
          else if( cmd.equals("cancel") )
          {
            // Cancel hides and disposes, like closing the window; edits already made to the
            // spectrum stay in it.
            setVisible(false);
            dispose();
          }
          else if(cmd.equals("limit") )
          {
            SpectrumTableModel mts=(SpectrumTableModel)tbl_spec.getModel();

            ElliSpectrum elSpSp=mts.getSpectrum();
            if(elSpSp.m_type.startsWith("OptCnst"))
            {
            }
            // Current bounds of the spectrum's variable, taken from component 1 and rounded to two
            // decimals, become the limit dialog's defaults.
            double min=elSpSp.getAvailableMinVarValue().getValue1(1);
            double max=elSpSp.getAvailableMaxVarValue().getValue1(1);

            LimitDialog mDlg=new LimitDialog(UtilsLeo.getFrame(),
              "Limit Spectral Range",true);
            String s_min=UtilsLeo.trimDoubleToString(min,2);
            String s_max=UtilsLeo.trimDoubleToString(max,2);
            mDlg.setMinMax( s_min, s_max);
            // The variable's type name selects a Label array, whose entry at index 1 is shown as
            // the unit.
            String[] names=UtilsLeo.getArrayField(elSpSp.m_type,"Label");
            mDlg.setUnits(names[1]);
            mDlg.setVarLabel("Min. " +elSpSp.m_type,"Max. "  +elSpSp.m_type);
            // Shows how many points are currently selected.
            mDlg.setNumPoints(elSpSp.getSelectedSize());
            mDlg.setVisible(true);
            // A dialog that was disposed on closing is no longer displayable, so the new range is
            // read and applied only when the modal limit dialog was merely hidden.
            if(mDlg.isDisplayable() )
            {
              min=mDlg.getMinVal();
              max=mDlg.getMaxValue();
              // Two fresh objects of the variable's own type carry the new lower and upper bound;
              // if either is null, the spectrum is left untouched.
              ParameterInter pI1=(ParameterInter)UtilsLeo.getInstance(elSpSp.m_type);
              ParameterInter pI2=(ParameterInter)UtilsLeo.getInstance(elSpSp.m_type);
              if(pI1 != null && pI2 != null)
              {
                pI1.setValue(1,min);
                pI2.setValue(1,max);
                // Trims the spectrum to the new range, marks the chart stale and refreshes the
                // table.
                elSpSp.limitVarMinMax(pI1,pI2);
                isChartUpdateNeeded=true;
                mts.fireTableDataChanged();
                String[] s_info=new String[3];
                s_info[0]="You can save this limit range as a template and automatically apply";
                s_info[1]="To all measured spectra you will be using in the future.";
                s_info[2]="Would you like to do this? Please select the option";
                String[] options={"Apply automatically","Ask before applying","Skip"};
                // The default option is Skip (index 2); any return other than 0 or 1 stores
                // nothing.
                int irets=Handler.instance().popOptionDialog(s_info,"Option to select as a template",
                                          "info", options,options[2]);
                // 0 = apply automatically, 1 = ask before applying
                if(irets==0 || irets==1)
                {
                  double[] newRange=new double[2];
                  // A Wavelength variable stores its range under the wavelength-range key; every
                  // other type uses the angle-range key.
                  if(pI1 instanceof  Wavelength)
                  {
                    newRange[0]= pI1.getValue1(1);
                    newRange[1]= pI2.getValue1(1);

                    CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.TEMPLATES, "meas_wavelength_range", newRange);
                  }
                  else
                  {
                     newRange[0]= pI1.getValue1(1);
                    newRange[1]= pI2.getValue1(1);
                    CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.TEMPLATES, "meas_angle_range", newRange);
                  }
                  // The reminder flag records the choice: true for asking before applying, false
                  // for applying automatically.
                  if(irets==1)
                     CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.REMINDERS, "meas_template_reminder", new Boolean(true));
                  else
                    CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.REMINDERS, "meas_template_reminder", new Boolean(false));

                }
              }
            }
          }

      }
   }


}
