// Stand-in for the zfqjava.com wizard pane library (com.zfqjava.swing), written from the project's calls only.
package com.zfqjava.swing;

/** Thrown by a wizard listener's before-method to keep the wizard on the current page. */
public class ActionVetoException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ActionVetoException() {
        super("Action vetoed");
    }
}
