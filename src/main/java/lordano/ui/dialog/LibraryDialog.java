/*
 * Lets the user manage the materials of the "Material" database store. The left list holds the
 * store's names, sorted and reloaded by refresh() after each edit, delete or import. Edit opens
 * the material creator, Delete asks for confirmation, and Export List writes the list to a
 * spreadsheet file. The inner SourcePanel opens a zip repository, shows its keys, and on import
 * copies the selected entries with their comments into the store. It commits once and then calls
 * the outer refresh().
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Material;
import lordano.core.Store.DbManager;
import lordano.core.Store.ZipStore;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LabelListCellRenderer;
import lordano.utils.LibraryListExporter;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;

/**
 * Material library: the materials of the material database, opened in the material editor,
 * deleted or listed into a spreadsheet; materials of a source repository (zip) are chosen in the
 * source panel and imported.
 */
public class LibraryDialog extends JDialog implements ActionListener {
   private static final long serialVersionUID = 1L;
   private static final Category log = Category.getInstance(LibraryDialog.class);

   /**
    * Names of the materials in the database. It is filled only by refresh().
    */
   private final JList lst_library = new JList();
   /**
    * Right half of the dialog. It shares refresh() and the buttons helper with the outer class.
    */
   private final SourcePanel m_source = new SourcePanel();

   public LibraryDialog(Frame owner) {
      super(owner, "Material Library", false);
      JScrollPane sp = new JScrollPane(lst_library);
      sp.setPreferredSize(new Dimension(220, 320));
      JPanel library = new JPanel(new BorderLayout());
      library.setBorder(Constants.getBorder(1, "Material Library"));
      library.add(sp, BorderLayout.CENTER);
      // The second entry of each row is the command that actionPerformed matches.
      library.add(buttons(new String[][] { { "Edit", "edit" }, { "Delete", "delete" }, { "Export List", "export" } }, this),
            BorderLayout.SOUTH);
      getContentPane().setLayout(new GridLayout(1, 2, 5, 5));
      getContentPane().add(library);
      getContentPane().add(m_source);
      // The list is filled before pack(), so the layout is sized with the content.
      refresh();
      pack();
   }

   /**
    * Static helper used by both halves. It makes 100x25 buttons whose command is the second column
    * of each row.
    */
   private static JPanel buttons(String[][] b, ActionListener l) {
      JPanel panel = new JPanel(new FlowLayout());
      for (int i = 0; i < b.length; i++)
         panel.add(Handler.instance().createFullButton(b[i][0], null, 100, 25, null, l, b[i][1]));
      return panel;
   }

   private void refresh() {
      // A missing store gives an empty array instead of null, so the sort and setListData always
      // get an array.
      String[] names = DbManager.instance().isStoreExist("Material", null) ? DbManager.instance().getItems("Material", null) : null;
      if (names == null) names = new String[0];
      Arrays.sort(names);
      lst_library.setListData(names);
   }

   public void setVisible(boolean visible) {
      if (!UtilsLeo.visibleWindowAlt(visible, this) && visible)
         UtilsLeo.centerDialog(this);
      super.setVisible(visible);
   }

   public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      // The selection is read for every command. Edit and delete do nothing when no name is
      // selected, and export ignores it.
      String name = (String) lst_library.getSelectedValue();
      if ("edit".equals(cmd) && name != null) {
         MaterialCreator creator = new MaterialCreator(UtilsLeo.getFrame(), true);
         creator.setMaterial((Material) DbManager.instance().getItem("Material", name));
         creator.setVisible(true);
         // The creator's result is not read here; the list is reloaded after the editor closes.
         if (creator.isDisplayable()) creator.dispose();
         refresh();
      } else if ("delete".equals(cmd) && name != null) {
         String[] question = { "Material " + name + " will be removed from the library", "Do you want to proceed?" };
         // Removal runs only when the confirm dialog returns 0, and the commit only when
         // removeItem also returns 0. The list is refreshed in every case.
         if (Handler.instance().popConfirmDialog(question, "Remove material", "YES_NO", 2) == 0
               && DbManager.instance().removeItem("Material", name) == 0)
            DbManager.instance().commit("Material");
         refresh();
      } else if ("export".equals(cmd)) {
         File f = Handler.instance().getFile(null, "Material list file", "xls");
         // A null file means no file was chosen, so nothing is exported.
         if (f == null) return;
         try {
            LibraryListExporter.exportMaterialLibraryList(f);
         } catch (Exception ex) {
            log.error("Material list not exported", ex);
            // String.valueOf turns a null exception message into "null", so the message array
            // never holds null.
            Handler.instance().popMessage(new String[] { "Material list was NOT exported", String.valueOf(ex.getMessage()) },
                  "Export failed", "error");
         }
      }
   }

   /** Materials of a source repository; clicked entries are marked for import. */
   final class SourcePanel extends JPanel implements ActionListener {
      /**
       * The list model keeps labels and the records marked by clicks. getSelectedRecords reads
       * those marks at import time.
       */
      final JList importList = new JList(new LordanoListModel());
      /**
       * The open repository. It is null before any open and after a failed one, which turns Import
       * into a no-op.
       */
      private ZipStore m_store;

      SourcePanel() {
         super(new BorderLayout());
         setBorder(Constants.getBorder(1, "Source Repository"));
         importList.setCellRenderer(new LabelListCellRenderer());
         importList.addMouseListener(new LibraryDialogImportListMouseListener(this));
         add(new JScrollPane(importList), BorderLayout.CENTER);
         add(buttons(new String[][] { { "Open...", "open" }, { "Import", "import" } }, this), BorderLayout.SOUTH);
      }

      /** Lists the materials of the repository file. */
      void open(File file) {
         // The previous repository is closed before it is replaced.
         if (m_store != null) m_store.close();
         m_store = new ZipStore(file);
         // Any non-zero result counts as a failure; the store is dropped and the path is reported.
         if (m_store.open() != 0) {
            m_store = null;
            Handler.instance().popMessage(new String[] { "Problem opening repository", file.getPath() }, "Repository problem", "error");
            return;
         }
         // Repository keys are sorted before they are added to the model.
         String[] keys = m_store.keys();
         Arrays.sort(keys);
         ((LordanoListModel) importList.getModel()).addLabelArray(keys);
      }

      public void actionPerformed(ActionEvent e) {
         if ("open".equals(e.getActionCommand())) {
            File f = Handler.instance().getFile(null, "Material repository", "zip");
            if (f != null) open(f);
         } else if (m_store != null) {
            String[] keys = ((LordanoListModel) importList.getModel()).getSelectedRecords();
            // Each selected key is saved with its object and comment from the repository. The
            // store is committed once after the loop, and only when the selection is not null.
            for (int i = 0; keys != null && i < keys.length; i++)
               DbManager.instance().saveItem("Material", keys[i], m_store.getObject(keys[i]), m_store.getComment(keys[i]));
            if (keys != null) DbManager.instance().commit("Material");
            // Reloads the outer library list so the imported names appear there.
            refresh();
         }
      }
   }
}
