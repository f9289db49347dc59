package lordano.utils.parse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Answers the modal dialogs the program opens while a test runs (needs a display, e.g. Xvfb), as a
 * user would: a file chooser gets the given file, an option pane its preselected choice (OK when it
 * has no own options), any other dialog a click on the button with the given text.
 */
final class DialogAnswers implements AutoCloseable {
    private final Timer timer = new Timer(100, e -> answer());
    private final String button;
    File saveAs;

    DialogAnswers(File saveAs, String button) {
        this.saveAs = saveAs;
        this.button = button;
        timer.start();
    }

    private void answer() {
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing())
                continue;
            Container pane = ((JDialog) w).getContentPane();
            JFileChooser chooser = find(pane, JFileChooser.class, null);
            JOptionPane option = find(pane, JOptionPane.class, null);
            AbstractButton b = button == null ? null : find(pane, AbstractButton.class, button);
            if (chooser != null) {
                chooser.setSelectedFile(saveAs);
                chooser.approveSelection();
            } else if (option != null)
                option.setValue(option.getOptions() == null ? Integer.valueOf(JOptionPane.OK_OPTION) : option.getInitialValue());
            else if (b != null)
                b.doClick();
        }
    }

    private static <T> T find(Component c, Class<T> type, String text) {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Override
    public void close() {
        timer.stop();
    }
}
