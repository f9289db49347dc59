package lordano.mapping;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import lordano.ui.dialog.RecordIdPanel;
import lordano.utils.Constants;

/**
 * Places the 300x300 grid view at the top left, with the tabbed grid control panel beneath it.
 */
final class MappingGridPanel extends JPanel {

    /**
     * MappingPanel reads this directly to save and restore the resting position.
     */
    GridBaseCntlPanel grid_base_panel;
    /**
     * MappingPanel reads this directly to set the loaded record on it.
     */
    RecordIdPanel rec_id_panel;

    MappingGridPanel() {
        super(true);
        setBorder(Constants.getBorder(2, ""));
        GridBagLayout gridBag = new GridBagLayout();
        this.setLayout(gridBag);
        GridBagConstraints gSpecs0 = new GridBagConstraints();

//      gridheight - argument specifies the number of cells in the column;
//                    use REMAINDER to specify that this is the last column in a row,
//                    or RELATIVE one before last
        gSpecs0.gridheight = 2;

//      gridwidth - number of widths in the row - used when the number of cells in a row varies;
//                    use REMAINDER to specify that this is the last column in a row,
//                    or RELATIVE one before last
        gSpecs0.gridwidth = 1;

// 		anchor - position/direction for controlling placement

        gSpecs0.anchor = GridBagConstraints.CENTER;

        gSpecs0.gridy = 0;
        // With gridheight 2 the grid view fills rows 0 and 1 of column 0. The 25-pixel side insets
        // leave room on both sides of it.
        gSpecs0.gridx = 0;
        gSpecs0.insets = new Insets(5, 25, 5, 25);

        GridBase gridBase = new GridBase();
        // Setting the preferred, minimum and maximum sizes to the same value keeps the
        // GridBagLayout from resizing the grid view.
        gridBase.setPreferredSize(new Dimension(300, 300));
        gridBase.setMinimumSize(new Dimension(300, 300));
        gridBase.setMaximumSize(new Dimension(300, 300));
        gridBag.setConstraints(gridBase, gSpecs0);
        this.add(gridBase);

        // The constraints object is reused, so every field not reset here carries over from the
        // grid view, including the CENTER anchor and gridx 0.
        gSpecs0.gridheight = 1;
        // Row 2 is the first free row, since the grid view spans rows 0 and 1 through gridheight
        // 2.
        gSpecs0.gridy = 2;
        // From gridx 0 this spans three columns, so the tab panel reaches at least across the grid
        // view's column above it.
        gSpecs0.gridwidth = 3;
        gSpecs0.fill = GridBagConstraints.BOTH;
        // The nonzero weights make only the tab panel take any extra space.
        gSpecs0.weightx = 2;
        gSpecs0.weighty = 2;
        // The side insets are narrower than the grid view's 25, so the tabs run closer to the
        // border.
        gSpecs0.insets = new Insets(5, 5, 5, 5);
        rec_id_panel = new RecordIdPanel();
        grid_base_panel = new GridBaseCntlPanel();
        rec_id_panel.addTab("Grid Control", grid_base_panel);
        gridBag.setConstraints(rec_id_panel, gSpecs0);
        this.add(rec_id_panel);

    }


}
