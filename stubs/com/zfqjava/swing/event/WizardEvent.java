// Stand-in for the zfqjava.com wizard pane library (com.zfqjava.swing.event), written from the project's calls only.
package com.zfqjava.swing.event;

import java.util.EventObject;

/** A step of a wizard pane (next, finish, cancel); the source is the pane. */
public class WizardEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public WizardEvent(Object source) {
        super(source);
    }
}
