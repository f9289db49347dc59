/*
 * Edits a copy of a filmstack in a dialog that shows the layers in a filmstack panel and their
 * parameters in a parameter table. The add, insert and remove buttons change the layers, and a
 * click on a layer button opens an editor for that layer or for the substrate. After each change
 * the parameter table is reloaded from the panel's filmstack. OK only hides the dialog, so it
 * stays displayable, and a caller that finds it displayable reads getFilmstack() and then disposes
 * it. Cancel and closing the window dispose it, and getFilmstack() then returns the object that
 * was given.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.ui.controls.MaterialLayerCtrl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * Editor of a copy of a filmstack: layers are added, inserted and removed, and a click on a layer
 * or the substrate opens the layer or material creator. OK hides the dialog and keeps it
 * displayable, so callers take getFilmstack(); Cancel disposes it and getFilmstack() returns the
 * filmstack given.
 */
public class FilmstackEditorDialog extends JDialog implements ActionListener {
   private static final long serialVersionUID = 1L;
   private static final Category log = Category.getInstance(FilmstackEditorDialog.class);

   private final MainFilmstackPanel m_flmPanel = new MainFilmstackPanel();
   private final MainParameterTablePanel m_paramPanel = new MainParameterTablePanel(false);
   /**
    * The filmstack exactly as given. It is returned by getFilmstack() unless OK was pressed.
    */
   private FilmStack m_original;
   /**
    * Set only by the OK command. It is reset in setFilmStack, so a reused dialog starts out not
    * accepted.
    */
   private boolean m_accepted;

   public FilmstackEditorDialog(Frame owner, boolean modal) {
      super(owner, "Filmstack Editor", modal);
      // Layer and substrate buttons of the filmstack panel lead to editLayer. The event source is
      // cast to JButton, so the panel's events must come from buttons.
      m_flmPanel.addListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            editLayer((JButton) e.getSource());
         }
      });
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
      buttons.setBorder(Constants.getBorder(2, ""));
      // Each row holds a label, an icon and the command that actionPerformed matches.
      String[][] b = { { "Add Layer", "2down.gif", "addlayer" }, { "Insert Layer", "Insert.gif", "insertlayer" },
            { "Remove Layer", "2up.gif", "removelayer" }, { "OK", null, "ok" }, { "Cancel", "Cancel_.gif", "cancel" } };
      for (int i = 0; i < b.length; i++)
         buttons.add(Handler.instance().createFullButton(b[i][0], b[i][1], 120, 27, null, this, b[i][2]));
      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(m_flmPanel, BorderLayout.CENTER);
      getContentPane().add(m_paramPanel, BorderLayout.EAST);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      // Closing the window disposes the dialog just as Cancel does, so the caller sees it as not
      // displayable and keeps the original.
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) { dispose(); }
      });
   }

   /** Edits a copy of the filmstack. */
   public void setFilmStack(FilmStack fs) {
      // The reference is kept before cloning so that getFilmstack() can hand it back after Cancel.
      m_original = fs;
      m_accepted = false;
      try {
         // The panels work on a clone, so the caller's object is untouched until OK. If cloning
         // fails, fs is still the given object and the edits change it directly.
         fs = (FilmStack) fs.clone();
      } catch (CloneNotSupportedException e) {
         log.error("Filmstack is edited in place", e);
      }
      m_flmPanel.setFilmstack(fs);
      m_paramPanel.setData(fs);
      pack();
   }

   /** @return the edited filmstack after OK, otherwise the filmstack given */
   public FilmStack getFilmstack() {
      return m_accepted ? m_flmPanel.getFilmstack() : m_original;
   }

   public void setVisible(boolean visible) {
      if (!UtilsLeo.visibleWindowAlt(visible, this) && visible)
         UtilsLeo.centerDialog(this);
      super.setVisible(visible);
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      if ("addlayer".equals(cmd) || "insertlayer".equals(cmd)) {
         LoadDialog dialog = new LoadDialog(UtilsLeo.getFrame(), true);
         dialog.initList("Material", null);
         dialog.setVisible(true);
         if (dialog.isDisplayable()) {
            // A layer is added only if the chooser is still displayable after it closes. The
            // second argument is true for addlayer and false for insertlayer.
            m_flmPanel.insertLayer((Material) dialog.getSelectedElement(), "addlayer".equals(cmd));
            dialog.dispose();
         }
      } else if ("removelayer".equals(cmd)) {
         m_flmPanel.removeLayer();
      } else if ("ok".equals(cmd)) {
         // The flag must be set before hiding: in a modal dialog the caller's setVisible(true)
         // returns on the hide and reads getFilmstack() at once.
         m_accepted = true;
         setVisible(false);
         // Returns early because OK changes no layers, so the parameter refresh below is not
         // needed.
         return;
      } else if ("cancel".equals(cmd)) {
         dispose();
         return;
      }
      // Reached after add, insert and remove, and also after an unknown command. It keeps the
      // parameter table in step with the layers.
      m_paramPanel.setData(m_flmPanel.getFilmstack());
   }

   /** The substrate button opens the material creator, a layer button the layer creator. */
   private void editLayer(JButton button) {
      FilmStack fs = m_flmPanel.getFilmstack();
      // The substrate is recognised only by a button text that starts with "Substrate".
      if (button.getText().startsWith("Substrate")) {
         MaterialCreator creator = new MaterialCreator(UtilsLeo.getFrame(), true);
         creator.setMaterial(fs.getSubstrate());
         creator.setVisible(true);
         if (creator.isDisplayable()) {
            fs.setSubstrate(creator.getMaterial());
            creator.dispose();
         }
      } else {
         // Layer positions are 1-based, and any index below 1 means the button matched no layer.
         // For example, index 1 edits getLayer(0).
         int index = m_flmPanel.matchLayer(button);
         if (index < 1) return;
         LayerCreator creator = new LayerCreator(UtilsLeo.getFrame(), true);
         creator.setLayer(fs.getLayer(index - 1));
         creator.setVisible(true);
         if (creator.isDisplayable()) {
            fs.changeLayer(index - 1, creator.getLayer());
            creator.dispose();
         }
         // Called after the layer creator closes, whether or not its layer was taken.
         MaterialLayerCtrl.kill();
      }
      // Runs after either editor, including when it was cancelled. The wavelength range is
      // rescaled and both panels are reloaded from the same filmstack.
      fs.scaleWavelengthRange();
      m_flmPanel.setFilmstack(fs);
      m_paramPanel.setData(fs);
   }
}
