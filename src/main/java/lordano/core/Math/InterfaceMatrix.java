/*
 * Builds the 4×4 complex ambient and substrate matrices for one angle of incidence and one pair of
 * optical constants. setPoint rebuilds them only when the angle or either constant changes.
 * updateAngle and setOC each compare the new input with stored state and report a change, and
 * setPoint then recomputes the entries from the cached secant and sin² of the angle. Callers read
 * the result through the two getters, which hand out the internal arrays; main multiplies them,
 * optionally with a film matrix between, to check reflectances.
 */
package lordano.core.Math;

import VisualNumerics.math.Complex;
import VisualNumerics.math.ComplexMatrix;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Handler;

public class InterfaceMatrix
{
		 
    /* Math matrices */
    private Complex [][] ambientMatrix;
    private Complex [][] substrateMatrix;
    /**
     * zero and one serve as templates; cells get new Complex copies of them, so no matrix cell
     * shares an object with these fields.
     */
    private Complex zero =   new Complex(0.0, 0.0);
    private Complex one  =   new Complex(1.0, 0.0);  

    private double lastAngle = 0.0;
    private OptCnst ambientOptCnst = null;
    private OptCnst substrateOptCnst = null;
    /* physical params */
    private double sinSquared = 0.0;
    private double secant = 1.0;

    private static Category logger =
	Category.getInstance("lordano.core.Math.InterfaceMatrix");

    public InterfaceMatrix()
    {
    	ambientMatrix = new Complex[4][4];
		substrateMatrix = new Complex[4][4];
		initialize();
    }

    public InterfaceMatrix(double angle)
    {
    	this();
    	updateAngle(new Angle(Angle.DEG, angle));
    }

    /**
     * Fills every cell with its own zero, so cells setPoint never writes stay zero. It also clears
     * the stored constants so the next setOC treats both as new.
     */
    private void initialize()
    {
	//init to zeros
	for(int ii =0; ii< 4; ii++)
	    {
		for(int jj =0; jj< 4; jj++)
		    {
			ambientMatrix[ii][jj] = new Complex(zero);
			substrateMatrix[ii][jj] = new Complex(zero);
		    }
	    }
	lastAngle = 0.0;
	sinSquared = 0.0;
	secant = 1.0;
	ambientOptCnst = null;
	substrateOptCnst = null;
    }

    /**
     * The angle's getValue(1) is the change key, while getValue(0) feeds Math.cos and Math.sin and
     * so must be in radians. When the key equals the last one it returns false without touching
     * secant or sinSquared.
     */
    private boolean updateAngle(Angle angle)
    {
    	double dval;
        if ((dval = angle.getValue(1)) == lastAngle)
        {
        	return false;
        } 
		lastAngle = dval;
		secant = 1.0/Math.cos(angle.getValue(0));
		sinSquared = Math.sin(angle.getValue(0));
		sinSquared *= sinSquared;
		return true;
    }

    public void setPoint(Angle anAngle,
			 OptCnst ambient, OptCnst substrate)
    {
	// The non-short-circuit | makes both updateAngle and setOC run every time, so a new angle
	// never hides a change of constants; with || the constants could stay stale.
	if(updateAngle(anAngle) |setOC(ambient, substrate))
	{
	    Complex complex;
	    Complex sqrtEpsilon0;	   
	    Complex sqrtEpsilon1;
	    Complex substrateCosine; 
	    Complex factor;
	    double unit;
	    unit =1.0;    
	    complex = Complex.SQRT(ambientOptCnst.getValue(1));
	    // factor is the reciprocal of the square root of the ambient constant's getValue(1). It
	    // fills the [2][3], [3][3], [0][2] and [1][2] ambient cells.
	    factor = Complex.divide(one, complex);

	    /* set Ambient Matrix */ 
	    ambientMatrix[0][1] = new Complex(one);
	    ambientMatrix[1][1] = new Complex(one);

	    ambientMatrix[2][3] = new Complex(factor);
	    ambientMatrix[3][3] = new Complex(factor);
	  
	    ambientMatrix[2][0] = new Complex(secant, 0.);
	    ambientMatrix[3][0] = new Complex(-1.0*secant, 0.0);

	    // [0][2] = -secant·factor and [1][2] = secant·factor. The first reuses the [3][0] cell
	    // just set, so these assignments must stay in this order.
	    ambientMatrix[0][2] = Complex.multiply(ambientMatrix[3][0], factor);

	    ambientMatrix[1][2] = Complex.multiply(secant, factor);


	    /* set Substrate Matrix */

	    complex = Complex.divide(ambientOptCnst.getValue(1), 
				     substrateOptCnst.getValue(1));
	    complex.multiply(sinSquared);
	    complex.subtract(unit);
	    complex.multiply(-1.0);
	    substrateCosine =  Complex.sqrt(complex);


	    sqrtEpsilon0   =   Complex.SQRT(substrateOptCnst.getValue(1));

	    // sqrtEpsilon1 is the substrate square root scaled by that cosine; it fills the [2][0]
	    // cell negated and the [2][1] cell as is.
	    sqrtEpsilon1 = Complex.multiply(sqrtEpsilon0, substrateCosine);

	    substrateMatrix[1][0] = new Complex(one);
	    substrateMatrix[1][1] =  new Complex(one);
	    substrateMatrix[2][0] =  Complex.multiply(sqrtEpsilon1, -1.0);
	    substrateMatrix[2][1] = new Complex(sqrtEpsilon1);
	    substrateMatrix[3][2] =  new Complex(sqrtEpsilon0);
	    substrateMatrix[3][3] =  new Complex(sqrtEpsilon0);
	    
	    substrateMatrix[0][2] = new Complex(substrateCosine);
	    substrateMatrix[0][3] =  Complex.multiply(substrateCosine, -1.0);
		}
    }


    /**
     * Stores the given references, not copies, when nothing is stored yet or equals reports a
     * difference. Returns true if either was replaced. It does not rebuild the matrices; only
     * setPoint does that.
     */
    public boolean setOC(OptCnst ambientOC, OptCnst substrateOC)
    {
	boolean updated = false;
	if( (ambientOptCnst == null) || 
	    (!ambientOptCnst.equals((ParameterInter) ambientOC)))
	{
		ambientOptCnst = ambientOC;
		updated = true;
	}
	if((substrateOptCnst == null) ||
	   (!substrateOptCnst.equals((ParameterInter) substrateOC)))
	{
		substrateOptCnst = substrateOC;
		updated = true;
	}
	return updated;
    }

    /**
     * Returns the internal array: writes by the caller alter this object's state, and a later
     * setPoint overwrites the cells it manages.
     */
    public Complex[][] getAmbientMatrix()
    {
	return ambientMatrix;
    }

    public Complex[][] getSubstrateMatrix()
    {
	return substrateMatrix;
    }

    /**
     * Self-check that logs reflectances for a silicon substrate in a unit ambient at 70°. It then
     * inserts a 100 Å film matrix from CLMatrix4x4 between ambient and substrate and logs the
     * results next to the expected values.
     */
    public static void main (String args[])
    {
	Handler.instance().configureLog();
	logger.info("Checking results for Si substrate: 3.87587+i0.01858");
	OptCnst siOC = new OptCnst();
	siOC.setValue(3, 3.87587, 0.01858);
	OptCnst ambientOC = new OptCnst();
	ambientOC.setValue(3, 1.0, 0.0);
	logger.info("Check for 70 deg: Rp->2.39; Rs->69.43");
    InterfaceMatrix iM = new InterfaceMatrix(70.0);
	iM.setOC(ambientOC, siOC);
	Complex ambientArray[][] = iM.getAmbientMatrix();
	Complex substrateArray[][] =  iM.getSubstrateMatrix();
	Complex target[][] =
	    ComplexMatrix.multiply(1,
				   ambientArray,
				   substrateArray);
	// rp and rs are ratios of entries of the product: [3][2]/[2][2] and [1][0]/[0][0].
	Complex rp = Complex.divide(target[3][2], target[2][2]);
	Complex rs = Complex.divide(target[1][0], target[0][0]);
	logger.info("rp= " +rp.re +
	    " i" +rp.im + "   rs= " + rs.re + "  i" + rs.im);
	// Reflectance in percent is 100·|r|²; for example, |r| = 0.5 gives 25.
	double mag2Rp = (rp.re*rp.re + rp.im*rp.im);
	double mag2Rs = (rs.re*rs.re + rs.im*rs.im);
	logger.info("Rp= "+ mag2Rp*100.);
	logger.info("Rs= "+ mag2Rs*100.);
	logger.info("Now add 100A SiO2 and recalculate: ");
	CLMatrix4x4  clMatrix = new CLMatrix4x4(10);
	OptCnst sio2OC = new OptCnst();
	sio2OC.setValue(3, 1.457, 0.0);
	Thickness thick = new Thickness(Thickness.ANGSTROM, 100.);
	Wavelength wavelength = new Wavelength(Wavelength.NM, 635.79);
	clMatrix.setPointValues(new Angle(Angle.DEG, 70.), ambientOC);
	Complex sio2Array[][] = clMatrix.getTpMatrix(wavelength, thick, sio2OC);
	Complex interfVector[][] = 
	    ComplexMatrix.multiply(1,
				   ambientArray,
				   ComplexMatrix.multiply(1,
							  sio2Array, substrateArray));
	logger.info("T32= " + interfVector[3][2] + " T22= " + interfVector[2][2]);
	rp = Complex.divide(interfVector[3][2], interfVector[2][2]);
	rs = Complex.divide(interfVector[1][0], interfVector[0][0]);
	logger.info("Rp= "+rp.re +  " i" + rp.im);
	logger.info("Rs= "+rs.re +  " i" + rs.im); 
	mag2Rp = (rp.re*rp.re + rp.im*rp.im);
	mag2Rs = (rs.re*rs.re + rs.im*rs.im);
	logger.info("Target Rp= 2.83; Rs= 69.17");
	logger.info("Rp= "+ mag2Rp*100.);
	logger.info("Rs= "+ mag2Rs*100.);
	Complex rhoP = Complex.divide(rp , rs);
	// Psi is atan|rp/rs|. Taking |Im| before atan2 keeps Delta within 0 to 180 degrees.
	double psi = Math.atan(Complex.abs(rhoP));
	double tanDelta = rhoP.im;
	tanDelta = Math.abs(tanDelta);
	double delta = Math.atan2(tanDelta, rhoP.re);
	logger.info("Delta= "+(Math.toDegrees(delta)) + "  Psi= "+ Math.toDegrees(psi));
    }
}
