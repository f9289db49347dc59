/*
 * Builds split panes with no border of their own and none on the divider; createStrippedSplitPane
 * makes a pane through the plain constructor, then empties both borders.
 */
package lordano.utils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Split pane without borders around itself and its divider.
 */
public class TFCSplitPane extends JSplitPane {
    private static final long serialVersionUID = 1L;

    public TFCSplitPane(int orientation, Component first, Component second) {
        super(orientation, first, second);
    }

    public static JSplitPane createStrippedSplitPane(int orientation, Component first, Component second) {
        TFCSplitPane split = new TFCSplitPane(orientation, first, second);
        split.setBorder(BorderFactory.createEmptyBorder());
        // The divider can only be reached through a BasicSplitPaneUI, so under any other UI
        // delegate only the outer border is removed.
        if (split.getUI() instanceof BasicSplitPaneUI)
            ((BasicSplitPaneUI) split.getUI()).getDivider().setBorder(BorderFactory.createEmptyBorder());
        return split;
    }
}
