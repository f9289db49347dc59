/*
 * Builds and updates one chart panel per measured parameter, with each panel tied to an index into
 * parallel arrays created in the constructor. createPanel must run for an index before
 * updateSeries uses it. It fills that slot's value-axis mapper, data model and integer x-axis
 * mapper, and wires a grid, two axes, two series and a horizontal scroll bar onto them.
 * updateSeries then appends each new value to the slot's data model. It either grows the value
 * axis around incoming data or, when isUpdate is false, reapplies the fixed limits that
 * createPanel stored under the "NOUPDATE" option.
 */
package lordano.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

import lt.monarch.chart.ChartObject;
import lt.monarch.chart.Grid;
import lt.monarch.chart.chart2D.Axis2DY;
import lt.monarch.chart.chart2D.Chart2D;
import lt.monarch.chart.chart2D.PlaneMapper2D;
import lt.monarch.chart.chart2D.ScrollableAxis2DX;
import lt.monarch.chart.mapper.MathAxisMapper;
import lt.monarch.chart.mapper.NormalizedMathRange;
import lt.monarch.chart.swing.BoundedRangeModelAdapter;
import lt.monarch.chart.swing.JChartPanel;
import lt.monarch.chart.view.ViewGrid;

import lordano.core.Math.Parameter;
import lordano.ui.controls.DynamicBatchControllerIF;
import lordano.ui.controls.DynamicMeasurementCntl;
import lordano.utils.chart.BatchChartDataModel;
import lordano.utils.chart.IntegerAxisMapper;
import lordano.utils.chart.ScienceSeries;

public class DynamicBatchChartCreator {

	private IntegerAxisMapper[] integerAxisMappers;
	private MathAxisMapper[] axisMappers;
	private BatchChartDataModel[] dataModels;
	/**
	 * Fixed value-axis limits as a two-element {lower, upper} array, keyed by the slot index
	 * turned into a String; created on the first "NOUPDATE" panel.
	 */
	private HashMap savedRanges;
	private BoundedRangeModelAdapter[] scrollModels;
	private DynamicBatchControllerIF controller;


	/**
	 * sz fixes the number of slots, so every ind passed later must lie in 0..sz-1; cont may be
	 * null, in which case the x-axis title stays "Position".
	 */
	DynamicBatchChartCreator(int sz, DynamicBatchControllerIF cont){
		axisMappers = new MathAxisMapper[sz];
		dataModels = new BatchChartDataModel[sz];
		integerAxisMappers =  new IntegerAxisMapper[sz];
		scrollModels = new BoundedRangeModelAdapter[sz];
		controller = cont;
	}


	final JPanel createPanel(int ind, Parameter param) {

		JPanel panel = new JPanel();
		final ViewGrid outVg = new ViewGrid(1, 1);
		final JChartPanel chartPane = new JChartPanel(outVg);
		panel.setLayout(new java.awt.BorderLayout());
		panel.add(chartPane);
		MathAxisMapper axisMapper = new MathAxisMapper();
		axisMappers[ind] = axisMapper;
		double val = param.getDisplayValueNumber();
		String option = DynamicMeasurementCntl.getInstance().getChartUpdateOption();
		// With "NOUPDATE" the value axis is fixed around the first value at plus or minus the GOF
		// limit percentage: val 200 and limit 5 give lims 190..210, which setAxisRange widens to
		// 188.1..212.1, while the unwidened lims are kept for updateSeries to restore.
		if("NOUPDATE".equals(option)) {
			double gofLimit =  DynamicMeasurementCntl.getInstance().getGOFLimitValue();
			double gofLim = Math.abs(val*gofLimit)/100;
			double[] lims = new double[2];
			lims[0] = val - gofLim;
			lims[1] = val + gofLim;
			setAxisRange(lims[0], lims[1], ind);
			if(savedRanges == null)
				savedRanges =  new HashMap();
			savedRanges.put(String.valueOf(ind), lims);
		}
		else
			setAxisRange(val, val, ind);
		dataModels[ind] = new BatchChartDataModel();  

		String[] xLabel = new String[] {"0"};
		// X labels start as a single "0", and the visible range 0..1 with step 1 shows one shot
		// position.
		integerAxisMappers[ind] = new IntegerAxisMapper(xLabel, 0, 500);
		integerAxisMappers[ind].setVisibleRange(0, 1);
		((NormalizedMathRange) 
		integerAxisMappers[ind].getRange()).setStep(1);

		for (int i = 0; i <= 0; i++) {
			dataModels[ind].setMapper(axisMapper);
		}

		ScrollableAxis2DX xAxis = new ScrollableAxis2DX(integerAxisMappers[ind]);
		Axis2DY yAxis = new Axis2DY(axisMapper);
		Grid grid = new Grid(new PlaneMapper2D(), integerAxisMappers[ind], axisMapper);
		String yTitle = param.getName();
		// The unit is appended in brackets only when it is non-empty, e.g. "Thickness[nm]".
		if(!param.getUnitLabel().equals(""))
			yTitle += "["+param.getUnitLabel()+"]";
		yAxis.setTitle(yTitle); 
		String xTitle = "Position";
		if(controller !=null)
			xTitle = controller.getName();
		xAxis.setTitle(xTitle); 
		yAxis.setTitlePosition(1);
		xAxis.setTitlePosition(1);

		// Both series read the same data model and mappers and differ only in draw mode, 1 with
		// red candles and 2 with a blue line.
		ScienceSeries series1 = new ScienceSeries(dataModels[ind], integerAxisMappers[ind], axisMapper);
		series1.setCandleColor(Color.red);
		series1.setDrawMode(1);
		ScienceSeries series2 = new ScienceSeries(dataModels[ind], integerAxisMappers[ind], axisMapper);
		series2.setDrawMode(2);
		series2.setLineColor(Color.blue);
		Chart2D chart2d = new Chart2D();
		chart2d.setObjects(new ChartObject[] { grid, xAxis, yAxis, series1, series2});
		chart2d.setYAxis(yAxis);
		chart2d.setXAxis(xAxis);
		outVg.addView(chart2d);
		// The scroll bar drives the x mapper's view range through this adapter, so scrolling pans
		// along shot positions.
		scrollModels[ind] = new BoundedRangeModelAdapter(integerAxisMappers[ind].getViewRange());
		scrollModels[ind].setMaximum(800);
		JScrollBar scrollbar = new JScrollBar(JScrollBar.HORIZONTAL);
		scrollbar.setModel(scrollModels[ind]);
		panel.add("South", scrollbar);
		return panel;
	}

	/**
	 * Sets the value axis range, widened by 1% on each side.
	 * @param lower
	 * @param upper
	 * @param ind
	 */
	private void setAxisRange(double lower, double upper, int ind) {
		double min = lower;
		double max = upper;

		// Each bound moves 1% of its own magnitude away from the other, outward for either sign:
		// lower -50 becomes -50.5, upper 200 becomes 202; a zero bound moves by a fixed 0.01,
		// since 1% of zero would leave a flat range.
		if (min < 0) {
			min = min + (lower * 0.01);
		} else if (min > 0) {
			min = min - (lower * 0.01);
		} else {
			min = min - 0.01;
		}

		if (max < 0) {
			max = max - (upper * 0.01);
		} else if (max > 0) {
			max = max + (upper * 0.01);
		} else {
			max = max + 0.01;
		}

		axisMappers[ind].setRange(min, max);
	}

	
	/**
	 * Adds a parameter value to the chart's series and updates its value axis.
	 * When isUpdate is false, the saved fixed range is applied instead.
	 */
	final void updateSeries(Parameter param, int ind, int shot, String sName, boolean isUpdate) {		
		final double val = param.getDisplayValueNumber();
		
		// The value is recorded in the model first, before any range change.
		dataModels[ind].addSequenceElement(param, param.getName(), shot);

		if(isUpdate) {
			// First shot: the range is val plus or minus 1%, and min/max keeps lower below upper
			// for negative values, e.g. val -100 gives -101..-99.
			if (shot == 1) {
				double dtemp = val;
				axisMappers[ind].setRange(Math.min(dtemp * 0.99, dtemp * 1.01), Math.max(dtemp * 0.99, dtemp * 1.01));
			} else {
				NormalizedMathRange range = (NormalizedMathRange) axisMappers[ind]
				                                                              .getRange();
				// Later shots extend the range only when val falls outside it, but the steps,
				// range and mapping are re-adjusted on every shot.
				if (!range.inRange(val)) {
					range.updateRange(val);
					axisMappers[ind].getRange();
				}
				range.adjustSteps();
				range.adjustRange();
				axisMappers[ind].updateMapping();
			}
		}

		integerAxisMappers[ind].updateMapper(shot, sName);
		// Applied after the x mapper update so the fixed limits from createPanel override any
		// range change; nothing is restored when no limits were stored for this index.
		if(!isUpdate) {
			double[] lims = (double[])savedRanges.get(String.valueOf(ind));
			if(lims!=null) 
				axisMappers[ind].setRange(lims[0], lims[1]);
		}
	}


}
