/*
 * Edits an UpdateSettings object in a dialog and persists it with Java object serialization at
 * SETTING_LOCATION. Before the dialog is shown, envokeSettingsSetup loads the saved object or
 * makes a new one, and setSettings pushes its values into the widgets. The widgets write back into
 * that same object: the period combo box on every selection, and the OK button for access mode,
 * host and port. OK only hides the dialog, leaving saving to a later saveSettings call, while
 * Cancel and closing the window hide and dispose it.
 */
package update;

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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Update Settings dialog is used to define
 * - Update Frequency
 * - How to connect to Internet
 * - Proxy Settings
 */
public class UpdateDialog extends JDialog
{
  /**
   * saveSettings and loadSettings both use this one path; the init directory must already exist
   * for a save to succeed, because FileOutputStream does not create parent directories.
   */
  public static String SETTING_LOCATION = Constants.USER_DIR + File.separator + "init" + File.separator + "UpdateS";
  
  /**
   * Style values read once in the constructor, before initComponents uses them on labels, lists
   * and buttons.
   */
  private Color   button_clr;
  private Font    button_fnt;
  private String  icons_dir;
  private Font    title_fnt;
  private Font    list_fnt;
  
  /**
   * The settings being edited. It is null until setSettings, envokeSettingsSetup or a successful
   * loadSettings assigns it, and the combo box and OK listeners write into it, so one of those
   * must run before the user acts.
   */
  private UpdateSettings m_us;
  
  public UpdateDialog(Frame p, boolean modal)
  {
    super(p, modal);

    // The parent frame must not be null, since its icon is set here.
    p.setIconImage(Handler.instance().getFrameIcon());

    button_clr = Handler.instance().getButtonBackground();
    button_fnt = Constants.buttons_font;
    icons_dir = Constants.icons_directory;
    title_fnt = Constants.title_font;
    list_fnt = Constants.list_font;

    // Runs last so the style fields above are already filled when components are styled.
    initComponents();
  }
  
  /**
   * Set values for dialog components
   * @param us UpdateSettings
   */
  public void setSettings(UpdateSettings us)
  {
    // Assigned before the combo box changes because the combo box's action listener writes the
    // selected index back into m_us. The stored period must be -1 or a valid index into
    // UpdateSettings.UPDATE_OPTIONS, otherwise setSelectedIndex throws IllegalArgumentException.
    m_us = us;
    
    cb_update.setSelectedIndex(m_us.getPeriod());
    rb_direct.setSelected(m_us.isDirect());
    tf_hostName.setText(m_us.getHost());
    tf_port.setText(String.valueOf(m_us.getPort()));
    
    // Host and port are editable only in proxy mode, the same rule the radio button listeners
    // apply.
    tf_hostName.setEnabled(!m_us.isDirect());
    tf_port.setEnabled(!m_us.isDirect());
  }
  
  /**
   * Try to load saved settings, if loaded
   * accordingly set dialog components
   * else create new settings
   */
  public void envokeSettingsSetup()
  {
    // A successful load has already replaced m_us, so it is passed on to fill the widgets.
    if(loadSettings())
      setSettings(m_us);
    else
    {
      // Any failed load, including a missing file, falls back to a freshly constructed settings
      // object; the file on disk is left as it is.
      m_us = new UpdateSettings();
      setSettings(m_us);
    }
  }
  
  /**
   * Save entered (or taken) settings in a file.
   * @return success if saved
   */
  public boolean saveSettings()
  {
    File s_file = new File(SETTING_LOCATION);
    boolean success = true;
    ObjectOutputStream oos = null;
    try {
      // The file is overwritten with one serialized UpdateSettings object, the form loadSettings
      // reads back.
      oos = new ObjectOutputStream(new FileOutputStream(s_file));
      oos.writeObject(m_us);
      oos.close();
    }
    catch(IOException ioe)
    {
      // Both failure paths print the stack trace and report false; an IOException returns at once,
      // other exceptions fall through to the final return.
      ioe.printStackTrace();
      return false;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      success = false;
    }
        
    return success;
  }
  
  /**
   * Load Update Settings from put file
   * @return success if loaded
   */
  public boolean loadSettings()
  {
    File s_file = new File(SETTING_LOCATION);
    boolean success = true;
    
    // The try block is the whole body of this if, and the later else pairs with the if, so a
    // missing file yields false without reading and leaves m_us unchanged.
    if(s_file.exists())
    try
    {
      ObjectInputStream ois = new ObjectInputStream(new FileInputStream(s_file));
      // m_us is replaced as soon as the read and cast succeed. A file holding another type raises
      // ClassCastException, caught by the last catch, and m_us stays unchanged. If only close
      // fails, m_us is already replaced yet false is returned.
      m_us = (UpdateSettings) (ois.readObject());
      ois.close();
    }
    catch(IOException ioe)
    {success = false;}
    catch(ClassNotFoundException cnf)
    {success = false;}
    catch(Exception e)
    {success = false;}
    else
      success = false;
    
    return success;
  }
  
  /**
   * Static method for testing purposes
   * @param args
   */
  public static void main(String[] args)
  {
    // The dialog is modal, so setVisible blocks until it is hidden and exit runs afterwards; no
    // settings are loaded here.
    new UpdateDialog(new JFrame(), true).setVisible(true);
    System.exit(0);
  }

  @Override
  public void setVisible(boolean state)
  {
    // Centering happens on every show, before super.setVisible, which for a modal dialog returns
    // only once the dialog is hidden.
    if(state)
      UtilsLeo.centerDialog(this);
    
    super.setVisible(state);
  }
  
  
  private void initComponents()
  {
    bp_main = new JPanel();
    lbl_freq = new JLabel();
    cb_update = new JComboBox(UpdateSettings.UPDATE_OPTIONS);
    bp_connection = new JPanel();
    rb_direct = new JRadioButton();
    rb_proxy = new JRadioButton();
    btn_OK = new JButton();
    btn_Cancel = new JButton();
    bp_proxy = new JPanel();
    lbl_port = new JLabel();
    tf_port = new JTextField();
    lbl_host = new JLabel();
    tf_hostName = new JTextField();
    bg = new ButtonGroup();

    setTitle("Update Configuration");
    // Closing the window, like Cancel, hides and disposes it without writing host, port or access
    // mode into m_us.
    addWindowListener(new WindowAdapter()
    {
      @Override
      public final void windowClosing(WindowEvent evt)
      {
        setVisible(false);
        dispose();
      }
    });


    //----------------------------------
    //-- bp_main
    //----------------------------------
    GridBagLayout gridbag00 = new GridBagLayout();
    bp_main.setLayout(gridbag00);
    bp_main.setBorder(Constants.getBorder(2,""));

    // set lbl_freq constraints
    GridBagConstraints gbc_lbl_freq = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
      new Insets(10, 10, 5, 5), 0, 0);
    gridbag00.setConstraints(lbl_freq, gbc_lbl_freq);
    lbl_freq.setText("Update Frequency");
    lbl_freq.setFont(title_fnt);
    lbl_freq.setForeground(Color.black);
    lbl_freq.setPreferredSize(new Dimension(120, 30));
    lbl_freq.setMaximumSize(new Dimension(120, 30));
    bp_main.add(lbl_freq);

    // set cb_update constraints
    gbc_lbl_freq.gridx = 1;
    gbc_lbl_freq.insets = new Insets(10, 5, 5, 10);
    gridbag00.setConstraints(cb_update, gbc_lbl_freq);
    cb_update.setFont(list_fnt);
    cb_update.addActionListener(new ActionListener()
    {
      @Override
      public final void actionPerformed(ActionEvent evt)
      {
        // The period goes into m_us on every selection, so a change stays in the object even if
        // the dialog is then cancelled.
        m_us.setPeriod(cb_update.getSelectedIndex());
      }
    });
    cb_update.setPreferredSize(new Dimension(130, 26));
    cb_update.setMaximumSize(new Dimension(130, 26));
    bp_main.add(cb_update);
    
    // set bp_connection constraints    
    gbc_lbl_freq.gridx = 0;
    gbc_lbl_freq.gridy = 1;
    gbc_lbl_freq.insets = new Insets(5, 10, 5, 10);
    // With gridwidth still 1, bp_connection covers rows 1 and 2 of column 0 only, leaving column 1
    // of those rows empty.
    gbc_lbl_freq.gridheight = 2;
    gridbag00.setConstraints(bp_connection, gbc_lbl_freq);
    bp_connection.setFont(title_fnt);
    bp_connection.setPreferredSize(new Dimension(130, 70));
    bp_connection.setMaximumSize(new Dimension(130, 70));
    bp_connection.setBorder(Constants.getBorder(2,""));
    
    // rb_direct
    rb_direct.setFont(title_fnt);
    rb_direct.setText("direct connection");
    rb_direct.addActionListener(new ActionListener()
    {
      @Override
      public final void actionPerformed(ActionEvent evt)
      { 
        tf_hostName.setEnabled(false);
        tf_port.setEnabled(false);              
      }
    });
    // Adding both radio buttons to bg makes selecting one deselect the other.
    bg.add(rb_direct);
    bp_connection.add(rb_direct);
    
    // rb_proxy
    rb_proxy.setFont(title_fnt);
    rb_proxy.setText("proxy connection");
    rb_proxy.addActionListener(new ActionListener()
    {
      @Override
      public final void actionPerformed(ActionEvent evt)
      {
        tf_hostName.setEnabled(true);
        tf_port.setEnabled(true);
        tf_hostName.requestFocus();
      }
    });
    bg.add(rb_proxy);
    bp_connection.add(rb_proxy);
    
    // add bp_connection
    bp_main.add(bp_connection);
    
    // set bp_proxy constraints
    gbc_lbl_freq.gridx = 0;
    gbc_lbl_freq.gridy = 3;
    // gridheight is still 2 from bp_connection, so the proxy panel spans both columns over rows 3
    // and 4.
    gbc_lbl_freq.gridwidth = 2;
    gbc_lbl_freq.insets = new Insets(5, 10, 5, 10);
    gridbag00.setConstraints(bp_proxy, gbc_lbl_freq);
    
    // proxy settings contains lable and text field
    GridBagLayout gridbag_pr = new GridBagLayout();
    bp_proxy.setLayout(gridbag_pr);
    bp_proxy.setBorder(Constants.getBorder(1, "Proxy Settings"));
    
    // set lbl_host constraints
    GridBagConstraints gbc_lbl_host = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
      new Insets(5, 10, 5, 5), 0, 0);
    gridbag_pr.setConstraints(lbl_host, gbc_lbl_host);
    lbl_host.setFont(title_fnt);
    lbl_host.setText("Host Name");
    lbl_host.setPreferredSize(new Dimension(90, 17));
    lbl_host.setMaximumSize(new Dimension(90, 17));
    bp_proxy.add(lbl_host);
     
    // set tf_hostName constraints
    gbc_lbl_host.gridx = 1;
    gbc_lbl_host.insets = new Insets(10, 5, 5, 10);
    gridbag_pr.setConstraints(tf_hostName, gbc_lbl_host);
    tf_hostName.setPreferredSize(new Dimension(180, 21));
    tf_hostName.setMaximumSize(new Dimension(180, 21));
    tf_hostName.setMinimumSize(new Dimension(180, 21));
    bp_proxy.add(tf_hostName);
    
    // set lbl_port constraints
    gbc_lbl_host.gridx = 0;
    gbc_lbl_host.gridy = 1;
    gbc_lbl_host.insets = new Insets(5, 10, 10, 5);
    gridbag_pr.setConstraints(lbl_port, gbc_lbl_host);
    lbl_port.setFont(title_fnt);
    lbl_port.setText("Port");
    lbl_port.setPreferredSize(new Dimension(110, 21));
    lbl_port.setMaximumSize(new Dimension(110, 21));
    bp_proxy.add(lbl_port);
    
    // set tf_port constraints
    gbc_lbl_host.gridx = 1;
    gbc_lbl_host.gridy = 1;
    gbc_lbl_host.insets = new Insets(5, 5, 10, 10);
    gridbag_pr.setConstraints(tf_port, gbc_lbl_host);
    tf_port.setPreferredSize(new Dimension(110, 21));
    tf_port.setMaximumSize(new Dimension(110, 21));
    tf_port.setMinimumSize(new Dimension(110, 21));
    bp_proxy.add(tf_port);
    
    bp_proxy.setPreferredSize(new Dimension(280, 90));
    bp_proxy.setMaximumSize(new Dimension(280, 90));
    
    // add bp_proxy
    bp_main.add(bp_proxy);
       
    // set btn_OK constraints
    gbc_lbl_freq.gridx = 0;
    // Row 5 follows the proxy panel's rows 3 and 4; gridwidth and gridheight go back to 1 so each
    // button takes one cell.
    gbc_lbl_freq.gridy = 5;
    gbc_lbl_freq.gridwidth = 1;
    gbc_lbl_freq.gridheight = 1;
    gbc_lbl_freq.insets = new Insets(5, 10, 10, 5);
    gridbag00.setConstraints(btn_OK, gbc_lbl_freq);
    btn_OK.setText("OK");
    btn_OK.setBackground(button_clr);
    btn_OK.setFont(button_fnt);
    btn_OK.setIcon(Handler.instance().getImage("cache.gif"));

    btn_OK.addActionListener(new ActionListener()
    {
      @Override
      public final void actionPerformed(ActionEvent evt)
      {
        // The access mode is stored before the port is checked, so a rejected port still leaves
        // m_us set to proxy access with its previous host and port.
        m_us.setAccess(rb_direct.isSelected());


        if(!rb_direct.isSelected())
        { // if not direct connection
          int prt = 0;
          try
          {
            // For example "8080" gives 8080, while "80a", " 8080" or an empty field throws
            // NumberFormatException; the dialog then stays open for correction.
            prt = Integer.parseInt(tf_port.getText());
          }
          catch(NumberFormatException nfe)
          {
            String message[] = new String[3];
            message[0] = "Port Number Should be an Integer";
            message[1] = "Please Correct Your Input";
            message[2] = "And Try Again";
            Handler.instance().popMessage( message, "Input Error", "error" );
            return;
          }
          m_us.setPort(prt);
          m_us.setHost(tf_hostName.getText());
        }
        // OK only hides the dialog, without disposing it or saving, so the caller can read the
        // settings or call saveSettings afterwards.
        setVisible(false);
      }
    });
    btn_OK.setPreferredSize(new Dimension(100, 27));
    btn_OK.setMaximumSize(new Dimension(100, 27));
    bp_main.add(btn_OK);
    
    // set btn_Cancel constraints
    gbc_lbl_freq.gridx = 1;
    gbc_lbl_freq.gridy = 5;
    gbc_lbl_freq.insets = new Insets(5, 5, 10, 10);
    gridbag00.setConstraints(btn_Cancel, gbc_lbl_freq);
    btn_Cancel.setText("Cancel");
    btn_Cancel.setBackground(button_clr);
    btn_Cancel.setFont(button_fnt);
    btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));

    btn_Cancel.addActionListener(new ActionListener()
    {
      @Override
      public final void actionPerformed(ActionEvent evt)
      {
        // Host, port and access mode typed in are not written to m_us on this path.
        setVisible(false);
        dispose();
      }
    });
    btn_Cancel.setPreferredSize(new Dimension(100, 27));
    btn_Cancel.setMaximumSize(new Dimension(100, 27));
    bp_main.add(btn_Cancel);
    
    // add bp_main to the dialog
    this.getContentPane().add(bp_main, BorderLayout.CENTER);
    // pack sizes the dialog from the preferred sizes set above.
    this.pack();
  }

  // added components
  private JPanel      bp_main;
  private JLabel      lbl_freq;
  private JComboBox   cb_update;
  private JPanel      bp_connection;
  private JRadioButton rb_direct;
  private JRadioButton rb_proxy;
  private JButton     btn_OK;
  private JButton     btn_Cancel;
  private JPanel      bp_proxy;
  private JLabel      lbl_port;
  private JTextField  tf_port;
  private JLabel      lbl_host;
  private JTextField  tf_hostName;
  private ButtonGroup bg;
}
