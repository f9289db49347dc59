/*
 * Lets the user pick two open images and an operation in a Swing dialog, then combines their
 * pixels with an ImageJ Blitter mode, either in place on the first image with an undo snapshot or
 * into a new image shown in a new tab. run builds an ImageSelectionPanel, shows it in an option
 * dialog, fetches both images through getImage2, checks the stack sizes and hands the pair to
 * calculate. The panel is an inner class, so its listeners write the outer instance's fields
 * operationIndex, resultsInNewTab, result32Bit and showMatchingType. calculate then reads those
 * fields, so the dialog has to be answered before calculate runs.
 */
package lordano.image;

import ij.IJ;
import ij.ImagePlus;
import ij.Undo;
import ij.measure.Calibration;
import ij.process.Blitter;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * <code>ImageCalculator</code> applies one image to another using a mathematical or logical operation. 
 * 
 * Execution  is solely based on
 * user selection that are read in by  the
 * image selection panel.
 */
public class ImageCalculator  implements Runnable {
private static Category log = Category.getInstance("lordano.image.ImageCalculator");

/**
 * Order matters: an entry's position is the operationIndex that calculate maps to a Blitter mode,
 * and it is also used to build the result title, e.g. index 0 gives "Add".
 */
public final static String[] operators = {"Add", "Subtract", "Multiply", "Divide", "AND", "OR", "XOR", "Min", "Max", "Average", "Difference", "Copy" };

/**
 * Set by the "Results 32 bit" box, or forced in run when either image is signed 16-bit; it makes
 * calculate convert both processors to float.
 */
private boolean result32Bit;
/**
 * Stays -1 until the operation combo box fires its listener, which stores the selected index here.
 */
private int operationIndex = -1 ;
/**
 * Set by the "Results in new Tab" box; run also forces it whenever result32Bit is set, so float
 * results never overwrite the first image.
 */
private boolean resultsInNewTab;
/**
 * Written by the matching-type check box listener, which reads it straight back to choose how the
 * second image list is refilled.
 */
private boolean showMatchingType;

private ImageSelectionPanel  selectionPanel ;
  


	
/*
  <code>run</code> method for this runnable. Gets user selection on the 2 images and 
  the operation, and applies the operation to them.
 */
@Override
public void run() {//<editor-fold defaultstate="collapsed" desc="run">
	ImagePlus img1 = null;
	ImagePlus img2 = null;

        this.selectionPanel = new ImageSelectionPanel();
	String title1 = "Select Images";
	String[] buttons = {"Select", "Cancel"};
	// The result is the index of the chosen button: 0 for "Select", 1 for "Cancel". Closing the
	// window returns -1, which is handled like Cancel because only 0 goes on. Cancel is the
	// preselected button.
	int buttIndex = JOptionPane.showOptionDialog(UtilsLeo.getFrame(), 
										  selectionPanel, title1,  
										  JOptionPane.OK_CANCEL_OPTION, 
										  JOptionPane.INFORMATION_MESSAGE, 
										  null, buttons, buttons[1]);

	if (buttIndex == 0) {			// 'Select'
          img1 = selectionPanel.getImage2(1) ;
          img2 = selectionPanel.getImage2(2) ;
          
          // getImage2 returns null when a combo box has no selection, for example when no images
          // are open, so this also covers the case of an empty list.
          if (img1 == null || img2 == null) {
             String[] infoForDisp ={"No images were selected", "Operation is cancelled - please try again"};
             Handler.instance().popMessage(infoForDisp, "No images selected", "warning") ;
          }
          else {
            try {
              ImagePlus image1 = img1;
              ImagePlus image2 = img2;
              ImagePlus image2a ;
              
              // Signed 16-bit data goes through its calibration table and into float, so the
              // negative values survive the operation.
              if (image1.getCalibration().isSigned16Bit() || image2.getCalibration().isSigned16Bit())
                 result32Bit = true ;
              if (result32Bit) {
                      resultsInNewTab = true ;
              }
              // check if stacks
              
              int sliceCount1 = image1.getStackSize() ;
              int sliceCount2 = image2.getStackSize() ;

              // Two stacks must match in depth. A stack combined with a single image is allowed,
              // e.g. 5 and 3 slices is rejected, while 5 and 1 passes.
              if ((sliceCount1 > 1) && (sliceCount2 > 1) && (sliceCount1 != sliceCount2)) {
                    String[] infoForDisp ={"Image Calculator: Incompatible images",  "Both stacks should have the same number of slices"};
                    Handler.instance().popMessage(infoForDisp, "Incompatible images", "warning") ;                    
              }
              else {
               int nSlices = 1 ;


               // Worked cases: 5 and 1 slices, or 5 and 5, give nSlices 5. With 1 and 5, nSlices
               // is 1, so calculate uses whatever processor image2 currently returns.
               if ((sliceCount1 > 1 ) && ((sliceCount2 ==1) || (sliceCount1 == sliceCount2)) )
                 nSlices = sliceCount1 ;
               else
                 nSlices = 1 ;
                 
               if (nSlices == 1) {
                  calculate(image1, image2);
               }
               else {
                  image2a = image2 ;
                  // Lets ImageJ ask whether the whole stack should be processed. A return of 4096
                  // means the dialog was cancelled, and calculate runs only when the value is
                  // neither 4096 nor 32.
                  int bitDepth = IJ.setupDialog(image1, 0);
                  if (bitDepth == 4096)	// dialog cancelled
                     return;
                  
                  // only the current slice is processed; processing the whole stack is not done
                  if (bitDepth != 32)
                    calculate(image1, image2a);
                }                
              }
            }
            catch (Exception e) {
               // Any exception raised while checking or combining the images ends up here. It is
               // logged with its stack trace and shown to the user, and it does not leave run.
               log.error("Problem during image calculation", e) ;
               String[] infoForDisp ={"A problem occured during this calculation operation", "Please check the log for details"};
               Handler.instance().popMessage(infoForDisp, "Image math problem", "error") ;                    
             }
          }
	}
}//</editor-fold>


/**
 *  <code>calculate</code> calculate results of the operation on 2 images. The results
 *  are, displayed either in the first image/panel or in the new  tab of the application.
 *  It uses <i>ImageProcessor/copyBits()</i>.
 * 
 */
private void calculate(ImagePlus img1, ImagePlus img2) {
  // COPY is the fallback when operationIndex matches no case, for example while it is still -1.
  int mode = Blitter.COPY;
	switch (operationIndex) {
		case 0: mode = Blitter.ADD; break;
		case 1: mode = Blitter.SUBTRACT; break;
		case 2: mode = Blitter.MULTIPLY; break;
		case 3: mode = Blitter.DIVIDE; break;
		case 4: mode = Blitter.AND; break;
		case 5: mode = Blitter.OR; break;
		case 6: mode = Blitter.XOR; break;
		case 7: mode = Blitter.MIN; break;
		case 8: mode = Blitter.MAX; break;
		case 9: mode = Blitter.AVERAGE; break;
		case 10: mode = Blitter.DIFFERENCE; break;
		case 11: mode = Blitter.COPY; break;
	}

  ImageProcessor ip1 = img1.getProcessor();
	ImageProcessor ip2 = img2.getProcessor();
  
  Calibration cal1 = img1.getCalibration() ;
	Calibration cal2 = img2.getCalibration();
  
  
	if (resultsInNewTab) {
    
    // The result is cropped to the common area: 512x512 and 256x300 images give a 256x300 result.
    // Both images are aligned at their top-left corner.
    ImageProcessor resultIp = ip1.createProcessor(Math.min(ip1.getWidth(), ip2.getWidth()), Math.min(ip1.getHeight(), ip2.getHeight()));
    
    // When result32Bit is set in a call from run, resultsInNewTab is set as well, so the float
    // conversion always happens on the copy and never on the first image's own processor.
    if (result32Bit) {
 		  ip1.setCalibrationTable(cal1.getCTable());
			ip1 = ip1.convertToFloat();         	
      resultIp = resultIp.convertToFloat();  
    }
	
  	// Copies the top-left part of image1 into the new processor, so the first image stays
  	// untouched and the operation works on the copy.
  	resultIp.insert(ip1,0,0);
    ip1 = resultIp;	
  	
	}
	else {
    	ImageReviewCntl.instance().setCurerentImage((ImagePlusEigen) img1);  // we can undo only last op
	    // The snapshot and the Undo registration have to come before copyBits, so the in-place
	    // change can be undone.
	    ip1.snapshot();
      Undo.setup(Undo.FILTER, img1);
    }
	
  // ip2 is converted as well, so copyBits receives two float processors when the result is 32-bit.
  if (result32Bit) {
    ip2.setCalibrationTable(cal2.getCTable());
    ip2 = ip2.convertToFloat();       
  }
  
  try {
    // Combines ip2 into ip1 at the origin; any part of ip2 beyond ip1's bounds is clipped.
    ip1.copyBits(ip2, 0, 0, mode);
	} catch(IllegalArgumentException e) {
    // copyBits reports unsupported pairs of image types or modes with an IllegalArgumentException.
    // The method then returns without showing a result; in in-place mode the snapshot has already
    // been taken.
    log.error("Problem processing images: " + img1.getTitle(), e);
    String[] infoForDisp ={"Problem processing images", img1.getTitle() + " : " + e.getMessage()};
    Handler.instance().popMessage(infoForDisp, "Image processing problem", "warning") ;
		return;
	}
	
  // 8-bit images keep their display range; other types get it recomputed from the new pixel
  // values, so the result is not shown with the old contrast.
  if (!(ip1 instanceof ByteProcessor)) 
		ip1.resetMinAndMax();
  
  if (resultsInNewTab) { 
    
       // The new image is created from the first image, so it keeps that image's context, and it
       // then gets ip1 and cal1.
       ImagePlusEigen resultImg = ((ImagePlusEigen) img1).createImagePlusEigen() ;
		   resultImg.setProcessor("", ip1);
       resultImg.setCalibration(cal1);
       // E.g. short title "cells" with operation 0 gives the image title "cells[Add-proc]" and the
       // tab "Processed_cells".
       resultImg.setTitle(img1.getShortTitle() + "["+ operators[this.operationIndex] + "-proc]") ;
       
       String displayTab = "Processed_" + img1.getShortTitle() ;       
       ImagePanel imPanel = resultImg.getImagePanel() ;
       ImageReviewCntl.instance().addGenericImagePanel(imPanel, displayTab,  "") ;
       resultImg.updateAndDraw();
       resultImg.setDataType(3);  // force the data type of the result
  }	
  else {
    // In-place mode only redraws, because ip1 is still img1's own processor and copyBits changed
    // it directly.
    img1.updateAndDraw();
    ((ImagePlusEigen) img1).setDataType(3);  // force the data type of the result
  }

}	


/** 
 * The <code>ImageSelectionPanel</code> is a UI class for dialog that reads 2 selected
 * images and the operation to be applied to them. If a box 'Results in new Tab' is 
 * checked, the result is displayed in the new tab in the application. Default operation
 * is the first one in the list.
 */
final class ImageSelectionPanel extends JPanel {
  /**
   * Kept as fields so the anonymous listeners and getImage2 can read the current selections.
   */
  private JComboBox cb_image1 ;
  private JComboBox cb_image2 ;

 
    ImageSelectionPanel()  {//<editor-fold defaultstate="collapsed" desc="constructor">
    super(true);
    
    // Captured by the anonymous listeners below, which reach the combo boxes through it.
    final ImageSelectionPanel self = this ;
 
    setBorder(Constants.getBorder(2, "")) ;
    
    GridBagLayout gridbagA = new GridBagLayout();
    self.setLayout(gridbagA);
    
    // One constraints object is reused for every component. This works because GridBagLayout
    // stores a copy on each setConstraints call, so later changes don't move components that were
    // already added.
    GridBagConstraints constraintA = new GridBagConstraints();
    // The header spans two rows and all three columns: labels in column 0, combo boxes in column
    // 1, type labels in column 2.
    constraintA.gridheight = 2 ;   
    constraintA.gridwidth = 3 ;   
    constraintA.anchor = GridBagConstraints.CENTER;
    constraintA.fill = GridBagConstraints.NONE;  
    constraintA.insets = new Insets(5, 5, 5, 5) ;
    constraintA.gridx = 0 ;
    constraintA.gridy = 0 ;
    
    JLabel labelA = new JLabel(
                            Handler.instance().assembleHtml(
                             new String[] {"Please select the images to process",
                                           "Note. Some operations e.g. 'OR' are available only for 8 bit images"
                                           }
                            ));
 
    gridbagA.setConstraints(labelA, constraintA);    
    self.add(labelA) ;
 
    // From here each cell is 1x1, until the check box panel resets the span.
    constraintA.gridheight = 1 ;   
 
    constraintA.gridwidth = 1 ;   
    constraintA.gridx = 0 ;
    constraintA.gridy = 2 ;
    
    JLabel   l_im1   = new JLabel("Image 1: ") ;
    
    gridbagA.setConstraints(l_im1, constraintA);    
    self.add(l_im1) ;
    
    constraintA.gridx = 0 ;
    constraintA.gridy = 3 ;
    
    JLabel   l_im2   = new JLabel("Image 2: ") ;
    
    gridbagA.setConstraints(l_im2, constraintA);    
    self.add(l_im2) ;
    
    constraintA.gridx = 2 ;
    constraintA.gridy = 2 ;
    
    // The blank text and the fixed preferred size reserve room, so the layout doesn't shift when a
    // type name is filled in later.
    final JLabel l_im1Type   = new JLabel("         ");
    l_im1Type.setPreferredSize(new Dimension(120,
                                               25));
    
    gridbagA.setConstraints( l_im1Type, constraintA);
    self.add(l_im1Type);
        
    constraintA.gridx = 2 ;
    constraintA.gridy = 3 ;
    
    final JLabel l_im2Type   = new JLabel("         ");
    l_im2Type.setPreferredSize(new Dimension(120,
                                               25));
    
    gridbagA.setConstraints( l_im2Type, constraintA);
    self.add(l_im2Type);

 // operation
 
    constraintA.gridx = 0 ;
    constraintA.gridy = 4 ;
    
    JLabel   l_opType   = new JLabel("Operation: ") ;
    
    gridbagA.setConstraints(l_opType, constraintA);    
    self.add(l_opType) ;

    constraintA.gridx = 1 ; 
    constraintA.gridy = 2 ;
    
           
    String[] infoForDisp_im1 ={
                        "Select the first image",
                       } ;
                    
    self.cb_image1 = Handler.instance().createComboBox(200,
                                             25,
                                             infoForDisp_im1); 
   
    
   // Each image box gets its own model, so refilling the second list for matching types leaves the
   // first list as it is.
   DefaultComboBoxModel model = new DefaultComboBoxModel(ImageReviewCntl.instance().getAllImageNames()) ;
   self.cb_image1.setModel(model) ;
    
   self.cb_image1.addActionListener(new ActionListener() {
         private ImageSelectionPanel owner = self;
         private JLabel typeLabel = l_im1Type ;
         
          @Override
          public final void actionPerformed(ActionEvent event) {
            String itemSel  = (String )owner.cb_image1.getSelectedItem() ;
            int imgType = ImageReviewCntl.instance().getImageType(itemSel) ;
            // A negative type leaves the label with its previous text.
            if (imgType >=0)
             typeLabel.setText(ImageReviewCntl.IMAGE_TYPES[imgType]);
          }
          
          
    }) ;                      
        
    gridbagA.setConstraints(self.cb_image1, constraintA);    
    self.add(self.cb_image1);

    constraintA.gridx = 1 ;   
    constraintA.gridy = 3 ;
           
    String[] infoForDisp_im2 ={
                        "Select the second image",
                       } ;
                    
   self.cb_image2 = Handler.instance().createComboBox(200,
                                             25,
                                             infoForDisp_im2); 
   
   model = new DefaultComboBoxModel(ImageReviewCntl.instance().getAllImageNames()) ;
   self.cb_image2.setModel(model) ;
  
   self.cb_image2.addActionListener(new ActionListener() {
        private ImageSelectionPanel owner = self;
        private JLabel typeLabel = l_im2Type ;
           
        @Override
        public final void actionPerformed(ActionEvent event) {
          String itemSel  = (String )owner.cb_image2.getSelectedItem() ;
          int imgType = ImageReviewCntl.instance().getImageType(itemSel) ;
          if (imgType >=0)
            typeLabel.setText(ImageReviewCntl.IMAGE_TYPES[imgType]);
        }
        
        
   }) ;                      
        
   gridbagA.setConstraints(self.cb_image2, constraintA);    
   self.add(self.cb_image2);

   constraintA.gridx = 1 ;   
   constraintA.gridy = 4 ;
           
    String[] infoForDisp_op ={
                        "Select Operation",
                       } ;
     
    JComboBox cb_operation = Handler.instance().createComboBox(120, 
                                              25,
                                             infoForDisp_op); 
   
    model = new DefaultComboBoxModel(operators) ;
    cb_operation.setModel(model) ;
    cb_operation.addActionListener(new ActionListener() {
          private JComboBox comboBox = cb_operation;
          
          
          @Override
          public final void actionPerformed(ActionEvent event) {
            // Writes the outer calculator's field directly; this is the only place operationIndex
            // changes.
            operationIndex = comboBox.getSelectedIndex();
          }

    }) ;                      
        
   gridbagA.setConstraints(cb_operation, constraintA);    
    
   self.add(cb_operation);
    
   
   JPanel checkBoxPanel = new JPanel() ;
   checkBoxPanel.setLayout(new GridLayout(3, 1, 5, 5)) ;
   
   JCheckBox cb_typeOfImage2 = new JCheckBox("Show Image2 of the matching type") ;
   cb_typeOfImage2.addActionListener(new ActionListener() {          
            private JCheckBox checkBox = cb_typeOfImage2;
            private ImageSelectionPanel owner = self;
            
            
            @Override
            public final void actionPerformed(ActionEvent event) {
                 showMatchingType = checkBox.isSelected();
                 // The second box's model is refilled in place, so cb_image2 keeps its listener
                 // and the type label keeps updating.
                 DefaultComboBoxModel model_im2 = (DefaultComboBoxModel)owner.cb_image2.getModel();
                 String[] imageNames = null ;
                 // Checked with an image chosen: only names of image 1's type are listed.
                 // Unchecked: all names are listed. Checked with nothing chosen: imageNames stays
                 // null and the list is left as it was.
                 if (  showMatchingType && (owner.cb_image1.getSelectedIndex() != -1)) {
                      String itemSel  = (String )owner.cb_image1.getSelectedItem() ;
                      int imgType = ImageReviewCntl.instance().getImageType(itemSel) ;
                      imageNames = ImageReviewCntl.instance().getImageNames(imgType);
                 }
                 else if (!showMatchingType) {
                      imageNames = ImageReviewCntl.instance().getAllImageNames(); // all
                 } 
                 
                 if (imageNames != null) {                    
                    model_im2.removeAllElements();
                    for(int i = 0 ; i < imageNames.length ; i++) 
                       model_im2.addElement(imageNames[i]) ;
                      // Selecting the first entry fires the second box's listener, so its type
                      // label matches the refilled list.
                      owner.cb_image2.setSelectedIndex(0) ;
                 }
            }
      }) ;         
       
       
   checkBoxPanel.add(cb_typeOfImage2);
   
   final JCheckBox cb_tabResults = new JCheckBox("Results in new Tab") ;
   cb_tabResults.addActionListener(new ActionListener() {          
            private JCheckBox checkBox = cb_tabResults;
            
            
            @Override
            public final void actionPerformed(ActionEvent event) {
                 // Only changes the field; run may still force it to true when result32Bit is set.
                 resultsInNewTab = checkBox.isSelected();
            }
      }) ;         

   checkBoxPanel.add(cb_tabResults);
      
   final JCheckBox  cb_result32Bit = new JCheckBox("Results 32 bit ") ;
   cb_result32Bit.addActionListener(new ActionListener() {          
            private JCheckBox checkBox = cb_result32Bit;
            
            
            @Override
            public final void actionPerformed(ActionEvent event) {
                 // Writes the outer field; run turns resultsInNewTab on whenever this is true.
                 result32Bit = checkBox.isSelected();
            }
      }) ;         


   checkBoxPanel.add(cb_result32Bit);
      
   
   // The check box panel takes three rows from row 5, across all three columns, under the
   // operation row.
   constraintA.gridheight =3 ;
   constraintA.gridwidth = 3 ;   
   
   constraintA.gridx = 0 ;
   constraintA.gridy = 5 ;
   gridbagA.setConstraints( checkBoxPanel, constraintA);
   
   self.add(checkBoxPanel);
     
   
   // Selecting index 0 fires the listeners, which fill the type labels and set operationIndex to 0
   // as the default; with no open images the image boxes are left empty.
   if (self.cb_image1.getItemCount() > 0)
     self.cb_image1.setSelectedIndex(0);
   if (self.cb_image2.getItemCount() > 0)
     self.cb_image2.setSelectedIndex(0);
   
   // operationIndex is set here rather than in the field's declaration, so a calculator whose
   // dialog was never shown keeps -1.
   cb_operation.setSelectedIndex(0);
   
   
   
 }//</editor-fold>
 


/**
 *  The <code> getImage2</code> gets one of the selected  images.
 */
public final ImagePlus getImage2(int imageNo) {//<editor-fold defaultstate="collapsed" desc="getImage2">
    
    // Only 1 and 2 pick a combo box. A null selection skips the lookup and returns null, which run
    // reports as no images selected.
    ImagePlus img = null ;
    String imageName = "" ;
    
    if (imageNo == 1)
       imageName = (String) this.cb_image1.getSelectedItem() ;
    else if (imageNo == 2)
       imageName = (String) this.cb_image2.getSelectedItem() ;
    
    if (imageName != null) 
       img = ImageReviewCntl.instance().getImage(imageName);
    
    return img ;  
}//</editor-fold>


 
 
}//end of <code> ImageSelectionPanel</code> UI class



}
