/*
 * Runs a user-chosen sequence of PSE recipes, one after another, on a background thread inside a
 * Swing dialog that can be modal or modeless. The constructor lays out a single BatchRun tab. It
 * holds the control buttons, a progress bar, an available-recipes list filled from the
 * controller's properties, a selected-recipes list, an HTML recipe synopsis and a text log.
 * ButtonAction handles every button: Add and Remove move names between the lists, Start builds a
 * fresh BatchRunner and thread, Stop raises its flag, and Continue or Restart start a new thread
 * over the same runner. BatchRunner loads each selected recipe into the shared PseWizardCntl
 * singleton, drives a Wizard_CalculationsPanel on a Calculation tab, and polls until it completes.
 * It then logs, writes and saves the metrics. The runner's index survives between threads, which
 * is what lets Continue resume where it stopped and Restart begin again at the first recipe.
 */
package lordano.pse;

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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.help.HelpBroker;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.core.Store.DbManager;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordanoListModel;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;

/**
 * Dialog state is split between the Swing components built in the constructor and the controller
 * singleton m_control, which every recipe load clears and refills; both the synopsis and the batch
 * runner read the recipe from that singleton after loading it.
 */
public class PseBatchDialog extends JDialog {
    /**
     * Shared by the dialog and its inner classes to record recipe, properties and help failures.
     */
    static Category log = Category.getInstance("lordano.pse.PseBatchDialog");

    /**
     * Look-and-feel values are read once per dialog from Handler and Constants when the fields
     * initialise; the colour and font are applied to each button below.
     */
    private Color button_clr  = Handler.instance().getButtonBackground();
    private Font  button_fnt  = Constants.buttons_font;
    private String icons_dir  = Constants.icons_directory;
    private Font  title_fnt   = Constants.title_font;
    private Font  list_fnt    = Constants.list_font;

    /**
     * Controller singleton that holds the currently loaded recipe; it is assigned late in the
     * constructor, after the layout is built.
     */
    private PseWizardCntl m_control;
    /**
     * Recipe store obtained from the controller; it stays null when reading the properties fails,
     * and in that case the recipe list is not filled.
     */
    private PseProperties m_prop;

    private JButton btn_Help;
    private JEditorPane ep_recipeInfo;
    private JScrollPane sp_selectedList;
    private JProgressBar pb_progress;
    private JButton btn_Remove;
    private JButton btn_Cancel;
    private JButton btn_Load;
    private JPanel bp_batch;
    private JPanel bp_options;
    private JScrollPane sp_batchLog;
    private JScrollPane sp_RecipeList;
    private ButtonAction btnAction;
    private JList lst_RecipeList;
    private JButton btn_Stop;
    private JButton btn_Continue;
    private JPanel p_bottom;
    private JScrollPane sp_recipeInfo;
    private JLabel lbl_progress;
    private JPanel b_middle;
    private JButton btn_Add;
    private JLabel lbl_RecipeList;
    private JButton btn_Start;
    private JTabbedPane tp_main;

    private JList lst_SelectedList;
    private JPanel bp_btnPanel;
    private JButton btn_Restart;
    private JPanel p_recipeButtons;
    private JPanel p_selectedRecipe;
    private JTextArea ta_batchLog;
    private JLabel lbl_selectedList;
    private JPanel p_recipeList;
    private JPanel p_top;  
        
    /**
     * Current worker and its thread. Only Start replaces the runner; Continue and Restart wrap the
     * same runner in a new Thread, so its index and Calculation tab carry over, and m_thread is
     * checked with isAlive before a new thread is made.
     */
    BatchRunner m_runner;
    Thread m_thread;

    /** 
     * Constructor
     */
    public PseBatchDialog(Frame parent, boolean modal) {
        // The whole layout is built first. Then the controller and properties are fetched, the
        // recipe list is filled and help is hooked up. A properties failure only skips the list
        // and a help failure only logs, so the dialog still opens in both cases.
        super(parent, modal);

        tp_main              = new JTabbedPane();
        bp_batch             = new JPanel();
        p_top                = new JPanel();
        bp_btnPanel          = new JPanel();
        btn_Cancel           = new JButton();
        btn_Load             = new JButton();
        btn_Help             = new JButton();
        lbl_progress         = new JLabel();
        pb_progress          = new JProgressBar();
        b_middle             = new JPanel();
        bp_options           = new JPanel();
        btn_Start            = new JButton();
        btn_Stop             = new JButton();
        btn_Continue         = new JButton();
        btn_Restart          = new JButton();
        p_recipeList         = new JPanel();
        sp_RecipeList        = new JScrollPane();
        lst_RecipeList       = new JList<String>();
        lbl_RecipeList       = new JLabel();
        p_recipeButtons      = new JPanel();
        btn_Add              = new JButton();
        btn_Remove           = new JButton();
        p_selectedRecipe     = new JPanel();
        sp_selectedList      = new JScrollPane();
        lst_SelectedList     = new JList<String>();
        lbl_selectedList     = new JLabel();
        p_bottom             = new JPanel();
        sp_recipeInfo        = new JScrollPane();
        ep_recipeInfo        = new JEditorPane();
        sp_batchLog          = new JScrollPane();
        ta_batchLog          = new JTextArea();
        btnAction            = new ButtonAction();

        // Closing from the title bar goes through the same hide-and-dispose path as the Cancel
        // button.
        addWindowListener(new WindowAdapter() {
	    public final void windowClosing(WindowEvent e) { closeDialog(); }
	    });

        // bp_batch stacks three rows in one column: p_top with the buttons and progress at gridy
        // 0, the Batch Controls panel at gridy 1 and the Batch Info panel at gridy 2; the last two
        // carry weighty, so they take any extra height.
        bp_batch.setLayout(new GridBagLayout());
	bp_batch.setBorder(new LineBorder(new Color(0, 0, 0)));
	p_top.setLayout(new GridBagLayout());
	bp_btnPanel.setLayout(new GridBagLayout());
	bp_btnPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
	bp_btnPanel.setMaximumSize(new Dimension(160, 100));
	btn_Cancel.setText("Cancel");
	btn_Cancel.setBackground(button_clr);
	btn_Cancel.setFont(button_fnt);
	btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
	btn_Cancel.setMaximumSize(new Dimension(106, 26));
	btn_Cancel.setMinimumSize(new Dimension(106, 26));
	btn_Cancel.setPreferredSize(new Dimension(106, 26));
	btn_Cancel.addActionListener(btnAction);

        // Cancel, Load and Help sit in one column of bp_btnPanel at gridy 0, 1 and 2; the larger
        // top inset on Cancel and the larger bottom inset on Help pad the column inside its
        // border.
        GridBagConstraints gbctl_btn_Cancel;
        gbctl_btn_Cancel      = new GridBagConstraints();
	gbctl_btn_Cancel.gridx	= 0;
	gbctl_btn_Cancel.gridy	= 0;
	gbctl_btn_Cancel.insets	= new Insets(15, 25, 5, 25);

        bp_btnPanel.add(btn_Cancel, gbctl_btn_Cancel);

	btn_Load.setText("Load");
	btn_Load.setBackground(button_clr);
	btn_Load.setFont(button_fnt);
	btn_Load.setIcon(Handler.instance().getImage("Find_.gif"));
	btn_Load.setMaximumSize(new Dimension(106, 26));
	btn_Load.setMinimumSize(new Dimension(106, 26));
	btn_Load.setPreferredSize(new Dimension(106, 26));
	btn_Load.addActionListener(btnAction);
        GridBagConstraints gbctl_btn_Load;
        gbctl_btn_Load      = new GridBagConstraints();
	gbctl_btn_Load.gridx	= 0;
	gbctl_btn_Load.gridy	= 1;
	gbctl_btn_Load.insets	= new Insets(5, 25, 5, 25);
        bp_btnPanel.add(btn_Load, gbctl_btn_Load);

	btn_Help.setText("Help");
	btn_Help.setFont(button_fnt);
	btn_Help.setBackground(button_clr);
	btn_Help.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
	btn_Help.setMaximumSize(new Dimension(106, 26));
	btn_Help.setMinimumSize(new Dimension(106, 26));
	btn_Help.setPreferredSize(new Dimension(106, 26));
	btn_Help.addActionListener(btnAction);
        GridBagConstraints gbctl_btn_Help;
        gbctl_btn_Help      = new GridBagConstraints();
	gbctl_btn_Help.gridx	= 0;
	gbctl_btn_Help.gridy	= 2;
	gbctl_btn_Help.insets	= new Insets(10, 25, 15, 25);
	bp_btnPanel.add(btn_Help, gbctl_btn_Help);
	
	GridBagConstraints gbctl_bp_btnPanel;
        gbctl_bp_btnPanel     = new GridBagConstraints();
	gbctl_bp_btnPanel.gridx	= 0;
	gbctl_bp_btnPanel.gridy	= 0;
	// Spanning three rows lets the button column sit beside both the progress label and the
	// progress bar.
	gbctl_bp_btnPanel.gridheight	= 3;
	gbctl_bp_btnPanel.anchor	= GridBagConstraints.WEST;
	gbctl_bp_btnPanel.weightx	= 2;
	gbctl_bp_btnPanel.insets	= new Insets(10, 10, 10, 0);
	p_top.add(bp_btnPanel, gbctl_bp_btnPanel);

	lbl_progress.setText("Batch Calculation Progress:");
	GridBagConstraints gbctl_lbl_progress;
        gbctl_lbl_progress      = new GridBagConstraints();
	gbctl_lbl_progress.gridx	= 1;
	gbctl_lbl_progress.gridy	= 0;
	// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the label fills the rest of its row to
	// the right of the button column; the progress bar below uses the same setting.
	gbctl_lbl_progress.gridwidth	= 0;
	gbctl_lbl_progress.fill	= GridBagConstraints.HORIZONTAL;
	gbctl_lbl_progress.insets	= new Insets(30, 20, 0, 30);
	p_top.add(lbl_progress, gbctl_lbl_progress);

	// The 500-pixel minimum keeps the bar wide when the dialog is narrowed, while 32767 leaves its
	// maximum width effectively unbounded.
	pb_progress.setMaximumSize(new Dimension(32767, 20));
	pb_progress.setMinimumSize(new Dimension(500, 20));
	pb_progress.setPreferredSize(new Dimension(600, 20));
	GridBagConstraints gbctl_pb_progress;
        gbctl_pb_progress      = new GridBagConstraints();
	gbctl_pb_progress.gridx	= 1;
	gbctl_pb_progress.gridy	= 1;
	gbctl_pb_progress.gridwidth	= 0;
	gbctl_pb_progress.fill	= GridBagConstraints.HORIZONTAL;
	gbctl_pb_progress.insets	= new Insets(14, 20, 0, 30);
	p_top.add(pb_progress, gbctl_pb_progress);

	GridBagConstraints gbctl_p_top;
        gbctl_p_top      = new GridBagConstraints();
	gbctl_p_top.gridx	= 0;
	gbctl_p_top.gridy	= 0;
	gbctl_p_top.fill	= GridBagConstraints.BOTH;
	gbctl_p_top.insets	= new Insets(10, 10, 0, 10);
	gbctl_p_top.weightx	= 1;
	bp_batch.add(p_top, gbctl_p_top);

	b_middle.setLayout(new GridBagLayout());
	// The TitledBorder codes 2 and 2 are CENTER justification and TOP position; the Batch Info
	// border below uses the same pair.
	b_middle.setBorder(new TitledBorder(null, "Batch Controls", 2, 2));
	// The middle row reads left to right: Start, Stop, Continue and Restart in column 0, available
	// recipes in column 1, Add and Remove in column 2 and selected recipes in column 3.
	bp_options.setLayout(new GridBagLayout());
	bp_options.setBorder(new EtchedBorder());
	bp_options.setMinimumSize(new Dimension(170, 170));
	bp_options.setPreferredSize(new Dimension(170, 170));

	btn_Start.setText("Start");
	btn_Start.setBackground(button_clr);
	btn_Start.setFont(button_fnt);
	btn_Start.setIcon(Handler.instance().getImage("GreenFlag.gif"));
	btn_Start.setMaximumSize(new Dimension(106, 26));
	btn_Start.setMinimumSize(new Dimension(106, 26));
	btn_Start.setPreferredSize(new Dimension(106, 26));
	btn_Start.addActionListener(btnAction);
	GridBagConstraints gbctl_btn_Start;
        gbctl_btn_Start      = new GridBagConstraints();
	gbctl_btn_Start.gridx	= 0;
	gbctl_btn_Start.gridy	= 0;
	gbctl_btn_Start.insets	= new Insets(10, 30, 5, 30);
	bp_options.add(btn_Start, gbctl_btn_Start);

	btn_Stop.setText("Stop");
	btn_Stop.setBackground(button_clr);
	btn_Stop.setFont(button_fnt);
	btn_Stop.setIcon(Handler.instance().getImage("Stop.png"));
	btn_Stop.setMaximumSize(new Dimension(106, 26));
	btn_Stop.setMinimumSize(new Dimension(106, 26));
	btn_Stop.setPreferredSize(new Dimension(106, 26));
	btn_Stop.addActionListener(btnAction);
	GridBagConstraints gbctl_btn_Stop;
        gbctl_btn_Stop      = new GridBagConstraints();
	gbctl_btn_Stop.gridx	= 0;
	gbctl_btn_Stop.gridy	= 1;
	gbctl_btn_Stop.insets	= new Insets(10, 30, 5, 30);
	bp_options.add(btn_Stop, gbctl_btn_Stop);

	btn_Continue.setText("Continue");
	btn_Continue.setBackground(button_clr);
	btn_Continue.setFont(button_fnt);
        btn_Continue.setIcon(Handler.instance().getImage("GreenFlag.gif"));
	btn_Continue.setMaximumSize(new Dimension(106, 26));
	btn_Continue.setMinimumSize(new Dimension(106, 26));
	btn_Continue.setPreferredSize(new Dimension(106, 26));
	btn_Continue.addActionListener(btnAction);
	GridBagConstraints gbctl_btn_Continue;
        gbctl_btn_Continue      = new GridBagConstraints();
	gbctl_btn_Continue.gridx	= 0;
	gbctl_btn_Continue.gridy	= 2;
	gbctl_btn_Continue.insets	= new Insets(10, 30, 5, 30);
	bp_options.add(btn_Continue, gbctl_btn_Continue);

	btn_Restart.setText("Restart");
	btn_Restart.setBackground(button_clr);
	btn_Restart.setFont(button_fnt);
	btn_Restart.setIcon(Handler.instance().getImage("RedFlag.gif"));
	btn_Restart.setMaximumSize(new Dimension(106, 26));
	btn_Restart.setMinimumSize(new Dimension(106, 26));
	btn_Restart.setPreferredSize(new Dimension(106, 26));
	btn_Restart.addActionListener(btnAction);
	GridBagConstraints gbctl_btn_Restart;
        gbctl_btn_Restart      = new GridBagConstraints();
	gbctl_btn_Restart.gridx	= 0;
	gbctl_btn_Restart.gridy	= 3;
	gbctl_btn_Restart.insets	= new Insets(10, 30, 10, 30);
	bp_options.add(btn_Restart, gbctl_btn_Restart);

	GridBagConstraints gbctl_bp_options;
        gbctl_bp_options      = new GridBagConstraints();
	gbctl_bp_options.gridx	= 0;
	gbctl_bp_options.gridy	= 0;
	gbctl_bp_options.fill	= GridBagConstraints.BOTH;
	gbctl_bp_options.anchor	= GridBagConstraints.WEST;
	gbctl_bp_options.insets	= new Insets(10, 10, 10, 5);
	b_middle.add(bp_options, gbctl_bp_options);

	p_recipeList.setLayout(new GridBagLayout());
	p_recipeList.setMinimumSize(new Dimension(172, 170));
	p_recipeList.setPreferredSize(new Dimension(172, 170));
	sp_RecipeList.setMinimumSize(new Dimension(120, 150));
	sp_RecipeList.setPreferredSize(new Dimension(120, 150));
	// Both lists use LordanoListModel, but ButtonAction and BatchRunner later cast these models to
	// DefaultListModel, so the model type set here has to stay compatible with that cast.
	lst_RecipeList.setModel(new LordanoListModel());
	// A single press only enables Add; a double-click also loads the clicked recipe into the
	// controller and redraws the synopsis, so a recipe can be inspected before it is added.
	lst_RecipeList.addMouseListener(new MouseAdapter() {
		public final void mousePressed(MouseEvent e) {
                    btn_Add.setEnabled(true);
		}
                public final void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        String selected = (String) lst_RecipeList.getSelectedValue();
                        // clearAll runs before the read, so when the read fails the controller is
                        // left cleared and the synopsis keeps showing its previous text.
                        m_control.clearAll();
                        try {
                            m_prop.getRecipeObject(selected, 110);
                        } catch(Exception ex) {
                            log.error("Error reading recipe " + selected, ex);
                            String [] msg1 = {"Problem reading recipe " + selected,
                                              "Please check log file TFCompanion.log",
                                              "Located in the 'log' directory"};
                            Handler.instance().popMessage(msg1, "Problem reading XML", "error");
                            return;
                        }
                        initSynopsys();
                    }
                }
            });
	sp_RecipeList.setViewportView(lst_RecipeList);
        
	GridBagConstraints gbctl_sp_RecipeList;
        gbctl_sp_RecipeList      = new GridBagConstraints();
	gbctl_sp_RecipeList.gridx	= 0;
	gbctl_sp_RecipeList.gridy	= 1;
	gbctl_sp_RecipeList.fill	= GridBagConstraints.BOTH;
	gbctl_sp_RecipeList.insets	= new Insets(5, 10, 10, 10);
	p_recipeList.add(sp_RecipeList, gbctl_sp_RecipeList);

	lbl_RecipeList.setHorizontalAlignment(SwingConstants.CENTER);
	lbl_RecipeList.setText("Available Recipes");
	GridBagConstraints gbctl_lbl_RecipeList;
        gbctl_lbl_RecipeList      = new GridBagConstraints();
	gbctl_lbl_RecipeList.gridx	= 0;
	gbctl_lbl_RecipeList.gridy	= 0;
	// ipadx adds 70 pixels to the label's own width inside its cell.
	gbctl_lbl_RecipeList.ipadx	= 70;
	gbctl_lbl_RecipeList.insets	= new Insets(10, 0, 0, 0);
	p_recipeList.add(lbl_RecipeList, gbctl_lbl_RecipeList);
        
	GridBagConstraints gbctl_p_recipeList;
        gbctl_p_recipeList      = new GridBagConstraints();
	gbctl_p_recipeList.gridx	= 1;
	gbctl_p_recipeList.gridy	= 0;
	gbctl_p_recipeList.fill	= GridBagConstraints.BOTH;
	gbctl_p_recipeList.insets	= new Insets(10, 15, 10, 0);
	b_middle.add(p_recipeList, gbctl_p_recipeList);

	p_recipeButtons.setLayout(new GridBagLayout());
        
	btn_Add.setText("Add");
	btn_Add.setBackground(button_clr);
	btn_Add.setFont(button_fnt);
	btn_Add.setIcon(Handler.instance().getImage("2right.gif"));
	btn_Add.setMaximumSize(new Dimension(106, 26));
	btn_Add.setMinimumSize(new Dimension(106, 26));
	btn_Add.setPreferredSize(new Dimension(106, 26));
	btn_Add.addActionListener(btnAction);
	GridBagConstraints gbctl_btn_Add;
        gbctl_btn_Add      = new GridBagConstraints();
	gbctl_btn_Add.gridx	= 0;
	gbctl_btn_Add.gridy	= 0;
	gbctl_btn_Add.ipadx	= 4;
	gbctl_btn_Add.insets	= new Insets(35, 25, 5, 25);
	p_recipeButtons.add(btn_Add, gbctl_btn_Add);

	btn_Remove.setText("Remove");
	btn_Remove.setBackground(button_clr);
	btn_Remove.setFont(button_fnt);
	btn_Remove.setIcon(Handler.instance().getImage("2left.gif"));
	btn_Remove.setMaximumSize(new Dimension(106, 26));
	btn_Remove.setMinimumSize(new Dimension(106, 26));
	btn_Remove.setPreferredSize(new Dimension(106, 26));
	btn_Remove.addActionListener(btnAction);
	GridBagConstraints gbctl_btn_Remove;
        gbctl_btn_Remove      = new GridBagConstraints();
	gbctl_btn_Remove.gridx	= 0;
	gbctl_btn_Remove.gridy	= 1;
	gbctl_btn_Remove.ipadx	= 4;
	gbctl_btn_Remove.insets	= new Insets(20, 25, 45, 25);
	p_recipeButtons.add(btn_Remove, gbctl_btn_Remove);

	GridBagConstraints gbctl_p_recipeButtons;
        gbctl_p_recipeButtons      = new GridBagConstraints();
	gbctl_p_recipeButtons.gridx	= 2;
	gbctl_p_recipeButtons.gridy	= 0;
	gbctl_p_recipeButtons.fill	= GridBagConstraints.BOTH;
	gbctl_p_recipeButtons.insets	= new Insets(20, 30, 10, 10);
	b_middle.add(p_recipeButtons, gbctl_p_recipeButtons);

	p_selectedRecipe.setLayout(new GridBagLayout());
	p_selectedRecipe.setMinimumSize(new Dimension(172, 170));
	p_selectedRecipe.setPreferredSize(new Dimension(170, 170));
	sp_selectedList.setMinimumSize(new Dimension(120, 150));
	sp_selectedList.setPreferredSize(new Dimension(120, 150));
	// Selected recipes are run in list order from index 0 upward; the same name may appear more
	// than once, because Add does no duplicate check, and it is then run once per entry.
	lst_SelectedList.setModel(new LordanoListModel());
        
	// Pressing this list enables Remove; Remove itself ignores the click when nothing is selected.
	lst_SelectedList.addMouseListener(new MouseAdapter() {
		public final void mousePressed(MouseEvent e) {
                    btn_Remove.setEnabled(true);
		}
        });
        
	sp_selectedList.setViewportView(lst_SelectedList);

	GridBagConstraints gbctl_sp_selectedList;
        gbctl_sp_selectedList      = new GridBagConstraints();
	gbctl_sp_selectedList.gridx	= 0;
	gbctl_sp_selectedList.gridy	= 1;
	gbctl_sp_selectedList.fill	= GridBagConstraints.BOTH;
	gbctl_sp_selectedList.insets	= new Insets(0, 5, 10, 5);
	p_selectedRecipe.add(sp_selectedList, gbctl_sp_selectedList);

	lbl_selectedList.setHorizontalAlignment(SwingConstants.CENTER);
	lbl_selectedList.setText("Selected Recipes");
	lbl_selectedList.setMaximumSize(new Dimension(150, 16));
	lbl_selectedList.setMinimumSize(new Dimension(150, 16));
	GridBagConstraints gbctl_lbl_selectedList;
        gbctl_lbl_selectedList      = new GridBagConstraints();
	gbctl_lbl_selectedList.gridx	= 0;
	gbctl_lbl_selectedList.gridy	= 0;
	gbctl_lbl_selectedList.fill	= GridBagConstraints.HORIZONTAL;
	gbctl_lbl_selectedList.insets	= new Insets(5, 10, 5, 10);
	p_selectedRecipe.add(lbl_selectedList, gbctl_lbl_selectedList);

	GridBagConstraints gbctl_p_selectedRecipe;
        gbctl_p_selectedRecipe      = new GridBagConstraints();
	gbctl_p_selectedRecipe.gridx	= 3;
	gbctl_p_selectedRecipe.gridy	= 0;
	gbctl_p_selectedRecipe.fill	= GridBagConstraints.BOTH;
	gbctl_p_selectedRecipe.insets	= new Insets(10, 15, 10, 35);
	b_middle.add(p_selectedRecipe, gbctl_p_selectedRecipe);

	GridBagConstraints gbctl_b_middle;
        gbctl_b_middle      = new GridBagConstraints();
	gbctl_b_middle.gridx	= 0;
	gbctl_b_middle.gridy	= 1;
	gbctl_b_middle.fill	= GridBagConstraints.BOTH;
	gbctl_b_middle.insets	= new Insets(0, 10, 0, 10);
	gbctl_b_middle.weightx	= 1;
	gbctl_b_middle.weighty	= 1;
	bp_batch.add(b_middle, gbctl_b_middle);

	p_bottom.setLayout(new GridBagLayout());
	p_bottom.setBorder(new TitledBorder(null, "Batch Info", 2, 2));
	
        sp_recipeInfo.setViewportBorder(new TitledBorder("CurrentRecipe"));
	sp_recipeInfo.setMinimumSize(new Dimension(250, 150));
	sp_recipeInfo.setPreferredSize(new Dimension(250, 170));

	ep_recipeInfo.setEditable(false);
	// The HTML content type lets initSynopsys format the synopsis with h4, b, em and br tags.
	ep_recipeInfo.setContentType("text/html");

	sp_recipeInfo.setViewportView(ep_recipeInfo);
	
        GridBagConstraints gbctl_sp_recipeInfo;
        gbctl_sp_recipeInfo      = new GridBagConstraints();
	gbctl_sp_recipeInfo.gridx	= 1;
	gbctl_sp_recipeInfo.gridy	= 0;
	// A gridheight of 0 (REMAINDER) makes each pane the last in its column.
	gbctl_sp_recipeInfo.gridheight	= 0;
	gbctl_sp_recipeInfo.fill	= GridBagConstraints.BOTH;
	gbctl_sp_recipeInfo.weighty	= 1;
	gbctl_sp_recipeInfo.insets	= new Insets(5, 5, 10, 10);
	p_bottom.add(sp_recipeInfo, gbctl_sp_recipeInfo);

	sp_batchLog.setViewportBorder(new TitledBorder("Calculations Log"));
	sp_batchLog.setMinimumSize(new Dimension(400, 150));
	sp_batchLog.setPreferredSize(new Dimension(500, 170));

	sp_batchLog.setViewportView(ta_batchLog);

	GridBagConstraints gbctl_sp_batchLog;
        gbctl_sp_batchLog      = new GridBagConstraints();
	gbctl_sp_batchLog.gridx		= 0;
	gbctl_sp_batchLog.gridy		= 0;
	gbctl_sp_batchLog.gridheight	= 0;
	gbctl_sp_batchLog.fill		= GridBagConstraints.BOTH;
	// Only the log pane takes horizontal weight, so extra width goes to it while the recipe info
	// pane beside it keeps its preferred width.
	gbctl_sp_batchLog.weightx	= 1;
	gbctl_sp_batchLog.weighty	= 1;
	gbctl_sp_batchLog.insets	= new Insets(5, 10, 10, 5);
	p_bottom.add(sp_batchLog, gbctl_sp_batchLog);

	GridBagConstraints gbctl_p_bottom;
        gbctl_p_bottom      = new GridBagConstraints();
	gbctl_p_bottom.gridx	= 0;
	gbctl_p_bottom.gridy	= 2;
	gbctl_p_bottom.gridwidth	= 0;
	gbctl_p_bottom.gridheight	= 0;
	gbctl_p_bottom.fill		= GridBagConstraints.BOTH;
	gbctl_p_bottom.insets		= new Insets(0, 10, 10, 10);
	gbctl_p_bottom.weightx		= 1;
	gbctl_p_bottom.weighty		= 1;
	bp_batch.add(p_bottom, gbctl_p_bottom);

	// Only this tab exists after construction; BatchRunner adds or replaces a Calculation tab next
	// to it whenever a new runner is built.
	tp_main.addTab("BatchRun", bp_batch);

	getContentPane().add(tp_main, "Center");

	// pack sizes the dialog from the preferred sizes set above, before any recipe data is loaded.
	pack();

        // The controller is a singleton, so the dialog shares recipe state with other users of
        // PseWizardCntl; main, for instance, sets the filmstack on it before building the dialog.
        m_control = PseWizardCntl.instance();

        // Without properties the recipe list is left empty, but help is still set up
        boolean propsLoaded = true;
        try {
            m_prop = m_control.getProperties();
        } catch (Exception e) {
            log.error("Error loading pse.xml properties file", e);
            String [] msg1 = {"Problem reading XML file pse.xml",
                              "Please check the log file for more details",
                              "File TFCompanion.log is in the 'log' directory"};
            Handler.instance().popMessage(msg1, "Error loading pse.xml properties file", 
                                          "error");
            propsLoaded = false;
        }

        if (propsLoaded) {
            initRecipeList();
        }
        
        // The help broker attaches its own listener to btn_Help, which is why ButtonAction ignores
        // that button; the return in the catch only ends the constructor, since this is its last
        // step.
        try {
            HelpBroker helpBroker = TFPropMgr.instance().getHelpBroker();
            helpBroker.enableHelpOnButton(btn_Help, "PSE_Batch_help", null);
        } catch (Exception ex) {
            log.error("Cannot find help bundle", ex);
            return;
        }
    }

    /**
     * Replaces the available-recipe entries with the names m_prop returns and resets the button
     * states. Add and Remove wait for a press on their list, and Stop, Continue and Restart wait
     * for a run; Start is left as it was. It is called from the constructor and after Load.
     */
    private void initRecipeList() {
        LordanoListModel recipeListModel = 
            (LordanoListModel)lst_RecipeList.getModel();
        
        recipeListModel.clear();
	  
        String[] names = m_prop.getNames(10);

        recipeListModel.addFreshArray(names);

        btn_Add.setEnabled(false);
        btn_Remove.setEnabled(false);
        btn_Stop.setEnabled(false);
        btn_Continue.setEnabled(false);
        btn_Restart.setEnabled(false);
        
        return;
    }
    
    /** 
     * Initialize the PSE Recipe Synopsys panel
     */
    public void initSynopsys() {
	// Builds one HTML fragment from the controller's filmstack, result conditions, spectrum
	// definition and calculation conditions and replaces the pane text with it. It reads whichever
	// recipe was loaded last, so callers load a recipe first, as the double-click handler and
	// BatchRunner do.
	StringBuffer buff = new StringBuffer();

        FilmStack fStack = m_control.getFilmstack();
        ResultsConditions conds = m_control.getResultConditions();

	/*****
	 * FILMSTACK AND PARAMETERS
	 *****/
	buff.append("<h4 align=left>" +
		    "<b>Filmstack: </b>" +
		    "<em>" + fStack.getName() + "</em><br>");
        
	ArrayList calcParams = fStack.getCalcParameters();
        
	buff.append("<b>Calculated Parameters: </b><br>");
        
        String pName;
        
	for (int i=0; i<calcParams.size(); i++) {
	    pName = ((Parameter)calcParams.get(i)).getName();
            
            // In non-aggregate mode each calculated parameter shows its own constraint percentage,
            // or NO SPEC SET when the conditions hold none for it; in aggregate mode the names are
            // listed bare and the constrained names follow under Displayed Parameters.
            if (!conds.isAggregate())  {
                if (conds.containsParameter(pName)) {
                    buff.append("<em>" + pName + "[" + conds.getConstraintValue(pName)+" %]</em><br>");
                } else {
                    buff.append("<em>" + pName + "[ NO SPEC SET] </em><br>");
                }
            } else {
                buff.append("<em>" + pName + "</em><br>");
            }
	}
        
        if (conds.isAggregate()) {
            buff.append("<b>Displayed Parameters: </b><br>");
            Set dispNames = conds.getCalcParamNames();
            Iterator iter = dispNames.iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                buff.append("<em>" + name + "[" + conds.getConstraintValue(name)+" %]</em><br>");
            }
        }
        
	buff.append("<b>Variable Parameters: </b><br>");
	// Each variable line shows its signed minimum and maximum, its label and its point count.
	Variable [] crVar = conds.getVariables();
	int numPoints = 0;
	for (int j=0; j<crVar.length; j++) {
	    buff.append("<em>" + crVar[j].getName() + "[" +
			crVar[j].getMinSignValue() + " - " +
			crVar[j].getMaxSignValue() + crVar[j].getLabel() + "] " +
			String.valueOf(crVar[j].numPoints) + "</em>"+
			"<b> Pts.</b><br>");
            
            // numPoints becomes the product of the variables' point counts: counts 5 and 3 give 5
            // after the first variable and 15 after the second; seeding from the first count
            // avoids multiplying by the initial 0.
            if (numPoints == 0) {
                numPoints += crVar[j].numPoints;
            } else {
                numPoints *= crVar[j].numPoints;
            }
	}
 
	/*****
	 * Measured Spectra
	 *****/
	SpecDefinition sd = m_control.getDefinition();
	SpecDefinition.SpecSet ss;
        
        // One block is written per named spectrum set, in the iteration order of the set the
        // definition returns.
        Set namesSet = sd.getNamesSet();
        
	buff.append("<b>Measured Spectra: </b><br>");
	Iterator iter = namesSet.iterator();
	while (iter.hasNext()) {
            String name = (String) iter.next();
	    buff.append(" <b>" + name + ":</b><br>");
	    ss = sd.getSpecSet(name);
	    Variable nullVar = ss.getVariable();
	    buff.append("  <em>" + nullVar.getName() + "</em> [" +
			nullVar.getMinSignValue() + "-"+
			nullVar.getMaxSignValue()+"]" +
			nullVar.getUnits()[nullVar.getUnit()] + ",");
	    buff.append(" <em>" + nullVar.numPoints + " Pts.</em><br>");

	    Variable fixedVar = ss.getFixedVariable();
	    buff.append("  <em>" + fixedVar.getName() + "</em> " +
			fixedVar.getMinSignValue() + 
			fixedVar.getUnits()[fixedVar.getUnit()]+"<br>");
	    buff.append(" <em>Measured Parameters: </em><br>");
	    int [] measList = ss.getMeasList();
	    for (int i=0; i<measList.length; i++) {
		// ElliPt.Label maps each measured-parameter index to its display text; every label is
		// followed by a comma, including the last.
		buff.append("  " + ElliPt.Label[measList[i]] + ",");
	    }
	    buff.append("<br>");
	    buff.append(" <b>Noise Type: </b><em>"+ss.getDistribution().toString()+"</em><br>");       
	}

	/*****
	 * Calculation Conditions
	 *****/
	CalcConditions estCond = m_control.getCalcConditions();
	// The label index is the estimate type divided by ten, minus one: a type of 20 selects
	// EstTypeLabel[1] and a type of 10 selects EstTypeLabel[0].
	buff.append("<b>Estimate Type: </b><em> " +
		    CalcConditions.EstTypeLabel[estCond.getEstimateType()/10 - 1] + "</em><br>");
	buff.append("<b>Estimate Confidence: </b><em> "+
		    Constants.Chi_CL_Label[estCond.getConfidenceIndex()] + "</em><br>");
	buff.append("<b>Number Of Trials: </b><em> " +
		    String.valueOf(estCond.getTrials())+ "</em><br>");
        // This is the grid product computed over the variable parameters above.
        buff.append("<b>Number Of Points: </b><em> " +
		    String.valueOf(numPoints)+ "</em>");

	// Closes the h4 opened at the top, so the whole synopsis renders inside that one element.
	buff.append("</h4>");
	ep_recipeInfo.setText(buff.toString());
    }
    
    /** 
     * Close dialog
     */
    private void closeDialog() {
        // Both the Cancel button and the window close button end here.
        setVisible(false);
	dispose();
    }

    /**
       Test the dialog
    */
    public static void main(String [] args) {
        // Standalone test: it configures logging, puts the filmstack named nit1100 from DbManager
        // into the controller singleton, then shows a modal dialog on a throwaway frame.
        Handler.instance().configureLog();

        FilmStack fs = (FilmStack)DbManager.instance().getItem
            ("Filmstack", "nit1100");

        PseWizardCntl ctrl = PseWizardCntl.instance();
        ctrl.setFilmstack(fs);

        PseBatchDialog mDialog = new PseBatchDialog(new JFrame(), true);
        mDialog.show();
    }


    /**
     * Runnable worker for the batch. One instance lives from one Start to the next; index is the
     * position in the selected list of the next recipe to run, and it is kept across threads so
     * that Continue resumes there.
     */
    public class BatchRunner implements Runnable {
        
        /**
         * Calculation panel shown on its own tab and driven once per recipe.
         */
        private Wizard_CalculationsPanel calcPanel;
        /**
         * Checked only at the top of each recipe, so Stop lets the recipe in progress finish.
         */
        private boolean stopFlag;
        /**
         * Position of the next recipe to run in the selected list; it advances only after a
         * recipe's results have been handled.
         */
        private int index;
        
        public BatchRunner() {
            stopFlag = false;
            index = 0;
            
            int idx;
            
            // indexOfTab returns -1 when no such tab exists, and BatchRun always holds index 0, so
            // a value above 0 matches only an existing Calculation tab; removing it keeps repeated
            // Starts from stacking duplicate tabs.
            if ((idx = tp_main.indexOfTab("Calculation")) > 0) {
                tp_main.removeTabAt(idx);
            }
            
            calcPanel = new Wizard_CalculationsPanel();
            tp_main.addTab("Calculation", calcPanel);
        }
        
        public void setStopFlag(boolean flag) {
            stopFlag = flag;
        }
        
        /**
         * Used by Restart so the next run begins at the first selected recipe with the bar
         * cleared.
         */
        public void resetIndex() {
            index = 0;
            pb_progress.setString("0%");
            pb_progress.setValue(0);
        }

        /**
         * Turns on the percentage text before the first run; Start calls this once for each new
         * runner.
         */
        public void setProgreesBar() {
            pb_progress.setString("0%");
            pb_progress.setStringPainted(true);
        }
        
        public void run() {
            DefaultListModel listModel = 
                (DefaultListModel) lst_SelectedList.getModel();
            
            String recipeName;
            
            // The size is read once for the bar maximum and the loop bound; the size check inside
            // the loop guards against entries removed while the run is going.
            int numRecipes = listModel.size();

            pb_progress.setMaximum(numRecipes);

            BatchMetricsWriter metricWriter = new BatchMetricsWriter();
            
            // Nothing is left to do, for example on Continue after the whole list has finished;
            // the thread then ends without touching Start.
            if (index >= numRecipes) { 
                return;
            }
            
            while (index < numRecipes) {
                if (stopFlag) {
                    return;
                }
                
                if (index >= listModel.size()) {
                    break;
                }
                recipeName = (String) listModel.elementAt(index);
                ta_batchLog.append("Evaluating Recipe: " + recipeName + "...\n");
                
                // Each recipe is loaded fresh into the controller, and the synopsis and the
                // calculation panel both read it from there before the calculation starts.
                m_control.clearAll();
                try {
                    m_prop.getRecipeObject(recipeName, 110);
                } catch(Exception e) {
                    // A failed read ends the batch with index still on this recipe, so Continue
                    // retries it; Start is re-enabled so that a new batch can be begun.
                    log.error("Error reading recipe " + recipeName, e);
                    String [] msg = {"Problem reading recipe " + recipeName,
                                     "Please check log file TFCompanion.log",
                                     "Located in the 'log' directory"};
                    Handler.instance().popMessage(msg, "Problem reading XML", "error");
                    btn_Start.setEnabled(true);
                    return;
                }
                
                initSynopsys();
                calcPanel.initSynopsys();
                calcPanel.startCalculation();

                // The panel is polled every three seconds until it reports completion; interrupts
                // are swallowed, so the wait lasts until the calculation ends.
                while (!calcPanel.isCompleted()) {
                    try {
                        Thread.currentThread().sleep(3000);
                    } catch (InterruptedException e) {}
                }

                pb_progress.setValue(index+1);
                // Progress is counted in whole recipes: finishing the second of four gives 100*2/4
                // = 50.
                double posCompleted = 100 * (index + 1)/numRecipes;
                
                pb_progress.setString(UtilsLeo.trimDoubleToString(posCompleted, 1) + " %");

                // The controller's metrics table is reported three ways: as comma-separated lines
                // of columns 0 and 1 in the log pane, appended through BatchMetricsWriter, and
                // saved under the recipe name by saveBatchResult.
                MetricResultsTableModel metricsTableModel = 
                    m_control.getMetricsTableModel();

                StringBuffer buff = new StringBuffer();
                buff.append("\n");
                buff.append("Metrics for Recipe: " + recipeName);
                buff.append("\n");
                buff.append(metricsTableModel.getColumnName(0));
                buff.append(",");
                buff.append(metricsTableModel.getColumnName(1));
                buff.append("\n");

                int numMetrics = metricsTableModel.getRowCount();

                for (int ii=0; ii < numMetrics; ii++) {
                    buff.append(metricsTableModel.getValueAt(ii,0));
                    buff.append(",");
                    buff.append(metricsTableModel.getValueAt(ii,1));
                    buff.append("\n");
                }                    
                ta_batchLog.append(buff.toString());

                metricWriter.appendToFile(recipeName, 
                                          m_control.getMetricsTableModel());

                if (m_control.saveBatchResult(recipeName)) {
                    ta_batchLog.append("Results Saved successfully\n");
                } else {
                    ta_batchLog.append("Problem saving results. Please check TFCompanion.log file for details\n");
                }

                // The panel is reset before index++ so that it is ready for the next recipe.
                calcPanel.btn_ResetActionPerformed(null);
                index++;
            }
            // Reached only when the loop runs to its end; Start is re-enabled here, while Stop and
            // read errors leave through the earlier returns.
            metricWriter.closeFile();
            btn_Start.setEnabled(true);
        }
    }
        
    
    /**
     * A single listener shared by every button, which picks its action by the event source; each
     * branch returns, so at most one action runs per event.
     */
    public class ButtonAction implements ActionListener {
        public ButtonAction() {}

        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();

            // Remove and Add act on the selected index and do nothing when there is no selection.
            if (source == btn_Remove) {
                int idx = lst_SelectedList.getSelectedIndex();
                if (idx == -1) {
                    return;
                }

                DefaultListModel listModel = 
                    (DefaultListModel) lst_SelectedList.getModel();
                listModel.removeElementAt(idx);
                return;
            }
            
            // Add copies the chosen name into the selected list and leaves it in the available
            // list, so it can be added again.
            if (source == btn_Add) {
                int idx = lst_RecipeList.getSelectedIndex();
                if (idx == -1) {
                    return;
                }
                
                DefaultListModel recipeListModel = 
                    (DefaultListModel) lst_RecipeList.getModel();
                String elem =(String) recipeListModel.elementAt(idx);
              
                DefaultListModel selectedListModel = 
                    (DefaultListModel) lst_SelectedList.getModel();

                selectedListModel.addElement(elem);
                return;
            }

            // Restart refuses while a worker is alive; otherwise it rewinds the same runner to
            // index 0 and starts a fresh thread over it.
            if (source == btn_Restart) {
                if (m_thread != null && m_thread.isAlive()) {
                    return;
                }
                btn_Stop.setEnabled(true);
                m_runner.resetIndex();
                m_runner.setStopFlag(false);
                m_thread = new Thread(m_runner);
                m_thread.start();
                return;
            }
           
            // Continue clears the stop flag before the liveness check, so a thread still finishing
            // its current recipe after Stop carries on to the next recipe instead of exiting, and
            // no second thread is started.
            if (source == btn_Continue) {
                btn_Stop.setEnabled(true);
                m_runner.setStopFlag(false);
                if (m_thread != null && m_thread.isAlive()) {
                    return;
                }
                m_thread = new Thread(m_runner);
                m_thread.start();
                return;
            }
            
            // Stop only raises the flag, which the worker reads before its next recipe; Start
            // stays disabled, leaving Continue and Restart as the ways to go on.
            if (source == btn_Stop) {
                btn_Continue.setEnabled(true);
                btn_Restart.setEnabled(true);
                btn_Start.setEnabled(false);
                m_runner.setStopFlag(true);
                return;
            }
            
            // Start makes a new BatchRunner, which begins at index 0 and replaces the Calculation
            // tab, then runs it on a new thread.
            if (source == btn_Start) {
                btn_Stop.setEnabled(true);
                btn_Start.setEnabled(false);
                m_runner = new BatchRunner();
                m_runner.setProgreesBar();
                m_thread = new Thread(m_runner);
                m_thread.start();
                return;
            }

            if (source == btn_Help) {
                // Handled by the help broker set up in the constructor
                return;
            }
            
            if (source == btn_Cancel) {
                closeDialog();
                return;
            }
            
            // Load lets the user pick another properties file, starting in the init folder under
            // the user directory, reloads m_prop from it and refills the available-recipe list; a
            // null file leaves everything unchanged.
            if (source == btn_Load) {
               // Find file dialog
               String init_dir = Constants.USER_DIR + File.separator + "init";
               File file = Handler.instance().getFile(init_dir, "pse.xml", 
                                                      "xml");
               if (file == null) {
                   return;
               }          
               String path = file.getPath();
               
               m_prop.loadProperties(path);
               initRecipeList();
           }                
            
        }
    }
}
