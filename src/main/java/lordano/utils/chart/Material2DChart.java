package lordano.utils.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFrame;

import lt.monarch.chart.ChartDataModelChangeEvent;
import lt.monarch.chart.ChartDataModelListener;
import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.ScrollableAxisMapper;
import lt.monarch.chart.SimpleHotSpotMap;
import lt.monarch.chart.chart2D.Axis2DX;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.BoxZoomer;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.ConnectedSeries;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.chart2D.ScrollableAxis2DX;
import lt.monarch.chart.legend.Legend;
import lt.monarch.chart.mapper.ScrollableMathAxisMapper;
import lt.monarch.chart.marker.DotMarker;
import lt.monarch.chart.marker.SimpleMarkerBase;
import lt.monarch.chart.swing.JChartPanel;
import lt.monarch.chart.view.LabeledChart;
import lt.monarch.chart.view.ToolTipManager;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.AnisotropicMaterial;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Store.DbManager;
import lordano.ui.controls.MaterialLayerCtrl;
import lordano.utils.UtilsLeo;
import lordano.utils.table.MaterialTableModel;

/**
 * Class Material2DChart creates the visual chart components: axes, grid, plots; 
 * it also contains its data models (MaterialTypeChartableModel2D).
 * The data models are created according to the input table model (in this case it is the Material table model, which contains a Material object).<br>
 * The chart is updated whenever its first data model reports a change.
 */
public class Material2DChart{
	
	///constants for type of the chart
	/**type for NK chart*/
	public final static int NK = 0;
	/**type for Normal-only chart*/
	public final static int N = 1; 
	/**type for Kappa-only chart*/
	public final static int K = 2;
	
	
	///constants for kind of the chart
	public final static int ERROR = 10; // this kind is being used during runtime when we submit array of models
	public final static int MATERIAL = 20; //kind chart by the Material Table Model 
	
	
	
	private  static Category logger = Category.getInstance("lordano.utils.chart.Material2DChart");
	
	//BEGIN Constants needed by the StyleCycler

	/** marker classes */
	protected final static String [] marker_ = {"DotMarker","SquareMarker","DiamondMarker"};
	/**The color palette*/
	protected final static Color [] color_ = {Color.darkGray, Color.red, Color.cyan, 
	Color.orange, Color.green, Color.magenta, Color.pink, Color.yellow};
	//END Constants needed by the StyleCycler
	
	/**data structures*/
	private ArrayList seriesList;
	private HashMap seriesMap;
	private MaterialTypeChartableModel2D[] models;
	
	/**axes, mappers and other chart components*/
	private Axis2DX xAxis;
	private Axis2DY yAxis;
	private Axis2DY rightYAxis;
	private Chart2D chart;
	private Legend legend;
	private ScrollableMathAxisMapper xMapper;
	private ScrollableAxisMapper yMapper;
	private ScrollableAxisMapper rightYMapper;
	private int kind=MATERIAL;
	
	private int type = N;
	
	
	
	private int updateCount=0;
	
	/**
	 * Creates Material2DChart from an array of models
	 * @param m the array of models
	 * @param type the type of the chart (NK, N or K)
	 */
	public Material2DChart(MaterialTypeChartableModel2D[] m, int type) {
		this.type = type;
		models = m;
		kind = ERROR;
		init();
	}
	
	/**
	 * Creates Material2DChart from a material table model
	 * @param model the model to chart
	 * @param type the type of the chart (NK, N or K)
	 */
	public Material2DChart(MaterialTableModel model, int type) {
		this.type = type;
		models = createModels(model);
		init();
	}
	
	/**
	 * Returns chart model
	 * @return the map of the models
	 */
	public HashMap getChartMap(){
		return seriesMap;
	}
	
	
	/**
	 * Sets chart type
	 * @param num the type to set
	 * @return true if successful
	 */
	public boolean setType(int num){
		if (type == num)
			return true;
		// Going from NK to N needs no model retyping: N mode only plots model[0] and the
		// even-indexed models, which are already n models.
		if( (type == NK) && (num == N)){
			type = num;
			rebuild();
			return true;
		}
		if( ((type == NK) || (type == N) ) && (num == K)){			
			Collection z = seriesMap.values();
			type = num;
			Iterator it = z.iterator();
			while(it.hasNext()) {
				MaterialTypeChartableModel2D[] model = (MaterialTypeChartableModel2D[])it.next();
				for(int j = 0 ; j < model.length ; j++ ){											
					// Moving to K turns the even-indexed models (normally n) into kappa models
					// (type 3) in place. Switching back to N must therefore retype them to 2, as
					// the next branch does.
					if(UtilsLeo.even(j))
						model[j].setType(3);
				}
			}
						
			rebuild();
			return true;
		}
		if( (type == K) && (num == N)){			
			Collection z = seriesMap.values();
			type = num;
			Iterator it = z.iterator();
			while(it.hasNext()) {
				MaterialTypeChartableModel2D[] model = (MaterialTypeChartableModel2D[])it.next();
				for(int j = 0 ; j < model.length ; j++ ){											
					if(UtilsLeo.even(j))
						model[j].setType(2);
				}
			}
						
			rebuild();
			return true;
		}
		if( ((type == N) || (type == K) ) && (num == NK)){		
			Collection z = seriesMap.values();
			type=num;
			MaterialTypeChartableModel2D [] mod = (MaterialTypeChartableModel2D [])z.iterator().next();
			Iterator i = z.iterator();
			// The length of the first material's array decides the branch for all materials, so
			// every material is assumed to have the same model count.
			if(mod.length == 2){
				while(i.hasNext()) {
					MaterialTypeChartableModel2D[] m = (MaterialTypeChartableModel2D[])i.next();
					for(int j = 0 ; j < m.length ; j++ ){					
						if(UtilsLeo.even(j))
							m[j].setType(2);
						else
							m[j].setType(3);
					}
				}
			}else{
				while(i.hasNext()) {
					MaterialTypeChartableModel2D[] m = (MaterialTypeChartableModel2D[])i.next();
					// In this branch the new two-element array is filled but never stored; the loop
					// below returns every even-indexed model to type 2.
					MaterialTypeChartableModel2D [] model = new MaterialTypeChartableModel2D[2];
					m[0].setType(2);
					model[0] = (MaterialTypeChartableModel2D) m[0].clone();
					MaterialTypeChartableModel2D copy =(MaterialTypeChartableModel2D) m[0].clone();
					copy.setType(3);
					model[1] = copy;
					for(int j = 0 ; j < m.length ; j++ ){
						if(UtilsLeo.even(j))
							m[j].setType(2);
					}
				}
			}			
			rebuild();
			return true;
		}
		return false;
  	}
    
	/**
	 * Rebuilds the charts: maps, series, lines etc. Should be used when e.g. the kind(type) of the chart changes: Normal->Kappa etc
	 */
	private void rebuild(){
		
		createMappers();
		setAxis();
		buildSeries();
		prepareChart();
		refreshSeries();
	}
	
	
	/**
	 * Updates the key in the map when the name of the model has changed
	 * @param oldName old Name of the material
	 * @param newName new Name  of the material
	 */
	public void updateMaterialNameMap(String oldName, String newName){
		// If oldName is absent, newName is mapped to null.
		seriesMap.put(newName, seriesMap.remove(oldName));
						 
	}
	
	
	
	/**
	 * Intializes chart with its fields
	 *
	 */
	private void init (){
		seriesMap = new HashMap();
		// The initial array is stored under the first model's material name. setAxis later looks
		// up this key using the current models[0] name, so the key must stay in step with any
		// rename.
		seriesMap.put(models[0].getMaterialName(), models);
		createMappers();
		chart = new Chart2D();		
		models[0].addListener(new ChartDataModelListener() {
			public final void modelChanged(ChartDataModelChangeEvent evt) {
				// Only the first model has a listener. After models.length refreshes, the next
				// event only resets the counter instead of refreshing, so one change event in
				// every models.length + 1 is skipped.
				if(updateCount < models.length){
					refreshSeries();
					updateCount++;	
				}
				else{
					updateCount=0;
				}
					
				
			}});
	}
	
	private void refreshSeries(){
		
		//if we choose another table model to chart (there was created one by default)
		if(models[0] instanceof MaterialChartDataModel2D ){
			
			
			// A change of material type (for example isotropic to anisotropic) changes how many
			// models are needed. The models are rebuilt from the table currently shown in
			// MaterialLayerCtrl and stored again under the old name.
			if( models[0].getMaterialType() != ((MaterialChartDataModel2D)models[0]).getOldMaterialType() ){
				// creates new models and stores them under the current name
				String lastName = models[0].getMaterialName();
				models = createModels( (MaterialTableModel) MaterialLayerCtrl.instance().getTable().getModel());
				seriesMap.put(lastName, models);
				rebuild();
			}

			//if the name of the table model was changed
			MaterialChartDataModel2D m = ((MaterialChartDataModel2D)models[0]);
			if( ! m.getMaterialName().equals( m.getOldMaterialName() ) ){
				// only if the seriesMap has no such key yet
				if( seriesMap.get(m.getMaterialName() ) == null){
					updateMaterialNameMap(m.getOldMaterialName(), m.getMaterialName());
				}
			} 
		
		} 
		
		
		//to keep common units
		if(seriesMap.size() > 1 ){
			int n = models[0].getUnit("1");
			int k = models[0].getUnit("0");
			String name = models[0].getMaterialName();
			Set keys = seriesMap.keySet();
			for(Iterator i = keys.iterator() ; i.hasNext();){
				String key = (String)i.next();
				if( !key.equals(name) ){
					MaterialTypeChartableModel2D[] mod = (MaterialTypeChartableModel2D[]) seriesMap.get(key);
					if(mod[0].getUnit("1") != n)
						mod[0].setUnit(n,"1");
					if(mod[0].getUnit("0") != k)
						mod[0].setUnit(k,"0");
					// With more than two models, every model of that material is aligned, not just
					// the first.
					if(mod.length > 1)
						for(int j = 0; j < mod.length; j++){
							if(mod[j].getUnit("1") != n)
								mod[j].setUnit(n,"1");
							if(mod[j].getUnit("0") != k)
								mod[j].setUnit(k,"0");
						}
				}
			}
		}	
		updateAxisRange();
		if (legend !=null){
			legend.removeAllEntries();
			legend.addEntries(chart.createLegendEntries());
		}
	}
	
	
	/**
	 * Creates chartable models from the table model depending on its kind
	 * @param model table model
	 * @return array of models, or null if the chart is not of the MATERIAL kind
	 */
	private MaterialTypeChartableModel2D[] createModels(MaterialTableModel model){
		///if we use this class for the 2D chart button in the GUI
		MaterialTypeChartableModel2D[] m = null;
		// For the ERROR kind this returns null, so callers that dereference the result must not be
		// reached for that kind.
		if(kind == MATERIAL){
			Material ma = model.getMaterial();
			if(ma instanceof AnisotropicMaterial){
				int anisoType = ((AnisotropicMaterial) ma).getType();
				// An anisotropic material gets one n model and one kappa model per component:
				// (type + 1) * 2 models. For example, type 2 gives 6 models. Even indices are n
				// (type 2) and odd indices are kappa (type 3), and both of a pair share the
				// component index i / 2.
				int count = (anisoType + 1)*2;
				m = new MaterialChartDataModel2D[count];
				for(int i=0; i<count; i++){
					m[i] = new MaterialChartDataModel2D(model);
					if(UtilsLeo.even(i)){
						m[i].setType(2);
						((MaterialChartDataModel2D) m[i]).setIndex(i / 2);
					}else{
						m[i].setType(3);
						((MaterialChartDataModel2D) m[i]).setIndex((i - 1) / 2);
					}
				}

			}else{
				m = new MaterialChartDataModel2D[2];
				m[0] = new MaterialChartDataModel2D(model);
				m[1] = new MaterialChartDataModel2D(model);
				m[0].setType(2);
				m[1].setType(3);
			}
		}
		return m;
	}
	
	/**
	 * Creates mappers
	 *
	 */
	private void  createMappers(){
		
		double rightMin = 0;
		double rightMax = 1;
		double[] arr = null;
		ArrayList ranges = new ArrayList();
		Collection c = seriesMap.values();
		Iterator it = c.iterator();
		// The map must hold at least one entry, because the first value is read without checking
		// hasNext.
		MaterialTypeChartableModel2D [] m1 = (MaterialTypeChartableModel2D [])it.next();
		double[] minmaxWl = m1[0].getMinMaxWavelength();
		double minWl = minmaxWl[0];
		double maxWl = minmaxWl[1];
		double[] r = computeRange("left", m1);
		double min = r[0];
		double max = r[1]; 
		if( type == NK ){
			arr = computeRange("right", m1);
			rightMin = arr[0];
			rightMax = arr[1]; 
		}
		while(it.hasNext()){
			m1 = (MaterialTypeChartableModel2D[])it.next();
			minmaxWl = m1[0].getMinMaxWavelength();
			
			if(minmaxWl[0]< minWl) minWl = minmaxWl[0];
			if(minmaxWl[1] > maxWl) maxWl = minmaxWl[1];		
			
			r = computeRange("left", m1);
			if(r[0]< min) min = r[0];
			if(r[1] > max) max = r[1];
		
			if( type == NK ){
				arr = computeRange("right", m1);
				if(arr[0]< rightMin) rightMin = arr[0];
				if(arr[1] > rightMax) rightMax = arr[1];
			}	
		}
		
		// minmaxWl, r and arr are the arrays of the last material visited, and they are
		// overwritten here with the combined extremes over all materials.
		minmaxWl[0]= minWl;
		minmaxWl[1]= maxWl;
		System.out.println("Material2DChart:getScaledAxisRanges:: Min Wl= "+minmaxWl[0]+" MaxWl= "+minmaxWl[1]);
		ranges.add(minmaxWl);
		r[0]=min;
		r[1]=max;
		ranges.add(r);
		if( arr != null){
			arr[0] = rightMin;
			arr[1] = rightMax;
			ranges.add(arr);
		}
		
		double[] doub = (double[])ranges.get(0);			
		xMapper = new ScrollableMathAxisMapper(doub[0], doub[1]);
		// The view range 0 to 1 is the whole data range, so the x axis starts fully zoomed out.
		xMapper.getViewRange().setRange(0,1);
		doub = (double[])ranges.get(1);
		yMapper = new TFCScrollMathAxisMapper(doub[0], doub[1]);
		
		((TFCScrollMathAxisMapper)yMapper).setVisibleRange(doub[0], doub[1]);
		// Precision comes from the unit of key "0" on models[0], even for the left axis.
		int unit = models[0].getUnit("0");
 		((TFCScrollMathAxisMapper)yMapper).setPrecision(OptCnst.getSignDigit(unit, "n"));
		
		if(type == NK){
			doub = (double[])ranges.get(2);
			rightYMapper = new TFCScrollMathAxisMapper(doub[0], doub[1]);
			unit = models[1].getUnit("0");
			// Unit 4 means a logarithmic kappa axis, matching the per-model log scale set in
			// computeRange.
			if(unit == 4){
				 ((TFCScrollMathAxisMapper)rightYMapper).setLogScale(true);
			}else{
				 ((TFCScrollMathAxisMapper)rightYMapper).setLogScale(false);
			}
			((TFCScrollMathAxisMapper)rightYMapper).setVisibleRange(doub[0], doub[1]);
			((TFCScrollMathAxisMapper)rightYMapper).setPrecision(OptCnst.getSignDigit(unit, "k"));
			
		}else{
			rightYMapper = null;
		}
	}
	
	/***************************************************************
	** Returns a LabeledChart where all the series in the model
	** are plotted. For the creation of the chart the model must 
	** have specific methods, that describe what data must be drawn 
	** and what are the names of the axies. 
	*****************************************************************/
	public LabeledChart createLabeledChart(String str) {
    		
    	Chart2D aChart = createChart();
    	LabeledChart labeledChart = new LabeledChart(aChart);
    	// Set a title
    	labeledChart.setTitle(str);
    	// The legend is kept in a field so that refreshSeries can refill its entries after model
    	// changes.
    	legend  = new Legend(aChart);
        legend.setMaxColumns(10);
        labeledChart.setBottomView(legend);
    	return labeledChart;
  	 }  
	
	
	/**
	 * Creates Chart2D
	 * @return the chart itself
	 */
	public Chart2D createChart(){
		setAxis();
		buildSeries();
		prepareChart();
		return chart;
	}
	
	
	/**
	 * Add series to the chart, and creates the map of the models. Used for several
	 * materials in one chart
	 * @param m the array of models of the material 
	 * @param name this name is used as key in the map
	 * @return the chart itself
	*/
	public Chart2D addSeries(MaterialTypeChartableModel2D[] m, String name){
		
		seriesMap.put(name, m);
				
		// The new entry must be in the map before the mappers are rebuilt, so its wavelength and
		// value ranges widen the axes.
		updateAxisRange(); 
		setAxis();
		buildSeries();
		prepareChart();
		
		
		
		refreshSeries();		
		
		return chart;
	}	
	
	/**
	 * Add series to the chart, and creates the map of the models. Used for several
	 * materials in one chart
	 * @param model the table model of the material
	 * @return the chart itself
	 */
	public Chart2D addSeries(MaterialTableModel model){
		MaterialTypeChartableModel2D[] m = createModels(model);
		// The material's name is the map key, so adding a material with an already charted name
		// replaces that series.
		seriesMap.put( ( (model).getMaterial() ).getName(), m);
				
		updateAxisRange();
		setAxis();
		buildSeries();
		prepareChart();
		
		refreshSeries();		
		
		return chart;
	}	
	
	/**
	 * Returns chart
	 * @return the Chart2D
	 */
	public Chart2D getChart(){
		return chart;
	}
	
	/**
	 * Returns type of the chart
	 * @return the type
	 */
	public int getType(){
		return type;
	}
	
	/**
	 *Returns array of the models
	 * @return the array of models
	 */
	public MaterialTypeChartableModel2D[] getChartModel(){
		return models;
	}
	
	
	/**
	 * Updates the range for the axes and rebuilds the chart(createMappers(), setAxis(), buildSeries(), prepareChart())
	 */
	public void  updateAxisRange(){
		createMappers();
		setAxis();
		buildSeries();
		prepareChart();
	}
	  
	/***************************************************************
	** Returns a 2-element array withe the minimal and maximal 
	** values respectively. This array describes the minimal and 
	** maximal values that should appear on the scale of the axis.
	** Note: just for appearance, each bound is moved outward
	** by 10% of its own value.
	 * @param side "left" or "right" axis
	 * @param m the models of one material
	*****************************************************************/
 
	private static double[] computeRange(String side, MaterialTypeChartableModel2D [] m) {
		double[] range = null;
		if(side.equals("left")){
			// The returned array is the first model's own min/max array, and the loop below and
			// the caller write into it in place. The widening is applied to whatever getMinMaxOC
			// hands back.
			double []	other = m[0].getMinMaxOC();  
			range = other;
			// Only models whose type equals the first model's type are merged, so the n and kappa
			// curves of an anisotropic material each keep their own range.
			if( (m[0].getMaterialType() != 0) && (m.length > 1)){
				for(int i = 1 ; i < m.length ; i++ )
					if(m[i].getType() == m[0].getType()){
						other = m[i].getMinMaxOC();
						if(other[0]< range[0]) range[0] = other[0];
						if(other[1] > range[1]) range[1] = other[1];
					}
			}
		}else{
			if( m.length> 1){
				// Unit 4 on the kappa model switches that model to log scale before its range is
				// read, because the range can depend on the scale.
				if(m[1].getUnit("0") == 4)
					 ((MaterialChartDataModel2D)m[1]).setLogScale(true);
				else
					 ((MaterialChartDataModel2D)m[1]).setLogScale(false);
				range = m[1].getMinMaxOC();
				
				if( (m[0].getMaterialType() != 0) && (m.length> 2)){
					for(int i = 2 ; i < m.length ; i++ )
						if(m[i].getType() == m[1].getType()){
							double[] other= m[i].getMinMaxOC();
							if(other[0]< range[0]) range[0] = other[0];
							if(other[1] > range[1]) range[1] = other[1];
						}
				}
			}else
				range = m[0].getMinMaxOC();
				
		}
		
		logger.debug("Min= "+range[0] + " Max= "+ range[1]);
		
		// Each bound moves outward by a tenth of its own magnitude. For example, [2, 5] becomes
		// [1.8, 5.5] and [-2, 5] becomes [-2.2, 5.5]. A bound of exactly 0 stays at 0.
		range[1] += range[1]/10;
		if(range[0] >= 0 )
			range[0] -= range[0]/10;
		else
			range[0] += range[0]/10;
		return range;
	}

  
	/**
	 * Sets the axes
	 *
	 */
	public void setAxis(){
		xAxis = new ScrollableAxis2DX (xMapper);		
		
		yAxis = new Axis2DY(yMapper);
		  	
		
		// The titles come from the entry of the current models[0] material. When a right mapper
		// exists, that entry must hold at least two models.
		MaterialTypeChartableModel2D[] m = (MaterialTypeChartableModel2D[] )seriesMap.get(models[0].getMaterialName());
		
		if(rightYMapper != null){
			rightYAxis = new Axis2DY(rightYMapper);
			rightYAxis.setTitle( m[1].getLabelYL());
			rightYAxis.setTitlePosition(1);
		}
		
		xAxis.setTitle( m[0].getLabelX());
		yAxis.setTitle( m[0].getLabelYL());
		yAxis.setTitlePosition(1);
		
	}


 	
 	/****************************************************************
 	** Builds and returns the ArrayList of the series for 
 	** the chart. They are produced from the models in the map,
 	** and the marker styles are cycled between the set of 
 	** colors and markers.
 	******************************************************************/
 	private ArrayList buildSeries() {
 		ConnectedSeries[] tab;
 		Collection z = seriesMap.values();
 		// Type 0 is NK, where two series are expected per material. The array is enlarged below
 		// for materials that have more than two models.
 		if( type == NK ){
 			seriesList = new ArrayList(2* (z.size()));
 			tab = new ConnectedSeries[2*(z.size())];
 		}
 		else{
 			seriesList = new ArrayList(z.size());
 			tab = new ConnectedSeries[z.size()];
 		}
 		int count =0;
 		StyleCycler cyc = new StyleCycler();
 		Iterator i = z.iterator();
 		SimpleMarkerBase marker;
 		while(i.hasNext()){	 
 			MaterialTypeChartableModel2D [] model = (MaterialTypeChartableModel2D[]) i.next();
 			
 			tab[count] = new ConnectedSeries(model[0], xAxis, yAxis);
 			tab[count].setName(model[0].getSeriesName());
 			tab[count].setLineColor(Color.black);
 			marker = cyc.nextMarker();
 			tab[count].showMarkers(marker);
 			seriesList.add(tab[count]);
 			count++;
 			// A two-model material contributes only its n series in N or K mode, since model[1]
 			// (kappa) is skipped. In K mode model[0] has been retyped to kappa.
 			if ( model.length == 2 ){
 				if( type == NK ){
 					tab[count] = new ConnectedSeries(model[1], xAxis, rightYAxis);
 					tab[count].setLineColor(Color.black);
 	 				tab[count].setName(model[1].getSeriesName());
 	 				marker = cyc.nextMarker();
 	 				tab[count].showMarkers(marker);
 	 				seriesList.add(tab[count]);
 	 				count++; 			
 				}
 			}else{//if we use multiple layers mode
 				if( type == NK ){
 					ConnectedSeries[] temp =  new ConnectedSeries[tab.length];
 					System.arraycopy(tab, 0, temp, 0, count);
 					tab = new ConnectedSeries [tab.length + (model.length-1)];
 					System.arraycopy(temp, 0, tab, 0, count);
 					for(int j = 1; j< model.length; j++){
 						// In NK mode, even-indexed models plot on the left (n) axis and
 						// odd-indexed ones on the right (kappa) axis.
 						if(UtilsLeo.even(j))
 							tab[count] = new ConnectedSeries(model[j], xAxis, yAxis);
 						else
 							tab[count] = new ConnectedSeries(model[j], xAxis, rightYAxis);
 						tab[count].setLineColor(Color.black);	  		
 						// set name for the series
 						tab[count].setName(model[j].getSeriesName());
 						marker = cyc.nextMarker();
 						tab[count].showMarkers(marker);
 						seriesList.add(tab[count]);
 						count++;
 					}
 				} else { // this is the case N or K for the aniso material
 					ConnectedSeries[] temp = new ConnectedSeries [tab.length];
 					System.arraycopy(tab, 0, temp, 0, count);
 					// Only the even-indexed models after the first are added here, which is
 					// (length / 2) - 1 series. Sizing by length / 2 leaves spare room.
 					int N = model.length/2;
 					tab = new ConnectedSeries [tab.length + N];
 					System.arraycopy(temp, 0, tab, 0, count);
 					for(int j = 1; j< model.length; j++){
 						if(UtilsLeo.even(j)){
 							tab[count] = new ConnectedSeries(model[j], xAxis, yAxis);
 							// set name for the series
  	 						tab[count].setName(model[j].getSeriesName());
  	 						tab[count].setLineColor(Color.black);
  	 						marker = cyc.nextMarker();
  	 						tab[count].showMarkers(marker);
  	 						seriesList.add(tab[count]);
 	 						count++;
 						}
 					}
 				}
 				
 			}	
 		}
 		
 		
 		return seriesList;
 	}
 	
 	
 	/**
 	 * Prepares chart
 	 *
 	 */
 	public void prepareChart(){
 		BoxZoomer zoomer = new BoxZoomer(xAxis, yAxis);
 		// The previous zoomer is removed first so that repeated rebuilds do not stack zoomers. The
 		// other plugins below are added again on every call.
 		chart.removeBoxZoomer();

 		chart.addPlugin(zoomer);
 		
 		Grid aGrid = new Grid(new PlaneMapper2D(), xMapper, yMapper);
 		int add = 3;
 		if( type == NK ){
 		add++;
 		}
 		// There are three fixed objects (grid, x axis, left y axis), plus the right y axis in NK
 		// mode, followed by one slot per series.
 		int l =add + seriesList.size();
 		ChartObject[] objects = new ChartObject[l];
 		objects[0] = aGrid; // the first series is the drawing of the grid itself
     	objects[1] = xAxis; 
     	objects[2] = yAxis; 
     	add = 3;
     	if( type == NK){
     		objects[add++] = rightYAxis;
     		
     	}
     	for(int i=0; i<seriesList.size();i++, add++) {
     		ConnectedSeries con = (ConnectedSeries)(seriesList.get(i));
     		objects[add] = con;
     	}
     	chart.setObjects(objects);    	
     	
     	chart.setLeftYAxis(yAxis);   // bind the y axes to the chart
     	chart.setXAxis(xAxis);
     
     	if( type == NK )
     		chart.setRightYAxis(rightYAxis);
     
    
     	chart.addPlugin(new MarkerSelector());
  	
     	chart.addPlugin(new ToolTipManager());
 	}
	
	/**
	 * test for building a chart with two materials
	 * @param args the materials
	 */
	public static void main(String [] args){
		Tabular material = (Tabular) DbManager.instance().getItem("Material", args[0]);
		System.out.println("Get Material from the Store");
		Material2DChart  m = new Material2DChart(new MaterialTableModel(material), N);
		System.out.println("(Instance of the Material2DChart is created ");			
		m.createChart();
		
  	   		       
   	 				 
		material = (Tabular) DbManager.instance().getItem("Material", args[1]);
		MaterialTableModel tableModel = new MaterialTableModel(material);
		Chart2D aChart  = m.addSeries(tableModel);
		LabeledChart labeledChart = new LabeledChart(aChart);
		// Set a title
   		labeledChart.setTitle("Dispersion Spectrum");
   		Legend legend  = new Legend(aChart);
   		legend.setMaxColumns(10);
   		labeledChart.setBottomView(legend);
   		
   		JChartPanel chartPanel = new JChartPanel(labeledChart);
   		chartPanel.setHotSpotMap(new SimpleHotSpotMap());
   		JFrame jf =new JFrame();
   		jf.setSize(new Dimension(600,400));
   		jf.getContentPane().setLayout(new BorderLayout());
   		jf.getContentPane().add(chartPanel);
   		
   		jf.pack();
   		jf.show();
	}

	
		  
	/*******************************************************
	** for automated cycling of styles of the different 
	** series in the tool.
	********************************************************/  
	final class StyleCycler 
	{ 
		private int colorIndex;    
		private int markerIndex;
   
 
		protected StyleCycler() 
		{
			colorIndex = 0;
			markerIndex = 0;
		}
	
		protected final SimpleMarkerBase nextMarker() 
		{
			// Wrapping happens before the lookup because markerIndex is incremented only after the
			// marker is built. With three names, the sequence runs 0,1,2,0,...
			if(markerIndex == marker_.length) markerIndex= 0;
			SimpleMarkerBase dm = new DotMarker();
	 		try 
			{
				// Marker classes are loaded by simple name from the lt.monarch.chart.marker
				// package, so each entry of marker_ must name a SimpleMarkerBase subclass there.
				// If loading fails, the stack trace is printed and the default DotMarker is
				// returned without size or colour settings.
				SimpleMarkerBase simpleMarker = (SimpleMarkerBase) Class.forName("lt.monarch.chart.marker."+marker_[markerIndex]).newInstance();
	  			dm = simpleMarker;
	  			simpleMarker.setDotSize(4);
	  			// colorIndex is pre-incremented, so the first marker takes color_[1] rather than
	  			// color_[0], and the index wraps to 0 once it reaches color_.length. Fill and
	  			// outline then share the same colour.
	  			simpleMarker.setFillColor(color_[++colorIndex == color_.length ? colorIndex=0 : colorIndex]);
	  			simpleMarker.setOutlineColor(color_[colorIndex == color_.length ? colorIndex=0 : colorIndex]);
			}	
        	catch (ClassNotFoundException e) 
			{ e.printStackTrace(); } 
			catch (InstantiationException e) 
			{ e.printStackTrace(); } 
			catch (IllegalAccessException e) 
			{ e.printStackTrace(); }
			markerIndex++;    
			return dm;   
		}
	}
}
