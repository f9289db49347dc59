/*
 * Shows a Swing frame that plots one intensity-versus-wavelength series per spectrometer and
 * exposes its chart data models to a polling runner. The constructor calls buildChart to fill
 * m_chartModel and create the chart panel, then adds that panel and the menu. Menu actions open
 * the condition and correction dialogs, save spectra, apply an offset, and can rebuild the chart
 * with a second standard-deviation series per spectrometer on a right-hand axis. When that rebuild
 * happens, the frame fires the STATISCTICS_CHART property change. Actions set the volatile
 * m_isSuspendedRunner flag, wait briefly, then clear it, so a runner that reads isRunnerSuspended
 * pauses acquisition while settings change.
 */
package lordano.io;

import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.chart2D.Axis2DX;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.BoxZoomer;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.ConnectedSeries;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.legend.Legend;
import lt.monarch.chart.mapper.ScrollableMathAxisMapper;
import lt.monarch.chart.marker.SimpleMarkerBase;
import lt.monarch.chart.view.LabeledChart;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import lordano.utils.Handler;
import lordano.utils.SliderIntensityPanel;
import lordano.utils.UtilsLeo;
import lordano.utils.chart.MarkerSelector;
import lordano.utils.chart.PrintableChartPanel;
import lordano.utils.chart.SeriesRing;
import lordano.utils.chart.SignalMonitorChartDataModel;
import lordano.utils.chart.SignalMonitorChartStatDataModel;
import lordano.utils.chart.TFCScrollMathAxisMapper;
import lordano.utils.config.ConfigurationManager;
import lordano.utils.parse.MeasIntesityFileWriter;

/**
 * Implements setSpectrometerStatus, which passes readiness to whichever settings dialogs or panels
 * are open.
 */
public class SignalMonitorDialog extends JFrame implements UpdatebleChartMonitor{
	private static final long serialVersionUID = -2004059548198688056L;
	private PrintableChartPanel m_chartPanel;
    /**
     * One signal model per spectrometer, in the same order as the spectrometer array, so an index
     * here is also a spectrometer index. The s.d. action replaces the array with new models.
     */
    SignalMonitorChartDataModel[] m_chartModel;
    /**
     * Stays null until "Add s.d. chart" runs. getChartModel and that action both test for null to
     * tell whether the s.d. series exist.
     */
    SignalMonitorChartStatDataModel[] m_statModel;
    private SignalOffsetPanel m_offsetPanel;
    public static final String STATISCTICS_CHART = "stat_chart";
    /**
     * Volatile because it is written on the event dispatch thread and read by the runner on its
     * worker thread.
     */
    volatile boolean m_isSuspendedRunner;
    /**
     * Ten colours used in turn by ColorCycler. The eleventh series starts again at blue.
     */
    protected static final Color[] m_color = { Color.blue, 
        Color.darkGray, 
        Color.black, 
        Color.red, 
        Color.cyan, 
        Color.orange, 
        Color.green, 
        Color.magenta, 
        Color.pink,
        Color.yellow
    };
    
    /**
     * Kept so that a second menu click brings the open dialog to the front instead of creating
     * another one. setSpectrometerStatus also uses it to forward readiness.
     */
    private MesConditionsDialog m_condDialog;
    private CorrectionDialog m_corrDialog;
    
	/**
	 * buildChart must run before m_chartPanel is used, because it is what creates the panel.
	 */
	public SignalMonitorDialog(Frame owner, boolean isModal, SpectrometerHdw[] spectrometers) {
		setIconImage(Handler.instance().getFrameIcon());
		setTitle("Signal Monitor");
		//
		this.buildChart(spectrometers);
		final SignalMonitorDialog contextDlg = this;
		// Adding listener
		addWindowListener(new WindowAdapter() {
			// Disposing makes isDisplayable false, which is the condition that ends the runner's
			// acquisition loop.
			public final void windowClosing(WindowEvent e) {
				contextDlg.setVisible(false);
				contextDlg.dispose();
			}
		});
		((JPanel) contextDlg.getContentPane()).setLayout(new BorderLayout());
		// 300x300 is only the preferred size for pack. setVisible later resizes and centres the
		// frame.
		this.m_chartPanel.setPreferredSize(new Dimension(300, 300));
		contextDlg.getContentPane().add(m_chartPanel);
		this.buildMenu();
		this.pack();
	}
	
	/**
	 * to be used for synchronization
	 * 
	 * @param isSuspended
	 */
	public void setSuspendRunner(boolean isSuspended) {
		this.m_isSuspendedRunner=isSuspended;
	}
	
    /**
     * Builds four menus: Properties, Save Spectrum, Correction and, only when light controllers
     * exist, Intensity Control. Several actions suspend the runner around their work through
     * m_isSuspendedRunner.
     */
    private void buildMenu(){
        final SignalMonitorDialog contextDlg=this;
        //
        JMenuBar menuBar = new JMenuBar();
        // Properties
        JMenu propMnu = Handler.instance().createMenuElement("Properties", KeyEvent.VK_P);
        menuBar.add(propMnu);
        // properties/settings menu
        JMenuItem propSet = Handler.instance().createMenuItem("Measurement conditions", -1, -1, "Signal Aquisition conditions");
        propMnu.add(propSet);
        // If the condition dialog is still displayable, it is only raised. Otherwise acquisition
        // is suspended, then the dialog is created, filled and shown, then acquisition resumes.
        // The sleeps run on the event dispatch thread and give the runner time to notice the flag.
        // Interrupts during the sleeps are ignored.
        propSet.addActionListener( e -> {
        	if(contextDlg.m_condDialog!=null&&contextDlg.m_condDialog.isDisplayable()){
        		contextDlg.m_condDialog.toFront();
        		return;
        	}
        	// suspend runner
        	m_isSuspendedRunner=true;
        	try{
        		// give it some time 
        		Thread.sleep(100);
        		contextDlg.m_condDialog=new MesConditionsDialog(UtilsLeo.getFrame(), false);
        		contextDlg.m_condDialog.setMonitor(contextDlg);
        		Thread.sleep(100);
        	}
        	catch(InterruptedException ex){
        	}
        	//
        	contextDlg.m_condDialog.updateConditions();
        	contextDlg.m_condDialog.setVisible(true);
    		try{
        		// give it some time 
        		Thread.sleep(100);
    		}
    		catch(InterruptedException ex){
    		}
    		// Clears the flag once the dialog has been shown, so acquisition resumes while the
    		// dialog stays open.
    		m_isSuspendedRunner=false;
        	});
        //
        JMenuItem propChart = Handler.instance().createMenuItem("Add s.d. chart", -1, -1, "Signal Aquisition conditions");
        propMnu.add(propChart);
        // Runs only while m_statModel is null, so the s.d. chart is built at most once. It takes
        // the spectrometer list from MesManagerGeneral instead of the constructor argument, and
        // creates new signal and s.d. models side by side.
        propChart.addActionListener( e -> {
        	if (contextDlg.m_statModel==null){
	            SpectrometerHdw[] spectrometers=MesManagerGeneral.instance().getSpectrometers();
	            contextDlg.m_chartModel = new SignalMonitorChartDataModel[spectrometers.length];
	            contextDlg.m_statModel = new SignalMonitorChartStatDataModel[spectrometers.length];
	            for(int i=0;i<spectrometers.length;i++){
	            	contextDlg.m_chartModel[i]=new SignalMonitorChartDataModel(spectrometers[i].getWavelengthCorrected());
	            	contextDlg.m_statModel[i]=new SignalMonitorChartStatDataModel(spectrometers[i].getWavelengthCorrected());
	            }
	            Chart2D chart2D = new Chart2D();
	            // Must follow the filling of m_chartModel, because computeMinMaxX reads every
	            // entry.
	            double[] minmaxX=contextDlg.computeMinMaxX();
	            ScrollableMathAxisMapper xMapper=new ScrollableMathAxisMapper(minmaxX[0], minmaxX[1]);
	            xMapper.getViewRange().setRange(0,1);
	            xMapper.setMinimumSteps(10); 
	            // Signal models share one y mapper with 0 decimals, and s.d. models share another
	            // with 2 decimals. As a result, every signal series plots on the left axis and
	            // every s.d. series on the right.
	            TFCScrollMathAxisMapper yMapper = new TFCScrollMathAxisMapper(0,1);
	            yMapper.setPrecision(0);
	            TFCScrollMathAxisMapper statYMapper = new TFCScrollMathAxisMapper(0,1);
	            statYMapper.setPrecision(2);
	            for(int i=0;i<contextDlg.m_chartModel.length;i++){
	            	contextDlg.m_chartModel[i].setYAxisMapper(yMapper);
	            	contextDlg.m_statModel[i].setYAxisMapper(statYMapper);
	            }
	            Axis2DX xAxis = new Axis2DX(xMapper);
	            Axis2DY yAxis = new Axis2DY(yMapper);
	            Axis2DY statYAxis = new Axis2DY(statYMapper);
	            chart2D.addPlugin(new BoxZoomer(xAxis, yAxis));
	            yMapper.setMinimumSteps(10);
	            statYMapper.setMinimumSteps(10);
	            xAxis.setTitle(contextDlg.m_chartModel[0].getLabelX());
	            yAxis.setTitle(contextDlg.m_chartModel[0].getLabelYL());
	            statYAxis.setTitle(contextDlg.m_statModel[0].getLabelYR());
	            xAxis.setTitlePosition(1);
	            yAxis.setTitlePosition(1);
	            statYAxis.setTitlePosition(1);
	            //
	            ConnectedSeries[] series=new ConnectedSeries[2*contextDlg.m_chartModel.length];
	            ColorCycler cycleColor = contextDlg.new ColorCycler();
	            SeriesRing ring=new SeriesRing();
	            int ix=0;
	            for(int i=0;i<contextDlg.m_chartModel.length;i++){
	            	series[ix]= new ConnectedSeries( contextDlg.m_chartModel[i], xAxis, yAxis);
	            	series[ix].setName(spectrometers[i].getName());
	            	// Each series takes the next colour and marker. With two series per
	            	// spectrometer, five spectrometers use all ten colours.
	            	Color curColr=cycleColor.nextColor();
	            	SimpleMarkerBase sbase=ring.nextMarker();
	            	series[ix].setLineColor(curColr);
	            	series[ix].showMarkers(sbase);
	            	ix++;
	            	curColr=cycleColor.nextColor();
	            	sbase=ring.nextMarker();
	            	series[ix]= new ConnectedSeries( contextDlg.m_statModel[i], xAxis, statYAxis);
	            	series[ix].setLineColor(curColr);
	            	series[ix].setName(spectrometers[i].getName()+"_sd");
	            	series[ix].showMarkers(sbase);
	            	ix++;
	            }
	            Grid grid = new Grid(new PlaneMapper2D(), xMapper, yMapper);
	            // Slots 0 to 3 hold the grid and the three axes, and the series follow from slot
	            // 4. For example, two spectrometers give 4+4=8 objects.
	            ChartObject[] chartObjs=new ChartObject[4+series.length];
	            chartObjs[0]=grid;
	            chartObjs[1]=xAxis;
	            chartObjs[2]=yAxis;
	            chartObjs[3]=statYAxis;
	            for(int j=4;j<chartObjs.length;j++){
	            	chartObjs[j]=series[j-4];
	            }
	            chart2D.setObjects(chartObjs);
	            chart2D.setXAxis(xAxis);
	            chart2D.setLeftYAxis(yAxis);
	            chart2D.setRightYAxis(statYAxis);
	            chart2D.addPlugin(new MarkerSelector());
	            LabeledChart lc = new LabeledChart(chart2D);
	            lc.setTitle("Signal Spectrum");
	            lc.style.setFont("chart.title", new Font("dialog", Font.PLAIN, 12));
	            Legend legend = new Legend(chart2D);
	            legend.setMaxColumns(10);
	            lc.setBottomView(legend);
	            // The old panel is removed before the new one is added, so the BorderLayout centre
	            // holds only the rebuilt chart.
	            contextDlg.getContentPane().remove(contextDlg.m_chartPanel);
	            contextDlg.m_chartPanel=new PrintableChartPanel(lc);
	            contextDlg.getContentPane().add(contextDlg.m_chartPanel);	
	            // fire event listener to match the listener to the new charts
	            contextDlg.firePropertyChange(STATISCTICS_CHART, false, true);
	            contextDlg.pack();
	            UtilsLeo.sizeAndCenterFrame(contextDlg, 20, 10);
        	}
        });
        // save measurement
        JMenu saveMenu = Handler.instance().createMenuElement("Save Spectrum", KeyEvent.VK_S);
        menuBar.add(saveMenu);
        JMenuItem saveIntenst = Handler.instance().createMenuItem("Save To File", -1, -1, "Save intensity data to file");
        saveMenu.add(saveIntenst);
        // Suspends acquisition for the whole save, so the models are not updated while they are
        // being written.
        saveIntenst.addActionListener(e -> {
        	MeasIntesityFileWriter my_FileSave = new MeasIntesityFileWriter();
        	// 1) first suspend the signal measurement 
        	contextDlg.m_isSuspendedRunner=true;
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {}
        	//2) check if signalized
        	if(contextDlg.m_chartModel.length>1){
        		SpectrometerHdw[] all_Spectrometers=MesManagerGeneral.instance().getSpectrometers();
        		String[] curSignalizedSpektro=new String[0];
        		for(int i=0;i<all_Spectrometers.length;i++){
        			curSignalizedSpektro=(String[])ArrayUtils.add(curSignalizedSpektro, all_Spectrometers[i].getName());
        		}
        		String[] options = (String[])ArrayUtils.add(curSignalizedSpektro,  "All data");
        		String[] msg={ "Please select the data", "You would like to save"};
        		String optionIn=Handler.instance().popInputSelectDialog(msg,    "Saving Intensity Data", options, options[0]);
        		// A blank or null choice, such as a cancelled dialog, writes nothing but still
        		// reaches the resume line.
        		if(StringUtils.isNotBlank(optionIn)){
        			for(int i=0;i<options.length;i++){
        				if(optionIn.equals(options[i])){
        					if(i<options.length-1){
        						writeChannel(my_FileSave, contextDlg.m_chartModel[i],  options[i]);
        						break;
        					}
        					else{
        						for(int j=0; j<all_Spectrometers.length; j++){
        							writeChannel(my_FileSave, contextDlg.m_chartModel[j], options[j]);
        						}
        						break;
        					}
        				}
        			}
        		}
        	}//end of if
        	else if (contextDlg.m_chartModel.length==1){
        		// With a single model, it is saved under the first spectrometer's name without a
        		// prompt.
        		SpectrometerHdw[] all_Spectrometers=MesManagerGeneral.instance().getSpectrometers();
        		writeChannel(my_FileSave, contextDlg.m_chartModel[0],  all_Spectrometers[0].getName());
        	}
        	contextDlg.m_isSuspendedRunner=false;
        });
        
        // Setting/correction menu
        JMenu correctMnu = Handler.instance().createMenuElement("Correction", KeyEvent.VK_R);
        menuBar.add(correctMnu);
        // offset menu item
        JMenuItem offsetItem = Handler.instance().createMenuItem("Saturation Offset", -1, -1, "Correct the signal range");
        correctMnu.add(offsetItem);
        // Suspends acquisition and waits 500 ms on the event dispatch thread. It then queues the
        // offset dialog with invokeLater, so acquisition resumes only after that dialog has been
        // answered.
        offsetItem.addActionListener(e -> {
	        m_isSuspendedRunner=true;
	        try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
			}
        	SwingUtilities.invokeLater( () ->{
        		// Stored in the field while open, so that setSpectrometerStatus can pass readiness
        		// to the panel. It is set back to null afterwards.
        		contextDlg.m_offsetPanel = new SignalOffsetPanel();
        		String[] options = { "Set Offset", "Cancel" };
        		int isSet = Handler.instance().popOptionDialog(contextDlg.m_offsetPanel, "Offset Correction", "info", options, options[0]);
        		// Index 0 is "Set Offset". The offset is applied only if that button was pressed
        		// and the panel reports valid input. A failed setOffset shows a warning.
        		if(isSet==0&&contextDlg.m_offsetPanel.isValidInput()){
        			if(!contextDlg.m_offsetPanel.setOffset()){
        				String[] msg={ "Problem setting Signal Offset","Operation is aborted"};
        				Handler.instance().popMessage(msg, "Offset problem", "warning");
        			}
        		}
        		m_isSuspendedRunner=false;
        		contextDlg.m_offsetPanel=null;
        	});
        });
        JMenuItem backGroundItem = Handler.instance().createMenuItem("Correct Background", -1, -1, "Background correction");
        correctMnu.add(backGroundItem);
        // The condition dialog is disposed before a correction dialog opens, so the two are never
        // open together. An existing correction dialog is raised instead of duplicated.
        backGroundItem.addActionListener( e -> {
        	// first close/dispose conditions 
        	if(contextDlg.m_condDialog!=null&&contextDlg.m_condDialog.isDisplayable()){
        		contextDlg.m_condDialog.setVisible(false);
        		contextDlg.m_condDialog.dispose();
        	}
        	if (contextDlg.m_corrDialog!=null&&contextDlg.m_corrDialog.isDisplayable()){
        		contextDlg.m_corrDialog.toFront();
        		return;
        	}
        	contextDlg.m_corrDialog=new CorrectionDialog(UtilsLeo.getFrame(), false);
        	contextDlg.m_corrDialog.setMonitor(contextDlg);
        	// The flag is cleared about 100 ms after the dialog is shown, the same as for the
        	// condition dialog.
        	m_isSuspendedRunner=true;
        	contextDlg.m_corrDialog.setVisible(true);
        	try{
        		// give it some time 
        		Thread.sleep(100);
        	}
        	catch(InterruptedException ex){
        	}
        	m_isSuspendedRunner=false;
        });
        // Intensity control
        int controllCount=LightControllerManager.getInstance().getNumberControllers();
        if(controllCount>0){
	        JMenu intensMnu = Handler.instance().createMenuElement("Intensity Control", KeyEvent.VK_I);
	        menuBar.add(intensMnu);
	        // setCurrentController must come first, because getNumberOfLamps reports on the
	        // current controller. Lamp 0 gets a slider whenever there is a lamp. A second slider
	        // is added only when the count is exactly 2.
	        for(int n=0;n<controllCount;n++){
	        	LightControllerManager.getInstance().setCurrentController(n);
	        	int lampCount=LightControllerManager.getInstance().getNumberOfLamps();
	        	if (lampCount>0){
	        		intensMnu.add(new SliderIntensityPanel(0, n));
	        		if(lampCount==2)
	        			intensMnu.add(new SliderIntensityPanel(1, n));
	        	}
	        }
        }
        // JGoodies Looks client properties that set the menu bar's header style and turn off the
        // 3D effect in the Plastic look and feel.
        menuBar.putClientProperty (Options.HEADER_STYLE_KEY, HeaderStyle.BOTH);
        menuBar.putClientProperty (PlasticLookAndFeel.IS_3D_KEY, Boolean.FALSE);
        setJMenuBar(menuBar);
    }
    
    /**
     * The runner calls this while acquisition is suspended. Each dialog or panel that is open
     * receives the readiness flag, and closed ones are skipped.
     */
    @Override
    public void setSpectrometerStatus(boolean isReady  ){
    	if(m_offsetPanel!=null)
    		m_offsetPanel.setReady(isReady);
    	//
    	if(this.m_condDialog!=null&&this.m_condDialog.isDisplayable()){
    		this.m_condDialog.setSpectrometerReady(isReady);
    	}
    	if(this.m_corrDialog!=null&&this.m_corrDialog.isDisplayable()){
    		this.m_corrDialog.setSpectrometerReady(isReady);
    	}
    }
    
    /**
     * Widens the first model's range to cover every model's range. For example, [400, 700] and
     * [350, 650] give [350, 700]. It needs at least one model.
     */
    private double[] computeMinMaxX(){
    	double[] minmaxX=this.m_chartModel[0].getMinMaxX();
    	if(this.m_chartModel.length>1){
    		double[] minmaxX2;
    		for(int i=1;i<this.m_chartModel.length;i++){
    			minmaxX2=this.m_chartModel[i].getMinMaxX();
    			if(minmaxX2[0]<minmaxX[0]){
    				minmaxX[0]=minmaxX2[0];
    			}
    			if(minmaxX2[1]>minmaxX[1]){
    				minmaxX[1]=minmaxX2[1];
    			}
    		}
    	}
    	return minmaxX;
    }
    
    /**
     * Builds the single-axis chart: one signal series per spectrometer on a shared y mapper, with
     * a box zoomer, a marker selector and a legend under the chart.
     */
    private void buildChart(SpectrometerHdw[] spectrometers){
        this.m_chartModel = new SignalMonitorChartDataModel[spectrometers.length];
        for(int i=0;i<spectrometers.length;i++){
        	this.m_chartModel[i]=new SignalMonitorChartDataModel(spectrometers[i].getWavelengthCorrected());
        }
        Chart2D chart2D = new Chart2D();
        double[] minmaxX=computeMinMaxX();
        ScrollableMathAxisMapper xMapper=new ScrollableMathAxisMapper(minmaxX[0], minmaxX[1]);
        xMapper.getViewRange().setRange(0,1);
        xMapper.setMinimumSteps(10);
        
        TFCScrollMathAxisMapper yMapper = new TFCScrollMathAxisMapper(0,1);
        yMapper.setPrecision(0);
        for(int i=0;i<this.m_chartModel.length;i++){
        	this.m_chartModel[i].setYAxisMapper(yMapper);
        }
        Axis2DX xAxis = new Axis2DX(xMapper);
        Axis2DY yAxis = new Axis2DY(yMapper);
        chart2D.addPlugin(new BoxZoomer(xAxis, yAxis));
        yMapper.setMinimumSteps(10);
        
        xAxis.setTitle(this.m_chartModel[0].getLabelX());
        yAxis.setTitle(this.m_chartModel[0].getLabelYL());
        xAxis.setTitlePosition(1);
        yAxis.setTitlePosition(1);
        
        ConnectedSeries[] series=new ConnectedSeries[this.m_chartModel.length];
        ColorCycler truColor = new ColorCycler();
        SeriesRing ring=new SeriesRing();
        for(int i=0;i<this.m_chartModel.length;i++){
        	series[i]= new ConnectedSeries( this.m_chartModel[i], xAxis, yAxis);
        	series[i].setName(spectrometers[i].getName());
        	Color curColr=truColor.nextColor();
        	SimpleMarkerBase sbase=ring.nextMarker();
        	series[i].setLineColor(curColr);
        	series[i].showMarkers(sbase);
        }
        Grid grid = new Grid(new PlaneMapper2D(), xMapper, yMapper);
        // Slots 0 to 2 hold the grid and the two axes, and the series follow from slot 3.
        ChartObject[] chartObjs=new ChartObject[3+series.length];
        chartObjs[0]=grid;
        chartObjs[1]=xAxis;
        chartObjs[2]=yAxis;
        for(int j=3;j<chartObjs.length;j++){
        	chartObjs[j]=series[j-3];
        }
        chart2D.setObjects(chartObjs);
        chart2D.setXAxis(xAxis);
        chart2D.setLeftYAxis(yAxis);

        chart2D.addPlugin(new MarkerSelector());
        LabeledChart lc = new LabeledChart(chart2D);
        lc.setTitle("Signal Spectrum");
        lc.style.setFont("chart.title", new Font("dialog", Font.PLAIN, 12));
        Legend legend = new Legend(chart2D);
        legend.setMaxColumns(10);
        lc.setBottomView(legend);
        this.m_chartPanel=new PrintableChartPanel(lc);
    }
    
    /**
     * When writeSpectrum reports failure, a warning names the channel. Callers that loop over
     * several channels still go on to the next one.
     */
    private static void writeChannel(MeasIntesityFileWriter my_FileSave, SignalMonitorChartDataModel chartModel,  String channelName){
	  	if(!my_FileSave.writeSpectrum(chartModel, channelName)){
	  		String[] msg={ "Problem saving intensity data", "For channel: "+channelName, "Operation was aborted"};
			Handler.instance().popMessage(msg, "Dato NOT saved", "warning");
	  	}
    }

    /**
     * Hands out palette colours in order and wraps the index back to 0 once it reaches the end of
     * m_color.
     */
    final class ColorCycler {
        private int index = 0;

        final Color nextColor() {
            if (index == m_color.length) {
                index = 0;
            }
            Color c = m_color[index];
            index++;
            return c;
        }
    }
    
	@Override
	public void setVisible(boolean b) {
		if(b){
			UtilsLeo.sizeAndCenterFrame(this, 20, 10);
		}
		super.setVisible(b);
	}

	public boolean isRunnerSuspended(){
		return m_isSuspendedRunner;
	}
	
	/**
	 * Returns a new array with the signal models first, followed by the s.d. models when they
	 * exist, so the length doubles through the shift. For example, with 3 spectrometers, indices 0
	 * to 2 are signal and 3 to 5 are s.d., so an s.d. model sits at its signal index plus the
	 * spectrometer count.
	 */
	public ChartMonitorIF[] getChartModel(){
		int len=this.m_chartModel.length;
		if(this.m_statModel!=null&&this.m_statModel.length>0)
			len=len<<1;
		ChartMonitorIF[] models=new ChartMonitorIF[len];
		System.arraycopy(this.m_chartModel, 0, models, 0, this.m_chartModel.length);
		if(len>this.m_chartModel.length)
			System.arraycopy(this.m_statModel, 0, models, this.m_chartModel.length, this.m_statModel.length);
		return models;
	}
	
	/**
	 * Standalone launcher that configures logging and the look and feel, loads a fixed user
	 * profile, and shows the frame. No acquisition runner is created here.
	 */
	public static void main(String[] args){
		Handler.instance().configureLog();
		Handler.instance().setLookFeel();
		// load user profile
		ConfigurationManager.instance().loadUserProfile("Admin_hw");
		SpectrometerHdw[] spectrometers=MesManagerGeneral.instance().getSpectrometers();
		SignalMonitorDialog sigDlg= new SignalMonitorDialog(UtilsLeo.getFrame(), true, spectrometers);
		sigDlg.setVisible(true);
	}

}
