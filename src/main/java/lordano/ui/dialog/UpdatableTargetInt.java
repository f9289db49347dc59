package lordano.ui.dialog;

/**
 * Dialog whose content a HdwSidePanel updates when a configuration or hardware item is chosen;
 * content is a String[] with the item name and the name of its tree branch.
 */
public interface UpdatableTargetInt {

   /**
    * Content is expected to be a String[] holding the item name first and its tree branch name
    * second.
    */
   void updateContent(Object content);
}
