/*
 * Handles files dropped onto registered Swing components and passes the first dropped file to a
 * DataFileDrop callback. On Linux the file list is read from the text/uri-list flavor and parsed
 * into File objects; on other systems the standard Java file-list flavor is used. A drop is
 * reported as failed whenever reading the data or processing the file throws.
 */
package lordano.ui.dialog;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;

import org.apache.commons.lang.SystemUtils;

public class DragAndDropFile implements  DropTargetListener {

    private DataFileDrop dataFileDrop;

    public DragAndDropFile(DataFileDrop drop) {
        dataFileDrop = drop;
    }

    /**
     * Building the DropTarget attaches it to the component, so the local reference does not need
     * to be kept.
     */
    public void addDropTarget(JComponent comp) {
        DropTarget dt = new DropTarget(comp, this);
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        dtde.acceptDrag(DnDConstants.ACTION_COPY);
       
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
       
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
       
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        
        // The drop is accepted as a copy before its data is read, so the transferable can then be
        // queried.
        dtde.acceptDrop(DnDConstants.ACTION_COPY);

        List droppedFiles = null;
        String data = "";
        try {
            Transferable transfer = dtde.getTransferable();
            if (SystemUtils.IS_OS_LINUX) {
                DataFlavor df = new DataFlavor("text/uri-list;class=java.lang.String");
                if (transfer.isDataFlavorSupported(df)) {
                    data = (String) transfer.getTransferData(df);
                    droppedFiles = parseUriList(data);
                }
            } else {
                if (transfer.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    droppedFiles = (List) transfer.getTransferData(DataFlavor.javaFileListFlavor);
                }
            }
            if (droppedFiles != null) {
               
                // Only the first file is handed on. An empty list, for example a uri-list made
                // only of comment lines, makes get(0) throw, and the drop is then reported as
                // failed.
                File file = (File) droppedFiles.get(0);
                dataFileDrop.processFile(file); 
            }

        } catch (Exception ex) {
            dtde.dropComplete(false);
            return;
        }
        dtde.dropComplete(true);
        
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
       
    }

    private static List parseUriList(String data) {
        List list = new ArrayList(1);
        StringTokenizer st = new StringTokenizer(data, "\r\n");
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            // lines starting with '#' are comments in a uri-list
            if (s.startsWith("#")) {
                continue;
            }
            try {
                URI uri = new URI(s);
                // A line that is not a valid URI, or a URI that File cannot accept (such as a
                // non-file scheme), throws and is skipped without any message.
                File file = new File(uri);
                list.add(file);
            } catch (URISyntaxException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        return list;
    }
}
