/*
 * A Swing panel that summarises the configured calculation, starts the error calculation on a
 * background thread and reports its progress. The constructor builds the widgets and then renders
 * an HTML synopsis from the PseWizardCntl singleton's film stack, result conditions, spectra
 * definition and calculation conditions. The Start button asks the controller to validate, then
 * startCalculation creates the calculation and puts its result set into a table model that it
 * shares with the controller. It then launches the calculation thread and, after a one-second
 * pause, an updateRunner thread that refreshes the bars and table on the event thread until every
 * row is done. Stop sets a flag that the update thread checks; Reset clears the controller state
 * and the bars.
 */
package lordano.pse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.core.Math.Variable;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.table.CalcResultTableCellRenderer;
import lordano.utils.table.MaterialTableCellRenderer;

/**
 * This is Wizard_CalculationsPanel indicating the progress of PSE Calculations
 *
 */
public class Wizard_CalculationsPanel extends JPanel {
		
	/**
	 * Controller singleton that supplies every condition shown here and is handed both table
	 * models, so other wizard code can reach them.
	 */
	private PseWizardCntl m_control;

	/**
	 * Read from Handler once, at construction; applied to all three buttons and to both table
	 * headers.
	 */
	private Color button_clr = Handler.instance().getButtonBackground();
	private Font button_fnt = Constants.buttons_font;
	private String icons_dir = Constants.icons_directory;
	private Font title_fnt = Constants.title_font;
	private Font list_fnt = Constants.list_font;
	
	/**
	 * Cleared when a calculation starts and set by Stop or by the end of the update thread;
	 * isCompleted reports it.
	 */
	private boolean m_calComplete = false;
	
	/**
	 * Replaced on each startCalculation; Stop forwards its request to whichever calculation was
	 * started last.
	 */
	PseWizardCntl.ErrorCalculation errCalc;
	
	/**
	 * Written on the event thread by Stop and cleared by Reset; the update thread returns as soon
	 * as it sees it set.
	 */
	private boolean stopCalculation = false;
    /** Creates new form Wizard_CalculationsPanel */
    public Wizard_CalculationsPanel() {
    	// Must be obtained before initComponents, which registers the metrics table model with the
    	// controller.
    	m_control = PseWizardCntl.instance();
        // Widgets must exist first, because initSynopsys writes its HTML into the editor pane
        // created here.
        initComponents();
        initSynopsys();
    }

    /**
     * Builds the whole synopsis as one HTML string and replaces the pane text, so calling it again
     * refreshes the summary from the controller's current state.
     */
    public void initSynopsys() {

    	FilmStack fs;
    	StringBuffer sb = new StringBuffer();
    	
    	fs = m_control.getFilmstack();
    	ResultsConditions results_cond = m_control.getResultConditions();
    	
    	// A single h4 block is opened here and closed only after the point count at the end.
    	sb.append("<h4 align=left><b>Filmstack: </b><em>" + fs.getName() + "</em><br>");
    	
    	// get Calculated Parameters
    	ArrayList calcParameters = fs.getCalcParameters();
    	sb.append("<b>Calculated Parameters: </b><br>");
    	// Without aggregation, each calculated parameter carries its own spec percentage or a NO
    	// SPEC SET note; with aggregation, only names are listed and the specs appear in the next
    	// section.
    	for ( int j = 0; j < calcParameters.size(); j++ ) {
    		Parameter c = (Parameter) calcParameters.get(j);
    		String cName = c.getName();
    		if ( !results_cond.isAggregate() ){
    			if ( results_cond.containsParameter(cName) )
    				sb.append("<em>" + cName + "[" + results_cond.getConstraintValue(cName) + " %]</em><br>");
    			else
    				sb.append("<em>" + cName + "[ NO SPEC SET] </em><br>");
    		}
    		else {
    			sb.append("<em>" + cName +  "</em><br>");    	    				
    		}
    	}
    	
    	// In aggregate mode the specs come from the result conditions' own name set, which need
    	// not match the film stack's calculated parameters.
    	if( results_cond.isAggregate() ) {
        	sb.append("<b>Displayed Parameters: </b><br>");
        	Set<String> set = results_cond.getCalcParamNames();
        	Iterator<String> it = set.iterator();
        	while ( it.hasNext() ){
        		String cName = it.next();
        		sb.append("<em>" + cName + "[" + results_cond.getConstraintValue(cName) + " %]</em><br>");
        	}
        }
    	// get variables 
    	int numPoints = 0;
    	sb.append("<b>Variable Parameters: </b><br>");
    	Variable[] variables = results_cond.getVariables();
    	// Each variable shows its signed range, label and point count, and its count is folded
    	// into the total grid size.
    	for ( int i = 0; i < variables.length; i++ ) {
    		sb.append("<em>"+ variables[i].getName() + "[" + variables[i].getMinSignValue() + " - " + variables[i].getMaxSignValue() + 
    				variables[i].getLabel() + "] " 	+ variables[i].numPoints + "</em><b> Pts." + "</b><br>"); 
    		// The first count is added because multiplying the starting zero would stay zero;
    		// counts of 10, 5 and 4 give 10, then 50, then 200. With no variables the total stays
    		// 0.
    		if (numPoints == 0 ) numPoints += variables[i].numPoints;
       		else  numPoints *= variables[i].numPoints;  		
    	}
    	   
    	
    	SpecDefinition definition = m_control.getDefinition();
    	
    	Set sKeys = definition.getNamesSet();
    	sb.append("<b>Measured Spectra: </b><br>");
    	
    	// One block per named spectrum set: the swept variable with range and unit, the fixed
    	// variable with its single value, the measured quantities and the noise type.
    	Iterator it = sKeys.iterator();
    	while ( it.hasNext() ) {
    		String sName = (String) it.next();
    		sb.append(" <b>" + sName + ":</b><br>");
    		SpecDefinition.SpecSet st = definition.getSpecSet(sName);
    		Variable v = st.getVariable();
    		// The unit label is picked by using getUnit as an index into the getUnits array.
    		sb.append("  <em>" + v.getName() + "</em>" + " [" + v.getMinSignValue() + "-" + v.getMaxSignValue() + "]" + v.getUnits()[v.getUnit()] +	",");
    		sb.append(" <em>" + v.numPoints+ " Pts." + "</em><br>");
    	
    		v = st.getFixedVariable();
    		sb.append("  <em>" + v.getName() +  "</em> " + v.getMinSignValue() + v.getUnits()[v.getUnit()] + "<br>");
    		sb.append(" <em>Measured Parameters: </em><br>");
    		// Entries are indices into ElliPt.Label, and each one, the last included, is followed
    		// by a comma.
    		int set[] = st.getMeasList();
    		for ( int i = 0; i < set.length; i++ ) 
    			sb.append("  " + ElliPt.Label[set[i]] + ",");
    		sb.append("<br>");   
    		String nType = st.getDistribution().toString();
    		sb.append(" <b>Noise Type: </b><em>" + nType + "</em><br>");    		
    	}
    	
    	
    	CalcConditions calc_cond = m_control.getCalcConditions();
    	// The estimate-type code is divided by ten and reduced by one to index the label array, so
    	// a code of 20 selects the label at index 1.
    	sb.append("<b>Estimate Type: </b><em> " + 
    			CalcConditions.EstTypeLabel[calc_cond.getEstimateType()/10 - 1] + "</em><br>");
    	// The confidence setting is an index into the chi-square confidence labels kept in
    	// Constants.
    	sb.append("<b>Estimate Confidence: </b><em> " + 
    			Constants.Chi_CL_Label[calc_cond.getConfidenceIndex()] + "</em><br>");    	
    	
    	sb.append("<b>Number Of Trials: </b><em> " + 
    			calc_cond.getTrials()+ "</em><br>");
    	
    	sb.append("<b>Number Of Points: </b><em> " + 
    			numPoints+ "</em></h4>");
    	
    	// Renders as markup because initComponents set the pane's content type to text/html.
    	ep_synopsys.setText(sb.toString());
    	
 
	}

	/**
	 * Marks the run complete and enables saving without waiting for the update thread, which
	 * returns at its next flag check and skips the metrics step.
	 */
	public void btn_StopActionPerformed(java.awt.event.ActionEvent evt) {
        stopCalculation = true;
        errCalc.stopCalculation();
        btn_Reset.setEnabled(true);
        m_control.enableSave(true);
        m_calComplete = true;
        btn_Stop.setEnabled(false);
	}

	/**
	 * Returns the panel to its ready state: both bars go to zero, the controller drops its
	 * results, Start is enabled again and saving is disabled.
	 */
	public void btn_ResetActionPerformed(java.awt.event.ActionEvent evt) {
		btn_Calculation.setEnabled(true);
		pb_dataGeneration.setValue(0);
		pb_dataEstimation.setValue(0);
		m_control.clearAll();
		btn_Calculation.setEnabled(true);
		btn_Reset.setEnabled(false);
		m_control.enableSave(false);
		stopCalculation = false;
	}

	/**
	 * Validation reports missing items as one period-separated string; on failure the calculation
	 * is not started and Start stays enabled.
	 */
	private void btn_CalculationActionPerformed(java.awt.event.ActionEvent evt) {
			
		StringBuffer missing = new StringBuffer();
		
		if ( !m_control.validateBeforeCalculation(missing) ) {
			// The message array is one longer than the token count so that a header line fits
			// first; "Filmstack.Spectra" gives two tokens and a three-line message.
			StringTokenizer st = new StringTokenizer(missing.toString(), ".");
			int nTokens = st.countTokens() + 1;
			String msg[] = new String[nTokens];
			msg[0] = "Following information is missing:";
			int i = 1;
			while ( st.hasMoreTokens()) {
				String token = st.nextToken();
				msg[i++] = token;
			}
			Handler.instance().popMessage(msg, "Calculation can NOT be started", "error");
			return;
		}
		
		// Start is disabled before launching so that a second click cannot start a parallel run;
		// only Reset enables it again.
		btn_Calculation.setEnabled(false);

		startCalculation();
		
		
	}


	public boolean isCompleted(){
		return m_calComplete;
	}
	

	/**
	 * Order matters: the calculation must exist before its result set can back the table, and the
	 * table must hold that model before the update thread starts refreshing it.
	 */
	public void startCalculation() {
	    m_calComplete = false;
		
		// Stop becomes usable only once a calculation is about to exist.
		btn_Stop.setEnabled(true);
		
		// start calculation process
		errCalc = m_control.prepareCalculations();
		
		// prepare Results Table
		ErrorsResultSet errResSet = errCalc.getResults();
		
		// create table model and update it
		// it's SHARED between ErrCalculation thread and the table ( and the updateThread ) 
		// so updateThread can update the table
		CalcResultTableModel crtm = new CalcResultTableModel(errResSet);
		// The same model instance goes to both the table and the controller, and the calculation
		// writes into its result set.
		tbl_results.setModel( crtm );
		m_control.setResultsTableModel(crtm);
		tbl_results.setDefaultRenderer(Object.class, new CalcResultTableCellRenderer());
		// Replacing the placeholder model changes the column set, so the structure event makes the
		// table rebuild its columns before the repaint.
		crtm.fireTableStructureChanged();
		tbl_results.updateUI();
		
		// now can start calculations thread  
		Thread calThread = new Thread(errCalc);
		calThread.setName("PSEcalc_thread");
		// The calculation thread runs the ErrorCalculation's run method while this method goes on
		// to set up progress reporting.
		calThread.start();
		
	    // start updating the progress thread

        // this pause gives the error calculation thread time to start 
        // and set up the progress information
        try {
                // When the sleep is interrupted, a message is printed and the update thread is
                // started anyway.
                Thread.currentThread().sleep(1000);
        }
        catch (InterruptedException e) { System.out.println("Sleep is interrupted"); }

	    
		// The runner's constructor sets both bars' range on this calling thread, before the new
		// thread polls anything.
		Thread updateThread = new Thread( new updateRunner( errCalc, crtm ) );
		updateThread.setName("Update_Thread");
		updateThread.start();
		// can return from here
		
	}
	
   
// updateRunner uses calculation table's data model for updating counts
// it will be only able to iterate through all cells when calculation is finished
public class updateRunner implements Runnable {

	private PseWizardCntl.ErrorCalculation errorCalculation;
	/**
	 * Point count taken from the calculation at construction; it is the maximum of both bars and
	 * the bound of the polling loop.
	 */
	private int totalPoints;
	private CalcResultTableModel tableModel;
	/**
	 * True until the generated count reaches the total, after which the generation bar is held at
	 * 100% and no longer polled.
	 */
	private boolean generating;
	// Set on the event thread by the refresh in run and read back by the loop there.
	private int lastRow = 0;
	/**
	 * Generated point count read on the event thread during the latest refresh.
	 */
	private int gPoints = 0;
	
	/**
	 * Both bars start at zero with a painted "0%" string; their maximum is the calculation's
	 * total, so percentages are points done over that total.
	 */
	public updateRunner( PseWizardCntl.ErrorCalculation eC, CalcResultTableModel ttm ) {
		
		totalPoints = eC.getTotalNumPoints();
		tableModel = ttm;
		errorCalculation = eC;
		generating = true;
		
		// prepare progress bars
		pb_dataGeneration.setMaximum(totalPoints);
		pb_dataGeneration.setString("0%");
		pb_dataGeneration.setStringPainted(true);
		pb_dataEstimation.setMaximum(totalPoints);
		pb_dataEstimation.setString("0%");
		pb_dataEstimation.setStringPainted(true);
		pb_dataGeneration.setMinimum(0);
		pb_dataEstimation.setMinimum(0);
		
	}
	
	/**
	 * Runs in two phases: refresh every three seconds until the table's last updated row reaches
	 * the final index, then poll each second until the model reports completion, then publish the
	 * metrics.
	 */
	public void run() {
		System.out.println ("Started update thread");
		
		// go in loop until all rows are updated !!!! 
		while ( (tableModel.getLastUpdatedRow()) + 1 < totalPoints ) {
			
			// The bars and the table are refreshed on the event thread; this thread waits for it.
			onEventThread(() -> {
			// While generating, the bar shows the generated count as a percentage; a count of 250
			// out of 1000 gives a fraction of 0.25 and a value of 25 before it is trimmed by
			// UtilsLeo.
			if (generating ) {				
				gPoints = errorCalculation.getGeneratedPoints(); 
				if (gPoints < totalPoints) {
					pb_dataGeneration.setValue(gPoints);
					pb_dataGeneration.setString(UtilsLeo.trimDoubleToString(100.0 * pb_dataGeneration.getPercentComplete(), 2) + "%");				
				}
				else {
					// boost up progress bar to 100%
					pb_dataGeneration.setValue(totalPoints);
					pb_dataGeneration.setString("100%");
					// When generation finishes, the whole table is told its data changed so that
					// every row is redrawn once.
					tableModel.fireTableDataChanged();
					generating = false;
				}
				
			}
				
				
			// ask table to update data
			tableModel.currentUpdate();
			
			// can generate new events for the progress bar here
			lastRow = tableModel.getLastUpdatedRow();
			// The row index is zero-based, so one is added to get rows done; a last row of 499 out
			// of 1000 points puts the bar at 500, or 50%.
			pb_dataEstimation.setValue(lastRow+1);
			pb_dataEstimation.setString(UtilsLeo.trimDoubleToString(100.0 * pb_dataEstimation.getPercentComplete(), 2) + "%");
			});
			
			// Checked after each refresh; returning here skips the metrics update, so the state
			// Stop set is the final one.
			if ( stopCalculation ) {
				return;
			}
		
			if ( lastRow < totalPoints ) {
				try {
					// Pauses this worker, not the event thread, between refreshes.
					Thread.currentThread().sleep(3000);
				}
				catch (InterruptedException e) { ; }
			}
		}
		
		// wait for the final update of a table here
		while ( !tableModel.isCalcCompleted() ) {
			// Every row may already be updated while the model is not yet complete, so this second
			// loop waits for the completion flag.
			try {
				Thread.currentThread().sleep(1000);
			}
			catch (InterruptedException e) {}
		}
		
		// The final step runs on the event thread because it changes the metrics table and the
		// buttons.
		onEventThread(() -> {
		// The cast holds because initComponents installs a MetricResultsTableModel in this table.
		MetricResultsTableModel model = (MetricResultsTableModel) tbl_metrics.getModel();
		model.setData( errorCalculation.getSplitMetrics() );
		
		// detach errorCalculation
		errorCalculation = null;
		
		// Ends in the same button and save state as Stop, so both ways of finishing leave Reset
		// available.
		btn_Reset.setEnabled(true);
		m_control.enableSave(true);
		m_calComplete = true;
		btn_Stop.setEnabled(false);
		});
	}
	
	/** Runs r on the event thread and waits for it; what r throws ends this thread as before. */
	private void onEventThread(Runnable r) {
		// invokeAndWait blocks this worker until the task has run, so values the task writes, such
		// as lastRow, can be read right after; it must not be called from the event thread itself.
		try {
			SwingUtilities.invokeAndWait(r);
		}
		catch (InterruptedException e) { ; }
		catch (java.lang.reflect.InvocationTargetException e) { throw new RuntimeException(e.getCause()); }
	}
	
}
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the layout: a progress box at top left, the synopsis at top right, the results
        // table below left and the metrics box below right.
        GridBagConstraints gridBagConstraints;

        p_calcProgress = new javax.swing.JPanel();
        btn_Calculation = new javax.swing.JButton();
        btn_Reset = new javax.swing.JButton();
        btn_Stop = new javax.swing.JButton();
        pb_dataGeneration = new javax.swing.JProgressBar();
        pb_dataEstimation = new javax.swing.JProgressBar();
        lbl_dataGeneration = new javax.swing.JLabel();
        lbl_dataEstimation = new javax.swing.JLabel();
        bp_synopsys = new javax.swing.JPanel();
        ep_synopsys = new javax.swing.JEditorPane();
        sp_synopsys = new javax.swing.JScrollPane();
        bp_results = new javax.swing.JPanel();
        sp_table = new javax.swing.JScrollPane();
        tbl_results = new javax.swing.JTable();
        sp_metrics = new javax.swing.JScrollPane();
        tbl_metrics = new javax.swing.JTable();

        setLayout(new java.awt.GridBagLayout());

        setBorder(new javax.swing.border.TitledBorder(null, "Performance Calculation", javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.ABOVE_TOP));
        // Inside the progress box the three buttons share row 0, labels sit in rows 1 and 3, and
        // the bars fill rows 2 and 4 across all columns.
        p_calcProgress.setLayout(new java.awt.GridBagLayout());

        p_calcProgress.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(153, 153, 153)));
        btn_Calculation.setText("Start Calculation");
        btn_Calculation.setBackground(button_clr);
        btn_Calculation.setFont(button_fnt);
        btn_Calculation.setIcon(Handler.instance().getImage("GreenFlag.gif"));
        
        btn_Calculation.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_CalculationActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(20, 10, 0, 10);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;

        p_calcProgress.add(btn_Calculation, gridBagConstraints);

        btn_Reset.setText("Reset Results");
        btn_Reset.setBackground(button_clr);
        btn_Reset.setFont(button_fnt);
        // Reset stays disabled until a calculation has been stopped or has finished.
        btn_Reset.setEnabled(false);
        btn_Reset.setIcon(Handler.instance().getImage("RedFlag.gif"));
        btn_Reset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_ResetActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
  
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(20, 10, 0, 10);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        p_calcProgress.add(btn_Reset, gridBagConstraints);

        btn_Stop.setText("Stop Calculation");
        btn_Stop.setBackground(button_clr );
        btn_Stop.setFont(button_fnt);
        // Stop is enabled only by startCalculation.
        btn_Stop.setEnabled(false);
        btn_Stop.setIcon(Handler.instance().getImage("Stop.png"));
        
        btn_Stop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_StopActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(20, 10, 0,  10);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        
        p_calcProgress.add(btn_Stop, gridBagConstraints);
        
        // With horizontal fill and weight 1 the bars stretch with the panel; the 300-pixel minimum
        // keeps them readable.
        pb_dataGeneration.setMaximumSize(new java.awt.Dimension(32767, 20));
        pb_dataGeneration.setMinimumSize(new java.awt.Dimension(300, 20));
        pb_dataGeneration.setPreferredSize(new java.awt.Dimension(400, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 10);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        p_calcProgress.add(pb_dataGeneration, gridBagConstraints);

        pb_dataEstimation.setMaximumSize(new java.awt.Dimension(32767, 20));
        pb_dataEstimation.setMinimumSize(new java.awt.Dimension(300, 20));
        pb_dataEstimation.setPreferredSize(new java.awt.Dimension(400, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 20, 10);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        p_calcProgress.add(pb_dataEstimation, gridBagConstraints);

        lbl_dataGeneration.setText("Data Generation Progress");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(20, 20, 5, 20);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;

        p_calcProgress.add(lbl_dataGeneration, gridBagConstraints);

        lbl_dataEstimation.setText("Estimate Calculation Progress");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 5, 20);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        p_calcProgress.add(lbl_dataEstimation, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(15, 20, 5, 5);
        add(p_calcProgress, gridBagConstraints);

        bp_synopsys.setLayout(new java.awt.GridBagLayout());

        bp_synopsys.setBorder(new javax.swing.border.TitledBorder("Conditions Synopsys"));
        ep_synopsys.setEditable(false);
        // Needed so the markup built by initSynopsys is rendered rather than shown as text.
        ep_synopsys.setContentType("text/html");
        
        sp_synopsys.setMinimumSize(new Dimension(200, 200));
        sp_synopsys.setPreferredSize(new Dimension(200, 200));
        sp_synopsys.setViewportView(ep_synopsys);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
        bp_synopsys.add(sp_synopsys, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(8, 5, 5, 10);
        gridBagConstraints.weightx = 1.0;
        add(bp_synopsys, gridBagConstraints);

        bp_results.setLayout(new java.awt.GridBagLayout());
        bp_results.setBorder(new TitledBorder("Results"));

        // add validated results box
        
        sp_metrics.setPreferredSize( new Dimension (200, 200));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        bp_results.add(sp_metrics, gridBagConstraints);
        
        
        tbl_metrics.getTableHeader().setBackground(button_clr);
		tbl_metrics.getTableHeader().setFont(title_fnt );
		tbl_metrics.getTableHeader().setPreferredSize(new java.awt.Dimension(200, 30));
		tbl_metrics.setDefaultRenderer(Object.class, new MaterialTableCellRenderer("Error"));
		// The metrics model is created once here and shared with the controller; the update thread
		// later fills it with the split metrics.
		tbl_metrics.setModel( new MetricResultsTableModel() );
		m_control.setMetricsTableModel((MetricResultsTableModel)tbl_metrics.getModel());
		sp_metrics.setViewportView(tbl_metrics);
        
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 10, 10);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(bp_results, gridBagConstraints);

        sp_table.setMinimumSize(new Dimension(400, 200));
        sp_table.setPreferredSize(new Dimension(453, 200));
        tbl_results.getTableHeader().setBackground(button_clr);
		tbl_results.getTableHeader().setFont(title_fnt );
		tbl_results.getTableHeader().setPreferredSize(new java.awt.Dimension(453, 30));
        // Placeholder four-by-four model shown until startCalculation installs the real results
        // model.
        tbl_results.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        sp_table.setViewportView(tbl_results);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 10, 5);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(sp_table, gridBagConstraints);

    }
	

    // Variables declaration
    private javax.swing.JProgressBar pb_dataGeneration;
    private javax.swing.JScrollPane sp_table;
    private javax.swing.JProgressBar pb_dataEstimation;
    private javax.swing.JTable tbl_results;
    private javax.swing.JTable tbl_metrics;
    private javax.swing.JScrollPane sp_metrics;
    private javax.swing.JLabel lbl_varParamNames;
    private javax.swing.JLabel lbl_totalNumPts;
    private javax.swing.JLabel lbl_dataEstimation;
    private javax.swing.JButton btn_Calculation;
    private javax.swing.JButton btn_Reset;
    private javax.swing.JButton btn_Stop;
    private javax.swing.JPanel bp_results;
    private javax.swing.JPanel bp_synopsys;
    private javax.swing.JEditorPane ep_synopsys;
    private javax.swing.JScrollPane sp_synopsys;
    private javax.swing.JLabel lbl_dataGeneration;
    private javax.swing.JPanel p_calcProgress;
    // End of variables declaration
    
}
