/*
 * Stacks JCascadedPane headers vertically, each followed by its content component, and behaves
 * like an accordion: selecting a header shows its content and deselects the previously open pane.
 * currentHiddenPanelList holds the panes in display order, and the container holds two children
 * per pane, header then content, so list index i maps to component slots 2i and 2i+1. Each added
 * pane gets an item listener that does the showing and hiding and keeps the pane's isSelected flag
 * in step; the selection queries read that flag rather than the radio buttons.
 */
package lordano.ui.dialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public
class JPanelGroup extends JPanel {

    /**
     * Panes in display order; the container's component list must stay aligned with it at two
     * entries per pane.
     */
    private ArrayList currentHiddenPanelList;

    public JPanelGroup() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        currentHiddenPanelList = new ArrayList();
    }

    public void addPanel(final JCascadedPane panel) {

        panel.radioButton.addItemListener(new ItemListener() {

            @Override
            public final void itemStateChanged(ItemEvent ie) {

                if (ie.getStateChange() == ItemEvent.SELECTED) {

                    if (panel.childComponent != null) {

                        // Deselecting the previous pane's radio button fires that pane's own
                        // listener with DESELECTED, which hides its content, so after this block
                        // only the new pane's content is left shown.
                        for (int i = 0; i < currentHiddenPanelList.size(); i++) {

                            JCascadedPane p2 = (JCascadedPane) currentHiddenPanelList.get(i);

                            if (p2.isSelected) {
                                p2.childComponent.setVisible(true);
                                p2.isSelected = false;
                                p2.radioButton.setSelected(false);
                                break;
                            }
                        }
                        panel.childComponent.setVisible(true);
                        panel.isSelected = true;
                    } else {
                        // A pane without content cannot stay selected, so its radio button is
                        // reset.
                        panel.radioButton.setSelected(false);
                    }
                } else {
                    if (panel.childComponent != null) {
                        panel.childComponent.setVisible(false);
                        panel.isSelected = false;
                    }
                }
            }
        }
        );
        currentHiddenPanelList.add(panel);

        add(panel);
        // Content starts hidden and appears only when its header is selected.
        panel.childComponent.setVisible(false);
        add(panel.childComponent);
    }

    public void addPanelAt(final JCascadedPane panel, int index) {

        panel.radioButton.addItemListener(new ItemListener() {

            @Override
            public final void itemStateChanged(ItemEvent ie) {

                if (ie.getStateChange() == ItemEvent.SELECTED) {

                    if (panel.childComponent != null) {

                        for (int i = 0; i < currentHiddenPanelList.size(); i++) {

                            JCascadedPane p2 = (JCascadedPane) currentHiddenPanelList.get(i);

                            if (p2.isSelected) {
                                p2.childComponent.setVisible(true);
                                p2.isSelected = false;
                                p2.radioButton.setSelected(false);
                                break;
                            }
                        }
                        panel.childComponent.setVisible(true);
                        panel.isSelected = true;
                    } else {
                        panel.radioButton.setSelected(false);
                    }
                } else {
                    if (panel.childComponent != null) {
                        panel.childComponent.setVisible(false);
                        panel.isSelected = false;
                    }
                }
            }
        }
        );

        // Example: inserting at index 1 into a group of two puts the header at container slot 2
        // and its content at slot 3, shifting the old second pane to slots 4 and 5.
        currentHiddenPanelList.add(index, panel);

        add(panel, 2 * index);
        panel.childComponent.setVisible(false);
        add(panel.childComponent, 2 * index + 1);
        updateUI();
    }

    public int getPanelCount() {

        return currentHiddenPanelList.size();
    }

    public int getSelectedIndex() {

        // Returns -1 when no pane has its isSelected flag set.
        int selectedIndex = -1;

        for (int i = 0; i < currentHiddenPanelList.size(); i++) {

            JCascadedPane panel = (JCascadedPane) currentHiddenPanelList.get(i);

            if (panel.isSelected) {
                selectedIndex = i;
                break;
            }
        }
        return selectedIndex;
    }

    /**
     * Only selects the radio button; the pane's listener then opens it and closes the previous
     * one. An index outside the list makes ArrayList.get throw.
     */
    public void setSelectedIndex(int index) {

        JCascadedPane panel = (JCascadedPane) currentHiddenPanelList.get(index);
        panel.radioButton.setSelected(true);
    }

    public JCascadedPane getSelectedPanel() {

        JCascadedPane selectedPanel = null;

        for (int i = 0; i < currentHiddenPanelList.size(); i++) {

            JCascadedPane panel = (JCascadedPane) currentHiddenPanelList.get(i);

            if (panel.isSelected) {
                selectedPanel = panel;
                break;
            }
        }
        return selectedPanel;
    }

    public JCascadedPane getPanel(int index) {

        JCascadedPane panel = (JCascadedPane) currentHiddenPanelList.get(index);

        return panel;
    }

    public void removePanelAt(int index) {

        JCascadedPane panel = (JCascadedPane) currentHiddenPanelList.get(index);

        remove(panel);
        remove(panel.childComponent);

        currentHiddenPanelList.remove(index);
        updateUI();
    }

    /**
     * Returns false and changes nothing when the pane is not in this group; otherwise it removes
     * the header and content from the container and drops the pane from the list.
     */
    public boolean removePanel(JCascadedPane panel) {

		    if (currentHiddenPanelList.contains(panel)) {

              remove(panel);
              remove(panel.childComponent);

				     currentHiddenPanelList.remove(currentHiddenPanelList.indexOf(panel));
				     updateUI();
                     return true;
            } else
                     return false;
	}



}
