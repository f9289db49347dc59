/*
 * Averages optical quantities taken from an array of FilmStack.Results (coefficients rp, rs, tp,
 * ts and their reflectance and transmittance values) into single ellipsometric parameter objects.
 * getValue passes a numeric id to computeParameter. That method sums one quantity per result
 * through weightedTerm, divides by the shared weightSum, and stores the parameter in a field so
 * later calls reuse it. Weighting is uniform or bell-shaped over the result index, and the
 * constructor picks which. setData swaps in new results and clears every cache. Ids 31 to 38 read
 * systemConfig, so setSystemConfig must be called before them.
 */
package lordano.core.Math;

import VisualNumerics.math.Complex;

import java.util.HashMap;

import lordano.core.Ellipsometry.ElliAngle;
import lordano.core.Ellipsometry.ElliParameter;
import lordano.core.Ellipsometry.ElliSystemConfig;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.GenericElliParameter;
import lordano.core.Ellipsometry.PhaseRT;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Transmittance;
import lordano.core.Ellipsometry.XY_Parameter;
import lordano.utils.ResolutionMes;

public class ResolutionUtility {
	/**
	 * One cached mean per id. Null means it has not yet been computed for the current results
	 * array, and setData puts every one back to null.
	 */
	private ElliAngle psiAngle;
	private ElliAngle transmittedPsiAngle;
	private ElliAngle deltaAngle;
	private ElliAngle transmittedDeltaAngle;
	
	private PhaseRT phaseRP;
	private PhaseRT phaseRS;
	private PhaseRT phaseTP;
	private PhaseRT phaseTS;
	
	private Reflectance meanReflectanceAlt;
	private Reflectance meanReflectance;
	private Reflectance reflectanceP;
	private Reflectance reflectanceS;
	private Transmittance meanTransmittanceAlt;
	private Transmittance meanTransmittance;
	private Transmittance transmittanceP;
	private Transmittance transmittanceS;
	
	private XY_Parameter stokesX;
	private XY_Parameter stokesY;
	
	private XY_Parameter transStokesX;
	private XY_Parameter transStokesY;
	
	/**
	 * These hold two values (alpha, beta) or four values filled together by ids 31, 33 and 35. The
	 * companion ids 32, 34 and 36–38 read the other slots.
	 */
	private GenericElliParameter[]  alphaBetaIso;
	private GenericElliParameter[]  rceIso;
	private GenericElliParameter[]  alphaBetaIsoT;
	
	private ElliSystemConfig systemConfig;
	
	private FilmStack.Results[] results;
	
	/**
	 * weightSum is scratch state shared by every computation. Each case zeroes it, and
	 * weightedTerm adds a sample's weight only on the call made with updateWeight true. weightMode
	 * 0 means uniform weights, and any other value takes the bell-shaped branch.
	 */
	private double weightSum; 
	private int weightMode;
	
	
	/**
	 * Uniform weighting. The caches start null by field default, so setData is not needed here.
	 */
	public ResolutionUtility(FilmStack.Results[] res) {
		results = res;
		weightMode = 0;
		weightSum = 0.0;
	}
	
	public void setSystemConfig(ElliSystemConfig config){
		this.systemConfig = config;
	}
	
	/**
	 * resMes is a raw map expected to hold ResolutionMes entries under the key "Wavelength". If
	 * that key is missing or its entry is inactive, weighting stays uniform.
	 */
	public ResolutionUtility(FilmStack.Results[] res, HashMap resMes){
		this.setData(res);
		this.weightMode = 0;
		this.weightSum = 0.0;
		//Check if the resolution is active by wavelength
		ResolutionMes wavelength;
		// The value read with index 4, truncated to int, becomes weightMode. For example 1.0
		// selects the index-spread bell weights and 0.0 keeps uniform weights.
		if((wavelength = (ResolutionMes)resMes.get("Wavelength"))!=null && wavelength.isActive()){
			this.weightMode = (int)(wavelength.getValue(4));
			
		}else{
			//The angle entry is looked up but not applied
			resMes.get("Angle");
		}
	}
	
	/**
	 * Call this whenever the results change. Otherwise every id returns the value cached for the
	 * previous array.
	 */
	public void setData(FilmStack.Results[] res){
		this.results = res;
		//Reset content
		this.psiAngle = null;
		this.transmittedPsiAngle = null;
		this.deltaAngle = null;
		this.transmittedDeltaAngle = null;
		
		this.phaseRP = null;
		this.phaseRS = null;
		this.phaseTP = null;
		this.phaseTS = null;
		
		this.meanReflectanceAlt = null;
		this.meanReflectance = null;
		this.reflectanceP = null;
		this.reflectanceS = null;
		this.meanTransmittanceAlt = null;
		this.meanTransmittance = null;
		this.transmittanceP = null;
		this.transmittanceS = null;
		
		this.stokesX = null;
		this.stokesY = null;
		
		this.transStokesX = null;
		this.transStokesY = null;
		
		this.alphaBetaIso = null;
		this.alphaBetaIsoT = null;
		this.rceIso = null;
		
	}
	
	/**
	 * Returns null for ids 0 and 26, which only fill caches, and for ids with no case.
	 */
	public ElliParameter getValue(int id){
		return computeParameter(id); 
	}
	
	//Computes and caches the weighted mean of the requested parameter over all results
	private ElliParameter computeParameter(int id){ 
		// With an empty results array, weightSum stays 0 and each mean becomes 0/0 = NaN.
		ElliParameter result = null;
		double step = 0;
		double weightFactor = 0.0;
		//Compute the weight delta
		if(weightMode == 1){
			step = 2.0/((double)(this.results.length-1));	
		}
		switch(id){
		// Recomputes in one pass what cases 4, 5, 6, 7, 14, 15, 20 and 21 compute one by one, and
		// overwrites those caches even if they are already set.
		case 0:{
			//Compute all reflection parameters at once, nothing is returned
			int length = results.length;
			double db_rp = 0.0, db_rs = 0.0, db_psi = 0.0, db_delta = 0.0;
			double db_x = 0.0, db_y = 0.0, db_phaseRP = 0.0, db_phaseRS = 0.0;
			weightSum = 0;
			// Only the psi term passes updateWeight true. That way weightSum gets each sample's
			// weight exactly once, and the other seven sums reuse it.
			for(int i=0; i<length; i++){
				Complex rp = results[i].getrp();
				Complex rs = results[i].getrs();
				Complex rho = Complex.divide(rp, rs);
				double absValue = Complex.abs(rho);
				// The cosine of the phase of rho = rp/rs. A zero |rho| yields 0 rather than a
				// division by zero. For rho = 1 + i the term is 1/√2 ≈ 0.707.
				db_psi += weightedTerm(absValue != 0? rho.re/absValue: 0.0, step, i, true);
				db_delta += weightedTerm(absValue, step, i, false);
				// x = 2·Re(rho)/(1+|rho|²) and y = 2·Im(rho)/(1+|rho|²). For rho = 1, x = 1 and y
				// = 0. For rho = i, x = 0 and y = 1.
				db_x += weightedTerm(2*rho.re/(1+absValue*absValue), step, i, false);
				db_y += weightedTerm(2*rho.im/(1+absValue*absValue), step, i, false);
				db_rp += weightedTerm(rp.re*rp.re+rp.im*rp.im, step, i, false);
				db_rs += weightedTerm(rs.re*rs.re+rs.im*rs.im, step, i, false);
				double phase = Math.atan2(rp.im, rp.re);
				// The wrap is applied before weighting, so a non-positive phase moves into
				// (0, 2π]. The separate phase cases 20 to 23 skip this and
				// average atan2 values in (-π, π].
				db_phaseRP += weightedTerm(phase > 0.0 ? phase : phase + 2*Math.PI, step, i, false);
				phase = Math.atan2(rs.im, rs.re);
				db_phaseRS += weightedTerm(phase > 0.0 ? phase : phase + 2*Math.PI, step, i, false);
				double factor = absValue*2.0/(1.0+absValue*absValue);
				double cosValue = (absValue != 0? rho.re/absValue: 0.0);
				weightedTerm(factor*cosValue, step, i, false);
				weightedTerm(factor*Math.sqrt(1.0-cosValue*cosValue), step, i, false);
			}
			db_psi /= weightSum;
			db_delta /= weightSum;
			db_x /= weightSum;
			db_y /= weightSum;
			db_rp /= weightSum;
			db_rs /= weightSum;
			db_phaseRP /= weightSum;
			db_phaseRS /= weightSum;
			// The stored magnitude is the square root of the mean |r|², not the mean of |r|. For
			// example, |rp|² values of 0.04 and 0.16 average to 0.1, which is stored as about
			// 0.316.
			reflectanceS = new Reflectance(Reflectance.Rs,Math.sqrt(db_rs));
			reflectanceP = new Reflectance(Reflectance.Rp,Math.sqrt(db_rp));
			psiAngle = new ElliAngle(ElliAngle.CosDelta,db_psi);
			deltaAngle = new ElliAngle(ElliAngle.TanPsi,db_delta);
			stokesX = new XY_Parameter(db_x,0);
			stokesY = new XY_Parameter(db_y,1);
			phaseRP = new PhaseRT();
			// Phases are averaged in radians and turned into degrees only when stored.
			phaseRP.setValue(0, Math.toDegrees(db_phaseRP));
			phaseRS = new PhaseRT();
			phaseRS.setValue(1, Math.toDegrees(db_phaseRS));
			break;
		}
		case 4:
			// The loop is skipped when an earlier call to this id or case 0 has already filled
			// reflectanceP.
			if(reflectanceP == null){
				double db_i = 0.0;
				int length = results.length;
				weightSum = 0;
				for(int i=0; i<length; i++){
					Complex current = results[i].getrp();
					//Compute weight, return the result of the product of the weightFactor & the value & add to the overall sum
					weightFactor = weightedTerm(current.re*current.re+current.im*current.im, step, i, true);
					db_i+= weightFactor;
				}
				db_i /= weightSum;
				reflectanceP = new Reflectance(Reflectance.Rp,Math.sqrt(db_i));	
			}
			result = reflectanceP;
			break;
		case 5:
			if(reflectanceS == null){
				double db_i = 0.0;
				int length = results.length;
				weightSum = 0;
				for(int i=0; i<length; i++){
					Complex current = results[i].getrs();
					weightFactor = weightedTerm(current.re*current.re+current.im*current.im, step, i, true);
					db_i+= weightFactor;
				}
				db_i /= weightSum;
				reflectanceS = new Reflectance(Reflectance.Rs,Math.sqrt(db_i));
			}
			result = reflectanceS;
			break;
			
		case 1:
			// Averages each result's mean of p and s reflectance, then stores the square root of
			// that weighted mean.
			if(meanReflectance == null){
				double db_i = 0.0;
				int length = results.length;
				weightSum = 0;
				for(int i=0; i<length; i++){
					db_i+= weightedTerm((results[i].getReflectance_p() + results[i].getReflectance_s())/2.0, step, i,true);
				}
				db_i /=weightSum;
				meanReflectance = new Reflectance(Reflectance.R,Math.sqrt(db_i));	
			}
			result = meanReflectance;
			break;
		case 16:
			// Same computation as id 1 but cached in its own field, so filling one leaves the
			// other untouched.
			if(meanReflectanceAlt == null){
				double db_i = 0.0;
				int length = results.length;
				weightSum = 0;
				for(int i=0; i<length; i++){
					db_i+= weightedTerm((results[i].getReflectance_p() + results[i].getReflectance_s())/2.0, step, i,true);
				}
				db_i /=weightSum;
				meanReflectanceAlt = new Reflectance(Reflectance.R,Math.sqrt(db_i));	
			}
			result = meanReflectanceAlt;
			break;
		case 2:
			if(meanTransmittance == null){
				double db_i = 0.0;
				int length = results.length;
				weightSum = 0;
				for(int i=0; i<length; i++){
					db_i+= weightedTerm((results[i].getTransmittance_s()+results[i].getTransmittance_p())/2.0, step, i, true); 
				}
				db_i /= weightSum;
				// The mean is divided by 100 before the square root. For example, a mean of 64 is
				// stored as sqrt(0.64) = 0.8.
				double value = Math.sqrt(db_i/100.0);
				meanTransmittance= new Transmittance(Transmittance.T,value,20);	
			}
			result = meanTransmittance;
			break;
		case 17:
			// Same computation as id 2, cached separately from meanTransmittance.
			if(meanTransmittanceAlt == null){
				double db_i = 0.0;
				int length = results.length;
				weightSum = 0;
				for(int i=0; i<length; i++){
					db_i+= weightedTerm((results[i].getTransmittance_s()+results[i].getTransmittance_p())/2.0, step, i, true); 
				}
				db_i /= weightSum;
				double value = Math.sqrt(db_i/100.0);
				meanTransmittanceAlt= new Transmittance(Transmittance.T,value,20);	
			}
			result = meanTransmittanceAlt;
			break;
		case 8:
			if(transmittanceP == null){
				double db_i = 0.0;
				int length = results.length;
				weightSum = 0;
				for(int i=0; i<length; i++){
					db_i+= weightedTerm(results[i].getTransmittance_p(), step,i,true);
				}
				db_i /=weightSum;
				// Uses the same /100 scaling before the square root as the mean transmittance.
				double value = Math.sqrt(db_i/100.0);
				transmittanceP = new Transmittance(Transmittance.Tp,value,20);	
			}
			result = transmittanceP;
			break;
		case 9:
			if(transmittanceS == null){
				double db_i = 0.0;
				int length = results.length;
				weightSum = 0;
				for(int i=0; i<length; i++){
					db_i+=weightedTerm(results[i].getTransmittance_s(), step,i,true);
				}
				db_i /= weightSum;
				double value = Math.sqrt(db_i/100.0);
				transmittanceS = new Transmittance(Transmittance.Ts,value,20);	
			}
			result = transmittanceS;
			break;
		
		case 6:
			// Averages cos(arg(rp/rs)), the same term case 0 builds, and labels it
			// ElliAngle.CosDelta.
			if(psiAngle == null){
				weightSum = 0;
				int length = results.length;
				double db_phi=0.0, db_i = 0.0;
				for(int i=0; i<length; i++){
					Complex current = Complex.divide(results[i].getrp(), results[i].getrs());
					double absValue =Complex.abs(current);
					db_i = (absValue != 0? current.re/absValue: 0.0);
					db_phi +=weightedTerm(db_i, step,i,true);

				}
				db_phi /= weightSum;
				psiAngle = new ElliAngle(ElliAngle.CosDelta,db_phi);
				
			}
			result = psiAngle;
			break;
		case 24:
			if(transmittedPsiAngle == null){
				weightSum = 0;
				int length = results.length;
				double db_phi=0.0, db_i = 0.0;
				for(int i=0; i<length; i++){
					// Same as id 6, but uses the transmission ratio tp/ts.
					Complex current = Complex.divide(results[i].gettp(), results[i].getts());
					double absValue =Complex.abs(current);
					db_i = (absValue != 0? current.re/absValue: 0.0);
					db_phi +=weightedTerm(db_i, step,i,true);

				}
				db_phi /= weightSum;
				
				transmittedPsiAngle = new ElliAngle(ElliAngle.CosDelta,db_phi);
			}
			result = transmittedPsiAngle;
			break;
		case 7:
			if(deltaAngle == null){
				weightSum = 0;
				int length = results.length;
				double db_i = 0.0;
				for(int i=0; i<length; i++){
					Complex current = Complex.divide(results[i].getrp(), results[i].getrs());
					// Averages |rp/rs| itself, with no arctangent applied. For example, |rho|
					// values of 0.5 and 1.5 give 1.0 under uniform weights.
					db_i+=weightedTerm(Complex.abs(current), step,i,true);

				}
				db_i /= weightSum;
				deltaAngle = new ElliAngle(ElliAngle.TanPsi,db_i);
			}
			result = deltaAngle;
			break;
		case 25:
			if(transmittedDeltaAngle == null){
				weightSum = 0;
				int length = results.length;
				double db_i = 0.0;
				for(int i=0; i<length; i++){
					Complex current = Complex.divide(results[i].gettp(), results[i].getts());
					db_i+=weightedTerm(Complex.abs(current), step,i,true);
				}
				db_i /= weightSum;
				transmittedDeltaAngle = new ElliAngle(ElliAngle.TanPsi,db_i);
			}
			result = transmittedDeltaAngle;
			break;
		case 14:
			// Averages 2·Re(rho)/(1+|rho|²). The result is the value case 0 would store in
			// stokesX.
			if(stokesX == null){
				weightSum = 0;
				int length = results.length;
				double db_i = 0.0;
				for(int i=0; i<length; i++){
					Complex rho = Complex.divide(results[i].getrp(), results[i].getrs());
					double absValue =Complex.abs(rho);

					db_i+=weightedTerm(2*rho.re/(1+absValue*absValue), step,i,true);
				}
				db_i /= weightSum;
				stokesX = new XY_Parameter(db_i,0);
			}
			result = stokesX;
			break;
		case 29:
			if(transStokesX == null){
				weightSum = 0;
				int length = results.length;
				double db_i = 0.0;
				for(int i=0; i<length; i++){
					Complex rho = Complex.divide(results[i].gettp(), results[i].getts());
					double absValue =Complex.abs(rho);
					db_i+=weightedTerm(2*rho.re/(1+absValue*absValue), step,i,true);
				}
				db_i /= weightSum;
				transStokesX = new XY_Parameter(db_i,0);
				// setType(1) sets this apart from the reflected stokesX of case 14, which is given
				// no type here.
				transStokesX.setType(1);
			}
			result = transStokesX;
			break;
		case 15:
			if(stokesY == null){
				weightSum = 0;
				double db_i = 0.0;
				int length = results.length;
				for(int i=0; i<length; i++){
					Complex rho = Complex.divide(results[i].getrp(), results[i].getrs());
					double absValue =Complex.abs(rho);
					db_i+=weightedTerm(2*rho.im/(1+absValue*absValue), step,i,true);
				}
				db_i /= weightSum;
				stokesY = new XY_Parameter(db_i,1);
			}
			result = stokesY;
			break;
		case 30:
			if(transStokesY == null){
				weightSum = 0;
				double db_i = 0.0;
				int length = results.length;
				for(int i=0; i<length; i++){
					Complex rho = Complex.divide(results[i].gettp(), results[i].getts());
					double absValue =Complex.abs(rho);
					db_i+=weightedTerm(2*rho.im/(1+absValue*absValue), step,i,true);
				}
				db_i /= weightSum;
				transStokesY = new XY_Parameter(db_i,1);
				transStokesY.setType(1);
			}
			result = transStokesY;
			break;
		case 20:
			if(phaseRP == null){
				weightSum = 0;
				int length = results.length;
				double db_i = 0.0;
				for(int i=0; i<length; i++){
					Complex rho = results[i].getrp();
					db_i+= weightedTerm(Math.atan2(rho.im, rho.re), step, i, true);
				}
				db_i /= weightSum;
						
				phaseRP = new PhaseRT();
				// setValue's first argument selects the coefficient: 0 for rp, 1 for rs, 2 for tp
				// and 3 for ts, as in cases 20–23 and in cases 0 and 26.
				phaseRP.setValue(0, Math.toDegrees(db_i));
			}
			result = phaseRP;
			break;
		case 21:
			if(phaseRS == null){
				weightSum = 0;
				int length = results.length;
				double db_i = 0.0;
				for(int i=0; i<length; i++){
					Complex rho = results[i].getrs();
					db_i+= weightedTerm(Math.atan2(rho.im, rho.re), step, i, true);
				}
				db_i /= weightSum;
				phaseRS = new PhaseRT();
				phaseRS.setValue(1, Math.toDegrees(db_i));
			}
			result = phaseRS;
			break;
		case 22:
			if(phaseTP == null){
				weightSum = 0;
				int length = results.length;
				double db_i = 0.0;
				for(int i=0; i<length; i++){
					Complex rho = results[i].gettp();
					db_i+= weightedTerm(Math.atan2(rho.im, rho.re), step, i, true);
				}
				db_i /= weightSum;
				phaseTP = new PhaseRT();
				phaseTP.setValue(2, Math.toDegrees(db_i));
			}
			result = phaseTP;
			break;
		case 23:
			if(phaseTS == null){
				weightSum = 0;
				int length = results.length;
				double db_i = 0.0;
				for(int i=0; i<length; i++){
					Complex rho = results[i].getts();
					db_i+= weightedTerm(Math.atan2(rho.im, rho.re), step, i, true);
				}
				db_i /= weightSum;
				phaseTS = new PhaseRT();
				phaseTS.setValue(3, Math.toDegrees(db_i));
			}
			result = phaseTS;
			break;
		// Transmission counterpart of case 0, built from tp and ts, and it also sets type 1 on the
		// angle and Stokes objects. Its transmittances are the square root of the mean |t|²,
		// without the /100 scaling used by cases 8 and 9.
		case 26:{
			//Compute all transmission parameters at once, nothing is returned
			int length = results.length;
			double db_tp = 0.0, db_ts = 0.0, db_psi = 0.0, db_delta = 0.0;
			double db_x = 0.0, db_y = 0.0, db_phaseTP = 0.0, db_phaseTS = 0.0;
			weightSum = 0;
			for(int i=0; i<length; i++){
				Complex tp = results[i].gettp();
				Complex ts = results[i].getts();
				Complex rho = Complex.divide(tp, ts);
				double absValue = Complex.abs(rho);
				db_psi += weightedTerm(absValue != 0? rho.re/absValue: 0.0, step, i, true);
				db_delta += weightedTerm(absValue, step, i, false);
				db_x += weightedTerm(2*rho.re/(1+absValue*absValue), step, i, false);
				db_y += weightedTerm(2*rho.im/(1+absValue*absValue), step, i, false);
				db_tp += weightedTerm(tp.re*tp.re+tp.im*tp.im, step, i, false);
				db_ts += weightedTerm(ts.re*ts.re+ts.im*ts.im, step, i, false);
				double phase = Math.atan2(tp.im, tp.re);
				db_phaseTP += weightedTerm(phase > 0.0 ? phase : phase + 2*Math.PI, step, i, false);
				phase = Math.atan2(ts.im, ts.re);
				db_phaseTS += weightedTerm(phase > 0.0 ? phase : phase + 2*Math.PI, step, i, false);
				double factor = absValue*2.0/(1.0+absValue*absValue);
				double cosValue = (absValue != 0? rho.re/absValue: 0.0);
				weightedTerm(factor*cosValue, step, i, false);
				weightedTerm(factor*Math.sqrt(1.0-cosValue*cosValue), step, i, false);
			}
			db_psi /= weightSum;
			db_delta /= weightSum;
			db_x /= weightSum;
			db_y /= weightSum;
			db_tp /= weightSum;
			db_ts /= weightSum;
			db_phaseTP /= weightSum;
			db_phaseTS /= weightSum;
			transmittanceS = new Transmittance(Transmittance.Ts,Math.sqrt(db_ts),20);
			transmittanceP = new Transmittance(Transmittance.Tp,Math.sqrt(db_tp),20);
			transmittedPsiAngle = new ElliAngle(ElliAngle.CosDelta,db_psi);
			transmittedPsiAngle.setType(1);
			transmittedDeltaAngle = new ElliAngle(ElliAngle.TanPsi,db_delta);
			transmittedDeltaAngle.setType(1);
			transStokesX = new XY_Parameter(db_x,0);
			transStokesY = new XY_Parameter(db_y,1);
			transStokesX.setType(1);
			transStokesY.setType(1);
			phaseTP = new PhaseRT();
			phaseTP.setValue(2, Math.toDegrees(db_phaseTP));
			phaseTS = new PhaseRT();
			phaseTS.setValue(3, Math.toDegrees(db_phaseTS));
			break;
		}
		case 31:
			if(alphaBetaIso == null){
				weightSum = 0;
				int length = results.length;
				double polarization;
				double[] db_ab = new double[2];
				// RAE configurations use the polarizer angle and every other type uses the
				// analyzer angle. systemConfig must already be set.
				if(systemConfig.getType() == ElliSystemConfig.RAE){
					polarization = systemConfig.getPolarizer();
				} else{
					polarization = systemConfig.getAnalyzer();
				}
				for(int i =0; i<length; i++){
					// ElliConverter returns the pair (alpha, beta) for one result. Both are
					// averaged with the same weights, which are counted once, on the alpha call.
					double[] ab = ElliConverter.toAlphaBetaIso(results[i].getrp(), results[i].getrs(), polarization);
					db_ab[0] += weightedTerm(ab[0], step, i, true);
					db_ab[1] += weightedTerm(ab[1], step, i, false);
				}
				db_ab[0] = db_ab[0]/weightSum;
				db_ab[1] = db_ab[1]/weightSum;
				this.alphaBetaIso = new GenericElliParameter[2];
				this.alphaBetaIso[0] = new GenericElliParameter(31,db_ab[0]);
				this.alphaBetaIso[1] = new GenericElliParameter(32,db_ab[1]);
			}
				// Alpha is slot 0, and id 32 reads beta from slot 1.
				result = this.alphaBetaIso[0];	
			break;
		case 32:
			if(alphaBetaIso == null){
				// Fills both slots through id 31, so only the beta slot is read here.
				this.getValue(31);
			}
			result = this.alphaBetaIso[1];
			break;
		case 33:
			if(alphaBetaIsoT == null){
				weightSum = 0;
				int length = results.length;
				double polarization;
				double[] db_ab = new double[2];
				if(systemConfig.getType() == ElliSystemConfig.RAE){
					polarization = systemConfig.getPolarizer();
				} else{
					polarization = systemConfig.getAnalyzer();
				}
				for(int i =0; i<length; i++){
					// Same as id 31, but applied to tp and ts. The results go to alphaBetaIsoT
					// under ids 33 and 34.
					double[] ab = ElliConverter.toAlphaBetaIso(results[i].gettp(), results[i].getts(), polarization);
					db_ab[0] += weightedTerm(ab[0], step, i, true);
					db_ab[1] += weightedTerm(ab[1], step, i, false);
				}
				db_ab[0] = db_ab[0]/weightSum;
				db_ab[1] = db_ab[1]/weightSum;
				this.alphaBetaIsoT = new GenericElliParameter[2];
				this.alphaBetaIsoT[0] = new GenericElliParameter(33,db_ab[0]);
				this.alphaBetaIsoT[1] = new GenericElliParameter(34,db_ab[1]);
			}
			result = this.alphaBetaIsoT[0];	
			break;
		case 34:
			if(alphaBetaIsoT == null){
				this.getValue(33);
			}
			result = this.alphaBetaIsoT[1];
			break;
		case 35:
			if(rceIso == null){
				weightSum = 0;
				int length = results.length;
				double[] db_rce = new double[4];
				for(int i =0; i<length; i++){
					// Each result uses the retarder's retardation at that result's own wavelength,
					// together with fixed analyzer and polarizer angles.
					double[] rce = ElliConverter.toRCEIso(results[i].getrp(), 
							results[i].getrs(), 
							systemConfig.getAnalyzer(),  
							systemConfig.getPolarizer(), 
							systemConfig.getRetarder().getRetardation(results[i].getWavelength()));
					db_rce[0] += weightedTerm(rce[0], step, i, true);
					db_rce[1] += weightedTerm(rce[1], step, i, false);
					db_rce[2] += weightedTerm(rce[2], step, i, false);
					db_rce[3] += weightedTerm(rce[3], step, i, false);
				}
				// All four averages share the weightSum counted on the rce[0] call.
				db_rce[0] = db_rce[0]/weightSum;
				db_rce[1] = db_rce[1]/weightSum;
				db_rce[2] = db_rce[2]/weightSum;
				db_rce[3] = db_rce[3]/weightSum;
				this.rceIso = new GenericElliParameter[4];
				this.rceIso[0] = new GenericElliParameter(35,db_rce[0]);
				this.rceIso[1] = new GenericElliParameter(36,db_rce[1]);
				this.rceIso[2] = new GenericElliParameter(37,db_rce[2]);
				this.rceIso[3] = new GenericElliParameter(38,db_rce[3]);
			}
				result = this.rceIso[0];
			break;
		case 36:
			// Ids 36, 37 and 38 fill all four slots through id 35 on first use, then read slots 1,
			// 2 and 3.
			if(rceIso == null){
				this.getValue(35);
			}
			result = this.rceIso[1];
			break;
		case 37:
			if(rceIso == null){
				this.getValue(35);
			}
			result = this.rceIso[2];
			break;
		case 38:
			if(rceIso == null){
				this.getValue(35);
			}
			result = this.rceIso[3];
			break;
			
		default:
			break;
		}
		return result;
	 }
	//Compute a weighted term 
	private double weightedTerm(double value, double step, int index, boolean updateWeight){
		if(weightMode == 0 ){
			if(updateWeight )weightSum += 1.0 ;
			return value;
		}else{
			double gIndex = (-1.0 + step*index);
			double weightFactor = Math.exp((gIndex*gIndex)*logHalf);
			if(updateWeight )weightSum += weightFactor;
			return weightFactor*value;
		}
	}
	/**
	 * ln 0.5, so that exp(g²·logHalf) equals 0.5^(g²). That gives weight 1 at the centre index and
	 * 0.5 at both ends.
	 */
	private static final double logHalf = Math.log(0.5);
}
