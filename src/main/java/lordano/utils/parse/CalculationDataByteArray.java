/*
 * Flattens a cached calculation result into floats: load joins the points of all measured spectra
 * into one list and keeps the model points and the square root of chi. getFloatData then writes
 * one wavelength, measured, model triple per point, followed by that root.
 */
package lordano.utils.parse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.utils.Cache;

public class CalculationDataByteArray {

	private List spectra;
	private List modelData;
	private float chiRoot;	

	public CalculationDataByteArray(Cache.ResultsSet set) {
		load(set);		
	}
	
	private void load(Cache.ResultsSet set) {
		ElliSpectrum s;
		ElliSpectrum[] spectra = set.getMeasdata();
		int nSpectra = spectra.length;
		this.spectra = new ArrayList();
		for (int i = 0; i < nSpectra; i++) {			
			s = spectra[i];			
			this.spectra.addAll(s.getData());
		}
		this.modelData = set.getModelData();
		this.chiRoot = (float) Math.sqrt(set.getChi()); 
	}
	
	public float[] getFloatData() {
		float[] data = null;
		ElliPt measPt, modelPt;
		int wavDefUnit = -1;		
		int nSpectra = spectra.size();
		float measWavelength;
		float measValue, modelValue;
		for (int i = 0; i < nSpectra; i++) {
			measPt = (ElliPt) spectra.get(i);
			// The first point fixes the unit used for every wavelength written.
			if (wavDefUnit < 0)
				wavDefUnit = measPt.getWavelength().getDefaultUnit();
			measWavelength = (float) measPt.getWavelength().getValue(wavDefUnit);
			measValue = (float) ((ElliPt)spectra.get(i)).getValue();
			// Model points pair with measured points by index, so n measured points give 3n+1
			// floats.
			modelValue = (float) ((ElliPt)modelData.get(i)).getValue();			
			data = ArrayUtils.add(ArrayUtils.add(ArrayUtils.add(data, measWavelength), measValue), modelValue);
		}
		data = ArrayUtils.add(data, chiRoot);
		return data;
	}
	
}
