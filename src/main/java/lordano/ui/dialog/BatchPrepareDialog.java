/*
 * Builds a window where measured spectra are paired with filmstacks row by row in a process table,
 * and a batch calculation is started from that table. Measurements come from a BatchDataSource
 * into the left list, and filmstack names come from DbManager into the right list. Loaded or
 * edited objects are cached in two hashtables before they are copied into the table's Measurement
 * and Filmstack columns. A BatchRunCntl, built around the table model in createMatchPane, gathers
 * the option checkboxes and calculation settings; Start runs its prepareData and, on success,
 * opens the run dialog. A property listener registered on DataSourceServer feeds incoming data
 * into the lists or table until the window is closed or cancelled.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.SpectrumWrapper;
import lordano.core.Math.CalculationStrategy;
import lordano.core.Math.Statistics;
import lordano.core.Store.DbManager;
import lordano.core.Store.ObjectStore;
import lordano.io.DataSourceServer;
import lordano.ui.controls.BatchDataSource;
import lordano.ui.controls.BatchRunCntl;
import lordano.ui.controls.CompareDataCntl;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.SelectionOptionPane;
import lordano.utils.Sorter;
import lordano.utils.LordaNoException;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.myVector;
import lordano.utils.table.BatchTableModel;
import lordano.utils.table.CheckBoxRenderer;
import lordano.utils.table.ComponentTableCellRenderer;
import lordano.utils.table.HeaderTableCellRenderer;
import lordano.utils.table.ParamTableModel;

/**
 *  Basic data preparation for batch calculation. In this dialog 
 *  user should choose a set of filmstacks for calculation and 
 *  specified set of measurements ( each measurement may correspond 
 *  to the multiple spectra). 
 *  There are two options yet to prepare the table: 
 *  1. Process each Filmstack against every measured Data
 *  2. Assign every Filmstack to a specific measured Data set
 */
public class BatchPrepareDialog extends JFrame implements DataFileDrop {
	
	/**
	 * Shared log4j category for all instances; used for help, loading and filmstack update errors.
	 */
	private static Category log = Category
			.getInstance("lordano.ui.dialog.BatchPrepareDialog");
	
    private static final long serialVersionUID = -6421265800642934423L;
    /**
     * Layout containers: the outer panel, the Start/Cancel/Help column, the central row, and the
     * two button strips next to the process table.
     */
    private JPanel 		bp_main, bp_buttons, bp_center,bp_meas_tabl,bp_tabl_flm;
    private JButton 	btn_OK, btn_Cancel, btn_Help, btn_loadMeas, 
    				btn_addMat, btn_removeMat, btn_addFilm, 
    				btn_removeFlm, btn_loadFilm, btn_addToAll;
    private JMenuItem 		mi_mesCopy,mi_mesReview,mi_flmCopy,mi_flmReview, mi_tblDelete,
    				mi_tblPaste, mi_tblInsertRow,mi_tblRemoveRow, mi_tblAddRow, 
    				mi_tblModifyFlm,mi_tblLinkMes;
    private JScrollPane sp_meas, sp_films, sp_tbl_param;
    private JList lst_meas;
    JList lst_cache;
    private JPopupMenu mat_pop, flm_pop, tbl_pop;
    private JList lst_films;
    private JTable tbl_match,tbl_param;
    private ActionHandler m_action;
    private Color button_clr = Handler.instance().getButtonBackground();
    private Font title_fnt = Constants.title_font;
    private BatchRunCntl m_control;
    /**
     * m_hashFilm maps a filmstack name to a FilmStack read from DbManager or returned by the
     * editor; m_hashMes maps a measurement name, or a numbered frame name such as "2_name", to its
     * SpectrumWrapper. Both are checked before reloading, so a cached entry wins over the data
     * source.
     */
    private Hashtable m_hashFilm = new Hashtable(),m_hashMes = new Hashtable();

    /**
     * Row indices taken from the measurement or filmstack list by the popup "Copy" item; they stay
     * null until a copy is made, and Paste is enabled only when the matching array is set.
     */
    private int selected_flm[], selected_mes[];
    /**
     * Source of measurement records; it decides the current view (file system or data server) and
     * reads spectra by list index or file.
     */
    private BatchDataSource m_dataSource  = new BatchDataSource();
    /**
     * Kept in a field so the same listener object can be removed from DataSourceServer on window
     * close or Cancel.
     */
    private PropertyChangeListener m_listener;
	/**
	 * Created on the first "strategy_display" command and then reused, so the strategy settings
	 * survive between openings of its dialog.
	 */
	private StrategyPanel m_strategyPanel;
	private CalcOptionsPanel m_calcOptions;

    /**
     * Builds the whole window. Order matters: createMatchPane creates m_control, which the option
     * checkboxes read further down, and setupParamTable fills sp_tbl_param before it is placed.
     * The DataSourceServer listener is registered near the end, after both lists exist, and the
     * lists are filled last before pack.
     */
    public BatchPrepareDialog() {
        super();
        tbl_match = new JTable();
        tbl_param = new JTable();
        sp_tbl_param = new JScrollPane();
        mat_pop = new JPopupMenu();
        flm_pop = new JPopupMenu();
        tbl_pop = new JPopupMenu();
        mi_mesCopy = new JMenuItem("Copy");
        mi_mesReview = new JMenuItem("Review");
        mi_flmCopy = new JMenuItem("Copy");
        mi_flmReview = new JMenuItem("Review");
        mi_tblPaste = new JMenuItem("Paste");
        mi_tblDelete = new JMenuItem("Remove");
        mi_tblRemoveRow = new JMenuItem("RemoveRow");
        mi_tblAddRow = new JMenuItem("AddRow");
        mi_tblInsertRow = new JMenuItem("InsertRow");
        mi_tblLinkMes = new JMenuItem("LinkSpectra");
        mi_tblModifyFlm = new JMenuItem("ModifyFlmStacks");
        m_action = new ActionHandler();
        this.setIconImage(Handler.instance().getFrameIcon());
        this.setTitle("BatchPrepareDialog");
        this.setName("BatchPrepareDialog");
        // Routes the title-bar close through thisWindowClosing so the DataSourceServer listener is
        // removed, as Cancel also does.
        this.addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent event) {
            	thisWindowClosing(event);
            }
        });
        bp_main = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc;
        bp_main.setLayout(gbl);
        bp_main.setBorder(Constants.getBorder(2, ""));
        //------ create buttons panel
        bp_buttons = new JPanel();
        GridBagLayout gbl_buttons = new GridBagLayout();
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        bp_buttons.setLayout(gbl_buttons);
        bp_buttons.setBorder(Constants.getBorder(2, ""));
        // Buttons created with listener=true send their clicks to m_action, which tells them apart
        // by object identity.
        btn_OK = createDialogButton("Start", 110, 27, "cache.gif", true);
        gbc.gridx = 0; gbc.gridy = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbl_buttons.setConstraints(btn_OK, gbc);
        bp_buttons.add(btn_OK);
        
        btn_Cancel = createDialogButton("Cancel", 110, 27, "Cancel_.gif", true);
        gbc.gridy = 1;
        gbl_buttons.setConstraints(btn_Cancel, gbc);
        bp_buttons.add(btn_Cancel);
        
        // Help is created without m_action because setupHelp hands its clicks to the JavaHelp
        // broker.
        btn_Help = createDialogButton("Help", 110, 27, "QuestionDialog.gif", false);
        gbc.gridy = 2;
        gbl_buttons.setConstraints(btn_Help, gbc);
        setupHelp();
        bp_buttons.add(btn_Help);
        
        bp_buttons.setPreferredSize(new Dimension(150, 150));
        // gbcMain is reused for topPanel and bp_center with changed gridx, gridy, fill and
        // gridwidth, so the values set here only hold for bp_buttons.
        GridBagConstraints gbcMain = new GridBagConstraints(0, 0, 1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0);
        gbl.setConstraints(bp_buttons, gbcMain);
        bp_main.add(bp_buttons);
       // ---- create match table panel
        JScrollPane matchPane =createMatchPane();

        // define top panel with Filmstack details
        JPanel topPanel = new JPanel();
        GridBagLayout tpl = new GridBagLayout();
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(1,5,1,5);
        topPanel.setLayout(tpl);
     
        JTabbedPane bp_tab = new JTabbedPane();
        JPanel bpFmntOp = new JPanel();
        bpFmntOp.setPreferredSize(new Dimension(450,115));
        GridBagLayout lfmnt = new GridBagLayout();
        bpFmntOp.setLayout(lfmnt);
        bpFmntOp.setBorder(Constants.getBorder(2, ""));
        String tips[] = new String[1];
        tips[0] = "Set advanced calculation conditions";
        // The last argument is the action command that ActionHandler tests in its JCheckBox
        // branch; "advanced_chb" opens or resets the Marquardt controls rather than setting a
        // plain flag.
        JCheckBox chb = Handler.instance().createCheckBox("Set Calculation Controls", 179, 20,tips, m_action, "advanced_chb");
        GridBagConstraints gbcl = new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,10,5,5),0,0);
        lfmnt.setConstraints(chb, gbcl);
        bpFmntOp.add(chb);
       	tips = new String[2];
       	tips[0] = "Display trend plot of calculation";
       	tips[1]= "results , during the run";
        JCheckBox chb1=Handler.instance().createCheckBox("Plot Parameters",98,20,tips,m_action,"plot_chb");
       	gbcl.gridy = 1; 
       	gbcl.insets = new Insets(5,10,5,10);
        lfmnt.setConstraints(chb1, gbcl);
        bpFmntOp.add(chb1);
       	tips = new String[3];
       	tips[0] = "Cache full information on every calculation";
       	tips[1]= "In the batch. Allows the post mortem to review";
       	tips[2]= "Of the calculation, e.g. calculated vs. measured fit, etc.";
        JCheckBox chb2=Handler.instance().createCheckBox("Cache Results",107,20,tips,m_action,"cache_chb");
        gbcl.gridy = 2;
        gbcl.insets = new Insets(5,10,10,10);
        lfmnt.setConstraints(chb2, gbcl);
        bpFmntOp.add(chb2);
       	tips = new String[1];
       	tips[0]= "Not implemented";
        JCheckBox chb3=Handler.instance().createCheckBox("Save Report",94,20,tips,m_action,"save_report_chb");
        // Save Report and Show Report are shown but disabled; both still carry their commands, and
        // chb4 reuses the same one-line tooltip array.
        chb3.setEnabled(false);
        gbcl.gridy = 0;
        gbcl.gridx = 1;
        gbcl.insets = new Insets(10,5,5,5);
        lfmnt.setConstraints(chb3, gbcl);
        bpFmntOp.add(chb3);
        JCheckBox chb4=Handler.instance().createCheckBox("Show Report at the End",157,20,tips,m_action,"report_chb");
        chb4.setEnabled(false);
        gbcl.gridy = 1;
        gbcl.gridx = 1;
        gbcl.insets = new Insets(5,5,5,5);
        lfmnt.setConstraints(chb4, gbcl);
        bpFmntOp.add(chb4);

       	tips = new String[1];
       	tips[0] = "Calculate statistics during the run";
        JCheckBox chb5=Handler.instance().createCheckBox("Show Statistics",114,20,tips,m_action,"stat_chb");
        gbcl.gridy = 2;
        gbcl.gridx = 1;
        gbcl.insets = new Insets(5,5,10,5);
        lfmnt.setConstraints(chb5, gbcl);
        bpFmntOp.add(chb5);
        
        // m_control already exists here because createMatchPane ran earlier in this constructor;
        // the checkboxes start from the controller's current flags rather than from fixed
        // defaults.
        chb1.setSelected(m_control.isPlot());
        chb2.setSelected(m_control.isCache());
        chb3.setSelected(m_control.isSaveReport());
        chb4.setSelected(m_control.isReport());
        chb5.setSelected(m_control.isStats());

        bp_tab.addTab("Display Options", bpFmntOp);
        
        // add panel for cache list
        
       	tips = new String[2];
       	tips[0] = "Select a record and right click fo popup menu";
       	tips[1] = "Use popup menu to display or hide corresponding plot";
       	lst_cache = new JList();
        // createList is expected to install a LordanoListModel, since the next lines cast the list
        // model to that type.
        JScrollPane cachePane = Handler.instance().createList(200,120,lst_cache,"");
        bp_tab.addTab("Cached Results", cachePane);
        LordanoListModel cModel = (LordanoListModel) lst_cache.getModel();
        // Preloads the labels of statistics records already in the current cache; when getList
        // returns null the list starts empty.
        Set records = CacheMgr.instance().getCurrentCache().getList(Cache.STATISTICS);
        if (records != null) cModel.addLabelList(records);
        // The controller gets the same model, so records cached during a run can appear in this
        // tab.
        m_control.setCacheListModel(cModel);

       	tips = new String[2];
       	tips[0] = "Show the plot of selected record";
       	tips[1] = "Hide the plot of selected record";
       	String menu_results[] = {"show_plot","hide_plot"};
       	String mi_descr_results[] = {"Show plot","Hide plot" };
       	// The items carry the commands "show_plot" and "hide_plot", which reach the last branch of
       	// ActionHandler, the one for sources that are neither JButton nor JCheckBox.
       	final JPopupMenu cachePopup = Handler.instance().createPopupMenu( mi_descr_results, tips, menu_results,m_action, null);
       	lst_cache.addMouseListener(new MouseAdapter() {
               public final void mousePressed(MouseEvent e) {
                   // The popup is shown only when a record is selected, because both commands act
                   // on the selected index.
                   if (SwingUtilities.isRightMouseButton(e) && lst_cache.getSelectedIndex() != -1)
                       cachePopup.show(cachePane, e.getX(), e.getY());
               }
	   });
       	
		// add panel for Adding calculation Strategy 
		StrategyButtonPanel strategyButtonPanel = new StrategyButtonPanel();
		// The tab only holds a button that sends "strategy_display"; the strategy panel itself
		// opens in a separate modal dialog.
		bp_tab.addTab("Calculation Strategy", strategyButtonPanel);
		
		// add panel for Calculation options
		m_calcOptions = new CalcOptionsPanel();
		// The calculation options panel is read only when Start is pressed, for the calculation
		// option, FFT level and diff flag.
		JScrollPane sp_calculation = 
			Handler.instance().createScrolledComponent(200,200,m_calcOptions,"");
		bp_tab.addTab("Calculation Options", sp_calculation);
		
        tpl.setConstraints(bp_tab, gbc);
        topPanel.add(bp_tab);
        
        // Must run before sp_tbl_param is added to p1, because it sets the table as the scroll
        // pane's view and sets its size.
        setupParamTable();
        
        JPanel p1 = new JPanel();
        p1.setBorder(Constants.getBorder(2, ""));
        p1.setPreferredSize(new Dimension(300,150));
        p1.setLayout(new BorderLayout() );
        p1.add(sp_tbl_param,BorderLayout.CENTER);
        sp_tbl_param.validate();
        gbc.gridx = 1;
        gbc.insets = new Insets(1,1,1,1);
        tpl.setConstraints(p1, gbc);
        topPanel.add(p1);
 
        // topPanel spans three columns to the right of the button column and fills its cell.
        gbcMain.gridx = 1; gbcMain.fill = GridBagConstraints.BOTH;
       	gbcMain.gridwidth = 3;
        gbl.setConstraints(topPanel, gbcMain);
        bp_main.add(topPanel);
 
       // ---- create panel for checkbox for selected spectra
        
        GridBagLayout spl = new GridBagLayout();
        // spv places the central row left to right: measurement list (gridx 0), measurement
        // Add/Remove (1), process table over two columns (2), filmstack buttons (4), filmstack
        // list (5).
        GridBagConstraints spv = new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.VERTICAL,new Insets(10,10,5,0),0,0);
        bp_center = new JPanel();
        bp_center.setLayout(spl);
        bp_center.setBorder(Constants.getBorder(2, ""));
        
        JPanel measLst = new JPanel();
        measLst.setPreferredSize(new Dimension(150,347));
        measLst.setMinimumSize(new Dimension(150,347));
        spl.setConstraints(measLst, spv);
        bp_center.add(measLst);
        
        GridBagLayout lml = new GridBagLayout();
        measLst.setLayout(lml);
        btn_loadMeas = createDialogButton("Load Meas", 150, 27, "Find_.gif", true);
        GridBagConstraints gbcml = new GridBagConstraints(0, 0, 1,1,0,0,GridBagConstraints.NORTH,GridBagConstraints.NONE,new Insets(0,0,5,0),0,0);
        measLst.add(btn_loadMeas);
        lml.setConstraints(btn_loadMeas, gbcml);
        lst_meas = new JList();

        lst_meas.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Right press opens the Copy/Review popup; a double click opens the spectra of the
        // selected record through loadMeasurement, which also caches them.
        lst_meas.addMouseListener(new MouseAdapter() {
            public final void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e))  
                    mat_pop.show(lst_meas, e.getX()+30, e.getY()+10);
            }
            public final void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int idx = lst_meas.getSelectedIndex();
                    if (idx != -1)
                    	loadMeasurement(idx);
                }
            }
        });

        // Add is enabled only on an adjusting selection event, which a mouse selection sends; a
        // selection made only by code does not enable it.
        lst_meas.addListSelectionListener(new ListSelectionListener() {
			public final void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					btn_addMat.setEnabled(true);
				} 
			}
        });
        
        sp_meas = new JScrollPane();
        sp_meas.setPreferredSize(new Dimension(150,290));
        sp_meas.setMinimumSize(new Dimension(150,290));
        sp_meas.setMaximumSize(new Dimension(150,290));
        sp_meas.getViewport().add(lst_meas);
        gbcml.gridx = 0;
        gbcml.gridy = 1;
        gbcml.anchor = GridBagConstraints.SOUTH;
        gbcml.insets = new Insets(5,0,0,0);
        // A gridheight of 0 is GridBagConstraints.REMAINDER, so the scroll pane takes the rest of
        // the column under the Load button.
        gbcml.gridheight = 0;
        gbcml.fill = GridBagConstraints.VERTICAL;
        lml.setConstraints(sp_meas, gbcml);
        measLst.add(sp_meas);
        
        GridBagLayout gbl_3 = new GridBagLayout();
        GridBagConstraints gbc_3 = new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.SOUTH,GridBagConstraints.VERTICAL,new Insets(0,0,0,0),0,0);
        bp_meas_tabl = new JPanel();
        bp_meas_tabl.setLayout(gbl_3);
        gbl_3.setConstraints(Box.createVerticalStrut(120), gbc_3);
        
        // Leading text with the right-arrow icon marks this as moving measurements into the table;
        // it starts disabled until the list selection listener turns it on.
        btn_addMat = createDialogButton("Add", 100, 27, "2right.gif", true);
        btn_addMat.setHorizontalTextPosition(JButton.LEADING);
        btn_addMat.setHorizontalAlignment(JButton.CENTER);
        btn_addMat.setEnabled(false);
        gbc_3.gridy = 1;
        gbc_3.anchor = GridBagConstraints.CENTER;
        gbc_3.fill = GridBagConstraints.NONE;
        gbc_3.insets = new Insets(10,10,10,10);
        gbl_3.setConstraints(btn_addMat, gbc_3);
        bp_meas_tabl.add(btn_addMat);
        btn_removeMat = createDialogButton("Remove", 100, 27, "2left.gif", true);
        gbc_3.gridy = 2;
        gbl_3.setConstraints(btn_removeMat, gbc_3);
        bp_meas_tabl.add(btn_removeMat);
        gbc_3.gridy = 3;
        gbc_3.insets = new Insets(0,0,0,0);
        gbc_3.fill = GridBagConstraints.VERTICAL;
        gbl_3.setConstraints(Box.createVerticalStrut(120), gbc_3);
        bp_meas_tabl.setPreferredSize(new Dimension(120, 347));
        bp_meas_tabl.setMinimumSize(new Dimension(120, 347));
        spv.gridx =  1;
        spv.insets = new Insets(0,0,0,0);
        spl.setConstraints(bp_meas_tabl, spv);
        bp_center.add(bp_meas_tabl);
        
        JPanel matchTbl = new JPanel();
        matchTbl.setPreferredSize(new Dimension(300,347));
        matchTbl.setMinimumSize(new Dimension(300,347));
        spv.gridx = 2;
       	spv.gridwidth = 2; 
        spl.setConstraints(matchTbl, spv);
        bp_center.add(matchTbl);
        
        GridBagLayout gbl_4 = new GridBagLayout();
        GridBagConstraints gbc_4 = new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.SOUTH,GridBagConstraints.VERTICAL,new Insets(0,0,0,0),0,0);
        JLabel lbl_2 = new JLabel();
        lbl_2.setText("Process Table");
        lbl_2.setHorizontalAlignment(JLabel.CENTER);
        lbl_2.setPreferredSize(new Dimension(300,27));
        gbl_4.setConstraints(lbl_2, gbc_4);
        matchTbl.add(lbl_2);
        gbc_4.gridy = 1; gbc_4.gridheight = GridBagConstraints.REMAINDER;
        gbc_4.fill = GridBagConstraints.NONE;
        gbl_4.setConstraints(matchPane, gbc_4);
        matchTbl.add(matchPane);
        matchPane.validate();
        
        GridBagLayout gbl_2 = new GridBagLayout();
        bp_tabl_flm = new JPanel();
        bp_tabl_flm.setLayout(gbl_2);
        spv.gridx = 4;
        spv.gridwidth = 1;
        spl.setConstraints(bp_tabl_flm, spv);
        bp_tabl_flm.setPreferredSize(new Dimension(150,347));
        bp_tabl_flm.setMinimumSize(new Dimension(150,347));
        bp_center.add(bp_tabl_flm);
        gbc_4 = new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.SOUTH,GridBagConstraints.VERTICAL,new Insets(0,0,0,0),0,0);
        gbl_2.setConstraints(Box.createVerticalStrut(100), gbc_4);
        // Starts disabled like the measurement Add and is enabled by the filmstack list's
        // selection listener.
        btn_addFilm = createDialogButton("Add", 120, 27, "2left.gif", true);
        btn_addFilm.setEnabled(false);
        gbc_4.gridy = 1;
        gbc_4.anchor = GridBagConstraints.CENTER;
        gbc_4.fill = GridBagConstraints.NONE;
        gbc_4.insets = new Insets(0,10,10,10);
        gbl_2.setConstraints(btn_addFilm, gbc_4);
        bp_tabl_flm.add(btn_addFilm);
        
        // AddForAll copies one chosen filmstack into every table row that already holds a
        // measurement.
        btn_addToAll = createDialogButton("AddForAll", 120, 27, "2left.gif", true);
        gbc_4.gridy = 2;
        gbc_4.insets = new Insets(10,10,10,10);
        gbl_2.setConstraints(btn_addToAll, gbc_4);
        bp_tabl_flm.add(btn_addToAll);
        
        btn_removeFlm = createDialogButton("Remove", 120, 27, "2right.gif", true);
        btn_removeFlm.setHorizontalTextPosition(JButton.LEADING);
        btn_removeFlm.setHorizontalAlignment(JButton.CENTER);
        gbc_4.gridy = 3;
        gbc_4.insets = new Insets(10,10,0,10);
        gbl_2.setConstraints(btn_removeFlm, gbc_4);
        bp_tabl_flm.add(btn_removeFlm);
        
        gbc_4.gridy = 4;
        gbc_4.anchor = GridBagConstraints.NORTH;
        gbc_4.fill = GridBagConstraints.VERTICAL;
        gbc_4.insets = new Insets(0,0,0,0);
        gbl_2.setConstraints(Box.createVerticalStrut(100), gbc_4);
                JPanel flmList = new JPanel();
        flmList.setPreferredSize(new Dimension(150,347));
        flmList.setMinimumSize(new Dimension(150,347));
        // The filmstack list is the last column of the central row, mirroring the measurement list
        // on the left.
        spv.gridx = 5;
        spl.setConstraints(flmList, spv);
        bp_center.add(flmList);
        GridBagLayout lfl = new GridBagLayout();
        flmList.setLayout(lfl);
        GridBagConstraints gbcfl = new GridBagConstraints(0, 0, 1,1,0,0,GridBagConstraints.NORTH,GridBagConstraints.NONE,new Insets(0,0,5,0),0,0);
        btn_loadFilm = createDialogButton("Load FilmStacks", 150, 27, "Find_.gif", true);
        lfl.setConstraints(btn_loadFilm, gbcfl);
        flmList.add(btn_loadFilm);
        lst_films = new JList();
        lst_films.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Right press opens the filmstack Copy/Review popup; a double click opens the selected
        // filmstack in the editor through editFilmStack.
        lst_films.addMouseListener(new MouseAdapter() {
            public final void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e))  
                    flm_pop.show(lst_films, e.getX()+30, e.getY()+10);
            }
            public final void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                	editFilmStack();
                }
            }
        });
        // As with measurements, Add for filmstacks is enabled only by an adjusting selection
        // event.
        lst_films.addListSelectionListener(new ListSelectionListener() {
			public final void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					btn_addFilm.setEnabled(true);
				} 
			}
        });
        
        sp_films = new JScrollPane();
        sp_films.setPreferredSize(new Dimension(150,290));
        sp_films.setMinimumSize(new Dimension(150,290));
        sp_films.setMaximumSize(new Dimension(150,290));
        sp_films.getViewport().add(lst_films);
        gbcfl.gridx = 0;
        gbcfl.gridy = 1;
        gbcfl.anchor = GridBagConstraints.SOUTH;
        gbcfl.insets = new Insets(5,0,0,0);
        gbcfl.gridheight = 0;
        gbcfl.fill = GridBagConstraints.VERTICAL;
        lfl.setConstraints(sp_films, gbcfl);
        flmList.add(sp_films);
        
        // bp_center starts on a new row under the buttons and options and spans all remaining
        // columns.
        gbcMain.fill = GridBagConstraints.BOTH;
        gbcMain.gridx = 0;
        gbcMain.gridy = 1;
        gbcMain.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(bp_center, gbcMain);
        bp_center.setPreferredSize(new Dimension(890, 390));
        bp_main.add(bp_center);
        
        this.getContentPane().add(bp_main, BorderLayout.CENTER);
        
        // The popup items have no command set, so ActionHandler matches them by object identity in
        // its last branch.
        mi_mesCopy.addActionListener(m_action);
        mat_pop.add(mi_mesCopy);
        mi_mesReview.addActionListener(m_action);
        mat_pop.add(mi_mesReview);
        mat_pop.setBorderPainted(true);
        mat_pop.setVisible(false);
       
        // Popup menu for Filmstacks
        mi_flmCopy.addActionListener(m_action);
        // The filmstack popup mirrors the measurement popup: Copy stores indices for Paste, Review
        // opens the editor.
        flm_pop.add(mi_flmCopy);
        mi_flmReview.addActionListener(m_action);
        flm_pop.add(mi_flmReview);
        flm_pop.setBorderPainted(true);
        flm_pop.setVisible(false);

        // Popup menu for Parameter table
        mi_tblPaste.addActionListener(m_action);
        // Process table popup items; mousePressed on tbl_match enables or disables them according
        // to the selected cell before each show.
        tbl_pop.add(mi_tblPaste);
        mi_tblDelete.addActionListener(m_action);
        tbl_pop.add(mi_tblDelete);
        tbl_pop.addSeparator();
        
        mi_tblRemoveRow.addActionListener(m_action);
        tbl_pop.add(mi_tblRemoveRow);
        mi_tblAddRow.addActionListener(m_action);
        tbl_pop.add(mi_tblAddRow);
        mi_tblInsertRow.addActionListener(m_action);
        tbl_pop.add(mi_tblInsertRow);
        mi_tblLinkMes.addActionListener(m_action);
        tbl_pop.add(mi_tblLinkMes);
        mi_tblModifyFlm.addActionListener(m_action);
        tbl_pop.add(mi_tblModifyFlm);
        tbl_pop.setBorderPainted(true);
        tbl_pop.setVisible(false);
       
 // Enable File drop to the process table only
        DragAndDropFile df = new DragAndDropFile(this);
        // Only the process table is registered as a drop target, and the dialog is given as the
        // DataFileDrop receiver for dropped measurement files.
        df.addDropTarget(tbl_match);
                     
        // Handles pushes from the data server. Nothing happens unless the data source reports the
        // server available and the property is "DATA_RECEIVED"; the reaction then depends on the
        // server's current action option.
        m_listener = new PropertyChangeListener() {
			// This method gets called when a bound property is changed.
			public void propertyChange(PropertyChangeEvent event) {
		    	if(m_dataSource.isDataServerAvailable()){
	    			String propertyName = event.getPropertyName();
	    			if(propertyName.equals("DATA_RECEIVED")){
	    				// Switches the data source to the "Dataserver" view first, so the list
	    				// refresh or next-measurement read below works on server data.
	    				if(!m_dataSource.getCurrentViewName().equals("Dataserver"))
	    					m_dataSource.setView("Dataserver");
	    				// For the STORE and NOTIFY options the received data only refreshes the
	    				// measurement list; NOTIFY also shows a toaster with the last received
	    				// name.
	    				if(DataSourceServer.instance().getAction().equals(DataSourceServer.ACTION_OPTION_STORE) 
	    					|| DataSourceServer.instance().getAction().equals(DataSourceServer.ACTION_OPTION_NOTIFY))		{
	    					refreshMeasList();
	    					if( DataSourceServer.instance().getAction().equals(DataSourceServer.ACTION_OPTION_NOTIFY))
	    						 Handler.instance().showToaster( DataSourceServer.instance().peekLastName());
	
	    				} else if(DataSourceServer.instance().getAction().equals(DataSourceServer.ACTION_OPTION_LOAD)){
	    					// For the LOAD option the next measurement goes straight into the
	    					// Measurement column; nothing is added when no name is returned or no
	    					// spectra are read.
	    					Vector v = new Vector(1);
	    					String name = m_dataSource.getNextMeasurement( v);
	    					if(name != null && !v.isEmpty()){
	    						addMeasurementData(v,name);
	    					}
	    				}    				
	    			}
		    	}
			}
		};
		
        // The listener is registered on DataSourceServer. On closing, the same listener object is passed
        // to DataSourceServer for removal.
        DataSourceServer.instance().addPropertyChangeListener(m_listener);
        
        // Initial contents: filmstack names from the default store and measurement records from
        // the data source's current view.
        refreshFilmList(null);
        refreshMeasList();
        this.pack();
    }

    /**
     * This method is called when the default window close button
     * is clicked
     */
    private void thisWindowClosing(WindowEvent e) {
        this.setVisible(false);
        if (m_listener != null) {
        	DataSourceServer.instance().removePropertyChangeListener( m_listener);
        }
        this.dispose();
    }

    /**
     * Any failure to get the help broker or bind the button is only logged; the Help button then
     * stays without an action.
     */
    private void setupHelp() {
        // Context sensitive help
        try {
            HelpBroker tfHB = TFPropMgr.instance().getHelpBroker();
            tfHB.enableHelpOnButton( btn_Help, "BatchPrepare_help", null);
        } catch (Exception he) { log.error("Cannot find Help files", he); }
    }

    /**
     * Replaces the list model with a fresh DefaultListModel on every call, so old names are
     * dropped even when DbManager returns null.
     */
    private void refreshFilmList(String key) {
    	String[] list = DbManager.instance().getItems("Filmstack",null);
    	lst_films.setModel(new DefaultListModel());
        if (list != null) {
        	DefaultListModel lm = (DefaultListModel)lst_films.getModel();
        	for (int i=0;i<list.length;i++) lm.addElement(list[i]);
        }
    }
 
    /**
     * Builds the 20-row process table with columns row number, Use, Measurement and Filmstack, and
     * creates m_control around its model; every later table action in this class reads and writes
     * this model by column index 1 to 3.
     */
    private JScrollPane createMatchPane() {
        tbl_match.setBorder(Constants.getBorder(2, ""));
        String[] columns = {"","Use","Measurement","Filmstack"};
        BatchTableModel bm = new BatchTableModel(columns,20);
        m_control = new BatchRunCntl(bm);
        tbl_match.setModel(bm);
        tbl_match.getColumnModel().getColumn(1).setPreferredWidth(30);
        tbl_match.getColumnModel().getColumn(1).setMaxWidth(40);
        tbl_match.getColumnModel().getColumn(0).setPreferredWidth(25);
        tbl_match.getColumnModel().getColumn(0).setMaxWidth(35);
        // String cells go through ComponentTableCellRenderer; the Use column gets its own checkbox
        // editor and renderer below.
        tbl_match.setDefaultRenderer(String.class, new ComponentTableCellRenderer(false));
        
        final JCheckBox check = new JCheckBox();
        check.setBorderPaintedFlat(true);
        check.setHorizontalAlignment(JCheckBox.CENTER);
        tbl_match.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(check));
        tbl_match.getColumnModel().getColumn(1).setCellRenderer(new CheckBoxRenderer());

        // Column 0 holds fixed row labels "0" to "19" as strings.
        for (int i=0; i<20;i++) bm.setValueAt(String.valueOf(i), i, 0);
        for (int i=0; i<4; i++)
            System.out.println("Column= " + i + " " + bm.getColumnName(i));
        tbl_match.setBackground(Color.lightGray);
        tbl_match.getTableHeader().setBackground(button_clr);
        tbl_match.getTableHeader().setFont(title_fnt);
        HeaderTableCellRenderer hc = new HeaderTableCellRenderer();
        tbl_match.getColumnModel().getColumn(0).setHeaderRenderer(hc);
        tbl_match.getColumnModel().getColumn(1).setHeaderRenderer(hc);
        tbl_match.getColumnModel().getColumn(2).setHeaderRenderer(hc);
        tbl_match.getColumnModel().getColumn(3).setHeaderRenderer(hc);
        tbl_match.setCellSelectionEnabled(true);
        
        tbl_match.addMouseListener(new MouseAdapter() {
            public final void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    // Each right press first disables Paste, Remove, InsertRow and RemoveRow, then
                    // re-enables them from the current selection; AddRow, LinkSpectra and
                    // ModifyFlmStacks stay enabled.
                    int[] cell = getSelectedCell();
                    mi_tblPaste.setEnabled(false);
                    mi_tblDelete.setEnabled(false);
                    mi_tblInsertRow.setEnabled(false);
                    mi_tblRemoveRow.setEnabled(false);

                    if (cell != null) {
                        // Remove works only on Measurement (2) or Filmstack (3) cells; Paste also
                        // needs a prior Copy from the matching list, for example a copied
                        // filmstack selection makes Paste available only in column 3.
                        if (cell[0] == 2 || cell[0] == 3) {
                            mi_tblDelete.setEnabled(true);
                            if ((cell[0] == 2 && selected_mes != null) || 
                                    (cell[0] == 3 && selected_flm != null))
                                mi_tblPaste.setEnabled(true);
                        }
                    }
                    // Row insertion and removal need some selected cell, in any column.
                    if (cell != null) {
                        mi_tblInsertRow.setEnabled(true);
                        mi_tblRemoveRow.setEnabled(true);
                    }
                    tbl_pop.show(tbl_match, e.getX() + 30, e.getY() + 10);
                }               
            }
            public final void mouseClicked(MouseEvent e) {
		        // Double click on column 2 shows the stored spectra; on column 3 it opens a modal
		        // editor on a clone of the filmstack.
		        if ( e.getClickCount() == 2 ){
		            System.out.println("Mouse clicked 2");
		            Point origin = e.getPoint();
		            int column = tbl_match.columnAtPoint(origin);
		            int row = tbl_match.rowAtPoint(origin);
		            if(column == 2){
		            	Object obj = ((BatchTableModel) tbl_match.getModel ()).getElementAt(row,2);
		            	if(obj != null){
		            		SpecIndexDialog specDialog = new SpecIndexDialog(new Frame(),true);
		            		specDialog.setSpectra(((SpectrumWrapper)obj).getSpec());
		            		specDialog.setVisible(true);
		            	}
		            } else if (column == 3 ){
		               	Object obj = ((BatchTableModel) tbl_match.getModel ()).getElementAt(row,3);
		            	try { 
		            		if(obj != null){
		            			FilmstackEditorDialog editor = new FilmstackEditorDialog(new Frame(),true);
		            			// The editor gets a clone, so the object still in the table can be
		            			// compared with the edited result and is changed only when the
		            			// user picks an update option.
		            			editor.setFilmStack((FilmStack)((FilmStack)obj).clone());
		            			editor.setVisible(true);  
		            			FilmStack edited = editor.getFilmstack();
		            			// No dialog and no table change when the edited stack equals the
		            			// original.
		            			boolean edit = !edited.equals((FilmStack) obj);
		            			if(edit ){
						    		String[] message = new String[4];
						    		message[0] = ("Filmstack: "+((FilmStack) obj).getName()+" was changed");
						    		message[1] = "Please select the update  option";
						    		message[2] = "'Update single' - updates only one selected filmstack";
						    		message[3] = "'Update All' all instances of this filmstack in the table";
						    		String[] options = {"Update single","Update All"}; 
						    		// Option 0 replaces only this row's filmstack; any other
						    		// answer replaces every filmstack of the same name through
						    		// updateSameFilmstacks.
						    		int edit_conf = Handler.instance().popOptionDialog( message,"Filmstack update selection", "info", options, options[0]);
						    		boolean update_flm_parm = false;
						    		// The parameter table describes the filmstack in row 0, so
						    		// editing row 0 always needs a parameter refresh.
						    		if(row == 0 ) update_flm_parm = true;   
						    		if(edit_conf == 0 ){
						    			((BatchTableModel) tbl_match.getModel ()).setValueAt(editor.getFilmstack(),row,3);
						    		}else{
						    			String name = ((FilmStack)obj).getName();
						    			// On failure the user is warned and the method returns
						    			// before the editor is disposed or the parameter table
						    			// refreshed.
						    			boolean isUpdated = ((BatchTableModel) tbl_match.getModel ()).updateSameFilmstacks( edited,name);	
						    			if(!isUpdated ){
						    	    		String[] message2 = new String[2];
						    	    		message2[0] = ("There was a problem updating some filstacks");
						    	    		message2[1] = "Please check log forn details";
						    	    		Handler.instance().popMessage(message2,"Problem updating", "warning");
						    	    		return;						    				
						    			}else{ // need to check parameters of first filmstack one more time
						    				// After an "Update All", row 0 may have been replaced
						    				// too; if its filmstack has the edited name, the
						    				// parameter table is refreshed.
						    				Object testObj = ((BatchTableModel) tbl_match.getModel ()).getElementAt(0,3);		            				
						    				if (!update_flm_parm && (testObj instanceof FilmStack) && ((FilmStack)testObj).getName().equals(edited.getName()) ){
						    					update_flm_parm = true;
						    				}
						    			}
						    		} 
						    		// Reloads the parameter table from whatever filmstack now sits
						    		// in row 0, column 3.
						    		if( update_flm_parm ){ // Update filmstack parameters
						    			checkFilmStack( (FilmStack) ((BatchTableModel) tbl_match.getModel ()).getElementAt(0,3));
						    		}
		            			}
		            			editor.dispose();
		            		}
		            	} catch(Exception es){
		            		// Exceptions from cloning, casting or editing are logged without the
		            		// exception object, so the stack trace is not recorded.
		            		log.error("Problem updating filmstack, ex");
		            	}
		            }
		        }	
		    }
        });
        // The scroll pane's minimum size is much smaller than its preferred size, so the layout
        // can shrink the table area.
        JScrollPane sp_matches = new JScrollPane();
        sp_matches.setPreferredSize(new Dimension(300,290));
        sp_matches.setMinimumSize(new Dimension(30,29));
        sp_matches.setOpaque(true);
        sp_matches.getViewport().setView(tbl_match);
    	
        return sp_matches;
    }

    /**
     * Builds the four-row parameter table for the first filmstack of the process table; columns 3
     * (Calc.) and 4 (Plot) are checkbox columns.
     */
    private void setupParamTable() {
    	tbl_param.setBorder(Constants.getBorder(2, ""));
    	String[] columns = {"","Parameter","Nom.Value","Calc.","Plot"};
    	// Four rows are created here; checkFilmStack later clears the model and sets the
    	// parameters of the row-0 filmstack.
    	ParamTableModel pm = new ParamTableModel(columns,4);
    	tbl_param.setModel(pm);
    	
    	final JCheckBox check = new JCheckBox();
        check.setBorderPaintedFlat(true);
        check.setHorizontalAlignment(JCheckBox.CENTER);
        tbl_param.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(check));
        tbl_param.getColumnModel().getColumn(3).setCellRenderer(new CheckBoxRenderer());
    	final JCheckBox check1 = new JCheckBox();
        check1.setBorderPaintedFlat(true);
        check1.setHorizontalAlignment(JCheckBox.CENTER);
        tbl_param.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(check1));
        tbl_param.getColumnModel().getColumn(4).setCellRenderer(new CheckBoxRenderer());
        tbl_param.getColumnModel().getColumn(4).setPreferredWidth(25);
        tbl_param.getColumnModel().getColumn(3).setPreferredWidth(25);
        tbl_param.getColumnModel().getColumn(0).setPreferredWidth(25);
        tbl_param.getColumnModel().getColumn(0).setMaxWidth(35);
    	tbl_param.setDefaultRenderer(String.class,new ComponentTableCellRenderer(false));
    	// Column 0 labels start at "1", unlike the process table's labels that start at "0".
    	for (int i=0; i<4;i++) pm.setValueAt(String.valueOf(i+1), i, 0);
    	tbl_param.getTableHeader().setBackground(button_clr);
    	tbl_param.getTableHeader().setFont(title_fnt);
    	tbl_param.getTableHeader().setBorder(Constants.getBorder(2, ""));
    	HeaderTableCellRenderer hc = new HeaderTableCellRenderer();
    	tbl_param.getColumnModel().getColumn(0).setHeaderRenderer(hc);
    	tbl_param.getColumnModel().getColumn(1).setHeaderRenderer(hc);
    	tbl_param.getColumnModel().getColumn(2).setHeaderRenderer(hc);
    	tbl_param.getColumnModel().getColumn(3).setHeaderRenderer(hc);
    	tbl_param.getColumnModel().getColumn(4).setHeaderRenderer(hc);
    	tbl_param.setCellSelectionEnabled(true);
    	// The tooltip states what the table shows: the parameters of the filmstack in row 0 of the
    	// process table.
    	tbl_param.setToolTipText("Parameters of First Filmstack in Process table");
    	
        tbl_param.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent e) {
                Point origin = e.getPoint();
                int column = tbl_param.columnAtPoint(origin);
                
                // A click on a Calc or Plot cell is passed to the model by row and column, so the
                // toggle is applied to the parameter objects as well as shown.
                if ( column == 3 || column == 4 ){
                    int row = tbl_param.rowAtPoint(origin);
	            	((ParamTableModel) tbl_param.getModel ()).updateParameters( row, column);
                }
            }
        });
        sp_tbl_param.setPreferredSize(new Dimension(300,80));
        sp_tbl_param.setMinimumSize(new Dimension(300,80));
        sp_tbl_param.setOpaque(true);
    	sp_tbl_param.getViewport().setView(tbl_param);
    }

    /**
     * Clears and refills the parameter table from the given filmstack's calculated parameters,
     * then warns separately when it has no calculated or no displayed parameters; both warnings
     * can appear for one stack.
     */
    private void checkFilmStack(FilmStack obj) {

		// Fill up the parameters table with all of the parameters of first FIlmstack
		ArrayList param =obj.getCalcParameters();
    	ParamTableModel model = (ParamTableModel) tbl_param.getModel();
    	// The table is cleared and given the list even when it is null or empty, so an old stack's
    	// parameters never stay shown.
    	model.clear();
		model.setParameters(param);
		if(param == null || param.isEmpty() ){
    		String[] message = new String[2];
    		message[0] = ("No Calculated parameters are selected in this filmstack");
    		message[1] = "Please select calculated parameters before adding filmstack";
    		Handler.instance().popMessage(message,"No Calculation parameters", "warning");						    		
		}
		ArrayList selParam =obj.getDisplayedParameters();
		if(selParam == null || selParam.isEmpty() ){
    		String[] message = new String[2];
    		message[0] = ("No Displayed parameters are selected in this filmstack");
    		message[1] = "To display calculation results - please mark relevant parameters as 'displayed'";
    		Handler.instance().popMessage(message,"No Displayed parameters", "warning");						    		
		}
		
    }
   
    
    /**
     * Reads the measurement at a list index, shows its spectra, and caches them in m_hashMes so a
     * later Add uses the cache instead of the data source. An empty read does nothing and returns
     * the empty vector.
     */
    private Vector loadMeasurement(int index ) {  	
        Vector allMes = new Vector();
    	String name = m_dataSource.getMeasurement(index, allMes);
    	if(!allMes.isEmpty()){
    		allMes.trimToSize();
    		// Several frames: each is named with a 1-based prefix, for example a three-frame
    		// "wafer" gives "1_wafer", "2_wafer", "3_wafer".
    		if(allMes.size() > 1){ //Batch multiframe data set
    			String[] names = new String[allMes.size()]; 
    			for(int p=0; p<allMes.size(); p++) names[p] = String.valueOf(p+1)+"_"+ name;
    			String[] message = new String[3];
    			message[0] = "Data Set: "+ name;
    			message[1] = "Contains a Batch of Measurements";
    			message[2] = "Please Select a Measurement Your Would Like to Review";
              	Object[] choice = SelectionOptionPane.showDialog("Selecting Plot", message,names);
              	// Plot selected spectra
            	if(choice != null) {
            		// Recovers the frame number from the text before the first "_": choosing
            		// "2_wafer" gives 2 and so element 1 of allMes.
            		int no = Integer.parseInt((((String)choice[0]).substring(0,((String)choice[0]).indexOf("_"))));
            		// names are numbered from 1
            		ElliSpectrum[] oneSpectra = (ElliSpectrum[]) allMes.get(no - 1);
            		showSpectra(oneSpectra);
		     		// All frames are cached, not only the one shown; if the selection dialog is
		     		// closed without a choice, nothing is cached.
		     		for (int p=0; p<allMes.size(); p++){
		     			SpectrumWrapper wr1 = new SpectrumWrapper((ElliSpectrum[]) allMes.get(p),names[p]);
		     			m_hashMes.put( names[p],wr1);
		     		}
              	}
    		} else { // single spectra
    			// A single frame is cached under the plain record name, replacing any earlier
    			// entry of that name.
    			ElliSpectrum[] oneSpectra = (ElliSpectrum[]) allMes.get(0);
    			showSpectra(oneSpectra); 
				if(m_hashMes.containsKey(name)) m_hashMes.remove(name);
    			m_hashMes.put( name, new SpectrumWrapper(oneSpectra,name));
    		}
    	}
		return allMes;
	}

    /**
     * Opens a SpecIndexDialog on the application frame and shows the given spectra.
     */
    private static void showSpectra(ElliSpectrum[] spec) {
		SpecIndexDialog indexDialog = new SpecIndexDialog(UtilsLeo.getFrame());
		indexDialog.setSpectra( spec);
		indexDialog.setVisible(true);
	}

	private void editFilmStack() {		
    	// Only the selected filmstack name is used, so with several selected just the first is
    	// edited.
    	if(lst_films.getSelectedValue() == null) return;
        // Loads from DbManager each time, not from m_hashFilm, so the editor starts from the
        // stored version.
        FilmStack filmstack = (FilmStack) DbManager.instance().getItem("Filmstack",(String) lst_films.getSelectedValue());				
	       
    	if (filmstack != null){
	        FilmstackEditorDialog dialog = new FilmstackEditorDialog(new Frame(),true);
	        dialog.setFilmStack(filmstack);
	        dialog.setVisible(true);
	        FilmStack updated = dialog.getFilmstack();
	        dialog.dispose();
	        // The edited stack is cached under its returned name, so later Add or AddForAll by
	        // that name uses the edited version.
	        if(m_hashFilm.containsKey(updated.getName())) m_hashFilm.remove(updated.getName());
	        m_hashFilm.put(updated.getName(),updated);
    	}

    }
    
	/**
	 * Receives a dropped measurement file, wraps its spectra with the file name, appends them to
	 * the Measurement column and trims rows; a null file is ignored.
	 */
	public void processFile(File file) {
		myVector mv = new myVector(1);
		if (file != null){
	       Vector v = m_dataSource.readMesFile( file );			       
	       BatchPrepareDialog.wrapSpectra(v, mv,file.getName());
	       ((BatchTableModel) tbl_match.getModel ()).addArrayToColumn( mv.getArray(),2 );
	       ((BatchTableModel) tbl_match.getModel ()).trimRows();
		}
		
	}

	/**
	 * Looks up a record name in the measurement list by exact match and adds it to the table as
	 * Add would; an unknown name changes nothing and does not reset prepared data.
	 */
	public void selectMesFile( String id){	
		 int num = lst_meas.getModel().getSize();
		 int index = -1;
		 for(int k=0;k<num; k++){
			if(((String)lst_meas.getModel().getElementAt(k)).equals(id)){
				index = k;
				break;
			}
		 }
		 if(index != -1){
			int[] selected = new int[1];
			selected[0] = index;
			assignMeasurements( selected, -1);
			m_control.resetPreparedData();
		 }
	}
	
	/**
	 * Names a single spectrum set with the given name, and several sets with a 0-based prefix: two
	 * sets from "run" become "0_run" and "1_run".
	 */
	private static void wrapSpectra(Vector v, myVector mv, String message){
		if(v.size() == 1) {
			mv.addElement( new SpectrumWrapper((ElliSpectrum[]) v.elementAt(0), message));
		} else {
		for (int j=0; j<v.size(); j++){
			mv.addElement( new SpectrumWrapper((ElliSpectrum[]) v.elementAt(j), new String(j + "_" + message)));
		}
		}
	}
	
	/**
	 * Same naming as wrapSpectra: one set keeps the name, several get prefixes starting at "0_".
	 * The wrappers are appended to column 2 and rows trimmed.
	 */
	public void addMeasurementData(Vector v, String message){	
	       myVector mv = null;
	       if (v.size() == 1){
	       		 mv = new myVector(1);
	    	   mv.addElement( new SpectrumWrapper((ElliSpectrum[]) v.elementAt(0), message));
	       }else {
	    	   int sz = v.size();
	    	   mv = new myVector(sz);
	    	   for (int j=0; j<sz; j++){
	    		mv.addElement( new SpectrumWrapper((ElliSpectrum[]) v.elementAt(j), new String(j + "_" + message)));
	    	   }
	       }
	       ((BatchTableModel) tbl_match.getModel ()).addArrayToColumn( mv.getArray(),2 );
	       ((BatchTableModel) tbl_match.getModel ()).trimRows();		
	}
	
	/**
	 * For each selected list index, takes the record from the cache by plain name, or all cached
	 * frames when a "1_" key for it exists, or else reads it from the data source without caching.
	 * row -1 appends to the column; another value writes from that row on.
	 */
	private void assignMeasurements( int[] selected, int row){
		myVector mv = new myVector(selected.length);
		for (int k =0;k<selected.length; k++){		
			String message = (String) lst_meas.getModel().getElementAt(selected[k]);
			if(m_hashMes.containsKey(message)) {
				mv.addElement( m_hashMes.get(message));
			} else if (m_hashMes.containsKey("1_"+message)){ // in this case we should find all multispectra with this name
				// Collects the m_hashMes keys that UtilsLeo.getAllSimilarEndKeys matches against
				// the record name and adds each cached frame in that order.
				myVector subList = UtilsLeo.getAllSimilarEndKeys( m_hashMes, message);
				for (int s=0; s<subList.size(); s++){
					mv.addElement( m_hashMes.get(subList.elementAt(s)));
				}
			} else { // file haven't been loaded 
	    	// Records that fail to load are logged and skipped, so the result can hold fewer
	    	// entries than the selection.
	    	Vector v = new Vector();
	    	message = m_dataSource.getMeasurement(selected[k], v);
		    	if(!v.isEmpty() && message != null){
		    		wrapSpectra( v, mv, message);
		    	} else {
	       			log.error("Problem loading data: index=" + String.valueOf(selected[k]));
				} 
			}
		}
		// Paste writes from the selected row; Add appends. Both trim the rows afterwards.
		if(row != -1){
			((BatchTableModel) tbl_match.getModel ()).setArrayToColumn( mv.getArray(),2, row );
		} else {
			((BatchTableModel) tbl_match.getModel ()).addArrayToColumn( mv.getArray(),2 );
		}
		((BatchTableModel) tbl_match.getModel ()).trimRows();
	}
	
	/**
	 * Resolves each selected list entry to a FilmStack, from m_hashFilm first and else from
	 * DbManager, caching what it loads. row -1 appends to column 3; another row pastes from there.
	 * The parameter table is refreshed whenever the result affects row 0.
	 */
	private void assignFilmStacks( int[] selected, int row){
		FilmStack[] filmstacks = new FilmStack[selected.length];
		ListModel model1 = lst_films.getModel();
		for (int k =0;k<selected.length; k++){		
			String id = (String) model1.getElementAt(selected[k]);
			if(m_hashFilm.containsKey(id)) {
				filmstacks[k] = (FilmStack) m_hashFilm.get(id);
			} else {
				filmstacks[k] = (FilmStack) DbManager.instance().getItem("Filmstack",id);
				m_hashFilm.put(id,filmstacks[k]);
			}
		}
		// The emptiness check on row 0 is made before the append, so an empty first row triggers a
		// refresh from the first new stack.
		if(row != -1){
			((BatchTableModel) tbl_match.getModel ()).setArrayToColumn( filmstacks,3, row );
		} else {
			if(((BatchTableModel) tbl_match.getModel ()).getValueAt(0,3) == null)
				checkFilmStack( filmstacks[0]);
			((BatchTableModel) tbl_match.getModel ()).addArrayToColumn( filmstacks,3 );
		}
		// Pasting at row 0 replaces the first filmstack, so the parameter table is reloaded from
		// it.
		if(row == 0 ) checkFilmStack( filmstacks[0]);
	}
    /**
     * Returns {column, row} of the table's lead selection, column first, or null when no column is
     * selected.
     */
    private int[] getSelectedCell() {
        int[] pt = new int[2];
        pt[0] = tbl_match.getSelectedColumn();
        if (pt[0] == -1) return null;
        pt[1] = tbl_match.getSelectedRow();
        return pt;
    }

    
    /**
     * Keeps the current list when the data source returns null or no records.
     */
    private void refreshMeasList() {
    	String[] list =  m_dataSource.listRecords(true,-1);
        if (list != null && list.length > 0){        	
        	lst_meas.setListData(list);
        }
    }

    /**
     * Opens the dialog on its own for standalone use.
     */
    public static void main(String args[]) {
        BatchPrepareDialog dialog = new BatchPrepareDialog();
        dialog.setVisible(true);
    }

    public void setVisible(boolean b) {
        // Centers the window only when showing it and UtilsLeo.visibleWindowAlt returns false;
        // hiding never moves it.
        if (!UtilsLeo.visibleWindowAlt(b,this) && b) {
            UtilsLeo.centerDialog(this);
        }
        super.setVisible(b);
    }

    /**
     * Creates a button through Handler and attaches the shared ActionHandler only when listener is
     * true.
     */
    private JButton createDialogButton(String title, int w, int h,
        String image, boolean listener) {
        JButton btn = Handler.instance().createButton(title, image, w,h, null );
        if (listener)   btn.addActionListener(m_action);
        return btn;
    }

    /**
     * __________________    ACTION HANDLING     ____________________
     */
    final class ActionHandler implements ActionListener {

        /**
         * The enclosing dialog, used to reach its buttons, lists and table.
         */
        private BatchPrepareDialog owner;

        ActionHandler() {
            owner = BatchPrepareDialog.this;
        }

        /**
         * Dispatches on source type: JButtons by identity or command, JCheckBoxes by command, and
         * all other sources (popup menu items) by identity or command. Every source is cast to
         * AbstractButton first, which holds for all the sources registered here.
         */
        public final void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            String command = ((AbstractButton)source).getActionCommand();
            if (source instanceof JButton) {
                // Start first asks the controller to prepare the table data; only then are the
                // current calculation options copied in and the modal run dialog opened.
                if (source == owner.btn_OK) {
                    if (owner.m_control.prepareData()){
		                owner.m_control.setCalculationOption(m_calcOptions.getCalculationOption());
        		        owner.m_control.setFFTLevel(m_calcOptions.getLevel());
                		owner.m_control.setDiff(m_calcOptions.isDiff());
                		BatchRunDialog runDialog = new BatchRunDialog(UtilsLeo.getFrame(),true,owner.m_control);
                        runDialog.setVisible(true);
                    } else {
                        String[] message = new String[3];
                        message[0] = "Data preparation is NOT completed";
                        message[1] = "Please set matching Filmstack-Measured Data pairs";
                        message[2] = "In the Table and try again";
                        Handler.instance().popMessage(message,"Data is NOT set", "error");
                        return;
                    }
                } else if (source == owner.btn_Cancel) {
                    // Cancel does the same as closing the window: hide, remove the server
                    // listener, dispose.
                    owner.setVisible(false);
                    DataSourceServer.instance().removePropertyChangeListener(owner.m_listener);
                    owner.dispose();
                } else if (source == owner.btn_loadMeas) {	
                    // If the data source view cannot be chosen, the list is left unchanged.
                    if(!m_dataSource.selectView()){
                        String[] message = new String[2];
                        message[0] = "There was a problem with selected data source";
                        message[1] = "Please check the data server configuration and try again";
                        Handler.instance().popMessage(message,"Problem with data source", "warning");
						return;
                    }
                    int sort = -1;
                    // Only the file system view asks for a sort order; other views list with sort
                    // -1.
                    if(m_dataSource.isFileSystemView()) {
                		String[] message =new String[5];
                		message[0] = "Please select a sort type for listing data files:";
                    	message[1] = "'File Timestamp' - relates to the time file was last modified";
                    	message[2] = "'Name'  is the full file name; sort is case sensitive";
                    	message[3] = "'Sequence number' - file name is expected to end with the number";
                        // Index 3 is the preselected sort option; cancelling the choice aborts the
                        // load.
                        Object choice = SelectionOptionPane.showSingleIndexSelectionDialog( "File Sorting selection", message, Sorter.sortOptions, 3);						        
						if(choice == null) return;
						// The chosen option index is passed to listRecords as the sort type.
						sort = ((Integer)choice).intValue();
					}
					try{
	                    String[] list =  m_dataSource.listRecords(false,sort);
	                    if (list != null) { 
	                        lst_meas.setListData(list);
	                    }
					}catch(Exception ex){
						log.error("Problem displaying the list of data in specified location", ex);
                        String[] message = new String[2];
                        message[0] = "Problem displaying the list of data in specified location";
                        message[1] = "Exception : " + ex.getMessage();
                        Handler.instance().popMessage(message,"Problem displaying data records", "warning");
						return;
					}
                } else if (source == owner.btn_addMat) {
                    // Adds all selected measurements at the end of column 2 and invalidates any
                    // data already prepared.
                    int[] selected = owner.lst_meas.getSelectedIndices();
                    if (selected != null){
                   	 	assignMeasurements(selected,-1);
                   	 	owner.m_control.resetPreparedData();
                    }
                } else if (source == owner.btn_removeMat) {
                    // Which column to clear is decided by the first selected row: Measurement if
                    // its column-2 cell is selected, else Filmstack if column 3 is; otherwise
                    // nothing is removed.
                    int[] row = owner.tbl_match.getSelectedRows();
                    int col;
                    System.out.println("remove action");
                    if (row == null || row.length == 0) {
                    } else {
                    	System.out.println("some rows are selected= " + row.length);
                        if (owner.tbl_match.isCellSelected(row[0],2)) {
                            col = 2;
                        } else if (owner.tbl_match.isCellSelected(row[0],3)) {
                            col = 3;
                        } else {
                            return;
                        }
                        ((BatchTableModel) owner.tbl_match.getModel ()).removeValuesFromColumn( row,col );
                    }
                } else if (source == owner.btn_addFilm) {
                    int[] selected = owner.lst_films.getSelectedIndices();
                    assignFilmStacks(selected,-1);
                    owner.m_control.resetPreparedData();
                } else if(source == owner.btn_addToAll) {		
                    String id = (String) owner.lst_films.getSelectedValue();
                    if (id == null) return;
                    FilmStack filmstack;
                    if(m_hashFilm.containsKey(id)) {
						filmstack = (FilmStack) m_hashFilm.get(id);
                    } else {
						filmstack = (FilmStack) DbManager.instance().getItem("Filmstack",id);
					}
                    BatchTableModel model = (BatchTableModel) owner.tbl_match.getModel ();
                    int rows = model.getRowCount();    
                    try{
	                    for (int rowIdx = 0; rowIdx<rows; rowIdx++){
	                    	// Each row with a measurement gets its own clone, so a later "Update
	                    	// single" edit of one row leaves the others unchanged; rows without a
	                    	// measurement are skipped.
	                    	if (model.getValueAt( rowIdx, 2) != null)
	                    		model.setValueAt( (FilmStack) filmstack.clone(), rowIdx, 3 );
	                    }
	                    // The parameter table is loaded from this filmstack, since row 0 now holds
	                    // a copy of it whenever row 0 has a measurement.
	                    checkFilmStack(filmstack);
	                    owner.m_control.resetPreparedData();
                    }catch(CloneNotSupportedException ec){
                    	;
                    }
                } else if (source == owner.btn_removeFlm) {
                    int[] pt;
                    pt = owner.getSelectedCell();
                    // Acts only when the lead selected cell is in the Filmstack column.
                    if (pt != null && pt[0] == 3) {
                        int start = pt[1];
                        int end = owner.tbl_match.getSelectedRowCount();
                        // Clears as many rows as are selected, starting at the lead row: lead row
                        // 4 with three rows selected clears rows 4, 5 and 6.
                        for (int i=start; i<start+end;i++)
                            ((BatchTableModel) owner.tbl_match.getModel ()).setValueAt(null, i, 3);
                    }
                    owner.m_control.resetPreparedData();
                } else if (source == owner.btn_loadFilm) {
                    // Replaces the filmstack list with the names in a user-chosen store file;
                    // cancelling the chooser or a null list leaves it unchanged.
                    File filename = Handler.instance().getFile(ObjectStore.defaultDir, "Open Filmstack Store", "db");
                    if (filename != null) {
	                    String[] list = DbManager.instance().getItems("Filmstack",filename.getPath());
	                    if (list != null) {
	                        System.out.println("list NOT NULL");
	                        DefaultListModel model = (DefaultListModel)owner.lst_films.getModel();
	                        model.clear();
	                        for (int i=0;i<list.length;i++)model.addElement(list[i]);
	                    }
                    }
                } else if (command.equals("strategy_display")){
					// The panel needs a base filmstack from the controller; without one a warning
					// is shown and no panel is created.
					if (m_strategyPanel == null ){
						FilmStack filmstack = m_control.getFirstFilm();
		    			if (filmstack == null){
                            String[] message = new String[2];
                            message[0] = "Cannot display Strategy Panel: ";
                            message[1] = "Please add calculation filmstacks and try again";
                            Handler.instance().popMessage(message,"Missing base Filmstack", "warning");
            				return;
		    			}
		    			// The panel sends its own commands, such as "update_strategy", back to
		    			// this handler.
		    			m_strategyPanel = new StrategyPanel();
		    			m_strategyPanel.addActionListener(m_action);
						m_strategyPanel.setBaseFilmstack( filmstack); 
					}					
		    		// A new modal dialog is built on each opening, but it shows the same panel
		    		// instance, so its settings persist.
		    		JDialog jd = new JDialog(UtilsLeo.getFrame(),true);
		    		jd.getContentPane().add(m_strategyPanel);
		    		jd.pack();
		    		UtilsLeo.centerDialog( jd);
		    		jd.setVisible( true);	            
                } else if (command.equals("update_strategy")){
                	try{
        		    	// A LordaNoException from the panel is shown as a warning and the
        		    	// controller's strategy is left as it was.
        		    	CalculationStrategy stgy = m_strategyPanel.getStrategy();
        		    	m_control.setStrategy(stgy);
                	} catch(LordaNoException te){
                        Handler.instance().popMessage(te.getMessageDescription(),"Strategy Problem", "warning");                		
                	}
                }
            } else if (source instanceof JCheckBox) {
                // The display checkboxes only copy their state into the controller; they take
                // effect when the run starts.
                if (command.equals("plot_chb")) {
                    m_control.setPlot((((JCheckBox)e.getSource()).isSelected()));
                } else if (command.equals("cache_chb")) {
                    m_control.setCache((((JCheckBox)e.getSource()).isSelected()));
                } else if (command.equals("save_report_chb")) {
                    m_control.setSaveReport((((JCheckBox)e.getSource()).isSelected()));
                } else if (command.equals("report_chb")) {
                    m_control.setShowReport((((JCheckBox)e.getSource()).isSelected()));
                } else if (command.equals("stat_chb")) {
                    m_control.setStats(((JCheckBox)e.getSource()).isSelected());
                } else if (command.equals("advanced_chb")) { 
                    // Unchecking resets the Marquardt controls to their defaults; checking opens
                    // the advanced options dialog.
                    boolean set = ((JCheckBox)e.getSource()).isSelected();
                    String[] message = new String[1];
                    if( !set) {
                    	m_control.setMarquardtCntl(m_control.getMarquardtCntl().setToDefaults());
                    	message[0] = "Calculation conditions are set to default";
                        Handler.instance().popFadeWindow(message);                    	
                    } else {
                    	// A new, centered Frame carrying the application icon is created as the
                    	// parent of the modal options dialog.
                    	Frame fr1 = new Frame();
                    	UtilsLeo.centerDialog(fr1);
    					fr1.setIconImage(Handler.instance().getFrameIcon());
                        AdvancedOptDialog aopt = new AdvancedOptDialog(fr1,true);
                    	aopt.setMarqCntl( m_control.getMarquardtCntl());
                    	aopt.setVisible(true);
                    	// The values are taken only if the dialog is still displayable after it
                    	// returns, that is, it was not disposed while open.
                    	if(aopt.isDisplayable()) {
	                    	m_control.setMarquardtCntl( aopt.getMarqCntl());
                    		aopt.dispose();
	                    	message[0] = "Calculation conditions are updated";
                        	Handler.instance().popFadeWindow(message);                    	
                    	}
                    } 
                } else if (command.equals("disable_strategy")){
                    // Unchecking clears the controller's strategy; checking does nothing here.
                    if (!((JCheckBox)source).isSelected()) m_control.setStrategy((CalculationStrategy) null);
                }
            } else {
            	if (source == owner.mi_mesCopy) {
            		// Copy only records the selected indices; the matching Paste resolves them
            		// later, so the list must not change between Copy and Paste.
            		owner.selected_mes = owner.lst_meas.getSelectedIndices();
            	} else if (source == owner.mi_mesReview) {
            		int idx = owner.lst_meas.getSelectedIndex();
            		if (idx != -1)
            			owner.loadMeasurement(idx);
            	} else if (source == owner.mi_flmCopy) {
                    owner.selected_flm = owner.lst_films.getSelectedIndices();
                } else if (source == owner.mi_flmReview) {
                	editFilmStack();
                } else if (source == owner.mi_tblPaste) { 
                    // Column 2 pastes measurements from the selected row; any other column pastes
                    // filmstacks. Each needs a prior Copy.
                    int[] cell;
                    if ((cell = owner.getSelectedCell())[0] == 2) { // we are dealing with Measurement
                    	int row = cell[1];
                    	if(owner.selected_mes != null) assignMeasurements( owner.selected_mes,row);
                    } else {
                       	int row = cell[1];
                    	if(owner.selected_flm != null) assignFilmStacks( owner.selected_flm, row);                    	
                    }
                } else if (source == owner.mi_tblDelete) {
                    // Clears the selected measurement or filmstack cells and also unchecks Use in
                    // those rows, starting at the lead row.
                    int[] pt = owner.getSelectedCell();
                    if (pt != null && ((pt[0] == 2) || (pt[0] == 3))) {
                        int end = owner.tbl_match.getSelectedRowCount();
                        for (int i=0; i<end; i++){
                            owner.tbl_match.setValueAt(null, pt[1]+i, pt[0]);
                            owner.tbl_match.setValueAt(new Boolean(false),pt[1]+i,1);
                        }
                    }
                }else if (source == owner.mi_tblRemoveRow) {
                    // Removes as many rows as are selected, starting at the lead row.
                    int[] pt = owner.getSelectedCell();
                    if (pt != null) {
                        int row = pt[1];
                        int end = owner.tbl_match.getSelectedRowCount();
                        ((BatchTableModel) owner.tbl_match.getModel ()).removeRows( row, end);
                    }
                } else if (source == owner.mi_tblAddRow) {
                    ((BatchTableModel) owner.tbl_match.getModel ()).addNewRows( 1);
                } else if (source == owner.mi_tblInsertRow) {
                    // Inserts one empty row at the lead selected row.
                    int[] pt = owner.getSelectedCell();
                    if (pt != null) {
                        int row = pt[1];
                        ((BatchTableModel) owner.tbl_match.getModel ()).insertNewRows( row, 1);
                    }                    
                } else if (source == owner.mi_tblLinkMes) {
                    // The lead cell must be in the Measurement column; its spectra serve as the
                    // template.
                    if (owner.tbl_match.getSelectedColumn() == 2){
                    	int row = owner.tbl_match.getSelectedRow();
                    	Object obj = ((BatchTableModel) owner.tbl_match.getModel ()).getElementAt(row,2);
                    	if(obj != null){
	                    	ElliSpectrum[] spec = ((SpectrumWrapper)obj).getSpec();
	                    	BatchTableModel dataModel = ((BatchTableModel) owner.tbl_match.getModel ());
	                    	int numRows =dataModel.getRowCount();
	                    	// Copies each template spectrum's select template before the loop, so
	                    	// every linked row gets the same per-spectrum templates.
	                    	ArrayList selSpectra =new ArrayList(spec.length);
	                    	for (int p=0; p<spec.length; p++){	                    		
	                    		selSpectra.add(spec[p].getSelectTemplate());
	                    	}
	                    	for (int i=0;i<numRows;i++){
		                    	if(i != row){
		                    		Object obj2 = dataModel.getElementAt(i, 2);
		                    		if ( obj2 != null){
		                    			ElliSpectrum[] oneSpec = ((SpectrumWrapper)obj2).getSpec();
		                    			// Only rows with the same number of spectra are linked;
		                    			// with a three-spectrum template, a row of two spectra is
		                    			// left unchanged.
		                    			if( oneSpec.length == spec.length  ){
		                    				for (int j=0; j<oneSpec.length; j++){
		                    					// Copies both the spectrum's selected flag and its
		                    					// point selection template, index by index.
		                    					oneSpec[j].setSelected(spec[j].isSelectedSpectrum());
		                    					oneSpec[j].setSelectTemplate((Object[][]) selSpectra.get(j));
		                    				}
		                    			}
		                    		}
		                    	}
	                    	} 
	                        String[] message = new String[5];
	                        message[0] = "Linking was COMPLETED SUCCESSFULY";
	                        message[1] = "Please note that ONLY spectra of the same size";
	                        message[2] = "Are Linked. Other spectra may be independent";
	                        message[3] = "All changes in selection or weight of points" ;
	                        message[4] ="In one spectrum is propages to all the linked spectra";
	                        Handler.instance().popMessage(message,"Linking Successful", "info");                       		
                    	}
                    } else { // post a message that linking should be started from the cell with spectra
                        String[] message = new String[5];
                        message[0] = "Linking was NOT successful";
                        message[1] = "In order to Link measured Spectra";
                        message[2] = "Please select the cell with the Spectra";
                        message[3] = "You would like to use as a template" ;
                        message[4] ="And repeat the linking";
                        Handler.instance().popMessage(message,"Linkin Failed", "error");                       		
                    }
                } else if (source == owner.mi_tblModifyFlm) {
                    
                    // Asks for confirmation before the controller applies parameter changes to the
                    // filmstacks.
                    String[] message = new String[5];
                    message[0] = "You Selected the Option that";
                    message[1] = "That allows to Change Values of Selected";
                    message[2] ="Filmstack Parameters defined in the special";
                    message[3] ="Text file (*.fmf)";
                    message[4] ="Do you want to proceed?";
                    
					// 0 is the YES answer; any other answer leaves the filmstacks as they are.
					int choice =Handler.instance().popConfirmDialog(message,"Confirmation", "YES_NO", 3);
                    if(choice == 0) { // YES to proceed
                    	boolean modified = m_control.modifyFilstacks();
                    	if (modified){
		                    String[] mesg1 = new String[1];
		                    mesg1[0] = "Filmstacks were modified successfully";
		                    Handler.instance().popFadeWindow(mesg1);                						                    		
                    	} else {
		                    String[] mesg2 = new String[3];
		                    mesg2[0] = "There was a Problem Modifying Filmstack Parameters";
		                    mesg2[1] = "Please check *.fmf file you are using";
		                    mesg2[2] = "And try again";
		                    Handler.instance().popMessage(mesg2,"Problem", "warning");                						                    		
                    	}                    	
                    }
                } else if (command.equals("show_plot")) {
                	// Does nothing when the selected record is already marked as shown, which
                	// stops it being added to the comparison plot twice.
                	final int index = owner.lst_cache.getSelectedIndex();
                	if(index != -1) { 
                		LordanoListModel mod = (LordanoListModel) owner.lst_cache.getModel();
                		if(mod.isRecordSelected(index)) return;
                		final String key = mod.getRecord(index);
                		final Statistics stat = (Statistics) CacheMgr.instance()
                			.getCurrentCache().getRecord(Cache.STATISTICS,key);
                		if(stat != null){
                			try{
	                			// The plot is updated on the event thread through invokeLater; the
	                			// catch only covers creating and scheduling the runnable.
	                			Runnable plotRunner = new Runnable() {
						        	public final void run() {
                        				CompareDataCntl.instance().addCompareSpectra(stat, key, 3);
										CompareDataCntl.instance().plotToFront();
						        	}
						    	};
		    					SwingUtilities.invokeLater ( plotRunner ) ;
                			}catch(Exception ee){
		                		log.error("Problem displaying the plot of the cahced batch results", ee);
		                		return;
                			}
                		} 
                		// The record is marked as shown even when no statistics are found for its
                		// key.
                		mod.updateLabelState(index, true);
                	}
                } else if (command.equals("hide_plot")) {
                	// Hiding is the reverse: only a record marked as shown is unmarked, and its
                	// comparison spectra and plots are removed by key.
                	final int index = owner.lst_cache.getSelectedIndex();
                	if(index != -1) { 
                		LordanoListModel mod = (LordanoListModel) owner.lst_cache.getModel();
                		if(!mod.isRecordSelected(index)) return;
                		mod.updateLabelState(index, false);
                		final String key = mod.getRecord(index);
						CompareDataCntl.instance().removeCompareSpectra(key);
						CompareDataCntl.instance().removeSpecPlots(key);
                	}
            	}
            }
        }
    }
    
    /**
     * Tab content holding a single "Set strategy" button, which sends "strategy_display" to the
     * dialog's shared ActionHandler.
     */
    final class StrategyButtonPanel extends JPanel {

		StrategyButtonPanel() {
			super(true);
			JButton jb;
			String description[] = new String[1]; 
			description[0] = "Display Calculation Strategy panel";
			
			GridBagLayout gbl = new GridBagLayout();
			this.setLayout(gbl);
			GridBagConstraints gbc = new GridBagConstraints();
			jb = Handler.instance().createButton("Set strategy", null, 120, 25, description);
			jb.setActionCommand("strategy_display");
			jb.addActionListener(m_action);
			gbl.setConstraints(jb, gbc);
			this.add(jb);
		}
    }
}
