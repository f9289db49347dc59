/*
 * Lays out a tab as a grid: a left column panel holding picture information and, to its right, a
 * scroll pane whose view is the composite image. The constructor places the left panel in cell
 * (0,0) through the inherited gbl and gbc. addPanel must then receive a JScrollPane whose view is
 * a CompositePicturePanel, because it casts to both and keeps that view in m_compImage. Size
 * queries start from a given size and subtract margins, insets and the left panel's width. Several
 * methods return null, false or their input unchanged until a composite image has been added.
 */
package lordano.image.picture;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import lordano.image.CompositeImageAbstact;
import lordano.image.ImagePanelAbstract;
import lordano.image.TabPanelImageAbstract;

/**
 * Panel containing composite image and picture info panel
 */
public class TabPanePicture extends TabPanelImageAbstract {
    /**
     * Left column container, created once in the constructor; addPanel adds the PictureInfoPanel
     * to it.
     */
    private JPanel m_leftPanel;
    private CompositeImageAbstact m_compImage;
    /**
     * Constraints and layout for the children of m_leftPanel, kept apart from the inherited gbc
     * and gbl that place this panel's own children.
     */
    GridBagConstraints gbc_l;
    GridBagLayout gbl_l;

    public TabPanePicture(String title) {
        super(0, title);
        m_leftPanel = new JPanel();
        gbl_l = new GridBagLayout();
        m_leftPanel.setLayout(gbl_l);
        // Cell (0,0) spanning 1x1 with weights 1, anchor 11 (GridBagConstraints.NORTH), fill 1
        // (BOTH) and 5-pixel insets on every side; addPanel reuses it for the info panel.
        gbc_l = new GridBagConstraints(0, 0, 1, 1, 1, 1, 11, 1, new Insets(5, 5, 5, 5), 0, 0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Fill 1 is GridBagConstraints.BOTH, so the left panel stretches over its whole cell.
        gbc.fill = 1;
        gbl.setConstraints(m_leftPanel, gbc);
        add(m_leftPanel);
    }

    /**
     * Checks by identity whether m_leftPanel is currently a direct child; this turns false after
     * removeComponent(0).
     */
    public boolean hasLeftPanel() {
        boolean exists = false;
        int numComps = super.getComponentCount();
        for (int x = 0; x < numComps; x++) {
            if (m_leftPanel == super.getComponent(x)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    public void addPanel(JComponent panel) {
        // Throws ClassCastException if panel is not a JScrollPane or its view is not a
        // CompositeImageAbstact; the cast further down also requires a CompositePicturePanel.
        JScrollPane jsp = (JScrollPane) panel;
        m_compImage = (CompositeImageAbstact) jsp.getViewport().getView();
        ImagePanelAbstract iml = m_compImage.getImagePanel();
        // The info panel is built from the same ImagePlus that the composite image's image panel
        // shows, and it prefers a size of 200 by 300.
        PictureInfoPanel m_picinfoPan = new PictureInfoPanel(iml.getImagePlus());
        m_picinfoPan.setPreferredSize(new Dimension(200, 300));
        gbl_l.setConstraints(m_picinfoPan, gbc_l);
        m_leftPanel.add(m_picinfoPan);
        ((CompositePicturePanel) m_compImage).setReference(this);
        // Column 1, spanning three columns, anchored at center (10) with full weights and filling
        // both ways, so the scroll pane takes the space to the right of the left panel.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = 10;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbl.setConstraints(jsp, gbc);
        add(jsp);
    }

    /**
     * Delegates to the composite image; returns false while none has been added.
     */
    public boolean canEnlarge(int width, int height) {
        boolean used = false;
        if (m_compImage != null) {
            used = m_compImage.canEnlarge(width, height);
        }
        return used;
    }

    /**
     * Index 0 removes the left panel, index 1 removes every direct JScrollPane child, and any
     * other index only revalidates and repaints.
     */
    public void removeComponent(int index) {
        if (index == 0) {
            if (m_leftPanel != null) {
                remove(m_leftPanel);
            }
        } else if (index == 1) {
            int numComps = super.getComponentCount();
            Component comp;
            // The loop runs from the last child down, so when remove shifts later children down,
            // no index still to be visited is affected.
            for (int x = numComps - 1; x >= 0; x--) {
                comp = super.getComponent(x);
                if (comp instanceof JScrollPane) {
                    remove(comp);
                }
            }
        }
        validate();
        repaint();
    }

    /**
     * Index 0 gives the composite image and index 1 the last PictureInfoPanel inside the left
     * panel; any other index, or no match, gives null.
     */
    public JComponent getPanel(int index) {
        JPanel jcomp = null;
        Component comp;
        int numComps;
        if (index == 0) {
            jcomp = m_compImage;
        } else if (index == 1) {
            numComps = m_leftPanel.getComponentCount();
            for (int x = 0; x < numComps; x++) {
                comp = m_leftPanel.getComponent(x);
                if (comp instanceof PictureInfoPanel) {
                    jcomp = (PictureInfoPanel) comp;
                }
            }
        }
        return jcomp;
    }

    /**
     * Asks the composite image for its viewport size within the space that
     * getAvailableCompositePanelSize leaves, then takes 10 off each direction of that result.
     */
    public Dimension getAvailableViewportSize(Dimension viewSize) {
        Dimension remSize = viewSize;
        if (m_compImage != null) {
            Dimension availSize = m_compImage.availableViewportSize(getAvailableCompositePanelSize(viewSize));
            // remSize and availSize now refer to the same Dimension, so the next two lines cut its
            // width and height by 10 each; for example, 600x400 becomes 590x390.
            remSize = availSize;
            availSize.width -= 10;
            remSize.height -= 10;
        }
        return remSize;
    }

    /**
     * Revalidates the composite image, if there is one, and then this panel.
     */
    public void updateZoom() {
        if (m_compImage != null) {
            m_compImage.validate();
        }
        validate();
    }

    /**
     * Starts 10 pixels smaller in each direction, then subtracts this panel's insets, the left
     * panel's width and side insets when it is attached, and the composite image's insets.
     * Example: 800x600 with zero insets and a 210-wide left panel gives 580x590.
     */
    public Dimension getAvailableCompositePanelSize(Dimension compPanelSize) {
        int remWidth = compPanelSize.width - 10;
        int remHeight = compPanelSize.height - 10;
        Insets ins = getInsets();
        remWidth -= ins.left + ins.right;
        remHeight -= ins.top + ins.bottom;
        if ((hasLeftPanel()) && (m_leftPanel != null)) {
            remWidth -= m_leftPanel.getSize().width;
            ins = m_leftPanel.getInsets();
            remWidth -= ins.left + ins.right;
        }
        if (m_compImage != null) {
            ins = m_compImage.getInsets();
            remWidth -= ins.left + ins.right;
            remHeight -= ins.top + ins.bottom;
        }
        return new Dimension(remWidth, remHeight);
    }

    /**
     * Returns the viewport of the last JScrollPane found among the left panel's direct children,
     * or null when there is none.
     */
    public JViewport getViewport() {
        JViewport jv = null;
        Component comp;
        int numComps;
        if (m_leftPanel != null) {
            numComps = m_leftPanel.getComponentCount();
            for (int x = 0; x < numComps; x++) {
                comp = m_leftPanel.getComponent(x);
                if (comp instanceof JScrollPane) {
                    jv = ((JScrollPane) comp).getViewport();
                }
            }
        }
        return jv;
    }

    public CompositeImageAbstact getCompositePanel() {
        return m_compImage;
    }

    /**
     * Null until addPanel has set the composite image.
     */
    public ImagePanelAbstract getMainImagePanel() {
        ImagePanelAbstract imagePanel = null;
        if (m_compImage != null) {
            imagePanel = m_compImage.getImagePanel();
        }
        return imagePanel;
    }
}
