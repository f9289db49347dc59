package lordano.utils;

/**
 * A page of a TFCWizard: checked before the wizard moves on; a page that refuses gives the
 * message shown on it.
 */
public interface WizardPageInt {
    /** Checks and takes the page's input; false keeps the wizard on this page. */
    boolean performAction();

    /** Why the page refused, shown on the page. */
    String getMessage();
}
