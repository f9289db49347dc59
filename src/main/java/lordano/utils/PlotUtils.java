/*
 * Builds up to two chart sources from ElliSpectrum data and hands them to a PlotDialog. Slot 0 of
 * plotSources holds ellipsometric curves, and slot 1 holds reflectance, transmission and
 * absorption curves or sensitivity curves. prepareElliOutput and prepareRefSpec, or
 * prepareSensOutput alone, fill the slots from a Vector of selected quantity names, and plot shows
 * whatever the slots hold. The slots persist between calls, so a prepare method that leaves a slot
 * untouched keeps the earlier source in it.
 */
package lordano.utils;

import java.awt.Frame;
import java.util.Vector;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.ui.dialog.PlotDialog;
import lordano.utils.chart.ElliChartable;
import lordano.utils.chart.ElliPlotSource;
import lordano.utils.chart.SimulPlotSource;

public class PlotUtils {

	/**
	 * Either slot may be null; plot passes both to the dialog in this order.
	 */
	private ElliChartable[] plotSources;
	private ElliSpectrum[] selectedSpectra = null;

	public PlotUtils(){
		String prop = Constants.icons_directory;
		plotSources = new ElliChartable[2];
	}

	/**
	 * Maps each selection to one spectrum: reflectance to spec, Normal Transmission to trans[1],
	 * Ts or Tp to trans[0], Normal Absorption to abs[0], Ap to abs[2] and As to abs[1]. tmp
	 * collects the labels for the chart. For example, selecting Normal Reflectance, Ts and Tp
	 * gives the labels Reflectance, Ts, Tp and the array {spec, trans[0]}.
	 */
	public void prepareRefSpec(Vector toPlot, ElliSpectrum spec, ElliSpectrum[] trans, ElliSpectrum[] abs, int row) {
		Vector tmp = new Vector(5);

		// Matching is by exact string; the requested name Normal Reflectance is relabeled
		// Reflectance for the chart.
		boolean hasR = toPlot.contains("Normal Reflectance");
		boolean hasTnorm = toPlot.contains("Normal Transmission");
		boolean hasTs = toPlot.contains("Ts");
		boolean hasTp = toPlot.contains("Tp");

		boolean hasAnorm = toPlot.contains("Normal Absorption");
		boolean hasAp = toPlot.contains("Ap");
		boolean hasAs = toPlot.contains("As");

		int grandTotal = 0;

		if(hasR){
			++grandTotal;
			tmp.addElement("Reflectance");
		}
		if(hasTnorm){
			++grandTotal;
			tmp.addElement("Normal Transmission");
		}

		if(hasTs){
			++grandTotal;
			tmp.addElement("Ts");
		}
		// Ts and Tp together count as a single array slot, which both fill with trans[0].
		if(hasTp){
			if(hasTs==false)
				++grandTotal;
			tmp.addElement("Tp");
		}

		if(hasAnorm){
			++grandTotal;
			tmp.addElement("Normal Absorption");
		}
		if(hasAp){
			++grandTotal;
			tmp.addElement("Ap");
		}
		if(hasAs){
			++grandTotal;
			tmp.addElement("As");
		}

		if(grandTotal!=0)
			selectedSpectra = new ElliSpectrum[grandTotal];

		// Slots are filled in the same order and under the same conditions as the count above, so
		// index stays below grandTotal.
		int index = 0;
		if(hasR){
			selectedSpectra[index] = spec;
			++index;
		}

		if(hasTnorm){
			selectedSpectra[index] = trans[1];
			++index;
		}

		if(hasTs || hasTp){
			selectedSpectra[index] = trans[0];
			++index;
		}

		if(hasAnorm){
			selectedSpectra[index] = abs[0];
			++index;
		}

		if(hasAp){
			selectedSpectra[index] = abs[2];
			++index;
		}

		if(hasAs)
			selectedSpectra[index] = abs[1];


		if(selectedSpectra==null){
			plotSources[1] = null;
			return;
		}
		try {
			// A failed construction is only logged and leaves plotSources[1] as it was.
			plotSources[1] = new ElliPlotSource(row, 20, 0, 0, selectedSpectra, "Reflectance Data ", tmp);
		}
		catch (InstantiationException e) {
	      System.out.println("EvalTable::Plot::ElliPlotSource2::exception");
	    }
	}

	/**
	 * Labels are kept in the fixed order Delta, Psi, CosDelta, TanPsi, Rp, Rs, whatever their
	 * order in toPlot; the single spectrum is wrapped in a one-element array.
	 */
	public void prepareElliOutput(Vector toPlot, ElliSpectrum spec, int row) {
		Vector tmp = new Vector(4);

		if(toPlot.contains("Delta"))
			tmp.addElement("Delta");
		if(toPlot.contains("Psi"))
			tmp.addElement("Psi");
		if(toPlot.contains("CosDelta"))
			tmp.addElement("CosDelta");
		if(toPlot.contains("TanPsi"))
			tmp.addElement("TanPsi");
		if(toPlot.contains("Rp"))
			tmp.addElement("Rp");
		if(toPlot.contains("Rs"))
			tmp.addElement("Rs");

		ElliSpectrum[] elli = new ElliSpectrum[1];
		elli[0] = spec;
		try {
			// With no ellipsometric name selected, plotSources[0] keeps its earlier value.
			if(!tmp.isEmpty())
				plotSources[0] = new ElliPlotSource(row, 0, 1, 1, elli, "Ellipsometry Data", tmp);
		}
		catch (InstantiationException e) {
			System.out.println("EvalTable::Plot::ElliPlotSource::exception");
		}
	}

	/**
	 * Each call creates a new Frame to own the dialog and carry the application icon.
	 */
	public void plot(){

		Frame fr = new Frame();
		fr.setIconImage(Handler.instance().getFrameIcon());
		PlotDialog dialog =  new PlotDialog(fr);
		dialog.setPlot(plotSources[0],plotSources[1]);
		dialog.setVisible(true);
	}

	/**
	 * Gathers the non-null spectra for slot 1 in this order: elliSpec, then the originalSpec_ins
	 * entries, then the originalSpec_ablat entries. Null arrays and null entries are skipped. For
	 * example, elliSpec with ins {a, null, b} and ablat {c} gives {elliSpec, a, b, c}. Slot 0 gets
	 * originalSpec alone, and only when it is non-null and an ellipsometric quantity is selected.
	 */
	public void prepareSensOutput(int row, Vector toPlot, ElliSpectrum originalSpec, ElliSpectrum elliSpec, ElliSpectrum[] originalSpec_ins, ElliSpectrum[] originalSpec_ablat) {
		int grandTotal = 0;
		if(originalSpec_ins!=null)
			for(int idx = 0; idx<originalSpec_ins.length; ++idx){
				if(originalSpec_ins[idx]!=null)
					++grandTotal;
			}
		if(elliSpec!=null)
			++grandTotal;

		if(originalSpec_ablat!=null)
			for(int idx = 0; idx<originalSpec_ablat.length; ++idx){
				if(originalSpec_ablat[idx]!=null)
					++grandTotal;
			}

		ElliSpectrum[] simul = null;
		if(grandTotal!=0){
			int index = 0;
			simul = new ElliSpectrum[grandTotal];

			if(elliSpec!=null){
				simul[index] = elliSpec;
				++index;
			}
			if(originalSpec_ins!=null)
				for(int idx = 0; idx<originalSpec_ins.length; ++idx){
					if(originalSpec_ins[idx]!=null){
						simul[index] = originalSpec_ins[idx];
						++index;
					}
				}
			if(originalSpec_ablat!=null)
				for(int idx = 0; idx<originalSpec_ablat.length; ++idx){
					if(originalSpec_ablat[idx]!=null){
						simul[index] = originalSpec_ablat[idx];
						++index;
					}
				}
			try {
				plotSources[1] = new SimulPlotSource(row, simul, "Sensitivity  Data",toPlot);
			}
			catch (InstantiationException e) {
				System.out.println("PlotUtils::m_source[1]:: exception");
			}

		}else{
			plotSources[1] = null;
		}

		if(originalSpec!=null && ( (toPlot.contains("Delta") ||toPlot.contains("Psi") ||toPlot.contains("TanPsi") ||toPlot.contains("CosDelta") ||toPlot.contains("Rp") ||toPlot.contains("Rs")) ) ){
			ElliSpectrum[] original = new ElliSpectrum[1];
			original[0] = originalSpec;

			try {
				plotSources[0] = new SimulPlotSource(row,original, "Sensitivity Data", toPlot);
			}
			catch (InstantiationException e) {
				   System.out.println("PlotUtils::m_source[0]:: exception");
					e.printStackTrace();
			}
		}else
				plotSources[0] = null;
	}
}
