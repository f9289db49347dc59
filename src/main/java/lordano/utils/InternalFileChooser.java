package lordano.utils;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * The <code>InternalFileChooser</code> class implements
 * simple file chooser as panel for installing in complex windows
 *
 */
public class InternalFileChooser extends JFileChooser {

    public InternalFileChooser() {
        super();
        setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    }

    public JPanel getFilePanel(String name) {
        JPanel mainPan = new JPanel();
        mainPan.setLayout(new BorderLayout());
        mainPan.add(this, BorderLayout.CENTER);
        mainPan.setBorder(Constants.getBorder(1, name));
        // The chooser is embedded in a panel without approve or cancel buttons, so the selection
        // must be read by the enclosing window.
        setControlButtonsAreShown(false);
        return mainPan;
    }

    // Falls back to the user directory
    // when dir is null or does not exist
    @Override
    public void setCurrentDirectory(File dir) {
        // Falls back to the user directory, so the chooser never opens on a folder that does not
        // exist.
        if(null == dir || !dir.exists()){
            dir = new File(Constants.USER_DIR);
        }
        super.setCurrentDirectory(dir);
    }

    /** main
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        Handler.instance().setLookFeel();
        InternalFileChooser fch = new InternalFileChooser();

        JPanel pn = fch.getFilePanel("Test");
        final JDialog dlg = new JDialog(UtilsLeo.getFrame());
        dlg.getContentPane().setLayout(new BorderLayout());
        dlg.getContentPane().add(pn, BorderLayout.CENTER);
        UtilsLeo.centerDialog(dlg);
        // No size is set and pack is not called before centering, so the dialog may appear very
        // small.
        dlg.setVisible(true);
    }

}
