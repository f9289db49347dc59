package lordano.image;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Tab panel for TabPanels requiring an additionnal left panel. This class
 * holds a viewport (scroll pane) and a left panel <code>m_leftPanel</code>
 * which can be shown or hidden.
 * 
 */
public class TabPanelImaging extends TabPanelImageAbstract {

    /** UID */
    private static final long serialVersionUID = -592471725570817471L;

    /** Left panel of this tab */
    private JPanel m_leftPanel = new JPanel();

    /** Layout of the left panel */
    GridBagLayout gbl_l = new GridBagLayout();

    /** Constraint of the left panel */
    GridBagConstraints gbc_l;

    Component hstrutForImPanel;

    /** Store the components included in this tab panel */
    private ArrayList m_comp = new ArrayList();

    /**
     * Create a TabPanelImaging object.
     * 
     * @param title  
     *            name of the tab.
     */
    public TabPanelImaging(String title) {
	super(0, title);

	// Configure the left panel
	//---------------------------------
	m_leftPanel.setLayout(gbl_l);

	// The left panel has its own layout and constraint; the first added component takes row 0 and
	// later ones reuse this object with gridy set to 1.
	gbc_l = new GridBagConstraints(0, 0,
		1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
		new Insets(5, 5, 5, 5), 0, 0);

	// Add the panels
	//------------------------------
	// Add the left panel
	gbc.gridx = 0;
	// The left panel occupies column 0 of the tab; the main component added later goes to column
	// 1.
	gbc.gridy = 0;
	gbc.fill = GridBagConstraints.BOTH;
	gbl.setConstraints(m_leftPanel, gbc);
	add(m_leftPanel);
    }

    /**
     * Tell whether the left panel is currently displayed in this tab.
     * 
     * @return true if the left panel is one of the components of this tab
     */
    public boolean hasLeftPanel() {
	boolean b = false;

	// Presence is checked by identity among the tab's children, so this reflects what is shown,
	// not whether the panel exists.
	for (int i = 0, n = super.getComponentCount(); i < n; i++) {
	    if (m_leftPanel == super.getComponent(i)) {
		b = true;
		break;
	    }
	}

	return b;
    }

    /**
     * Toogle the view of left panel.
     *
     */
    public void toggleView() {
	if (hasLeftPanel()) {
	    removeLeftPanel();
	} else {
	    insertLeftPanel();
	}
    }

    /**
     * Remove the left panel.
     *
     */
    public void removeLeftPanel() {
	// Removing the panel shifts the main component towards x = 0 unless a strut takes its place.
	remove(m_leftPanel);

	// take care if CompositePanel already displayed with x = 0
	// we have to add an horizontal strut in the width of the left
	// panel to avoid an x translation
	if (hasCompositePanel()
		&& getCompositePanel().isImageWidthFullyDisplayed()) {

	    // The strut takes the left panel's current width, so the image stays where it was; a panel
	    // never laid out gives a zero-width strut.
	    hstrutForImPanel = Box
		    .createHorizontalStrut(m_leftPanel.getSize().width);

	    // gbc is shared with the superclass and earlier calls, so every field used here is reset
	    // rather than relying on its previous value.
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.weightx = 0;
	    gbl.setConstraints(hstrutForImPanel, gbc);
	    add(hstrutForImPanel);
	}

	validate();
	repaint();
    }

    /**
     * Insert the left panel.
     *
     */
    public void insertLeftPanel() {
	// Guard against adding the left panel twice, which would put it in column 0 beside an existing
	// copy.
	if (!hasLeftPanel()) {

	    // The strut and the left panel both sit in cell (0,0); the strut must go before the panel
	    // is put back.
	    if (hstrutForImPanel != null) {
		remove(hstrutForImPanel);
		hstrutForImPanel = null;
	    }

	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.weightx = 0;
	    gbl.setConstraints(m_leftPanel, gbc);
	    add(m_leftPanel);
	    
	    m_leftPanel.validate();
	    m_leftPanel.repaint();

	    JComponent comp;
	    // Assumes at least one panel was added: get(0) throws on an empty list instead of
	    // returning null.
	    if ((comp = (JComponent) m_comp.get(0)) != null) {
           	    comp.validate();
	    }
	    validate();
	    updateUI();
	    repaint();
	}
    }

    /**
     * Add a panel to this tab.
     * 
     * @param comp  
     *            the panel to add (should be : <code> 
     *            CompositeImagePanel(0) </code>).
     */
    @Override
    public void addPanel(JComponent comp) {
	// Only the first component becomes the main view in column 1; any later one is stacked under
	// the info panel in the left panel.
	if (m_comp.isEmpty()) {
	    JComponent comp2 = comp;
	    // A scroll pane is unwrapped so the composite check below looks at the view it holds.
	    if (comp2 instanceof JScrollPane) {
		comp2 = (JComponent) ((JScrollPane) comp2).getViewport()
			.getView();
	    }

	    ImagePanelAbstract imp;
	    ImageInfoPanel infoP;

	    if (comp2 instanceof CompositeImageAbstact) {
		imp = ((CompositeImageAbstact) comp2).getImagePanel();
		infoP = new ImageInfoPanel(imp.getImagePlus());
		infoP.setPreferredSize(new Dimension(200, 300));
		gbl_l.setConstraints(infoP, gbc_l);
		m_leftPanel.add(infoP);
		((CompositeImagePanel) comp2).setReference(this);
	    }

	    gbc.gridx = 1;
	    gbc.gridy = 0;
	    gbc.anchor = GridBagConstraints.CENTER;
	    gbc.weightx = 1;
	    gbc.weighty = 1;
	    // Spanning three columns with weightx 1 lets the main view take all spare width, while the
	    // left panel keeps weight 0.
	    gbc.gridwidth = 3;
	    gbc.gridheight = 1;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbl.setConstraints(comp, gbc);
	    add(comp);
	} else {
	    // gbc_l still holds row 0 from the constructor; it is changed in place, so the next
	    // component also goes to row 1.
	    gbc_l.gridx = 0;
	    gbc_l.gridy = 1;
	    gbc_l.anchor = GridBagConstraints.SOUTH;

	    gbl_l.setConstraints(comp, gbc_l);
	    m_leftPanel.add(comp);
	}

	m_comp.add(comp);
	validate();
    }

    /**
     * Zoom into the image.
     *
     */
    @Override
    public void updateZoom() {
	if (!hasCompositePanel())
	    return;

	Dimension d = getAvailableCompositePanelSize(this.getSize());

	CompositeImageAbstact compositePanel = getCompositePanel();
	// With the left panel hidden and the zoomed image wider than the room, no strut is needed
	// because the image fills the width anyway.
	if (!hasLeftPanel()
		&& !compositePanel.isZoomedImageWidthFullyDisplayed(d)) {

	    if (hstrutForImPanel != null) {
		remove(hstrutForImPanel);
		hstrutForImPanel = null;
	    }

	    validate();

	} else // add strut only if CompositPanel is not its prefered size 
	if (!hasLeftPanel()
		&& compositePanel.isZoomedImageWidthFullyDisplayed(d)) {

	    // Any old strut is removed and the tab validated before reading the preferred size, so the
	    // new width is not based on the old strut.
	    if (hstrutForImPanel != null) {
		remove(hstrutForImPanel);
		hstrutForImPanel = null;
	    }
	    validate();

	    compositePanel.validate();
	    validate();

	    Dimension prefd = compositePanel.getPreferredSize();

	    // Example: 800 px available, 600 px preferred gives a 200 px strut on the left, keeping
	    // the image where it sat beside the left panel.
	    if (prefd.width < d.width) {
		hstrutForImPanel = Box.createHorizontalStrut(d.width
			- prefd.width);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 1;
		// gridheight 2 differs from the one-row strut made in removeLeftPanel.
		gbc.gridheight = 2;
		gbc.weightx = 0;
		gbl.setConstraints(hstrutForImPanel, gbc);
		add(hstrutForImPanel);

		validate();
	    }
	}
    }

    /**
     * Get the available size for the composit panel.
     * 
     */
    @Override
    public Dimension getAvailableCompositePanelSize(Dimension d) {
	// The 10 px margin matches the one taken in canEnlarge and getAvailableViewportSize.
	int w = d.width - 10;

	int h = d.height - 10;

	Insets insets = getInsets();
	w -= insets.left + insets.right;

	h -= insets.top + insets.bottom;

	// Example: tab 1000 wide, no insets, left panel 200 wide gives 1000 - 10 - 200 = 790 px.
	if (hasLeftPanel() && m_leftPanel != null) {
	    w -= m_leftPanel.getSize().width;
	    insets = m_leftPanel.getInsets();
	    w -= insets.left + insets.right;
	}

	if (hasCompositePanel()) {
	    CompositeImageAbstact panel = getCompositePanel();

	    insets = panel.getInsets();
	    w -= (insets.left + insets.right);
	    h -= (insets.top + insets.bottom);
	}

	return new Dimension(w, h);
    }

    /**
     * Get the available size for the viewport.
     * 
     */
    @Override
    public Dimension getAvailableViewportSize(Dimension d) {
	Dimension dd = d;

	if (hasCompositePanel()) {
	    dd = getCompositePanel().availableViewportSize(
		    getAvailableCompositePanelSize(d));

	    // A further 10 px margin on each axis, on top of the composite panel's own reduction.
	    dd.width -= 10;
	    dd.height -= 10;
	}

	return dd;
    }

    /**
     * Update the tab.
     *
     */
    public void updateTab(Dimension d) {
	Dimension av_d = getAvailableCompositePanelSize(d);

	// The cast throws ClassCastException if the first panel is a JComponent that is not a JPanel.
	JPanel compPanel = (JPanel) getPanel(0);

	if (compPanel instanceof CompositeImageAbstact) {
	    CompositeImagePanel compositePanel = (CompositeImagePanel) compPanel;
	    compositePanel.updateScrollPane(d);
	}
    }

    /**
     * @return the status of the zoom of this tab
     */
    @Override
    public boolean canReduce() {
	boolean b = true;
	JPanel compPanel = (JPanel) getPanel(0);
	if (compPanel instanceof CompositeImageAbstact) {
	    b = ((CompositeImagePanel) compPanel).canReduce();
	}

	return b;
    }

    /**
     * @return the status of the zoom of this tab
     */
    @Override
    public boolean canEnlarge(int w, int h) {
    Dimension tabSize;

	// A scroll-pane-wrapped main view can always grow, since the scroll pane absorbs any size.
	if (m_comp.get(0) instanceof JScrollPane) {
	    return true;
	}

    boolean b;
	JPanel compPanel = (JPanel) getPanel(0);	
	
	if (compPanel instanceof CompositeImageAbstact) {
	    b = ((CompositeImageAbstact) compPanel).canEnlarge(w,h);
	} else {
	    tabSize = this.getSize();
	    double tabWidth, tabHeight;
	    tabWidth = tabSize.getWidth() - 10.0;
	    tabHeight = tabSize.getHeight() - 10.0;

	    if (hasLeftPanel()) {
		tabWidth -= m_leftPanel.getSize().getWidth();
	    }

	    // Enlarging a plain panel only succeeds if it fits the tab minus margin and left panel; on
	    // success its preferred size is set as a side effect.
	    if (w <= tabWidth && h <= tabHeight) {
		compPanel.setPreferredSize(new Dimension(w, h));
		b = true;
	    } else {
		b = false;
	    }
	}

	return b;

    }

    /**
     * Remove the <code>index</code>-th component.
     * 
     * @param index  index of the component to remove.
     */
    @Override
    public void removeComponent(int index) {
	// Out-of-range indexes are ignored; a negative index still throws from ArrayList.remove.
	if (index >= m_comp.size())
	    return;

	JComponent comp = (JComponent) m_comp.remove(index);
	if (comp != null) {
	    if (comp.getParent() == m_leftPanel) {
		m_leftPanel.remove(comp);
	    } else {
		remove(comp);
	    }
	    validate();
	    repaint();
	}
    }

    /**
     * Get the <code>index</code>-th component.
     * 
     * @param index  the index of the component to return.
     * 
     * @return the component (panel) which is not a viewport.
     */
    @Override
    public JComponent getPanel(int index) {
	JComponent jc = null;

	if (index < m_comp.size()) {
	    JComponent comp;
	    if ((comp = (JComponent) m_comp.get(index)) != null) {
		if (comp instanceof JScrollPane) {
		    jc = (JComponent) ((JScrollPane) comp).getViewport()
			    .getView();
		} else {
		    jc = comp;
		}
	    }
	}

	return jc;
    }

    /**
     * Get the viewport component of the tab.
     * 
     * @return the viewport component of the tab.
     */
    @Override
    public JViewport getViewport() {
	JViewport jvp = null;
	JComponent comp;

	// Only a composite panel added directly yields a viewport; a scroll-pane-wrapped one is not
	// unwrapped here, so the result is null.
	if ((comp = (JComponent) m_comp.get(0)) instanceof CompositeImageAbstact) {
	    jvp = ((CompositeImageAbstact) comp).getScrollPane().getViewport();
	}

	return jvp;
    }

    /**
     * Get the imageplus of the tab. (of the first object only)
     * 
     * @return the ImagePlus
     */
    public ImagePlusEigen getImagePlus() {
	ImagePlusEigen imp = null;
	ImagePanelAbstract p;

	if ((p = getMainImagePanel()) != null) {
	    imp = (ImagePlusEigen) p.getImagePlus();
	}

	return imp;
    }

    /**
     * Get the image panel of the tab. (of the first object only)
     * 
     * @return the image panel
     */
    @Override
    public ImagePanelAbstract getMainImagePanel() {
	ImagePanelAbstract ipa = null;
	JComponent comp;

	if ((comp = getPanel(0)) != null) {
	    if (comp instanceof CompositeImagePanel) {
		ipa = ((CompositeImagePanel) comp).getImagePanel();
	    } else if (comp instanceof ImagePanel) {
		ipa = (ImagePanel) comp;
	    }
	}

	return ipa;
    }

    /**
     * @return true if the first panel is a CompositePanel
     */
    public boolean hasCompositePanel() {
	JComponent comp;

	if ((comp = getPanel(0)) != null
		&& comp instanceof CompositeImageAbstact) {
	    return true;
	}

	return false;
    }

    /**
     * Get the composite panel.
     * 
     * @return the composite panel
     */
    @Override
    public CompositeImageAbstact getCompositePanel() {
	CompositeImageAbstact cp = null;
	JComponent comp;

	if ((comp = getPanel(0)) != null
		&& comp instanceof CompositeImageAbstact) {
	    cp = (CompositeImageAbstact) comp;
	}

	return cp;
    }
}
