package lordano.ui.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * What a user does with the windows of a test: presses menu items and buttons (on the event
 * thread, without waiting, so modal dialogs can be answered), finds the windows that open, fills
 * their fields and closes them, or answers them while the test waits in a program call.
 */
public final class Gui {
   static final long WAIT = 20000;

   private Gui() {
   }

   /** Presses the menu item or tool bar button of the frame that has the command. */
   static void command(JFrame frame, String command) {
      AbstractButton b = byCommand(frame.getJMenuBar(), command);
      if (b == null) b = byCommand(frame, command);
      if (b == null) throw new AssertionError("no menu item or button for " + command);
      press(b);
   }

   private static AbstractButton byCommand(Component c, String command) {
      if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())) return (AbstractButton) c;
      Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
            : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
      for (Component child : children) {
         AbstractButton b = byCommand(child, command);
         if (b != null) return b;
      }
      return null;
   }

   /** Clicks the button later on the event thread. */
   static void press(final AbstractButton b) {
      SwingUtilities.invokeLater(() -> b.doClick(0));
   }

   /** Presses the button of the window with the text (e.g. "OK"). */
   public static void press(Container c, String text) {
      AbstractButton b = find(c, AbstractButton.class, text);
      if (b == null) throw new AssertionError("no button " + text + " in " + c);
      press(b);
   }

   /** Selects the list entry as a mouse press on it does. */
   static void pick(final JList list, final String value) throws Exception {
      pick(list, -1, value);
   }

   /** Selects the n-th entry of the list as a mouse press on it does. */
   static void pick(final JList list, final int n) throws Exception {
      pick(list, n, null);
   }

   private static void pick(final JList list, final int n, final String value) throws Exception {
      onEdt(() -> {
         if (value != null) list.setSelectedValue(value, true);
         else list.setSelectedIndex(n);
         int i = list.getSelectedIndex();
         if (i < 0) throw new AssertionError(value + " is not listed");
         java.awt.Rectangle r = list.getCellBounds(i, i);
         long now = System.currentTimeMillis();
         for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            list.dispatchEvent(new MouseEvent(list, id, now, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
         return null;
      });
   }

   /** Chooses the file in the file chooser that opens. */
   static void chooseFile(final java.io.File file) throws Exception {
      final AtomicReference<javax.swing.JFileChooser> found = new AtomicReference<>();
      waitFor("file chooser", () -> {
         for (Window w : Window.getWindows())
            if (w.isShowing() && find(w, javax.swing.JFileChooser.class, null) != null) {
               found.set(find(w, javax.swing.JFileChooser.class, null));
               return true;
            }
         return false;
      });
      SwingUtilities.invokeLater(() -> {
         found.get().setSelectedFile(file);
         found.get().approveSelection();
      });
   }

   /** Waits until the condition holds. */
   public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
      long end = System.currentTimeMillis() + WAIT;
      while (System.currentTimeMillis() < end) {
         if (Boolean.TRUE.equals(onEdt(condition))) return;
         Thread.sleep(100);
      }
      throw new AssertionError("timed out waiting for " + what + "; showing " + showing());
   }

   /** @return the visible window whose title contains the text, waiting for it */
   public static Window window(final String title) throws Exception {
      final AtomicReference<Window> found = new AtomicReference<>();
      waitFor("window " + title + " (showing: " + showing() + ")", () -> {
         for (Window w : Window.getWindows())
            if (w.isShowing() && title(w).contains(title)) {
               found.set(w);
               return true;
            }
         return false;
      });
      return found.get();
   }

   /** @return the visible window of the type, waiting for it */
   public static <T extends Window> T window(final Class<T> type) throws Exception {
      final AtomicReference<T> found = new AtomicReference<>();
      waitFor("window " + type.getSimpleName(), () -> {
         for (Window w : Window.getWindows())
            if (w.isShowing() && type.isInstance(w)) {
               found.set(type.cast(w));
               return true;
            }
         return false;
      });
      return found.get();
   }

   /** @return the titles of the windows shown, for failure messages */
   static List<String> showing() {
      List<String> titles = new ArrayList<>();
      for (Window w : Window.getWindows())
         if (w.isShowing()) {
            JOptionPane pane = find(w, JOptionPane.class, null);
            titles.add(title(w) + (pane == null ? "" : ": " + (pane.getMessage() instanceof Object[]
                  ? java.util.Arrays.toString((Object[]) pane.getMessage()) : pane.getMessage())));
         }
      return titles;
   }

   static String title(Window w) {
      return w instanceof Dialog ? String.valueOf(((Dialog) w).getTitle())
            : w instanceof Frame ? String.valueOf(((Frame) w).getTitle()) : "";
   }

   /**
    * Waits for the window with the title, answering on the way the windows of the answers
    * ({title, button} pairs) as often as they come.
    */
   static Window windowAnswering(final String title, String[][] answers) throws Exception {
      final AtomicReference<Window> found = new AtomicReference<>();
      answering("window " + title, answers, () -> {
         for (Window w : Window.getWindows())
            if (w.isShowing() && title(w).contains(title)) found.set(w);
         return found.get() != null;
      });
      return found.get();
   }

   /** Waits until the condition holds, answering the windows of the answers as they come. */
   static void answering(String what, String[][] answers, Callable<Boolean> condition) throws Exception {
      long end = System.currentTimeMillis() + WAIT;
      while (System.currentTimeMillis() < end) {
         if (Boolean.TRUE.equals(onEdt(condition))) return;
         for (Window w : Window.getWindows())
            for (String[] a : answers)
               if (w.isShowing() && title(w).contains(a[0]) && find(w, AbstractButton.class, a[1]) != null) {
                  press(w, a[1]);
                  Thread.sleep(300);
               }
         Thread.sleep(100);
      }
      throw new AssertionError("timed out waiting for " + what + "; showing " + showing());
   }

   /** Answers the message or question shown in the window with the title by pressing the button. */
   public static String answer(String title, String button) throws Exception {
      Window w = window(title);
      JOptionPane pane = find(w, JOptionPane.class, null);
      String text = pane == null ? "" : String.valueOf(pane.getMessage() instanceof Object[]
            ? java.util.Arrays.toString((Object[]) pane.getMessage()) : pane.getMessage());
      press(w, button);
      return text;
   }

   /**
    * Answers on the event thread, until closed, the dialogs that open while the test waits in a
    * program call: a window of the answers ({title, button} pairs) gets a press of its button, a
    * file chooser the file, an option pane its preselected choice (OK when it has no options).
    * A window is answered from the second look on, once its modal loop has begun.
    */
   public static AutoCloseable answerer(final java.io.File file, final String[][] answers) {
      final java.util.Set<Window> seen = new java.util.HashSet<>();
      final javax.swing.Timer timer = new javax.swing.Timer(100, e -> {
         for (Window w : Window.getWindows()) {
            if (!w.isShowing()) seen.remove(w);
            if (!w.isShowing() || seen.add(w)) continue;
            AbstractButton b = null;
            for (String[] a : answers)
               if (b == null && title(w).contains(a[0])) b = find(w, AbstractButton.class, a[1]);
            javax.swing.JFileChooser chooser = find(w, javax.swing.JFileChooser.class, null);
            JOptionPane pane = find(w, JOptionPane.class, null);
            if (b != null) b.doClick(0);
            else if (chooser != null && file != null) {
               chooser.setSelectedFile(file);
               chooser.approveSelection();
            } else if (pane != null)
               pane.setValue(pane.getOptions() == null ? Integer.valueOf(JOptionPane.OK_OPTION) : pane.getInitialValue());
         }
      });
      timer.start();
      return timer::stop;
   }

   /** Types the text into the n-th text field of the window. */
   public static void type(Container c, int n, final String text) throws Exception {
      final JTextComponent field = all(c, JTextComponent.class).get(n);
      onEdt(() -> {
         field.setText(text);
         return null;
      });
   }

   /** @return the first component of the type (with the text, when given) inside c */
   public static <T> T find(Container c, Class<T> type, String text) {
      for (T t : all(c, type))
         if (text == null || (t instanceof AbstractButton && text.equals(((AbstractButton) t).getText()))) return t;
      return null;
   }

   static <T> List<T> all(Container c, Class<T> type) {
      List<T> list = new ArrayList<>();
      collect(c, type, list);
      return list;
   }

   private static <T> void collect(Component c, Class<T> type, List<T> list) {
      if (type.isInstance(c)) list.add(type.cast(c));
      if (c instanceof JMenu) for (Component m : ((JMenu) c).getMenuComponents()) collect(m, type, list);
      if (c instanceof Container) for (Component child : ((Container) c).getComponents()) collect(child, type, list);
   }

   /** Runs the call on the event thread and returns its result. */
   public static <T> T onEdt(Callable<T> call) throws Exception {
      if (SwingUtilities.isEventDispatchThread()) return call.call();
      final AtomicReference<T> result = new AtomicReference<>();
      final AtomicReference<Exception> error = new AtomicReference<>();
      SwingUtilities.invokeAndWait(() -> {
         try {
            result.set(call.call());
         } catch (Exception e) {
            error.set(e);
         }
      });
      if (error.get() != null) throw error.get();
      return result.get();
   }

   /** Closes every window except the frame. */
   static void closeOthers(final Frame keep) throws Exception {
      onEdt(() -> {
         for (Window w : Window.getWindows())
            if (w != keep && w.isShowing())
               w.dispose();
         return null;
      });
   }

   static JMenuItem menuItem(JMenuBar bar, String command) {
      return (JMenuItem) byCommand(bar, command);
   }
}
