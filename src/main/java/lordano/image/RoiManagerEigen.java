package lordano.image;

import ij.gui.Roi;
import ij.gui.ShapeRoi;
import ij.io.RoiDecoder;
import ij.io.RoiEncoder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;

/**
 * This class implements GUI and operations to manage regions of interest of
 * an image. ROI manager can keep multiple ROIs per one image and perform
 * several operations on them.
 */
public class RoiManagerEigen extends JPanel {

    private static Category logger = Category.getInstance("lordano.image.RoiManagerEigen");
    //GUI
    ButtonActionListener m_action;
    //Data
    ImagePlusEigen m_imp;
    /**
     * The list model is always a LordanoListModel, and every method here casts to it.
     */
    JList m_list;
    //Data copies
    Roi roiCopy;
    /**
     * This is the slice on which roiCopy was added, used together with it to decide whether a
     * re-added ROI keeps its name.
     */
    int slice2;

    public RoiManagerEigen(ImagePlusEigen source) {
        super();
        m_imp = source;
        initComponents();
    }

    public void initComponents() {
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        setBorder(Constants.getBorder(1, "Roi Manager"));

        m_action = new ButtonActionListener();
        // The list occupies column 0 and spans all eight button rows. The buttons are stacked in
        // column 1, rows 0 to 7.
        GridBagConstraints cnst = new GridBagConstraints(0, 0, 1, 8, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0);

        m_list = new JList();
        m_list.addMouseListener(new MouseAdapter() {

            public final void mousePressed(MouseEvent event) {
                int index = m_list.getSelectedIndex();
                if (index != -1) {
                    // Clicking selects the ROI without changing the slice. Slice switching happens
                    // only when set is true.
                    selectRoi(index, false);
                }
            }
        });

        //tooltip lines, reused for every button
        String[] comment = new String[]{"Displays a list of current ROI", "Selected ROI is displayed on the image"};
        JScrollPane scroll = Handler.instance().createList(120, 200, m_list, "ROIs list");
        gbl.setConstraints(scroll, cnst);
        add(scroll);
        //buttons
        cnst.gridheight = 1;
        //add
        comment[0] = "Adds to the list ROI displayed on image";
        comment[1] = "It is registered and set as default ROI";
        JButton add = Handler.instance().createFullButton("Add", "cache.gif", 115, 25, comment, this.m_action, "add_roi");
        cnst.gridx = 1;
        cnst.gridy = 0;
        gbl.setConstraints(add, cnst);
        add(add);

        //update
        comment[0] = "Change currently selected ROI";
        comment[1] = "On ROI that is displayed in the image";
        JButton update = Handler.instance().createFullButton("Update", "2right.gif", 115, 25, comment, this.m_action, "update_roi");
        cnst.gridx = 1;
        cnst.gridy = 1;
        // From the second button on, the top inset is zero so the button column does not get
        // double gaps.
        cnst.insets = new Insets(0, 5, 5, 5);
        gbl.setConstraints(update, cnst);
        add(update);

        //combine
        comment[0] = "Combine all registered ROIs in one ROI";
        comment[1] = "This new ROI will be set as default";
        JButton combine = Handler.instance().createFullButton("Combine", "Project_.gif", 115, 25, comment, this.m_action, "combine_roi");
        cnst.gridx = 1;
        cnst.gridy = 2;
        gbl.setConstraints(combine, cnst);
        add(combine);

        //delete
        comment[0] = "Delete selected ROI";
        comment[1] = "Once deleted - it cannot be restored";
        JButton delete = Handler.instance().createFullButton("Delete", "Cancel_.gif", 115, 25, comment, this.m_action, "delete_roi");
        cnst.gridx = 1;
        cnst.gridy = 3;
        gbl.setConstraints(delete, cnst);
        add(delete);

        //load
        comment[0] = "Import ROI(s) from file";
        comment[1] = "And register with the current image";
        JButton open = Handler.instance().createFullButton("Import", "GetData.gif", 115, 25, comment, this.m_action, "open_roi");
        cnst.gridx = 1;
        cnst.gridy = 4;
        gbl.setConstraints(open, cnst);
        add(open);

        //save
        comment[0] = "Save registered ROI(s) to file";
        comment[1] = "These ROIs can be applied to a different image";
        JButton save = Handler.instance().createFullButton("Save", "SaveProject_.gif", 115, 25, comment, this.m_action, "save_roi");
        cnst.gridx = 1;
        cnst.gridy = 5;
        gbl.setConstraints(save, cnst);
        add(save);

        //measure
        comment[0] = "Analyze registered ROI(s) and display";
        comment[1] = "area,min,max,s.d., x,y, etc.";
        JButton measure = Handler.instance().createFullButton("Analyze", "details.gif", 115, 25, comment, this.m_action, "measure_roi");
        cnst.gridx = 1;
        cnst.gridy = 6;
        gbl.setConstraints(measure, cnst);
        add(measure);

        //etch
        comment[0] = "Draw selected ROI directly on image";
        comment[1] = "ROI will be permanenetly etched in the image";
        JButton draw = Handler.instance().createFullButton("Etch", null, 115, 25, comment, this.m_action, "draw_roi");
        cnst.gridx = 1;
        cnst.gridy = 7;
        gbl.setConstraints(draw, cnst);
        add(draw);

        //respond to change in Image context
        m_imp.addPropertyChangeListener(new PropertyChangeListener() {

            // Only "roi_changed" events refresh the list. The whole list is rebuilt from the names
            // registered on the image.
            public final void propertyChange(PropertyChangeEvent event) {
                if (!event.getPropertyName().equals("roi_changed")) {
                    return;
                }
                String[] s = m_imp.getRegisteredROINames();
                ((LordanoListModel) m_list.getModel()).addFreshArray(s);
            }
        });

    }

    /**
     * Reads current ROI info from the displayed ImagePlus, and adds it to the
     * displayed list. ROI name is created based on the ROI center (x,y) and
     * the slice. Multiple ROI objects can be registered to the same location,
     * and the name is modified to avoid conflicts.
     */
    final boolean addRoiFromImage() {
        //get ROI
        Roi roi = m_imp.getRoi();
        if (roi == null) {
            Handler.instance().popMessage(new String[]{"Image does not have a selection",
                        "Make an ROI and try again"}, "No ROI", "warning");
            return false;
        }
        String type = null;
        switch (roi.getType()) {
            case Roi.RECTANGLE:
                type = "R";
                break;
            case Roi.OVAL:
                type = "O";
                break;
            case Roi.POLYGON:
                type = "P";
                break;
            case Roi.FREEROI:
                type = "F";
                break;
            case Roi.TRACED_ROI:
                type = "T";
                break;
            case Roi.LINE:
                type = "L";
                break;
            case Roi.POLYLINE:
                type = "PL";
                break;
            case Roi.FREELINE:
                type = "FL";
                break;
            case Roi.ANGLE:
                type = "A";
                break;
            case Roi.COMPOSITE:
                type = "C";
                break;
            case Roi.POINT:
                type = "p";
                break;
        }
        // Selection types not mapped above are not added, and no message is shown.
        if (type == null) {
            return false;
        }

        //make ROI name based on the ROI location
        String roiName = roi.getName();
        int slice = m_imp.getCurrentSlice();

        //compare new ROI if it replaces the already defined one
        if (roiName != null && roiCopy != null && roiName.equals(roiCopy.getName()) && roiName.indexOf('-') != -1) {
            //check that location and slice are the same
            Rectangle r1 = roi.getBounds();
            Rectangle r2 = roiCopy.getBounds();
            // Only the top-left corner is compared, so a resized ROI with the same origin on the
            // same slice keeps its old name.
            if (r1.x != r2.x || r1.y != r2.y || slice != slice2) {
                roiName = null;
            }
        }

        if (roiName == null) {
            //new ROI: zero padded center coordinates "y-x", prefixed by the slice for stacks
            Rectangle bounds = roi.getBounds();
            // A new name is built from the bounding-box centre, zero padded to at least four
            // digits, with y before x. For example, bounds x=10, y=340, width 5, height 11 give
            // centre (12,345) and the name "0345-0012".
            int centerX = bounds.x + bounds.width / 2;
            int centerY = bounds.y + bounds.height / 2;
            int digits = 4;
            String xText = "" + centerX;
            if (xText.length() > 4) {
                digits = xText.length();
            }
            String yText = "" + centerY;
            if (yText.length() > digits) {
                digits = yText.length();
            }
            String xPadded = "000" + centerX;
            String yPadded = "000" + centerY;
            roiName = yPadded.substring(yPadded.length() - digits) + "-" + xPadded.substring(xPadded.length() - digits);
            // Stacks get the slice prefixed with the same width. Slice 3 turns the example into
            // "0003-0345-0012", which is 14 characters with '-' at index 4. selectRoi relies on
            // that shape to recover the slice.
            if (m_imp.getStackSize() > 1) {
                String slicePadded = "000" + m_imp.getCurrentSlice();
                roiName = slicePadded.substring(slicePadded.length() - digits) + "-" + roiName;
            }
        }
        // Uniqueness is applied to both generated and reused names before the name is stored in
        // the list and on the ROI.
        roiName = uniqueRoiName(roiName);
        ((LordanoListModel) m_list.getModel()).addElement(roiName);
        roi.setName(roiName);
        // The clone and its slice are remembered so that re-adding the same ROI unchanged keeps
        // its name, as checked above.
        roiCopy = (Roi) roi.clone();
        slice2 = slice;

        //register to ImageReviewCTNL
        ImageReviewCntl.instance().registerRoiToImage(m_imp.getTitle(), roiCopy);
        return true;
    }

    /**
     * Removes selected items (indices) from the list, or all if none are
     * selected
     *
     * @param replace true when the list is about to be replaced by imported
     * ROIs
     */
    final boolean removeSelectedRois(boolean replace) {
        int size = m_list.getModel().getSize();
        if (size == 0) {
            if (replace == false) {
                Handler.instance().popMessage(new String[]{"There are no ROIs to delete",
                            "The list is empty"}, "No ROIs", "warning");
                return false;
            } else {
                return true;
            }
        }

        int[] i = m_list.getSelectedIndices();
        String[] s;
        int c = -1;
        // A confirmation is asked when deleting with nothing selected, or when replacing a list of
        // more than one entry. Replacing a single-entry list skips the dialog and removes only the
        // selected rows.
        if ((i.length == 0 && replace == false) || (replace == true && size > 1)) {
            s = new String[]{"Delete all items on the list?"};
            if (replace == true) {
                s[0] = "Replace all items on the list?";
            }
            String[] options = new String[]{"Yes", "No", "Cancel"};
            // Options map to 0=Yes, 1=No, 2=Cancel. Cancel aborts. Yes clears the list and the
            // image registrations. No falls through and removes only the selected rows, which may
            // be none.
            c = Handler.instance().popOptionDialog(s, "Select Option", "info", options, options[2]);
            if (c == 2) {
                return false;
            } else if (c == 0) {
                //"Yes" - remove
                ((LordanoListModel) m_list.getModel()).clear();
                ImageReviewCntl.instance().removeAllRoiFromImage(m_imp.getTitle());
                return true;
            }
        }

        if (i != null) {
            //remove from the end so the remaining indices stay valid
            for (int j = i.length - 1; j >= 0; j--) {
                // The name must be read before the row is removed, because it is needed to
                // unregister the ROI from the image.
                String roiName = ((LordanoListModel) m_list.getModel()).getRecord(i[j]);
                ((LordanoListModel) m_list.getModel()).remove(i[j]);
                ImageReviewCntl.instance().removeRoiFromImage(m_imp.getTitle(), roiName);
            }
        }
        return true;
    }

    final boolean selectRoi(int index, boolean set) {
        String roiName = ((LordanoListModel) m_list.getModel()).getRecord(index);
        //get ROI and store as active
        Roi roi = m_imp.getRoi(roiName);
        if (roi == null) {
            return false;
        }
        if (roi.getName() == null) {
            roi.setName(roiName);
        }

        if (set == true) {
            //activate slice based on the element number (extract from the name)
            int n = -1;
            // The slice is read only from names shaped like generated stack names. That is exactly
            // 14 characters with '-' at index 4, or longer with '-' at index 14 from a uniqueness
            // suffix. "0003-0345-0012-1" gives slice 3. Non-stack names such as "0345-0012" leave
            // n at -1, so the slice is not changed.
            if ((roiName.length() == 14 && roiName.charAt(4) == '-') || (roiName.length() > 14 && roiName.charAt(14) == '-')) {
                n = (int) UtilsLeo.stringToDouble(roiName.substring(0, 4));
            }
            // The parsed number is used only if it is a valid 1-based slice of this image.
            if (n > 0 && n <= m_imp.getStackSize()) {
                m_imp.setSlice(n);
            }
        }
        //set as ROI if not already there
        if (m_imp.getRoi() == null || m_imp.getRoi().getName() == null || !m_imp.getRoi().getName().equals(roiName)) {
            // A clone is set so that later edits of the image selection do not alter the
            // registered ROI object.
            m_imp.setRoi((Roi) roi.clone());
        }
        return true;
    }

    /**
     * Draws ROI shape on the image plus. It selects all ROIs in the list or
     * those selected if any. It will also change slice based on ROI name
     * (extract from ROI label). Drawing stops at the first ROI that cannot be
     * selected.
     */
    final boolean etchRois() {
        // Etching alters pixel data, so it is refused for images flagged as not processable.
        if (m_imp.canProcessData() == false) {
            Handler.instance().popMessage(new String[]{"This operation is not allowed", "It will change the original data",
                        "Please make a copy (right-click; duplicate)", "And perform operation on the copy of this data"},
                    "Operation not allowed", "warning");
            return false;
        }
        //get list of indices to be drawn
        int[] indices = m_list.getSelectedIndices();
        //if none selected - apply to all rois  
        if (indices.length == 0) {
            indices = getAllIndices();
        }

        ImageFiller filler = new ImageFiller(m_imp);

        //Image slice is set in selectRoi, as contained in the selected ROI name
        for (int i = 0; i < indices.length && selectRoi(indices[i], true); i++) {
            filler.draw();
        }
        return true;
    }

    /**
     * Returns 0..size-1 and is used as "all rows" when nothing is selected. It is empty for an
     * empty list.
     */
    final int[] getAllIndices() {
        int size = m_list.getModel().getSize();
        int[] indices = new int[size];
        for (int i = 0; i < size; i++) {
            indices[i] = i;
        }
        return indices;
    }

    /**
     * Reads ROIs from file or zip file. Shows dialog to user to select the
     * file. Adds ROIs to the current image and to the ROI name list displayed
     * on ROI manager panel. When ROIs are read from a zip file, the user may
     * choose to replace or keep the current list.
     */
    public void open() {
        String fileName;

        File file = Handler.instance().getFile(null, "Select ROI file or Zip with ROIs", null);
        if (file == null) {
            return;
        }
        String fullPath = file.getPath();

        //open zip file with possible list of multiple ROIs
        if (fullPath.endsWith(".zip")) {
            try {
                try {
                    fileName = fullPath;
                    ZipInputStream in = new ZipInputStream(new FileInputStream(fileName));
                    byte[] buf = new byte[1024];
                    int n;
                    // The current list is replaced only once, when the first decodable ROI is met.
                    // Entries that decode to null do not trigger it.
                    boolean deleteCurrentList = true;

                    while (true) {
                        ZipEntry entry = in.getNextEntry();
                        if (entry == null) {
                            break;
                        }
                        String name = entry.getName();
                        // Any entry not ending in ".roi" aborts the whole import. ROIs registered
                        // from earlier entries stay in the list.
                        if (!name.endsWith(".roi")) {
                            logger.error("This ZIP archive does not appear to contain \".roi\" files");
                            throw new LordaNoException("Problem reading zip file with ROIs",
                                    "This ZIP archive does not appear to contain \".roi\" files",
                                    "Operation aborted");
                        }
                        //extract the ROI data from zip and create Roi Object
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // The entry is copied fully into memory because RoiDecoder is given the
                        // whole byte array.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                        byte[] bytes = out.toByteArray();
                        RoiDecoder rd = new RoiDecoder(bytes, name);
                        Roi roi = rd.getRoi();
                        if (roi != null) {
                            //first roi in the loop
                            if (deleteCurrentList) {
                                //delete current list, asking the user when needed
                                if (m_list.getModel().getSize() > 0) {
                                    // If the user cancels the replace dialog, the stream is closed
                                    // and nothing from the archive is added.
                                    if (!removeSelectedRois(true)) {
                                        in.close();
                                        return;
                                    }
                                }
                                deleteCurrentList = false;
                            }

                            if (name.endsWith(".roi")) {
                                // The ".roi" suffix is stripped so the list shows the bare name.
                                // That name is then made unique against the existing names.
                                name = name.substring(0, name.length() - 4);
                            }
                            //assure unique name
                            String uniqueName = uniqueRoiName(name);

                            //register with the image
                            ((LordanoListModel) m_list.getModel()).addElement(uniqueName);
                            m_imp.registerROI(uniqueName, roi);
                        }
                    }//while loop
                    in.close();
                } catch (IOException e1) {
                    logger.error("Problem reading ROIs from a zip file", e1);
                    // An IOException is rethrown as LordaNoException so that both failure kinds end
                    // in the same warning popup.
                    throw new LordaNoException("Problem reading zip file with ROIs",
                            "IOException during reading. Zip file maybe corrupted ",
                            "or used by other application - check log for details");
                }
            } catch (LordaNoException tfe) {
                Handler.instance().popMessage(tfe.getMessageDescription(), "Problem reading Zip file", "warning");
            }
        } else {
            //open single ROI file on the list
            fileName = file.getName();
            Roi roi = openRoi(fullPath);
            if (roi != null) {
                if (fileName.endsWith(".roi")) {
                    fileName = fileName.substring(0, fileName.length() - 4);
                }
                //assure unique name
                String uniqueName = uniqueRoiName(fileName);

                //register with the image
                ((LordanoListModel) m_list.getModel()).addElement(uniqueName);
                m_imp.registerROI(uniqueName, roi);
            }
        }
    }

    /**
     * Opens selected ROI Object from the file.
     */
    public static Roi openRoi(String fileName) {
        // Returns null when the file cannot be read. The failure is only logged, and callers skip
        // a null ROI.
        Roi roi = null;
        try {
            RoiDecoder rd = new RoiDecoder(fileName);
            roi = rd.getRoi();
        } catch (IOException e) {
            logger.error("Problem reading ROI: RoiDecoder", e);
        }

        return roi;
    }

    /**
     * Saves selected ROI(s) as Object(s) in a file. If only one ROI is selected
     * at the time and it is saved to a file name different from current name -
     * the ROI name is updated to the new name. It does not happen when saving
     * multiple ROIs
     */
    final boolean saveRoi() {
        if (m_list.getModel().getSize() == 0) {
            Handler.instance().popMessage(new String[]{"There are no registered ROIs to save"}, "Nothing to Save", "warning");
            return false;
        }

        int[] indices = m_list.getSelectedIndices();
        //apply to all rois if none selected
        if (indices.length == 0) {
            indices = getAllIndices();
        }
        //if saving multiple ROIs to Zip file
        if (indices.length > 1) {
            return saveRoisToZip(indices);
        }

        //single ROI
        String oldName = ((LordanoListModel) m_list.getModel()).getRecord(indices[0]);
        String title = oldName;
        // This checks for "roi" without the dot, so a name already ending in "roi" gets no
        // extension in the suggested file name.
        if (!oldName.endsWith("roi")) {
            title += ".roi";
        }

        File file = Handler.instance().saveFile(null, "Save ROI to file", title);
        if (file != null) {
            Roi roi = m_imp.getRoi(oldName);

            //update roi name if it was changed
            String fileName = file.getName();
            // The list name is taken from the chosen file name without its ".roi". Saving as
            // "cells.roi" renames the entry to "cells", or to a unique variant of it.
            if (!fileName.endsWith(".roi")) {
                fileName += ".roi";
            }
            String newName = fileName.substring(0, fileName.length() - 4);
            if (!newName.equals(oldName)) {
                //assure unique name
                newName = uniqueRoiName(newName);
                //update data if ROI name changed
                boolean ok = m_imp.changeROIName(oldName, newName);
                // The list entry and the ROI name change only if the image accepted the rename,
                // which keeps the list and the registrations in step.
                if (ok == true) {
                    //update list entry and ROI name
                    ((LordanoListModel) m_list.getModel()).setElementAt(newName, indices[0]);
                    roi.setName(newName);
                }
            }

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                RoiEncoder re = new RoiEncoder(out);
                re.write(roi);
            } catch (IOException e) {
                logger.error("Problem writing ROI to file", e);
                //not saved under the new name - take the old name back
                if (!newName.equals(oldName) && m_imp.changeROIName(newName, oldName)) {
                    ((LordanoListModel) m_list.getModel()).setElementAt(oldName, indices[0]);
                    roi.setName(oldName);
                }
                return false;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e2) {
                }
            }
        }

        //select an entry to display associated image slice
        boolean ok = selectRoi(indices[0], true);
        if (ok == false) {
            return false;
        }
        return true;
    }

    /**
     * Saves all Objects creating selected ROIs to one zip file.
     */
    private boolean saveRoisToZip(int[] indices) {

        File file = Handler.instance().saveFile(null, "Save ROIs", "Roi_data.zip");
        if (file == null) {
            return false;
        }

        String fileName = file.getName();
        // A missing extension is appended in the chosen directory. Both ".zip" and ".ZIP" are
        // accepted as already present.
        if (!fileName.endsWith(".zip") && !fileName.endsWith(".ZIP")) {
            fileName = fileName + ".zip";
            String directory = file.getParent();
            String path = directory + File.separator + fileName;
            file = new File(path);
        }
        String path = file.getPath();

        try {
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(path));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(zos));
            // One encoder writes through the buffered stream into whichever zip entry is currently
            // open.
            RoiEncoder re = new RoiEncoder(out);

            LordanoListModel model = (LordanoListModel) m_list.getModel();
            for (int i = 0; i < indices.length; i++) {
                String roiName = model.getRecord(indices[i]);
                Roi roi = m_imp.getRoi(roiName);
                String label = roiName;
                if (!label.endsWith(".roi")) {
                    label += ".roi";
                }
                // A ".roi" suffix is added to entry names so that open() accepts the archive on
                // re-import.
                zos.putNextEntry(new ZipEntry(label));
                re.write(roi);
                // The flush pushes the buffered bytes into the current entry before putNextEntry
                // opens the next one. Without it, data could land in the wrong entry.
                out.flush();
            }
            // Closing the outer stream also closes the zip stream, which writes the archive
            // directory.
            out.close();
        } catch (IOException e1) {
            logger.error("Problem writing ROI to Zip file", e1);
            return false;
        }
        return true;
    }

    private String uniqueRoiName(String roiName) {
        //assure unique name
        String s;
        String newName = roiName;

        String[] roiNames = m_imp.getRoiNames();
        // The listed names always include ALL_MAP, and DEFAULT_ROI while a main roi is set.
        if (roiNames.length > 0) {
            int x = UtilsLeo.containString(roiNames, roiName);
            if (x != -1) {
                //duplicate name - correct
                int k = 1;
                // Suffixes accumulate rather than replace. If "a" and "a-1" are both taken, the
                // result is "a-1-2".
                while (x != -1) {
                    newName = newName + "-" + String.valueOf(k);
                    x = UtilsLeo.containString(roiNames, newName);
                    k++;
                }
            }
        }

        //assure that image instance roi name not the same as name to register 
        if (m_imp.getRoi() != null) {
            s = m_imp.getRoi().getName();
            if (StringUtils.isBlank(s) == false) {
                if (s.equals(newName)) {
                    newName = s + "-" + "1";
                }
            }
        }
        return newName;
    }//unique RoiName

    /**
     * ButtonActionListener is a central method for all button actions
     * (corresponding to control buttons on the panel). It uses actionCommand
     * text (set for each button when button is created) and delegates activity
     * to related methods
     */
    final class ButtonActionListener implements ActionListener {

        private RoiManagerEigen owner;

        ButtonActionListener() {
            owner = RoiManagerEigen.this;
        }

        public final void actionPerformed(ActionEvent event) {
            AbstractButton button = (AbstractButton) event.getSource();
            String command = button.getActionCommand();
            int index = -1;
            Roi roi = null;

            if (command.equals("add_roi")) {
                owner.addRoiFromImage();
            } else if (command.equals("update_roi")) {
                //update roi in ROI manager
                roi = owner.m_imp.getRoi();
                if (roi == null) {
                    String[] s = new String[]{"Image does not have a selection",
                        "Make an ROI and try again"};
                    Handler.instance().popMessage(s, "No ROI", "warning");
                } else {
                    index = owner.m_list.getSelectedIndex();
                    if (index < 0) {
                        String[] s = new String[]{"One item in the list should be selected for update",
                            "Please select  and try again"};
                        Handler.instance().popMessage(s, "Invalid selection", "warning");
                    } else {
                        //replace the registered roi with the image roi
                        String roiName = ((LordanoListModel) owner.m_list.getModel()).getRecord(index);
                        // The update replaces the registration under the old name with the image
                        // ROI, which carries its own name. The list itself is refreshed through
                        // the "roi_changed" listener.
                        ImageReviewCntl.instance().removeRoiFromImage(owner.m_imp.getTitle(), roiName);
                        ImageReviewCntl.instance().registerRoiToImage(owner.m_imp.getTitle(), roi);
                    }
                }
            } else if (command.equals("combine_roi")) {
                //combine selected roi's into one roi
                backup:
                {
                    if (owner.m_imp == null) {
                        break backup;
                    }
                    //get list of selected rois
                    int[] indices = owner.m_list.getSelectedIndices();
                    //apply all rois if none selected
                    if (indices.length == 0) {
                        indices = owner.getAllIndices();
                    }

                    ShapeRoi s1 = null;
                    ShapeRoi s2;

                    for (int i = 0; i < indices.length; i++) {
                        //line and point rois are skipped
                        String roiName = ((LordanoListModel) owner.m_list.getModel()).getRecord(indices[i]);
                        roi = owner.m_imp.getRoi(roiName);
                        // Line and point ROIs have no area and are left out of the union.
                        if (roi.isLine() || roi.getType() == Roi.POINT) {
                            continue;
                        }
                        if (s1 == null) {
                            //1st ROI
                            if (roi instanceof ShapeRoi) {
                                // When the first ROI is already a ShapeRoi a copy of it is used,
                                // so the union does not alter that registered object.
                                s1 = (ShapeRoi) roi.clone();
                            } else {
                                s1 = new ShapeRoi(roi);
                            }
                            if (s1 == null) {
                                break backup;
                            } //can't create ShapeROI

                        } else {
                            if (roi instanceof ShapeRoi) {
                                s2 = (ShapeRoi) roi;
                            } else {
                                s2 = new ShapeRoi(roi);
                            }
                            if (s2 == null) {
                                continue;
                            }
                            if (roi.isArea()) {
                                // Only area ROIs are merged. The first area ROI seeds s1, and each
                                // later one is OR-ed into it.
                                s1.or(s2);
                            }
                        }
                    }//rios iterator

                    //select OR ROI as image ROI
                    if (s1 != null) {
                        // The union becomes the image selection but is not registered. It has to
                        // be added with "Add" to appear in the list.
                        owner.m_imp.setRoi(s1);
                    }

                }//breakblock

            } else if (command.equals("delete_roi")) {
                owner.removeSelectedRois(false);
            } else if (command.equals("open_roi")) {
                owner.open();
            } else if (command.equals("save_roi")) {
                owner.saveRoi();
            } else if (command.equals("measure_roi")) {
                //no action
            } else if (command.equals("draw_roi")) {
                owner.etchRois();
            }
        }
    }//button listener

    public static void main(String[] s) {
        Handler.instance().setLookFeel();
        Handler.instance().configureLog();
        JDialog f = new JDialog(UtilsLeo.getFrame(), true);
        RoiManagerEigen panel = new RoiManagerEigen(new ImagePlusEigen());
        f.getContentPane().add(panel);
        f.pack();
        UtilsLeo.centerDialog(f);
        f.setVisible(true);
    }
}//class end
