/*
 * A four-page wizard dialog that collects measured spectra, variables and calculation conditions
 * for a film stack and then shows results. It works through the singleton PseWizardCntl: the
 * constructor hands that controller the list models, the spectrum popup menu and the Save Results
 * button, and the controller caches each page panel once it is built. Around a centre slot, fixed
 * side panels hold the navigation buttons, the film stack and calculated-parameter lists, and a
 * combo box of predefined names with a save button. The expected call order, shown in main, is
 * construct, setFilmstack, initPage(1), then show. After that the Previous, Next and LoadXML
 * actions call initPage again.
 */
package lordano.pse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.help.HelpBroker;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Store.DbManager;
import lordano.ui.dialog.LayerCreator;
import lordano.ui.dialog.MaterialCreator;
import lordano.utils.Constants;
import lordano.utils.FilmstackListModel;
import lordano.utils.Handler;
import lordano.utils.LabelListCellRenderer;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;

/**
 * Modal wizard dialog; initPage swaps the panel in the centre cell, and the surrounding widgets
 * stay in place for the dialog's lifetime.
 */
public class PseWizardDialog extends JDialog
{
    /**
     * Records resource-loading errors, combo-name read failures and page-switch debug messages.
     */
    static private Category log =
        Category.getInstance("lordano.pse.PseWizardDialog");

    /**
     * Button colour and font are applied to every button and to the Delete menu item, so all
     * controls share one style.
     */
    private Color button_clr = Handler.instance().getButtonBackground();
    private Font button_fnt = Constants.buttons_font;
    private String icons_dir = Constants.icons_directory;
    private Font title_fnt = Constants.title_font;
    private Font list_fnt = Constants.list_font;
    
    /**
     * Shared singleton that holds the list models, cached page panels, properties and file
     * save/load actions used by this dialog.
     */
    private PseWizardCntl m_control = PseWizardCntl.instance();
    /**
     * Base grid layout: the left panel sits in column 0 across all rows, the page panel at (1,0)
     * runs to the row end, the predefined selector is at (1,1) and page switching at (2,1).
     */
    private GridBagLayout m_mainLayout;
    /**
     * Current page number; the switch in initPage handles 1 to 4, and Previous/Next move relative
     * to this value.
     */
    private int m_page = 1;
    /**
     * Counts the one-time listener registration done on page 1, so revisiting page 1 does not add
     * duplicate listeners to the spectra list and Delete item.
     */
    private int mouseCounter = 0;
    /**
     * Help broker loaded at the end of the constructor; initPage binds a page-specific help ID to
     * the Help button through it.
     */
    private HelpBroker m_hb;
    /**
     * Properties from the controller; initPage reads the combo box names from it, and LoadXML
     * reloads it from a chosen file.
     */
    PseProperties m_prop;
    private JScrollPane sp_FilmstackList;
    private JPanel bp_bottomSelect;
    private JList lst_FilmstackList;
    private JPanel bp_Base;
    /**
     * Centre slot of the base panel: an empty placeholder at first, then replaced by the current
     * page panel on each initPage call.
     */
    private JPanel p_mainPlaceHolder;
    private JButton btn_Help;
    private JPanel bp_leftPanel;
    private JLabel lbl_leftBottom_Filmstack;
    private JLabel lbl_calcParam;
    private JButton btn_Cancel;
    private JButton btn_Save;
    private JButton btn_LoadXML;
    private JPanel bp_pageSwitch;
    private JScrollPane sp_specList;
    private JList lst_specList;
    private JLabel lbl_specList;
    private JLabel lbl_bottomSelect;
    private JComboBox cb_bottomSelect;
    private JButton btn_saveXML;
    private JPanel bp_leftBottom;
    private JScrollPane sp_measSpec;
    private JButton btn_previous;
    private JList lst_measSpec;
    private JPanel p_leftButton;
    private JButton btn_next;
    private JPopupMenu pm_MeasSpec;
    private JMenuItem mi_MeasSpecDelete;
    /**
     * One shared handler for the combo box, Save Recipe and LoadXML, so initPage can detach and
     * reattach the very same instance.
     */
    private ActionHandler action_listener;

    
    //Construct the dialog
    public PseWizardDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        bp_Base = new JPanel();
        bp_leftPanel = new JPanel();
        p_leftButton = new JPanel();
        btn_Cancel = new JButton();
        btn_Save = new JButton();
        btn_LoadXML = new JButton();
        btn_Help = new JButton();
        bp_leftBottom = new JPanel();
        lbl_leftBottom_Filmstack = new JLabel();
        sp_FilmstackList = new JScrollPane();
        lst_FilmstackList = new JList();
        sp_measSpec = new JScrollPane();
        lst_measSpec = new JList();
        lbl_calcParam = new JLabel();
        bp_bottomSelect = new JPanel();
        lbl_bottomSelect = new JLabel();
        cb_bottomSelect = new JComboBox();
        btn_saveXML = new JButton();
        bp_pageSwitch = new JPanel();
        btn_previous = new JButton();
        btn_next = new JButton();
        p_mainPlaceHolder = new JPanel();
        sp_specList = new JScrollPane();
        lst_specList = new JList();
        lbl_specList = new JLabel();
        pm_MeasSpec = new JPopupMenu();
        mi_MeasSpecDelete = new JMenuItem();
        // Created before any registration because the same reference must later be removed and
        // re-added around the combo refill in initPage.
        action_listener = new ActionHandler();
        
        
        // Registered now and temporarily removed by initPage while the combo items are rebuilt.
        cb_bottomSelect.addActionListener(action_listener);
        
        // Closing from the window frame hides and disposes directly, without the
        // running-calculation check the Cancel button performs.
        addWindowListener(new WindowAdapter()
            {
                public final void windowClosing(WindowEvent e)
                {
                    setVisible(false);
                    dispose();
                }
            });
        
        // popup menu for measSpec list
        mi_MeasSpecDelete.setPreferredSize(new Dimension(120, 27));
        // The Delete item gets its action listener only in initPage page 1, from the controller's
        // action class.
        mi_MeasSpecDelete.setBackground(button_clr);
        mi_MeasSpecDelete.setFont(button_fnt);
        mi_MeasSpecDelete.setText("Delete");
        mi_MeasSpecDelete.setEnabled(true);
        pm_MeasSpec.add(mi_MeasSpecDelete);
        
        // The popup is given to the controller; this class does not show it itself.
        m_control.setMeasPopup(pm_MeasSpec);
        m_mainLayout = new GridBagLayout();
        bp_Base.setLayout(m_mainLayout);
        bp_Base.setBorder(new LineBorder(new Color(0, 0, 0)));
        bp_leftPanel.setLayout(new GridBagLayout());
        bp_leftPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
        // Left panel width is fixed at 180 in its minimum, preferred and maximum sizes; only its
        // height can vary.
        bp_leftPanel.setMaximumSize(new Dimension(180, Integer.MAX_VALUE));
        bp_leftPanel.setMinimumSize(new Dimension(180, 460));
        bp_leftPanel.setPreferredSize(new Dimension(180, 560));
        p_leftButton.setLayout(new GridBagLayout());
        btn_Cancel.setText("Cancel");
        btn_Cancel.setBackground(button_clr);
        btn_Cancel.setFont(button_fnt);
        btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
        btn_Cancel.setMaximumSize(new Dimension(116, 26));
        btn_Cancel.setMinimumSize(new Dimension(116, 26));
        btn_Cancel.setPreferredSize(new Dimension(116, 26));
        // Cancel first checks whether a thread named PSEcalc_thread exists in the current thread
        // group, and if one does, asks the user for confirmation before closing.
        btn_Cancel.addActionListener(new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    int count;
                    Thread[] tarray;
    
                    ThreadGroup group = Thread.currentThread().getThreadGroup();
                
                    // Snapshot of the group's threads, sized by activeCount and filled by
                    // enumerate.
                    tarray = new Thread[count = group.activeCount()];
                    group.enumerate(tarray);
                    boolean flag = false;
                    
                    for (int i=0; i<count; i++)
                    {
                        if (tarray[i].getName().equals("PSEcalc_thread"))
                        {
                            flag = true;
                        }
                        
                        // Setting i to count ends the loop after the first match, acting as a
                        // break.
                        if (flag) i = count;
                    }
                    
                    if (flag)
                    {
                        int select = Handler.instance().popConfirmDialog(
                            new String[] {
                                "Calculations are in progress...",
                                "Closing this dialog will NOT stop the calculation",
                                "If you have more then one CPU, you may proceed with closing",
                                "This dialog and using other features of TFCompanion",
                                "You can return later to this dialog to check on calculations",
                                "However if you have only ONE CPU, it is recommended that you",
                                "Stop the calculations (Sop button) before proceeding with closing",
                                "Do you still want to close dialog?"},
                                "Calculation in progress",
                                "YES_NO",
                                2);
                
                        // Only a return value of -1 from popConfirmDialog proceeds to closing; any
                        // other value leaves the dialog open.
                        if (select != -1)
                        {
                            return;
                        }
                    }
                
                    setVisible(false);
                    dispose();
                }
            });
        // Cancel goes in the first cell of the button column, with a larger top inset than the
        // buttons below.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(10, 5, 8, 5);
        p_leftButton.add(btn_Cancel, constraints);
        btn_LoadXML.setText("LoadXML");
        btn_LoadXML.setBackground(button_clr);
        btn_LoadXML.setFont(button_fnt);
        btn_LoadXML.setIcon(Handler.instance().getImage("ChooseFile_.gif"));
        btn_LoadXML.setMaximumSize(new Dimension(116, 26));
        btn_LoadXML.setMinimumSize(new Dimension(116, 26));
        btn_LoadXML.setPreferredSize(new Dimension(116, 26));
        btn_LoadXML.addActionListener(action_listener);
        // One constraints object is reused for LoadXML, Save and Help in rows 1 to 3; this works
        // because GridBagLayout keeps its own copy on each add, so only the fields changed before
        // each add matter.
        GridBagConstraints constraints2 = new GridBagConstraints();
        constraints2.insets = new Insets(8, 5, 10, 5);
        constraints2.gridx = 0;
        constraints2.gridy = 1;
        p_leftButton.add(btn_LoadXML, constraints2);
        btn_Save.setText("Save Results");
        btn_Save.setBackground(button_clr);
        btn_Save.setFont(button_fnt);
        btn_Save.setIcon(Handler.instance().getImage("SaveProject_.gif"));
        btn_Save.setMaximumSize(new Dimension(126, 26));
        btn_Save.setMinimumSize(new Dimension(126, 26));
        btn_Save.setPreferredSize(new Dimension(126, 26));
        // No listener is added here for Save Results; the button is passed to the controller, and
        // initPage disables it on pages 1 to 3.
        m_control.armSaveButton(btn_Save);
        constraints2.gridx = 0;
        constraints2.gridy = 2;
        constraints2.insets = new Insets(8, 5, 10, 5);
        p_leftButton.add(btn_Save, constraints2);
        btn_Help.setText("Help");
        btn_Help.setFont(button_fnt);
        btn_Help.setBackground(button_clr);
        btn_Help.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
        btn_Help.setMaximumSize(new Dimension(116, 26));
        btn_Help.setMinimumSize(new Dimension(116, 26));
        btn_Help.setPreferredSize(new Dimension(116, 26));
        constraints2.gridx = 0;
        constraints2.gridy = 3;
        constraints2.insets = new Insets(8, 5, 10, 5);
        p_leftButton.add(btn_Help, constraints2);
        GridBagConstraints constraints3 = new GridBagConstraints();
        constraints3.gridx = 0;
        constraints3.gridy = 0;
        constraints3.fill = GridBagConstraints.BOTH;
        constraints3.insets = new Insets(10, 5, 10, 10);
        constraints3.anchor = GridBagConstraints.NORTH;
        bp_leftPanel.add(p_leftButton, constraints3);
        bp_leftBottom.setLayout(new GridBagLayout());
        bp_leftBottom.setBorder(new LineBorder(new Color(0, 0, 0)));
        lbl_leftBottom_Filmstack.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_leftBottom_Filmstack.setText("Current Filmstack");
        lbl_leftBottom_Filmstack.setFont(Constants.title_font);
        lbl_leftBottom_Filmstack.setForeground(Color.black);
        GridBagConstraints constraints4 = new GridBagConstraints();
        constraints4.gridx = 0;
        constraints4.gridy = 0;
        constraints4.ipadx = 19;
        constraints4.ipady = 4;
        constraints4.insets = new Insets(10, 10, 5, 10);
        bp_leftBottom.add(lbl_leftBottom_Filmstack, constraints4);
        sp_FilmstackList.setMinimumSize(new Dimension(106, 120));
        sp_FilmstackList.setPreferredSize(new Dimension(120, 150));
        
        // Film stack list model shared with the controller, which fills it in setFilmstack through
        // initFilmstackSettings and refreshes it after edits.
        LordanoListModel filmstackListModel = new LordanoListModel();
        lst_FilmstackList.setModel(filmstackListModel);
        m_control.setFilmstackListModel(filmstackListModel);
        
        // A double-click edits the clicked entry: the last row is the substrate, and every other
        // row maps to a layer in reverse order. Example: with 3 layers and a substrate, size is 3;
        // row 0 edits layer 2, row 2 edits layer 0 and row 3 edits the substrate.
        lst_FilmstackList.addMouseListener(new MouseAdapter()
            {
                public final void mouseClicked(MouseEvent e)
                {
                    if (e.getClickCount() == 2)
                    {
                        int i = lst_FilmstackList.getSelectedIndex();
                        int size = ((DefaultListModel) lst_FilmstackList.getModel()).getSize() - 1;
                        
                        // Reads the stack the controller holds, so setFilmstack must have been
                        // called before any double-click.
                        FilmStack stack = m_control.getFilmstack();
                        
                        if (i == size)
                        {
                            // The modal editor blocks in setVisible until closed; the material it
                            // returns is then written back as the substrate.
                            MaterialCreator matc = new MaterialCreator(new JFrame(), true);
                            matc.setMaterial(stack.getSubstrate());
                            matc.setVisible(true);
                            stack.setSubstrate(matc.getMaterial());
                        }
                        else
                        {
                            LayerCreator layc = new LayerCreator (new JFrame(), true);
                            // Layer index size - i - 1 reverses the row order, so the top row
                            // holds the highest layer index.
                            layc.setLayer(stack.getLayer(size -i - 1));
                            layc.setVisible(true);
                            stack.changeLayer(size - i - 1, layc.getLayer());
                        }
                        
                        // Refreshes the controller's film stack display after either kind of edit.
                        m_control.updateFilmstackParameters();
                    }
                }
            });
        
        sp_FilmstackList.setViewportView(lst_FilmstackList);
        GridBagConstraints constraints5 = new GridBagConstraints();
        constraints5.gridx = 0;
        constraints5.gridy = 1;
        constraints5.fill = GridBagConstraints.BOTH;
        constraints5.insets = new Insets(5, 10, 5, 10);
        bp_leftBottom.add(sp_FilmstackList, constraints5);
        sp_measSpec.setMinimumSize(new Dimension(106, 120));
        sp_measSpec.setPreferredSize(new Dimension(120, 150));
        
        // Model for the calculated parameters list; it receives the controller's result conditions
        // now and the film stack later in setFilmstack, and LabelListCellRenderer draws its rows.
        FilmstackListModel calcListModel = new FilmstackListModel(1);
        lst_measSpec.setModel(calcListModel);
        calcListModel.setResultConditions(m_control.getResultConditions());
        lst_measSpec.setCellRenderer(new LabelListCellRenderer());
        m_control.setCalcListModel(calcListModel);
        
        lst_measSpec.addMouseListener(new MouseAdapter()
            {
                public final void mouseClicked(MouseEvent e)
                {
                    // clicks on the calculated parameters list are ignored
                }
            });
        
        sp_measSpec.setViewportView(lst_measSpec);
        GridBagConstraints constraints6 = new GridBagConstraints();
        constraints6.gridx = 0;
        constraints6.gridy = 3;
        // A gridheight of 0 is GridBagConstraints.REMAINDER, so the list is the last cell in its
        // column and takes the rest of the height.
        constraints6.gridheight = 0;
        constraints6.fill = GridBagConstraints.BOTH;
        constraints6.insets = new Insets(10, 10, 10, 10);
        bp_leftBottom.add(sp_measSpec, constraints6);
        lbl_calcParam.setText("Calculated  Parameters");
        lbl_calcParam.setFont(Constants.title_font);
        lbl_calcParam.setForeground(Color.black);
        lbl_calcParam.setMaximumSize(new Dimension(145, 16));
        lbl_calcParam.setMinimumSize(new Dimension(145, 16));
        lbl_calcParam.setPreferredSize(new Dimension(145, 16));
        GridBagConstraints constraints7 = new GridBagConstraints();
        constraints7.gridx = 0;
        constraints7.gridy = 2;
        constraints7.insets = new Insets(10, 5, 5, 0);
        bp_leftBottom.add(lbl_calcParam, constraints7);
        GridBagConstraints constraints8 = new GridBagConstraints();
        constraints8.gridx = 0;
        constraints8.gridy = 1;
        constraints8.gridheight = 0;
        constraints8.fill = GridBagConstraints.BOTH;
        constraints8.insets = new Insets(5, 5, 5, 5);
        // weighty 1.0 gives the film stack and parameters panel all the extra vertical space below
        // the button block.
        constraints8.weighty = 1.0;
        bp_leftPanel.add(bp_leftBottom, constraints8);
        GridBagConstraints constraints9 = new GridBagConstraints();
        constraints9.gridx = 0;
        constraints9.gridy = 0;
        constraints9.gridheight = 0;
        constraints9.fill = GridBagConstraints.VERTICAL;
        constraints9.insets = new Insets(10, 5, 10, 10);
        constraints9.weighty = 1.0;
        // The left panel fills vertically and spans the remaining rows (REMAINDER) in column 0 of
        // the base panel.
        bp_Base.add(bp_leftPanel, constraints9);
        bp_bottomSelect.setLayout(new GridBagLayout());
        bp_bottomSelect.setBorder(new LineBorder(new Color(0, 0, 0)));
        bp_bottomSelect.setMinimumSize(new Dimension(300, 100));
        bp_bottomSelect.setPreferredSize(new Dimension(340, 140));
        lbl_bottomSelect.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_bottomSelect.setText("Set Predefined Spectrum");
        lbl_bottomSelect.setFont(Constants.title_font);
        lbl_bottomSelect.setForeground(Color.black);
        lbl_bottomSelect.setMaximumSize(new Dimension(145, 26));
        lbl_bottomSelect.setMinimumSize(new Dimension(145, 26));
        lbl_bottomSelect.setPreferredSize(new Dimension(145, 26));
        GridBagConstraints constraints10 = new GridBagConstraints();
        constraints10.gridx = 0;
        constraints10.gridy = 0;
        constraints10.anchor = GridBagConstraints.NORTH;
        bp_bottomSelect.add(lbl_bottomSelect, constraints10);
        cb_bottomSelect.setMinimumSize(new Dimension(135, 26));
        cb_bottomSelect.setPreferredSize(new Dimension(135, 26));
        GridBagConstraints constraints11 = new GridBagConstraints();
        constraints11.gridx = 0;
        constraints11.gridy = 1;
        constraints11.anchor = GridBagConstraints.NORTH;
        // The large weighty puts extra vertical space in the combo's row, which keeps the label
        // and combo near the top.
        constraints11.weighty = 5.0;
        constraints11.insets = new Insets(5, 5, 10, 10);
        bp_bottomSelect.add(cb_bottomSelect, constraints11);
        btn_saveXML.setText("Save Recipe");
        btn_saveXML.setBackground(button_clr);
        btn_saveXML.setFont(button_fnt);
        btn_saveXML.setIcon(Handler.instance().getImage("SaveProject_.gif"));
        btn_saveXML.setMaximumSize(new Dimension(160, 26));
        btn_saveXML.setMinimumSize(new Dimension(160, 26));
        btn_saveXML.setPreferredSize(new Dimension(160, 26));
        btn_saveXML.addActionListener(action_listener);
        GridBagConstraints constraints12 = new GridBagConstraints();
        constraints12.gridx = 0;
        constraints12.gridy = 2;
        constraints12.anchor = GridBagConstraints.CENTER;
        constraints12.insets = new Insets(10, 5, 10, 5);
        bp_bottomSelect.add(btn_saveXML, constraints12);
        lbl_specList.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_specList.setText("Meas. Spectra");
        lbl_specList.setFont(Constants.title_font);
        lbl_specList.setForeground(Color.black);
        lbl_specList.setMaximumSize(new Dimension(130, 26));
        lbl_specList.setMinimumSize(new Dimension(130, 26));
        lbl_specList.setPreferredSize(new Dimension(130, 26));
        // The label reuses constraints12, keeping its earlier fields; gridx, gridy, anchor and
        // insets are overwritten here, and these insets also carry over to the spectra list below.
        constraints12.gridx = 1;
        constraints12.gridy = 0;
        constraints12.anchor = GridBagConstraints.NORTH;
        constraints12.insets = new Insets(5, 5, 5, 10);
        bp_bottomSelect.add(lbl_specList, constraints12);
        sp_specList.setMinimumSize(new Dimension(120, 120));
        sp_specList.setMaximumSize(new Dimension(120, 140));
        
        // Measured spectra list model shared with the controller; the controller's mouse listener
        // is attached in initPage page 1.
        LordanoListModel measListModel = new LordanoListModel();
        lst_specList.setModel(measListModel);
        m_control.setMeasListModel(measListModel);
        
        sp_specList.setViewportView(lst_specList);
        constraints12.gridx = 1;
        constraints12.gridy = 1;
        // The spectra list spans rows 1 and 2 beside the combo and Save Recipe button, in column 1
        // of the selector panel.
        constraints12.gridheight = 2;
        constraints12.anchor = GridBagConstraints.SOUTH;
        bp_bottomSelect.add(sp_specList, constraints12);
        GridBagConstraints constraints13 = new GridBagConstraints();
        constraints13.gridx = 1;
        constraints13.gridy = 1;
        constraints13.gridheight = 0;
        constraints13.fill = GridBagConstraints.BOTH;
        constraints13.insets = new Insets(10, 5, 10, 5);
        // The selector panel sits at (1,1) and spans the remaining rows of the base grid.
        bp_Base.add(bp_bottomSelect, constraints13);
        bp_pageSwitch.setLayout(new GridBagLayout());
        bp_pageSwitch.setBorder(new LineBorder(new Color(0, 0, 0)));
        bp_pageSwitch.setMinimumSize(new Dimension(350, 100));
        bp_pageSwitch.setPreferredSize(new Dimension(424, 140));
        btn_previous.setText("<< Previous");
        btn_previous.setBackground(button_clr);
        btn_previous.setFont(button_fnt);
        btn_previous.setMaximumSize(new Dimension(101, 36));
        btn_previous.setPreferredSize(new Dimension(101, 36));
        btn_previous.addActionListener(new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    // No bounds check here: page 1 disables Previous, which keeps the page from
                    // going below 1.
                    initPage(m_page - 1);
                }
            });
        GridBagConstraints constraints14 = new GridBagConstraints();
        constraints14.gridx = 0;
        constraints14.gridy = 0;
        constraints14.insets = new Insets(80, 50, 20, 60);
        bp_pageSwitch.add(btn_previous, constraints14);
        btn_next.setText("Next >>");
        btn_next.setMaximumSize(new Dimension(101, 36));
        btn_next.setMinimumSize(new Dimension(101, 26));
        btn_next.setPreferredSize(new Dimension(101, 36));
        btn_next.setBackground(button_clr);
        btn_next.setFont(button_fnt);
        btn_next.addActionListener(new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    // Page 4 disables Next, which keeps the page from going beyond 4.
                    initPage(m_page + 1);
                }
            });
        GridBagConstraints constraints15 = new GridBagConstraints();
        constraints15.gridx = 1;
        constraints15.gridy = 0;
        constraints15.insets = new Insets(80, 60, 20, 50);
        bp_pageSwitch.add(btn_next, constraints15);
        GridBagConstraints constraints16 = new GridBagConstraints();
        constraints16.gridx = 2;
        constraints16.gridy = 1;
        // A width and height of 0 (REMAINDER) make the page-switch panel the last cell in both its
        // row and its column.
        constraints16.gridwidth = 0;
        constraints16.gridheight = 0;
        constraints16.fill = GridBagConstraints.BOTH;
        constraints16.insets = new Insets(10, 5, 10, 5);
        bp_Base.add(bp_pageSwitch, constraints16);
        p_mainPlaceHolder.setLayout(new GridBagLayout());
        p_mainPlaceHolder.setBorder(new LineBorder(new Color(0, 0, 0)));
        p_mainPlaceHolder.setMinimumSize(new Dimension(600, 300));
        p_mainPlaceHolder.setPreferredSize(new Dimension(750, 400));
        // These constraints must match panelConstraint in initPage, so each swapped-in page lands
        // in the same cell as the placeholder.
        GridBagConstraints constraints17 = new GridBagConstraints();
        constraints17.gridx = 1;
        constraints17.gridy = 0;
        constraints17.gridwidth = 0;
        constraints17.fill = GridBagConstraints.BOTH;
        constraints17.insets = new Insets(10, 5, 10, 5);
        constraints17.weighty = 1.0;
        bp_Base.add(p_mainPlaceHolder, constraints17);
        getContentPane().add(bp_Base, BorderLayout.CENTER);
        this.setTitle("Performance Spec Estimator Wizard");
        // A failure here is logged and construction continues; initPage later uses both m_prop and
        // m_hb.
        try
        {
            m_prop = m_control.getProperties();
            m_hb = TFPropMgr.instance().getHelpBroker();
        }
        catch (Exception ex)
        {
            log.error("Error loading resources", ex);
        }
    }

    /**
     * Shows the given page. It removes the current centre panel, takes the page panel cached in
     * the controller or builds and caches a new one, then sets the navigation, label, help ID and
     * save-button text for that page. Next it refills the combo with the names that
     * m_prop.getNames returns under that page's number (20, 30, 40 or 10 for pages 1 to 4), and
     * finally installs the panel and calls pack.
     */
    public void initPage(int page)
    {
        GridBagConstraints panelConstraint = new GridBagConstraints();
        panelConstraint.gridx = 1;
        panelConstraint.gridy = 0;
        panelConstraint.gridwidth = 0;
        panelConstraint.fill = GridBagConstraints.BOTH;
        panelConstraint.insets = new Insets(10, 5, 10, 5);
        panelConstraint.weighty = 1.0;
        
        // The old panel is removed and pack is called before the replacement is chosen, so the
        // base panel never holds two panels in the centre cell.
        bp_Base.remove(p_mainPlaceHolder);
        log.debug("Page= " + page + " Panel is removed");
        pack();

        JPanel newPanel = null;
        p_mainPlaceHolder = null;

        String[] lst_items = null;
        boolean cb_set = true;
        // Set before the switch because savePage uses m_page as the cache key.
        m_page = page;
        
        switch (m_page)
        {
        case 1: //Wizard data panel
            newPanel = m_control.getPage(1);

            if (newPanel == null)
            {
                // Only the page-1 panel gets initData, and only when it is first built; cached
                // panels keep their state between visits.
                newPanel = new Wizard_MeasDataPanel();
                ((Wizard_MeasDataPanel) newPanel).initData();
                m_control.savePage(m_page, newPanel);
            }

            btn_previous.setEnabled(false);
            btn_next.setEnabled(true);
            
            lbl_bottomSelect.setText("Set Predefined Spectrum");

            // Listener registration runs once; later visits to page 1 skip it because mouseCounter
            // is no longer 0.
            if (mouseCounter == 0)
            {
                lst_specList.addMouseListener(m_control.getActionClass());
                mi_MeasSpecDelete.addActionListener(m_control.getActionClass());
                mouseCounter++;
            }
            
            try
            {
                lst_items = m_prop.getNames(20);
            }
            catch (Exception ex)
            {
                log.error("Problem reading spec_definiton_names in pse.xml", ex);
                // When reading names fails, the combo is not rebuilt and keeps the previous page's
                // items.
                cb_set = false;
            }

            // Save Results is disabled on pages 1 to 3; page 4 leaves its enabled state as it is.
            btn_Save.setEnabled(false);
            m_hb.enableHelpOnButton (btn_Help, "PSE_Wizard_Meas_help", null);

            btn_saveXML.setText("Save SpecDef");

            break;
        case 2: //Parameter panel
            newPanel = m_control.getPage(2);

            if (newPanel == null)
            {
                newPanel = new Wizard_ParametersPanel();
                m_control.savePage(m_page, newPanel);
            }

            btn_previous.setEnabled(true);
            btn_next.setEnabled(true);
            lbl_bottomSelect.setText("Set Predefined Variables");

            try
            {
                lst_items = m_prop.getNames(30);
            }
            catch (Exception ex)
            {
                log.error("Problem reading param_conditions_names in pse.xml", ex);
                cb_set = false;
            }

            btn_Save.setEnabled(false);
            m_hb.enableHelpOnButton (btn_Help, "PSE_Wizard_Param_help", null);

            btn_saveXML.setText("Save Parameters");

            break;
        case 3:
            newPanel = m_control.getPage(3);

            if (newPanel == null)
            {
                newPanel = new Wizard_ConditionsPanel();
                m_control.savePage(m_page, newPanel);
            }

            btn_previous.setEnabled(true);
            btn_next.setEnabled(true);
            lbl_bottomSelect.setText("Select Specification");

            try
            {
                lst_items = m_prop.getNames(40);
            }
            catch (Exception ex)
            {
                log.error("Problem reading calc_conditions_names in pse.xml", ex);
                cb_set = false;
            }

            btn_Save.setEnabled(false);
            m_hb.enableHelpOnButton (btn_Help, "PSE_Wizard_Calc_help", null);

            btn_saveXML.setText("Save CalcCond");

            break;
        case 4:
            newPanel = m_control.getPage(4);

            if (newPanel == null)
            {
                newPanel = new Wizard_CalculationsPanel();
                m_control.savePage(m_page, newPanel);
            }

            btn_previous.setEnabled(true);
            btn_next.setEnabled(false);
            lbl_bottomSelect.setText("Select Full Recipe");

            try
            {
                lst_items = m_prop.getNames(10);
            }
            catch (Exception ex)
            {
                log.error("Problem reading recipe_names in pse.xml", ex);
                cb_set = false;
            }

            m_hb.enableHelpOnButton (btn_Help, "PSE_Wizard_Results_help", null);

            btn_saveXML.setText("Save Recipe");

            break;
        default:

            break;
        }

        if (cb_set)
        {
            // The listener is detached because removeAllItems and addItem change the selection,
            // which would fire selectXMLEvent once for each rebuilt item.
            cb_bottomSelect.removeActionListener(action_listener);
            cb_bottomSelect.removeAllItems();

            for (int i=0; i<lst_items.length; i++)
            {
                cb_bottomSelect.addItem(lst_items[i]);
            }
            
            cb_bottomSelect.addActionListener(action_listener);
        }
        
        m_page = page;
        // The controller is told which page is now shown.
        m_control.setCurrentPage(m_page);
        
        p_mainPlaceHolder = newPanel;
        // The new panel goes into the same grid cell as the placeholder, and pack then resizes the
        // dialog to fit it.
        bp_Base.add(p_mainPlaceHolder, panelConstraint);
        pack();
    }

    /**
     * Stores the stack in the controller, has the controller fill the film stack list, and passes
     * the stack to the calculated parameters model; the double-click editor relies on this having
     * run.
     */
    public void setFilmstack(FilmStack filmstack_obj)
    {
        m_control.setFilmstack(filmstack_obj);
        m_control.initFilmstackSettings(
            (LordanoListModel) lst_FilmstackList.getModel());
        ((FilmstackListModel) lst_measSpec.getModel()).setFilmstack(
            filmstack_obj);
    }
    
    /**
     * Stand-alone launcher that sets up logging, loads the film stack named nit1100 from
     * DbManager, and then follows the required order: setFilmstack, initPage(1), centre the dialog
     * and show it.
     */
    public static void main(String[] args)
    {
        Handler.instance().configureLog();
        PseWizardDialog testDlg = new PseWizardDialog (new JFrame(), true);
        
        log.info ("instance created");
        FilmStack stack = (FilmStack) DbManager.instance().
            getItem ("Filmstack", "nit1100");

        log.info ("class loaded");
        testDlg.setFilmstack (stack);
        testDlg.initPage (1);
        UtilsLeo.centerDialog (testDlg);
        testDlg.show();
    }

    /**
     * Routes actions from the combo box, Save Recipe and LoadXML by comparing the event source
     * with each widget.
     */
    final class ActionHandler implements ActionListener
    {
        private PseWizardDialog dialog;
        ActionHandler()
        {
            dialog = PseWizardDialog.this;
        }
        
        public final void actionPerformed(ActionEvent a)
        {
            Object source = a.getSource();
            
            if (source == dialog.cb_bottomSelect)
            {
                // Combo selections are forwarded with the event itself, so the controller can read
                // the chosen item.
                dialog.m_control.selectXMLEvent(a);
                return;
            }
            
            if (source == dialog.btn_saveXML)
            {
                // The save is keyed by the current page, so each page saves its own section.
                dialog.m_control.saveXML(dialog.m_page);
                return;
            }
            
            if (source == dialog.btn_LoadXML)
            {
                File xmlfile;
                // The file chooser starts in the init folder under the user directory.
                String path = Constants.USER_DIR+File.separator+"init"+File.separator;
                if ((xmlfile = Handler.instance().getFile(path,"Pse XML file ", "xml")) != null)
                {
                    // The page is rebuilt only when loadProperties reports success, so the combo
                    // shows the newly loaded names; cancelling the chooser returns null and
                    // nothing changes.
                    if (dialog.m_control.getProperties().loadProperties (xmlfile.getPath()))
                    {
                        dialog.initPage(dialog.m_page);
                    }
                }
            }
            
        }
    }
}
