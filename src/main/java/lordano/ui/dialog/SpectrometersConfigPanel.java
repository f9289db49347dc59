/*
 * Builds a panel for choosing which spectrometer configurations are connected. On the left is a
 * list of configuration names read from HdwConfigCntl under "reflectometers". Add and Remove
 * buttons sit in the middle, a table backed by SpectrometersConfigTableModel is on the right, and
 * a read-only detail panel runs across the top. Selecting a list name fills the detail panel and
 * enables Add, and pressing on a table row records that row and enables Remove. Add and Remove
 * update both the model's ConnectedSpectrometersInfo and MesManagerGeneral, then refresh the
 * table. displayDialog shows the panel in a modal dialog and returns it afterwards so the caller
 * can read getInfo and isChanged.
 */
package lordano.ui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;

import lordano.io.ConnectedSpectrometersInfo;
import lordano.io.MesManagerGeneral;
import lordano.ui.controls.HdwConfigCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.table.ComponentTableCellRenderer;
import lordano.utils.table.SpectrometersConfigTableModel;

/** Dialog panel used to configure the spectrometers.
 * <p>
 * The panel shows all the spectrometers available in the current configuration file,
 * and the user can manually add (or remove) spectrometers.
 */
public class SpectrometersConfigPanel extends JPanel {

    /**
     * Both buttons are assigned inside the ButtonPanel constructor, not here; they start disabled
     * and are enabled by the list and table listeners.
     */
    private JButton btn_add, btn_rmv;
    private JList m_lst;
    private ButtonActionListener m_action;
    /**
     * Holds the connected-spectrometer data shown in the table; getInfo and isChanged both
     * delegate to it.
     */
    private final SpectrometersConfigTableModel m_model;
    /**
     * Row index taken from the table on mouse press; -1 means no row is chosen, and the remove
     * action then does nothing.
     */
    private int m_selectedRow = -1;  // current selected row in list table
    private InfoPanel m_infoPanel;

    /** Constructor.
     * 
     * @param info Connected spectrometers information
     */
    public SpectrometersConfigPanel(final ConnectedSpectrometersInfo info) {
        super(true);

        m_model = new SpectrometersConfigTableModel(info);
        // This listener must exist before ButtonPanel is built, because the ButtonPanel
        // constructor registers it on both buttons; registering it while still null would leave
        // the buttons without a handler.
        m_action = new ButtonActionListener();

        setBorder(Constants.getBorder(2, ""));
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        // The info panel spans all four grid columns across row 0; the list, the button panel and
        // the table share row 1.
        gbc.gridheight = 1; gbc.gridwidth = 4; gbc.gridx = 0; gbc.gridy = 0;
        gbc.insets = new Insets(5, 10, 5, 10); gbc.anchor = GridBagConstraints.CENTER; gbc.fill = GridBagConstraints.BOTH;
        m_infoPanel = new InfoPanel();
        gbl.setConstraints(m_infoPanel, gbc);
        add(m_infoPanel);

        // Row 1 columns: list at 0, buttons at 1, table at 2 spanning two columns.
        gbc.gridwidth = 1; gbc.gridy = 1;

        m_lst = new JList();
        // The cast below assumes createList installs a LordanoListModel on the list.
        JScrollPane scroll = Handler.instance().createList(200, 200, m_lst, "");
        scroll.setBorder(Constants.getBorder(1, "Available Spectrometers"));
        LordanoListModel model = (LordanoListModel)m_lst.getModel();
        // The result is cast to List and its entries become the selectable names; the selection
        // listener later casts each selected value to String.
        List refData = (List)HdwConfigCntl.getInstance().getProperty("reflectometers", null, 1);
        model.addFreshList(refData);
        m_lst.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(final ListSelectionEvent ev) {
                // Add is enabled on any selection change, even when the selection is cleared or
                // blank; the add action checks for a null selection itself.
                btn_add.setEnabled(true);
                final String confName = (String) m_lst.getSelectedValue();
                if (StringUtils.isNotBlank(confName)) {
                    m_infoPanel.loadSpectrometerInfo(confName);
                }                
            }
        });
        gbl.setConstraints(scroll, gbc);
        add(scroll);

        gbc.gridx = 1;
        final ButtonPanel btn_panel = new ButtonPanel();
        gbl.setConstraints(btn_panel, gbc);
        add(btn_panel);
        
        // show the "connected" list
        final SpectrometersConfigPanel owner = this;
        // owner is this panel, captured for the anonymous mouse listener below, which writes
        // m_selectedRow and enables btn_rmv.
        final JTable table = new JTable();
        table.setModel(owner.m_model);
        // Column 0 is capped at 25 pixels and column 2 at 100; column 1 holds the configuration
        // name and column 3 the id written by the add action.
        table.getColumnModel().getColumn(2).setMaxWidth(100);
        table.getColumnModel().getColumn(0).setMaxWidth(25);
        table.setDefaultRenderer(String.class, new ComponentTableCellRenderer(false));
        table.getTableHeader().setBackground(Handler.instance().getButtonBackground());
        table.getTableHeader().setFont(Constants.title_font);
        table.getTableHeader().setBorder(Constants.getBorder(2, ""));
        final JScrollPane scroll_table = Handler.instance().createScrolledComponent(350, 150, table, "");
        table.addMouseListener(new MouseAdapter() {
            public final void mousePressed(MouseEvent ev) {
                // getSelectedRow returns -1 when no row is selected, yet Remove is enabled either
                // way, which leaves the remove action to reject -1.
                owner.m_selectedRow = table.getSelectedRow();
                owner.btn_rmv.setEnabled(true);
            }
        });
        scroll_table.setBorder(Constants.getBorder(1, "Connected Hardware"));
        gbc.gridx = 2; gbc.gridwidth = 2;
        gbl.setConstraints(scroll_table, gbc);
        add(scroll_table);
    }

    /** Returns information on connected spectrometers.
     * 
     * @return Information on connected spectrometers
     */
    public ConnectedSpectrometersInfo getInfo() {
        return m_model.getInfo();
    }
    
    /** Helper flag indicating if data changed.
     * 
     * @return <code>true</code> if information has been modified
     */
    public boolean isChanged() {
        return m_model.isChanged();
    }

    /** Running dialog panel to configure connected spectrometers.
     * 
     * @param info Connected spectrometers information
     * @return Configuration panel with output data
     */
    public static SpectrometersConfigPanel displayDialog(final ConnectedSpectrometersInfo info) {

        SpectrometersConfigPanel panel = new SpectrometersConfigPanel(info);
        JDialog pd = new JDialog(UtilsLeo.getFrame(), true);
        pd.getContentPane().add(panel);
        pd.pack();
        UtilsLeo.centerDialog(pd);
        // The dialog is modal, so this call blocks until the user closes it; only then is the
        // panel returned, holding whatever the model now contains.
        pd.setVisible(true);
        return panel;
    }
    
    //
    //
    // Button panel with Add & Remove actions
    //
    //
    final class ButtonPanel extends JPanel {

        ButtonPanel() {
            super(true);

            GridBagLayout gbl = new GridBagLayout();
            setLayout(gbl);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0; gbc.gridy = 0;
            gbc.gridwidth = 1; gbc.gridheight = 1;
            gbc.insets = new Insets(10, 10, 5, 10);

            // Both buttons are stored in the outer panel's fields so that the list and table
            // listeners can enable them.
            btn_add = Handler.instance().createButton("Add spectrometer", "ArrowOn.gif", 180, 25, new String[]{"Add selected spectrometer configuration", 
        			"To connected spectrometers list"});
            gbl.setConstraints(btn_add, gbc);
            add(btn_add);
            btn_add.setEnabled(false);

            gbc.gridy = 1;
            btn_rmv = Handler.instance().createButton("Remove spectrometer", null, 180, 25, new String[]{"Remove selected spectrometer from connected list"});
            gbl.setConstraints(btn_rmv, gbc);
            add(btn_rmv);
            btn_rmv.setEnabled(false);

            // ButtonActionListener branches on these command strings, so renaming one here needs
            // the same change there.
            btn_add.addActionListener(m_action); btn_add.setActionCommand("add");
            btn_rmv.addActionListener(m_action); btn_rmv.setActionCommand("remove");
        }
    }
    
    //
    //
    // Action processor for buttons
    //
    //
    final class ButtonActionListener implements ActionListener {
        private SpectrometersConfigPanel panel;

        ButtonActionListener() {
            super();
            // Keeps the enclosing panel to reach its list, model, selected row and Remove button.
            panel = SpectrometersConfigPanel.this;
        }

        public final void actionPerformed(final ActionEvent ev) {
            final String cmd = ev.getActionCommand();

            if (cmd.equals("add")) {
                // Null when nothing is selected in the list, in which case Add does nothing.
                Object param = panel.m_lst.getSelectedValue();
                if (param != null) {
                    // The controller type is obtained from the HdwConfigCntl bean
                	String entry = (String)param;
                    // lightType stays 0 for every other controller type, including when property
                    // 12 is missing.
                    int lightType = 0;
                    Integer controllerType = (Integer)HdwConfigCntl.getInstance().getProperty("reflectometers", (String)param, 12);
			        // Controller type 4 defaults to light source type 1
                    if (controllerType != null && controllerType.intValue() == 4)
                    	lightType = 1;
			        // The entry is added to the info before MesManagerGeneral is asked, so the new
			        // row already exists when its id is written below; if MesManagerGeneral
			        // returns null, no id is written.
			        panel.m_model.getInfo().addSpectrometer(entry, lightType, null, 0);
			        String sid = MesManagerGeneral.instance().addSpectrometer(entry);  // add spectrometer to the MesManager
			        if (sid != null) {
			            // Writes the id into column 3 of the last row whose configuration name
			            // matches the entry just added.
			            for (int row = panel.m_model.getRowCount() - 1; row >= 0; row--) {
			                if (entry.equals(panel.m_model.getValueAt(row, 1))) {
			                    panel.m_model.setValueAt(sid, row, 3);
			                    break;
			                }
			            }
			        }
			        // Refreshes the whole table so that the new row appears, with its id if one
			        // was returned.
			        panel.m_model.fireTableDataChanged();
                }
            } else if (cmd.equals("remove")) {
                // The upper bound compares the row with the info's channel count, so a stale
                // selection past the end of the data is ignored.
                if (panel.m_selectedRow != -1 && panel.m_selectedRow < panel.m_model.getInfo().getNumberChannels()) {
			        // The configuration name in column 1 is the key used to remove the entry from
			        // both the info and MesManagerGeneral.
			        String entry = (String)panel.m_model.getValueAt(panel.m_selectedRow, 1); 
			        panel.m_model.getInfo().removeSpectrometer(entry);
			        MesManagerGeneral.instance().removeSpectrometer(entry);
			        // m_selectedRow is cleared after removal, so a later Remove needs a new row
			        // selection.
			        panel.m_selectedRow = -1;
			        panel.btn_rmv.setEnabled(false);
			        panel.m_model.fireTableDataChanged();
                }
            }
        }
    }    

    //
    //
    // Information panel for spectrometer configuration data
    //
    //
    final class InfoPanel extends JPanel {
        /**
         * Read-only fields filled by loadSpectrometerInfo: spectral range, ADC bits, driver name
         * and pixel count.
         */
        JTextField tf_range, tf_adc, tf_driver, tf_num;
        
        /**
         * Grid layout: first labels in column 0 with values in column 1, units in column 2, second
         * labels in column 3 with values in column 4; row 0 holds range and driver, row 1 holds
         * ADC bits and pixel count.
         */
        InfoPanel() {
            super(true);
            setBorder(Constants.getBorder(1, "Selected Spectrometer"));
            GridBagLayout gbl = new GridBagLayout();
            setLayout(gbl);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0; gbc.gridy = 0;
            gbc.gridheight = 1; gbc.gridwidth = 1;
            gbc.insets = new Insets(5, 10, 5, 10);
            gbc.anchor = GridBagConstraints.CENTER;

            JLabel lbl = new JLabel("Spectral range: ");
            gbl.setConstraints(lbl, gbc);
            add(lbl);

            gbc.gridy = 1; gbc.gridx = 0;
            lbl = new JLabel("Dynamic range: ");
            gbl.setConstraints(lbl, gbc);
            add(lbl);

            gbc.insets = new Insets(5, 5, 5, 5);

            gbc.gridy = 0; gbc.gridx = 1;
            tf_range = Handler.instance().createTextField("", 150, 25, new String[] {"Spectral range of the spectrometer"});
            tf_range.setEditable(false);
            gbl.setConstraints(tf_range, gbc);
            add(tf_range);

            gbc.gridy = 1; gbc.gridx = 1;
            tf_adc = Handler.instance().createTextField("", 150, 25, new String[] {"Dynamic range: ADC converter"});
            tf_adc.setEditable(false);
            gbl.setConstraints(tf_adc, gbc);
            add(tf_adc);

            gbc.insets = new Insets(5, 0, 5, 10);
            gbc.anchor = GridBagConstraints.WEST;

            gbc.gridy = 0; gbc.gridx = 2;
            lbl = new JLabel("nm");
            gbl.setConstraints(lbl, gbc);
            add(lbl);

            gbc.gridy = 1; gbc.gridx = 2;
            lbl = new JLabel("bits");
            gbl.setConstraints(lbl, gbc);
            add(lbl);

            gbc.insets = new Insets(5, 5, 5, 10);
            gbc.anchor = GridBagConstraints.CENTER;

            gbc.gridy = 0; gbc.gridx = 3;
            lbl = new JLabel("Driver: ");
            gbl.setConstraints(lbl, gbc);
            add(lbl);

            gbc.gridy = 1; gbc.gridx = 3;
            lbl = new JLabel("Num.Pixels: ");
            gbl.setConstraints(lbl, gbc);
            add(lbl);

            gbc.gridy = 0; gbc.gridx = 4;
            tf_driver = Handler.instance().createTextField("", 150, 25, new String[] {"Hardware driver type"});
            tf_driver.setEditable(false);
            gbl.setConstraints(tf_driver, gbc);
            add(tf_driver);

            gbc.gridy = 1; gbc.gridx = 4;
            tf_num = Handler.instance().createTextField("", 150, 25, new String[] {"Number pixels in the CCD"});
            tf_num.setEditable(false);
            gbl.setConstraints(tf_num, gbc);
            add(tf_num);
        }

        // show spectrometer usable properties
        // (property tags: 7 pixels, 3/4 wavelength min/max, 9 ADC bits, 12 driver type)
        void loadSpectrometerInfo(String confName) {
            // Each field is updated only when its property is non-null, so a field keeps the
            // previously shown spectrometer's value when the new one lacks that property.
            if (StringUtils.isNotBlank(confName)) {
                Integer numPixels = (Integer)HdwConfigCntl.getInstance().getProperty("reflectometers", confName, 7);
                if (numPixels != null) {
                    tf_num.setText(numPixels.toString());
                }
                // The range is shown only when both limits are present, as min and max joined by "
                // - ", each formatted by trimDoubleToString with 1 as its second argument.
                Double wvmin = (Double)HdwConfigCntl.getInstance().getProperty("reflectometers", confName, 3);
                Double wvmax = (Double)HdwConfigCntl.getInstance().getProperty("reflectometers", confName, 4);
                if (wvmin != null && wvmax != null) {
                    String range = UtilsLeo.trimDoubleToString(wvmin.doubleValue(), 1) + " - "
                            + UtilsLeo.trimDoubleToString(wvmax.doubleValue(), 1);
                    tf_range.setText(range);
                }
                Integer nbits = (Integer)HdwConfigCntl.getInstance().getProperty("reflectometers", confName, 9);
                if (nbits != null) {
                    tf_adc.setText(nbits.toString());
                }
                Integer ntype = (Integer)HdwConfigCntl.getInstance().getProperty("reflectometers", confName, 12);
                if (ntype != null) {
                    // The driver type is used directly as an index into HdwConfigCntl.HARDWARE to
                    // get the displayed name.
                    tf_driver.setText(HdwConfigCntl.HARDWARE[ntype.intValue()]);
                }
            }
        }
    }
    
    // Main Method to test in isolation
    public static void main(String[] args) {
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        ConfigurationManager.instance().loadUserProfile("Admin_hw");
        // Builds the panel with null connection info after loading the Admin_hw user profile, then
        // shows it in a plain frame.
        SpectrometersConfigPanel panel = new SpectrometersConfigPanel(null);
        JFrame frame = UtilsLeo.getJFrame();
        frame.getContentPane().add(panel);
        frame.pack();
        UtilsLeo.centerDialog(frame);
        frame.setVisible(true);
    }
    
}
