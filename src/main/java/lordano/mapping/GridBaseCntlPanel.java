/*
 * Builds a Swing control panel that drives a motorized X/Y/Z stage through a StageAdapterIF,
 * fetched from StageAdapterFactory the first time a handler needs it. The outer constructor builds
 * inner panels, and these assign the outer fields: the rest-position radios, the X/Y text fields,
 * the Z slider and the speed radios. One ControlActionListener handles the rest-position, speed
 * and move_abs commands, updating m_resting_position, m_speed and the text fields.
 * JogMouseListener starts jogging on press and stops it on release or exit; for X and Y it runs a
 * PositionPollThread that refreshes the matching text field. The resting position is saved and
 * restored as a JDOM element through getPositionElement and setPositionElement.
 */
package lordano.mapping;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.io.StageAdapterFactory;
import lordano.io.StageAdapterIF;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.ThreadPool;
import lordano.utils.UtilsLeo;

/**
 * The inner classes read and write this panel's fields directly, so most state is shared: the text
 * fields are written by the action listener, the poll thread and the mouse listener alike.
 */
public class GridBaseCntlPanel extends JPanel 
{
   
  // LOG4J logger 
  private static Category     log               = Category.getInstance( GridBaseCntlPanel.class.getName() );
  
  // rest position
  public static final int HOME_POSITION      = 0;
  public static final int SCAN_POSITION      = 1;
  public static final int CENTER_POSITION    = 2;
  public static final int REFERENCE_POSITION = 3;
  
  /**
   * Each entry's index equals the matching position constant, e.g.
   * POSITION_COMMANDS[CENTER_POSITION] is "center_position". RestPositionPanel assigns them as
   * action commands and ControlActionListener compares against them, so the order must stay in
   * step with the constants 0..3.
   */
  private static final String[] POSITION_COMMANDS = new String[] { "home_position", "scan_position", "center_position", "ref_position"};
  /**
   * The index is the speed value kept in m_speed (slow 0, normal 1, fast 2), and that int is
   * passed unchanged to the adapter's jog and move calls.
   */
  private static final String[] SPEED_COMMANDS    = new String[] { "slow_speed", "normal_speed", "fast_speed"};
  
  // class variables
  private ControlActionListener  m_action; 
  /**
   * Created by PositionFieldsPanel while the constructor runs, so they are null until then;
   * getTargetPosition reads them and several handlers write them.
   */
  private JTextField             tf_xPos;
  private JTextField             tf_yPos;
  
  /**
   * Holds one of HOME_POSITION..REFERENCE_POSITION; set by the rest-position actions and by
   * setPositionElement, and read back only by getPositionElement.
   */
  private int                    m_resting_position;    // home, scan, center or reference position
  /**
   * Starts at 1 (normal) because SpeedPanel assigns it directly; after that only the speed radio
   * actions change it.
   */
  private int                    m_speed;               // current speed
  
  
  //
  // GUI components
  //
  JRadioButton rb_home;
  JRadioButton rb_scan;
  JRadioButton rb_center;
  JRadioButton rb_reference;
  
  /**
   * Package-visible so SpeedPanel can assign them through its outer reference; each carries one
   * SPEED_COMMANDS entry as its action command.
   */
  JRadioButton rb_slow;
  JRadioButton rb_normal;
  JRadioButton rb_fast;
  
  /**
   * A single shared listener on every X, Y and Z jog button; it tells the buttons apart only by
   * their action command.
   */
  JogMouseListener      m_mouseAction;

  // stage adapter and position polling
  StageAdapterIF        m_adapter;
  /**
   * m_adapter stays null until a handler asks StageAdapterFactory for it. At most one poll thread
   * is tracked: a new X/Y press stops the old one before replacing it, and a release stops it but
   * leaves the reference in place.
   */
  PositionPollThread    m_pollThread;
  
  // Z slider 
  JSlider               m_Zslider;
  ZSliderListener       m_sliderChange;
  /**
   * Slider value of the last Z move that was sent. ZSliderListener moves by the difference from
   * this value, so it must start equal to the slider's initial value, 0.
   */
  private int           m_lastZPosition = 0; 
  
  // rest position element 
  private Element  m_restPosition;
  
  
  /**
   * Places the rest-position panel at column 0 row 0 and the Z-position panel below it, with the
   * manual panel spanning columns 1-3 over both rows. m_action must exist before RestPositionPanel
   * and SpeedPanel register it, and m_mouseAction must exist before the XY and Z jog panels attach
   * it.
   */
  public GridBaseCntlPanel()
  {
    // true requests double buffering from JPanel.
    super( true );
    m_action = new ControlActionListener();
    
    // set border
    setBorder( Constants.getBorder( 2, "" ) );

    // set up layout
    GridBagLayout layout = new  GridBagLayout();
    setLayout( layout );
    
    GridBagConstraints constraints;
    // This single constraints object is reused for every child; each setConstraints call copies
    // it, so fields changed later don't affect children already added.
    constraints = new GridBagConstraints();
    constraints.gridheight = 1;
    constraints.gridwidth  = 1;
    constraints.gridx      = 0;
    constraints.gridy      = 0;
    constraints.insets     = new Insets( 5, 5, 5, 5 );
    constraints.fill       = GridBagConstraints.BOTH;
    constraints.weightx    = 1.0;
    constraints.weighty    = 1.0;
    
    // create rest position panel
    RestPositionPanel rest  = new RestPositionPanel();
    layout.setConstraints( rest, constraints );
    add( rest );

    // create ZPositionPanel
    constraints.gridy = 1;
    // Only gridy changes here, so the Z-position panel keeps column 0 and the 1.0 weights it
    // shares with the rest panel.
    ZPositionPanel zPosition = new ZPositionPanel();
    layout.setConstraints( zPosition, constraints );
    add( zPosition );
    
    // create manual position panel
    JPanel manualPositionPanel = new JPanel();
    manualPositionPanel.setBorder( Constants.getBorder( 1, "Manual position set" ) );
    // gridx and gridy are both reset because earlier values carry over; a gridheight of 2 lets the
    // manual panel sit beside both left-hand panels.
    constraints.gridy  = 0;
    constraints.gridx  = 1;
    constraints.gridwidth = 3;
    constraints.gridheight = 2;
    layout.setConstraints( manualPositionPanel, constraints );
    add( manualPositionPanel );
    
    // set grid layout for inside of manual position panel
    GridBagLayout manualLayout = new GridBagLayout();
    manualPositionPanel.setLayout( manualLayout );
    
    GridBagConstraints manualPosConstraints = new GridBagConstraints();
    // The XY panel spans two rows so that the Z panel beside it can line up in height; the speed
    // panel then goes in row 2 underneath both.
    manualPosConstraints.gridheight = 2;
    manualPosConstraints.gridwidth  = 1;
    manualPosConstraints.gridx      = 0;
    manualPosConstraints.gridy      = 0;
    manualPosConstraints.insets     = new Insets( 5, 5, 5, 5 );
    manualPosConstraints.fill       = GridBagConstraints.BOTH;
    
    // add panels to manual panel
    m_mouseAction = new JogMouseListener();
    
    // add XY axis panel
    XYAxisPanel axisPanel = new XYAxisPanel();
    manualLayout.setConstraints( axisPanel, manualPosConstraints );
    manualPositionPanel.add( axisPanel );
    
    // add Z axis panel
    ZAxisPanel zPanel = new ZAxisPanel();
    // Column 1 puts the Z controls to the right of the XY controls; the remaining fields are set
    // again here even where unchanged.
    manualPosConstraints.gridx      = 1;
    manualPosConstraints.gridy      = 0;
    manualPosConstraints.gridheight = 2;
    manualPosConstraints.gridwidth  = 1;
    manualLayout.setConstraints( zPanel, manualPosConstraints );
    manualPositionPanel.add( zPanel );


    // add speed controls
    SpeedPanel speedPanel = new SpeedPanel();
    // Row 2 across both columns places the speed choice under the XY and Z panels.
    manualPosConstraints.gridx    = 0;
    manualPosConstraints.gridy    = 2;
    manualPosConstraints.gridwidth = 2;
    manualPosConstraints.gridheight = 1;
    manualLayout.setConstraints( speedPanel, manualPosConstraints );
    manualPositionPanel.add( speedPanel );
  }
  
  
  
  /**
   * Checks both text fields and returns {x, y} as typed (the labels say mm), or null once a
   * warning dialog has been shown. Each field that is checked gets its border set through Handler,
   * true when it passes. Y is checked only when X passes, so with a bad X the Y border keeps its
   * previous state. Example: x "12.5" and y "abc" give X a true border and Y a false one, then a
   * popup, then null.
   */
  final double[] getTargetPosition()
  {
    double[] result = null;
    // Trimming first means surrounding spaces don't fail the blank or number checks.
    String   xStr   = tf_xPos.getText().trim();    
    String   yStr   = tf_yPos.getText().trim();
    boolean passed  = true;
    
    if( StringUtils.isBlank( xStr ) 
        || ! UtilsLeo.isDoubleString( xStr ) )
    {
      passed  = false;
      Handler.instance().setSpecialBorder( tf_xPos, false );
    }
    else
    {
      Handler.instance().setSpecialBorder( tf_xPos, true );
    }
    
    // check Y only when X is valid
    if( passed )
    {
      // Reached only with a valid X, so the single popup below covers whichever field failed
      // first.
      if( StringUtils.isBlank( yStr ) 
          || ! UtilsLeo.isDoubleString( yStr ) )
      {
        passed  = false;
        Handler.instance().setSpecialBorder( tf_yPos, false );
      }
      else
      {
        Handler.instance().setSpecialBorder( tf_yPos, true );
      }
    }
    
    
    // Values are converted only after both strings have passed isDoubleString.
    if( passed )
    {
      result = new double[2];
      result[0] = UtilsLeo.stringToDouble( xStr );
      result[1] = UtilsLeo.stringToDouble( yStr );
    }
    else
    {
      // One message covers both fields; the borders show which one failed.
      String[] message = new String[] { "X,Y Coordinates value(s) are invalid", "Please correct the values and try again" };
      Handler.instance().popMessage( message, "Invalid input values", "warning" );
    }
    
    // Callers must check for null; move_abs and the set-reference path both skip their action on
    // null.
    return result;
  }
  
  
  /**
   * Builds a new element named resting_position whose text is the numeric code, e.g. "2" for
   * CENTER_POSITION; this is the format setPositionElement parses.
   */
  public Element getPositionElement()
  {
    return new Element( "resting_position" ).setText( String.valueOf( m_resting_position ) );
  }
  
  
  
  /**
   * Returns false and changes nothing when the element is null or its trimmed text isn't an
   * integer. Otherwise it returns true, selects the matching radio and keeps the element, so later
   * rest-position clicks rewrite that element's text in place. A value outside 0..3, e.g. "7",
   * still returns true and the element is kept, but the selection and m_resting_position are left
   * as they were.
   */
  public boolean setPositionElement( Element element )
  {
    boolean result = false;
    String tmp;
    if( element != null && UtilsLeo.isIntegerString( tmp = element.getTextTrim() ) )
    {
      // Parsing happens only after isIntegerString has accepted the trimmed text, which is also
      // stored in tmp.
      int   pos = Integer.parseInt( tmp );
      result    = true;
      
      // Only the four known codes select a radio; ButtonGroup clears the previously selected one.
      if( pos == HOME_POSITION )
        rb_home.setSelected( true );
      else if( pos == SCAN_POSITION )
        rb_scan.setSelected( true );
      else if( pos == CENTER_POSITION )
        rb_center.setSelected( true );
      else if( pos == REFERENCE_POSITION )
        rb_reference.setSelected( true );
      
      // setSelected fires no action event, so keep the stored position in step
      if( pos >= HOME_POSITION && pos <= REFERENCE_POSITION )
        m_resting_position = pos;
      
      // set local variable
      m_restPosition =  element;
    }
    
    // true means the element was accepted, not that its value was one of the four codes.
    return result;
  }
  
  
  //
  // internal classes
  //
  
  //
  // rest position panel
  //
  final class RestPositionPanel extends JPanel
  {
    
    /**
     * Creates the four rest radios in one ButtonGroup with home preselected. setSelected fires no
     * action event, so m_resting_position keeps its default 0, which already equals HOME_POSITION.
     */
    public RestPositionPanel()
    {
      super( true );
      
      setBorder( Constants.getBorder( 1, "Rest Position" ) );
      // A 4x1 grid stacks the buttons in the order they are added below, not the order they are
      // created.
      setLayout( new GridLayout( 4, 1, 15, 15 ) );
      
      // The group makes the four choices mutually exclusive, so only one rest position is selected
      // at a time.
      ButtonGroup grp = new ButtonGroup();
      
      rb_home = new JRadioButton( "Home position" );
      rb_home.addActionListener( m_action );
      // Each command index matches a position constant; the listener uses it to set
      // m_resting_position and the element text.
      rb_home.setActionCommand( POSITION_COMMANDS[0] );
      grp.add( rb_home );
      // Home is the initial choice, matching the field's default of 0.
      rb_home.setSelected( true );
      
      rb_center = new JRadioButton( "Center position" );
      rb_center.addActionListener( m_action );
      rb_center.setActionCommand( POSITION_COMMANDS[2] );
      grp.add( rb_center );
      
      rb_scan = new JRadioButton( "Scan position" );
      rb_scan.addActionListener( m_action );
      rb_scan.setActionCommand( POSITION_COMMANDS[1] );
      grp.add( rb_scan );
      
      rb_reference = new JRadioButton( "Reference position" );
      rb_reference.addActionListener( m_action );
      rb_reference.setActionCommand( POSITION_COMMANDS[3] );
      grp.add( rb_reference );
      
      
      // Display order is home, scan, center, reference.
      add( rb_home );
      add( rb_scan );
      add( rb_center );
      add( rb_reference );      
    }
    
  }// end of rest position panel
  
  
  
  //
  // manual controls panel
  //
  final class XYAxisPanel extends JPanel
  {
    /**
     * Stacks the jog-button cross above the X/Y position fields; the fields panel is the one that
     * creates tf_xPos and tf_yPos.
     */
    public XYAxisPanel()
    {
      super( true );
      
      setBorder( Constants.getBorder( 1, "XY axis" ) );
      GridBagLayout layout = new  GridBagLayout();
      setLayout( layout );
      
      GridBagConstraints constraints;
      constraints = new GridBagConstraints();
      constraints.gridheight = 1;
      constraints.gridwidth  = 1;
      constraints.gridx      = 0;
      constraints.gridy      = 0;
      constraints.insets     = new Insets( 5, 5, 5, 5 );
      
      // add jog buttons to main panel
      XYJogPanel jogPanel = new XYJogPanel();
      // Row 0 holds the jog cross and row 1 holds the fields; the constraints have no fill or
      // weights, so each keeps its preferred size.
      layout.setConstraints( jogPanel, constraints );
      add( jogPanel );
      
      // add x y position fields
      constraints.gridy  = 1;
      // Creating this panel assigns the outer tf_xPos and tf_yPos, which getTargetPosition and the
      // poll thread need.
      PositionFieldsPanel positionPanel = new PositionFieldsPanel();
      layout.setConstraints( positionPanel, constraints );
      add( positionPanel );
      
    }
    
  }// end of XY axis panel
  

  final class ZAxisPanel extends JPanel
  {
    /**
     * Puts the vertical Z slider in column 0, spanning three rows, with one jog button at the top
     * of column 1 and one at the bottom.
     */
    public ZAxisPanel()
    {
      super( true );
      
      setBorder( Constants.getBorder( 1, "Z axis" ) );
      
      GridBagLayout layout = new  GridBagLayout();
      setLayout( layout );
      
      GridBagConstraints constraints;
      constraints = new GridBagConstraints();
      // A height of three rows leaves row 1 empty in column 1, which pushes the two buttons apart.
      constraints.gridheight = 3;
      constraints.gridwidth  = 1;
      constraints.gridx      = 0;
      constraints.gridy      = 0;
      constraints.insets     = new Insets( 2, 2, 2, 2 );
      
      //
      // create slider first
      //
      m_Zslider = new JSlider( JSlider.VERTICAL, 0, 50, 0 );
      // The range is 0..50 with a start value of 0; minor ticks fall every 2, major ticks every
      // 20, and labels run 0, 10, ..., 50.
      m_Zslider.setMinorTickSpacing(2);
      m_Zslider.setMajorTickSpacing(20);
      m_Zslider.setPaintTicks( true );
      m_Zslider.setPaintLabels( true );
      // createStandardLabels(10, 0) labels every 10 units starting at 0.
      m_Zslider.setLabelTable( m_Zslider.createStandardLabels(10, 0) );
      layout.setConstraints( m_Zslider, constraints );
      add( m_Zslider );
      
      // Each settled slider value is turned into a relative Z move by ZSliderListener.
      m_sliderChange = new ZSliderListener();
      m_Zslider.addChangeListener( m_sliderChange );
      
      //
      // create 2 buttons on top of each other aligned on top and on
      // the bottom
      //
      
      String[] tips = new String[] { "Move Z position Up"  };
      // The button's action command is z_down, so pressing it makes JogMouseListener jog axis 3 in
      // direction -1 until release or exit.
      JButton zMoveDown = Handler.instance().createFullButton( "", "2up.gif", 25, 25, tips, m_action, "z_down" );
      
      // gridheight is reduced to 1 so each button takes a single cell, row 0 here and row 2 below.
      constraints.gridheight = 1;
      constraints.gridy      = 0;
      constraints.gridx      = 1;
      layout.setConstraints( zMoveDown, constraints );
      add( zMoveDown );
      zMoveDown.addMouseListener( m_mouseAction );
      
      tips = new String[] { "Move Z position Down" };
      JButton zMoveUp = Handler.instance().createFullButton( "", "2down.gif", 25, 25, tips, m_action, "z_up" );
      
      constraints.gridheight = 1;
      constraints.gridy      = 2;
      constraints.gridx      = 1;
      // The SOUTH anchor keeps this button at the bottom of its cell; it is the last use of these
      // constraints.
      constraints.anchor     = GridBagConstraints.SOUTH;
      layout.setConstraints( zMoveUp, constraints );
      add( zMoveUp );
      zMoveUp.addMouseListener( m_mouseAction );
      
    }
    
  }
  
  
  
  //
  // Z axis position panel
  //
  final class ZPositionPanel extends JPanel
  {
    /**
     * These shadow the outer rb_home; inside this class rb_home means the Z-axis home radio, not
     * the rest-position one.
     */
    private JRadioButton rb_home;
    private JRadioButton rb_UV;
    private JRadioButton rb_10;
    
    /**
     * Offers three Z targets in one ButtonGroup and a Set Position button whose handler acts on
     * whichever is selected, at the current m_speed.
     */
    public ZPositionPanel()
    {
      super( true );
      
      setBorder( Constants.getBorder( 1, "Z Axis Positions" ) );      
      GridBagLayout layout = new  GridBagLayout();
      setLayout( layout );
      
      // Separate from the rest-position group, so choosing a Z target leaves the rest selection
      // unchanged.
      ButtonGroup group = new ButtonGroup();
      
      GridBagConstraints constraints;
      constraints = new GridBagConstraints();
      constraints.insets     = new Insets( 5, 5, 5, 5 );
      constraints.anchor     = GridBagConstraints.WEST;
      
      // Default constraints put this in column 0, row 0; only gridy changes for the radios after
      // it.
      rb_home = new JRadioButton( "Home Z Axis" );
      layout.setConstraints( rb_home, constraints );
      add( rb_home );
      group.add( rb_home);
      rb_home.setSelected( true );
      
      constraints.gridy   = 1;
      rb_UV = new JRadioButton( "UV lens" );
      layout.setConstraints( rb_UV, constraints );
      add( rb_UV );
      group.add( rb_UV );
      
      constraints.gridy   = 2;
      rb_10 = new JRadioButton( "10x lens" );
      layout.setConstraints( rb_10, constraints );
      add( rb_10 );
      group.add( rb_10 );
      
      constraints.gridy   = 3;
      constraints.anchor     = GridBagConstraints.CENTER;
      // The second tip states the rule the handler follows: moves use the outer m_speed.
      String[] tips = new String[] { "Set Z axis in the specified position", "Movement speed will be used as selected"  };
      JButton setPosition = Handler.instance().createButton( "Set Position", null, 150, 25, tips );
      layout.setConstraints( setPosition, constraints );
      add( setPosition );
      
      // Fetches the adapter on first use, and does nothing if the factory still gives null. Home
      // calls homeAxis(3) with no other check. UV and 10x both need isZInitilized() to be true,
      // otherwise a warning is shown. Their target comes from MappingStageProperties entry 71 or
      // 72, parsed as a double and cut to an int, e.g. "1250.7" becomes 1250, then sent as an
      // absolute axis-3 move. A blank entry skips the move with no message.
      setPosition.addActionListener( new ActionListener() {
            @Override
                  public final void actionPerformed( ActionEvent ev )
            {
              // try to create adapter if it was not created before
              if( ZPositionPanel.this.outerPanel().m_adapter == null )
                ZPositionPanel.this.outerPanel().m_adapter = StageAdapterFactory.getAdapter();
              
              //
              // just home Z axis
              //
              if( rb_home.isSelected() )
              {
                // Homing is allowed without the initialized check, and it is the only choice that
                // works while Z is uninitialized.
                if( ZPositionPanel.this.outerPanel().m_adapter != null )
                  ZPositionPanel.this.outerPanel().m_adapter.homeAxis( 3 );
              }
              //
              // move stage to it's UV position - stage has to be intialized first
              //
              else if( rb_UV.isSelected() )
              {
                if( ZPositionPanel.this.outerPanel().m_adapter != null )
                {
                  // Absolute Z targets only make sense once the axis has been homed, hence the
                  // warning below.
                  if( ZPositionPanel.this.outerPanel().m_adapter.isZInitilized() )
                  {
                    MappingStageProperties props = MappingStageProperties.getInstance();
                    // A missing or blank property is caught by the isNotBlank test, so no move is
                    // sent.
                    String UV_pos =  props.getProperty( 71 );
                    if( StringUtils.isNotBlank( UV_pos ) )
                    {
                      // The cast truncates toward zero, dropping any fraction of the stored value.
                      int out_pos = (int) UtilsLeo.stringToDouble( UV_pos );
                      ZPositionPanel.this.outerPanel().m_adapter.moveStageAbsolute( 3, out_pos, ZPositionPanel.this.outerPanel().m_speed );
                    }                     
                  }
                  else
                  {
                    // The text tells the user to pick Home Z Axis first.
                    String[] msg= new String[] { "Z axis was not initialized", "Please home it and try again" };
                    Handler.instance().popMessage( msg, "Z axis", "warning" );
                  }
                }
              }
              //
              // move to 10x mode
              //
              else if( rb_10.isSelected() )
              {
                if( ZPositionPanel.this.outerPanel().m_adapter != null )
                {
                  if( ZPositionPanel.this.outerPanel().m_adapter.isZInitilized() )
                  {
                    MappingStageProperties props = MappingStageProperties.getInstance();
                    // Same flow as the UV branch, with entry 72 as the target.
                    String ten_pos =  props.getProperty( 72 );
                    if( StringUtils.isNotBlank( ten_pos ) )
                    {
                      int out_pos = (int) UtilsLeo.stringToDouble( ten_pos );
                      ZPositionPanel.this.outerPanel().m_adapter.moveStageAbsolute( 3, out_pos, ZPositionPanel.this.outerPanel().m_speed );
                    }                     
                  }
                  else
                  {
                    String[] msg= new String[] { "Z axis was not initialized", "Please home it and try again" };
                    Handler.instance().popMessage( msg, "Z axis", "warning" );
                  }
                  
                }
              }
            }
        } );
      
    }
    
    /**
     * Returns the enclosing panel so the anonymous listener can reach outer fields without
     * ambiguity.
     */
    final GridBaseCntlPanel outerPanel(){ return GridBaseCntlPanel.this; }
  }
  
  
  //
  // sub panels of manual controls
  //
  final class XYJogPanel extends JPanel
  {
    /**
     * Lays out a 3x3 cross: left at (row 1, col 0), up at (0, 1), move-absolute in the centre (1,
     * 1), down at (2, 1) and right at (1, 2). All buttons are 25x25.
     */
    public XYJogPanel()
    {
      super( true );
      
      GridBagLayout layout = new  GridBagLayout();
      setLayout( layout );
      
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridheight = 1;
      constraints.gridwidth  = 1;
      constraints.gridx      = 0;
      constraints.gridy      = 0;
      constraints.insets     = new Insets( 2, 2, 2, 2 );
      
      // default dimension of all buttons
      final int  button_width  = 25;
      final int  button_height = 25;
      
      //
      // Jog Left position
      //
      String[] tips = new String[] { "Move X position left"  };
      // x_left is one of the commands JogMouseListener maps to axis 1; pressing and holding jogs,
      // releasing stops.
      JButton moveLeft = Handler.instance().createFullButton( "", "2left.gif", button_width, button_height, tips, m_action, "x_left" );
      
      constraints.gridy = 1;
      constraints.gridx = 0;
      layout.setConstraints( moveLeft, constraints );
      add( moveLeft );
      moveLeft.addMouseListener( m_mouseAction );
      
      // 
      // Jog Up
      //
      tips = new String[] { "Move Y coordinate up"  };
      JButton moveUp = Handler.instance().createFullButton( "", "2up.gif", button_width, button_height, tips, m_action, "y_up" );
      
      // Row 0, column 1 puts this at the top of the cross.
      constraints.gridy = 0;
      constraints.gridx = 1;
      layout.setConstraints( moveUp, constraints );
      add( moveUp );
      moveUp.addMouseListener( m_mouseAction );
      
      //
      // Move Stage to entered position
      //
      JButton moveAbs = Handler.instance().createFullButton( "", "ArrowOn.gif", button_width, button_height, tips, m_action, "move_abs" );
      
      // The centre button gets no mouse listener; its move_abs command is handled by
      // ControlActionListener, which reads both text fields and moves X and then Y.
      constraints.gridy = 1;
      constraints.gridx = 1;
      layout.setConstraints( moveAbs, constraints );
      add( moveAbs );
      
      //
      // Jog Down
      //
      tips = new String[] { "Move Y coordinate down"  };
      JButton moveDown = Handler.instance().createFullButton( "", "2down.gif", button_width, button_height, tips, m_action, "y_down" );
      
      constraints.gridy = 2;
      constraints.gridx = 1;
      layout.setConstraints( moveDown, constraints );
      add( moveDown );
      moveDown.addMouseListener( m_mouseAction );
      
      //
      // Jog Right position
      //
      tips = new String[] { "Move X position right"  };
      JButton moveRight = Handler.instance().createFullButton( "", "2right.gif", button_width, button_height, tips, m_action, "x_right" );
      
      constraints.gridy = 1;
      constraints.gridx = 2;
      layout.setConstraints( moveRight, constraints );
      add( moveRight );
      moveRight.addMouseListener( m_mouseAction );
    }
    
  }// end of XY jog panel
  
  
  
  final class PositionFieldsPanel extends JPanel
  {
    /**
     * Puts the right-aligned labels in column 0 and the text fields in column 1, and assigns the
     * outer tf_xPos and tf_yPos. Anything that reads those fields, such as getTargetPosition or
     * the PositionPollThread constructor, relies on this having run.
     */
    public PositionFieldsPanel()
    {
      super( true );
      
      GridBagLayout layout = new GridBagLayout();
      setLayout( layout );
      
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridheight = 1;
      constraints.gridwidth  = 1;
      constraints.gridx      = 0;
      constraints.gridy      = 0;
      constraints.insets     = new Insets( 5, 5, 5, 5 );
      
      // create label X
      JLabel label = new JLabel( "x [mm]:" );
      label.setHorizontalAlignment( SwingConstants.RIGHT );
      
      layout.setConstraints( label, constraints );
      add( label );
    
      // create label Y
      label = new JLabel( "y [mm]:" );
      label.setHorizontalAlignment( SwingConstants.RIGHT );
      constraints.gridy = 1;
      layout.setConstraints( label, constraints );
      add( label );
      
      // create text fields
      tf_xPos = Handler.instance().createTextField( "", 50, 20, new String[] { "Current X position" } );
      // The same constraints are reused, so gridx and gridy are both set for each field.
      constraints.gridy = 0;
      constraints.gridx = 1;
      // tf_xPos and outerPanel().tf_xPos name the same outer field.
      layout.setConstraints( outerPanel().tf_xPos, constraints );
      add( outerPanel().tf_xPos );
      
      // create text fields Y position 
      tf_yPos = Handler.instance().createTextField( "", 50, 20, new String[] { "Current Y position" } );     
      constraints.gridy = 1;
      constraints.gridx = 1;
      layout.setConstraints( outerPanel().tf_yPos, constraints );
      add( outerPanel().tf_yPos );
      
    }
    
    final GridBaseCntlPanel outerPanel(){ return GridBaseCntlPanel.this; }
    
  }// end of PositionFieldsPanel
  
  
  //
  // speed panel
  //
  final class SpeedPanel extends JPanel
  {
    /**
     * Three speed radios in a single row, with Normal preselected.
     */
    public SpeedPanel()
    {
      super( true );
      
      setBorder( Constants.getBorder( 2, "" ) );
      setLayout( new GridLayout( 1, 3, 5, 5 ) );
      
      ButtonGroup grp = new ButtonGroup();
      
      // Assigns the outer fields, so the speed radios are reachable outside this panel.
      outerPanel().rb_slow = new JRadioButton( "Slow" );
      outerPanel().rb_slow.addActionListener( outerPanel().m_action );
      outerPanel().rb_slow.setActionCommand( SPEED_COMMANDS[0] );
      grp.add( outerPanel().rb_slow );
      add( outerPanel().rb_slow );
      
      outerPanel().rb_normal = new JRadioButton( "Normal" );
      outerPanel().rb_normal.addActionListener( outerPanel().m_action );
      outerPanel().rb_normal.setActionCommand( SPEED_COMMANDS[1] );
      // setSelected fires no action event, so the next line sets m_speed to match by hand.
      outerPanel().rb_normal.setSelected( true );
      // 1 is SPEED_COMMANDS index 1, "normal_speed".
      outerPanel().m_speed = 1;
      grp.add( outerPanel().rb_normal );
      add( outerPanel().rb_normal );
      
      outerPanel().rb_fast = new JRadioButton( "Fast" );
      outerPanel().rb_fast.addActionListener( outerPanel().m_action );
      outerPanel().rb_fast.setActionCommand( SPEED_COMMANDS[2]);
      grp.add( outerPanel().rb_fast );
      add( outerPanel().rb_fast );    
    }
    
    private GridBaseCntlPanel outerPanel(){ return GridBaseCntlPanel.this; }
  }
  
  
  
  
  //
  // main action listener for manual controls
  //
  final class ControlActionListener implements ActionListener
  {
    @Override
          public final void actionPerformed( ActionEvent ev )
    {
      // Dispatches on the command string; commands matching no branch, such as the jog commands,
      // do nothing here. The rest-position branches fill the text fields, and except for the
      // set-reference dialog they don't act on the stage; move_abs is the only branch that moves
      // it. Each rest branch also rewrites m_restPosition if an element came from
      // setPositionElement.
      String command = ev.getActionCommand();
      
      //
      // move stage to the home position 
      //
      if( command.equals( POSITION_COMMANDS[0] ) )
      {
        // Home maps to (0, 0) in the text fields.
        m_resting_position = 0;
        
        // set positions to 0, 0
        tf_xPos.setText( "0" );
        tf_yPos.setText( "0" );
        
        // modify element if it's set up
        if( m_restPosition != null )
          m_restPosition.setText( "0" );
      }
      //
      // sets position for scanning - get the offset from stage
      // configuration
      //
      else if( command.equals( POSITION_COMMANDS[1] ) )
      {
        // Starts from (0, 0) and adds X_offset and Y_offset from the stage properties; a value
        // that is blank or not a number leaves that axis at 0.
        m_resting_position = 1;
        
        double xPosDbl = 0.0;
        double yPosDbl = 0.0;
        
        // get current configuration from Mapping conditions controller
        Element stageProp = MappingConditionsCntl.getInstance().getStageProperties();
        // With no stage properties the fields show the 0.0 defaults.
        if( stageProp != null )
        {
          try
          {
            // Both strings are read before either is added, so an exception from either one, e.g.
            // a missing child making getChildText return null and trim throw, leaves both at 0.0
            // and is only logged.
            String xOff = stageProp.getChildText( "X_offset" ).trim();
            String yOff = stageProp.getChildText( "Y_offset" ).trim();
            if( StringUtils.isNotBlank( xOff )
                && UtilsLeo.isDoubleString( xOff ) )
              xPosDbl += UtilsLeo.stringToDouble( xOff );

            if( StringUtils.isNotBlank( yOff )
                && UtilsLeo.isDoubleString( yOff ) )
              yPosDbl += UtilsLeo.stringToDouble( yOff );
            
          }
          catch( Exception ex )
          {
            log.error( "Problem parsing stage properties", ex );
          }            
        }
        
        // set position to the text fields
        tf_xPos.setText( UtilsLeo.trimDoubleToString( xPosDbl, 2 ) );
        // Both values are formatted with trimDoubleToString at 2 places.
        tf_yPos.setText( UtilsLeo.trimDoubleToString( yPosDbl, 2 ) );

        // modify element if it's set up
        if( m_restPosition != null )
          m_restPosition.setText( "1" );
      }   
      //
      // moves stage to the center position
      //
      else if( command.equals( POSITION_COMMANDS[2] ) )
      {
        // The adapter is fetched if needed. If it is available but not calibrated, the user may
        // pick Calibrate First (option index 1), which calls homeStage before the centre is
        // computed. Closing the dialog or choosing Proceed goes straight on.
        m_resting_position = 2;
        
        // check if current position was calibrated - offer to calibrate
        if( m_adapter == null )
          m_adapter = StageAdapterFactory.getAdapter();
        
        // The dialog appears only when the adapter reports itself available and uncalibrated.
        if( m_adapter.isAvailable() 
            && m_adapter.isStageCalibrated() == false )
        {
          String[] message = new String[] { "Stage was not calibrated - center position will be approximate", 
                                            "Would you like to calibrate first?", null };
          
          String[] options = new String[] { "Proceed", "Calibrate First" };
          // options[0], Proceed, is the default choice.
          int      extra_space = Handler.instance().popOptionDialog( message, "Select option", "info", options , options[0] );
          if( extra_space == 1 )
            m_adapter.homeStage();
        }
        
        
        // calculate center
        double  xPosDbl = -1.0 * m_adapter.getMaximumTravel( 1 ) / 2.0;
        // The centre is minus half the maximum travel of each axis, e.g. a travel of 100 on axis 1
        // gives X = -50.0. These values are computed whether or not the adapter reported
        // available.
        double  yPosDbl = -1.0 * m_adapter.getMaximumTravel( 2 ) / 2.0;
        
        // set position to the text fields
        tf_xPos.setText( UtilsLeo.trimDoubleToString( xPosDbl, 2 ) );
        tf_yPos.setText( UtilsLeo.trimDoubleToString( yPosDbl, 2 ) );

        // modify element if it's set up
        if( m_restPosition != null )
          m_restPosition.setText( "2" );
      }   
      //
      // moves to reference position if it was set up
      // in mapping conditions
      //
      else if( command.equals( POSITION_COMMANDS[3] ) )
      {
        // If a reference position exists it is shown in the fields. Otherwise a dialog, defaulting
        // to Cancel, offers to store the current field values as the reference.
        m_resting_position = 3;
        
        // get current reference position
        double[] refPos = MappingConditionsCntl.getInstance().getReferencePosition();
        // The reference array is read as [x, y].
        if( refPos != null )
        {
          // set position to the text fields
          tf_xPos.setText( UtilsLeo.trimDoubleToString( refPos[0], 2 ) );
          tf_yPos.setText( UtilsLeo.trimDoubleToString( refPos[1], 2 ) );
        }
        //
        // define reference position if it was not set up
        //
        else
        {
          String[] message = new String[] { "No reference position is defined", "Do you want to set current position", "As a reference" };
          String[] options = new String[] { "Set Reference", "Cancel" };
          // Only result 0, Set Reference, saves; any other result, including closing the dialog,
          // takes the else branch and zeroes the fields.
          int      result = Handler.instance().popOptionDialog( message, "Setting reference position", "info", options , options[1] );
          
          // create new reference position
          if( result == 0 )
          {
            // get current position
            double[] retVal = getTargetPosition();
            // Invalid field values have already produced a warning in getTargetPosition; then no
            // reference is saved and the fields stay as typed.
            if( retVal != null )
            {
              // The validated values are copied into a new two-element array before it is handed
              // to MappingConditionsCntl.
              double[] newRefPosition = new double[2];
              newRefPosition[0] = retVal[0];
              newRefPosition[1] = retVal[1];
              
              // set reference position
              MappingConditionsCntl.getInstance().setReferencePosition( newRefPosition );        
            }
          }// saving new reference position
          //
          // zero out text fields and proceed with selection
          //
          else
          {
            // set position to the text fields
            tf_xPos.setText( "0" );
            // The reference element text is still set to "3" below, even when no reference was
            // defined.
            tf_yPos.setText( "0" );
          }
          
        }
        
        // modify element if it's set up
        if( m_restPosition != null )
          m_restPosition.setText( "3" );
      }
      //
      // set up slow speed
      //
      else if( command.equals( SPEED_COMMANDS[0] ) )
      {
        // The speed codes 0, 1 and 2 match the SPEED_COMMANDS indices.
        m_speed = 0;
      }
      //
      // set up normal speed
      //
      else if( command.equals( SPEED_COMMANDS[1] ) )
      {
        m_speed = 1;
      }
      //
      // set up fast speed
      //
      else if( command.equals( SPEED_COMMANDS[2] ) )
      {
        m_speed = 2;
      }
      //
      // move absolute position
      //
      else if( command.equals( "move_abs" ) )
      {
        // retrieve current position adapter
        if( m_adapter == null )
          m_adapter = StageAdapterFactory.getAdapter();
        
        // Without an available adapter a warning is shown and nothing moves; with one, the
        // validated fields are converted to counts and X is moved before Y.
        if( m_adapter.isAvailable() )
        {
          // get user selected position
          double[] retVal = getTargetPosition();
          if( retVal != null )
          {
            // The one-argument getMMtoCounts is used for X and Y; the Z slider uses the
            // axis-specific two-argument form.
            int xPos = m_adapter.getMMtoCounts( retVal[0] );
            int yPos = m_adapter.getMMtoCounts( retVal[1] );
            
            // move x axis
            m_adapter.moveStageAbsolute( 1, xPos, m_speed );
            
            // move Y only after X is in position
            try
            {
              // The pause is a fixed 2000 ms on the thread that delivers the action event; no
              // position is read between the two moves.
              Thread.sleep( 2000 );   
            }
            catch( InterruptedException ex )
            {
              log.info( "Stage moving thread wwas interrupoted", ex );
            }
            
            // move y axis
            m_adapter.moveStageAbsolute( 2, yPos, m_speed );
          }
        }
        else
        {
          // Controller was not connected
          String[] msg= new String[] { "Stage is not initialized", "Please switch the controller and initilize the stage" };
          Handler.instance().popMessage( msg, "Controller not connected", "warning" );
        }
      }
    }    
  }// end of action listener for rest position
  
  
  //
  // polling thread for finding out position during the jog move
  //
  final class PositionPollThread implements Runnable
  {
    /**
     * volatile so that stop(), called from the mouse listener, is seen by the loop running on a
     * pool thread.
     */
    private volatile boolean  running;     // sig. if it's running
    /**
     * Axis number: 1 selects the X field, anything else the Y field.
     */
    private int               position;    // axis to monitor
    /**
     * The text field this poller owns, chosen once in the constructor.
     */
    private JTextField        positionField;
    
    
    /**
     * Runs on the mouse-press thread before the pool runs the instance, and shows the starting
     * position at once. It needs m_adapter to be non-null, which mousePressed makes sure of before
     * building it.
     */
    PositionPollThread( int position )
    {
      this.position = position;
      // Only axes 1 and 2 are passed in, so this picks X or Y.
      positionField = ( this.position == 1 ) ? tf_xPos: tf_yPos;
      
      // set initial position
      positionField.setText( m_adapter.getDisplayPosition( this.position, true, 1000 ) );
    }
    
    
    /**
     * Returns at once if there is no adapter or it is unavailable. Otherwise it polls every 200 ms
     * until stop() clears the flag.
     */
    @Override
          public final void run()
    {
      // check if adapter was created already
      if( m_adapter == null )
        return;
      else if( ! m_adapter.isAvailable() )
        return;
      
      // The flag is set here inside run, not in the constructor.
      running = true;      
      while( running )
      {
        try
        {
          // Sleeping first means the first poll comes 200 ms after start; the constructor has
          // already shown the starting value.
          Thread.sleep( 200 );
          updatePosition( false );
        }
        catch( Exception ex )
        {
          log.error( "Problem in update position loop", ex );
        }
      }
    }
    
    
    public final synchronized void stop()
    {
      // The loop ends after its current sleep and update, up to about 200 ms later.
      running    = false;
    }
    
    
    public final void updatePosition( boolean refresh )
    {
      // The loop calls this with refresh false, and mouseReleased calls it with true once the axis
      // has stopped; both write the same field.
      positionField.setText( m_adapter.getDisplayPosition( this.position, refresh, 100 ) );   
    }
    
  }
  
  
  
  //
  // Jog mouse listener - returns position when mouse button released
  // starts when mouse button pressed
  //
  final class JogMouseListener extends MouseAdapter
  {
    @Override 
          public final void mousePressed(MouseEvent ev )
    {
        // Ignores non-button sources. It fetches the adapter if needed, warns and returns if it is
        // unavailable, then maps the command to an axis and a direction. X and Y jogs also replace
        // the poll thread; Z jogs run without polling. An unknown command leaves axisName at -1,
        // so nothing starts.
        Object source = ev.getSource(); 
        // check which button was pressed
        if( source instanceof JButton )
        {
          // -1 is the "no match" marker that the axis checks below depend on.
          int  axisName = -1;
          int  direction = -1;
          
          // try to create adapter if it was not created before
          if( m_adapter == null )
            m_adapter = StageAdapterFactory.getAdapter();
          
          // check if adapter is available
          if( m_adapter.isAvailable() == false )
          {
            // Controller was not connected
            String[] msg= new String[] { "Stage is not initialized", "Please switch the controller and initilize the stage" };
            Handler.instance().popMessage( msg, "Controller not connected", "warning" );
            return;
          }
          
          // get action command for button
          String command = ((JButton)source).getActionCommand();
          
          // check what direction was requested
          if( command.equals( "x_left" ) )
          {
            // x_left gives (1, -1), x_right (1, 1), y_down (2, -1), y_up (2, 1), z_up (3, 1) and
            // z_down (3, -1).
            axisName  = 1;
            direction = -1;
          }
          else if( command.equals( "x_right" ) )
          {
            axisName  = 1;
            direction = 1;
          }
          else if( command.equals( "y_down" ) )
          {
            axisName  = 2;
            direction = -1;
          }
          else if( command.equals( "y_up" ) )
          {
            axisName  = 2;
            direction = 1;
          }
          else if( command.equals( "z_up" ) )
          {
            axisName  = 3;
            direction = 1;
          }
          else if( command.equals( "z_down" ) )
          {
            axisName  = 3;
            direction = -1;
          }
          
          // start moving with selected speed
          if( axisName == 2
              || axisName == 1 )
          {
            // Jogging starts at the current speed code and keeps going until mouseReleased calls
            // stopAxis.
            m_adapter.setJogging( axisName, direction, m_speed );

            // start position polling thread
            if( m_pollThread != null )
            {
              // The old poller is stopped before being replaced, so only one poll loop is tracked
              // at a time.
              m_pollThread.stop();
              m_pollThread = null;
            }
            
            m_pollThread = new PositionPollThread( axisName );
            // The poller is handed to ThreadPool instead of running on the event thread.
            ThreadPool.instance().addRequest( m_pollThread );
          }
          //
          // start jogging for Z position
          //
          else if( axisName == 3 )
          {
            m_adapter.setJogging( axisName, direction, m_speed );            
          }
        }
    }
    
    
    /**
     * Moving the pointer off a held button runs the same release logic, so dragging away stops the
     * jog. It also runs on every plain hover exit.
     */
    @Override
          public final void mouseExited( MouseEvent ev )
    {
      // The same MouseEvent is passed on, so mouseReleased sees the same source button.
      mouseReleased( ev );
    }
    
    
    @Override
          public final void mouseReleased(MouseEvent ev )
    {
      // Stops the axis named by the button's command, then gives the poller a final forced refresh
      // and stops it. Because m_pollThread keeps its last instance after stop, this runs on every
      // later release or exit of an X or Y button.
      Object source = ev.getSource(); 
      // check which button was released
      if( source instanceof JButton )
      {
        // try to create adapter if it was not created before
        if( m_adapter == null )
          m_adapter = StageAdapterFactory.getAdapter();
        
        // check if adapter is available
        if( m_adapter.isAvailable() == false )
        {
          // No warning here, unlike mousePressed; this also runs on every mouseExited.
          return;
        }
        
        try
        {
          // Exceptions in this block, e.g. from adapter calls, are logged and not passed on.
          String command = ((JButton)source).getActionCommand();
          
          // jogging polling thread 
          if( m_pollThread != null )
          {
            // X axis
            if( command.equals( "x_left" )
                || command.equals( "x_right" ) )
            {
              // stop jogging
              m_adapter.stopAxis( 1 );
              
              // update position one more time to match stopped position
              m_pollThread.updatePosition( true );
              
              // stop polling thread
              m_pollThread.stop();
            }
            // Y axis
            else if( command.equals( "y_down" )
                || command.equals( "y_up" ) )
            {
              // stop jogging
              m_adapter.stopAxis( 2 );
              
              // update position one more time to match stopped position
              m_pollThread.updatePosition( true );
              
              // stop polling thread
              m_pollThread.stop();
            }
          }// end of jogging polling thread
          
          // Z axis jogging 
          if( command.equals( "z_down" )
              || command.equals( "z_up" ) )
          {
            // Z has no poller, so it is only stopped, followed by a position read.
            m_adapter.stopAxis( 3 );
            
            // read current position
            m_adapter.getPosition( 3 );
          }// end of Z axis jogging
        }
        catch( Exception ex )
        {
          log.error( "Problem during mouse release", ex );
        }
      }// end of button processing
    }
    
    
  }// end of Jog mouse listener
  
  
  //
  // notifies stage adapter about slider change and moves Z axis to the 
  // position represented by slider
  //
  final class ZSliderListener implements ChangeListener
  {
    @Override 
          public final void stateChanged(ChangeEvent e)
    {
      // Acts only once the user lets go of the knob. It converts the slider change since the last
      // move to Z counts and sends it, negated, as a relative move. Example: last 10, released at
      // 25, diff 15, counts c, move by -c. It needs m_adapter to have been set by an earlier
      // handler.
      JSlider source = (JSlider)e.getSource();
      
      // finished moving?
      if (!source.getValueIsAdjusting())
      {
        // Settling on the same value as the last move returns before any adapter call.
        int sliderPos = source.getValue();
        
        // Releasing the slider at the value of the last move sends no move.
        if( sliderPos == m_lastZPosition )
        {
          return; 
        }
        
        // The difference is in slider units; the next line converts it for axis 3.
        int diff = sliderPos - m_lastZPosition;

        // convert difference to counts and move the stage
        diff  = -1 * GridBaseCntlPanel.this.m_adapter.getMMtoCounts( 3, diff );
        // Relative moves keep the stage tracking slider changes, not absolute slider values.
        GridBaseCntlPanel.this.m_adapter.moveStageRelative( 3, diff , GridBaseCntlPanel.this.m_speed );
        
        // set new last position
        m_lastZPosition = sliderPos;
      }
    }
  }
  
    
  //
  // testing method
  //
  public static void main( String[] args )
  {
    // Logging and look-and-feel are set up before any component is built.
    Handler.instance().configureLog();
    Handler.instance().setLookFeel();
    
    // create main dialog
    JDialog dialog = new JDialog( UtilsLeo.getFrame() );
    // BorderLayout with the default CENTER add lets the panel fill the dialog.
    dialog.getContentPane().setLayout( new BorderLayout() );
    GridBaseCntlPanel scanCond = new GridBaseCntlPanel();
    dialog.getContentPane().add( scanCond );
    
    // pack sizes the dialog to the panel's preferred size before it is centred and shown.
    dialog.pack();
    UtilsLeo.centerDialog( dialog );
    dialog.setVisible( true );
  }
}
