/*
 * Swing panel for choosing one of three calculation algorithms by radio button and for setting FFT
 * parameters: a noise-level field and an interface checkbox. Values come from the global
 * configuration and from recipe elements. Each button and the checkbox send action events to
 * OptionListener, which stores the algorithm in m_type, makes the level field editable only for
 * the FFT modes, mirrors the checkbox into isDiffFFT and fires a property change named after the
 * command. Property listeners hear these only after one has been added and while firing is
 * enabled.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;

import lordano.io.CalcElementRecipeParser;
import lordano.io.RecipeConstantsIF;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public class CalcOptionsPanel extends JPanel
{
 
  
  /**
   * The labels double as the buttons' action commands, so configuration and recipe values must
   * match them exactly to select an option; the three constants below are aliases of these
   * entries.
   */
  public static final String[] CALCULATION_OPTIONS_LABEL={"Marquardt-Levenberg", "Thick Film FFT", "Combined FFT-ML"};
  public static final String CALCULATION_CONDITIONS_EVENT="Calc_condition_change";
  public static final String ML_FITTING=CALCULATION_OPTIONS_LABEL[0],
                             FFT=CALCULATION_OPTIONS_LABEL[1],
                             FFT_ML=CALCULATION_OPTIONS_LABEL[2];
 
  public static final double FFT_LEVEL_DEFAULT=0.004;
  public static final String FFT_LEVEL_NAME="fft_level";
  public static final String DIFF_TYPE="Diff_type";
  private static final long serialVersionUID = -7354192655049527368L;
  private OptionListener m_action;
  private String m_type;

  private ActionListener m_extListener;
  private JTextField tf_level;
  private ButtonGroup m_bg;
  /**
   * Mirror of the interface checkbox, kept by OptionListener on a click and by setDiff, so isDiff
   * reads it without touching the widget.
   */
  private boolean isDiffFFT;
  private FFTPanel p_FFT;
  private ButtonPanel p_buttonPanel;
  
  
  /**
   * Created by the first non-null addPropertyChangeListener call; while it is null,
   * firePropertyChange does nothing.
   */
  private PropertyChangeSupport changeSupport;

  boolean m_firePropertyEnabled=false;


  public CalcOptionsPanel( ActionListener al )
  {
      super(true);
      m_extListener=al;
      
      // The listener must exist before the inner panels are built, because ButtonPanel and
      // FFTPanel attach m_action to their buttons and checkbox as they construct them.
      m_action= new OptionListener();
      m_firePropertyEnabled=true;
      m_type=ML_FITTING;
      setBorder(Constants.getBorder(1,"Calculation Options"));
      GridBagLayout gbl=new GridBagLayout();
      GridBagConstraints gbc=new GridBagConstraints();
      gbc.anchor=GridBagConstraints.WEST;
      gbc.insets=new Insets(5,5,5,5);
      gbc.gridx=0;
      gbc.gridy=0;
      gbc.weightx=1.0;
      setLayout(gbl);
      // ButtonPanel creates m_bg and FFTPanel creates tf_level, and both must be in place before
      // selectOption and the level text are used below.
      p_buttonPanel=new ButtonPanel();
      gbl.setConstraints(p_buttonPanel,gbc);
      add(p_buttonPanel);
      p_FFT=new FFTPanel(); 
      gbc.gridy=0;
      gbc.gridx=1;
      gbc.gridheight=2;
      gbc.gridwidth=2;
      gbl.setConstraints(p_FFT,gbc);
      add(p_FFT);
      TFProperties prop=TFPropMgr.instance().getConfig(null);
      if (prop!=null)
      {
        // Selecting the stored algorithm clicks its button, so OptionListener sets m_type and the
        // level field's editability; a value matching no label keeps the preselected
        // Marquardt-Levenberg.
        selectOption(prop.getProperty(TFProperties.CALC_ALGORITHM_TYPE,false).getValue());
        String s=prop.getProperty(TFProperties.CALC_FFT_LEVEL,false).getValue();
        // The stored level replaces the 0.004 default only if it is non-blank and parses as a
        // double.
        if (StringUtils.isNotBlank(s) && UtilsLeo.isDoubleString(s))
          tf_level.setText(s);
        isDiffFFT=Boolean.parseBoolean(prop.getProperty(TFProperties.CALC_FFT_INTERFACE,false).getValue());
        // setSelected fires no action event on the checkbox, which is why isDiffFFT is assigned
        // directly above.
        p_FFT.ch_diff.setSelected(isDiffFFT);   
      }
  }

  public CalcOptionsPanel( )
  {
    this( null);
  }
 
  public void  setFireEnabled( boolean enable )
  {
    m_firePropertyEnabled=enable;
  } 
 
  public String getCalculationOption()
  {
    return m_type;
  }
 
  /**
   * Reads the field on each call: "0.004" yields 0.004, while a blank or non-numeric entry such as
   * "abc" yields 0.
   */
  public double getLevel()
  {
    double d=0;
    String s=tf_level.getText().trim();
    if (StringUtils.isNotBlank(s) && UtilsLeo.isDoubleString(s))
      d=UtilsLeo.stringToDouble(s);
    return d;
  }
 
  public void setLevel( String s)
  {
    tf_level.setText(s);
  }
 
  public boolean isDiff()
  {
    return isDiffFFT;
  }
  
  /**
   * Unlike a user click on the checkbox, this fires no property change.
   */
  public void setDiff(boolean newDiff)
  {
    p_FFT.ch_diff.setSelected(newDiff);
    this.isDiffFFT=newDiff;
  }
 
  // Selects and clicks the option button and notifies the external listener
  private void selectOption( String s)
  {
    // Matches the string against each button's action command; null or an unknown name matches
    // nothing and nothing changes.
    Enumeration e=m_bg.getElements();
    AbstractButton bts;
    while (e.hasMoreElements())
    {
      bts=(AbstractButton)e.nextElement();
      if (bts.getActionCommand().equals(s))
      {
        m_bg.setSelected(bts.getModel(),true);
        // doClick fires the button's action listeners, so m_action updates m_type and the level
        // field as a user click would.
        bts.doClick();
        if (m_extListener!=null)
        {
          ActionEvent ae= new ActionEvent(bts, ActionEvent.ACTION_PERFORMED,  s, System.currentTimeMillis(), 0);
          m_extListener.actionPerformed(ae);
        }
        break;
      }
    }
  }

  /**
   * Applies a recipe's algorithm to this panel and to the configuration's calculation element, and
   * its FFT settings as well for the two FFT modes only, creating missing child elements as it
   * goes; a null root does nothing.
   */
  public void setCalcProperties(Element root)
  {
  	
  	if(root!=null)
  	{
  		CalcElementRecipeParser parser = new CalcElementRecipeParser();
  		parser.setRecipe(root);
			TFProperties prop=TFPropMgr.instance().getConfig(null);
			Element calculationElement = prop.getCalculationElement();
  		
			Object o = parser.getProperty(RecipeConstantsIF.ALGORITHM_INT);
			String calcOption = (String) o;
			selectOption(calcOption);
			Element e = calculationElement.getChild("algorithm");
			if(e!=null)
				e.setText(calcOption);
			else
				calculationElement.addContent(new Element("algorithm").setText(calcOption));
			// Indices 1 and 2 are FFT and FFT_ML; with Marquardt-Levenberg the recipe's FFT values
			// are not read.
			if (calcOption!= null && (calcOption.equals(CALCULATION_OPTIONS_LABEL[1]) || calcOption.equals(CALCULATION_OPTIONS_LABEL[2])))
			{
				o=parser.getProperty(RecipeConstantsIF.FFT_LEVEL_INT);
				if(o!=null)
				{
					// The same text produced by trimDoubleToString goes to the field and to the
					// fft_level element, so the two agree.
					String s = UtilsLeo.trimDoubleToString(((Double)o).doubleValue(),3);
					tf_level.setText(s);
					e = calculationElement.getChild("fft_level");
		  		if(e!=null)
		  			e.setText(s);
					else
						calculationElement.addContent(new Element("fft_level").setText(s));

				}
				o = parser.getProperty(RecipeConstantsIF.FFT_INTERFACE_INT);
				if(o!=null)
				{
					boolean diff = ((Boolean)o).booleanValue();
					setDiff(diff);
					e = calculationElement.getChild("FFT_interface");
		  		if(e!=null)
		  			e.setText(String.valueOf(diff));
					else
						calculationElement.addContent(new Element("FFT_interface").setText(String.valueOf(diff)));

				}     		
				// Trend removal has no control in this panel; its value goes only to the
				// configuration element, as the object's toString text.
				o = parser.getProperty(RecipeConstantsIF.REMOVE_TREND_INT);
				if(o!=null)
				{
					e = calculationElement.getChild("Calc_Preprocess_remove_trend");
		  		if(e!=null)
		  			e.setText(o.toString());
					else
						calculationElement.addContent(new Element("Calc_Preprocess_remove_trend").setText(o.toString()));
				}

				// The resolution is written into a Value child of CALC_ACCURACY only when that
				// element already exists; if it is absent, nothing is added.
				o= parser.getProperty(RecipeConstantsIF.CALC_RESOLUTION_INT);
				if(o!=null)
				{
					int step = ((Integer) o).intValue();
					Element layer = calculationElement.getChild("CALC_ACCURACY");
					String s = String.valueOf(step);
					if(layer!=null)
					{
						Element e2 = layer.getChild("Value");
						if (e2!=null)
							e2.setText(s);
						else
							layer.addContent(new Element("Value").setText(String.valueOf(s)));
					}
					
				}


				// Unlike accuracy, a missing Calc_total_thickness element is created, with an
				// Enabled child holding the value's text.
				o= parser.getProperty(RecipeConstantsIF.TOTAL_THICKNESS_INT);
				if(o!=null)
				{
					Element layer = calculationElement.getChild("Calc_total_thickness");
					if(layer!=null)
					{
						Element e2 = layer.getChild("Enabled");
						if (e2!=null)
							e2.setText(o.toString());
						else
							layer.addContent(new Element("Enabled").setText(o.toString()));
					}
					else
					{
						Element e2 = new Element("Calc_total_thickness");
						e2.addContent(new Element("Enabled").setText(o.toString()));
						calculationElement.addContent(e2);
					}
				}
			}
			
  	}		
  	
  }

  /**
   * Selects the option's button and takes the option as a click on it does (m_type, the editability
   * of the level field); property listeners hear of it only while firing is enabled.
   */
  public void setCalcOption(String option)
  {

    Enumeration e=m_bg.getElements();
    while (e.hasMoreElements())
    {
      AbstractButton bts=(AbstractButton)e.nextElement();
      if ( bts.getActionCommand().equals(option))
      {
        m_bg.setSelected(bts.getModel(),true);
        // Calling m_action directly instead of doClick keeps the external listener that
        // ButtonPanel attached from hearing of the change.
        m_action.actionPerformed(new ActionEvent(bts, ActionEvent.ACTION_PERFORMED, option));
        break;
      }
    }
 
  }



  /**
   * Every handled case fires with old false and new true, which always differ, so
   * PropertyChangeSupport never suppresses the event; listeners tell the cases apart by the
   * property name, which is the command. Unknown commands are ignored.
   */
  final class OptionListener implements ActionListener
  {
   
    public final void actionPerformed(ActionEvent ae)
    {
      String comm=ae.getActionCommand();
      if (comm.equals(ML_FITTING))
      {
        tf_level.setEditable(false);
        m_type=comm;
        if (m_firePropertyEnabled) 
          firePropertyChange(comm, false, true);   
      }
      else if (comm.equals(FFT)|| comm.equals(FFT_ML))
      {
        tf_level.setEditable(true);
        m_type=comm;
        if (m_firePropertyEnabled) 
          firePropertyChange(comm, false, true);
      }
      else if (comm.equals(DIFF_TYPE))
      {
        isDiffFFT=p_FFT.ch_diff.isSelected();
        if (m_firePropertyEnabled) 
          firePropertyChange(comm, false, true);
      }
    }   
  } 

  /**
   * Lays the three buttons out in one column and creates the shared m_bg; each button's action
   * command equals its label, and the external listener, when given, is attached beside m_action.
   */
  final class ButtonPanel extends JPanel
  {
    
    ButtonPanel ()
    {
      super(true);
      GridBagLayout gbl=new GridBagLayout();
      GridBagConstraints gbc=new GridBagConstraints();
      gbc.insets=new Insets(5,5,5,5);
      gbc.gridx=0;
      gbc.gridy=0;
      gbc.weightx=1.0;
      gbc.anchor=GridBagConstraints.WEST;
      setLayout(gbl);
      m_bg= new ButtonGroup();

      JRadioButton jrb= new JRadioButton(ML_FITTING);
      jrb.setToolTipText(Handler.instance().assembleHtml(new String[]{"Use Marquardt-Levenberg optimization algorithm","For curve fitting: calculated vs. measured data"}));
      jrb.setActionCommand(ML_FITTING);
      // Preselected to agree with m_type's initial value and the read-only level field.
      jrb.setSelected(true);
      jrb.addActionListener(m_action);
      if (m_extListener!=null) jrb.addActionListener(m_extListener);
      gbl.setConstraints(jrb,gbc);
      add(jrb);
      m_bg.add(jrb);
      
      jrb= new JRadioButton(FFT);
      jrb.setToolTipText(Handler.instance().assembleHtml(new String[]{"Use FFT algorithm to determine the thickness of the layers",
                                                                  "This algorithm is effective only for sufficiently thick films(>1um)"}));
      jrb.setActionCommand(FFT);
      jrb.addActionListener(m_action);
      if (m_extListener!=null) jrb.addActionListener(m_extListener);
      gbc.gridy=1;
      gbl.setConstraints(jrb,gbc);
      add(jrb);
      m_bg.add(jrb);
      
      jrb= new JRadioButton(FFT_ML);
	    jrb.setToolTipText(Handler.instance().assembleHtml(new String[]{"Combines FFT and ML calculation algorithms", "FFT is used first to estimate the thickness", "Results are refined with ML"} ));
      jrb.setActionCommand(FFT_ML);
      jrb.addActionListener(m_action);
      if (m_extListener!=null) jrb.addActionListener(m_extListener);
      gbc.gridy=2;
      m_bg.add(jrb);
      gbl.setConstraints(jrb,gbc);
      add(jrb);
    }
  }



  /**
   * Creates tf_level showing FFT_LEVEL_DEFAULT, read-only to match the default algorithm, and the
   * interface checkbox, built with m_action and the DIFF_TYPE command that OptionListener matches.
   */
  final class FFTPanel extends  JPanel
  {
    JCheckBox ch_diff;

    FFTPanel()
    {
      super(true);
      setBorder(Constants.getBorder(1,"FFT Paramaters"));
      GridBagLayout gb1=new GridBagLayout();
      setLayout(gb1);
      GridBagConstraints gc=new GridBagConstraints();
      JLabel lb_level=new JLabel("FFT noise level: ");
      gc.gridy=0;
      gc.gridx=0;
      gb1.setConstraints(lb_level, gc);
      add(lb_level);
      String[] toolTip={"Set the significance level ","This level defines the minimum height of the peak in FFT spectrum","That is considered in analysis"};
      tf_level=Handler.instance().createTextField(Double.toString(FFT_LEVEL_DEFAULT),80,20,toolTip);
      tf_level.setEditable(false);
      gc.gridy=0;
      gc.gridx=1;
      gb1.setConstraints(tf_level, gc);
      add(tf_level);
      String[] names={"Interface Layer","Use differential thickness" };
      ch_diff=Handler.instance().createCheckBox(Handler.instance().assembleHtml(names),200,25,toolTip,m_action,DIFF_TYPE);
      gc.gridy=1;
      gc.gridx=0;
      gc.gridheight=2;gc.gridwidth=2;
      gc.insets=new Insets(10,5,5,5);
      gc.anchor=GridBagConstraints.WEST;
      gb1.setConstraints(ch_diff,gc);
      add(ch_diff);
    }
  }



  /**
   * Routes boolean property events to this panel's own change support; before any listener has
   * been added, the call returns without effect.
   */
  public void firePropertyChange( String propertyName, boolean oldValue, boolean newValue)
  {
    if (changeSupport == null)
      return;
    changeSupport.firePropertyChange(propertyName, oldValue, newValue);
  }

  /**
   * Null listeners are ignored; synchronized so that two first calls cannot each create a separate
   * change support.
   */
  public synchronized void addPropertyChangeListener( PropertyChangeListener listener )
  {
    if (listener == null)
      return;
    if (changeSupport == null)
      changeSupport = new PropertyChangeSupport(this);
    changeSupport.addPropertyChangeListener(listener);
  }
  
 

}
