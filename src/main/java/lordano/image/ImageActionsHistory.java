package lordano.image;

import ij.ImagePlus;
import ij.process.FHT;
import ij.process.ImageProcessor;

import java.util.LinkedList;

import lordano.utils.Handler;

/**
 * Je register zmen provedenych v obrazech.
 */

public class ImageActionsHistory {

  /**
   * Registr zmen v podobe linked listu.
   */

  private LinkedList actions;

  /**
   * Objekt s atributy jednotlivych spoustecu udalosti.
   */

  final class HistoryEntry {

    /**
     * Obsah spoustece udalosti.
     */
    Object content;

    /**
     * Jmeno obrazu kam patri spoustec udalosti.
     */
    String imageTitle;

    /**
     * Je druh udalosti.
     */
    int actionType;

    /**
     * Zvetseni canvasu v okamziku udalosti - aby se mohlo zpetne korektne
     * vratit.
     */
    double magnification=1.;

    HistoryEntry(Object content,String imageTitle,int actionType){
      this.content=content;
      this.imageTitle=imageTitle;
      this.actionType=actionType;
    }

    /**
     * Stores the canvas magnification so that undoing a size change or AOI distortion can restore
     * the zoom the image had before.
     */
    HistoryEntry(Object content,String imageTitle,int actionType,double magnification){
      this.content=content;
      this.imageTitle=imageTitle;
      this.actionType=actionType;
      this.magnification=magnification;
    }

  }

  /**
   * Filtrovani obrazu.
   */

  public static final int FILTER=1;

  /**
   * Zmena typu obrazu.
   */

  public static final int TYPE_CONVERSION=2;

  /**
   * Akce typu "paste".
   */

  public static final int PASTE=3;

  /**
   * Akce typu "rename".
   */

  public static final int RENAME=4;

  /**
   * Transformace obrazu.
   */

  public static final int TRANSFORM=5;

  /**
   * Zmena velikosti.
   */

  public static final int SIZE_MODIFICATION=6;
  
  /**
   * Distorze AOI.
   */  
  
  public static final int AOI_DISTORTION=7;

  /**
   * Reference na instanci singletonu.
   */

  private static ImageActionsHistory singleton;

  /**
   * Privatni konstruktor.
   */

  private ImageActionsHistory(){

    // Holds entries in the order they were added; undo always takes the newest from the end, so
    // the list works as a stack.
    actions=new LinkedList();

  }

  /**
   * Vraci instanci singletonu (pokud neexistuje, vytvori ji).
   * 
   * @return Instance singletonu.
   */

  public static ImageActionsHistory instance(){

    // Double-checked creation: only the first caller creates the instance, and later calls skip
    // the lock once it exists.
    if (singleton==null){
      synchronized(ImageActionsHistory.class){
        if (singleton==null)
          singleton=new ImageActionsHistory();
      }
    }
    return singleton;

  }

  /**
   * Vymaze posledni akci.
   */

  public void removeLastAction(){

    // Calling this on an empty history does nothing rather than throwing.
    if (!actions.isEmpty())
      actions.removeLast();

  }

  /**
   * Udrzovani historie provedenych akci. Zapise do registru zmen jednu
   * provedenou akci.
   * 
   * @param object
   *   Objekt ulozeny v akci.
   * @param imageTitle
   *   Jmeno obrazu, ke kteremu akce patri.
   * @param actionType
   *   Je typ vykonane akce.
   */

  public void addAction(Object object,String imageTitle,int actionType){

    ImageProcessor ip;

    // Action types not listed here add no entry, so undo never sees them.
    switch (actionType){

    // Type conversion falls through to the filter case, so both store a duplicate of the current
    // processor taken before the change.
    case TYPE_CONVERSION:

    case FILTER:

      // An image without a processor records nothing, so the history stays free of entries holding
      // no content.
      if ((ip=((ImagePlus)object).getProcessor())!=null)
        actions.add(new HistoryEntry(ip.duplicate(),imageTitle,actionType));

      break;

    case TRANSFORM:

      ImagePlus ip_new=new ImagePlusEigen(((ImagePlus)object).getTitle(),((ImagePlus)object).
          getProcessor().duplicate());

      Object o;

      if ((o=((ImagePlus)object).getProperty("FHT"))!=null)
        ip_new.setProperty("FHT",new FHT((ImageProcessor)o));

      actions.add(new HistoryEntry(ip_new,imageTitle,actionType));

      break;

    case RENAME:

      // Only the entry itself is kept; undoStep does nothing for a rename.
      actions.add(new HistoryEntry(object,imageTitle,actionType));

      break;

    case SIZE_MODIFICATION:

    case AOI_DISTORTION:

      // Both cases read the canvas magnification as well, so the object must be an ImagePlusEigen
      // with a panel and canvas, or the cast or lookup throws.
      ip=((ImagePlus)object).getProcessor();

      double magnification=((ImagePlusEigen)object).getImagePanel().getCanvas().getMagnification();

      if (ip!=null)
        actions.add(new HistoryEntry(ip.duplicate(),imageTitle,actionType,magnification));

      break;

    }

  }

  /**
   * Vrati posledni akci zapsanou v historii a odstrani ji z historie.
   */

  public void undoStep(){

    String[] label;

    // An empty history shows a warning instead of throwing.
    if (!actions.isEmpty()){

      // The entry is removed before being applied, so each undo uses up one step even when its
      // image is no longer open.
      HistoryEntry entry=(HistoryEntry)actions.removeLast();
      switch (entry.actionType){

      case FILTER:

      case TYPE_CONVERSION:

        ImagePlus ip;

        // If no image with the stored title is open any more, the undo is skipped silently.
        if ((ip=ImageReviewCntl.instance().getImage(entry.imageTitle))!=null){
          ip.setProcessor(null,(ImageProcessor)entry.content);
          // The restored processor keeps its old display range, so min and max are recomputed from
          // its pixels.
          ip.getProcessor().resetMinAndMax();
          ((ImagePlusEigen)ip).updateAndRepaintWindow();
          ImageReviewCntl.instance().setCurerentImage((ImagePlusEigen)ip);
        }

        break;

      case TRANSFORM:

        Object o;

        ip=ImageReviewCntl.instance().getImage(entry.imageTitle);
        if (ip==null)
          break;
        ip.setProcessor(((ImagePlus)entry.content).getTitle(),((ImagePlus)entry.
            content).getProcessor());
        // The FHT property is made to match the stored image: copied when present, removed when
        // absent, so a stale transform does not remain.
        if ((o=((ImagePlus)entry.content).getProperty("FHT"))!=null)
          ip.setProperty("FHT",o);
        else if (ip.getProperty("FHT")!=null)
          ip.getProperties().remove("FHT");

        break;

      // A rename entry is only dropped from the history; nothing is changed back.
      case RENAME:

        break;

      case AOI_DISTORTION:
          
      case SIZE_MODIFICATION:

        // Shared restore for AOI distortion and size change; the image must be made current first,
        // because the canvas is taken from the current image panel.
        if ((ip=ImageReviewCntl.instance().getImage(entry.imageTitle))!=null){
          ip.setProcessor(null,(ImageProcessor)entry.content);
          ip.getProcessor().resetMinAndMax();
          ImageReviewCntl.instance().setCurerentImage((ImagePlusEigen)ip);
          ImageCanvasEigen canvas=(ImageCanvasEigen)ImageReviewCntl.instance().getCurrentImagePanel().
              getCanvas();
          // The old magnification is set before the canvas is updated and the window repainted, so
          // the view is drawn at the restored zoom.
          canvas.setMagnification(entry.magnification);
          // Only a size change marks the canvas image as updated, since the image dimensions may
          // differ.
          if (entry.actionType==SIZE_MODIFICATION)
            canvas.setImageUpdated();
          canvas.updateCanvas();
          ((ImagePlusEigen)ip).updateAndRepaintWindow();
          ImageReviewCntl.instance().refreshImage();
          // After undoing an AOI distortion the image is marked as distorted again.
          if (entry.actionType==AOI_DISTORTION)
            ip.setProperty("CORRECTION_STATUS", "AOI_distorted_image");
        }

        break;

      }

    }
    else{
      label=new String[2];
      label[0]="Undo operation failed";
      label[1]="Cannot Undo - no operations are available";
      Handler.instance().popMessage(label,"Undo operation","warning");
    }

  }

}
