/*
 * Computes a material's optical constant as the sum of several Tauc-Lorentz oscillators. Each
 * oscillator has its own A, C and E0, and either its own band gap Eg or one gap shared by all of
 * them. Per-oscillator parameters live in four parallel arrays whose slot 0 holds the superclass's
 * single-oscillator parameter objects, and a link flag decides whether every Eg slot points at one
 * shared object. The indexed constructor fills the arrays from built-in material tables through
 * initModelMulti, and setNumOsc and setEgLinked later resize or relink them. The flat indexes used
 * by getParameter, setParameter, changeParameter and getNumParameters follow the order built by
 * getAllParameters: Einf, then the shared Eg when linked, then per oscillator A, C, E0 and, when
 * unlinked, Eg.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.ImageIcon;

import org.apache.log4j.Category;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;

/**
 * Class to calculate the optical constant of a material using the
 * Multi-oscillator Tauc-Lorenz model.
 *
 */
public class TaucLorentzMulti
    extends TaucLorentz
    implements Serializable, Cloneable, OscillatorIF {

  private static final long serialVersionUID = -2284723783696808717L;
  /**
   * Shared log4j category used to report clone and calculation failures.
   */
  private static Category logger = Category.getInstance(
      "lordano.core.Ellipsometry.TaucLorentzMulti");

  /**
   * The formula for this model
   */
  public static ImageIcon formulaImage = Handler.instance().
      getImage("tauc_lorentz_small.gif");

  /* Names of parameters used by this model */

  public static final String ParameterINFNames = "Einf";
  /**
   * Display names indexed by oscillator number. Each name array holds nine entries, so name
   * lookups through getParameterName(int, int) cover oscillators 0 to 8 only.
   */
  public static final String ParameterANames[] = {
      "A\u2080", "A\u2081", "A\u2082",  "A\u2083", "A\u2084",
      "A\u2085", "A\u2086", "A\u2087",  "A\u2088"
  };
  public static final String ParameterCNames[] = {
      "C\u2080", "C\u2081", "C\u2082", "C\u2083", "C\u2084",
      "C\u2085", "C\u2086", "C\u2087", "C\u2088"
  };
  public static final String ParameterE0Names[] = {
      "E\u2080", "E\u2081", "E\u2082", "E\u2083", "E\u2084",
      "E\u2085", "E\u2086", "E\u2087",  "E\u2088"};
  public static final String ParameterEGNames[] = {
         "Eg\u2080",   "Eg\u2081",
      "Eg\u2082", "Eg\u2083", "Eg\u2084",
      "Eg\u2085", "Eg\u2086", "Eg\u2087", "Eg\u2088"
  };

  /**
   * Parameter-type codes accepted by getParameter, setParameter, getParametersArray and
   * getParameterName. EINF and EG also serve as the flat indexes 0 and 1, which is why the
   * index-based methods compare idx against them directly.
   */
  public static final int EINF = 0;
  public static final int EG = 1;
  public static final int A = 2;
  public static final int C = 3;
  public static final int E = 4;
  // order of an oscillator's parameters in parameters(); EG only while not linked
  private static final int[] OSC_ORDER = {A, C, E, EG};
  // names of the built-in default materials
  public static final String[] DEFAULT_OPTIONS = {
                        "Blue Filter", "Oxide", "Polymer", "SiC", "Ta2O3",
                        "a-Si", "Hf02", "Perovskite:FAPbI3(alpha)",
                        "Perovskite:MAPbI3",
                        "Perovskite:MAPbBr3", "Perovskite:MAPb(I0.75Br0.25)3",
                        "Perovskite:MAPb(I0.5Br0.5)3",
                        "Perovskite:MAPb(I0.25Br0.75)3", "Perovskite:MAPbCl3",
                        "Perovskite:FAPbI3(delta)", "Perovskite:PbI2",
                        "Perovskite:CH3NH3I",
  };

  /**
   * Arrays containing default parameters for the different default materials.
   * For each material there is one array of band gaps (Eg), A, E0 and C
   * with one value per oscillator. A single band gap value is shared by
   * all oscillators.
   */
  private static final double egDefaults0[] = { // for Blue Filter
          1.451 // eg0
  };
  /**
   * For each material, the length of its A array sets the oscillator count. A band-gap array of
   * length one combined with more than one oscillator makes initModelMulti link Eg, so Blue Filter
   * gets two oscillators that share the gap 1.451.
   */
  private static final double aDefaults0[] = {
      6.236, // A0
      2.227 // A1
  };
  private static final double e0Defaults0[] = {
      1.617, // E0
      1.987 // E1
  };
  private static final double cDefaults0[] = {
      0.146, // C0
      0.377
  };

  private static final double egDefaults1[] = { // for Oxide
          1.168 // eg
  };

  private static final double aDefaults1[] = {
      41.06, -6.269
  };
  private static final double e0Defaults1[] = {
      6.464, 3.763
  };
  private static final double cDefaults1[] = {
      4.14, 2.39
  };

  private static final double egDefaults2[] = { // for Polymer
          3.42 // eg
  };
  private static final double aDefaults2[] = {
      113.26, 6.87
  };
  private static final double e0Defaults2[] = {
      4.234, 4.806
  };
  private static final double cDefaults2[] = {
      1.455, 8.344
  };

  private static final double egDefaults3[] = { // for Sic
          1.521 // eg0
  };
  private static final double aDefaults3[] = {
      4.026, 51.264
  };
  private static final double e0Defaults3[] = {
      5.678, 9.561
  };
  private static final double cDefaults3[] = {
      5.129, 3.869
  };

  private static final double egDefaults4[] = { // for Ta2O3
          4.261 // eg0
  };
  private static final double aDefaults4[] = {
      188.58, 58.367
  };
  private static final double e0Defaults4[] = {
      4.188, 5.354
  };
  private static final double cDefaults4[] = {
      5.278, 1.246
  };

    /**
     * Three oscillators against one gap value, so a-Si starts with Eg linked.
     */
    private static final double egDefaults5[] = { // for material a-Si
        1.405 // eg0
    };
    private static final double aDefaults5[] = {
        16.227,
        1.31,
        185.343
    };
    private static final double e0Defaults5[] = {
        6.8,
        0.807,
        3.707
    };
    private static final double cDefaults5[] = {
        5.454,
        2.215,
        2.379
    };

  private static final double egDefaults6[] = { // for material Hf02
          4.972 // eg0
  };
  private static final double aDefaults6[] = {
      80.221,
      4.604,
      4.469
  };
  private static final double e0Defaults6[] = {
      7.451,
      4.192,
      6.368
  };
  private static final double cDefaults6[] = {
      0.876,
      6.834,
      0.599
  };

  /**
   * Eight gaps for eight oscillators, so this material starts unlinked and each oscillator holds
   * its own gap parameter.
   */
  private static final double egDefaults7[] = { // for Perovskite:FAPI
          1.543, 1.521, 1.618, 1.740, 2.093, 2.726, 2.918, 3.882
  };
  private static final double aDefaults7[] = {
          10.018, 8.849, 9.041, 1.028, 20.435, 66.516, 98.353, 131.316
  };
  private static final double e0Defaults7[] = {
          1.557, 1.566, 2.344, 2.486, 2.712, 3.083, 3.190, 3.897
  };
  private static final double cDefaults7[] = {
          0.099, 0.498, 0.794, 0.171, 0.755, 0.417, 0.657, 3.018
  };

  /**
   * Nine oscillators, the most that the nine-entry name arrays can label.
   */
  private static final double egDefaults8[] = { // for Perovskite:MAPbI3
          1.565, 1.593, 1.684, 1.563, 1.764, 2.246, 2.823, 3.839,
          2.276
  };
  private static final double aDefaults8[] = {
      1.621, 47.677, 2.909, 39.202, 4.955, 1.369, 1.622, 4.137,
          11.256
  };
  private static final double e0Defaults8[] = {
      1.593, 1.607, 2.553, 3.046, 3.278, 3.581, 4.726, 5.648,
          7.408
  };
  private static final double cDefaults8[] = {
      0.024, 0.137, 0.349, 2.391, 0.329, 0.354, 0.745, 0.666,
          2.053
  };

    /**
     * A single gap against eight oscillators, so MAPbBr3 starts linked.
     */
    private static final double egDefaults9[] = { // for Perovskite:MAPbBr3
        2.25 // eg0
    };
    private static final double aDefaults9[] = {
        70.13, 30.02, 8.69, 2.76,
            5.03, 11.13, 4.7, 18.53
    };
    private static final double e0Defaults9[] = {
        2.33, 2.34, 3.1, 3.42,
            3.92, 4.36, 5.88, 9.65
    };
    private static final double cDefaults9[] = {
        0.09, 0.6, 0.83, 0.47,
            0.58, 0.9, 1.41, 0.77
    };

    private static final double egDefaults10[] = { // for Perovskite:MAPb(I0.75Br0.25)3
        1.677, 1.704, 1.791, 1.887,
            2.763, 2.733, 3.444, 4.072
    };
    private static final double aDefaults10[] = {
        11.185, 44.013, 30.150, 24.972,
        88.842, 30.875, 88.986, 124.162
    };
    private static final double e0Defaults10[] = {
        1.700, 1.750, 1.792, 2.707,
        2.973, 3.368, 3.584, 4.089
    };
    private static final double cDefaults10[] = {
        0.089, 0.113, 0.659, 0.846,
        0.823, 0.379, 0.425, 6.451
    };

    private static final double egDefaults11[] = { // for Perovskite:MAPb(I0.5Br0.5)3
        1.827, 1.847, 1.881, 2.032,
        2.895, 2.869, 3.405, 4.365
    };
    private static final double aDefaults11[] = {
        14.467, 52.571, 24.250, 24.333,
            60.788, 26.191, 57.244, 142.483
    };
    private static final double e0Defaults11[] = {
        1.843, 1.903, 1.993, 2.864,
            3.198, 3.509, 3.791, 4.366
    };
    private static final double cDefaults11[] = {
        0.083, 0.100, 0.838, 0.889,
            0.822, 0.377, 0.620, 4.840
    };

    private static final double egDefaults12[] = { // for Perovskite:MAPb(I0.25Br0.75)3
        2.019, 2.099, 2.036, 2.139,
            3.005, 2.985, 3.345, 4.556
    };
    private static final double aDefaults12[] = {
        24.343, 32.193, 62.145, 24.011,
            34.346, 5.746, 39.177, 161.085
    };
    private static final double e0Defaults12[] = {
        2.045, 2.092, 2.098, 3.083,
            3.636, 3.709, 4.046, 4.730
    };
    private static final double cDefaults12[] = {
        0.112, 0.606, 0.088, 1.093,
            0.647, 0.307, 0.752, 4.956
    };

    /**
     * Seven entries in every array give seven oscillators, each with its own gap.
     */
    private static final double egDefaults13[] = { // for Perovskite:MAPbCl3
        3.045, 3.043, 3.071, 3.099,
            3.733, 3.051, 6.544
    };
    private static final double aDefaults13[] = {
        24.330, 177.556, 219.273, 34.078,
            10.013, 17.475, 209.001
    };
    private static final double e0Defaults13[] = {
        3.065, 3.096, 3.125, 3.199,
            4.695, 5.279, 9.718
    };
    private static final double cDefaults13[] = {
        0.012, 0.046, 0.052, 1.516,
            0.397, 1.421, 0.053
    };

    private static final double egDefaults14[] = { // for Perovskite:FAPI(delta)
        1.667, 2.288, 1.690, 1.803,
            1.695, 3.411, 3.398, 3.305, 4.388
    };
    private static final double aDefaults14[] = {
        1.573, 15.657, 2.182, 1.563,
            0.411, 367.887, 72.513, 3.777, 776.547
    };
    private static final double e0Defaults14[] = {
        1.893, 2.291, 3.127, 3.232,
            3.285, 3.439, 3.611, 4.021, 4.638
    };
    private static final double cDefaults14[] = {
        0.404, 1.898, 0.232, 0.118,
            0.078, 0.233, 0.366, 0.291, 0.202
    };

    private static final double egDefaults15[] = { // for Perovskite:PBI2
        1.720, 2.374, 2.335, 2.316,
            3.023, 2.211, 3.376, 1.800
    };
    private static final double aDefaults15[] = {
        1.087, 162.630, 38.741, 55.440,
            61.819, 75.977, 24.014, 3.436
    };
    private static final double e0Defaults15[] = {
        1.820, 2.462, 2.644, 2.902,
            3.208, 3.829, 4.364, 5.313
    };
    private static final double cDefaults15[] = {
        0.794, 0.124, 0.415, 0.453,
            0.200, 1.428, 0.441, 1.381
    };

    private static final double egDefaults16[] = { // for Perovskite:MAI
        2.200 // eg0
    };
    private static final double aDefaults16[] = {
        2.018, 1.994, 0.967, 0.608
    };
    private static final double e0Defaults16[] = {
        3.743, 4.601, 5.302, 6.083
    };
    private static final double cDefaults16[] = {
        1.556, 0.547, 0.444, 0.671
    };

  /**
   * A of this model
   */
  protected Parameter m_A[];
  /**
   * C of this model
   */
  protected Parameter m_C[];
  /**
   * Eo of this model
   */
  protected Parameter m_E0[];
  /**
   * Eg of this model
   */
  protected Parameter m_EG[];

  /**
   * Clones of the per-oscillator Eg parameters, saved when linking so that unlinking can restore
   * the separate gaps. Only setEgLinked assigns it, so it stays null until the model is first
   * linked with more than one oscillator.
   */
  private Parameter[] m_EGb;

  /**
   * Oscillator count. It matches the length of the four parameter arrays after the default
   * constructor, initModelMulti and setNumOsc.
   */
  private int m_numOsc;

  /**
   * When true, parameter lists report the shared m_eg once instead of one Eg per oscillator.
   * Linking with more than one oscillator points every m_EG slot at m_eg.
   */
  private boolean isEGLinked;

  /**
   * Default constructor
   */
  public TaucLorentzMulti() {
    super();
    // Builds a one-oscillator model whose slot 0 reuses the superclass's own A, C, E0 and Eg
    // objects, so the arrays and the single-oscillator fields refer to the same parameters.
    m_A = new Parameter[1];
    m_A[0] = m_a;
    m_C = new Parameter[1];
    m_C[0] = m_c;
    m_E0 = new Parameter[1];
    m_E0[0] = m_eo;
    m_EG = new Parameter[1];
    m_EG[0] = m_eg;
    m_numOsc = 1;
  }

  /**
   * Constructor for creating one of standard materials
   * @param matIdx index of the material in DEFAULT_OPTIONS
   */
  public TaucLorentzMulti(int matIdx) {
    super();

    // Each case number equals the material's position in DEFAULT_OPTIONS. The first argument is
    // that material's Einf, and the arrays supply the oscillator values.
    switch (matIdx) {
      case 0: //Blue Filter
        initModelMulti(2.346, egDefaults0, aDefaults0,
                       e0Defaults0, cDefaults0);
        break;
      case 1: // Oxide
        initModelMulti(0.894, egDefaults1, aDefaults1,
                       e0Defaults1, cDefaults1);
        break;
      case 2: // Polymer
        initModelMulti(2.771, egDefaults2, aDefaults2,
                       e0Defaults2, cDefaults2);
        break;
      case 3: // SiC
        initModelMulti(1.657, egDefaults3, aDefaults3,
                       e0Defaults3, cDefaults3);
        break;
      case 4: // Ta2O3
        initModelMulti(1.827, egDefaults4, aDefaults4,
                       e0Defaults4, cDefaults4);
        break;
      case 5: // a-Si
        initModelMulti(1.029, egDefaults5, aDefaults5,
                       e0Defaults5, cDefaults5);
        break;
      case 6: // Hf02
        initModelMulti(2.764, egDefaults6, aDefaults6,
                       e0Defaults6, cDefaults6);
        break;
      case 7: // Perovskite:FAPbI3(alpha)
        initModelMulti(1.462, egDefaults7, aDefaults7,
                       e0Defaults7, cDefaults7);
        break;
      case 8: // Perovskite:MAPI (MAPbI3)
        initModelMulti(1.486, egDefaults8, aDefaults8,
                       e0Defaults8, cDefaults8);
        break;
      case 9: // Perovskite:MAPBBr3 (MAPbBr3)
        initModelMulti(1.000, egDefaults9, aDefaults9,
                       e0Defaults9, cDefaults9);
        break;
      case 10: // Perovskite:MAPI0.75Br0.25 (MAPb(I0.75Br0.25)3)
        initModelMulti(1.287, egDefaults10, aDefaults10,
                       e0Defaults10, cDefaults10);
        break;
      case 11: // Perovskite:MAPI0.5Br0.5 (MAPb(I0.5Br0.5)3)
        initModelMulti(1.283, egDefaults11, aDefaults11,
                       e0Defaults11, cDefaults11);
        break;
      case 12: // Perovskite:MAPI0.25Br0.75 (MAPb(I0.25Br0.75)3)
        initModelMulti(1.191, egDefaults12, aDefaults12,
                       e0Defaults12, cDefaults12);
        break;
      case 13: // Perovskite:MAPBCl3 (MAPbCl3)
        initModelMulti(0.076, egDefaults13, aDefaults13,
                       e0Defaults13, cDefaults13);
        break;
      case 14: // Perovskite:delta-FAPI (FAPbI3-delta)
        initModelMulti(2.455, egDefaults14, aDefaults14,
                       e0Defaults14, cDefaults14);
        break;
      case 15: // Perovskite:PBI2 (PBI2)
        initModelMulti(1.812, egDefaults15, aDefaults15,
                       e0Defaults15, cDefaults15);
        break;
      case 16: // Perovskite:MAI (CH3NH3I)
        initModelMulti(1.408, egDefaults16, aDefaults16,
                       e0Defaults16, cDefaults16);
        break;
      default: break;
    }
  }

  protected void initModelMulti(double einf0, double egVals[],
                                double aVals[], double e0Vals[], double cVals[]) {
    // The superclass sets up oscillator 0 and Einf from the first entry of each array. Slot 0 of
    // every array below then reuses the superclass fields, and the loop adds oscillators 1 and up.
    initModel(egVals[0], einf0, e0Vals[0], aVals[0], cVals[0]);
    // The A array fixes the oscillator count. The E0 and C arrays need at least as many entries,
    // and so does the Eg array unless it has exactly one.
    m_numOsc = aVals.length;
    m_A = new Parameter[m_numOsc];
    m_A[0] = m_a;
    m_E0 = new Parameter[m_numOsc];
    m_E0[0] = m_eo;
    m_C = new Parameter[m_numOsc];
    m_C[0] = m_c;
    m_EG = new Parameter[m_numOsc];
    m_EG[0] = m_eg;
    // Example: a-Si passes one gap and three A values, so isEGLinked is true; MAPbCl3 passes seven
    // of each, so it is false. A one-oscillator material is never linked here.
    isEGLinked = (egVals.length == 1 && m_numOsc > 1);

    if (m_numOsc > 1) {
      for (int i = 1; i < m_numOsc; i++) {
        //create parameter objects
        m_A[i] = new Parameter("A" + i, aVals[i]);
        m_A[i].setSignDigit(3);
        m_E0[i] = new Parameter("E" + i, e0Vals[i]);
        m_E0[i].setSignDigit(3);
        m_C[i] = new Parameter("C" + i, cVals[i]);
        m_C[i].setSignDigit(3);
        // All linked slots share m_eg, so changing that one parameter moves every oscillator's
        // gap.
        if (isEGLinked) {
          m_EG[i] = m_eg;
        } else {
          m_EG[i] = new Parameter("Eg" + i, egVals[i]);
          m_EG[i].setSignDigit(3);
        }
      }
    }

  }


  /**
   * Calculate aggregate errors
   * @param names String[]
   * @param values double[]
   * @param wavelength Wavelength
   * @param index int
   * @return double[]
   */
  public double[] getAggregateError(String names[], double[] values,
                                    Wavelength wavelength, int index) {
    // Two-element accumulator handed to every getPropagatedError call. It stays at zero when no
    // parameter is marked for calculation.
    double[] error = new double[] {
        0, 0};
    if (hasCalcParameters()) {
      int len = names.length;
      // The optical constant is computed once at this wavelength and reused for every
      // propagated-error call.
      OptCnst oc = calOC(wavelength);
      for (int j = 0; j < len; j++) {
        if (m_einf.getName().equals(names[j])) {
          super.getPropagatedError(error, m_einf, values[j], index, wavelength,
                                   oc);
        } else if (isEGLinked && m_eg.getName().equals(names[j])) {
          // A linked gap is matched here, once. Every m_EG slot is then the same object, so
          // matching it in the per-oscillator loop would add its error once per oscillator.
          super.getPropagatedError(error, m_eg, values[j], index, wavelength, oc);
        } else {
          // Each name is compared with every oscillator's A, E0, C and, only while unlinked, Eg.
          // The loop does not stop at the first match, so a name shared by parameters of several
          // oscillators contributes once for each.
          for (int i = 0; i < m_numOsc; i++) {
            if (names[j].equals(m_A[i].getName())) {
              super.getPropagatedError(error, m_A[i], values[j], index, wavelength, oc);
            } else if (names[j].equals(m_E0[i].getName())) {
              super.getPropagatedError(error, m_E0[i], values[j], index, wavelength, oc);
            } else if (names[j].equals(m_C[i].getName())) {
              super.getPropagatedError(error, m_C[i], values[j], index, wavelength, oc);
            } else if (!isEGLinked && names[j].equals(m_EG[i].getName())) {
              super.getPropagatedError(error, m_EG[i], values[j], index, wavelength, oc);
            }
          }
        }
      }

    }

    return error;
  }

  /**
   * Set EG parameter link property
   * @param egl boolean
   */
  public void setEgLinked(boolean egl) {
    // Linking with several oscillators first saves clones of the current gaps in m_EGb, then
    // points every slot at m_eg. With a single oscillator, only the flag changes.
    isEGLinked = egl;
    if (isEGLinked && m_numOsc > 1) {
      m_EGb = new Parameter[m_numOsc];
      try {
        for (int i = 0; i < m_numOsc; i++) {
          m_EGb[i] = (Parameter) m_EG[i].clone();
          m_EG[i] = m_eg;
        }
      }
      catch (CloneNotSupportedException ex) {
        logger.warn("Problem cloning paraneter", ex);
      }
    }
    else if (!isEGLinked && m_numOsc > 1) {
      //restore parameters
      if (m_EGb != null && m_EGb.length == m_numOsc) {
        // The backup is used only while its length still equals the oscillator count, because
        // setNumOsc does not resize it.
        System.arraycopy(m_EGb, 0, m_EG, 0, m_numOsc);
      } else {
        // Fallback: oscillators 1 and up get fresh Eg parameters copying the current value of
        // m_eg, and slot 0 is left as it is.
        for (int i = 1; i < m_numOsc; i++) {
          m_EG[i] = new Parameter("Eg" + i, m_eg.getValue());
          m_EG[i].setSignDigit(3);
        }
      }
    }
  }

  /**
   * Answers if EG is linked between oscillators
   * @return boolean
   */
  public boolean isEgLinked(){return isEGLinked;}

  /*implements OscillatorIF*/
  public javax.swing.ImageIcon getFormulaImage() {
    return formulaImage;
  }

  public String getParameterName(int idx) {
    String pn = "";

    // Einf, or the shared gap while linked, is named as oscillator 0's entry.
    if (idx == EINF || (idx == EG && isEGLinked)) {
      pn = getParameterName(idx, 0);
    } else {
      // The remaining index is split into per-oscillator blocks of three (linked) or four
      // (unlinked). The offset within a block is passed on as the parameter-type code itself, not
      // mapped through OSC_ORDER. Example, unlinked with idx 7: idx becomes 5, oscillator 1
      // accepts it (5 < 8) at offset 1, which is EG, giving ParameterEGNames[1].
      idx -= 2; //substract EINF and EG (if.. )
      int numParamPerOsc;
      if (isEGLinked) {
        numParamPerOsc = 3;
      }
      else numParamPerOsc = 4;
      for (int i = 0; i < m_numOsc; i++) {
        if (idx < (i + 1) * numParamPerOsc) {
          pn = getParameterName(idx - i * numParamPerOsc, i);
          break;
        }
      }
    }

    return pn;
  }

  public String getParameterName(int parType, int oscNum) {
    String name = "";
    // Unknown types give an empty string, and EINF ignores oscNum. Any other type with oscNum past
    // the nine-entry name arrays throws ArrayIndexOutOfBoundsException.
    switch (parType) {
      case EINF:
        name = ParameterINFNames;
        break;
      case A:
        name = ParameterANames[oscNum];
        break;
      case C:
        name = ParameterCNames[oscNum];
        break;
      case E:
        name = ParameterE0Names[oscNum];
        break;
      case EG:
        name = ParameterEGNames[oscNum];
        break;
    }
    return name;
  }

  public void setParameter(int parType, int oscNum, double val) {
    // Oscillator numbers at or above the count are ignored. For EINF the array has one slot, so
    // only oscNum 0 works. For a linked EG every slot is m_eg, so any oscillator number sets the
    // shared gap.
    if (oscNum < m_numOsc) {
      Parameter[] p = getParametersArray(parType);
      p[oscNum].setValue(val);
    }
  }

  public Parameter getParameter(int idx) {
    Parameter p = null;
    // Indexes follow getAllParameters. Linked: 0 is Einf, 1 the shared Eg, then A, C, E0 per
    // oscillator. Unlinked: 0 is Einf, then A, C, E0, Eg per oscillator, which is why idx 1 falls
    // through to oscillator 0's A.
    if (idx == EINF || (idx == EG && isEGLinked)) p = getParameter(idx, 0);
    else {
      int numParamPerOsc;
      if (isEGLinked) {
        numParamPerOsc = 3;
        idx -= 2;
      } else {
        numParamPerOsc = 4;
        idx -= 1;
      }
      // Example, unlinked with idx 6: idx becomes 5, oscillator 0 rejects it (5 ≥ 4) and
      // oscillator 1 accepts it (5 < 8). Offset 1 then maps through OSC_ORDER to C, giving m_C[1].
      // An index past the last block returns null.
      for (int i = 0; i < m_numOsc; i++)
        if (idx < (i + 1) * numParamPerOsc) {
          p = getParameter(OSC_ORDER[idx - i * numParamPerOsc], i);
          break;
        }
    }
    return p;
  }

  /*--------------------------------------------------------------------------*/
  /*                       OscillatorIF interface                             */
  /*--------------------------------------------------------------------------*/
  /**
   * Returns the material type string.
   * @return Material type string
   */
  public String getMaterialType() {
    return "Tauc-Lorentz-Multi oscillator";
  }
  /**
   * @param wl Wavelength
   * @return OptCnst
   */
  public OptCnst calOC(Wavelength wl) {
    OptCnst oc;
    // Any failure, including one from the per-oscillator formula, is logged and replaced by a
    // fixed fallback constant. Callers therefore receive an OptCnst instead of an exception.
    try {
      double results[];
      results = calcTLMInter(wl);
      oc = new OptCnst(OptCnst.DC_O, results[0], results[1]);
    }
    catch (Throwable tw) {
      logger.error("Problem calculating Opt. constant of TL multi-oscillator", tw);
      oc = new OptCnst (3, 1.0 ,0.0);
    }
    return oc;
  }

  /**
   * Calculate optical constants using Tauc-Lorentz multi-oscillator
   * @param wl
   * @return sums of the two optical constant components over all oscillators
   */
  protected double[] calcTLMInter(Wavelength wl) {
    double[] results = new double[2];
    // The photon energy in eV is the variable handed to the per-oscillator formula.
    double w = wl.getValue(Wavelength.EV);
    // Einf is taken as an absolute value, so its sign never reaches the formula.
    double einf0 = Math.abs(m_einf.getValue());
    int len = m_A.length;
    // The loop bound is m_A.length, which equals m_numOsc after initModelMulti and setNumOsc. Each
    // oscillator's two components are added to the totals, and linked oscillators all read the
    // same gap.
    for (int i = 0; i < len; i++) {
      // Einf is only added by the first oscillator
      double cinf = (i == 0) ? einf0 : 0;
      double[] oscResults = calcTLInter(m_EG[i].getValue(), cinf, m_E0[i].getValue(),
                            m_C[i].getValue(), m_A[i].getValue(), w);
      results[0] += oscResults[0];
      results[1] += oscResults[1];
    }

    return results;
  }
  /*-------------------------------------------*/

  protected Collection getAllParameters() {
    // The capacity 3n+2 fits the linked layout; the list grows as needed for the unlinked one. Its
    // order defines the flat indexes used by the index-based methods.
    Collection<Parameter> params =
        new ArrayList<Parameter>(3 * m_numOsc + 2);
    params.add(m_einf);
    if (isEGLinked) params.add(m_eg);
    for (int i = 0; i < m_numOsc; i++) {
      params.add(m_A[i]);
      params.add(m_C[i]);
      params.add(m_E0[i]);
      if (!isEGLinked) params.add(m_EG[i]);
    }
    // Entries added by appendDisplayedOC come after the model parameters, so the enumeration can
    // be longer than getNumParameters reports.
    appendDisplayedOC(params);
    return params;
  }

  /**
   * Returns an enumerator over the parameters of this effective optical
   * constant model.
   * @return Enumeration
   */
  public Enumeration parameters() {
    return Collections.enumeration(getAllParameters());
  }

  /**
  * Returns number of parameters of this model
  * @return int number of parameters
  */
 public int getNumParameters() {
   // Example with three oscillators: linked gives 2 + 9 = 11 (Einf, Eg and three triples),
   // unlinked gives 1 + 12 = 13.
   return isEGLinked ? 2 + 3 * m_numOsc : 1 + 4 * m_numOsc;
 }

  /**
   * Replaces a parameter of this model with the given one
   * @return boolean true if successful otherwise false
   */
  public boolean changeParameter(Parameter newVal, int idx) {
    boolean res = true;
    try {
      // Only the array slot or field is replaced; the old Parameter object itself is not changed.
      // Example, linked with idx 7: n = 3 and k = 5, so the oscillator is 5/3 = 1 and the type is
      // OSC_ORDER[5 % 3] = E, and m_E0[1] is replaced. An index past the last oscillator changes
      // nothing yet still returns true. A negative index throws inside the try and returns false.
      if (idx == 0)
        m_einf = newVal;
      else if (idx == 1 && isEGLinked)
        m_eg = newVal;
      else {
        // same order as parameters(): per oscillator A, C, E0 and, while not linked, Eg
        int n = isEGLinked ? 3 : 4, k = idx - (isEGLinked ? 2 : 1);
        if (k / n < m_numOsc)
          getParametersArray(OSC_ORDER[k % n])[k / n] = newVal;
      }
    } catch (Exception ex) {
      return false;
    }
    return res;
  }

  /**
   * Returns a parameter of this dispersion model.
   * @param parType int
   * @param oscIdx int
   * @return Parameter
   */
  public Parameter getParameter(int parType, int oscIdx) {
    Parameter par = null;
    // Direct lookup by type and oscillator. EINF ignores oscIdx, unknown types give null, and an
    // oscillator index out of range throws.
    switch (parType) {
        case EINF:
          par = m_einf;
          break;
        case EG:
          par = m_EG[oscIdx];
          break;
        case A:
          par = m_A[oscIdx];
          break;
        case C:
          par = m_C[oscIdx];
          break;
        case E:
          par = m_E0[oscIdx];
          break;
    }
    return par;
  }

  /**
   * Answers if this material has any calculated parameter
   * @return boolean
   */
  public boolean hasCalcParameters() {
    //check effective OC parameters
    if (m_einf.isCalculate()) return true;
    //check model parameters
    for (int i = 0; i < m_numOsc; i++) {
      // Eg is checked slot by slot even when linked. The slots are then the same object, so the
      // answer does not change.
      if (m_A[i].isCalculate())
        return true;
      if (m_C[i].isCalculate())
        return true;
      if (m_E0[i].isCalculate())
        return true;
      if (m_EG[i].isCalculate())
        return true;
    }
    return false;
  }

  /**
   * Answers with an array of calculted parameters
   * @return ArrayList .... of Parameters
   */
  public ArrayList getCalcParameters() {
    ArrayList params = new ArrayList();
    // The returned order is the linked gap first, then Einf, then per oscillator A, C, E0 and,
    // while unlinked, Eg. This differs from parameters(), where Einf comes first.
    if (isEGLinked && m_eg.isCalculate()) params.add(m_eg);
    if (m_einf.isCalculate()) params.add(m_einf);
    for (int i = 0; i < m_numOsc; i++) {
      if (m_A[i].isCalculate())
        params.add(m_A[i]);
      if (m_C[i].isCalculate())
        params.add(m_C[i]);
      if (m_E0[i].isCalculate())
        params.add(m_E0[i]);
      if (!isEGLinked && m_EG[i].isCalculate())
        params.add(m_EG[i]);
    }
    return params;
  }

  public int getNumOsc(){return m_numOsc;}

  public void setNumOsc(int no){
    // Asking for the current count returns early and keeps the existing objects.
    if (no == m_numOsc) return;
    Parameter[] a = new Parameter[no];
    Parameter[] e = new Parameter[no];
    Parameter[] c = new Parameter[no];
    Parameter[] eg = new Parameter[no];
    // Kept oscillators receive clones, so Parameter references taken before the call no longer
    // belong to the model. Added oscillators start at zero, with names built from A, E, C or Eg
    // plus the index. While linked, every slot, old or new, is m_eg.
    for (int i = 0; i < no; i++) {
        if (i < m_numOsc) {
            try {
                a[i] = (Parameter)m_A[i].clone();
                e[i] = (Parameter) m_E0[i].clone();
                c[i] = (Parameter) m_C[i].clone();
                if (!isEGLinked) eg[i] = (Parameter)m_EG[i].clone();
                else eg[i] = m_eg;
            } catch (CloneNotSupportedException ex) {
                logger.warn("Problem with Parameter cloning", ex);
            }
        }
        else {
          a[i] = new Parameter("A"+i, 0);
          a[i].setSignDigit(3);
          e[i] = new Parameter("E"+i,0);
          e[i].setSignDigit(3);
          c[i] = new Parameter("C"+i,0);
          c[i].setSignDigit(3);
          if (!isEGLinked) {
            eg[i] = new Parameter("Eg"+i,0);
            eg[i].setSignDigit(3);
          }
          else eg[i] = m_eg;
        }
    }
    m_A = new Parameter[no];
    System.arraycopy(a, 0, m_A, 0, no);
    m_C = new Parameter[no];
    System.arraycopy(c, 0, m_C, 0, no);
    m_E0 = new Parameter[no];
    System.arraycopy(e, 0, m_E0, 0, no);
    m_EG = new Parameter[no];
    System.arraycopy(eg, 0, m_EG, 0, no);

    // m_EGb is not resized here; setEgLinked checks its length before restoring from it.
    m_numOsc = no;
  }

  public Parameter[] getParametersArray(int pt){
    Parameter[] p = null;
    switch (pt) {
       case EINF:
          // EINF returns a fresh one-element wrapper around m_einf. The other types return the
          // model's own arrays, so writing into those replaces oscillator parameters directly.
          // Unknown types give null.
          p = new Parameter[1]; p[0] = m_einf;
          break;
        case EG:
          p = m_EG;
          break;
        case A:
          p = m_A;
          break;
        case C:
          p = m_C;
          break;
        case E:
          p = m_E0;
          break;
    }
    return p;
  }

  public void setParameter(int idx, double val){

    // Uses the same index layout as getParameter(int). The matched type and oscillator go to
    // setParameter(int, int, double), and an index past the last block is ignored.
    if (idx == EINF || (idx == EG && isEGLinked)) setParameter(idx, 0, val);
    else {
      int numParamPerOsc;
      if (isEGLinked) {
        numParamPerOsc = 3;
        idx -= 2;
      } else {
        numParamPerOsc = 4;
        idx -= 1;
      }
      for (int i = 0; i < m_numOsc; i++)
        if (idx < (i + 1) * numParamPerOsc) {
          setParameter(OSC_ORDER[idx - i * numParamPerOsc], i, val);
          break;
        }
    }
  }

  public static void main(String[] args) {
      Handler.instance().configureLog();
      // Demonstration: builds the last built-in material (index 16, CH3NH3I, four oscillators
      // sharing one gap). It then logs the two values read from each computed constant at
      // wavelengths from 300 to 800 nm.
      TaucLorentzMulti a=new TaucLorentzMulti(TaucLorentzMulti.DEFAULT_OPTIONS.length-1);
      double [] bounds =new double[]{300,350,400,500,600,700,800};
      for (int i=0;i<bounds.length;++i) {
          OptCnst b=a.calOC( new Wavelength(Wavelength.NM,  bounds[i]));
          double n= b.getValue1(3);
          double k =b.getValue2(3);
          logger.info("Wavelength="+bounds[i]+": n,k values:"+n+","+k);
      }
  }
}
