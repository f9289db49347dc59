/*
 * Provides a base Swing panel for one tab, holding a type code (one of the constants) and a name.
 * It gives subclasses a GridBagLayout and a shared constraints object to lay out their components.
 * A file location can add a titled border, and subclasses decide how components are added,
 * fetched, removed, and whether resizing is allowed.
 */
package lordano.image;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

import lordano.utils.Constants;

/**
 * Panel which contains different tabs
 */
abstract public class TabPanel extends JPanel
{
	public final static int IMAGE_TYPE = 0;
	public final static int TABLE_TYPE = 1;
	public final static int CALC_PROGRESS = 2;
	public final static int CHART_TYPE = 3;
	public final static int UNKNOWN_TYPE = -1;

	private int  s_panelType;
	private String s_name;
	protected GridBagLayout gbl;
	protected GridBagConstraints gbc;
	private String m_location;

	public TabPanel(int type, String name)
	{
		s_name = name;
		s_panelType = type;
		preparePanel();
	}

	public void setFileLocation(String loc)
	{
		m_location = loc;
		// A null or empty location leaves the current border unchanged, but the panel is still
		// refreshed and revalidated.
		if(m_location != null)
		{
			if(!StringUtils.isEmpty(m_location))
			{
				this.setBorder( Constants.getTitledBorder(m_location, Constants.lf_control_font));
			}
		}
		this.updateUI();
		this.validate();
	}

	protected void preparePanel()
	{
		this.setBorder( Constants.getBorder(2,""));

		gbl = new GridBagLayout();
		this.setLayout(gbl);

		// Default preferred size is 400 by 300 pixels.
		this.setPreferredSize(new Dimension(400,300));

		// Defaults are cell (0,0), no weight, no fill and 5-pixel insets; subclasses change this
		// shared object before each add.
		gbc = new GridBagConstraints(0,0,1,1,0,0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5,5,5,5),0,0);
	}

	public int getType()
	{
		return s_panelType;
	}

	public String getTabName()
	{
		return s_name;
	}

	abstract public void addPanel(final JComponent p);

	abstract public void removeComponent(int i);

	/**
	 * returns true if tabbed pane can be made larger
	 */
	abstract public boolean canEnlarge(int w,int h);

	/**
	 * By default shrinking is always allowed; subclasses can override this.
	 */
	public boolean canReduce()
	{
		return true;
	}
	
	abstract public JComponent getPanel(int id);
	

}
