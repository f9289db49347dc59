/*
 * Represents the phase of a complex reflection or transmission coefficient, stored folded into [0,
 * π] radians together with a bidrant flag that is 2 when the original angle lay in (π, 2π). The
 * constructor and setValue do the folding. getBranchPhase unfolds it again unless the configured
 * delta convention is "half", and the getters, comparisons and display text all go through that
 * unfolded phase. Scale 1 means degrees and any other scale means radians, which also sets the
 * number of display digits. main is a demo that logs the rp phase of a stored film stack at five
 * wavelengths.
 */
package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;

import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Store.DbManager;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFProperties;

public class PhaseRT
    implements Serializable, Cloneable, ElliParameter
  {
	private static final long serialVersionUID = -5175099259180252628L;
	/**
	 * Phase in radians, kept in [0, π] by the constructor and setValue; which half-plane it came
	 * from is held in m_bidrant.
	 */
	private double   m_phase;
    private int      m_type;
    /**
     * 1 when the angle was in [0, π], 2 when it was in (π, 2π); setBidrant can store any int, but
     * only 2 changes getBranchPhase.
     */
    private int      m_bidrant;

    private static Category log = Category.getInstance(PhaseRT.class.getName());

    /**
     * Type codes held in m_type and returned by getUnit; this class attaches no other behavior to
     * them.
     */
    public static final int Rp = 0;
    public static final int Rs = 1;
    public static final int Tp = 2;
    public static final int Ts = 3;

    public PhaseRT()
      {
        m_type=Rp;
        m_bidrant=1;
        m_phase=0.0;
      }

    /**
     * Folds the argument of R: atan2 gives (-π, π], which is shifted to [0, 2π), and angles above
     * π are mirrored to 2π minus the angle with bidrant 2. Example: R = 0 - 1i gives -π/2, then
     * 3π/2, and is stored as π/2 with bidrant 2.
     */
    public PhaseRT(Complex R, int type)
      {
        m_type=type;
        m_bidrant=1;
        m_phase =Math.atan2(R.im,R.re);
        if (m_phase<0)
          {
            m_phase+=2*Math.PI;
          }
        if (m_phase>Math.PI)
          {
            m_bidrant=2;
            m_phase-=2*Math.PI;
            m_phase=-m_phase;
          }
      }

    /**
     * Undoes the folding: with bidrant 2 and a delta convention other than "half" it returns 2π
     * minus the stored phase, e.g. π/2 back to 3π/2; under "half", or with bidrant 1, the stored
     * value in [0, π] is returned.
     */
    private double getBranchPhase()
      {
        double p = m_phase;
        if ((m_bidrant==2) && (!TFProperties.Delta_Convention.equals("half")))
          {
            p=2*Math.PI-m_phase;
          }
        return p;
      }

    /**
     * The phase written is the folded radian value, not the unfolded one, so the bidrant element
     * is needed to rebuild the angle.
     */
    public Element exportXML()
	{
        Element elliPt = new Element("Phase");
        
        Element La = new Element("type");
        La.setText(String.valueOf(m_type));
        elliPt.addContent(La);

		Element elem=null;
		//Write phase
		elem= new Element("phase");
		elem.setText(UtilsLeo.trimDoubleToString(m_phase, 4));
		elliPt.addContent(elem);
		
		//Write bidrant
		elem= new Element("bidrant");
		elem.setText(String.valueOf(m_bidrant));
		elliPt.addContent(elem);

        return elliPt;
	}

/**@todo: implement */    
    public boolean importXML(Element elem)
	{  	
        return true;
	}
	
    public int getUnit()
      {
        return m_type;
      }
      
    public double getValue2()
      {
        return Math.toDegrees(getBranchPhase());
      }

    /**
     * Only scale 1 gives degrees; every other scale, including the 0 used by the comparisons,
     * gives radians.
     */
    public double getValue2(int scale)
      {
        if (scale ==1)
          return getValue2();
        else
          return getBranchPhase(); //Radians
      }

    public boolean isAbsolute()
      {
        return false;
      }

    /**
     * Compares the unfolded branch phase with the other value in radians.
     */
    public boolean lessThanEqual(ElliParameter p)
      {
        // p.getValue2(0) is in radians for another PhaseRT; for other parameter types it is
        // whatever their scale 0 means.
        if (getBranchPhase()<=p.getValue2(0))
          {
            return true;
          }
        else
          {
            return false;
          }
      }

    public boolean lessThanEqualAbsolute(ElliParameter p)
      {
        // This phase is never below zero, so only p's side can change under Math.abs.
        if (Math.abs(getBranchPhase())<=Math.abs(p.getValue2(0)))
          {
            return true;
          }
        else
          {
            return false;
          }
      }
      
    public void setAbsolute()
      {
      }

    public int    getSignDigit()
      {
        return PhaseRT.getSDigit(1);
      }

    public int getSignDigit(int scale)
      {
        return getSDigit(scale);
      }

    /**
     * Degrees (scale 1) get 3 digits, radians 2.
     */
    public static int getSDigit(int scale)
      {
        int digit = 2;
        if (scale==1)
          {
            digit = 3;
          }
        return digit;
      }

    public String getDisplayValue(int scale)
      {
        return UtilsLeo.trimDoubleToString(getValue2(scale), getSignDigit(scale));
      }

    /**
     * Folds a value given in degrees the same way as the constructor, but also resets the bidrant
     * to 1 for angles up to 180°. Example: -90° becomes 270° and is stored as π/2 with bidrant 2.
     */
    public void setValue(int type, double phase)
      {
        m_type = type;
        m_phase = Math.toRadians(phase);
        if (m_phase<0)
          {
            m_phase+=2*Math.PI;
          }
        if (m_phase>Math.PI)
          {
            m_bidrant=2;
            m_phase-=2*Math.PI;
            m_phase=-m_phase;
          }
        else
          {
            m_bidrant=1;
          }
      }

    public void setBidrant(int bid)
      {
        m_bidrant = bid;
      }

    /**
     * Every field is primitive, so the shallow copy is independent of this object; because the
     * class implements Cloneable, the catch branch does not run in practice.
     */
    public Object clone()
      {
        PhaseRT pt = null;
        try
          {
            pt = (PhaseRT)super.clone();
          }
        catch (CloneNotSupportedException e)
          {
            log.error("Clonning problem- this should never happen", e);
          }
        return pt;
      }
      
      /**
       * Loads the film stack stored as "oxide2000", evaluates it from 250 to 270 nm in 5 nm steps
       * at 70°, and logs rp and its phase in degrees.
       */
      public static void main(String[] args)
      {
        Handler.instance().configureLog();
        FilmStack stack = (FilmStack)DbManager.instance().getItem("Filmstack", "oxide2000");
        FilmStack.Results result = new FilmStack.Results();
        for (int j=0; j<=4; j++)
          {
            stack.evaluate(result, new Wavelength(Wavelength.NM, 250.0+j*5.0), new Angle(Angle.DEG, 70.0));
            Complex rp = result.getrp();
            PhaseRT phase = new PhaseRT(rp,PhaseRT.Rp);
            log.info("rp.re= "+rp.re+" rp.im= "+rp.im);
            log.info("phase= "+phase.getValue2()+" deg");
          }
      }

  }
