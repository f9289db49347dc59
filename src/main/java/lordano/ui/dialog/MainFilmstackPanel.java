/*
 * Shows a film stack as a column of buttons, with the substrate at the bottom and each layer above
 * it, alongside tabs for the parameter table, links, conditions, thickness tolerance, the database
 * record and an optional camera view. setFilmstack or setCachedFilmstack installs the current
 * stack and calls refresh, which grows the button pool when needed, relabels the buttons and
 * updates the table. insertLayer and removeLayer ask the user through Handler dialogs, change the
 * stack and then refresh. Changes are reported as property change events, and
 * getXMLProperties/setXMLProperties store and restore the stack name and its flagged parameter
 * names.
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
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.AnisoFilmStack;
import lordano.core.Ellipsometry.AnisoHomogenLayer;
import lordano.core.Ellipsometry.AnisotropicMaterial;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.core.Store.DbRecord;
import lordano.image.Camera.TFWebcamViewerPanel;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.table.FilmstackTableModel;
import lordano.utils.table.MeasSpectraTableModel;
import lordano.utils.table.ThicknessToleranceTableModel;
import lordano.utils.table.ThicknessToleranceTablePanel;

public class MainFilmstackPanel
	extends JPanel 
{
	/**
	 * Property fired when "Change Ambient" is picked from the popup; old and new values 0 and 1
	 * differ, so the event is never dropped as unchanged.
	 */
	public static final String AMBIENT_CHANGE = "ambient_change";
	private static org.apache.log4j.Category log =
		org.apache.log4j.Category.getInstance("lordano.ui.dialog.MainFilmstackPanel");
	
	private static final long serialVersionUID = 1473095852388295736L;
	GridBagConstraints gbc;
	GridBagLayout gbl;
	FilmstackTablePanel m_flmPanel;
	FilmstackLinksPanel m_flmLinkPanel;
	FilmstackConditionsPanel m_flmCondPanel;
	ThicknessToleranceTablePanel m_tolerancePanel;
	RecordPanel m_flmIdPanel = new RecordPanel();
	JScrollPane m_scrollPanel;
	JScrollPane m_imageScrollPanel;
	JTabbedPane m_tabPanel;
	JPanel strut;
	JPopupMenu m_popup;
	/**
	 * Button pool where index 0 is the substrate and index i is layer i (stack index i-1); refresh
	 * only adds buttons to it, so it never shrinks.
	 */
	private ArrayList m_buttonsArray;
	private Color button_clr = Handler.instance().getButtonBackground();
	private FilmStack m_flm;
	private Font button_fnt = Constants.buttons_font;
	/**
	 * Size of the button pool; starts at 10 and is raised by refresh to layers + 1 when a stack
	 * needs more.
	 */
	private int m_numButtonLayers = 10;
	JPanel m_buttonPanel;
	ActionListener m_action;
	private MeasSpectraTableModel m_measModel;
	private TFWebcamViewerPanel m_camPanel;

	public MainFilmstackPanel()
	{
		MainFilmstackPanel self = this;
		m_tabPanel = new JTabbedPane();
				
		m_buttonPanel = new JPanel();
		gbl = new GridBagLayout();
		m_buttonPanel.setLayout(gbl);
		// gbl and m_buttonPanel must exist before this call; rebuildButtons goes through
		// layoutStrut, which creates the shared gbc on first use.
		rebuildButtons();
		m_scrollPanel = new JScrollPane();
		m_scrollPanel.setPreferredSize(new Dimension(300, 200));
		m_scrollPanel.setMinimumSize(new Dimension(300, 200));
		m_scrollPanel.setViewportView(m_buttonPanel);
		m_scrollPanel.setBorder(Constants.getTitledBorder("Ambient", null));
		
		this.setBorder(Constants.getBorder(1, "Filmstack"));
		this.setLayout(new BorderLayout());
		this.add(m_tabPanel);
		m_tabPanel.add("Filmstack", m_scrollPanel);
		
		m_popup = new JPopupMenu();
		JMenuItem item = Handler.instance().createMenuItem("Change Ambient", -1, -1, "Change ambient material");
		m_popup.add(item);
		
		item.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				self.firePropertyChange(AMBIENT_CHANGE, 0, 1);				
			}
		});
		m_scrollPanel.addMouseListener(new MouseInputAdapter()
		{
			public final void mousePressed(MouseEvent mouseevent)
			{
				if (SwingUtilities.isRightMouseButton(mouseevent))
				{
					// Popup opens 10 pixels right of and below the right-click point inside the
					// ambient scroll pane.
					m_popup.show(m_scrollPanel, mouseevent.getX() + 10, mouseevent.getY() + 10);
				}
			}
		});

	}
	
	/**
	 * Must be called before removeCameraPanel, which uses the m_imageScrollPanel created here.
	 */
	public void addCameraPanel(TFWebcamViewerPanel panel)
	{
		m_camPanel = panel;
		m_imageScrollPanel = new JScrollPane();
		m_imageScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		m_imageScrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		m_imageScrollPanel.setPreferredSize(new Dimension(300, 200));
		m_imageScrollPanel.setMinimumSize(new Dimension(300, 200));
		m_imageScrollPanel.setViewportView(m_camPanel);
		m_tabPanel.add("Camera", m_imageScrollPanel);		
	}
	
	public TFWebcamViewerPanel removeCameraPanel()
	{
		// Takes the camera view out of both the tab and its scroll pane and hands it back so the
		// caller can place it elsewhere.
		m_tabPanel.remove(m_imageScrollPanel);		
		m_imageScrollPanel.remove(m_camPanel);
		return m_camPanel;
	}
	
	public void updateOrderSearch(int nLayers)
	{
		if (m_flmLinkPanel != null)
			m_flmLinkPanel.updateChangedLayerLinks(nLayers);
	}
	
	public void setMeasSpectraModel(MeasSpectraTableModel model)
	{
		m_measModel = model;
	}
	
	/**
	 * Clears the button panel, puts the strut back at row 0 and adds each pool button at row
	 * m_numButtonLayers - i, so higher layers sit higher; with 10 buttons the substrate lands on
	 * row 10 and Layer 9 on row 1. The first call creates every button; later calls create only
	 * indices at or past the current pool size and reuse the rest. New buttons stay hidden until
	 * updateButtonLabels shows them.
	 */
	private void rebuildButtons()
	{
		m_buttonPanel.removeAll();
		layoutStrut(1);
		
		// gbc is shared with layoutStrut, which just set fill, anchor, gridheight and weighty for
		// the strut, so the button values are set again here.
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.gridheight = 1;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;		
		gbc.ipady = 5;
		
		int createNewButtons = 0;
		if (m_buttonsArray == null)
		{
			m_buttonsArray = new ArrayList(m_numButtonLayers);
			createNewButtons = 1;
		}
			
		int c = m_buttonsArray.size();
		for (int i = 0; i < m_numButtonLayers; i++)
		{
			JButton btn = null;
			if (createNewButtons == 1 || c != 0 && i >= c)
			{
				btn = new JButton();
				btn.setFont(button_fnt);
				btn.setBackground(button_clr);
				btn.setVisible(false);				

				if (i == 0) 
				{
					btn.setText("Substrate");					
					btn.setPreferredSize(new Dimension(210, 20));
					btn.setMinimumSize(new Dimension(210, 20));
					btn.setMaximumSize(new Dimension(210, 20));
				}
				else 
				{
					btn.setText("Layer " + String.valueOf(i));
					btn.setPreferredSize(new Dimension(165, 20));
					btn.setMinimumSize(new Dimension(165, 20));
					btn.setMaximumSize(new Dimension(165, 20));
				}
				m_buttonsArray.add(btn);
			}
			else btn = (JButton)m_buttonsArray.get(i);
			
			gbc.gridy = m_numButtonLayers - i;
			gbl.setConstraints(btn, gbc);
			m_buttonPanel.add(btn);
		}
		
		// Only a pool grown past the initial 10 is validated here; that growth happens in refresh,
		// when the panel may already be on screen.
		if (m_numButtonLayers > 10) m_buttonPanel.validate();
	}
	
	/**
	 * The strut fills row 0 down through gridheight rows with a large vertical weight, taking up
	 * the space of hidden buttons so the visible ones stay at the bottom. updateButtonLabels
	 * passes pool size minus layers: with 10 buttons and 3 layers it spans 7 rows (0 to 6),
	 * exactly where Layers 9 down to 4 are hidden.
	 */
	private void layoutStrut(int gridheight)
	{
		if (strut == null)
		{
			strut = new JPanel();
		}
		else
		{
			m_buttonPanel.remove(strut);
		}
		
		strut.setMinimumSize(new Dimension(135, 30));
		strut.setPreferredSize(new Dimension(135, 20));
		// Created lazily because the first call comes from rebuildButtons during construction,
		// before gbc is set anywhere else.
		if (gbc == null)
			gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = gridheight;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weighty = 30D;
		gbl.setConstraints(strut, gbc);
		m_buttonPanel.add(strut);		
	}
	
	public void addListener(ActionListener al)
	{
		m_action = al;
		setButtonListeners(false);
	}
	
	/**
	 * With reset the listener is removed before it is added, so buttons that already had it do not
	 * get it twice after a rebuild, while new buttons get it once.
	 */
	private void setButtonListeners(boolean reset)
	{
		JButton btn;
		for (Iterator iterator = m_buttonsArray.iterator(); iterator.hasNext();)
		{			
			btn = (JButton)iterator.next();
			if (reset)
				if (m_action != null)
					btn.removeActionListener(m_action);
			btn.addActionListener(m_action);
		}
	}
	
	public FilmstackTablePanel getFilmTablePanel()
	{
		return m_flmPanel;
	}
	
	/**
	 * Full install of a stack. On the first call the Parameters, Links, Conditions and Tolerance
	 * tabs are created; later calls point the existing panels at the new stack. Links and RT
	 * Conditions exist only when the feature level is above 1. The database record with the
	 * stack's name is then shown, or, if none exists, the user is offered a save.
	 */
	public void setFilmstack(FilmStack stack)
	{
		m_flm = stack;
		// Runs before m_flmPanel exists on the first call, so the table update inside refresh is
		// skipped then; the table model built next reads m_flm directly.
		refresh();
		if (m_flmPanel == null)
		{
			FilmstackTableModel model = new FilmstackTableModel(m_flm);
			m_flmPanel = new FilmstackTablePanel(model);
			m_flmPanel.addPropertyChangeListener(FilmstackTableModel.PARAMETER_CHANGE_PROPERTY, new PropertyChangeListener()
			{

				public final void propertyChange(PropertyChangeEvent propertychangeevent)
				{
					// Button labels include layer thickness, so a parameter edit in the table
					// relabels them before the change is passed on to this panel's listeners.
					refresh();
					firePropertyChange(FilmstackTableModel.PARAMETER_CHANGE_PROPERTY, 0, 1);
				}
				
			});
			if (m_measModel != null)
				m_flmPanel.setMeasurementModel(m_measModel);
			m_tabPanel.add("Parameters", m_flmPanel);			
		}
		else
		{
			m_flmPanel.getTableModel().setFilmstack(m_flm);
		}
		
		if (ConfigurationManager.instance().getFeatureLevel() > 1)
		{
			if (m_flmLinkPanel == null)
			{
				m_flmLinkPanel = new FilmstackLinksPanel(m_flm);
				m_tabPanel.add("Links", m_flmLinkPanel);
			}
			else m_flmLinkPanel.setFilmstack(m_flm);
				
			if (m_flmCondPanel == null)
			{
				m_flmCondPanel = new FilmstackConditionsPanel(m_flm);
				m_tabPanel.add("RT Conditions", m_flmCondPanel);
				// Condition changes are forwarded under the same parameter-change name as table
				// edits, so one listener covers both.
				m_flmCondPanel.addPropertyChangeListener("state_changed", new PropertyChangeListener()
				{
					public final void propertyChange(PropertyChangeEvent pce)
					{					
						firePropertyChange(FilmstackTableModel.PARAMETER_CHANGE_PROPERTY, 0, 1); 
					}
				});
			} else m_flmCondPanel.setFilmstack(m_flm); 
		}
		//ThicknessTolerance
		if (m_tolerancePanel == null)
		{
			m_tolerancePanel = new ThicknessToleranceTablePanel(new ThicknessToleranceTableModel(m_flm));
			m_tabPanel.add("Thickness Tolerance", m_tolerancePanel);
		}
		else
		{
			m_tolerancePanel.getModel().setFilmstack(m_flm);
		}
	
		DbRecord rec = DbManager.instance().getRecord("Filmstack", m_flm.getName());
		if (rec != null)
		{
			setRecord(rec);			
		}
		else
		{
			String[] text = new String[7];
			text[0] = "Filmstack " + m_flm.getName() +" record is not found in the database";
			text[1] = "This happens in the cases when the data (e.g. recipes) are transferred/imported";
			text[2] = "And can cause problems during the execution of other tasks";
			text[3] = "It is recomended that you import referenced filmstack or create the new filmstack";
			text[4] = "And save it to database";
			text[5] = "After you have filmstack in the database, please repeate the last action, e,g, loading of the recipe";
			text[6] = "Do you want to save the Filmstack to the database now?";		    	
			String[] buttons = {"Save filmstack NOW", "Skip"};
			int retval = Handler.instance().popOptionDialog(text, "title", "warning", buttons, buttons[0]);
			// A return of 0 is the first button, "Save filmstack NOW"; any other value skips
			// saving.
			if (retval == 0)
			{
				String[] message = new String[1];
				retval = DbManager.instance().saveItem("Filmstack", m_flm.getName(), m_flm, m_flm.getComment());
				// saveItem returns 0 on success; only then is the category committed and the
				// record re-read and shown in the Record tab.
				if (retval == 0)
				{
					DbManager.instance().commit("Filmstack");
					message[0] = "Filmstack is saved successfully";
					Handler.instance().popMessage(message, "Filmstack saved", "info");
					DbRecord rec2 = DbManager.instance().getRecord("Filmstack", m_flm.getName());
					setRecord(rec2);
				}
				else if (retval != -3) // a refusal of the read-only store was told already
				{
					message[0] = "Problem saving filmstack - see log for details";	
					Handler.instance().popMessage(message, "Problem saving", "error");
				}
			}
		}
		// Relies on the border set in the constructor by Constants.getTitledBorder being a
		// TitledBorder.
		TitledBorder tb = (TitledBorder)m_scrollPanel.getBorder();
		tb.setTitle("Ambient: " + m_flm.getAmbient().getName());
	}
	
	/**
	 * Lighter install: only the buttons, table refresh and ambient title are updated, with no
	 * database lookup; the links, conditions and tolerance panels are not pointed at the new
	 * stack.
	 */
	public void setCachedFilmstack(FilmStack stack)
	{
		m_flm = stack;
		refresh();
		TitledBorder tb = (TitledBorder)m_scrollPanel.getBorder();
		tb.setTitle("Ambient: " + m_flm.getAmbient().getName());
	}
	
	/**
	 * rec must not be null. The Record tab is shown from the first call.
	 */
	public void setRecord(DbRecord rec)
	{
		if (m_flmIdPanel.getParent() == null)
		{
			m_tabPanel.add("Record", m_flmIdPanel);
		}
		m_flmIdPanel.m_idPanel.loadRecord(rec);
		// the comment is read-only for a restricted record of another owner
		String user = ConfigurationManager.instance().getProperty("name");
		// Access level 0 keeps the comment editable even for another owner's record with m_access
		// 1.
		if (rec.m_access == 1 && !user.equals(rec.m_owner)
				&& ConfigurationManager.instance().getAccessLevel() != 0)
			m_flmIdPanel.ta_comment.setEditable(false);
		else
			m_flmIdPanel.ta_comment.setEditable(true);
		m_flmIdPanel.ta_comment.setText(rec.m_comment);
	}
	
	/**
	 * A stack with no record yet (setRecord not called) gives the fields of a new record.
	 */
	public void getRecord(DbRecord rec)
	{
		// Fields come from the info panel and the comment from the text area, so the caller's
		// record is filled in place.
		m_flmIdPanel.m_idPanel.saveRecord(rec);
		rec.m_comment = m_flmIdPanel.ta_comment.getText();
	}
	
	/**
	 * The comment of the record panel; empty for a stack with no record yet.
	 */
	public String getFilmstackComment()
	{
		return m_flmIdPanel.ta_comment.getText();
	}

	/**
	 * Needs m_flm set. newnum counts the layers plus the substrate: a stack with 12 layers gives
	 * 13, which exceeds 10, so the pool is rebuilt to 13 buttons and listeners are re-attached.
	 */
	private void refresh()
	{
		int newnum = m_flm.getNumLayers() + 1;
		String name = m_flm.getName();
		// A blank name leaves the previous border title in place.
		if (StringUtils.isNotBlank(name))
		{
			name = "Filmstack: " + name;
			setBorder(Constants.getBorder(1, name));
		}
			
		if (newnum > m_numButtonLayers)
		{
			m_numButtonLayers = newnum;
			rebuildButtons();			
			setButtonListeners(true);
		}
		updateButtonLabels(m_flm);
		if (m_flmPanel != null)
			m_flmPanel.getTableModel().updateTable();
		
	}
	
	public FilmStack getFilmstack()
	{
		return m_flm;
	}
	
	/**
	 * Builds <filmstack> with a <name> child, then a <calc_parameter> and a <display_parameter>
	 * element each holding one <name> per parameter; a group with no names is left out.
	 */
	public Element getXMLProperties()
	{
		Element flmroot = new Element("filmstack");
		flmroot.addContent(new Element("name").setText(m_flm.getName()));
		ArrayList pars = m_flm.getCalcNames();
		if (!pars.isEmpty()) 
		{
			Element root = new Element("calc_parameter");
			for (Iterator iterator = pars.iterator(); iterator.hasNext();) {
				String name = (String) iterator.next();
				root.addContent(new Element("name").setText(name));
			}
			flmroot.addContent(root);
		}
		
		pars = m_flm.getDisplayedNames();
		if (!pars.isEmpty()) 
		{
			Element root = new Element("display_parameter");
			for (Iterator iterator = pars.iterator(); iterator.hasNext();) {
				String name = (String) iterator.next();
				root.addContent(new Element("name").setText(name));
			}
			flmroot.addContent(root);
		}
		return flmroot;
	}
	
	/**
	 * The stack is loaded fresh from the database by name, so nothing changes if it is not found.
	 * Flags are only turned on, never off, so parameters not listed keep the flags stored with the
	 * stack. setFilmstack then runs the full install, including the record check.
	 */
	public void setXMLProperties(Element element)
	{
		String name = element.getChildTextTrim("name");
		FilmStack fs = (FilmStack) DbManager.instance().getItem("Filmstack", name);
		if (fs == null) return;
		
		// Every calc_parameter element is read, not just the first.
		List list = element.getChildren("calc_parameter");
		if (!list.isEmpty()) 
		{
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Element elt = (Element) iterator.next();
				for (Iterator it = elt.getChildren("name").iterator(); it.hasNext();) {
					Parameter par = fs.getParameterByName(((Element) it.next()).getTextTrim(), true);
					// Names no longer found in the stack give null and are skipped.
					if (par != null)
						par.setCalculate(true);
				}
			}
		}
		
		list = element.getChildren("display_parameter");
		if (!list.isEmpty()) 
		{
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Element elt = (Element) iterator.next();
				for (Iterator it = elt.getChildren("name").iterator(); it.hasNext();) {
					Parameter par = fs.getParameterByName(((Element) it.next()).getTextTrim(), true);
					if (par != null)
						par.setDisplayed(true);
				}
			}
		}
		setFilmstack(fs);
	}
	
	/**
	 * Matches by identity: returns 0 for the substrate button, i for layer i (stack index i-1),
	 * and -1 for any button not in the pool.
	 */
	public int matchLayer(JButton btn)
	{
		int size = m_buttonsArray.size();
		for (int i = 0; i < size; i++)
			if (m_buttonsArray.get(i) == btn)
				return i;
		return -1;
	}
	
	/**
	 * Button 0 shows the substrate name; button i shows layer i-1's material, thickness and unit,
	 * its material type as tooltip, and an icon when its search type is not 0. Buttons above the
	 * layer count are hidden.
	 */
	private void updateButtonLabels(FilmStack stack)
	{
		int nLayers = stack.getNumLayers();
		String name = stack.getSubstrate().getName();	
		((JButton)m_buttonsArray.get(0)).setText("Substrate: "+name);
		((JButton)m_buttonsArray.get(0)).setVisible(true);
		int mccount = m_buttonsArray.size();
		Thickness thick = new Thickness();
		int m_unit = thick.getDefaultUnit();
		for (int i = 1; i < mccount; i++) {
			
			JButton btn = (JButton)m_buttonsArray.get(i);
			if (i <= nLayers)
			{			
				Parameter pt = stack.getLayer(i - 1).getThicknessParam();
				btn.setText(stack.getLayer(i - 1).getMaterial().getName() + " (" + pt.getDisplayValue() + pt.getUnitLabel() + " )");
				String m_type = stack.getLayer(i - 1).getMaterial().getMaterialType();				
				btn.setToolTipText("Material: "+m_type);
				int searchtype = stack.getLayer(i - 1).getSearchType();
				if (searchtype != 0)			
					btn.setIcon(Handler.instance().getImage("order_mini.gif"));
				else
					btn.setIcon(null);
				btn.setVisible(true);
			}
			else
				btn.setVisible(false);
		}
			
		// The strut spans the hidden rows; see layoutStrut for a worked case.
		layoutStrut(mccount - nLayers);
	}
	
	/**
	 * Does nothing without a stack. Anisotropic materials first ask for a crystal orientation and
	 * turn the stack into an anisotropic one; others become a homogeneous layer. The layer goes on
	 * top when the stack is empty or top is set; otherwise the user picks a position.
	 */
	public void insertLayer(Material mat, boolean top)
	{  
		if (m_flm == null) return;
		Homogen homo = null;
		int nLayers = m_flm.getNumLayers();
		boolean loop = true;
		String thickness = null;
		while(loop)
		{
			String[] message1 = new String[2];
			message1[0]= "Please Input Thickness for the "+mat.getName()+" Layer ";						
			message1[1]= "Thickness  is IN ANGSTROMS";				
			thickness = Handler.instance().popInputDialog(message1, "Thickness Input", "info");
			String[] message2 = null;
			// result stays 1 for non-empty input, ending the loop; for empty or cancelled input
			// the confirm dialog decides, and a return of 0 asks again.
			int result = 1;
			if (thickness == null || thickness.equals(""))
			{
				message2 = new String[2];
				message2[0]= "To Add a Layer Thickness value is Required";
				message2[1]= "Do You Want to Continue";
				result = Handler.instance().popConfirmDialog(message2, "Thickness Input Failed", "YES_NO", 2);
			}
			
			if (result == 0) continue;
			else loop = false;
		}
	    
		if (thickness != null)
		{		
			try 
			{ 
				// Text that cannot be parsed ends the method at the NumberFormatException catch,
				// with no message and the stack unchanged.
				double thVal = UtilsLeo.stringToDouble(thickness); 
				if (mat instanceof AnisotropicMaterial)
				{
					AnisotropicMaterial m = (AnisotropicMaterial)mat;
					AnisoHomogenLayer anl = new AnisoHomogenLayer(mat, thVal);
					CrystalOrientationDialog dlg = 
						new CrystalOrientationDialog(UtilsLeo.getFrame(), true);
					dlg.setAnisotropyType(m.getType());
					dlg.setVisible(true);
					// The modal dialog has returned here; if it is still displayable its choices
					// are used (type 12 with a special orientation, or type 11 with three Euler
					// angles) and it is then disposed; otherwise type 11 with all angles 0 is set
					// and a warning shown.
					if (dlg.isDisplayable())
					{
						if (dlg.isSpecialOrientation())
						{
							anl.setSpecialOrientation(dlg.getSpecialOrientation());
							anl.setType(12);
						}
						else
						{
							anl.setType(11);							
							double[] euler = dlg.getEulerAngles();
							anl.setOrientation(euler[0], euler[1], euler[2]);
						}
						dlg.dispose();
					}
					else 
					{
						String[] text = new String[3];						
						text[0] = "Setting default orientation - all Euler angles are zero, i.e.";
						text[1] = "Crystal axes are colinear with the laboratory coordinate system";
						text[2] = "Orientation can be later changed in the Layer dialog";
						Handler.instance().popMessage(text, "Default orientation setting", "warning");
						anl.setType(11);
						anl.setOrientation(0, 0, 0);	
					}
					homo = anl;
					// m_flm is replaced by a new anisotropic stack here. The table, links,
					// conditions and tolerance panels are re-pointed at it.
					m_flm = new AnisoFilmStack(m_flm);
					if (m_flmPanel != null) m_flmPanel.getTableModel().setFilmstack(m_flm);
					if (m_flmLinkPanel != null) m_flmLinkPanel.setFilmstack(m_flm);
					if (m_flmCondPanel != null) m_flmCondPanel.setFilmstack(m_flm);
					if (m_tolerancePanel != null) m_tolerancePanel.getModel().setFilmstack(m_flm);
				}
				else homo = new Homogen(mat, thVal);								
			}
			catch(NumberFormatException e) { return; }
		}
		
		if (homo != null)
		{
		    // Index nLayers is past the current top layer, so the new layer becomes topmost.
		    if(nLayers==0 || top)
		    {
		        m_flm.insertLayer(nLayers,homo);  //TOP		    
		    }
		    else
		    {
		    	String message1[] = new String[3];
		    	message1[0] = "Select the Position";
		    	message1[1] = "to Insert "+mat.getName()+" Layer ";
		    	message1[2] = "Count Starts from the Substrate";
				
				// Entry i means "on top of" the substrate for i = 1, or of stack layer i-2
				// otherwise; picking "2 (on top of X layer)" gives cnt 2 and inserts at index 1,
				// just above the first layer.
				String item[] = new String[nLayers];
				int cnt = 1;
				String str = null;
				String name = null;
				for(int i=1;i<=nLayers;i++)
				{
					if(i==1)
					{
						String sub = m_flm.getSubstrate().getName();
						name = "  (on top of "+sub+" substrate)";
					}
					else 
					{
						String mat1 = m_flm.getLayer(i-2).getMaterial().getName();
						name = "  (on top of "+mat1+" layer)";
					}
					str = Integer.toString(i);
					str = str+name;					
					item[i-1] = str;
				}
				
				str = Handler.instance().popInputSelectDialog(message1, "Layer Position Selection", item, item[0]);
				if (str != null) 
				{
					try 
					{
						// The position is read from the first two characters, trimmed, so "3  (on
						// top ..." gives 3 and "12  (on top ..." gives 12.
						String s = str.substring(0,2).trim();
						cnt = Integer.parseInt(s);   
					}
					catch(NumberFormatException e)
					{
						log.error("Incorrect layer number", e);
						return;
					}
					m_flm.insertLayer(cnt-1,homo);	    
				}
		    }
		    // Runs even when the position dialog was cancelled, leaving the stack unchanged.
		    refresh();
		}
		else
		{
			String[] message2 = new String[2];
			message2[0]= "Failure to Add a layer of "+mat.getName()+" -- Thickness Not Specified";
			message2[1]= "FilmStack is Left Unchanged";						
        	Handler.instance().popMessage(message2, "Add Layer Is Ignored", "error");
        }
	}
	
	/**
	 * Needs a stack to be set. A single layer is removed without asking; with more, the user picks
	 * one from a list numbered from the substrate.
	 */
	public void removeLayer()
	{ 
		int nLayers=m_flm.getNumLayers();		
		if(nLayers==0) return;
		else if (nLayers==1){
			m_flm.removeLayer(0); //1st Layer
			refresh();
		    return;
		}		
		int cnt=1;
		String str="";
		String name = null;
		String[] message1 = new String[2];
		message1[0]= "Select the Layer to Remove";						
		message1[1]= "Count Starts from the Substrate";
				
		String item[] = new String[nLayers];
		for(int i=1; i<=nLayers; i++)
		{
			String mat = m_flm.getLayer(i-1).getMaterial().getName();
			name = "  "+mat+" layer";
			str = Integer.toString(i);
			str = str+name;
			item[i-1] = str;
		}
		
		str = Handler.instance().popInputSelectDialog(message1, "Layer Position Selection", item, item[0]);				
		if (str != null)		
		{
			try 
			{
				// Same two-character number reading as in insertLayer; entry n removes stack index
				// n-1.
				String s = str.substring(0,2).trim();
				cnt = Integer.parseInt(s);
			}
			catch (NumberFormatException e)
			{
				log.error("removeLayer:NumberFormatException", e); return;
			}
			m_flm.removeLayer(cnt-1);
			refresh();
		}
	}
	
	/**
	 * Opens the panel with no stack in a dialog, showing the empty button column and the ambient
	 * popup.
	 */
	public static void main(String args[])
	{
		Handler.instance().configureLog();
		JDialog dlg = new JDialog(new Frame());
		UtilsLeo.sizeDialog(dlg);
		UtilsLeo.centerDialog(dlg);
		dlg.getContentPane().setLayout(new BorderLayout());
		MainFilmstackPanel mfp = new MainFilmstackPanel();		
		dlg.getContentPane().add(mfp);		
		dlg.pack();
		dlg.setVisible(true);		
	}
	
	/**
	 * Record tab content: the record info panel fills the top row and a scrolled comment area sits
	 * below it, both stretching with the same weights.
	 */
	final class RecordPanel extends JPanel
	{		
		RecordInfoPanel m_idPanel = new RecordInfoPanel();
		JTextArea ta_comment;
		RecordPanel()
		{
			super(true);
			setBorder(Constants.getBorder(2, ""));
			GridBagLayout gbl = new GridBagLayout();
			setLayout(gbl);		
			// Insets of 10 above and below here; the same constraints object is then moved to row
			// 1 with smaller insets for the comment area.
			GridBagConstraints gbc = new GridBagConstraints(0, 0,
					1, 1, 1.0d, 1.0d,
				 	GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				 	new Insets(10, 5, 10, 5), 0, 0);
			gbl.setConstraints(m_idPanel, gbc);
			add(m_idPanel);
			
			ta_comment = new JTextArea();
			
			JScrollPane pan = Handler.instance().createScrolledComponent(120, 100, ta_comment, "Comments");
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.SOUTH;
			gbc.insets = new Insets(5, 5, 5, 5);
			gbl.setConstraints(pan, gbc);		
			add(pan);		
		}
	}
}
