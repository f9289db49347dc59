/*
 * A Swing dialog that lists an array of ElliSpectrum objects and lets the user mark each one, or
 * all of them, as selected. setSpectra fills the list and shows the details of the first row. Each
 * later row choice goes through selectSpectrum, which updates the angle, wavelength and
 * point-count labels and the checkbox. The checkboxes write straight into the spectra and raise
 * the isUpdated and isChartUpdateNeeded flags that the owner reads after the dialog closes. A
 * double-click opens a SpectraDialog on the chosen spectrum and merges its flags back in.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LabelListCellRenderer;
import lordano.utils.UtilsLeo;
import lordano.utils.layout.LambdaLayout;

public class SpecIndexDialog extends JDialog {
    JPanel bp_main = new JPanel();
    JPanel bp_button = new JPanel();
    JButton btn_Cancel = new JButton();
    JButton btn_OK = new JButton();
    JPanel bp_spectra = new JPanel();
    JLabel lbl_list = new JLabel();
    JScrollPane spane_specs = new JScrollPane();
    JList lst_specs = new JList();
    JCheckBox cb_select = new JCheckBox();
    JLabel lbl_angle = new JLabel();
    JLabel lbl_wavelength = new JLabel();
    JLabel lbl_numPts = new JLabel();
    JCheckBox cb_selectedAll = new JCheckBox();

    /**
     * Read once at construction from the shared Handler instance and applied to both buttons.
     */
    private Color button_clr = Handler.instance().getButtonBackground();
    /**
     * Holds the caller's array itself, not a copy, so every setSelected call below changes the
     * caller's spectra at once, before OK or Cancel is pressed.
     */
    private ElliSpectrum[] m_spec;
    /**
     * Set once any selection changes and never reset by this class. It is also set when
     * SpectraDialog reports a change after a double-click edit.
     */
    private boolean isUpdated = false;
    /**
     * Always set together with isUpdated inside this class; the two can only differ after a
     * double-click merges a SpectraDialog's separate flags.
     */
    private boolean isChartUpdateNeeded = false;


    private Font button_fnt = Constants.buttons_font;
    private Font list_fnt = Constants.list_font;
    private Font title_fnt = Constants.title_font;


    public SpecIndexDialog(Frame frame) {
        super(frame);

        // Sets the icon on the owner frame rather than on this dialog.
        frame.setIconImage(Handler.instance().getFrameIcon());

        getContentPane().setLayout(new BorderLayout(2, 2));
        getContentPane().setBackground(Color.lightGray);
        // Calls the overridden setVisible below; with false it skips centering.
        setVisible(false);

        LambdaLayout lambdaLayout = new LambdaLayout();
        lambdaLayout.setColumnWidth(0, 140);
        bp_main.setLayout(lambdaLayout);
        getContentPane().add(bp_main, "Center");

        bp_main.setBorder(Constants.getBorder(2, ""));

        bp_spectra.setBorder(Constants.getBorder(1, "Measured Data"));
        bp_spectra.setFont(title_fnt);

        GridBagLayout gbl_spectra = new GridBagLayout();
        bp_spectra.setLayout(gbl_spectra);

        bp_main.add(bp_spectra, "1,0,1,1,0,wh,2");

        // One constraints object is reused for every component, which works because
        // GridBagLayout.setConstraints stores a clone. The list goes in column 0, rows 1 to 5
        // (gridheight 5), and the controls sit in column 1, one per row.
        GridBagConstraints gbConstraints = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0);
        gbl_spectra.setConstraints(lbl_list, gbConstraints);
        gbConstraints.gridheight = 5;
        gbConstraints.gridy = 1;
        gbConstraints.insets = new Insets(5, 10, 10, 10);
        gbl_spectra.setConstraints(spane_specs, gbConstraints);
        gbConstraints.gridheight = 1;
        gbConstraints.gridx = 1;
        gbConstraints.gridy = 1;
        gbConstraints.anchor = GridBagConstraints.WEST;
        gbl_spectra.setConstraints(cb_selectedAll, gbConstraints);
        gbConstraints.gridx = 1;
        gbConstraints.gridy = 2;
        gbConstraints.insets = new Insets(10, 10, 10, 10);
        gbl_spectra.setConstraints(cb_select, gbConstraints);
        gbConstraints.gridx = 1;
        gbConstraints.gridy = 3;
        gbl_spectra.setConstraints(lbl_angle, gbConstraints);
        gbConstraints.gridx = 1;
        gbConstraints.gridy = 4;
        gbl_spectra.setConstraints(lbl_wavelength, gbConstraints);
        gbConstraints.gridx = 1;
        gbConstraints.gridy = 5;
        gbl_spectra.setConstraints(lbl_numPts, gbConstraints);

        lbl_list.setText("List Of Spectra");
        lbl_list.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_list.setFont(title_fnt);
        lbl_list.setPreferredSize(new Dimension(100, 30));
        lbl_list.setMaximumSize(new Dimension(100, 30));
        bp_spectra.add(lbl_list);

        lst_specs.setBackground(Color.white);
        lst_specs.setForeground(Color.black);
        lst_specs.setFont(list_fnt);
        lst_specs.setCellRenderer(new LabelListCellRenderer());

        spane_specs.setOpaque(true);
        spane_specs.setMinimumSize(new Dimension(18, 20));
        spane_specs.getViewport().setBackground(new Color(204, 204, 204));
        spane_specs.getViewport().setForeground(Color.black);
        spane_specs.getViewport().setFont(list_fnt);
        spane_specs.setPreferredSize(new Dimension(144, 222));
        // The list is placed in the viewport directly, so the scroll pane only scrolls lst_specs.
        spane_specs.getViewport().setView(lst_specs);
        bp_spectra.add(spane_specs);

        cb_selectedAll.setLabel("SelectAll");
        cb_selectedAll.setFont(button_fnt);
        cb_selectedAll.setPreferredSize(new Dimension(120, 34));
        cb_selectedAll.setMaximumSize(new Dimension(120, 34));
        bp_spectra.add(cb_selectedAll);

        cb_select.setLabel("Select Spectrum");
        cb_select.setFont(button_fnt);
        cb_select.setPreferredSize(new Dimension(115, 34));
        cb_select.setMaximumSize(new Dimension(115, 34));

        bp_spectra.add(cb_select);

        lbl_angle.setText("Angle");
        lbl_angle.setHorizontalAlignment(SwingConstants.LEFT);
        lbl_angle.setFont(button_fnt);
        lbl_angle.setPreferredSize(new Dimension(252, 34));
        lbl_angle.setMaximumSize(new Dimension(252, 34));
        bp_spectra.add(lbl_angle);

        lbl_wavelength.setText("Wavelength");
        lbl_wavelength.setHorizontalAlignment(SwingConstants.LEFT);
        lbl_wavelength.setFont(button_fnt);
        bp_spectra.add(lbl_wavelength);

        lbl_numPts.setText("Number Points:");
        lbl_numPts.setHorizontalAlignment(SwingConstants.LEFT);
        lbl_numPts.setPreferredSize(new Dimension(234, 24));
        lbl_numPts.setMaximumSize(new Dimension(234, 24));
        lbl_numPts.setFont(button_fnt);
        bp_spectra.add(lbl_numPts);

        bp_button.setBorder(Constants.getBorder(2, ""));
        bp_main.add(bp_button, "0,0,1,1,0,wh,5");
        // With no layout manager, the buttons show only at the positions and sizes given by
        // setBounds.
        bp_button.setLayout(null);

        btn_OK.setLabel("OK");
        btn_OK.setBackground(button_clr);
        btn_OK.setFont(button_fnt);
        btn_OK.setIcon(Handler.instance().getImage("cache.gif"));
        btn_OK.setBounds(15, 16, 106, 25);
        bp_button.add(btn_OK);

        btn_Cancel.setLabel("Cancel");
        btn_Cancel.setBackground(button_clr);
        btn_Cancel.setFont(button_fnt);
        btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
        btn_Cancel.setBounds(15, 61, 106, 25);
        bp_button.add(btn_Cancel);

        // pack runs after all components are added so the layouts can size the dialog from their
        // preferred sizes.
        pack();

        setTitle("Data Selection Dialog");

        addWindowListener(new WindowCloseListener());

        // Any change of list selection, including the one made in setSpectra, leads to
        // selectSpectrum.
        lst_specs.addListSelectionListener(new SpectrumSelectionListener());
        lst_specs.addMouseListener(new SpectrumMouseListener());

        // One listener serves both buttons and both checkboxes, telling them apart by event
        // source.
        ButtonActionListener buttActionListener = new ButtonActionListener();
        btn_OK.addActionListener(buttActionListener);
        btn_Cancel.addActionListener(buttActionListener);
        cb_select.addActionListener(buttActionListener);
        cb_selectedAll.addActionListener(buttActionListener);
    }

    public SpecIndexDialog(Frame frame, boolean isModal) {
        this(frame);
        setModal(isModal);
    }

    public SpecIndexDialog(Frame frame, String title, boolean isModal) {
        this(frame, isModal);
        setTitle(title);
    }

    /**
     * Lets the owner check after the dialog hides whether any selection was changed.
     */
    public boolean isUpdated() {
        return isUpdated;
    }

    public boolean isChartUpdated() {
        return isChartUpdateNeeded;
    }

    /**
     * Replaces the list contents with one label per spectrum, named type plus a 1-based position;
     * for example, type "Angle" at index 2 gives "Angle_3". Value types are matched ignoring case,
     * and any type outside the two groups gets no icon.
     */
    public void setSpectra(ElliSpectrum[] elliSpectra) {
        int len = elliSpectra.length;
        JLabel lbl[] = new JLabel[len];
        String str;
        this.m_spec = elliSpectra;
        // Stays true only if every spectrum is already selected, so the SelectAll box starts
        // checked; with an empty array the loop never runs and it stays true.
        boolean isAll = true;

        for (int i = 0; i < len; i++) {
            str = m_spec[i].m_type + "_" + (i + 1);
            lbl[i] = new JLabel(new String(str), SwingConstants.LEFT);
            if ((m_spec[i].m_valueType).equalsIgnoreCase("Ellipsometry") ||
                    (m_spec[i].m_valueType).equalsIgnoreCase("Complete Ellipsometry")) {
                lbl[i].setIcon(Handler.instance().getImage("elli_mini.gif"));
            } else if ((m_spec[i].m_valueType).equalsIgnoreCase("Reflectance") ||
                    (m_spec[i].m_valueType).equalsIgnoreCase("Rp") ||
                    (m_spec[i].m_valueType).equalsIgnoreCase("Rs")) {
                lbl[i].setIcon(Handler.instance().getImage("ref_mini.gif"));
            }
            if (!m_spec[i].isSelectedSpectrum()) {
                isAll = false;
            }
        }

        lst_specs.setListData(lbl);
        // setSelected fires no ActionEvent, so this mirrors the state without calling
        // applySelectAll.
        cb_selectedAll.setSelected(isAll);
        // With an empty array this selects nothing, and the next call returns at once because the
        // selected index is -1.
        lst_specs.setSelectedIndex(0);
        // Fills the detail labels for row 0 directly, whether or not the selection listener has
        // already done so.
        selectSpectrum();
    }

    @Override
    public void setVisible(boolean isVisible) {
        // Centers the dialog only when showing it, so hiding leaves its position alone.
        if (isVisible) {
            UtilsLeo.centerDialog(this);
        }
        super.setVisible(isVisible);
    }

    /**
     * Does nothing without a selected row, as the index is used directly in m_spec. "Wavelength" spectra
     * have a fixed angle and a wavelength range; every other type has a fixed wavelength and an
     * angle range. Values show two decimals, e.g. 70.0 becomes "70.00".
     */
    protected void selectSpectrum() {
        int index = lst_specs.getSelectedIndex();
        if (index < 0) {
            return;
        }
        // For example, an angle-type spectrum ranging from 45.5 to 75.0 at 632.8 shows "Angle
        // Range: [ 45.50 - 75.00 ] deg." and "Wavelength : 632.80 NM".
        if (m_spec[index].m_type.equals("Wavelength")) {
            lbl_angle.setText("Angle : "
                    + UtilsLeo.trimDoubleToString(m_spec[index].getFixedVarValue().getValue1(1), 2) + " deg");
            lbl_wavelength.setText("Wavelength Range: [ "
                    + UtilsLeo.trimDoubleToString(m_spec[index].getMinVarValue().getValue1(1), 2)
                    + " - "
                    + UtilsLeo.trimDoubleToString(m_spec[index].getMaxVarValue().getValue1(1), 2)
                    + " ] NM.");
        } else {
            lbl_angle.setText("Angle Range: [ "
                    + UtilsLeo.trimDoubleToString(m_spec[index].getMinVarValue().getValue1(1), 2)
                    + " - "
                    + UtilsLeo.trimDoubleToString(m_spec[index].getMaxVarValue().getValue1(1), 2)
                    + " ] deg.");
            lbl_wavelength.setText("Wavelength : "
                    + UtilsLeo.trimDoubleToString(m_spec[index].getFixedVarValue().getValue1(1), 2)
                    + " NM");
        }

        cb_select.setEnabled(true);

        // Mirrors the stored flag. setSelected fires no ActionEvent, so changing rows never
        // reaches applySpectrumSelection and never marks the dialog updated.
        if (m_spec[index].isSelectedSpectrum()) {
            cb_select.setSelected(true);

        } else {
            cb_select.setSelected(false);
        }

        // getSize is shown as the point count.
        lbl_numPts.setText("Number Of Points: "
                + Integer.toString(m_spec[index].getSize()));
    }

    /**
     * Runs only from a click on cb_select and copies that box's state into the spectrum at the
     * current list row.
     */
    final void applySpectrumSelection() {
        int index = lst_specs.getSelectedIndex();
        m_spec[index].setSelected(cb_select.isSelected());
        isUpdated = true;
        isChartUpdateNeeded = true;
    }

    /**
     * Sets every spectrum to the SelectAll box's state, even ones that already match, and raises
     * both flags even for an empty array.
     */
    final void applySelectAll() {
        boolean flag = cb_selectedAll.isSelected();
        int size = m_spec.length;
        for (int i = 0; i < size; i++) {
            m_spec[i].setSelected(flag);
        }
        isUpdated = true;
        isChartUpdateNeeded = true;
    }

    final class WindowCloseListener extends WindowAdapter {
        private SpecIndexDialog dialog;

        WindowCloseListener() {
            super();
            dialog = SpecIndexDialog.this;
        }

        /**
         * Closing from the title bar only hides the dialog, like OK, so it stays displayable and
         * its flags remain readable.
         */
        @Override
        public final void windowClosing(WindowEvent event) {
            Object obj = event.getSource();
            if (obj == dialog) {
                dialog.setVisible(false);
            }
        }
    }

    final class SpectrumSelectionListener implements ListSelectionListener {
        private SpecIndexDialog dialog;

        SpectrumSelectionListener() {
            dialog = SpecIndexDialog.this;
        }

        @Override
        public final void valueChanged(ListSelectionEvent event) {
            Object obj = event.getSource();
            if (obj == dialog.lst_specs) {
                dialog.selectSpectrum();
            }
        }
    }

    final class SpectrumMouseListener extends MouseAdapter {
        private SpecIndexDialog dialog;

        SpectrumMouseListener() {
            super();
            dialog = SpecIndexDialog.this;
        }

        @Override
        public final void mouseClicked(MouseEvent event) {
            // The first click of a double-click has already selected the row, so the editor opens
            // on that spectrum.
            if (event.getClickCount() == 2) {
                SpectraDialog specDialog = new SpectraDialog(UtilsLeo.getFrame(), true);
                specDialog.setSpectrum(dialog.m_spec[dialog.lst_specs.getSelectedIndex()]);
                // The SpectraDialog is created modal, so this call blocks until it is hidden or
                // disposed.
                specDialog.setVisible(true);
                // The flags are copied only if the editor was merely hidden. A disposed editor
                // leaves this dialog's flags as they were. When copied, they are combined with
                // the current values.
                if (specDialog.isDisplayable()) {
                    dialog.isUpdated = dialog.isUpdated || specDialog.isUpdated();
                    dialog.isChartUpdateNeeded = dialog.isChartUpdateNeeded || specDialog.isChartUpdated();
                    specDialog.dispose();
                }
            }
        }
    }

    final class ButtonActionListener implements ActionListener {
        private SpecIndexDialog dialog;

        ButtonActionListener() {
            dialog = SpecIndexDialog.this;
        }

        @Override
        public final void actionPerformed(ActionEvent event) {
            Object obj = event.getSource();

            // OK only hides, leaving the dialog displayable so the owner can still read its flags.
            if (obj == dialog.btn_OK) {
                dialog.setVisible(false);
            } else if (obj == dialog.btn_Cancel) {
                // Cancel hides and disposes, but changes already written into the spectra by the
                // checkboxes stay in place.
                dialog.setVisible(false);
                dialog.dispose();
            } else if (obj == dialog.cb_select) {
                dialog.applySpectrumSelection();
            } else if (obj == dialog.cb_selectedAll) {
                dialog.applySelectAll();
            }
        }
    }
}
