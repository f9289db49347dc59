/*
 * Lets the user view and edit six working directories, each shown as a text field with a browse
 * button, and stores them in the current cache's DIRECTORY records. The constructor fills the
 * fields from the cache, and every button sends its action command to one shared ActionHandler. On
 * "save" the handler writes each non-blank, trimmed field back under its cache key; any other
 * command goes to browseDirectory, which picks a start path and opens a file chooser through
 * Handler. The outer panel must create its ActionHandler before the inner DirectoriesPanel,
 * because the inner constructor reads that field when wiring its buttons.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class DirPropertiesPanel extends JPanel {

    /**
     * Shared listener for the Save button and all six browse buttons; the inner panel reads it
     * through getOuter() while it is being built.
     */
    ActionHandler m_action;
    /**
     * Holds the text fields that the constructor, browseDirectory and the save handler all read or
     * write.
     */
    DirectoriesPanel p_dir;

    /**
     * Shows the panel on its own in a modal dialog, after setting up the look and feel and
     * logging.
     */
    public static void main(String[] args) {

        Handler.instance().setLookFeel();

        Handler.instance().configureLog();

        // The dialog is modal, so setVisible below blocks until the dialog is closed.
        final JDialog dialog = new JDialog(UtilsLeo.getFrame(), true);
        dialog.getContentPane().setLayout(new BorderLayout());
        DirPropertiesPanel panel = new DirPropertiesPanel();
        dialog.getContentPane().add(panel);
        dialog.pack();

        UtilsLeo.centerDialog(dialog);
        dialog.setVisible(true);
    }

    public DirPropertiesPanel() {
        super(true);
        String value = "";

        setBorder(Constants.getBorder(2, value));

        // Must come before new DirectoriesPanel(); in the other order the buttons would be given a
        // null listener instead of this handler.
        m_action = new ActionHandler();
        setLayout(new BorderLayout());
        p_dir = new DirectoriesPanel();
        add(p_dir);

        // Each field is filled only when its cache record is non-blank, otherwise it keeps its
        // empty start text. The keys do not all follow the field names ("res_dir" feeds tf_simDir,
        // "image_dir" feeds tf_imageSaveDir), and the same key pairs must be used in
        // browseDirectory and in the save handler.
        if (StringUtils.isNotBlank(value = (String) CacheMgr.instance().getCurrentCache()
                .getRecord(Cache.DIRECTORY, "mes_dir"))) {
            p_dir.tf_mesDir.setText(value);
        }
        if (StringUtils.isNotBlank(value = (String) CacheMgr.instance().getCurrentCache()
                .getRecord(Cache.DIRECTORY, "res_dir"))) {
            p_dir.tf_simDir.setText(value);
        }
        if (StringUtils.isNotBlank(value = (String) CacheMgr.instance().getCurrentCache()
                .getRecord(Cache.DIRECTORY, "calc_results_dir"))) {
            p_dir.tf_calcDir.setText(value);
        }
        if (StringUtils.isNotBlank(value = (String) CacheMgr.instance().getCurrentCache()
                .getRecord(Cache.DIRECTORY, "batch_mes_dir"))) {
            p_dir.tf_batchMesDir.setText(value);
        }
        if (StringUtils.isNotBlank(value = (String) CacheMgr.instance().getCurrentCache()
                .getRecord(Cache.DIRECTORY, "image_export"))) {
            p_dir.tf_imageExpDir.setText(value);
        }
        if (StringUtils.isNotBlank(value = (String) CacheMgr.instance().getCurrentCache()
                .getRecord(Cache.DIRECTORY, "image_dir"))) {
            p_dir.tf_imageSaveDir.setText(value);
        }
    }

    /**
     * Opens the chooser with the given title and start path and turns the choice into a directory
     * path. A chosen directory is returned as is, and a chosen file gives its parent, so picking
     * /data/run1/a.csv returns /data/run1. It returns null when getFile returns null.
     */
    private static String chooseDirectory(String title, String path) {
        String retStr = null;
        File file = null;
        if ((file = Handler.instance().getFile(path, title, null)) != null) {
            if (file.isDirectory()) {
                retStr = file.getPath();
            } else {
                retStr = file.getParent();
            }
        }
        return retStr;
    }

    /**
     * Handles the six browse commands. Each branch starts the chooser at the field's current text,
     * but falls back to the cached record when that text is blank or names a path that does not
     * exist. A command that matches no branch does nothing.
     */
    final void browseDirectory(String cmd) {
        String value;
        String selected;

        if (cmd.equals("mes_directory")) {
            value = p_dir.tf_mesDir.getText();
            // For example, a field holding /tmp/gone, which no longer exists, makes the chooser
            // open at the cached "mes_dir" value; if that record is missing too, null is passed as
            // the start path.
            if (StringUtils.isBlank(value) || !new File(value).exists()) {
                value = (String) CacheMgr.instance().getCurrentCache()
                        .getRecord(Cache.DIRECTORY, "mes_dir");
            }
            // A cancelled or empty choice leaves the field with its old text.
            if (StringUtils.isNotBlank(selected = chooseDirectory("Please select measurement files directory", value))) {
                p_dir.tf_mesDir.setText(selected);
            }
        } else if (cmd.equals("sim_directory")) {
            value = p_dir.tf_simDir.getText();
            if (StringUtils.isBlank(value) || !new File(value).exists()) {
                value = (String) CacheMgr.instance().getCurrentCache()
                        .getRecord(Cache.DIRECTORY, "res_dir");
            }
            if (StringUtils.isNotBlank(selected = chooseDirectory("Please select simulation results directory", value))) {
                p_dir.tf_simDir.setText(selected);
            }
        } else if (cmd.equals("calc_directory")) {
            value = p_dir.tf_calcDir.getText();
            if (StringUtils.isBlank(value) || !new File(value).exists()) {
                value = (String) CacheMgr.instance().getCurrentCache()
                        .getRecord(Cache.DIRECTORY, "calc_results_dir");
            }
            if (StringUtils.isNotBlank(selected = chooseDirectory("Please select calculation results directory", value))) {
                p_dir.tf_calcDir.setText(selected);
            }
        } else if (cmd.equals("batch_mes_directory")) {
            value = p_dir.tf_batchMesDir.getText();
            if (StringUtils.isBlank(value) || !new File(value).exists()) {
                value = (String) CacheMgr.instance().getCurrentCache()
                        .getRecord(Cache.DIRECTORY, "batch_mes_dir");
            }
            if (StringUtils.isNotBlank(selected = chooseDirectory("Please select batch measurements directory", value))) {
                p_dir.tf_batchMesDir.setText(selected);
            }
        } else if (cmd.equals("image_export_directory")) {
            value = p_dir.tf_imageExpDir.getText();
            if (StringUtils.isBlank(value) || !new File(value).exists()) {
                value = (String) CacheMgr.instance().getCurrentCache()
                        .getRecord(Cache.DIRECTORY, "image_export");
            }
            if (StringUtils.isNotBlank(selected = chooseDirectory("Please select image export directory", value))) {
                p_dir.tf_imageExpDir.setText(selected);
            }
        } else if (cmd.equals("image_save_directory")) {
            value = p_dir.tf_imageSaveDir.getText();
            if (StringUtils.isBlank(value) || !new File(value).exists()) {
                value = (String) CacheMgr.instance().getCurrentCache()
                        .getRecord(Cache.DIRECTORY, "image_dir");
            }
            if (StringUtils.isNotBlank(selected = chooseDirectory("Please select image measurements directory", value))) {
                p_dir.tf_imageSaveDir.setText(selected);
            }
        }
    }

    /**
     * Lays out a three-column grid. The Save button sits at row 0, and rows 1 to 6 each hold a
     * right-aligned label, a text field and a browse button. A read-only info box at row 7 spans
     * all three columns.
     */
    final class DirectoriesPanel extends JPanel {

        JTextField tf_mesDir;
        JTextField tf_simDir;
        JTextField tf_calcDir;
        JTextField tf_batchMesDir;
        JTextField tf_imageExpDir;
        JTextField tf_imageSaveDir;
        JButton btn_save;

        DirectoriesPanel() {
            super(true);
            String[] ttips;

            setBorder(Constants.getBorder(1, "Files directories"));
            GridBagLayout gbag = new GridBagLayout();
            setLayout(gbag);
            // One constraints object is reused for every component; GridBagLayout.setConstraints
            // stores a copy, so changing gbc afterwards does not move components that were already
            // added.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.insets = new Insets(10, 10, 10, 10);
            
            ttips = new String[1];
            ttips[0] = "Save the directories settings";
            // The "save" command sent by this button is the one ActionHandler treats as a request
            // to store the fields.
            btn_save
                    = Handler.instance().createFullButton(
                            "Save", "SaveProject_.gif", 120, 25, ttips, getOuter().m_action, "save");
            gbag.setConstraints(btn_save, gbc);
            add(btn_save);

            // Labels go in column 0 and are anchored EAST, so each label sits flush against its
            // text field.
            gbc.anchor = java.awt.GridBagConstraints.EAST;
            gbc.gridx = 0;
            gbc.gridy = 1;
            JLabel lab_dir_mes = new JLabel("Measurements directory: ");
            lab_dir_mes.setHorizontalAlignment(SwingConstants.RIGHT);
            gbag.setConstraints(lab_dir_mes, gbc);
            add(lab_dir_mes);
            gbc.gridy = 2;
            JLabel lab_dir_sim = new JLabel("Simulation results directory: ");
            lab_dir_sim.setHorizontalAlignment(SwingConstants.RIGHT);
            gbag.setConstraints(lab_dir_sim, gbc);
            add(lab_dir_sim);
            gbc.gridy = 3;
            JLabel lab_dir_ext_calc = new JLabel("Calculation results directory: ");
            lab_dir_ext_calc.setHorizontalAlignment(SwingConstants.RIGHT);
            gbag.setConstraints(lab_dir_ext_calc, gbc);
            add(lab_dir_ext_calc);
            gbc.gridy = 4;
            JLabel lab_dir_mes_batch = new JLabel("Batch measurement directory: ");
            lab_dir_mes_batch.setHorizontalAlignment(SwingConstants.RIGHT);
            gbag.setConstraints(lab_dir_mes_batch, gbc);
            add(lab_dir_mes_batch);
            gbc.gridy = 5;
            JLabel lab_dir_image_exp = new JLabel("Image export directory: ");
            lab_dir_image_exp.setHorizontalAlignment(SwingConstants.RIGHT);
            gbag.setConstraints(lab_dir_image_exp, gbc);
            add(lab_dir_image_exp);
            gbc.gridy = 6;
            JLabel lab_dir_save = new JLabel("Saved images directory: ");
            lab_dir_save.setHorizontalAlignment(SwingConstants.RIGHT);
            gbag.setConstraints(lab_dir_save, gbc);
            add(lab_dir_save);

            // Text fields take column 1, and the anchor goes back to CENTER, which also holds for
            // the browse buttons added after them.
            gbc.gridy = 1;
            gbc.gridx = 1;
            gbc.anchor = java.awt.GridBagConstraints.CENTER;
            ttips[0] = "A source directory with the measurement files";
            tf_mesDir = Handler.instance().createTextField("", 250, 25, ttips);
            gbag.setConstraints(tf_mesDir, gbc);
            add(tf_mesDir);
            gbc.gridy = 2;
            gbc.gridx = 1;
            ttips[0] = "A  directory used to save simulation results files";
            tf_simDir = Handler.instance().createTextField("", 250, 25, ttips);
            gbag.setConstraints(tf_simDir, gbc);
            add(tf_simDir);
            gbc.gridy = 3;
            gbc.gridx = 1;
            ttips[0] = "A  directory used to save calculation results files";
            tf_calcDir = Handler.instance().createTextField("", 250, 25, ttips);
            gbag.setConstraints(tf_calcDir, gbc);
            add(tf_calcDir);
            gbc.gridy = 4;
            gbc.gridx = 1;
            ttips[0] = "A source  directory with measurement files used in batch calculation";
            tf_batchMesDir = Handler.instance().createTextField("", 250, 25, ttips);
            gbag.setConstraints(tf_batchMesDir, gbc);
            add(tf_batchMesDir);
            gbc.gridy = 5;
            gbc.gridx = 1;
            ttips[0] = "A directory used to export image  files ";
            tf_imageExpDir = Handler.instance().createTextField("", 250, 25, ttips);
            gbag.setConstraints(tf_imageExpDir, gbc);
            add(tf_imageExpDir);
            gbc.gridy = 6;
            gbc.gridx = 1;
            ttips[0] = "A source directory for image measurement  files ";
            tf_imageSaveDir = Handler.instance().createTextField("", 250, 25, ttips);
            gbag.setConstraints(tf_imageSaveDir, gbc);
            add(tf_imageSaveDir);

            // Browse buttons in column 2; each action command must match one of the strings tested
            // in browseDirectory, or its click does nothing.
            JButton btn;
            ttips[0] = "Selecting measurement directory";
            gbc.gridy = 1;
            gbc.gridx = 2;
            btn = Handler.instance().createFullButton("",
                    "OpenProject_.gif", 25, 25, ttips, getOuter().m_action, "mes_directory");
            gbag.setConstraints(btn, gbc);
            add(btn);

            ttips[0] = "Selecting simulation results directory";
            gbc.gridy = 2;
            gbc.gridx = 2;
            btn = Handler.instance().createFullButton("",
                    "OpenProject_.gif", 25, 25, ttips, getOuter().m_action, "sim_directory");
            gbag.setConstraints(btn, gbc);
            add(btn);

            ttips[0] = "Selecting calculation results directory";
            gbc.gridy = 3;
            gbc.gridx = 2;
            btn = Handler.instance().createFullButton("",
                    "OpenProject_.gif", 25, 25, ttips, getOuter().m_action, "calc_directory");
            gbag.setConstraints(btn, gbc);
            add(btn);

            ttips[0] = "Selecting batch measurements source directory";
            gbc.gridy = 4;
            gbc.gridx = 2;
            btn = Handler.instance().createFullButton("",
                    "OpenProject_.gif", 25, 25, ttips, getOuter().m_action, "batch_mes_directory");
            gbag.setConstraints(btn, gbc);
            add(btn);

            ttips[0] = "Selecting image export directory";
            gbc.gridy = 5;
            gbc.gridx = 2;
            btn = Handler.instance().createFullButton("",
                    "OpenProject_.gif", 25, 25, ttips, getOuter().m_action, "image_export_directory");
            gbag.setConstraints(btn, gbc);
            add(btn);

            ttips[0] = "Selecting image files source directory";
            gbc.gridy = 6;
            gbc.gridx = 2;
            btn = Handler.instance().createFullButton("",
                    "OpenProject_.gif", 25, 25, ttips, getOuter().m_action, "image_save_directory");
            gbag.setConstraints(btn, gbc);
            add(btn);

            // The info box takes two rows, spans all three columns and fills its cell. Its labels
            // are display only and are never saved.
            JPanel panInfoDir = new JPanel();
            gbc.gridy = 7;
            gbc.gridx = 0;
            gbc.gridheight = 2;  //vysku menime
            gbc.gridwidth = 3;  //sirku menime
            gbc.fill = java.awt.GridBagConstraints.BOTH;
            gbag.setConstraints(panInfoDir, gbc);
            add(panInfoDir);
            panInfoDir.setBorder(Constants.getBorder(1, "Info Directories"));
            GridBagLayout gb = new GridBagLayout();
            panInfoDir.setLayout(gb);
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets = new Insets(10, 10, 10, 10);
            constraints.anchor = java.awt.GridBagConstraints.EAST;
            JLabel installation_label = new JLabel("Installation directory: ");
            installation_label.setHorizontalAlignment(SwingConstants.RIGHT);
            gb.setConstraints(installation_label, constraints);
            panInfoDir.add(installation_label);
            constraints.gridx = 1;
            constraints.anchor = java.awt.GridBagConstraints.CENTER;
            JLabel installation_label_value = new JLabel(Constants.USER_DIR);
            gb.setConstraints(installation_label_value, constraints);
            panInfoDir.add(installation_label_value);
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.anchor = java.awt.GridBagConstraints.EAST;
            JLabel logs_label = new JLabel("Log directory: ");
            logs_label.setHorizontalAlignment(SwingConstants.RIGHT);
            gb.setConstraints(logs_label, constraints);
            panInfoDir.add(logs_label);
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.anchor = java.awt.GridBagConstraints.CENTER;
            // The log directory is shown as the "log" subfolder of Constants.USER_DIR.
            JLabel logs_label_value = new JLabel(Constants.USER_DIR + File.separator + "log");
            gb.setConstraints(logs_label_value, constraints);
            panInfoDir.add(logs_label_value);

        }

        /**
         * Returns the enclosing panel, so the constructor can reach the outer m_action field.
         */
        private DirPropertiesPanel getOuter() {
            return DirPropertiesPanel.this;
        }
    }

    /**
     * Dispatches every button command from the panel. "save" copies the fields into the cache, and
     * any other command is passed on to browseDirectory.
     */
    final class ActionHandler implements ActionListener {

        private DirPropertiesPanel panel;

        ActionHandler() {
            panel = DirPropertiesPanel.this;
        }

        @Override
        public final void actionPerformed(ActionEvent ae) {
            String cmd = ae.getActionCommand();
            // A blank field is skipped, so it leaves its earlier cache record unchanged; clearing
            // a field does not remove the stored directory.
            if (cmd.equals("save")) {
                DirPropertiesPanel pan = panel;
                String value = "";
                // Values are trimmed before storing, so "  /data  " is saved as "/data".
                if (StringUtils.isNotBlank(value = pan.p_dir.tf_mesDir.getText())) {
                    CacheMgr.instance().getCurrentCache()
                            .addCacheRecord(Cache.DIRECTORY, "mes_dir", value.trim());
                }
                if (StringUtils.isNotBlank(value = pan.p_dir.tf_simDir.getText())) {
                    CacheMgr.instance().getCurrentCache()
                            .addCacheRecord(Cache.DIRECTORY, "res_dir", value.trim());
                }
                if (StringUtils.isNotBlank(value = pan.p_dir.tf_calcDir.getText())) {
                    CacheMgr.instance().getCurrentCache()
                            .addCacheRecord(Cache.DIRECTORY, "calc_results_dir", value.trim());
                }
                if (StringUtils.isNotBlank(value = pan.p_dir.tf_batchMesDir.getText())) {
                    CacheMgr.instance().getCurrentCache()
                            .addCacheRecord(Cache.DIRECTORY, "batch_mes_dir", value.trim());
                }
                if (StringUtils.isNotBlank(value = pan.p_dir.tf_imageExpDir.getText())) {
                    CacheMgr.instance().getCurrentCache()
                            .addCacheRecord(Cache.DIRECTORY, "image_export", value.trim());
                }
                if (StringUtils.isNotBlank(value = pan.p_dir.tf_imageSaveDir.getText())) {
                    CacheMgr.instance().getCurrentCache()
                            .addCacheRecord(Cache.DIRECTORY, "image_dir", value.trim());
                }
                // Stops here so that the "save" command does not go on to browseDirectory.
                return;
            }

            panel.browseDirectory(cmd);
        }
    }
}
