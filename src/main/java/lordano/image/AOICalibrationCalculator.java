package lordano.image;

import ij.ImagePlus;
import ij.gui.Plot;
import ij.process.ImageProcessor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Math.Approximation;
import lordano.core.Math.ApproximationFitFunc;
import lordano.core.Math.Marquardt;
import lordano.core.Math.Parameter;
import lordano.core.Math.PolynomApproximation;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
 * This class helps to find parameters of AOI correction for the image data.
 * It fits the variation of AOI across the image with a linear function, e.g. for imported image data.
 */

public class AOICalibrationCalculator {
    private static  Category log =  Category.getInstance("lordano.image.AOI_Image_Calibration");
    private boolean corrected =true; // indicates that image is AOI distortion corrected
    private ImagePlusEigen source; // eigenvalue image with AOI value stored

    private double nominalAngle; // nominal angle of incidence of the image

    private double[] verticalCoeff; // coefficients describing variation of AOI
    private double[] horizontalCoeff;

    private double offset; // offset of the interpolation line from  nominal angle


    /**
     * Set up image object to be used for AOI calibration
     * Note:  Images other than Eigen value images are not supported
     * Note: If the nominal angle is unknown, the user is asked for it and for the correction status
     * @param source - Image object (must be eigenvalue image or bad things will happen)
     * @return true if the image has been accepted ; false if the user cancelled
     */

    public boolean setImageSource(ImagePlusEigen source) {
        this.source      = source;  // enable  image attributes.  Do not duplicate;

        //we need to check whether this is corrected or non corrected image
        String correctionStatus = (String) source.getProperty("CORRECTION_STATUS");
        // Only this exact property value marks the image as uncorrected; any other value, or none,
        // keeps the default of true.
        if((correctionStatus != null)&&(correctionStatus.equals("AOI_distorted_image"))){
            corrected = false;
        }


        // for some reason (if processor is imported) we may not have image type set right
        if(!source.isDataType(1)||((String) source.getProperty("param_name") == null)||
                (((String) source.getProperty("param_name")).indexOf("Angle") ==-1) ){
            double minValue = source.getProcessor().getMin();
            double maxValue = source.getProcessor().getMax();
            String[] options  = new String[] {"Proceed", "Cancel"};

            int confirm       =Handler.instance().popOptionDialog(new String[]{"Information about the parameter and/or the origin of the data is missing",
                            "Note: This can happen if you have imported previously calculated data",
                    "Min -Max values in the image: "+UtilsLeo.trimDoubleToString(minValue,2) +" - "+UtilsLeo.trimDoubleToString(maxValue,2),
                    "Are you sure this is AOI data that you would like to use for correction?"},
                                                                "Calibration Confirmation", "warning", options, options[0]);
            // "Cancel" (the second option) or closing the dialog aborts.
            if(confirm ==JOptionPane.NO_OPTION || confirm ==JOptionPane.CLOSED_OPTION){
                return false;
            }
        }

        if((this.source.getAttributes() == null)||(this.source.getAttributes().getAngle() == null)){
            CalibrationPanel cp = new CalibrationPanel();
            boolean  isValidSet = false;
            // The loop repeats until the input is valid and cannot be left by cancelling, so this
            // method then always returns true.
            while(!isValidSet) {
                JOptionPane.showMessageDialog(UtilsLeo.getFrame(), cp);
                // On success, validateInput writes nominalAngle and corrected into this
                // calculator, replacing the status read from the property.
                isValidSet = cp.validateInput();

               if(!isValidSet){
                    cp.clearErrorBorder();
                    Handler.instance().popMessage(new String[]{"Angle of incidence value should be in 0-90 deg. range",
                            "Please check that you input a correct value"}, "Invalid input", "warning");
                }

            }

        }else {
            // Value index 1 is read as the nominal angle, matching AOICalibration.setTargetImage.
            nominalAngle = this.source.getAttributes().getAngle().getValue(1);
        }
        return true;
    }

    /**
     * Does fitting of the AOI along the center line of the image to a linear function and shows the fit in a plot
     * @return true if the fit succeeded, false otherwise
     */
    public boolean getInterpolationFit(){
        // Becomes false only when the fit or the plot throws; the shared catch below covers both.
        boolean gotFit   = true; // for now only linear meaningful fits are supported.
        ImageProcessor ip  = source.getProcessor();
        int width          = ip.getWidth();
        int height         = ip.getHeight();


        double pixelValues[];
        double inputPixels[];

        Approximation fit;
        if(!corrected){
            inputPixels     = new double[height];
            pixelValues     = new double[height];
            for(int i=0; i<inputPixels.length; i++){
                // Samples the vertical center column; an uncorrected image has its angle varying
                // along y.
                pixelValues[i] = ip.getPixelValue(width/2,i);
                inputPixels[i] = i; // y values are just ascending number for regression purposes
            }
            // set up initial values for Marquard fitting procedure
            verticalCoeff       = new double[2];
            verticalCoeff[0]    = pixelValues[0];
            // Start slope from the end points, divided by height rather than height-1: ends 58 and
            // 62 over 400 rows give 0.01.
            verticalCoeff[1]    = (pixelValues[height-1]-pixelValues[0])/height;

            fit = new PolynomApproximation(verticalCoeff);

        }else {

            inputPixels    = new double[width];
            pixelValues    = new double[width];
            for(int i=0; i<inputPixels.length; i++){
                // Samples the horizontal center row; a corrected image has its angle varying along
                // x.
                pixelValues[i] = ip.getPixelValue(i,height/2);
                inputPixels[i] = i; // x values are just ascending number for regression purposes
            }
            // set up initial values for Marquard fitting procedure
            horizontalCoeff     = new double[2];
            horizontalCoeff[0]  = pixelValues[0];
            horizontalCoeff[1]  = (pixelValues[inputPixels.length-1]-pixelValues[0])/width;
            fit = new PolynomApproximation(horizontalCoeff);

        }
        ApproximationFitFunc fitFunc = new ApproximationFitFunc(fit, inputPixels, pixelValues);
        Marquardt opt                = new Marquardt();

       try {
           // Fitting updates the parameters of fit; the fitted values are then copied back into
           // the coefficient arrays.
           opt.fitTo(fitFunc);
            List parameters = fit.listParameters();
           if(!corrected){
               // The parameter order is taken as intercept then slope, the same order the
               // coefficient array uses.
               verticalCoeff[0] = ((Parameter) parameters.get(0)).getValue();
               verticalCoeff[1] = ((Parameter) parameters.get(1)).getValue();
               // The offset is the fitted line's center value minus the nominal angle.
               offset = verticalCoeff[0] + verticalCoeff[1] * inputPixels[height/2]- nominalAngle ;
           }else {

               horizontalCoeff[0] = ((Parameter) parameters.get(0)).getValue();
               horizontalCoeff[1] = ((Parameter) parameters.get(1)).getValue();
               offset = horizontalCoeff[0] + horizontalCoeff[1] * inputPixels[width/2]- nominalAngle ;
           }


            double[] shownfit;
           // line from 0 to end will show  variation of angle over the range of interest




           Plot plot   = new Plot("AOI tilt fit", "Distance, pixels", "AOI,deg",inputPixels, pixelValues);

            shownfit    = new double[pixelValues.length];

            String label    = null;
            if(!corrected){

                for (int i = 0; i < shownfit.length; i++) {
                    // The fitted line is evaluated at every sample so it can be overlaid on the
                    // measured profile.
                    shownfit[i] = verticalCoeff[0] + verticalCoeff[1] * inputPixels[i];
                }

                label =  "Linear Fit(Center Vertical line): Y= " + UtilsLeo.trimDoubleToString(verticalCoeff[0],2) + " + "+  UtilsLeo.trimDoubleToString(verticalCoeff[1],4)  + " *  X ";

            }else{
                for (int i = 0; i < shownfit.length; i++) {
                    shownfit[i] = horizontalCoeff[0] + horizontalCoeff[1] * inputPixels[i];
                }
                label =  "Linear Fit(Center Horizontal line): Y= " + UtilsLeo.trimDoubleToString(horizontalCoeff[0],2) + " + "+  UtilsLeo.trimDoubleToString(horizontalCoeff[1],4)  + " *  X ";

            }


            plot.addPoints(inputPixels, shownfit,Plot.LINE);

            plot.addLabel(0.1,0.1,label );

            ImageProcessor  result_ip = plot.getProcessor();
            ImagePlus ip_result       = new ImagePlus("AOI Calibration fit ", result_ip);
            ip_result.show();
       }catch (Exception ex){
            gotFit = false;
            log.error("Problem with linear fit of AOI variation  across image", ex);
       }
        return gotFit;
    }

    /**
     * Call after getInterpolationFit; before that, the array for the current status is null. The
     * array is shared with the returned object.
     */
    public AOICalibration getCalibration () {
        AOICalibration c;
        if(corrected){
            c = new  AOICalibration(corrected, offset, horizontalCoeff, nominalAngle);
        }else {
            c = new  AOICalibration(corrected, offset, verticalCoeff, nominalAngle);
        }

        return c;
    }





    final class CalibrationPanel extends JPanel{
        private JTextField tf_aoi;
        private DefaultComboBoxModel model;
        CalibrationPanel(){
            super(true);
            this.setBorder(Constants.getBorder(2,""));
            GridBagLayout gridbag = new GridBagLayout();
            this.setLayout(gridbag);
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridwidth          = 2;
            gc.gridheight         = 2;
            gc.insets = new Insets(5, 5,5,5);
            gc.gridx = 0;
            gc.gridy = 0;
            gc.anchor = GridBagConstraints.CENTER;
            gc.fill   = GridBagConstraints.NONE;

            String[] explanation = new String[]{
                    "Some parameters necessary to set a calibration image are missing",
                    "This may happen in case when previously calculated calibration image data is imported",
                    "The two missing parameters are: nominal Angle of incidence and AOI distortion corrected status",
                    "Nominal Angle of incidence is the Angle of the original measured data used for calculation",
                    "The distortion correction status is related to the fact that resolution in X and Y is different unless AOI=0",
                    "Uncorrected image  is elongated in the X direction",
                    "If this is a Nanofilm data it is already  automatically corrected for distortion",
                    "Beaglehole data is not automatically corrected, but can be explesitely corrected in this software",
                    "By using 'Angle distortion correction' option in the image popup menu"
            };
            JLabel explain   = new JLabel(Handler.instance().assembleHtml(explanation));
            gridbag.setConstraints(explain, gc);
            this.add(explain);

            gc.gridwidth  = 1;
            gc.gridheight = 1;
            gc.gridy      = 2;
            gc.gridx      = 0;
            JLabel aoilabel = new JLabel("Nominal Angle: ");
            gridbag.setConstraints(aoilabel, gc);
            this.add(aoilabel);

            String[] tooltip = new String[]{"Nominal AOI value"};
            tf_aoi = Handler.instance().createTextField("", 100, 25, tooltip);
            gc.gridy = 2;
            gc.gridx = 1;
            gridbag.setConstraints(tf_aoi, gc);
            this.add(tf_aoi);


            gc.gridy = 3;
            gc.gridx = 0;
            JLabel statuslabel = new JLabel("Correction Status: ");
            gridbag.setConstraints(statuslabel, gc);
            this.add(statuslabel);

            gc.gridx = 1;
            tooltip[0] = "AOI distortion correction  status";
            JComboBox correctionStatus = Handler.instance().createComboBox(115, 25, tooltip);
            String[] status            = new String[]{"Corrected", "Original"};


            model                      = new DefaultComboBoxModel(status);
            correctionStatus.setModel(model);
            // "Corrected" is the default, matching the calculator's initial status.
            model.setSelectedItem(status[0]);

            gridbag.setConstraints(correctionStatus, gc);

            this.add(correctionStatus);
        }

        public final void clearErrorBorder (){
            Handler.instance().setSpecialBorder(tf_aoi, false);
        }
        /**
         * This method is used for verification of input data
         * If the input is valid, nominal angle and correction status are stored in the calculator.
         *
         * @return boolean true of all parameters are verified;  false is at least one parameter fail to be verified
         */
        public final boolean validateInput() {
            boolean result = true;
            // Accepts only numbers in the 0-90 range checked by isValidDoubleString; a blank field
            // fails before parsing.
            if (StringUtils.isBlank(tf_aoi.getText().trim())||(!UtilsLeo.isValidDoubleString(tf_aoi.getText().trim(), 0, 90))) {
                result = false;

            }
            if (result) {
                AOICalibrationCalculator.this.nominalAngle =  UtilsLeo.stringToDouble(tf_aoi.getText().trim());
                // The status comes from the visible combo text; any choice other than "Corrected"
                // means uncorrected.
                AOICalibrationCalculator.this.corrected    = model.getSelectedItem().equals("Corrected")?(true):(false);

            }

            return result;
        }

   }


}
