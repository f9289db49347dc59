package lordano.image;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the modal dialogs the program opens during a test: records the title and text of each
 * option pane and presses the button named for its title (else closes it); a file chooser gets the
 * file set with {@link #chooseFile}.
 */
public final class DialogWatcher implements Runnable {
	private final List<String> seen = new ArrayList<>();
	private final Map<String, String> answers = new ConcurrentHashMap<>();
	private volatile File file;
	private volatile boolean running = true;

	public static DialogWatcher start() {
		DialogWatcher w = new DialogWatcher();
		Thread t = new Thread(w, "dialog watcher");
		t.setDaemon(true);
		t.start();
		return w;
	}

	public void answer(String title, String button) {
		answers.put(title, button);
	}

	public void chooseFile(File f) {
		file = f;
	}

	public void stop() {
		running = false;
	}

	/** "title: text" of every option pane seen so far. */
	public synchronized List<String> seen() {
		return new ArrayList<>(seen);
	}

	public void run() {
		while (running) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
					handle((Dialog) w);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void handle(final Dialog d) {
		final JFileChooser chooser = find(d, JFileChooser.class);
		if (chooser != null) {
			if (file != null)
				SwingUtilities.invokeLater(() -> {
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				});
			return;
		}
		final JOptionPane pane = find(d, JOptionPane.class);
		if (pane == null)
			return;
		StringBuilder text = new StringBuilder(d.getTitle()).append(':');
		collect(pane, text);
		synchronized (this) {
			seen.add(text.toString());
		}
		final String button = answers.get(d.getTitle());
		SwingUtilities.invokeLater(() -> {
			AbstractButton b = button == null ? null : findButton(pane, button);
			if (b != null)
				b.doClick();
			else {
				pane.setValue(JOptionPane.CLOSED_OPTION);
				d.dispose();
			}
		});
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			running = false;
		}
	}

	private static void collect(Component c, StringBuilder text) {
		if (c instanceof JLabel && ((JLabel) c).getText() != null)
			text.append(' ').append(((JLabel) c).getText());
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, text);
	}

	private static AbstractButton findButton(Container c, String label) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = findButton((Container) child, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}
}
