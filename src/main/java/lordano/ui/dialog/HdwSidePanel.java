/*
 * Builds a side panel for the hardware configuration dialogs, stacked in one GridBag column. From
 * top to bottom it holds a button column, a tree of available configurations, and a
 * connected-hardware view whose form depends on the type passed in: type 0 gets a list with a
 * Configure button, and any other type gets a tree. The Close/Return, Save and Hardware buttons
 * only send action commands to the listener passed in. Tree leaf selections and the Configure
 * button report a string array to the target through updateContent. Until refresh or
 * refreshConfigTree runs, the configuration tree holds only its branch nodes.
 */
package lordano.ui.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.io.ConnectedSpectrometersInfo;
import lordano.ui.controls.HdwConfigCntl;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.config.TFPropMgr;

/**
 * Type 0 adds the Hardware button and the connected list. Type 1 gets a Return button instead of
 * Close, and its tree handler adds the hardware node to the reported array.
 */
final class HdwSidePanel extends JPanel
{
    private final static long               serialVersionUID    = 8298954869006610772L;

    // Main reference to dialog, for controlling purposes
    private final UpdatableTargetInt        m_target;
    /**
     * Used only to log failures while refresh fills the connected-hardware tree.
     */
    private final static Category           logger              = Category.getInstance (HdwSidePanel.class.getName ());

    // Pointers for configuration tree and hardware tree
    private JList                           m_currentHdw;
    /**
     * Null until refresh fetches it for type 0 or the Configure dialog returns one; other types
     * never set it here.
     */
    private ConnectedSpectrometersInfo      m_info;
    private JButton                         btn_config;
    private JTree                           m_configTree;
    private JTree                           m_hdwTree;
    /**
     * Cached by createConfigTree: 0 adds only the Reflectometers branch, 1 only Ellipsometers, and
     * 2 both. fillConfigTree tests the same value, so the branches it fills are the ones that
     * exist.
     */
    private int                             m_capType;

    JButton                                 btn_help;
    ActionListener                          s_listener;
    HdwConfigCntl                           s_hdwControl;
    private int                             m_type;
    /**
     * One listener serves both trees; it must be re-added whenever createConfigTree replaces the
     * configuration tree.
     */
    TreeSelectionHandler                    m_treeListener;
    JScrollPane                             sp_configTree;

    HdwSidePanel (final UpdatableTargetInt target, final ActionListener l, final HdwConfigCntl control, final int type)
    {
        // true makes the panel double-buffered.
        super (true);
        this.m_target    = target;
        this.s_listener  = l;
        this.s_hdwControl = control;
        this.m_type      = type;

        // Listener for Tree selections
        this.m_treeListener = new TreeSelectionHandler ();

        JPanel panel_buttons, panel;
        JScrollPane sp;
        JButton bt;
        String[] tt;
        GridBagLayout gridbag, inner_gridbag;
        GridBagConstraints c, inner_c;

        this.setBorder (Constants.getBorder (2, ""));
        gridbag = new GridBagLayout ();
        this.setLayout (gridbag);
        // These constraints are reused for each row, with only gridy changed; both weights of 1.0
        // let every row share the spare space.
        c = new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0,
                                    GridBagConstraints.NORTH,
                                    GridBagConstraints.BOTH,
                                    new Insets (1, 1, 1, 1), 0, 0);

        /** buttons-frame **/
        panel_buttons = new JPanel ();
        panel_buttons.setPreferredSize (new Dimension (150, 150));
        panel_buttons.setBorder (Constants.getBorder (2, ""));
        inner_gridbag = new GridBagLayout ();
        inner_c = new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE,
                                          new Insets (10, 10, 5, 10), 0, 0);
        panel_buttons.setLayout (inner_gridbag);
        // one tooltip array is shared by all buttons of this panel
        tt = new String[1];
        // Both button variants carry the same "close" action command; only the label, icon and
        // tooltip differ.
        if (this.m_type == 1)
        {
            tt[0] = " Return to hardware configuration dialog";
            bt = Handler.instance ().createButton ("Return",
                                                             "2left.gif",
                                                             110, 25, tt);
        }
        else
        {
            tt[0] = "Closes dialog and commit all the changes";
            bt = Handler.instance ().createButton ("Close",
                                                             "Cancel_.gif",
                                                             110, 25, tt);
        }
        bt.addActionListener (this.s_listener);
        bt.setActionCommand ("close");
        inner_gridbag.setConstraints (bt, inner_c);
        panel_buttons.add (bt);

        // Raising gridy after each button stacks the buttons in one column.
        inner_c.gridy++;
        inner_c.insets = new Insets (5, 10, 5, 10);

        tt[0] = "Saves the changes to XML in memory";
        bt = Handler.instance ().createButton ("Save",
                                                         "SaveProject_.gif",
                                                         110, 25, tt);
        bt.addActionListener (this.s_listener);
        bt.setActionCommand ("save");
        inner_gridbag.setConstraints (bt, inner_c);
        panel_buttons.add (bt);

        // only the properties dialog type gets the hardware button
        if (this.m_type == 0)
        {
            inner_c.gridy++;
            inner_c.insets = new Insets (5, 10, 5, 10);

            tt[0] = "Spectrometer configuration dialog";
            bt = Handler.instance ().createButton ("Hardware",
                                                             "ArrowOn.gif",
                                                             110, 25, tt);
            bt.addActionListener (this.s_listener);
            bt.setActionCommand ("spectrometer");
            inner_gridbag.setConstraints (bt, inner_c);
            panel_buttons.add (bt);
        }

        inner_c.gridy++;
        inner_c.insets = new Insets (5, 10, 10, 10);

        tt[0] = " On line help";
        this.btn_help = Handler.instance ()
                               .createButton ("Help",
                                              "QuestionDialog.gif",
                                              110, 25, tt);
        // No action listener is added to the help button; enableHelp attaches it to the help
        // broker at the end of the constructor.
        inner_gridbag.setConstraints (this.btn_help, inner_c);
        panel_buttons.add (this.btn_help);
        gridbag.setConstraints (panel_buttons, c);

        this.add (panel_buttons);

        /** context-tree */
        c.gridy = 1;
        c.anchor = GridBagConstraints.CENTER;
        this.sp_configTree = new JScrollPane ();
        this.sp_configTree.setBorder (Constants.getBorder (1, "Available Configurations"));
        this.sp_configTree.setPreferredSize (new Dimension (150, 200));
        this.sp_configTree.setMinimumSize (new Dimension (150, 170));
        // Must run before the listener is added and the viewport is set, because it creates
        // m_configTree.
        this.createConfigTree ();
        this.m_configTree.addTreeSelectionListener (this.m_treeListener);
        this.sp_configTree.setViewportView (this.m_configTree);
        c.gridy = 1;
        gridbag.setConstraints (this.sp_configTree, c);
        this.add (this.sp_configTree);
        // Row 0 is the root, so its branch nodes become visible; row 1 is the first branch.
        this.m_configTree.expandRow (0);
        this.m_configTree.expandRow (1);

        // Behaviour depends on dialog type
        if (this.m_type == 0)
        {
            // connected hardware list
            panel = new JPanel ();
            panel.setPreferredSize (new Dimension (150, 300));
            panel.setBorder (Constants.getBorder (1, "Connected Hardware"));
            inner_gridbag = new GridBagLayout ();
            panel.setLayout (inner_gridbag);
            inner_c = new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets (10, 5, 10, 5), 0, 0);

            // Spectrometer configuration button
            tt[0] = "Select and Configure connected spectrometers";
            this.btn_config = Handler.instance ().createButton ("Configure",
                                                                null,
                                                                120, 25,
                                                                tt);
            inner_gridbag.setConstraints (this.btn_config, inner_c);
            panel.add (this.btn_config);
            // Opens the spectrometers dialog with the current info and keeps whatever info the
            // dialog returns. A non-empty display list refills the list, selects its first row,
            // and sends the first property with "Configurations" to the target. An empty list
            // clears it.
            this.btn_config.addActionListener (new ActionListener ()
            {
                @Override
                public final void actionPerformed (final ActionEvent ev)
                {
                    // open up the spectrometer configuration dialog
                    SpectrometersConfigPanel dlg =
                        SpectrometersConfigPanel.displayDialog (HdwSidePanel.this.m_info);

                    HdwSidePanel.this.m_info = dlg.getInfo ();
                    String[] tt = HdwSidePanel.this.m_info.getDisplayInfo ();
                    if (tt != null && (tt.length > 0))
                    {
                        ((LordanoListModel) HdwSidePanel.this.m_currentHdw.getModel ()).addFreshArray (tt);
                        HdwSidePanel.this.m_currentHdw.setSelectedIndex (0);
                        final String[] args = new String[2];
                        // Same name-then-branch layout that the tree handler sends.
                        args[0] = HdwSidePanel.this.m_info.getProperty (0, 0);
                        args[1] = "Configurations";
                        HdwSidePanel.this.m_target.updateContent (args);
                        HdwSidePanel.this.m_currentHdw.updateUI ();
                    }
                    else
                    {
                        ((LordanoListModel) HdwSidePanel.this.m_currentHdw.getModel ()).clear ();
                        HdwSidePanel.this.m_currentHdw.updateUI ();
                    }
                }
            });

            tt[0] = "Currently connected hardware";
            this.m_currentHdw = new JList ();
            // The casts to LordanoListModel in this class need the list's model to be of that
            // type.
            sp = Handler.instance ()
                                      .createList (150, 200,
                                                   this.m_currentHdw,
                                                   "");
            tt = (this.m_info != null)
                 ? this.m_info.getDisplayInfo () : null;
            if (tt != null && (tt.length > 0))
            {
                ((LordanoListModel) this.m_currentHdw.getModel ()).addFreshArray (tt);
            }
            inner_c.gridy = 1;
            // gridheight 2 lets the list span two rows below the Configure button.
            inner_c.gridheight = 2;
            inner_gridbag.setConstraints (sp, inner_c);
            panel.add (sp);

            c.gridy = 2;
            gridbag.setConstraints (panel, c);
            this.add (panel);
        }
        else
        {
            // connected hardware tree
            sp = new JScrollPane ();
            sp.setBorder (Constants.getBorder (1, "Connected Hardware"));
            sp.setPreferredSize (new Dimension (150, 200));
            sp.setMinimumSize (new Dimension (150, 170));
            // The root label "Connected Hardware" is the string the tree handler compares against
            // before it adds the hardware node to its array.
            this.m_hdwTree = new JTree ();
            final DefaultMutableTreeNode hdwTree =
                new DefaultMutableTreeNode ("Connected Hardware");
            DefaultTreeModel model = new DefaultTreeModel (hdwTree);
            this.m_hdwTree.setModel (model);
            this.m_hdwTree.addTreeSelectionListener (this.m_treeListener);
            sp.setViewportView (this.m_hdwTree);
            c.gridy = 2;
            gridbag.setConstraints (sp, c);
            this.add (sp);
        }

        // Above access level 1 the Configure button is disabled; it stays null for types other
        // than 0, hence the check.
        if (ConfigurationManager.instance ().getAccessLevel () > 1)
        {
            // the configure button only exists for the properties dialog type
            if (this.btn_config != null)
            {
                this.btn_config.setEnabled (false);
            }
        }

        this.enableHelp ();
    }

    /**
     * A failure to get the help broker is only printed, so the panel is still built without
     * working help.
     */
    private void enableHelp ()
    {
        try
        {
            final HelpBroker hb = TFPropMgr.instance ().getHelpBroker ();
            hb.enableHelpOnButton (this.btn_help,
                                   "HdwPropertiesDialog_Help",
                                   null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace ();
        }
    }

    /**
     * Replaces the whole JTree instance, so a caller must re-add the selection listener and reset
     * the viewport, as refreshConfigTree does.
     */
    private void createConfigTree ()
    {
        // Create the tree with its branch nodes
        this.m_configTree = new JTree ();
        final DefaultMutableTreeNode root =
            new DefaultMutableTreeNode ("Configurations");
        // The capability type decides which branches exist; with a value other than 0, 1 or 2 the
        // root has no branches.
        this.m_capType = ConfigurationManager.instance ()
                                             .getCapabilityType ();

        if ((this.m_capType == 0) ||
            (this.m_capType == 2))
        {
            root.add (new DefaultMutableTreeNode ("Reflectometers"));
        }
        if ((this.m_capType == 1) ||
            (this.m_capType == 2))
        {
            root.add (new DefaultMutableTreeNode ("Ellipsometers"));
        }
        final DefaultTreeModel model = new DefaultTreeModel (root);
        this.m_configTree.setModel (model);
    }

    final ConnectedSpectrometersInfo getInfo ()
    {
        return (this.m_info);
    }

    /* We want to update information in hardware tree and configuration tree */
    final void refresh ()
    {
        // Before anything else let's get the current hardware list
        if (this.m_type == 0)
        {
            this.m_info = (ConnectedSpectrometersInfo) this.s_hdwControl.getProperty (null, null, 13);
            String[] tt = (this.m_info != null)
                          ? this.m_info.getDisplayInfo () : null;
            if (tt != null && (tt.length > 0))
            {
                ((LordanoListModel) this.m_currentHdw.getModel ()).addFreshArray (tt);
                this.m_currentHdw.setSelectedIndex (0);
            }
            if ((this.m_info != null) && (this.m_info.getNumberChannels () > 0))
            {
                final String str = this.m_info.getProperty (0, 0);
                final String[] args = new String[2];

                args[0] = str;
                args[1] = "Configurations";
                this.m_target.updateContent (args);
            }
        }

        // Fill the configuration tree content
        this.fillConfigTree ();

        if (this.m_type == 1)
        {
            try
            {
                // Each key is a hardware name and each value a String[] of its entries. Every key
                // becomes a node under the root, with one child node per entry.
                final Map active =
                    this.s_hdwControl.getAvailableHardware ("test");

                if ((active != null) && !active.isEmpty ())
                {
                    final DefaultMutableTreeNode root =
                        (DefaultMutableTreeNode) this.m_hdwTree.getModel ().getRoot ();
                    DefaultMutableTreeNode treeNode;
                    String key;
                    String[] str;

                    // Nodes are added in the map's key-set iteration order.
                    for (final Iterator it = active.keySet ().iterator ();
                         it.hasNext ();)
                    {
                        key = (String) it.next ();
                        treeNode = new DefaultMutableTreeNode (key);
                        root.add (treeNode);
                        str = (String[]) active.get (key);
                        // A null value still gets its key node, which then has no children and
                        // counts as a leaf.
                        if (str != null)
                        {
                            for (int i = 0, len = str.length; i < len; i++)
                            {
                                treeNode.add (new DefaultMutableTreeNode (str[i]));
                            }
                        }
                    }
                }
            }
            catch (Throwable ex)
            {
                // Any Throwable is only logged, so a failure part-way leaves the tree filled up to
                // that point.
                logger.error ("Problem updating connected hardware tree", ex);
            }
        }
    }

    /**
     * The order matters: the tree must be recreated before it is filled, and the new instance
     * needs the listener and viewport again, or selections would go unreported and the old tree
     * would stay on screen.
     */
    public final void refreshConfigTree ()
    {
        // Reset ...
        this.createConfigTree ();
        // ... fill ...
        this.fillConfigTree ();
        // ... and update the tree.
        this.m_configTree.addTreeSelectionListener (this.m_treeListener);
        this.sp_configTree.setViewportView (this.m_configTree);
        this.m_configTree.updateUI ();
    }

    /**
     * Asks the controller, with code 1, for the names of each kind allowed by m_capType and adds
     * them as leaves. For example, with m_capType 2 the root children are [Reflectometers,
     * Ellipsometers]: reflectometer names go under child 0 and ellipsometer names under child 1.
     */
    private void fillConfigTree ()
    {
        List<String> rts = null;
        List<String> ets = null;

        // Query the available configurations
        if ((this.m_capType == 0) ||
            (this.m_capType == 2))
        {
            rts = (List<String>) this.s_hdwControl.getProperty ("reflectometers",
                                                                null,
                                                                1);
        }
        if ((this.m_capType == 1) ||
            (this.m_capType == 2))
        {
            ets = (List<String>) this.s_hdwControl.getProperty ("ellipsometers",
                                                                null,
                                                                1);
        }

        final DefaultMutableTreeNode root =
            (DefaultMutableTreeNode) this.m_configTree.getModel ().getRoot ();

        DefaultMutableTreeNode treeNode;
        if (rts != null && !rts.isEmpty ())
        {
            // child 0 is the reflectometer node
            treeNode = (DefaultMutableTreeNode) root.getChildAt (0);
            for (final Iterator it = rts.iterator (); it.hasNext ();)
            {
                treeNode.add (new DefaultMutableTreeNode ((String) it.next ()));
            }
        }
        if (ets != null && !ets.isEmpty ())
        {
            // the ellipsometer node is the last child
            treeNode = (DefaultMutableTreeNode) root.getChildAt (root.getChildCount () - 1);
            for (final Iterator it = ets.iterator (); it.hasNext ();)
            {
                treeNode.add (new DefaultMutableTreeNode ((String) it.next ()));
            }
        }
    }

    /** Connected spectrometers as last chosen in the spectrometers dialog; null before that. */
    ConnectedSpectrometersInfo getSpectrometersInfo ()
    {
        return this.m_info;
    }

    // Handles events related to tree
    final class TreeSelectionHandler implements TreeSelectionListener
    {
        /**
         * Refers to the enclosing panel, so the handler can read its type and target.
         */
        private HdwSidePanel  owner;

        TreeSelectionHandler ()
        {
            this.owner = HdwSidePanel.this;
        }

        /**
         * Only leaves below the root report anything. The array holds the leaf's name and the
         * root's label. For example, picking "cfgA" under Reflectometers sends ["cfgA",
         * "Configurations"]. An empty branch node is also a leaf, so selecting it sends its own
         * branch name.
         */
        @Override
        public final void valueChanged (final TreeSelectionEvent event)
        {
            final TreePath path;

            // Only leaves below the root are handled
            if ((path = event.getPath ()).getPathCount () != 1)
            {
                final DefaultMutableTreeNode treeNode =
                    (DefaultMutableTreeNode) path.getLastPathComponent ();

                if (treeNode.isLeaf ())
                {
                    final Object[] objs = path.getPath ();
                    final String content =
                        (String) ((DefaultMutableTreeNode) objs[0]).getUserObject ();
                    String grc = (String) treeNode.getUserObject ();

                    // Note: we use array for configuration-name / branch.
                    // This is an encoding we use in controllers
                    String[] args = new String[2];
                    args[0] = grc;
                    args[1] = content;

                    // In case of hardware conf we need an additional node to
                    // identify the connected hardware.
                    if ((this.owner.m_type == 1) &&
                        content.equals ("Connected Hardware"))
                    {
                        // objs.length - 2 is the leaf's parent. For the path root → "SpecA" →
                        // "cfg1" the array becomes ["cfg1", "Connected Hardware", "SpecA"]. If a
                        // hardware node without children is selected directly, the parent is the
                        // root itself, so the third entry is "Connected Hardware".
                        grc = (String) ((DefaultMutableTreeNode) objs[objs.length
                                                                      - 2]).getUserObject ();
                        // ArrayUtils.add returns a new array one element longer, so args has to be
                        // reassigned.
                        args = (String[]) ArrayUtils.add (args, grc);
                    }
                    this.owner.m_target.updateContent (args);
                }
            }
        }
    }
}
