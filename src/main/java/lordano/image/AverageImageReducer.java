package lordano.image;

import ij.process.ImageProcessor;

/**
 * class reduces input source image by resizing with user provided factors along x and y axes
 */
public class AverageImageReducer {
    private ImageProcessor processor;
    private ImageProcessor shrinkedIP;
    private double xFactor;
    private double yFactor;
    // intXFactor and intYFactor are integer parts of the shrink factors;
    private int    intXFactor;
    private int    intYFactor;

    private ImagePlusEigen image;
    /**
     * Constructor. Setup is performed later using setup method
     */
    public AverageImageReducer() {
    }

    /**
     * Constructor
     * @param image - source image;
     * @param xFactor  - x axe shrink factor
     * @param yFactor  - y axe shrink factor
     */
    public AverageImageReducer(ImagePlusEigen image, double xFactor, double yFactor) {
        setup(image,xFactor ,yFactor);
    }

    /**
     *
     * @param image - source image
     * @param xFactor -  x  axe factor
     * @param yFactor -  y axe factor
     */
    public void setup(ImagePlusEigen image, double xFactor, double yFactor)  {
         this.image   = image;
         this.xFactor = xFactor;
         this.yFactor = yFactor;
         this.processor = this.image.getProcessor();
         // These ceil values are overwritten at once by floor; the integer factors end up
         // truncated, and shrink does not use them.
         intXFactor = (int)Math.ceil(this.xFactor);
         intYFactor = (int) Math.ceil(this.yFactor);
         intXFactor  = (int)Math.floor(this.xFactor);
         intYFactor  = (int) Math.floor(this.yFactor);
    }

    /**
     * Returns shrinked  image processor
     * Should be called only after a shrink method
     * @return - reduced image processor
     */
    public ImageProcessor getShrinkedIP() {
        // Null until shrink has run.
        return this.shrinkedIP;
    }


    /**
     * Does image shrinking by resizing the source processor with the shrink factors
     * Note: we use processor instead of image
     *
     */
    public void shrink(){

        // Truncation: a 1000-pixel width with factor 3 gives 333. Factors below 1 enlarge the
        // image, and a zero factor divides to infinity.
        int targetWidth  = (int)(this.processor.getWidth()/this.xFactor);
        int targetHeight = (int)(this.processor.getHeight()/this.yFactor);
        // resize returns a new processor, so the source image is left unchanged.
        this.shrinkedIP  = this.processor.resize(targetWidth, targetHeight);
        // Recomputes the display range from the resampled pixels.
        this.shrinkedIP.resetMinAndMax();
    }

}
