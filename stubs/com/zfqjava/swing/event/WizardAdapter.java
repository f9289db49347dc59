// Stand-in for the zfqjava.com wizard pane library (com.zfqjava.swing.event), written from the project's calls only.
package com.zfqjava.swing.event;

/**
 * Listener of a wizard pane's steps with empty bodies to override. beforeNext may throw
 * com.zfqjava.swing.ActionVetoException to keep the pane on its page.
 */
public class WizardAdapter {
    /** Before leaving the current page forward (Next, or Finish on the last page). */
    public void beforeNext(WizardEvent e) {
    }

    /** After the pane moved forward. */
    public void afterNext(WizardEvent e) {
    }

    /** After the wizard was cancelled and its window closed. */
    public void afterCancel(WizardEvent e) {
    }
}
