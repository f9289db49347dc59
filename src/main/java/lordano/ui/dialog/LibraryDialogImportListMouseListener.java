/*
 * On each left mouse click, toggles the label state of the currently selected row in a
 * SourcePanel's import list, through that list's LordanoListModel.
 */
package lordano.ui.dialog;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import lordano.utils.LordanoListModel;

final class LibraryDialogImportListMouseListener extends MouseInputAdapter {
  private LibraryDialog.SourcePanel listHolder;

  LibraryDialogImportListMouseListener(LibraryDialog.SourcePanel sourcepanel) {
    super();
    listHolder = sourcepanel;
  }

  @Override
  public final void mouseClicked(MouseEvent mouseevent) {
    if (SwingUtilities.isLeftMouseButton(mouseevent)) {
      LordanoListModel tfcomplistmodel = (LordanoListModel) listHolder.importList.getModel();

      // Acts on the list's current selection, not on the row under the mouse pointer.
      tfcomplistmodel.toggleLabelState(listHolder.importList.getSelectedIndex());
    }
  }
}
