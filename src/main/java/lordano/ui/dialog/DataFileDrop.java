package lordano.ui.dialog;

import java.io.File;

/**
 * Receiver of a data file dropped on one of its components (see DragAndDropFile).
 */
public interface DataFileDrop {

   /** Opens the dropped file. */
   void processFile(File file);
}
