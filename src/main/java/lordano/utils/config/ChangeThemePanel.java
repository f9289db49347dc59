/*
 * A Swing panel for choosing between the Plastic and Windows looks through two grouped radio
 * buttons and, for Plastic, one of the installed Plastic themes shown in a scrolling list. The
 * constructor preselects the button matching the look and feel active in UIManager and fills the
 * list when that look is Plastic. Each button's listener refills the list through getThemeNames,
 * which also stores the theme objects. The panel applies nothing itself: a caller reads getLF and
 * getTheme after the user has chosen, as the test main does around an option dialog.
 */
package lordano.utils.config;

import com.jgoodies.looks.LookUtils;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalTheme;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ChangeThemePanel extends JPanel
{
 	private static final long serialVersionUID = 7714931347857469949L;
	private static final Category logger = Category.getInstance(ChangeThemePanel.class);
 	
	/**
	 * Theme objects in the same order as the names last put into m_list, so a selected row index
	 * maps straight back to its theme.
	 */
	private List m_themesList;
	private JList m_list;
	
	public static String PLASTIC="plastic";
	public static String WINDOWS="windows";
	
	/**
	 * Records which look was active at construction. Inside the constructor a local LookAndFeel of
	 * the same name hides this field, so the field is reached there as this.currentLF.
	 */
	private String currentLF;
	
	private JRadioButton plasticRadio;
	private JRadioButton windowsRadio;
	
	public ChangeThemePanel()
	{
		super(true);
		// Captured so the anonymous listeners below can reach the list and getThemeNames.
		final ChangeThemePanel self=this;
		GridBagLayout constraint=new GridBagLayout();
		self.setLayout(constraint);
		
        GridBagConstraints c=new GridBagConstraints();
		
		JPanel panel=new JPanel();
		// The one constraints object c is reused for every outer component.
		// GridBagLayout.setConstraints stores a copy, so changing c afterwards does not move
		// components already placed.
		c.gridwidth= 2;
	    c.gridheight=2;
        c.gridx=0;
        c.gridy=0;
        constraint.setConstraints(panel,c);
        self.add(panel);
        GridBagLayout cons=new GridBagLayout();
	    GridBagConstraints con=new GridBagConstraints();
	    panel.setLayout(cons);
		
		String[] LFName=new String[2];
		LFName[1]="Current look and feel showed selected";
		LookAndFeel currentLF=UIManager.getLookAndFeel();
		
		LFName[0]="Plastic Look & Feel";
		plasticRadio=Handler.instance().createRadioButton("Plastic L&F", 100, 50, LFName,  null, PLASTIC);
		
		LFName[0]="Windows Look & Feel";
		windowsRadio=Handler.instance().createRadioButton("Windows L&F", 100, 50, LFName,  null, WINDOWS);
	
		ButtonGroup group=new ButtonGroup();
		group.add(plasticRadio);  	
		group.add(windowsRadio);  	
	 	// Any look and feel that is not a PlasticLookAndFeel, whatever it is, marks the Windows
	 	// button.
	 	if (currentLF instanceof PlasticLookAndFeel)
	 	{
	 		plasticRadio.setSelected(true);
	 		this.currentLF=PLASTIC;
	 	}
		else
		{
			windowsRadio.setSelected(true);
			this.currentLF=WINDOWS;
		}
	 	
		con.gridx=0;
		con.gridy=0;
		cons.setConstraints(plasticRadio,con);
		con.gridx=1;
		cons.setConstraints(windowsRadio,con);
		panel.add(plasticRadio);
		panel.add(windowsRadio);
		panel.setBorder(Constants.getTitledBorder("Look and Feel Selection",Constants.true_font));
        
        String[] lines=new String[4];
        lines[0]="Below is the list of currently available themes";
        lines[1]="selection of the new theme will change the appearance of the GUI";
        lines[2]="Each theme defines colors, hues, font sizes, etc. ";
        lines[3]="Note. Windows L&F does not have themes";
        String multiString=Handler.instance().assembleMultiline(lines);
        JTextArea instructArea=new JTextArea(multiString);
        
       c.gridx=0;
        c.gridy=2;
        constraint.setConstraints(instructArea,c);
        self.add(instructArea);
       
        //list
        c.gridwidth= 2;
	    c.gridheight=3;
        c.gridx=0;
        c.gridy=4;
        
		self.m_list = new JList();
		JScrollPane scrollPane=Handler.instance().createScrolledComponent(150,200, m_list, "Themes");
		
		if (PLASTIC.equals(this.currentLF))
		{
			String[] names=getThemeNames(PLASTIC);
			self.m_list.setListData(names);
			// The current Plastic theme is found by name; an index of -1 leaves the list without a
			// selection.
			int ind=UtilsLeo.containString(names, PlasticLookAndFeel.getPlasticTheme().getName());
			if (ind!=-1) m_list.setSelectedIndex(ind);
		}
	    constraint.setConstraints(scrollPane,c);
	    self.add(scrollPane);
		// Both listeners hand the event's action command to getThemeNames. Replacing the list data
		// also clears the list's selection, so getTheme returns null until a row is picked again.
		plasticRadio.addActionListener(new ActionListener(){
		 	
			public final void actionPerformed(ActionEvent e) {
				 String LF = e.getActionCommand();
			     self.m_list.setListData(self.getThemeNames(LF));
			}
		 });
		
		windowsRadio.addActionListener(new ActionListener(){
			
			 public final void actionPerformed(ActionEvent e) {
			 	String LF = e.getActionCommand();
			 	self.m_list.setListData(self.getThemeNames(LF));
			 }
	    });
	}
	 
	/**
	 * For PLASTIC, asks LookUtils for the installed Plastic themes, refreshes m_themesList and
	 * returns their names in the same order, or null when none are found. Any other value returns
	 * an empty array and leaves m_themesList unchanged.
	 */
	private String[] getThemeNames(String LF)
	{
		String[] names=null;
		if (LF.equals(PLASTIC))
		{
			m_themesList=LookUtils.getInstalledThemes(new PlasticLookAndFeel());
			if (m_themesList!=null && !m_themesList.isEmpty())
			{
				int size=m_themesList.size();
				names=new String[size];
				for (int i=0;i<size;i++)
					 names[i]=((MetalTheme)this.m_themesList.get(i)).getName();
			}
		}
		else
		{
			names=new String[0];	
		}
		return names;
	}
	
	public LookAndFeel getLF()
	{
		LookAndFeel LF;
		// Plastic 3D is the fallback, kept when the Windows button is off or its class cannot be
		// loaded. Each call creates a new instance.
		LF=new Plastic3DLookAndFeel();
			
		// Chosen by name: the Windows look needs the JDK's Windows classes, absent elsewhere, where Plastic stays.
		if (windowsRadio.isSelected()) try { LF=(LookAndFeel)Class.forName("com.jgoodies.looks.windows.WindowsLookAndFeel").getDeclaredConstructor().newInstance(); } catch (Throwable e) { logger.error("Problem loading the Windows look and feel", e); }
			
		return LF;
	}
	
	/**
	 * Returns null when Windows is selected or no row is selected. Otherwise the selected row's
	 * index picks the theme object from m_themesList.
	 */
	public PlasticTheme getTheme()
	{
   	  PlasticTheme theme=null;
   	  int ind;
   	  // Uses the selected radio button, so a switch to Plastic from Windows yields the chosen
   	  // theme.
   	  if (plasticRadio.isSelected() && (ind=m_list.getSelectedIndex())>=0)
   	  {
   	  	theme=(PlasticTheme)m_themesList.get(ind);
   	  }
		  
   	  return theme;
	}
	
	public static void main(String arg[])
	{
		// Logging and the look and feel are set up before the panel is built, because the
		// constructor preselects its button from the look and feel already installed.
		Handler.instance().configureLog();
		//set Look&feel
		Handler.instance().setLookFeel();
		ChangeThemePanel panel=new ChangeThemePanel();
		
		String[] options=new String[2];
		options[0]="O.K. Change";
		options[1]="Cancel";
		Handler.instance().popOptionDialog(panel,"Change L&F","info", options, new Integer(1));
	}
}
