/*
 * Rescales measured points in place when the spectrum's fixed variable is an Angle. For each
 * wavelength it takes the value from point slot 4, multiplies it by the stack's modelled
 * p-reflectance divided by 100, and stores the square root in slot 2 of the Reflectance at slot 1.
 * Other spectra are returned untouched, and the same object is always returned.
 */
package lordano.utils.parse;

import java.util.List;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliParameter;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Wavelength;

/**
 * Unifies measured points, according to a given structure
 */
public class MeasurementConverter {
	public static ElliSpectrum convert(ElliSpectrum spectrum, FilmStack stack) {
		//Upper scale variable
		List<Wavelength> lambdaVarList = spectrum.getVariablesList();
		int pointNo = lambdaVarList.size();
		//Separate variable, i.e. a specific Angle or a Wavelength
		ParameterInter angleParam = spectrum.getFixedVarValue();
		spectrum.getValueType();

		if (angleParam instanceof Angle) {
			// Converts every measured point.
			for (int i=0; i<pointNo; i++) {
				Wavelength lambda = lambdaVarList.get(i);
				ElliParameter point = spectrum.getValueObject(i).getValue(4);
				double measValue = point.getValue2(10);
				// Each point gets a fresh Results, so no modelled values carry over between
				// points.
				FilmStack.Results results = new FilmStack.Results();
				stack.evaluate(results, lambda, (Angle)angleParam);
				// Example: measured 50 with modelled 80 gives 50 × 0.8 = 40, and √40 ≈ 6.3246 is
				// stored.
				measValue = measValue*(results.getReflectance_p()/100.0);
				ElliVariable varPoint = (ElliVariable)spectrum.getValueObject(i);
				Reflectance rp = (Reflectance)varPoint.getValue(1);
				rp.setValue(2, Math.sqrt(measValue));
				varPoint = new ElliVariable(rp);
				spectrum.setPoint(lambda, varPoint, i);
			}			
		}
		
		return spectrum;
	}
}
