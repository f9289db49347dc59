/*
 * Shows a modal dialog where the user picks a locale from a combo box and saves it with a button.
 * Picking an entry applies it to the shared LocalsProperties instance at once. The Set Locale
 * button only persists the current state through saveProperties() and reports success or failure.
 * Closing the window hides and disposes the dialog, and making it visible centres it on the screen
 * unless UtilsLeo.visibleWindowAlt handles the showing.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.LocalsProperties;

public class LocaleDialog extends JDialog {

    private static final long serialVersionUID = 8830861281837447218L;

    public LocaleDialog(Frame frame) {
        super(frame, true);
        LocaleDialog dg = this;
        // Closing by the window frame hides and then disposes, so this dialog instance should not
        // be shown again after the user closes it.
        addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent ej) {
                dg.setVisible(false);
                dg.dispose();
            }
        });
        JPanel panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(gridbag);
        JTextArea area;
        area = new JTextArea();
        area.setPreferredSize(new Dimension(200, 100));
        area.setLineWrap(true);
        area.setEditable(false);
        area.append("This dialog allows to set the Locale that defines the language and number formatting. "
                + "Language setting is currently applied only to the default dialogs. TFCompanion need "
                + "to be restarted for changes to take effect");
        // The text area takes column 0, rows 0 and 1, so the combo box starts at row 2 and the
        // button at row 3 below it.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 2;
        c.insets = new Insets(10, 10, 5, 10);
        // GridBagLayout.setConstraints keeps its own copy of the constraints, so the one
        // GridBagConstraints object can be changed and reused for the next components.
        gridbag.setConstraints(area, c);
        panel.add(area);

        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridy = 2;

        c.anchor = GridBagConstraints.CENTER;
        String[] toolData = {"Please select the locale", "and use the Set button to update it"};
        Handler hand = Handler.instance();
        @SuppressWarnings("unchecked")
        JComboBox<String> box = hand.createComboBox(200, 25, toolData);
        // The model replaces whatever createComboBox filled in, so the entries and their order
        // come from LocalsProperties.COUNTRIES. The stored property index must therefore be a
        // position in that array.
        box.setModel(new DefaultComboBoxModel<String>(LocalsProperties.COUNTRIES));
        // The stored selection is set before the item listener is attached, so opening the dialog
        // does not itself write the locale property.
        box.setSelectedIndex(LocalsProperties.getInstance().getPropertyIndex());
        box.addItemListener(new ItemListener() {

            @Override
            public final void itemStateChanged(ItemEvent ee) {
                // A selection change delivers both a DESELECTED and a SELECTED event, and only the
                // SELECTED one is handled. The index >= 0 check skips the case where no entry is
                // selected.
                if (ee.getStateChange() == ItemEvent.SELECTED) {
                    int index = box.getSelectedIndex();
                    if (index >= 0) {
                        LocalsProperties.getInstance().setDefaultLocaleProperty(index);
                        LocalsProperties.getInstance().setDefaultLocale();
                    }
                }
            }
        });
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(box, c);
        panel.add(box);

        toolData[0] = "Set the new locale";
        toolData[1] = "Need to restart the software to activate";
        JButton jp = hand.createButton("Set Locale", "SaveProject_.gif", 200, 25, toolData);
        c.gridy = 3;
        gridbag.setConstraints(jp, c);
        panel.add(jp);
        jp.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent k) {
                // saveProperties reports success as a boolean. The user gets a toaster on true and
                // a warning popup on false.
                boolean saved = LocalsProperties.getInstance().saveProperties();
                if (saved) {
                    Handler.instance().showToaster("Locale is saved successfully");
                } else {
                    String[] message = new String[2];
                    message[0] = "There was a problem saving locale selection";
                    message[1] = "Please check the log for details";
                    Handler.instance().popMessage(message, "Saving Problem", "warning");
                }
            }
        });
        dg.getContentPane().add(panel, BorderLayout.CENTER);
        dg.setTitle("Locale Setting");
        dg.pack();
    }

    @Override
    public void setVisible(boolean flag) {
        // Centring runs only when the dialog is being shown and visibleWindowAlt returns false. In
        // every case super.setVisible(flag) is still called afterwards.
        if (!UtilsLeo.visibleWindowAlt(flag, this)) {
            if (flag) {
                LocaleDialog dg = this;
                Toolkit tkit = dg.getToolkit();
                Dimension dim = tkit.getScreenSize();
                Dimension di2 = dg.getSize();
                // The dialog is centred on the screen. For example, a 1920x1080 screen and a
                // 400x300 dialog give the location (760, 390).
                dg.setLocation(dim.width / 2 - di2.width / 2,
                        dim.height / 2 - di2.height / 2);
            }
        }
        super.setVisible(flag);
    }

    /**
     * Standalone launcher: sets up logging and look and feel, then shows the dialog over the frame
     * that UtilsLeo.getFrame supplies.
     */
    public static void main(String[] args) {
        Handler.instance().configureLog();
        Handler.instance().setLookFeel();
        LocaleDialog dg = new LocaleDialog(UtilsLeo.getFrame());
        dg.setVisible(true);
    }
}
