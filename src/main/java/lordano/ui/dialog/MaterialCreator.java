/*
 * Adds a side panel to the material/layer dialog with two buttons, NKTable and Cache, and a list
 * of the material names held in the current cache. One shared CreatorActionListener handles both
 * buttons and both popup menu items, telling them apart by action command. NKTable toggles the
 * material in MaterialLayerCtrl's shared table between its parametric form and a tabulated form.
 * It keeps the parametric original in m_paramMaterial between presses. Cache stores the table's
 * material under its name and lists the name; double-click or the popup items load a listed
 * material into the table or add it to the plot.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import lordano.core.Ellipsometry.AnisotropicMaterial;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.ParamMaterialBase;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.TabularAnisotropic;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Store.DbManager;
import lordano.ui.controls.MaterialLayerCtrl;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.table.MaterialTableModel;

public class MaterialCreator extends MaterialLayerBaseDialog {
    private JList               lst_Cache;
    private JButton             btn_Cache;
    private JButton             btn_NKTable;
    /**
     * Created as a field initializer, so it exists before the constructor body calls createButton
     * and createMenuItem, which register it on every control.
     */
    private CreatorActionListener m_action = new CreatorActionListener();
    /**
     * Non-null only while the table shows the tabulated form of a parametric material. It holds
     * that original so the next NKTable press restores it; null means the next press tabulates.
     */
    private ParamMaterialBase   m_paramMaterial;
    /**
     * Built at the end of the constructor; the list's mouse listener reads it through
     * creator.pm_Mat at event time, so it is set before any press can reach it.
     */
    private JPopupMenu          pm_Mat;

    public MaterialCreator(Frame parent,boolean ok) {
        super(parent,ok);
        m_sideBar.setType(true);
        final MaterialCreator creator = this;
        JPanel creatorPanel = new JPanel();
        creatorPanel.setLayout(new GridBagLayout());
        creatorPanel.setBorder(Constants.getBorder(2, ""));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.setBorder(Constants.getBorder(2, ""));
        buttonPanel.setPreferredSize(new Dimension(130, 75));
        buttonPanel.setMinimumSize(new Dimension(135-20, 75));
        // The label doubles as the action command, which is the text the listener compares
        // against.
        btn_NKTable = creator.createButton("NKTable","table16.gif");
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        buttonPanel.add(btn_NKTable, gridBagConstraints);
        btn_Cache = creator.createButton("Cache","cache.gif");
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        buttonPanel.add(btn_Cache, gridBagConstraints);
        // The constraints object is reused for every add. Each field is reset here so buttonPanel
        // lands at row 0 of creatorPanel, anchored to the top. This works because GridBagLayout
        // takes a copy of the constraints when a component is added.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        creatorPanel.add(buttonPanel, gridBagConstraints);
        lst_Cache = new JList();
        JScrollPane cacheScrollPane = new JScrollPane();
        cacheScrollPane.setBorder(Constants.getBorder(1, "Cached Materials"));
        cacheScrollPane.setPreferredSize(new Dimension(130, 110));
        cacheScrollPane.setMinimumSize(new Dimension(130, 100));
        lst_Cache.setModel(new LordanoListModel());
        lst_Cache.addMouseListener(new MouseAdapter() {
            // Any mouse press on the list opens the popup, placed 30 px right of and 10 px below
            // the pointer.
            public final void mousePressed(MouseEvent e) {
                creator.pm_Mat.show(lst_Cache, e.getX() + 30, e.getY() + 10);
            }

            public final void mouseClicked(MouseEvent e) {
                // Only a double-click loads a material. The selected name is the key for
                // Cache.MATERIAL in the current cache, and the record found is handed to the
                // controller as the table's material.
                if (e.getClickCount() == 2) {
                    String key = (String) lst_Cache.getSelectedValue();
                    Cache currentCache = CacheMgr.instance().getCurrentCache();
                    Material mat = (Material) currentCache.getRecord(Cache.MATERIAL,key);
                    MaterialLayerCtrl.instance().setMaterial(mat);
                }
            }
        });
        cacheScrollPane.setViewportView(lst_Cache);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        // With REMAINDER height and weighty 1.0, the cache list takes all leftover rows and extra
        // vertical space, while the button panel stays pinned above it.
        gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        creatorPanel.add(cacheScrollPane, gridBagConstraints);
        m_materialTablePanel.addPanel(creatorPanel);
        // Fills the list once from the names already cached. Later entries come only from the
        // Cache button.
        Cache currentCache = CacheMgr.instance().getCurrentCache();
        Collection cacheSet = currentCache.getList(Cache.MATERIAL);
        if (!cacheSet.isEmpty()) {
            String[] cacheStrings = new String[cacheSet.size()];
            // The array is pre-sized, so toArray fills it in place. Every element must be a
            // String, or the copy throws ArrayStoreException.
            cacheSet.toArray(cacheStrings);
            LordanoListModel lstModel = (LordanoListModel) lst_Cache.getModel();
            lstModel.addFreshArray(cacheStrings);
        }
        pm_Mat=new JPopupMenu();
        // Each menu item's action command is its text, matching the "SetToTable" and "AddToPlot"
        // checks in the listener.
        JMenuItem setM = createMenuItem("SetToTable");
        JMenuItem addC = createMenuItem("AddToPlot");
        pm_Mat.add(setM);
        pm_Mat.add(addC);
        super.setTitle("Materials Dialog");
    }

    /**
     * Styled like the base class's menu items. Unlike those, the action command is the label
     * itself rather than a mapped short code.
     */
    private JMenuItem createMenuItem(String txt) {
        JMenuItem mi=new JMenuItem(txt);
        mi.setPreferredSize(new Dimension(102,27));
        mi.setBackground(button_clr);
        mi.setFont(button_fnt);
        mi.setHorizontalTextPosition(SwingConstants.LEADING);
        mi.setBorderPainted(true);
        mi.addActionListener(m_action);
        mi.setActionCommand(txt);
        return mi;
    }

    /**
     * Fixes the button at 110x27 for preferred, minimum and maximum size, loads its icon through
     * Handler, and wires it to the shared listener with its label as command.
     */
    private JButton createButton(String txt,String icon) {
        JButton jb = new JButton(txt);
        jb.setBackground(button_clr);
        jb.setFont(button_fnt);
        jb.setPreferredSize(new Dimension(110, 27));
        jb.setMinimumSize(new Dimension(110, 27));
        jb.setMaximumSize(new Dimension(110, 27));
        jb.setIcon(Handler.instance().getImage(icon));
        jb.setActionCommand(txt);
        jb.addActionListener(m_action);
        return jb;
    }

    public void OK_ActionPerformed() {
        super.OK_ActionPerformed();
    }

    public void setVisible(boolean visible) {
        // When visibleWindowAlt returns false for a show request, the dialog is passed to
        // sizeCenterDialog with 100, 100. The base setVisible then restores the divider positions.
        boolean noRecord = !UtilsLeo.visibleWindowAlt(visible,this);
        if (noRecord)
            if (visible)
                UtilsLeo.sizeCenterDialog(this,100,100);
        super.setVisible(visible);
    }

    /**
     * Standalone launcher: sets up logging, builds a modal dialog, loads the "Si.mat" material
     * from DbManager into the table and shows it. Being modal, setVisible blocks until the dialog
     * is hidden.
     */
    public static void main(String[] args) {
        Handler.instance().configureLog();
        MaterialCreator dlg = new MaterialCreator(UtilsLeo.getFrame(),true);
        dlg.setMaterial((Material)DbManager.instance().getItem("Material","Si.mat"));
        dlg.setVisible(true);
        return;
    }
//****************************************
//  ACTION LISTENER
//****************************************
    final class CreatorActionListener implements ActionListener {
        private MaterialCreator creator;
        CreatorActionListener() {
            super();
            creator=MaterialCreator.this;
        }
        /**
         * Buttons are dispatched by action command. Menu items act on whichever cached material is
         * selected in the list.
         */
        public final void actionPerformed(ActionEvent ae) {
            Object source = ae.getSource();
            String key;

            if (source instanceof JButton) {
                JButton btn = (JButton) source;
                String lbl = btn.getActionCommand();
                if (lbl.equals("NKTable")) {
                    // toggles between the parametric material and its tabulated optical constants
                    if (m_paramMaterial != null) {
                        try {
                            // Hands a clone of the remembered material to the parametric table. If
                            // cloning throws CloneNotSupportedException nothing is restored, yet
                            // the state and label are still reset below.
                            MaterialLayerCtrl.instance().initParamTable((ParamMaterialBase)m_paramMaterial.clone());
                        } catch (CloneNotSupportedException e) {
                        }
                        // Clearing the field sends the next press down the tabulate branch again.
                        m_paramMaterial = null;
                        btn_NKTable.setText("NKTable");
                    } else {
                        JTable mTable = MaterialLayerCtrl.instance().getTable();
                        MaterialTableModel model  = ((MaterialTableModel)mTable.getModel());
                        Material m = model.getMaterial();
                        // A material that is already tabular is left alone: the method returns
                        // without touching m_paramMaterial or the button label.
                        if (m instanceof Tabular || m instanceof TabularAnisotropic) {
                            return;
                        }
                        // The table gets one row per wavelength of the material. For example, 3
                        // wavelengths give 3 entries, each computed at that wavelength.
                        Wavelength[] ws = m.getWavelengths();
                        int n = ws.length;
                        // Anisotropic materials are evaluated with calcAnisOC into a
                        // TabularAnisotropic, all others with calOC into a Tabular. Both keep the
                        // source material's name.
                        if (m instanceof AnisotropicMaterial) {
                            TabularAnisotropic t = new TabularAnisotropic();
                            t.setName(m.getName());
                            for (int i=0; i < n; i++) {
                                t.add(ws[i],((AnisotropicMaterial)m).calcAnisOC(ws[i]));
                            }
                            MaterialLayerCtrl.instance().initTabularTable(t,false);
                        } else {
                            Tabular t = new Tabular();
                            t.setName(m.getName());
                            for (int i=0; i < n; i++) {
                                t.add(ws[i], m.calOC(ws[i]));
                            }
                            MaterialLayerCtrl.instance().initTabularTable(t,false);
                        }
                        // The original is remembered only after the table is switched, which is
                        // what makes the next press take the restore branch. The cast requires
                        // every non-tabular material reaching here to be a ParamMaterialBase.
                        m_paramMaterial = (ParamMaterialBase) m;
                        btn_NKTable.setText("Param.Material");
                    }
                } else if (lbl.equals("Cache")) {
                    // The material is recorded in the current cache under its name, and the name
                    // is added to the list model so the list follows the cache without a reload.
                    JTable mTable = MaterialLayerCtrl.instance().getTable();
                    MaterialTableModel model  = ((MaterialTableModel)mTable.getModel());
                    Material m = model.getMaterial();
                    CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.MATERIAL, m.getName(), m);
                    LordanoListModel lstModel = (LordanoListModel) lst_Cache.getModel();
                    lstModel.addElement(m.getName());
                }
            } else if (source instanceof JMenuItem) {
                String cmd = ((JMenuItem) ae.getSource()).getActionCommand();
                // The key is whatever list entry is selected when the item fires. The same lookup
                // then serves both commands.
                key=(String) lst_Cache.getSelectedValue();
                Cache currentCache = CacheMgr.instance().getCurrentCache();
                Material mat = (Material) currentCache.getRecord(Cache.MATERIAL,key);
                if (cmd.equals("SetToTable")) {
                    MaterialLayerCtrl.instance().setMaterial(mat);
                } else if (cmd.equals("AddToPlot")) {
                    MaterialLayerCtrl.instance().addPlotToChart(mat);
                }
            }
        }
    }

//final class CreatorActionListener

}
