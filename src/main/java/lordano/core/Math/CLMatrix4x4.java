/*
 * Builds 4x4 layer transfer matrices for thin-film optics. The layer type is set first, then
 * setPointValues fixes N·sin(incidence) from the ambient optical constant, and for anisotropic
 * layers setTensor turns the dielectric tensor into the layer matrix. getTpMatrix then returns the
 * transfer matrix for a given phase factor. Isotropic layers use a closed cos/sin form, while
 * diagonal anisotropic layers use a cubic polynomial in the layer matrix. The transfer, layer and
 * identity arrays are reused across calls, so each call overwrites what an earlier one returned.
 */
package lordano.core.Math;

import VisualNumerics.math.Complex;
import VisualNumerics.math.ComplexMatrix;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Handler;

/**
 * This class implements the 4x4 transfer matrix formalism for isotropic
 * and anisotropic layers.
 *
 */
public class CLMatrix4x4
{
  private static Category logger = Category.getInstance(CLMatrix4x4.class.getName());
  
  public final static int ISOTROPIC=10;

  public final static int GENERAL_ANISOTROPIC=11;

  public final static int DIAGONAL_ANISOTROPIC=12;

  /**
   * Starts at -1 in the no-argument constructor, so the first setType call never hits the early
   * return.
   */
  private int type;

  private Complex one, zero;

  /**
   * Ambient index times sin(incidence), the in-plane component that setTensor and the q values
   * depend on.
   */
  private Complex refractiveTimesSin;

  private Complex imaginaryUnit;

  private Complex [][] transferMatrix, matrix, identityMatrix;

  /**
   * Kept by reference from setTensor and read again by computeTransfer, so it must still hold the
   * same values when getTpMatrix runs.
   */
  private Complex [][] tensor;

  private Complex nSinSquared;

  public void setType(int type)
  {
	 // Returning when the type is unchanged keeps the current layer matrix; switching type
	 // re-zeroes it.
	 if (this.type == type) return;
    this.type = type;
    if (type!=ISOTROPIC)
    {
      // Only non-isotropic layers need the 4x4 layer matrix, so an ISOTROPIC instance keeps matrix
      // null and getMatrix returns null.
      if (matrix==null) matrix=new Complex[4][4];
      fillWithZero(matrix);

      if (identityMatrix == null)
      {
		  identityMatrix=new Complex[4][4];
		  fillWithZero(identityMatrix);
		  for (int i=0;i<4;i++) identityMatrix[i][i]=new Complex(one);
      }
    }
  }

  public CLMatrix4x4(int type)
  {
	  // The no-argument constructor must run first because setType copies the field one into the
	  // identity diagonal.
	  this();
    setType(type);
  }

  public CLMatrix4x4()
  {
	 one = new Complex(1,0);
	 zero = new Complex(0,0);
	 imaginaryUnit = new Complex(0,1); //since i  <->  j in cf approach
    transferMatrix=new Complex[4][4];
    fillWithZero(transferMatrix);
	 tensor=null;
    matrix=null;
    identityMatrix=null;
    type=-1;
  }

  private void fillWithZero(Complex [] [] matrix)
  {
    // Each slot gets a new Complex, so callers holding the previous entries do not see them
    // change.
    for (int i=0;i<4;i++)
      for (int j=0;j<4;j++) matrix[i][j]=new Complex(zero);
  }

  public void resetMatrix()
  {
    if (matrix!=null) fillWithZero(matrix);
  }

  public void setPointValues(Angle incidence, OptCnst m)
  {
      //check this formula more thorough later
    refractiveTimesSin=Complex.SQRT(m.getValue(1));
	 refractiveTimesSin.multiply(Math.sin(incidence.getValue(Angle.RAD)));
	 nSinSquared=Complex.multiply(refractiveTimesSin,refractiveTimesSin);
  }

  public Complex [][] setTensor(Complex [][] tensor)
  {
    // Requires setPointValues first and a non-isotropic type, because matrix and
    // refractiveTimesSin must already exist.
    this.tensor=tensor;
    if (type==GENERAL_ANISOTROPIC)
    {
		 Complex refr1What = Complex.multiply(refractiveTimesSin, -1);
		 Complex varg1 = Complex.divide(refractiveTimesSin, tensor[2][2]);
		 Complex varg1z = Complex.multiply(varg1, -1); //-v_sin/tz

		 // Entries not assigned here keep the zeros from setType or resetMatrix; the ones below
		 // are divided by tensor[2][2], so tz must be non-zero.
		 matrix[0][0] = Complex.multiply(varg1z, tensor[2][0]);
		 matrix[0][1] = Complex.multiply(tensor[2][1], varg1z);
		 matrix[0][3] = Complex.subtract(one, Complex.multiply(varg1, refractiveTimesSin));

		 matrix[1][2] = new Complex(-1, 0);

		 matrix[2][0] = Complex.subtract(
			 Complex.multiply(tensor[1][2], tensor[2][0]).divide(tensor[2][2]),
			 tensor[1][0]);

	 	 matrix[2][1] = Complex.subtract(nSinSquared, tensor[1][1]);
		 matrix[2][1].add(
			 Complex.multiply(tensor[1][2], tensor[2][1]).divide(tensor[2][2]));

		 matrix[2][3] = Complex.multiply(varg1, tensor[1][2]);

		 matrix[3][0] = Complex.subtract(tensor[0][0],
			 Complex.multiply(tensor[0][2], tensor[2][0]).divide(tensor[2][2]));

		 matrix[3][1] = Complex.subtract(tensor[0][1],
			 Complex.multiply(tensor[0][2], tensor[2][1]).divide(tensor[2][2]));

		 matrix[3][3] = Complex.multiply(varg1z, tensor[0][2]);

		 return matrix;
    }
    else if (type==DIAGONAL_ANISOTROPIC)
    {
		 // Diagonal case: only tensor[0][0], tensor[1][1] and tensor[2][2] are read, giving four
		 // non-zero entries.
		 matrix[0][3] = Complex.subtract(one,
			 Complex.divide(nSinSquared, tensor[2][2]) );

		 matrix[1][2] = new Complex(-1, 0);

		 matrix[2][1] = Complex.subtract(nSinSquared, tensor[1][1]);
		 matrix[3][0] = tensor[0][0];

		 return matrix;
    }
    else return null;
  }

  public Complex [][] getMatrix()
  {
    return matrix;
  }
  
  /**
   * Transfer matrix of a diagonal anisotropic layer, built as a polynomial
   * of the layer matrix up to its third power.
   */
  private void computeTransfer(double efd)
  {
	  
	  // q1 = sqrt(eps_yy - N²) and q3 = sqrt(eps_xx - eps_xx·N²/eps_zz) are the two out-of-plane
	  // wave numbers of the diagonal layer.
	  Complex q1 = Complex.SQRT(Complex.subtract(tensor[1][1], nSinSquared));
	  logger.debug ("q1= "+q1.re+" i"+q1.im);

	  Complex q1_2 =  Complex.multiply(tensor[0][0], nSinSquared).divide(tensor[2][2]);

	  Complex q3 = Complex.SQRT(Complex.subtract(tensor[0][0], q1_2));
	  logger.debug ("q3= "+q3.re+" i"+q3.im);

	  Complex f1 = Complex.multiply(q1,q1); Complex f3 = Complex.multiply(q3,q3);

	  Complex  arg1 = Complex.multiply(efd, q1); Complex arg3 = Complex.multiply(efd,q3);
	  
	  Complex c1 = Complex.cos(arg1); Complex c3 = Complex.cos(arg3);
	  Complex s1 = Complex.sin(arg1); Complex s3 = Complex.sin(arg3);

	  // Dividing by f3 - f1 needs q1² ≠ q3²; a tensor with equal values divides by zero, and q1 =
	  // 0 fails in r_c and r_d as well.
	  Complex r_b=Complex.subtract(c3,c1).divide(Complex.subtract(f3,f1));

	  Complex r_a=Complex.subtract(
			  c1, Complex.multiply(r_b,f1));

	  Complex r_c = Complex.subtract(s3, Complex.multiply(q3, s1).divide(q1));
	  
	  r_c = Complex.divide(r_c, Complex.multiply(q3,Complex.subtract(f3,f1)));
	  
	  r_c.multiply(imaginaryUnit);
	  
	  
	  Complex r_d= Complex.multiply(imaginaryUnit, s1);

	  Complex [][] r_m1, r_m3;

	  r_d = r_d.divide(q1);

	  r_d = Complex.subtract(r_d,  Complex.multiply(f1, r_c) );
	  
	  // r_m1 and r_m3 are the second and third powers of the layer matrix, giving transfer = a·I +
	  // d·M + b·M² + c·M³.
	  r_m1 = ComplexMatrix.multiply(1, matrix, matrix);
	  r_m3 = ComplexMatrix.multiply(1, r_m1, matrix);
	  
	  // Only the diagonal needs r_a because getTpMatrix zeroed the whole array just before this
	  // call.
	  for (int i = 0; i < 4; i++) transferMatrix[i][i] = new Complex(r_a);
	  
	  ComplexMatrix.addTo(1, transferMatrix, ComplexMatrix.multiply(matrix, r_d));
	  
	  ComplexMatrix.addTo(1, transferMatrix, ComplexMatrix.multiply(r_m1, r_b));

	  ComplexMatrix.addTo(1, transferMatrix, ComplexMatrix.multiply(r_m3, r_c));
  }

  public Complex [][] getTpMatrix(Wavelength lambda, Thickness d, OptCnst m)
  {
    // Phase factor -2π·d/λ, with λ in nm; for example d = 100 and λ = 1500 give -2π/15 ≈ -0.4189.
    return getTpMatrix((-1*2*Math.PI*d.getValue(1))/lambda.getValue(Wavelength.NM), m);
  }

  public Complex [][] getTpMatrix(Wavelength lambda, double d, OptCnst m)
  {
    // Same factor, but d must be in Ångström to match the wavelength unit used here.
    return getTpMatrix((-1*2*Math.PI*d)/lambda.getValue(Wavelength.ANGSTROM), m);
  }

  public Complex [][] getTpMatrix(double efd, OptCnst m)
  {
     // The same array is returned on every call, so a caller must copy the result before calling
     // again.
     fillWithZero(transferMatrix);
	  
	  switch (type)
    {
		case ISOTROPIC:
      {
		   // Only the ISOTROPIC branch reads m; the diagonal branch uses the stored tensor, so m
		   // may be null there.
		   Complex dsquared = m.getValue(1);
		   // q = sqrt(eps - N²); the cos(efd·q) diagonal and the sin terms couple rows 0/3 and
		   // 1/2.
		   Complex q = Complex.SQRT(Complex.subtract(dsquared, nSinSquared)); 
		  
		   logger.debug("q= "+q.re+" i"+q.im);
		  
        Complex arg = Complex.multiply( efd, q);
		  logger.debug("arg= "+arg.re+" i"+arg.im);

        Complex cos = Complex.cos( arg );
        Complex sin = Complex.sin( arg );

        transferMatrix[0][0]=cos;
        transferMatrix[1][1]=cos;
        transferMatrix[2][2]=cos;
        transferMatrix[3][3]=cos;

        transferMatrix[3][0]=
        		Complex.multiply( dsquared, sin ).multiply(imaginaryUnit).divide( q );
        
        transferMatrix[2][1]=
          Complex.multiply( q, sin ).multiply(imaginaryUnit).multiply(-1);

        transferMatrix[1][2]=
           Complex.multiply( sin, imaginaryUnit).multiply(-1).divide( q );

        transferMatrix[0][3]=
           Complex.multiply( q, sin ).multiply(imaginaryUnit).divide( dsquared );

        break;
      }
		case DIAGONAL_ANISOTROPIC:
			{computeTransfer(efd);break;}
      // Any other type, including GENERAL_ANISOTROPIC, returns the all-zero matrix.
      default : break;
    }

    return transferMatrix;
  }

  public static void main(String [] args)
  {
    InterfaceMatrix iMatrix;
    DielectricTensor tensor;
    Complex [][] i1, i2, T;
    Angle incidence;
    OptCnst refrOrd, refrExt;
    Complex [][] tensorVals;
    Complex rs, rp;
    
    Handler.instance().configureLog();

    logger.info ("Checking results for Si substrate: 3.5+i0.0");
    logger.info ("3000 A  grating anisottropic: No=2.5962+i0.0; Ne=1.3721+i0.0");
    OptCnst nsi = new OptCnst();
    nsi.setValue(3,3.5,0);

    OptCnst nair = new OptCnst();
    nair.setValue(3,1.0,0);

    logger.info ("Check for 40 deg anisotropic");
    iMatrix = new InterfaceMatrix(40);
    iMatrix.setPoint( new Angle(Angle.DEG, 40), nair, nsi);
    i1 = iMatrix.getAmbientMatrix();
    i2 =iMatrix.getSubstrateMatrix();

    refrOrd=new OptCnst();refrOrd.setValue(3, 2.7619, 0);
    refrExt=new OptCnst();refrExt.setValue(3, 1.5178, 0);
    OptCnst [] cnstSeries = new OptCnst[2];
    cnstSeries[0]=refrOrd;
    cnstSeries[1]=refrExt;

    tensor = new DielectricTensor( cnstSeries);
    tensorVals = tensor.getTensor(0);
    CLMatrix4x4 cf4 = new CLMatrix4x4( DIAGONAL_ANISOTROPIC);
    cf4.setPointValues(incidence=new Angle(Angle.DEG,40), nair);
    cf4.setTensor(tensorVals);
    T = cf4.getTpMatrix( -0.4188790204786391, null);
    // The full system matrix is ambient interface × layer × substrate interface; the reflection
    // ratios are taken from its entries.
    T = ComplexMatrix.multiply( 1, i1, ComplexMatrix.multiply(1, T, i2));
    logger.info("T32= "+T[3][2].toString()+" T22= "+T[2][2].toString());
    rp = Complex.divide(T[3][2], T[2][2]);
    rs = Complex.divide(T[1][0], T[0][0]);
    logger.info ("Rp= "+rp.re+" i"+rp.im);
    logger.info ("Rs= "+rs.re+" i"+rs.im);
    // Squared magnitudes of rp and rs give the reflectances, which are logged as percentages.
    double ipi = (rp.re*rp.re+rp.im*rp.im);
    double ipp = (rs.re*rs.re+rs.im*rs.im);
    logger.info ("Isotropic Target Rp= 2.83; Rs= 69.17");
    logger.info ("Rp= "+ipi*100);
    logger.info ("Rs= "+ipp*100);
    Complex ratio = Complex.divide(rp, rs);

    double psi = Math.toDegrees( Math.atan( Complex.abs(ratio) ));
    // atan2 of |im| keeps delta between 0 and 180 degrees, and psi = atan|rp/rs| lies between 0
    // and 90 degrees.
    double delta = Math.toDegrees(Math.atan2( Math.abs(ratio.im), ratio.re));

    logger.info ("Delta= "+delta+"  Psi= "+psi);
  }
}
