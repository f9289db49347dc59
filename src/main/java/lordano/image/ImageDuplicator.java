/*
 * Copies an image wrapper, either the shown slice cut to its region of interest or every slice of
 * the stack cropped to the bounds of an area selection. duplicate picks a title, and asks through
 * a dialog when the image has more than one slice. It then branches on copyFullStack. Only the
 * dialog sets that field, and it lives on the instance, so a single-slice image reuses the choice
 * an earlier stack dialog left. A null title aborts with a null result.
 */
package lordano.image;

import ij.ImageStack;
import ij.gui.Roi;
import ij.process.ImageProcessor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ImageDuplicator {
	
	private ImagePlusEigen imgPlus;
	private boolean copyFullStack = false;
	
	
	/**
	 * For example "cells" becomes "cells-copy" without asking, while "cells-copy" on a single
	 * slice is offered to the user for renaming; on a stack, either name is the default text in
	 * the stack dialog.
	 */
	public ImagePlusEigen duplicate(ImagePlusEigen imgPlus) {
		this.imgPlus = imgPlus;
		int nSlices = imgPlus.getStackSize();		
		
		String title = imgPlus.getTitle();
		String title2 = title;
		if (title2.endsWith("-copy")) {
			if (nSlices<=1) {
				String[] guide = {"Please select the name for duplicated Image", "Note that name should be unique"};
				title2 = Handler.instance().popInputDialog(guide, title2);
			}
		}
		else
			title2 = title2+"-copy";


		if (nSlices>1) {
			title2 = showDialog(title2);
		}
		// Null means a prompt was cancelled, so nothing is created.
		if (title2==null)
			return null;
		
		ImagePlusEigen newImp;
		if (copyFullStack)
		    newImp = duplicateStack(imgPlus, title2);
		else {

		    ImageProcessor ip = imgPlus.getProcessor();
		    // crop returns a new processor limited to the processor's current roi, so only the
		    // selected area of the shown slice is copied.
		    ip = ip.crop();
		    newImp = imgPlus.createImagePlusEigen();
		    newImp.setProcessor(title2, ip);
		    String info = (String)imgPlus.getProperty("Info");
		    if (info!=null)
		        newImp.setProperty("Info", info);
		    if (nSlices>1) {
		        ImageStack stack = imgPlus.getStack();
		        String label = stack.getSliceLabel(imgPlus.getCurrentSlice());
		        // A slice label with a line break past its first character, such as "a\nb", is
		        // taken as per-slice info and replaces the copied Info property.
		        if (label!=null&&label.indexOf('\n')>0)
		            newImp.setProperty("Info", label);
		    }
		}
		return newImp;
	}
	
	
	/**
	 * Without an area selection rect stays null, and setRoi(null) resets each processor to its
	 * full size, so crop copies whole slices and width and height match the source.
	 */
	public ImagePlusEigen duplicateStack(ImagePlusEigen imp, String newTitle) {
		Rectangle rect = null;
		Roi roi = imp.getRoi();
        if (roi!=null && roi.isArea())
            rect = roi.getBounds();

		int width = rect!=null?rect.width:imp.getWidth();
		int height = rect!=null?rect.height:imp.getHeight();
		ImageStack stack1 = imp.getStack();
		ImageStack stack2 = new ImageStack(width, height, imp.getProcessor().getColorModel());
		for (int i=1; i<=stack1.getSize(); i++) {
			ImageProcessor ip = stack1.getProcessor(i);
			ip.setRoi(rect);
			ImageProcessor ip2 = ip.crop();
			stack2.addSlice(stack1.getSliceLabel(i), ip2);
		}

		ImagePlusEigen imp2 = imp.createImagePlusEigen();
		imp2.setStack(newTitle, stack2);
		
		return imp2;
	}
	
	
	/**
	 * Returns the trimmed field text on O.K., or null otherwise.
	 */
	String showDialog(String title) {
		String label = "Title: ";

		imgPlus.getStackSize();

		JPanel panel = new JPanel();
		GridBagLayout g = new GridBagLayout();
		panel.setLayout(g);
		GridBagConstraints c = new GridBagConstraints(0,0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0);
		JLabel l = new JLabel(label);
		g.setConstraints(l, c);
		panel.add(l);
		c.gridx = 1;
		
		// the same tooltip array is reused for both components
		String[] tips = {"New image name - should be unique"};
		JTextField t1;
		t1 = Handler.instance().createTextField(title, 115, 25, tips);
		
		g.setConstraints(t1, c);
		panel.add(t1);		
		

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		tips[0] = "Select full stack or only the current  slice";
		JCheckBox t2 = Handler.instance().createCheckBox("Copy Full Stack", 140, 25, tips, null, null);
		g.setConstraints(t2, c);
		panel.add(t2);
		
		// Dialog button labels
		String[]	options		= {"O.K.", "Cancel"};
		int			dialogResult;
		JPanel 		dialogPanel	= panel;
		
		
		// O.K. is index 0 of options, so it returns YES_OPTION and passes the cancel check below.
		dialogResult = JOptionPane.showOptionDialog(UtilsLeo.getFrame(),
								 dialogPanel,
								 "Stack Duplication",
								 JOptionPane.YES_NO_OPTION,
								 JOptionPane.INFORMATION_MESSAGE,
								 null,
								 options,
								 options[0]);		
		
		// The Cancel button maps to NO_OPTION and closing the dialog with the window control
		// returns CLOSED_OPTION; both count as cancel.
		if (dialogResult==JOptionPane.NO_OPTION || dialogResult==JOptionPane.CLOSED_OPTION) return null;
		
		copyFullStack = t2.isSelected();
		title = t1.getText().trim();
		return title;
	}
	

}
