/*
 * Lets the user choose a crystal orientation for a dielectric tensor, either one of the labelled
 * DielectricTensor orientations or three rotation angles in degrees. The combo box stays empty
 * until setAnisotropyType fills it. Picking an entry makes ButtonAction call
 * MainPanel.modifyPanel, which adds or removes the angle fields and sets m_isSpecialOrientation.
 * On O.K., MainPanel.OK_action parses the angles and the dialog hides only if parsing succeeds;
 * callers then read isSpecialOrientation, getSpecialOrientation or getEulerAngles. Cancel and
 * window closing hide and dispose the dialog.
 */
package lordano.ui.dialog;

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

import javax.help.HelpBroker;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Category;

import lordano.core.Math.DielectricTensor;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;

/**
 * Choose euler angles to transform tensor for arbitrary crystal orientation.
 */
public class CrystalOrientationDialog extends JDialog
{
  /**
   * One listener is shared by the O.K. button, the Cancel button and the orientation combo box,
   * and tells them apart by event source.
   */
  protected ButtonAction    m_action;
  protected ButtonPanel     m_buttonPanel;
  protected Category        m_cat = Category.getInstance("lordano.ui.dialog.CrystalOrientationDialog");
  protected MainPanel       m_mainPanel;
  /**
   * True while the angle fields are removed, meaning a labelled orientation was picked; false
   * while they are shown. OK_action skips parsing when this is true.
   */
  protected boolean         m_isSpecialOrientation = false;
  /**
   * A value of 1 lists every DielectricTensor.Label entry in the combo; any other value lists only
   * Label[3].
   */
  protected int             m_anisotropyType;

  private Color             button_clr = Handler.instance().getButtonBackground();
  private Font              button_fnt = Constants.buttons_font;
  private Font              list_fnt = Constants.list_font;
  private Font              title_fnt = Constants.title_font;
  private String            icons_dir = Constants.icons_directory;

  /*----------------------------------------------------*/
  public CrystalOrientationDialog(Frame frame, boolean modal)
  {
    super(frame, modal);
    final CrystalOrientationDialog dialog = this;

    // listen for window events
    this.addWindowListener(new WindowAdapter()
    {
      public final void windowClosing(WindowEvent e)
      {
        dialog.setVisible(false);
        dialog.dispose();
      }
    });

    // The action must exist before the panels are built, because the MainPanel and ButtonPanel
    // constructors register m_action as their listener.
    m_action = new ButtonAction();
    m_mainPanel = new MainPanel();
    m_buttonPanel = new ButtonPanel();

    this.getContentPane().setLayout(new GridBagLayout());
    // Main panel goes in row 0 and the button panel in row 1, both filling their cell with full
    // weight.
    GridBagConstraints gbc = new GridBagConstraints( 0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5, 5, 5, 5),0,0 );
    this.getContentPane().add(m_mainPanel, gbc);

    gbc.gridy = 1;
    this.getContentPane().add(m_buttonPanel, gbc );

    pack();
    
    // A failure to load help is only logged, so the dialog still opens without a working Help
    // button.
    try
	{
    //add help
    TFPropMgr tpm = TFPropMgr.instance();
    HelpBroker hb = tpm.getHelpBroker();  
    hb.enableHelpOnButton(m_buttonPanel.getButton("Help"), "AnisotropicOrientation_help", null);
	}
    catch ( Exception e )
    {
    	dialog.m_cat.error( "Cannot find help",e );
    }
    
  }

  /*----------------------------------------------------*/
  public boolean isSpecialOrientation()
  {
    return m_isSpecialOrientation;
  }

  /*----------------------------------------------------*/
  public int getSpecialOrientation()
  {
    // The index is into the current combo list: for anisotropy types other than 1 that list holds
    // only Label[3], so the index is 0, not 3.
    return m_mainPanel.getComboBox().getSelectedIndex();
  }

  /*----------------------------------------------------*/
  public double[] getEulerAngles()
  {
    // Null until OK_action has parsed the angle fields at least once; afterwards it holds the last
    // successfully parsed angles.
    return m_mainPanel.getAnglesData();
  }

  /*----------------------------------------------------*/
  public void setAnisotropyType(int type)
  {
    m_anisotropyType = type;
    m_mainPanel.updateType();
  }

  /*----------------------------------------------------*/
  public class ButtonAction implements ActionListener
  {
    private CrystalOrientationDialog owner;

    protected ButtonAction()
    {
      owner = CrystalOrientationDialog.this;
    }

    public void actionPerformed(ActionEvent ae)
    {
      Object src = ae.getSource();
      // Buttons are matched by identity through getButton; the "O.K." key maps to btn_OK whatever
      // caption the button shows.
      if (src == owner.m_buttonPanel.getButton("O.K."))
      {
        if (owner.m_mainPanel.OK_action())
        {
          // The dialog is hidden but not disposed, so the caller can still read the chosen
          // orientation and angles.
          owner.setVisible(false);
        }
      }
      else if (src == owner.m_buttonPanel.getButton("Cancel"))
      {
        owner.setVisible(false);
        owner.dispose();
      }
      else if (src == owner.m_mainPanel.getComboBox())
      {
        // For anisotropy types other than 1 the only entry is Label[3], which always shows the
        // angle fields.
        if (owner.m_anisotropyType != 1)
        {
          owner.m_mainPanel.modifyPanel(true);
          return;
        }
        int index = owner.m_mainPanel.getComboBox().getSelectedIndex();
        // In the full list, index 3 shows the angle fields and every other index removes them. For
        // example, picking index 0 sets m_isSpecialOrientation to true, so O.K. then succeeds
        // without reading any angles.
        if (index == 3)
        {
          owner.m_mainPanel.modifyPanel(true);
        }
        else
        {
          owner.m_mainPanel.modifyPanel(false);
        }
      }
    }
  }

  /*----------------------------------------------------*/
  public class MainPanel extends JPanel
  {
    /**
     * These constraints are shared by the constructor and modifyPanel, which overwrites their grid
     * position, insets and anchor on each call.
     */
    private GridBagConstraints gbc;

    private JComboBox   cb_orientation;

    private JLabel x_label, y_label, z_label;
    private JTextField tf_xAxis, tf_yAxis, tf_zAxis;
    private double[] angleData;

    protected MainPanel()
    {
      super(true);

      this.setBorder(Constants.getBorder(2, ""));
      this.setLayout(new GridBagLayout());

      cb_orientation = new JComboBox();
      cb_orientation.setModel(new DefaultComboBoxModel());
      cb_orientation.setPreferredSize(new Dimension(220, 26));
      cb_orientation.setMinimumSize(new Dimension(220, 26));
      cb_orientation.setMaximumSize(new Dimension(220, 26));
      cb_orientation.addActionListener(this.outerDialog().m_action);

      gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 5, 5), 0, 0);
      this.add(createLabel("Orientation"), gbc);
      gbc.gridx = 1;
      gbc.insets = new Insets(10, 5, 5, 10);
      this.add(cb_orientation, gbc);
    }

    /*-------------------------------------------*/
    protected JComboBox getComboBox()
    {
      return cb_orientation;
    }

    /*-------------------------------------------*/
    protected void updateType()
    {
      DefaultComboBoxModel comboModel = (DefaultComboBoxModel) cb_orientation.getModel();
      // Both branches clear the model first, so calling updateType again replaces the list instead
      // of adding to it.
      if (CrystalOrientationDialog.this.m_anisotropyType == 1)
      {
        comboModel.removeAllElements();
        for (int i = 0;i < DielectricTensor.Label.length;i++)
        {
          comboModel.addElement(DielectricTensor.Label[i]);
        }
      }
      else
      {
        comboModel.removeAllElements();
        comboModel.addElement(DielectricTensor.Label[3]);
      }
    }

    /*----------------------------------------------*/
    protected void modifyPanel(boolean flag)//flag=true (add panel) flag=false(remove panel)
    {
      if (flag)
      {
        // The constructor adds two components, the label and the combo box, and expanding brings
        // the count to eight. A count above 3 therefore means the angle fields are already
        // present, which stops them being added twice.
        if (this.getComponentCount() > 3)//panel is modified
          return;
        gbc.gridy = 1;
        gbc.gridx = 0;

        gbc.insets = new Insets(10, 10, 5, 5);
        gbc.anchor = GridBagConstraints.EAST;
        x_label = this.createLabel("Rotation about X-axis(" + " \u03B8 " + ")[deg]");
        this.add(x_label, gbc);

        tf_xAxis = this.createTextField();
        gbc.gridy = 1;
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.anchor = GridBagConstraints.WEST;
        this.add(tf_xAxis, gbc);

        gbc.gridy = 2;
        gbc.gridx = 0;
        gbc.insets = new Insets(10, 10, 5, 5);
        y_label = this.createLabel("Rotation about Y_Axis " + "( \u03C8 )" + "[deg]");
        gbc.anchor = GridBagConstraints.EAST;
        this.add(y_label, gbc);

        tf_yAxis = this.createTextField();
        gbc.gridy = 2;
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.anchor = GridBagConstraints.WEST;
        this.add(tf_yAxis, gbc);

        gbc.gridy = 3;
        gbc.gridx = 0;
        gbc.insets = new Insets(10, 10, 5, 5);
        gbc.anchor = GridBagConstraints.EAST;
        z_label = this.createLabel("Rotation about Z_Axis " + "( \u03C6 )" + "[deg]");
        this.add(z_label, gbc);

        tf_zAxis = this.createTextField();
        gbc.gridy = 3;
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.anchor = GridBagConstraints.WEST;
        this.add(tf_zAxis, gbc);

        // False here means the angle fields are visible and OK_action must parse them.
        m_isSpecialOrientation = false;
      }
      else//throw out special components
      {
        // The fields are null until the panel has been expanded once. Container.remove does
        // nothing for a component that is not a child, so removing them twice is harmless.
        if (tf_xAxis != null)
        {
          this.remove(tf_xAxis);
        }
        if (tf_yAxis != null)
        {
          this.remove(tf_yAxis);
        }
        if (tf_zAxis != null)
        {
          this.remove(tf_zAxis);
        }
        if (x_label != null)
        {
          this.remove(x_label);
        }
        if (y_label != null)
        {
          this.remove(y_label);
        }
        if (z_label != null)
        {
          this.remove(z_label);
        }

        m_isSpecialOrientation = true;
      }
      // Calls the enclosing dialog's pack so the window resizes to fit the added or removed rows.
      pack();
    }

    /*----------------------------------------------*/
    protected boolean OK_action()
    {
      if (m_isSpecialOrientation)
        return true;

      // A fresh array is made on each call, so an array returned earlier by getAnglesData keeps
      // its old values.
      angleData = new double[3];
      try
      {
        // A NumberFormatException from any of the three fields returns false, so ButtonAction
        // leaves the dialog open for correction.
        angleData[0] = UtilsLeo.stringToDouble(tf_xAxis.getText());
        angleData[1] = UtilsLeo.stringToDouble(tf_yAxis.getText());
        angleData[2] = UtilsLeo.stringToDouble(tf_zAxis.getText());
        return true;
      }
      catch (NumberFormatException e)
      {
        return false;
      }
    }

    /*-----------------------------------------------*/
    protected double[] getAnglesData()
    {
      return angleData;
    }

    /*-----------------------------------------------*/
    private static JTextField createTextField()
    {
      JTextField tf = new JTextField();
      tf.setPreferredSize(new Dimension(116, 26));
      tf.setMinimumSize(new Dimension(116, 26));
      tf.setMaximumSize(new Dimension(116, 26));
      return tf;
    }

    /*-----------------------------------------------*/
    private JLabel createLabel(String name)
    {
      JLabel l = new JLabel(name);
      l.setPreferredSize(new Dimension(220, 26));
      // Uses the enclosing dialog's title font, so orientation and angle labels share one style.
      l.setFont(title_fnt );
      l.setHorizontalAlignment(JLabel.CENTER);
      return l;
    }

    private CrystalOrientationDialog outerDialog()
    {
      return( CrystalOrientationDialog.this );
    }
  }
  /*---------------------------------------------------------*/
  public class ButtonPanel extends JPanel
  {
    private JButton btn_OK;
    private JButton btn_Cancel;
    private JButton btn_Help;

    protected ButtonPanel()
    {
      super(true);
      this.setBorder(Constants.getBorder(2, ""));
      this.setLayout(new GridBagLayout());

      // The buttons sit in columns 0, 1 and 2 of a single row, with wider outer insets on the
      // first and last.
      GridBagConstraints gbc = new GridBagConstraints( 0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(10, 10, 10, 5),0,0 );
      btn_OK = createButton("O.K", "cache.gif");
      btn_OK.addActionListener(this.outerDialog().m_action);
      this.add(btn_OK, gbc);

      gbc.gridx = 1;
      gbc.insets = new Insets(10, 5, 10, 5);
      btn_Cancel = createButton("Cancel", "Cancel_.gif");
      btn_Cancel.addActionListener(this.outerDialog().m_action);
      this.add(btn_Cancel, gbc);

      gbc.gridx = 2;
      gbc.insets = new Insets(10, 5, 10, 10);
      btn_Help = createButton("Help", "QuestionDialog.gif");
      // Help gets no m_action listener; its behaviour comes from the HelpBroker binding set in the
      // dialog constructor.
      this.add(btn_Help, gbc);
    }

    /*------------------------------------------------*/
    private JButton createButton(String name, String image)
    {
      JButton btn = new JButton(name);
      btn.setIcon(Handler.instance().getImage(image));
      btn.setBackground(button_clr);
      btn.setFont(button_fnt);
      btn.setPreferredSize(new Dimension(116, 26));
      btn.setMinimumSize(new Dimension(116, 26));
      btn.setMaximumSize(new Dimension(116, 26));
      return btn;
    }

    /*--------------------------------------------------*/
    protected JButton getButton(String name)
    {
      JButton btn;
      // Any name other than "O.K." or "Cancel" returns the Help button.
      if (name.equals("O.K."))
        btn = btn_OK;
      else if (name.equals("Cancel"))
        btn = btn_Cancel;
      else
        btn = btn_Help;
      return btn;
    }

    private CrystalOrientationDialog outerDialog()
    {
      return( CrystalOrientationDialog.this );
    }
  } //class ButtonPanel

  /*----------------------------------*/
  public void setVisible( boolean b )
  {
    // Centering happens before super.setVisible, so the dialog first appears in its centered
    // position.
    if( b )
    {
      UtilsLeo.centerDialog( this );      
    }
    super.setVisible( b );
  }

  /*---------------------------------*/
  public static void main( String args[] )
  {
    // Stand-alone launcher that configures logging, then opens the dialog with anisotropy type 1
    // so the full orientation list appears.
    Handler.instance().configureLog();
    CrystalOrientationDialog dialog = new CrystalOrientationDialog( new Frame(),true );
    dialog.setAnisotropyType( 1 );
    dialog.setVisible( true );
  }
}
