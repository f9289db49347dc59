/*
 * Builds a Swing dialog for picking imported simulation result records, setting range constraints
 * on their variables, choosing plot options, and calculating and exporting results. The dialog
 * holds no data of its own: every list and combo box is bound to a model owned by the
 * PseAnalyzerCntl in m_control, and the listeners pass import, export, set, uncheck and range
 * actions to that controller. The selected row of the Results Data list is the state most handlers
 * share; its JLabel text is used as the recipe id for parameter, variable and range lookups. The
 * controller must exist before initComponents runs, because the widgets take their models from it
 * while they are built.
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import lordano.pse.model.LabelListModel;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LabelListCellRenderer;

/**
 * PseAnalyzer
 * 
 * instance to launch and manage plot data
 *
 */
public class PseAnalyzer extends JDialog {

    /**
     * Field initializers run after super() and before the rest of the constructor, so these
     * styling values are already set when initComponents reads them. The button colour is fetched
     * from the Handler singleton once for each dialog.
     */
    private Color button_clr = Handler.instance().getButtonBackground();
    private Font button_fnt = Constants.buttons_font;
    private String icons_dir = Constants.icons_directory;
    private Font title_fnt = Constants.title_font;
    private Font list_fnt = Constants.list_font;
    /**
     * Owns all data and list/combo models behind the dialog. Every listener reaches it through the
     * captured analyzer reference.
     */
    private PseAnalyzerCntl m_control;

   
    /**
     * The modal flag goes straight to JDialog. With a modal dialog, making it visible blocks the
     * caller until the dialog is hidden.
     */
    public PseAnalyzer(Frame parent, boolean modal) {
        super(parent, modal);
        // Must come before initComponents, which calls m_control getters to install the models for
        // the results, value-type and parameter lists and the three combo boxes; reversing the two
        // lines would dereference a null controller.
        m_control = new PseAnalyzerCntl();
        initComponents();
        
    }

    /**
     * Creates every widget first, then styles them and wires their listeners, then places them in
     * nested GridBagLayout panels. Those panels are bp_left with the buttons and results list, and
     * a vertical split pane with four option panels on top and a tabbed pane below. It ends with
     * pack().
     */
    private void initComponents() {
        // The anonymous listeners below reach the dialog's fields through this final local.
        final PseAnalyzer analyzer = this;
        bp_base = new JPanel();
        bp_left = new JPanel();
        bp_buttons = new JPanel();
        btn_Cancel = new JButton();
        btn_Import = new JButton();
        btn_Plot = new JButton();
        btn_Save = new JButton();
        btn_Export = new JButton();
        btn_Help = new JButton();
        p_leftBottom = new JPanel();
        lbl_Results = new JLabel();
        sp_Results = new JScrollPane();
        lst_Results = new JList<>();
        pm_results = new JPopupMenu();
        mi_results_sel = new JMenuItem();
        mi_results_desel = new JMenuItem();
        split_panel = new JSplitPane();
        p_top = new JPanel();
        bp_plotType = new JPanel();
        cb_plotType = new JComboBox<>();
        lbl_valueType = new JLabel();
        sp_valueType = new JScrollPane();
        lst_valueType = new JList<>();
        bp_parameters = new JPanel();
        sp_plotParameters = new JScrollPane();
        lst_plotParameters = new JList<>();
        lbl_Xaxis = new JLabel();
        cb_Xaxis = new JComboBox<>();
        bp_constraints = new JPanel();
        lbl_constraintParameter = new JLabel();
        cb_constraintParamater = new JComboBox<>();
        lbl_min = new JLabel();
        tf_min = new JTextField();
        lbl_max = new JLabel();
        tf_max = new JTextField();
        btn_SetRange = new JButton();
        bp_plotInfo = new JPanel();
        lbl_title = new JLabel();
        tf_plotTitle = new JTextField();
        lbl_xTitle = new JLabel();
        tf_xTitle = new JTextField();
        lbl_yTitle = new JLabel();
        tf_yTitle = new JTextField();
        lbl_legend = new JLabel();
        tf_legend = new JTextField();
        tabPanel_Bottom = new JTabbedPane();
        
        
        // Closing from the title bar both hides the dialog and releases its native resources. For
        // a modal dialog, hiding it also lets the blocked show() call return.
        this.addWindowListener(new WindowAdapter() {
            public final void windowClosing(WindowEvent e) {
                analyzer.setVisible(false);
                analyzer.dispose();
            }
        });

        // bp_base holds two columns: bp_left at gridx 0 and the split pane at gridx 1.
        bp_base.setLayout(new GridBagLayout());
        bp_base.setBorder(new LineBorder(new Color(0,0,0)));

        // POP-UP Selected Data Result Menu
        mi_results_desel.setText("Uncheck");
        // Both popup items share the 106x27 size used by the side buttons. The icon comes from
        // Handler by file name.
        mi_results_desel.setBackground(button_clr);
        mi_results_desel.setFont(button_fnt);
        mi_results_desel.setIcon(Handler.instance().getImage("Cancel_.gif"));
        mi_results_desel.setPreferredSize(new Dimension(106, 27));
        mi_results_desel.setMaximumSize(new Dimension(106, 27));
        mi_results_desel.setMinimumSize(new Dimension(106, 27));
        mi_results_desel.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // Acts on the list's current selection, not on the row under the pointer. The
                // right-click handler returns early when nothing is selected, so the menu is only
                // shown with a valid index.
                int index = analyzer.lst_Results.getSelectedIndex();
                // Clears the row's flag in the list model (which drives how LabelListCellRenderer
                // draws it) before the controller drops its own record for the same index.
                analyzer.m_control.getRecipesListModel().setSelected(false, index);
                analyzer.m_control.deselectRecord(index);
                // Both items are re-enabled after the action. The next right-click sets them again
                // from the row's current flag, so the menu always offers the opposite of the row's
                // state.
                analyzer.mi_results_desel.setEnabled(true);
                analyzer.mi_results_sel.setEnabled(true);
            }
        });
        
        
        mi_results_sel.setText("Set");
        mi_results_sel.setBackground(button_clr);
        mi_results_sel.setFont(button_fnt);
        mi_results_sel.setIcon(Handler.instance().getImage("check.gif"));
        mi_results_sel.setPreferredSize(new Dimension(106, 27));
        mi_results_sel.setMaximumSize(new Dimension(106, 27));
        mi_results_sel.setMinimumSize(new Dimension(106, 27));
        mi_results_sel.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // "Set" only passes the selected index to the controller's setRecord. Unlike
                // "Uncheck", it makes no call on the list model here.
                int index = analyzer.lst_Results.getSelectedIndex();
                analyzer.m_control.setRecord(index);
                analyzer.mi_results_desel.setEnabled(true);
                analyzer.mi_results_sel.setEnabled(true);
            }
        });
        
        // Set comes before Uncheck in the menu.
        pm_results.add(mi_results_sel);
        pm_results.add(mi_results_desel);
        

        bp_left.setLayout(new GridBagLayout());
        bp_left.setBorder(new LineBorder(new Color(0,0,0)));
        
        
        // bp_buttons stacks the six buttons in column 0, rows 0 to 5. Only the first has a top
        // inset of 10; the rest use 5 so the gaps between them stay even.
        bp_buttons.setLayout(new GridBagLayout());
        bp_buttons.setBorder(new LineBorder(new Color(0,0,0)));

        btn_Cancel.setText("Cancel");
        btn_Cancel.setBackground(button_clr);
        btn_Cancel.setFont(button_fnt);
        btn_Cancel.setIcon(Handler.instance().getImage("Cancel_.gif"));
        btn_Cancel.setPreferredSize(new Dimension(106, 27));
        btn_Cancel.setMaximumSize(new Dimension(106, 27));
        btn_Cancel.setMinimumSize(new Dimension(106, 27));
        btn_Cancel.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        bp_buttons.add(btn_Cancel, gridBagConstraints);

        btn_Import.setText("Import");
        btn_Import.setBackground(button_clr);
        btn_Import.setFont(button_fnt);
        btn_Import.setIcon(Handler.instance().getImage("GetData.gif"));
        btn_Import.setPreferredSize(new Dimension(106, 27));
        btn_Import.setMaximumSize(new Dimension(106, 27));
        btn_Import.setMinimumSize(new Dimension(106, 27));
        btn_Import.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            	// The file chooser opens at <USER_DIR>/simulation/batch and is described as
            	// "Simulation Results", with the extension csv. The path is built with
            	// File.separator so it works on any platform.
            	String start = Constants.USER_DIR + File.separator + "simulation" + File.separator + "batch";
            	File data_file = Handler.instance().getFile(start, "Simulation Results", "csv");
            	// A null file means no file was chosen, and the handler then does nothing.
            	if (data_file != null) {
            		boolean check = analyzer.m_control.loadDataFile(data_file);
            		// The one-element message array is filled only when loadDataFile reports
            		// success. popFadeWindow is called whether or not it succeeded.
            		String[] msg = new String[1];
            		if (check) { 
            			msg[0] ="Data is loaded succesfully";
            		}//end-if
            		
            		Handler.instance().popFadeWindow(msg);
            	}//end-if            	
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        bp_buttons.add(btn_Import, gridBagConstraints);

        btn_Export.setText("Export");
        btn_Export.setBackground(button_clr);
        btn_Export.setFont(button_fnt);
        btn_Export.setIcon(Handler.instance().getImage("SaveProject_.gif"));
        btn_Export.setPreferredSize(new Dimension(106, 27));
        btn_Export.setMaximumSize(new Dimension(106, 27));
        btn_Export.setMinimumSize(new Dimension(106, 27));
        btn_Export.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            	// Export first requires at least one record to be set through the popup menu;
            	// without one it shows a five-line error and stops.
            	if (!analyzer.m_control.hasSelectedRecord()) {
            		String[] msg = new String[5];
            		msg[0] = "No Recipe Data is selected/set";
            		msg[1] = "Please select appropriate record(s)";
            		msg[2] = "From the Results Data list, define";
            		msg[3] = "And set conditions. After this";
            		msg[4] = "Try again";
            		Handler.instance().popMessage(msg, "No Data Selected", "error");
            	} else {
            		// reset records whether a fresh calculation must run before exporting. Trace:
            		// no results and the user answers YES gives reset = true, so CalculateResults
            		// runs and then exportData; answering NO returns without exporting.
            		boolean reset = false;
	        		// The null test short-circuits, so isEmpty is only called on an existing
	        		// results object.
	        		if (analyzer.m_control.getResults() == null || analyzer.m_control.getResults().isEmpty()){
	        			String[] msg = new String[2];
	        			msg[0] = "No Calculated data is available";
	        			msg[1] = "Do you want to calculate it now?";
	        			int answer = Handler.instance().popConfirmDialog(msg, "Do calculations NOW?", "YES_NO", JOptionPane.QUESTION_MESSAGE);	        			
	        			// Any answer other than YES_OPTION, including closing the dialog, counts
	        			// as NO here.
	        			if (answer == JOptionPane.YES_OPTION) {
	        				reset = true;
	        			} else {
	        				return; // nothing to export
	        			} //end-if
	        			
	        		} else {
	        			String[] msg = new String[2];
	        			msg[0] = "Select YES to RE-calculate results before saving";
	        			msg[1] = "Select NO to export existing data";
	        			int answer = Handler.instance().popConfirmDialog(msg, "Re-calculate data?", "YES_NO", JOptionPane.QUESTION_MESSAGE);
	        			// In this branch, NO leaves reset false, so the existing results are
	        			// exported unchanged.
	        			if (answer == JOptionPane.YES_OPTION) {
	        				//delete old data
	        				analyzer.m_control.getResults().removeAllData();
	        				reset = true;
	        			}
	        		}//end-if
            		
	        		if (reset) {
	        			// A false result aborts the whole export with a warning, so exportData
	        			// never runs on a failed calculation.
	        			boolean run_ok = analyzer.m_control.CalculateResults();
	        			if (!run_ok) {
	        				String[] msg = new String[2]; 
	        				msg[0] = "Data Calculation was aborted";
	        				msg[1] = "Please make correction and try again";
	        				Handler.instance().popMessage(msg, "Aborted Calculation", "warning");
	        				return; // don't carry on
	        			} //end-if
	        		} //endif
        		
            		
            		boolean write_ok = analyzer.m_control.exportData();
            		// Three slots are allocated but only the first one or two are filled; the rest
            		// stay null when passed to popMessage.
            		String msg[] = new String[3];
            		
            		if (write_ok) {
            			
            			msg[0] = "Results were saved successfully";
            			// The third argument selects the popup style: "info" on success, "warning"
            			// on failure, matching the "error" used above.
            			Handler.instance().popMessage(msg, "Results Saved to File", "info");
            		} else {
            			msg[0] = "There was problem saving results to File";
            			msg[1] = "Please check the log file for details";
            			Handler.instance().popMessage(msg, "Problem Saving Data", "warning");
            		} 
            	}//end-if
            } //end actionPerformed
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        bp_buttons.add(btn_Export, gridBagConstraints);

        btn_Plot.setText("Plot");
        btn_Plot.setBackground(button_clr);
        btn_Plot.setFont(button_fnt);
        btn_Plot.setIcon(Handler.instance().getImage("small_chart.gif"));
        btn_Plot.setPreferredSize(new Dimension(106, 27));
        btn_Plot.setMaximumSize(new Dimension(106, 27));
        btn_Plot.setMinimumSize(new Dimension(106, 27));
        btn_Plot.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        bp_buttons.add(btn_Plot, gridBagConstraints);

        btn_Save.setText("Save");
        btn_Save.setBackground(button_clr);
        btn_Save.setFont(button_fnt);
        btn_Save.setIcon(Handler.instance().getImage("SaveProject_.gif"));
        btn_Save.setPreferredSize(new Dimension(106, 27));
        btn_Save.setMaximumSize(new Dimension(106, 27));
        btn_Save.setMinimumSize(new Dimension(106, 27));
        btn_Save.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        bp_buttons.add(btn_Save, gridBagConstraints);

        btn_Help.setText("Help");
        btn_Help.setBackground(button_clr);
        btn_Help.setFont(button_fnt);
        btn_Help.setIcon(Handler.instance().getImage("QuestionDialog.gif"));
        btn_Help.setPreferredSize(new Dimension(106, 27));
        btn_Help.setMaximumSize(new Dimension(106, 27));
        btn_Help.setMinimumSize(new Dimension(106, 27));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        bp_buttons.add(btn_Help, gridBagConstraints);

        // bp_buttons sits in row 0 of bp_left. weighty 1.0 gives this row all spare vertical
        // space, and anchor NORTH keeps the buttons at the top of it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        bp_left.add(bp_buttons, gridBagConstraints);

        // p_leftBottom holds the "Results Data" caption in row 0 and the scrolled results list in
        // row 1.
        p_leftBottom.setLayout(new GridBagLayout());
        
        lbl_Results.setText("Results Data");
        lbl_Results.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_Results.setPreferredSize(new Dimension(106, 27));
        lbl_Results.setMinimumSize(new Dimension(106, 27));
        lbl_Results.setMaximumSize(new Dimension(106, 27));
        lbl_Results.setHorizontalTextPosition(SwingConstants.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(20, 10, 5, 20);
        p_leftBottom.add(lbl_Results, gridBagConstraints);

        // The scroll pane's preferred and minimum size are both 130x200, so the list does not
        // shrink below that.
        sp_Results.setPreferredSize(new Dimension(130, 200));
        sp_Results.setMinimumSize(new Dimension(130, 200));
        // The list shows the controller's recipes model. Its elements are JLabels, which the
        // handlers below cast to read the recipe id from the label text.
        lst_Results.setModel(m_control.getRecipesListModel());
        lst_Results.setCellRenderer(new LabelListCellRenderer());
        lst_Results.addMouseListener(new MouseAdapter() {
            // Left empty so that all work happens on press: mousePressed fires before the click is
            // complete, which is when the popup is raised.
            public final void mouseClicked(MouseEvent evt) { }           
            
            public final void mousePressed(MouseEvent evt) {
            	int index = analyzer.lst_Results.getSelectedIndex();
            	// A right press with no selected row returns before the menu is shown.
            	if (SwingUtilities.isRightMouseButton(evt)) {
            		if (index == -1) {
            			return;
            		}
            		// Both items are enabled and then the one that would repeat the current state
            		// is disabled. Example: a row already flagged selected leaves only Uncheck
            		// enabled.
            		analyzer.mi_results_sel.setEnabled(true);
            		analyzer.mi_results_desel.setEnabled(true);
            		boolean selected = analyzer.m_control.getRecipesListModel().isSelected(index);
            		if (selected) {
            			analyzer.mi_results_sel.setEnabled(false);
            		} else {
            			analyzer.mi_results_desel.setEnabled(false);                    			
            		}                   		
                    
                    //Show popup menu
                    analyzer.pm_results.show(analyzer.lst_Results, 100, 10);
                } else {                	
                	// Any non-right press reads the selected row's label text as the recipe id,
                	// refreshes the parameter list and the variable combo for it, and enables Set
                	// Range. This branch does not test for index -1 the way the right-click branch
                	// does.
                	JLabel lbl = (JLabel) analyzer.m_control.getRecipesListModel().getElementAt(index);
                	String recipe_id = lbl.getText();
                	analyzer.m_control.updateParametersList(recipe_id);
                	analyzer.m_control.updateVariables(recipe_id);
                	analyzer.btn_SetRange.setEnabled(true);                	
                }//end-if
            }
        });
        sp_Results.setViewportView(lst_Results);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // A negative ipady shrinks the cell below the component's size. With the 200-pixel height
        // set above, the list is laid out about 180 pixels tall.
        gridBagConstraints.ipady = -20;
        gridBagConstraints.insets = new Insets(5, 10, 30, 10);
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        p_leftBottom.add(sp_Results, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // gridheight 0 is GridBagConstraints.REMAINDER, making this the last component in its
        // column.
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        bp_left.add(p_leftBottom, gridBagConstraints);

        // bp_left fills only vertically and is anchored WEST. Its weightx of 1.0 matches the split
        // pane's, so spare width is shared between the two columns, but this panel does not
        // stretch sideways to use it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 2);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        bp_base.add(bp_left, gridBagConstraints);

        // In a VERTICAL_SPLIT pane the "left" component is drawn on top and the "right" one below,
        // which is why the option panels are set as left and the tabs as right.
        split_panel.setOrientation(JSplitPane.VERTICAL_SPLIT);
        split_panel.setPreferredSize(new Dimension(700, 530));
        split_panel.setMinimumSize(new Dimension(700, 530));

        // p_top places its four titled panels in one row at gridx 0 to 3: Plot Type, Plot
        // Parameters, Constraints and Plot Info.
        p_top.setLayout(new GridBagLayout());
        p_top.setPreferredSize(new Dimension(600, 235));
        p_top.setMinimumSize(new Dimension(300, 50));

        bp_plotType.setLayout(new GridBagLayout());
        bp_plotType.setBorder(new TitledBorder("Plot Type"));
        bp_plotType.setPreferredSize(new Dimension(250, 215));
        bp_plotType.setMinimumSize(new Dimension(160, 215));

        // The plot type choices come from the controller's combo model. Selecting one triggers no
        // action in this class.
        cb_plotType.setModel(m_control.getPlotTypeComboModel());
        cb_plotType.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        bp_plotType.add(cb_plotType, gridBagConstraints);

        lbl_valueType.setText("Plot Value Types");
        lbl_valueType.setHorizontalAlignment(SwingConstants.LEFT);
        lbl_valueType.setPreferredSize(new Dimension(106, 17));
        lbl_valueType.setMinimumSize(new Dimension(106, 17));
        lbl_valueType.setMaximumSize(new Dimension(250, 17));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 5, 5);
        bp_plotType.add(lbl_valueType, gridBagConstraints);

        sp_valueType.setPreferredSize(new Dimension(150, 120));
        sp_valueType.setMinimumSize(new Dimension(130, 100));

        // The value-type list also uses a LabelListModel from the controller, which the
        // double-click handler relies on when it casts getModel().
        lst_valueType.setModel(m_control.getPlotListModel());
        lst_valueType.setCellRenderer(new LabelListCellRenderer());
        lst_valueType.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent evt) {
            	// A double click toggles the selected row's flag in the model. Example: a row with
            	// isSelected true becomes false, and a second double click sets it back. Single
            	// clicks only change the JList selection.
            	if (evt.getClickCount() == 2) {
            		int index = analyzer.lst_valueType.getSelectedIndex();
            		LabelListModel model = (LabelListModel)analyzer.lst_valueType.getModel();
            		boolean status = model.isSelected(index);
            		if (status) {
            			model.setSelected(false, index);
            		} else {
            			model.setSelected(true, index);
            		}//end-if
            	}//end-if
            }
        });
        sp_valueType.setViewportView(lst_valueType);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        bp_plotType.add(sp_valueType, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 5);
        p_top.add(bp_plotType, gridBagConstraints);

        bp_parameters.setLayout(new GridBagLayout());
        bp_parameters.setBorder(new TitledBorder("Plot Parameters"));
        bp_parameters.setPreferredSize(new Dimension(250, 215));
        bp_parameters.setMinimumSize(new Dimension(160, 215));
        
        sp_plotParameters.setPreferredSize(new Dimension(130, 150));
        sp_plotParameters.setMinimumSize(new Dimension(130, 100));

        // Same double-click toggle as the value-type list, applied to the parameter model that
        // updateParametersList refreshes when a results row is pressed.
        lst_plotParameters.setModel(m_control.getParameterListModel());
        lst_plotParameters.setCellRenderer(new LabelListCellRenderer());
        lst_plotParameters.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent evt) {
            	if (evt.getClickCount() == 2) {
            		int index = analyzer.lst_plotParameters.getSelectedIndex();
            		LabelListModel model = (LabelListModel)analyzer.lst_plotParameters.getModel();
            		boolean status = model.isSelected(index);
            		if (status) {
            			model.setSelected(false, index);
            		} else {
            			model.setSelected(true, index);
            		}//end-if
            	}//end-if
            }
        });
        sp_plotParameters.setViewportView(lst_plotParameters);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 5, 5, 5);
        bp_parameters.add(sp_plotParameters, gridBagConstraints);

        lbl_Xaxis.setText("X Axis");
        lbl_Xaxis.setHorizontalAlignment(SwingConstants.LEFT);
        lbl_Xaxis.setPreferredSize(new Dimension(250, 17));
        lbl_Xaxis.setMinimumSize(new Dimension(106, 17));
        lbl_Xaxis.setMaximumSize(new Dimension(250, 17));
        lbl_Xaxis.setHorizontalTextPosition(SwingConstants.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        bp_parameters.add(lbl_Xaxis, gridBagConstraints);

        cb_Xaxis.setMinimumSize(new Dimension(130, 27));
        // The X axis choices come from the controller; no listener logic runs on selection here.
        cb_Xaxis.setModel(m_control.getXAxisComboModel());
        cb_Xaxis.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(0, 5, 10, 5);
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        bp_parameters.add(cb_Xaxis, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 5, 10, 5);
        p_top.add(bp_parameters, gridBagConstraints);

        bp_constraints.setLayout(new GridBagLayout());
        bp_constraints.setBorder(new TitledBorder("Constraints"));

        lbl_constraintParameter.setText("Variable");
        lbl_constraintParameter.setHorizontalAlignment(SwingConstants.CENTER);
        lbl_constraintParameter.setPreferredSize(new Dimension(130, 17));
        lbl_constraintParameter.setMinimumSize(new Dimension(130, 17));
        lbl_constraintParameter.setMaximumSize(new Dimension(130, 17));
        lbl_constraintParameter.setHorizontalTextPosition(SwingConstants.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        gridBagConstraints.gridwidth = 2;
        bp_constraints.add(lbl_constraintParameter, gridBagConstraints);

        cb_constraintParamater.setMinimumSize(new Dimension(130, 26));
        cb_constraintParamater.setPreferredSize(new Dimension(130, 26));
        // The variable combo's model is the one updateVariables refills when a results row is
        // pressed, so its items are the chosen recipe's variable names.
        cb_constraintParamater.setModel(m_control.getVarComboModel());
        cb_constraintParamater.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            	// Choosing a variable fills Min and Max from the controller's range for the
            	// selected recipe. Nothing happens when no results row is selected.
            	int index = analyzer.lst_Results.getSelectedIndex();
            	
            	if (index != -1) {
	            	JLabel lbl = (JLabel) analyzer.m_control.getRecipesListModel().getElementAt(index);
	                	
	            	String recipe_id = lbl.getText();
	            	if (recipe_id != null) {
		            	String column_name = (String)analyzer.cb_constraintParamater.getSelectedItem();
		            	// The range array is read as [min, max]: range[0] goes to Min and range[1]
		            	// to Max, so the controller must return at least two elements.
		            	String[] range = analyzer.m_control.getVarRange(recipe_id, column_name);
		            	analyzer.tf_max.setText(range[1]);
		            	analyzer.tf_min.setText(range[0]);
	            	}//end-if
            	}//end-if
            }
        });

        // reuses the label's constraints, keeping its gridwidth of 2
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 10, 15, 10);
        bp_constraints.add(cb_constraintParamater, gridBagConstraints);

        lbl_min.setText("Min");
        lbl_min.setHorizontalAlignment(SwingConstants.LEFT);
        lbl_min.setPreferredSize(new Dimension(40, 17));
        lbl_min.setMinimumSize(new Dimension(40, 17));
        lbl_min.setMaximumSize(new Dimension(40, 17));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // gridwidth is set back to 1 explicitly so Min and its field sit in columns 0 and 1, under
        // the two-column variable combo.
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.insets = new Insets(5, 10, 5, 0);
        bp_constraints.add(lbl_min, gridBagConstraints);

        tf_min.setPreferredSize(new Dimension(80, 26));
        tf_min.setMinimumSize(new Dimension(80, 26));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        bp_constraints.add(tf_min, gridBagConstraints);

        lbl_max.setText("Max");
        lbl_max.setHorizontalAlignment(SwingConstants.LEFT);
        lbl_max.setPreferredSize(new Dimension(40, 17));
        lbl_max.setMinimumSize(new Dimension(40, 17));
        lbl_max.setMaximumSize(new Dimension(40, 17));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(5, 10, 5, 0);
        bp_constraints.add(lbl_max, gridBagConstraints);

        tf_max.setPreferredSize(new Dimension(80, 26));
        tf_max.setMinimumSize(new Dimension(80, 26));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        bp_constraints.add(tf_max, gridBagConstraints);

        btn_SetRange.setText("Set Range");
        btn_SetRange.setBackground(button_clr);
        btn_SetRange.setFont(button_fnt);
        btn_SetRange.setIcon(Handler.instance().getImage("cache.gif"));
        btn_SetRange.setPreferredSize(new Dimension(130, 27));
        btn_SetRange.setMaximumSize(new Dimension(130, 27));
        btn_SetRange.setMinimumSize(new Dimension(130, 27));
        // Set Range sends the triple [variable name, Min text, Max text] for the selected results
        // record. The text is passed as typed, without parsing or checking here.
        btn_SetRange.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            	String[] var_range = new String[3];
            	var_range[0] = (String)analyzer.cb_constraintParamater.getSelectedItem();
            	var_range[1] = analyzer.tf_min.getText();
            	var_range[2] = analyzer.tf_max.getText();
            	// A press with no results row selected returns quietly, and no constraint is
            	// stored.
            	Object value = analyzer.lst_Results.getSelectedValue();
            	if (value == null) {
            		return;
            	}
            	// The record id is the JLabel text, the same key used by the variable range lookup
            	// above.
            	String record_id = ((JLabel)value).getText();
            	analyzer.m_control.setConstraint(record_id, var_range);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        // Spans both columns so the button centres under the Min/Max label and field pairs.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 10, 15, 10);
        bp_constraints.add(btn_SetRange, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 5, 10, 5);
        p_top.add(bp_constraints, gridBagConstraints);

        bp_plotInfo.setLayout(new GridBagLayout());
        bp_plotInfo.setBorder(new TitledBorder("Plot Info"));

        lbl_title.setText("Plot Title");
        lbl_title.setHorizontalAlignment(SwingConstants.LEFT);
        lbl_title.setPreferredSize(new Dimension(130, 17));
        lbl_title.setMinimumSize(new Dimension(130, 17));
        lbl_title.setMaximumSize(new Dimension(130, 17));


        // Each Plot Info label and field gets ipadx 10, widening it beyond its preferred size.
        // Example: a 130-pixel field is laid out 140 pixels wide. Rows alternate label and field
        // from 0 to 7.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        bp_plotInfo.add(lbl_title, gridBagConstraints);

        tf_plotTitle.setPreferredSize(new Dimension(130, 26));
        tf_plotTitle.setMinimumSize(new Dimension(130, 26));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        bp_plotInfo.add(tf_plotTitle, gridBagConstraints);

        lbl_xTitle.setText("X Axis Title");
        lbl_xTitle.setPreferredSize(new Dimension(130, 17));
        lbl_xTitle.setMinimumSize(new Dimension(130, 17));
        lbl_xTitle.setMaximumSize(new Dimension(200, 17));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        bp_plotInfo.add(lbl_xTitle, gridBagConstraints);

        tf_xTitle.setPreferredSize(new Dimension(130, 26));
        tf_xTitle.setMinimumSize(new Dimension(130, 26));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        bp_plotInfo.add(tf_xTitle, gridBagConstraints);

        lbl_yTitle.setText("Y Axis Title");
        lbl_yTitle.setPreferredSize(new Dimension(130, 17));
        lbl_yTitle.setMinimumSize(new Dimension(130, 17));
        lbl_yTitle.setMaximumSize(new Dimension(200, 17));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        bp_plotInfo.add(lbl_yTitle, gridBagConstraints);

        tf_yTitle.setPreferredSize(new Dimension(130, 26));
        tf_yTitle.setMinimumSize(new Dimension(130, 26));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        bp_plotInfo.add(tf_yTitle, gridBagConstraints);

        lbl_legend.setText("Series Name (Legend)");
        lbl_legend.setPreferredSize(new Dimension(130, 17));
        lbl_legend.setMinimumSize(new Dimension(130, 17));
        lbl_legend.setMaximumSize(new Dimension(200, 17));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        bp_plotInfo.add(lbl_legend, gridBagConstraints);

        tf_legend.setPreferredSize(new Dimension(130, 26));
        tf_legend.setMinimumSize(new Dimension(130, 26));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        bp_plotInfo.add(tf_legend, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 5, 10, 10);
        p_top.add(bp_plotInfo, gridBagConstraints);

        split_panel.setLeftComponent(p_top);

        // The tab area is held to 200 pixels tall. Its maximum width of 32767 (Short.MAX_VALUE)
        // leaves the width effectively unbounded.
        tabPanel_Bottom.setPreferredSize(new Dimension(300, 200));
        tabPanel_Bottom.setMinimumSize(new Dimension(300, 200));
        tabPanel_Bottom.setMaximumSize(new Dimension(32767, 200));
        split_panel.setRightComponent(tabPanel_Bottom);

        // The split pane takes column 1 for the full height (gridheight REMAINDER) and fills both
        // directions, so it grows with the dialog.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 2, 5, 5);
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        bp_base.add(split_panel, gridBagConstraints);

        // JDialog's content pane uses BorderLayout by default, so CENTER lets bp_base take all of
        // the dialog's space.
        getContentPane().add(bp_base, java.awt.BorderLayout.CENTER);

        // Sizes the dialog to its components' preferred sizes, which is why so many preferred
        // sizes are set above. It must run after every component has been added.
        pack();
    }

    public static void main(String args[]) {
    	
    	// Logging is configured before any dialog code runs, so Handler messages during loading
    	// can be logged.
    	Handler.instance().configureLog();
        // An invisible JFrame acts only as the owner that the Frame-based constructor needs.
        Frame frame = (Frame)new JFrame();
        PseAnalyzer panal = new PseAnalyzer(frame, true);
        // show() makes the modal dialog visible and blocks here until it is hidden, as
        // setVisible(true) does.
        panal.show();
    }

    // Variables declaration                 
    private JPanel bp_base;
    private JPanel bp_buttons;
    private JPanel bp_constraints;
    private JPanel bp_left;
    private JPanel bp_parameters;
    private JPanel bp_plotInfo;
    private JPanel bp_plotType;
    private JButton btn_Cancel;
    private JButton btn_Import;
    private JButton btn_Plot;
    private JButton btn_Export;
    private JButton btn_Help;
    private JComboBox cb_Xaxis;
    private JComboBox cb_constraintParamater;
    private JComboBox cb_plotType;
    private JButton btn_Save;
    private JLabel lbl_Results;
    private JLabel lbl_Xaxis;
    private JLabel lbl_constraintParameter;
    private JLabel lbl_max;
    private JLabel lbl_min;
    private JButton btn_SetRange;
    private JLabel lbl_title;
    private JLabel lbl_valueType;
    private JLabel lbl_xTitle;
    private JLabel lbl_yTitle;
    /**
     * Raw JList whose elements are JLabels from the controller's recipes model. Its selected index
     * is the shared key read by the popup, constraint and Set Range handlers.
     */
    private JList lst_Results;
    /**
     * Shown only by a right press on the results list, at a fixed offset of (100, 10) within the
     * list rather than at the pointer.
     */
    private JPopupMenu pm_results;
    private JMenuItem mi_results_sel;
    private JMenuItem mi_results_desel;
    private JList lst_plotParameters;
    private JList lst_valueType;
    private JPanel p_leftBottom;
    private JPanel p_top;
    private JScrollPane sp_Results;
    private JScrollPane sp_plotParameters;
    private JScrollPane sp_valueType;
    private JSplitPane split_panel;
    private JTabbedPane tabPanel_Bottom;
    /**
     * Filled from getVarRange when a variable is chosen and read back as free text by Set Range.
     */
    private JTextField tf_max;
    private JTextField tf_min;
    private JTextField tf_plotTitle;
    private JTextField tf_xTitle;
    private JTextField tf_yTitle;
    
    private JLabel lbl_legend;
    private JTextField tf_legend;
    // End of variables declaration                 
    
}
