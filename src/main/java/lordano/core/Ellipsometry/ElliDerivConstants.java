/*
 * Defines integer codes and parallel label tables for ellipsometry, reflectance, transmittance and
 * absorption parameters, plus static helpers that translate between codes, label strings, unit
 * labels and display text. Non-negative codes 0 to 51 index the Label, Short_Label and
 * Display_Label arrays. Negative codes name groups that only the switch-based helpers understand.
 * The string helpers usually normalise a label through convertType, then test it against the
 * private group tables. spectrumConversionType, parameterTransformOptions and
 * convertToSelectParameters together describe which paired parameters can be converted into which
 * other pairs, and sortSelected rewrites a caller's collection into one fixed order.
 */
package lordano.core.Ellipsometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import lordano.utils.UtilsLeo;

/**
 * Holds only static members, so implementing Serializable adds no instance state to serialize.
 */
public class ElliDerivConstants implements Serializable {

    private static final long serialVersionUID = -2822231312211740717L;

    /**
     * String forms of the first four numeric codes: "0" to "3" match the int values of
     * ELLIPSOMETRY, REFLECTANCE, TRANSMISSION and ABSORPTION below.
     */
    public final static String ELLIPS = "0";               //"Ellipsometry"
    public final static String REFL = "1";               //"Reflectance"
    public final static String TRANS = "2";                          //"Transmittance"
    public final static String ABSORB = "3";               //"Absorption"

    /**
     * Negative values are group codes handled by specHasMatchedParameters and the parameterOfType
     * overloads; they are not valid indices into any label array.
     */
    public final static int REFLECTANCE_AND_ELLIPSOMETRY = -1;
    public final static int RTA_COEFFICIENTS = -2;
    public final static int ELLI_ANGLE = -3;
    public final static int ELLI_ANGLE_TRIG = -4;
    public final static int PHASE_ANGLE = -5;
    public final static int XY_TYPE = -6;
    public final static int RAE_RCE = -7;
    public final static int RAE = -8;
    public final static int RCE = -9;
    public final static int PSEUDO_NK = -10;
    /**
     * From here each value is a position in Label, Short_Label and Display_Label, so inserting or
     * renumbering a code shifts every label lookup after it; the three arrays must keep 52 entries
     * in exactly this order.
     */
    public final static int ELLIPSOMETRY = 0;
    public final static int REFLECTANCE = 1;
    public final static int TRANSMISSION = 2;
    public final static int ABSORPTION = 3;
    public final static int Rp = 4;
    public final static int Rs = 5;
    public final static int Delta = 6;
    public final static int Psi = 7;
    public final static int Tp = 8;
    public final static int Ts = 9;
    public final static int As = 10;
    public final static int Ap = 11;
    public final static int Cos = 12;
    public final static int Tan = 13;
    public final static int X = 14;
    public final static int Y = 15;
    public final static int NORMAL_REFLECTANCE = 16;
    public final static int NORMAL_TRANSMITTANCE = 17;
    public final static int NORMAL_ABSORPTION = 18;
    public final static int POLARIZATION = 19;
    public final static int PHASE_RP = 20;
    public final static int PHASE_RS = 21;
    public final static int PHASE_TP = 22;
    public final static int PHASE_TS = 23;
    public final static int Delta_T = 24;
    public final static int Psi_T = 25;
    public final static int T_ELLIPSOMETRY = 26;
    public final static int Cos_T = 27;
    public final static int Tan_T = 28;
    public final static int X_T = 29;
    public final static int Y_T = 30;
    public final static int Alpha = 31;
    public final static int Beta = 32;
    public final static int AlphaT = 33;
    public final static int BetaT = 34;
    public final static int A2 = 35;
    public final static int B2 = 36;
    public final static int A4 = 37;
    public final static int B4 = 38;
    public final static int A2T = 39;
    public final static int B2T = 40;
    public final static int A4T = 41;
    public final static int B4T = 42;
    public final static int XY = 43;
    /**
     * Codes 44 to 47 name combined pairs rather than single measured values; their labels are the
     * option strings produced by parameterTransformOptions and expanded by
     * convertToSelectParameters.
     */
    public final static int NK = 44;
    public final static int E1E2 = 45;
    public final static int DP = 46;
    public final static int CDTP = 47;
    /**
     * Codes 48 to 51 take their labels from OptCnst.Label entries 2, 3, 0 and 1, in that order,
     * wrapped in angle brackets.
     */
    public final static int PSEUDO_N_PARAM = 48;
    public final static int PSEUDO_K_PARAM = 49;
    public final static int PSEUDO_E1_PARAM = 50;
    public final static int PSEUDO_E2_PARAM = 51;
    /**
     * Entry k is the canonical name for code k; convertType, getMatchingDisplayLabel and every
     * *_LBL constant below rely on this position match. Entries 44 and 45 come from
     * OptCnst.Label_Combo_Unit[3] and [0], so those names follow whatever OptCnst holds.
     */
    public final static String[] Label = {"Ellipsometry", "Reflectance", "Transmittance", "Absorption", "Rp", "Rs", "Delta", "Psi", "Tp", "Ts", "As", "Ap",
        "CosDelta", "TanPsi", "X", "Y", "Normal Reflectance", "Normal Transmittance", "Normal Absorption", "Polarization", "Phase_Rp", "Phase_Rs", "Phase_Tp", "Phase_Ts",
        "Delta_T", "Psi_T", "T_Ellipsometry", "CosDelta_T", "TanPsi_T", "X_T", "Y_T", "Alpha", "Beta", "Alpha_T", "Beta_T", "A2", "B2", "A4", "B4", "A2_T", "B2_T", "A4_T", "B4_T",
        "XY", OptCnst.Label_Combo_Unit[3], OptCnst.Label_Combo_Unit[0], "Delta_Psi", "TanPsi_CosDelta",
        "< " + OptCnst.Label[2] + " >", "< " + OptCnst.Label[3] + " >", "< " + OptCnst.Label[0] + " >", "< " + OptCnst.Label[1] + " >"};

    /**
     * Result codes of spectrumConversionType, each naming source pair then target pair; for
     * example DP_XY_TRANSFORM means a Delta/Psi or CosDelta/TanPsi spectrum going to X/Y.
     */
    public final static int NO_TRANSFORM = 0;
    public final static int NK_DP_TRANSFORM = 1;
    public final static int DP_NK_TRANSFORM = 2;
    public final static int XY_NK_TRANSFORM = 3;
    public final static int NK_XY_TRANSFORM = 4;
    public final static int DP_XY_TRANSFORM = 5;
    public final static int XY_DP_TRANSFORM = 6;

    /**
     * Compact forms for axes or legends, parallel to Label index by index, with the same
     * OptCnst-derived entries at 44, 45 and 48 to 51.
     */
    public final static String[] Short_Label = {"Ellipsometry", "R", "T", "A", "Rp", "Rs", "\u0394", "\u03A8", "Tp", "Ts", "As", "Ap",
        "Cos\u0394", "Tan\u03A8", "X", "Y", "NR", "NT", "NAbs", "P*", "\u03B8_rp", "\u03B8_rs", "\u03B8_tp", "\u03B8_ts",
        "\u0394_t", "\u03A8_t", "Ellipsometry_T", "Cos\u0394_t", "Tan\u03A8_t", "X_t", "Y_t", "\u03B1", "\u03B2", "\u03B1_T", "\u03B2_T", "a2", "b2", "a4", "b4",
        "a2_T", "b2_T", "a4_T", "b4_T", "XY", OptCnst.Label_Descriptor_Combo[3], OptCnst.Label_Descriptor_Combo[0], "Delta_Psi", "TanPsi_CosDelta",
        OptCnst.Label_Descriptor[2], OptCnst.Label_Descriptor[3], OptCnst.Label_Descriptor[0], OptCnst.Label_Descriptor[1]};

    /**
     * Unit-bearing display text, parallel to Label; entries 16 to 18 repeat the text of entries 1
     * to 3, so the display text alone cannot tell normal-incidence values from the general ones.
     */
    public final static String[] Display_Label = {"Ellipsometry", "Reflectance[%]", "Transmittance[%]", "Absorption[%]", "Rp[%]", "Rs[%]", "Delta[deg]", "Psi[deg]",
        "Tp[%]", "Ts[%]", "As[%]", "Ap[%]", "CosDelta", "TanPsi", "X", "Y", "Reflectance[%]", "Transmittance[%]", "Absorption[%]", "P[%]",
        "Phase_Rp[Deg]", "Phase_Rs[Deg]", "Phase_Tp[Deg]", "Phase_Ts[Deg]", "Delta_T[Deg]", "Psi_T[Deg]", "Ellipsometry_T", "CosDelta_T", "TanPsi_T", "X_T", "Y_T",
        "Alpha", "Beta", "Alpha_T", "Beta_T", "A2", "B2", "A4", "B4",
        "A2_T", "B2_T", "A4_T", "B4_T", "XY", "<" + OptCnst.Label_Combo_Unit[3] + ">", "<" + OptCnst.Label_Combo_Unit[0] + ">", "Delta_Psi", "TanPsi_CosDelta",
        "<" + OptCnst.Label[2] + ">", "<" + OptCnst.Label[3] + ">", "<" + OptCnst.Label[0] + ">", "<" + OptCnst.Label[1] + ">"};

    /**
     * Each *_LBL constant copies Label at its code; they must stay declared after Label because
     * they read it during static initialisation.
     */
    public static final String DELTA_LBL = Label[Delta];
    public static final String PSI_LBL = Label[Psi];
    public static final String COS_LBL = Label[Cos];
    public static final String TAN_LBL = Label[Tan];
    public static final String X_LBL = Label[X];
    public static final String Y_LBL = Label[Y];
    public static final String RP_LBL = Label[Rp];
    public static final String RS_LBL = Label[Rs];
    public static final String R_LBL = Label[REFLECTANCE];
    public static final String T_LBL = Label[TRANSMISSION];
    public static final String TP_LBL = Label[Tp];
    public static final String TS_LBL = Label[Ts];
    public static final String A_LBL = Label[ABSORPTION];
    public static final String AP_LBL = Label[Ap];
    public static final String AS_LBL = Label[As];
    public static final String NR_LBL = Label[NORMAL_REFLECTANCE];
    public static final String NT_LBL = Label[NORMAL_TRANSMITTANCE];
    public static final String NA_LBL = Label[NORMAL_ABSORPTION];
    public static final String ELLIPS_LBL = Label[ELLIPSOMETRY];
    public static final String POLARIZATION_LBL = Label[POLARIZATION];
    public static final String PHASE_RP_LBL = Label[PHASE_RP];
    public static final String PHASE_RS_LBL = Label[PHASE_RS];
    public static final String PHASE_TP_LBL = Label[PHASE_TP];
    public static final String PHASE_TS_LBL = Label[PHASE_TS];
    public static final String DELTA_T_LBL = Label[Delta_T];
    public static final String PSI_T_LBL = Label[Psi_T];
    public static final String ELLIPS_T_LBL = Label[T_ELLIPSOMETRY];
    public static final String COS_T_LBL = Label[Cos_T];
    public static final String TAN_T_LBL = Label[Tan_T];
    public static final String X_T_LBL = Label[X_T];
    public static final String Y_T_LBL = Label[Y_T];
    public static final String ALPHA_LBL = Label[Alpha];
    public static final String BETA_LBL = Label[Beta];
    public static final String ALPHA_T_LBL = Label[AlphaT];
    public static final String BETA_T_LBL = Label[BetaT];
    public static final String A2_LBL = Label[A2];
    public static final String B2_LBL = Label[B2];
    public static final String A4_LBL = Label[A4];
    public static final String B4_LBL = Label[B4];
    public static final String A2_T_LBL = Label[A2T];
    public static final String B2_T_LBL = Label[B2T];
    public static final String A4_T_LBL = Label[A4T];
    public static final String B4_T_LBL = Label[B4T];
    public static final String XY_LBL = Label[XY];
    public static final String NK_LBL = Label[NK];
    public static final String E1E2_LBL = Label[E1E2];
    public static final String DP_LBL = Label[DP];
    public static final String CDTP_LBL = Label[CDTP];
    public static final String N_PARAM_LBL = Label[PSEUDO_N_PARAM];
    public static final String K_PARAM_LBL = Label[PSEUDO_K_PARAM];
    public static final String E1_PARAM_LBL = Label[PSEUDO_E1_PARAM];
    public static final String E2_PARAM_LBL = Label[PSEUDO_E2_PARAM];
    /**
     * Twelve system-parameter labels: Alpha, Beta and the A2 to B4 set, each followed or
     * accompanied by its transmitted variant.
     */
    public static final String[] ELLIPSOMETRY_SYSTEM_PARAMETERS = new String[]{
        ALPHA_LBL, BETA_LBL, ALPHA_T_LBL, BETA_T_LBL,
        A2_LBL, B2_LBL, A4_LBL, B4_LBL, A2_T_LBL, B2_T_LBL, A4_T_LBL, B4_T_LBL
    };

    /**
     * Selectable ellipsometric quantities, including the phase angles, transmitted variants,
     * system parameters and the four bracketed pseudo labels; intensity quantities are kept
     * separately in REFLTRANS_PARAMETERS.
     */
    public static final String[] ELLIPSOMETRY_PARAMETERS = new String[]{
        Label[Delta], Label[Psi], Label[Cos], Label[Tan], Label[X], Label[Y],PHASE_RP_LBL, PHASE_RS_LBL,
        PHASE_TP_LBL, PHASE_TS_LBL, DELTA_T_LBL, PSI_T_LBL, COS_T_LBL, TAN_T_LBL, X_T_LBL, Y_T_LBL,
        ALPHA_LBL, BETA_LBL, ALPHA_T_LBL, BETA_T_LBL,
        A2_LBL, B2_LBL, A4_LBL, B4_LBL, A2_T_LBL, B2_T_LBL, A4_T_LBL, B4_T_LBL,
        N_PARAM_LBL, K_PARAM_LBL, E1_PARAM_LBL, E2_PARAM_LBL
    };
    /**
     * Intensity quantities: totals, normal-incidence values, then the p and s components.
     */
    public static final String[] REFLTRANS_PARAMETERS = new String[]{
        Label[REFLECTANCE], Label[TRANSMISSION], Label[ABSORPTION], NR_LBL, NT_LBL, NA_LBL,
        Label[Rp], Label[Rs], Label[Tp], Label[Ts], Label[Ap], Label[As]
    };
    /**
     * Union of ELLIPSOMETRY_PARAMETERS and REFLTRANS_PARAMETERS (44 labels) in a fixed order;
     * Polarization and the combined-pair labels are not in it.
     */
    public static final String[] ALL_PARAMETERS = new String[]{
        Label[Delta], Label[Psi], Label[Cos], Label[Tan], Label[X], Label[Y],
        Label[REFLECTANCE], Label[TRANSMISSION], Label[ABSORPTION], NR_LBL, NT_LBL, NA_LBL,
        Label[Rp], Label[Rs], Label[Tp], Label[Ts], Label[Ap], Label[As], PHASE_RP_LBL, PHASE_RS_LBL,
        PHASE_TP_LBL, PHASE_TS_LBL, DELTA_T_LBL, PSI_T_LBL, COS_T_LBL, TAN_T_LBL, X_T_LBL, Y_T_LBL,
        ALPHA_LBL, BETA_LBL, ALPHA_T_LBL, BETA_T_LBL,
        A2_LBL, B2_LBL, A4_LBL, B4_LBL, A2_T_LBL, B2_T_LBL, A4_T_LBL, B4_T_LBL,
        N_PARAM_LBL, K_PARAM_LBL, E1_PARAM_LBL, E2_PARAM_LBL
    };

    /**
     * "Complete Ellipsometry" is not a Label entry; convertType maps it to ELLIPSOMETRY through
     * its fallback aliases.
     */
    public static final String[] ELLIPSOMETRY_SPECTRA_TYPE = {ELLIPS_LBL, "Complete Ellipsometry", DELTA_LBL, PSI_LBL, COS_LBL, TAN_LBL, X_LBL, Y_LBL,
        ELLIPS_T_LBL, DELTA_T_LBL, PSI_T_LBL, COS_T_LBL, TAN_T_LBL, X_T_LBL, Y_T_LBL};
    /**
     * Same array object as REFLTRANS_PARAMETERS, not a copy, so a write through either name is
     * seen through both.
     */
    public static final String[] REFLTRANS_SPECTRA_TYPE = REFLTRANS_PARAMETERS;

    /**
     * Private group tables read by the String overload of parameterOfType and by
     * specHasMatchedParameters. ellipsometryLabels holds reflected-side angles, phases, system
     * parameters and pseudo labels, while transmitted forms live only in tEllipsometryLabels;
     * reflectanceLabels has no normal-reflectance entry.
     */
    private final static String[] ellipsometryLabels = {DELTA_LBL, PSI_LBL, COS_LBL, TAN_LBL, X_LBL, Y_LBL, PHASE_RP_LBL, PHASE_RS_LBL,
        ALPHA_LBL, BETA_LBL, A2_LBL, B2_LBL, A4_LBL, B4_LBL,N_PARAM_LBL, K_PARAM_LBL, E1_PARAM_LBL, E2_PARAM_LBL};
    private final static String[] tEllipsometryLabels = {PHASE_TP_LBL, PHASE_TS_LBL,
        DELTA_T_LBL, PSI_T_LBL, COS_T_LBL, TAN_T_LBL, X_T_LBL, Y_T_LBL,
        ALPHA_T_LBL, BETA_T_LBL, A2_T_LBL, B2_T_LBL, A4_T_LBL, B4_T_LBL
    };
    private final static String[] transmissionLabels = {T_LBL, NT_LBL, TP_LBL, TS_LBL};
    private final static String[] reflectanceLabels = {R_LBL, RP_LBL, RS_LBL};
    private final static String[] absorptionLabels = {A_LBL, AP_LBL, AS_LBL, NA_LBL};

    /**
     * Integer counterparts read by the int overload of parameterOfType; unlike ellipsometryLabels
     * this table has no Alpha, Beta or A2 to B4 codes, so under ELLIPSOMETRY the two overloads
     * answer differently for those parameters.
     */
    private final static int[] ellipsometryTypes = new int[]{Delta, Psi, Cos,
        Tan, X, Y, PHASE_RP, PHASE_RS,PSEUDO_N_PARAM,PSEUDO_K_PARAM,
        PSEUDO_E1_PARAM,PSEUDO_E2_PARAM};
    private final static int[] tEllipsometryTypes = new int[]{PHASE_TP, PHASE_TS,
        Delta_T, Psi_T, Cos_T, Tan_T, X_T, Y_T, AlphaT, BetaT, A2T,
        B2T, A4T, B4T};
    private final static int[] transmissionTypes = new int[]{TRANSMISSION, NORMAL_TRANSMITTANCE, Tp, Ts};
    private final static int[] reflectanceTypes = new int[]{REFLECTANCE, Rp, Rs};
    /**
     * Holds NORMAL_ABSORPTION alongside the total and component codes, matching absorptionLabels.
     */
    private final static int[] absorptionTypes = new int[]{NORMAL_ABSORPTION, Ap, As, ABSORPTION};

    /**
     * Maps an ElliPt's unit code to its Label text via convertElliPtType; example: unit 3 gives
     * Delta (6) and returns "Delta". A -1 result, from a unit outside 0 to 21, returns null; the
     * test is > 0, so code 0 would also give null, though convertElliPtType never yields it.
     */
    public static String convertElliPtTypeToLabel(ElliPt pt) {
        String label = null;
        int type;
        if ((type = ElliDerivConstants.convertElliPtType(pt)) > 0) {
            label = ElliDerivConstants.Label[type];
        }

        return label;
    }

    /**
     * Picks a transform code from the pairs present in the source and target lists. Source pairs
     * are tried in a fixed priority, Delta/Psi or CosDelta/TanPsi first, then X/Y, then pseudo n/k
     * or e1/e2, and only the first matching source is checked against targets. Example: source
     * {CosDelta, TanPsi} with target {X, Y} gives DP_XY_TRANSFORM (5). A source holding both
     * Delta/Psi and X/Y with target {Delta, Psi} enters the first branch, finds no target and
     * returns NO_TRANSFORM. Null arrays behave as empty under ArrayUtils.contains.
     */
    public static int spectrumConversionType(String[] spectrumParams, String[] targetParams) {
        int result = NO_TRANSFORM;

        if ((ArrayUtils.contains(spectrumParams, COS_LBL) && ArrayUtils.contains(spectrumParams, TAN_LBL)) || (ArrayUtils.contains(spectrumParams, DELTA_LBL) && ArrayUtils.contains(spectrumParams, PSI_LBL))) {
            if (ArrayUtils.contains(targetParams, X_LBL) && ArrayUtils.contains(targetParams, Y_LBL)) {
                result = DP_XY_TRANSFORM;
            } else if ((ArrayUtils.contains(targetParams, N_PARAM_LBL) && ArrayUtils.contains(targetParams, K_PARAM_LBL)) || (ArrayUtils.contains(targetParams, E1_PARAM_LBL) && ArrayUtils.contains(targetParams, E2_PARAM_LBL))) {
                result = DP_NK_TRANSFORM;
            }
        } else if (ArrayUtils.contains(spectrumParams, X_LBL) && ArrayUtils.contains(spectrumParams, Y_LBL)) {
            if ((ArrayUtils.contains(targetParams, COS_LBL) && ArrayUtils.contains(targetParams, TAN_LBL)) || (ArrayUtils.contains(targetParams, DELTA_LBL) && ArrayUtils.contains(targetParams, PSI_LBL))) {
                result = XY_DP_TRANSFORM;
            } else if ((ArrayUtils.contains(targetParams, N_PARAM_LBL) && ArrayUtils.contains(targetParams, K_PARAM_LBL)) || (ArrayUtils.contains(targetParams, E1_PARAM_LBL) && ArrayUtils.contains(targetParams, E2_PARAM_LBL))) {
                result = XY_NK_TRANSFORM;
            }
        } else if ((ArrayUtils.contains(spectrumParams, N_PARAM_LBL) && ArrayUtils.contains(spectrumParams, K_PARAM_LBL)) || (ArrayUtils.contains(spectrumParams, E1_PARAM_LBL) && ArrayUtils.contains(spectrumParams, E2_PARAM_LBL))) {
            if ((ArrayUtils.contains(targetParams, COS_LBL) && ArrayUtils.contains(targetParams, TAN_LBL)) || (ArrayUtils.contains(targetParams, DELTA_LBL) && ArrayUtils.contains(targetParams, PSI_LBL))) {
                result = NK_DP_TRANSFORM;
            } else if (ArrayUtils.contains(targetParams, X_LBL) && ArrayUtils.contains(targetParams, Y_LBL)) {
                result = NK_XY_TRANSFORM;
            }
        }

        return result;
    }

    /**
     * True when a complete Delta/Psi, CosDelta/TanPsi or X/Y pair is present; a single member of a
     * pair, or only pseudo n/k or e1/e2 labels, gives false, as do null and empty arrays.
     */
    public static boolean canTransformToNK(String[] params) {
        boolean result = false;
        if (params != null && params.length > 0) {
            result = (ArrayUtils.contains(params, COS_LBL) && ArrayUtils.contains(params, TAN_LBL)) || (ArrayUtils.contains(params, DELTA_LBL) && ArrayUtils.contains(params, PSI_LBL))
                    || (ArrayUtils.contains(params, X_LBL) && ArrayUtils.contains(params, Y_LBL));
        }

        return result;
    }

    /**
     * Lists the combined-pair labels the given parameters can be converted to, each expandable
     * through convertToSelectParameters; every pair branch leaves out the pair already present.
     * Checks run in order, so CosDelta with TanPsi wins over Delta with Psi, and a CosDelta or
     * TanPsi without its partner offers only Delta or Psi even if X and Y are also present.
     * Example: {X, Y} gives [DP_LBL, CDTP_LBL, NK_LBL, E1E2_LBL]. Null, empty or unmatched input
     * returns null.
     */
    public static String[] parameterTransformOptions(String[] params) {
        String[] options = null;

        if (params != null && params.length > 0) {
            if (ArrayUtils.contains(params, COS_LBL) && ArrayUtils.contains(params, TAN_LBL)) {
                options = new String[4];
                options[0] = DP_LBL;
                options[1] = XY_LBL;
                options[2] = NK_LBL;
                options[3] = E1E2_LBL;
            } else if (ArrayUtils.contains(params, DELTA_LBL) && ArrayUtils.contains(params, PSI_LBL)) {
                options = new String[4];
                options[0] = CDTP_LBL;
                options[1] = XY_LBL;
                options[2] = NK_LBL;
                options[3] = E1E2_LBL;
            } else if (ArrayUtils.contains(params, COS_LBL)) {
                options = new String[1];
                options[0] = DELTA_LBL;
            } else if (ArrayUtils.contains(params, TAN_LBL)) {
                options = new String[1];
                options[0] = PSI_LBL;
            } else if (ArrayUtils.contains(params, X_LBL) && ArrayUtils.contains(params, Y_LBL)) {
                options = new String[4];
                options[0] = DP_LBL;
                options[1] = CDTP_LBL;
                options[2] = NK_LBL;
                options[3] = E1E2_LBL;
            } else if (ArrayUtils.contains(params, N_PARAM_LBL) && ArrayUtils.contains(params, K_PARAM_LBL)) {
                options = new String[4];
                options[0] = DP_LBL;
                options[1] = CDTP_LBL;
                options[2] = XY_LBL;
                options[3] = E1E2_LBL;
            } else if (ArrayUtils.contains(params, E1_PARAM_LBL) && ArrayUtils.contains(params, E2_PARAM_LBL)) {
                options = new String[4];
                options[0] = DP_LBL;
                options[1] = CDTP_LBL;
                options[2] = XY_LBL;
                options[3] = NK_LBL;
            }
        }

        return options;
    }

    /**
     * Expands a combined-pair label into its two member labels, the step after
     * parameterTransformOptions: DP_LBL gives [Delta, Psi], CDTP_LBL gives [CosDelta, TanPsi],
     * XY_LBL gives [X, Y]. Null, blank or unknown labels return null.
     */
    public static String[] convertToSelectParameters(String label) {
        String[] result = null;
        if (StringUtils.isNotBlank(label)) {
            if (label.equals(DP_LBL)) {
                result = new String[2];
                result[0] = DELTA_LBL;
                result[1] = PSI_LBL;
            } else if (label.equals(CDTP_LBL)) {
                result = new String[2];
                result[0] = COS_LBL;
                result[1] = TAN_LBL;
            } else if (label.equals(XY_LBL)) {
                result = new String[2];
                result[0] = X_LBL;
                result[1] = Y_LBL;
            } else if (label.equals(NK_LBL)) {
                result = new String[2];
                result[0] = N_PARAM_LBL;
                result[1] = K_PARAM_LBL;
            } else if (label.equals(E1E2_LBL)) {
                result = new String[2];
                result[0] = E1_PARAM_LBL;
                result[1] = E2_PARAM_LBL;
            }
        }

        return result;
    }

    /**
     * Translates the unit code held by an ElliPt into a parameter code. Units 0 to 10 map to
     * reflected-side quantities and 11 to 21 to transmitted ones. Any other unit leaves -1, which
     * callers must check before indexing Label.
     */
    public static int convertElliPtType(ElliPt pt) {
        int type = -1;
        switch (pt.getUnit()) {
            case 0:
                type = REFLECTANCE;
                break;
            case 1:
                type = Rp;
                break;
            case 2:
                type = Rs;
                break;
            case 3:
                type = Delta;
                break;
            case 4:
                type = Psi;
                break;
            case 5:
                type = Cos;
                break;
            case 6:
                type = Tan;
                break;
            case 7:
                type = X;
                break;
            case 8:
                type = Y;
                break;
            case 9:
                type = PHASE_RP;
                break;
            case 10:
                type = PHASE_RS;
                break;

            // Units from 11 onward select the transmission and transmitted-ellipsometry codes, in
            // the same sequence pattern as the reflected ones above.
            case 11:
                type = TRANSMISSION;
                break;
            case 12:
                type = Tp;
                break;
            case 13:
                type = Ts;
                break;
            case 14:
                type = PHASE_TP;
                break;
            case 15:
                type = PHASE_TS;
                break;
            case 16:
                type = Delta_T;
                break;
            case 17:
                type = Psi_T;
                break;
            case 18:
                type = Cos_T;
                break;
            case 19:
                type = Tan_T;
                break;
            case 20:
                type = X_T;
                break;
            case 21:
                type = Y_T;
                break;
        }

        return type;
    }

    /**
     * Finds the code for a label: when UtilsLeo.containString locates it in Label, that index is
     * the code. Otherwise a fixed set of aliases and case-insensitive forms is tried. Example:
     * "Transmission" is not in Label, whose entry 2 is "Transmittance", and maps to TRANSMISSION
     * (2); "psi" ends as Psi (7). Anything else returns -1, so callers that index Label with the
     * result must check it.
     */
    public static int convertType(String label) {
        int index;
        if ((index = UtilsLeo.containString(Label, label)) == -1) {
            if (label.equalsIgnoreCase("Complete Ellipsometry")) {
                index = ELLIPSOMETRY;
            } else if (label.equalsIgnoreCase("Normal Transmission")) {
                index = NORMAL_TRANSMITTANCE;
            } else if (label.equalsIgnoreCase("Transmission")) {
                index = TRANSMISSION;
            } else if (label.equalsIgnoreCase("Polarization")) {
                index = POLARIZATION;
            } else if (label.equalsIgnoreCase("Normal Absorption")) {
                index = NORMAL_ABSORPTION;
            } else if (label.equalsIgnoreCase(Label[Delta])) {
                index = Delta;
            } else if (label.equalsIgnoreCase(Label[Psi])) {
                index = Psi;
            } else if (label.equalsIgnoreCase(Label[REFLECTANCE])) {
                index = REFLECTANCE;
            } else if (label.equalsIgnoreCase(Label[Rp])) {
                index = Rp;
            } else if (label.equalsIgnoreCase(Label[Rs])) {
                index = Rs;
            } else if (label.equalsIgnoreCase(Label[TRANSMISSION])) {
                index = TRANSMISSION;
            } else if (label.equalsIgnoreCase(Label[Tp])) {
                index = Tp;
            } else if (label.equalsIgnoreCase(Label[Ts])) {
                index = Ts;
            }
        }

        return index;
    }

    /**
     * Rewrites each label to its canonical Label form through convertType, keeping iteration
     * order; for example "Complete Ellipsometry" becomes "Ellipsometry" and "Transmission" becomes
     * "Transmittance". Every element must be a String that convertType recognises, since a -1 code
     * would index Label out of range. Null or empty input returns null, not an empty list.
     */
    public static Collection convertParameters(Collection collection) {
        Collection c = null;

        if (collection != null && !collection.isEmpty()) {
            c = new ArrayList(collection.size());
            for (Iterator i = collection.iterator(); i.hasNext();) {
                String lbl = (String) i.next();
                int type = convertType(lbl);
                c.add(Label[type]);
            }
        }
        return c;
    }

    /**
     * Returns the unit label for a parameter: R, T, A and their p/s parts take
     * Reflectance.unitLabel[2]. Delta, Psi, the four phases and Delta_T/Psi_T take Angle.Label[1].
     * Everything else, including the normal-incidence codes, the trig and XY forms and a null
     * label, gives an empty string.
     */
    public static String getMatchingUnit(String label) {
        String unit = "";
        int type;

        if (label != null) {
            if (((type = convertType(label)) == REFLECTANCE) || (type == Rp) || (type == Rs) || (type == Tp) || (type == Ts)
                    || (type == TRANSMISSION) || (type == Ap) || (type == As) || (type == ABSORPTION)) {
                unit = Reflectance.unitLabel[2];
            } else if (type == Delta || type == Psi || type == PHASE_RP || type == PHASE_RS || type == PHASE_TS || type == PHASE_TP || type == Delta_T || type == Psi_T) {
                unit = Angle.Label[1];
            }
        }

        return unit;
    }

    /**
     * Index counterpart of getMatchingUnit: the same two groups, tested in the same order, give 20
     * and 1 and anything else -1; a change to one method's grouping needs the same change in the
     * other.
     */
    public static int getMatchingUnitIndex(String label) {
        int index = -1;
        int type;

        if (label != null) {
            if (((type = convertType(label)) == REFLECTANCE) || (type == Rp) || (type == Rs) || (type == Tp) || (type == Ts)
                    || (type == TRANSMISSION) || (type == Ap) || (type == As) || (type == ABSORPTION)) {
                index = 20;
            } else if (type == Delta || type == Psi || type == PHASE_RP || type == PHASE_RS || type == PHASE_TS || type == PHASE_TP || type == Delta_T || type == Psi_T) {
                index = 1;
            }
        }

        return index;
    }

    /**
     * Looks the label up in Label and returns the entry at the same position in Display_Label;
     * example: "Delta" gives "Delta[deg]" and "Normal Reflectance" gives "Reflectance[%]". Labels
     * not found, such as "Complete Ellipsometry", come back unchanged.
     */
    public static String getMatchingDisplayLabel(String label) {
        String displayLabel = label;
        int index;

        if ((index = UtilsLeo.containString(Label, label)) != -1) {
            displayLabel = Display_Label[index];
        }

        return displayLabel;
    }

    /**
     * Reports whether the collection holds at least one label of the spectrum type, stopping at
     * the first hit. TRANSMISSION also accepts transmitted ellipsometry labels, and
     * REFLECTANCE_AND_ELLIPSOMETRY accepts either reflectance or ellipsometry labels. Codes not
     * listed fall to the default, which indexes Label, so specType must then lie in 0 to 51.
     */
    public static boolean specHasMatchedParameters(Collection collection, int specType) {
        boolean found = false;

        switch (specType) {
            case REFLECTANCE:
                for (int k = 0; k < reflectanceLabels.length; k++) {
                    if (collection.contains(reflectanceLabels[k])) {
                        found = true;
                        break;
                    }
                }

                break;
            case ELLIPSOMETRY:
                for (int k = 0; k < ellipsometryLabels.length; k++) {
                    if (collection.contains(ellipsometryLabels[k])) {
                        found = true;
                        break;
                    }
                }

                break;
            case TRANSMISSION:
                for (int k = 0; k < transmissionLabels.length; k++) {
                    if (collection.contains(transmissionLabels[k])) {
                        found = true;
                        break;
                    }
                }

                // The transmitted-ellipsometry table is searched only when no plain transmission
                // label matched.
                if (!found) {
                    for (int k = 0; k < tEllipsometryLabels.length; k++) {
                        if (collection.contains(tEllipsometryLabels[k])) {
                            found = true;
                            break;
                        }
                    }
                }

                break;
            case T_ELLIPSOMETRY:
                for (int k = 0; k < tEllipsometryLabels.length; k++) {
                    if (collection.contains(tEllipsometryLabels[k])) {
                        found = true;
                        break;
                    }
                }

                break;
            case ABSORPTION:
                for (int k = 0; k < absorptionLabels.length; k++) {
                    if (collection.contains(absorptionLabels[k])) {
                        found = true;
                        break;
                    }
                }

                break;
            case REFLECTANCE_AND_ELLIPSOMETRY:
                for (int k = 0; k < reflectanceLabels.length; k++) {
                    if (collection.contains(reflectanceLabels[k])) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    for (int k = 0; k < ellipsometryLabels.length; k++) {
                        if (collection.contains(ellipsometryLabels[k])) {
                            found = true;
                            break;
                        }
                    }
                }

                break;
            // RAE groups Alpha and Beta with their transmitted forms; RCE groups the eight A2 to
            // B4 labels.
            case RAE:
                if (collection.contains(ALPHA_LBL) || collection.contains(ALPHA_T_LBL) || collection.contains(BETA_LBL) || collection.contains(BETA_T_LBL)) {
                    found = true;
                }

                break;

            case RCE:
                if (collection.contains(A2_LBL) || collection.contains(A2_T_LBL) || collection.contains(A4_LBL) || collection.contains(A4_T_LBL)
                        || collection.contains(B2_LBL) || collection.contains(B2_T_LBL) ||
                        collection.contains(B4_LBL) || collection.contains(B4_T_LBL)) {
                    found = true;
                }

                break;
            // Single-parameter codes match only their own label, e.g. Psi (7) matches only "Psi".
            default:
                if (collection.contains(Label[specType])) {
                    found = true;
                }

                break;
        }

        return found;
    }

    /**
     * String form of the group test; there is no default branch, so any code not listed returns
     * false rather than failing. Table-based groups search the private label arrays, and the
     * angle, trig, phase, XY, RAE, RCE and pseudo groups compare the name against fixed labels.
     */
    public static boolean parameterOfType(String name, int type) {
        boolean found = false;

        switch (type) {
            case REFLECTANCE:
                if (UtilsLeo.containString(reflectanceLabels, name) != -1) {
                    found = true;
                }

                break;
            case ELLIPSOMETRY:
                if (UtilsLeo.containString(ellipsometryLabels, name) != -1) {
                    found = true;
                }

                break;
            case TRANSMISSION:
                if (UtilsLeo.containString(transmissionLabels, name) != -1) {
                    found = true;
                }

                if (!found && UtilsLeo.containString(tEllipsometryLabels, name) != -1) {
                    found = true;
                }

                break;
            case T_ELLIPSOMETRY:
                if (UtilsLeo.containString(tEllipsometryLabels, name) != -1) {
                    found = true;
                }

                break;
            case ABSORPTION:
                if (UtilsLeo.containString(absorptionLabels, name) != -1) {
                    found = true;
                }

                break;
            case REFLECTANCE_AND_ELLIPSOMETRY:
                if (UtilsLeo.containString(reflectanceLabels, name) != -1) {
                    found = true;
                }

                if (!found && UtilsLeo.containString(ellipsometryLabels, name) != -1) {
                    found = true;
                }

                break;
            // Searches reflectance, transmission and absorption labels in turn; Normal Reflectance
            // is in none of those tables, whereas the int overload adds NORMAL_REFLECTANCE to this
            // group explicitly.
            case RTA_COEFFICIENTS:
                if (UtilsLeo.containString(reflectanceLabels, name) != -1) {
                    found = true;
                }

                if (!found && UtilsLeo.containString(transmissionLabels, name) != -1) {
                    found = true;
                }

                if (!found && UtilsLeo.containString(absorptionLabels, name) != -1) {
                    found = true;
                }

                break;
            // These groups combine each reflected quantity with its transmitted form, e.g.
            // ELLI_ANGLE accepts Delta, Delta_T, Psi and Psi_T.
            case ELLI_ANGLE:
                if (name.equals(DELTA_LBL) || name.equals(DELTA_T_LBL) || name.equals(PSI_LBL) || name.equals(PSI_T_LBL)) {
                    found = true;
                }

                break;
            case ELLI_ANGLE_TRIG:
                if (name.equals(COS_LBL) || name.equals(COS_T_LBL) || name.equals(TAN_LBL) || name.equals(TAN_T_LBL)) {
                    found = true;
                }

                break;
            case PHASE_ANGLE:
                if (name.equals(PHASE_RP_LBL) || name.equals(PHASE_RS_LBL) || name.equals(PHASE_TP_LBL) || name.equals(PHASE_TS_LBL)) {
                    found = true;
                }

                break;
            // Also accepts the combined XY label, which the int overload does not include under
            // XY_TYPE.
            case XY_TYPE:
                if (name.equals(X_LBL) || name.equals(Y_LBL) || name.equals(X_T_LBL) || name.equals(Y_T_LBL) || name.equals(XY_LBL)) {
                    found = true;
                }

                break;
            case RAE_RCE:
                if (name.equals(ALPHA_LBL) || name.equals(ALPHA_T_LBL) || name.equals(BETA_LBL) || name.equals(BETA_T_LBL)
                        || name.equals(A2_LBL) || name.equals(A2_T_LBL) || name.equals(A4_LBL) || name.equals(A4_T_LBL)
                        || name.equals(B2_LBL) || name.equals(B2_T_LBL) || name.equals(B4_LBL) || name.equals(B4_T_LBL)) {
                    found = true;
                }

                break;
            case RAE:
                if (name.equals(ALPHA_LBL) || name.equals(ALPHA_T_LBL) || name.equals(BETA_LBL) || name.equals(BETA_T_LBL)) {
                    found = true;
                }

                break;

            case RCE:
                if (name.equals(A2_LBL) || name.equals(A2_T_LBL) || name.equals(A4_LBL) || name.equals(A4_T_LBL)
                        || name.equals(B2_LBL) || name.equals(B2_T_LBL)
                        || name.equals(B4_LBL) || name.equals(B4_T_LBL)) {
                    found = true;
                }

                break;
            // Matches the four bracketed pseudo labels taken from OptCnst.
            case PSEUDO_NK:
                if (name.equals(N_PARAM_LBL) || name.equals(K_PARAM_LBL) || name.equals(E1_PARAM_LBL) || name.equals(E2_PARAM_LBL)) {
                    found = true;
                }

                break;
        }

        return found;
    }

    /**
     * Integer form of the group test, searching the int tables with containsValue; it mirrors the
     * String overload except where the tables differ, as at ellipsometryTypes, RTA_COEFFICIENTS
     * and XY_TYPE.
     */
    public static boolean parameterOfType(int parameter, int type) {
        boolean found = false;

        switch (type) {
            case REFLECTANCE:
                if (containsValue(reflectanceTypes, parameter)) {
                    found = true;
                }

                break;
            case ELLIPSOMETRY:
                if (containsValue(ellipsometryTypes, parameter)) {
                    found = true;
                }

                break;
            case TRANSMISSION:
                if (containsValue(transmissionTypes, parameter)) {
                    found = true;
                }

                if (!found && containsValue(tEllipsometryTypes, parameter)) {
                    found = true;
                }

                break;
            case T_ELLIPSOMETRY:
                if (containsValue(tEllipsometryTypes, parameter)) {
                    found = true;
                }

                break;
            case ABSORPTION:
                if (containsValue(absorptionTypes, parameter)) {
                    found = true;
                }

                break;
            case REFLECTANCE_AND_ELLIPSOMETRY:
                if (containsValue(reflectanceTypes, parameter)) {
                    found = true;
                }

                if (!found && containsValue(ellipsometryTypes, parameter)) {
                    found = true;
                }

                break;
            case RTA_COEFFICIENTS:
                if (containsValue(reflectanceTypes, parameter)) {
                    found = true;
                }

                if (!found && containsValue(transmissionTypes, parameter)) {
                    found = true;
                }

                if (!found && containsValue(absorptionTypes, parameter)) {
                    found = true;
                }

                // NORMAL_REFLECTANCE is not in reflectanceTypes, so it is admitted here for this
                // group only.
                if (!found && parameter == NORMAL_REFLECTANCE) {
                    found = true;
                }

                break;
            case ELLI_ANGLE:
                if (parameter == Delta || parameter == Delta_T || parameter == Psi_T || parameter == Psi) {
                    found = true;
                }

                break;
            case ELLI_ANGLE_TRIG:
                if (parameter == Cos || parameter == Cos_T || parameter == Tan || parameter == Tan_T) {
                    found = true;
                }

                break;
            case PHASE_ANGLE:
                if (parameter == PHASE_RP || parameter == PHASE_RS || parameter == PHASE_TP || parameter == PHASE_TS) {
                    found = true;
                }

                break;
            case XY_TYPE:
                if (parameter == X || parameter == Y || parameter == X_T || parameter == Y_T) {
                    found = true;
                }

                break;
            case RAE_RCE:
                if (parameter == Alpha || parameter == AlphaT || parameter == Beta || parameter == BetaT
                        || parameter == A2 || parameter == A2T || parameter == A4 || parameter == A4T
                        || parameter == B2 || parameter == B2T || parameter == B4 || parameter == B4T) {
                    found = true;
                }

                break;
            case RAE:
                if (parameter == Alpha || parameter == AlphaT || parameter == Beta || parameter == BetaT) {
                    found = true;
                }

                break;

            case RCE:
                if (parameter == A2 || parameter == A2T || parameter == A4 || parameter == A4T || parameter == B2 || parameter == B2T
                        || parameter == B4 || parameter == B4T) {
                    found = true;
                }

                break;
            case PSEUDO_NK:
                if (parameter == PSEUDO_N_PARAM || parameter == PSEUDO_K_PARAM || parameter == PSEUDO_E1_PARAM || parameter == PSEUDO_E2_PARAM) {
                    found = true;
                }

                break;
        }

        return found;
    }

    /**
     * Returns true as soon as any element equals any name; an empty collection or empty names
     * array gives false. Elements are cast to String, so a non-String element raises
     * ClassCastException.
     */
    public static boolean hasParameters(Collection collection, String[] names) {
        for (Iterator i = collection.iterator(); i.hasNext();) {
            String parameter = (String) i.next();
            for (int j = 0; j < names.length; j++) {
                if (parameter.equals(names[j])) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True if any label in the collection passes parameterOfType(String, type); an empty
     * collection gives false.
     */
    public static boolean hasParameterOfType(Collection collection, int type) {
        for (Iterator i = collection.iterator(); i.hasNext();) {
            String parameter = (String) i.next();
            if (parameterOfType(parameter, type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear scan that stops at the first equal element; an empty array gives false.
     */
    private static boolean containsValue(int[] array, int value) {
        boolean found = false;

        for (int k = 0; k < array.length; k++) {
            if (array[k] == value) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Reorders the collection in place into one fixed order, starting Normal Reflectance,
     * Reflectance, Delta, Psi and ending with Polarization. The new order is built in a separate
     * list first because the membership tests need the original contents. Example: {Tp, Delta,
     * Reflectance} becomes [Reflectance, Delta, Tp]. Labels not named here, such as the
     * combined-pair labels or Ellipsometry, are dropped, and duplicates collapse to one copy. The
     * order survives only if the collection keeps insertion order.
     */
    public static void sortSelected(Collection collection) {
        ArrayList list = new ArrayList(collection.size());

        if (collection.contains(NR_LBL)) {
            list.add(NR_LBL);
        }

        if (collection.contains(R_LBL)) {
            list.add(R_LBL);
        }

        if (collection.contains(DELTA_LBL)) {
            list.add(DELTA_LBL);
        }

        if (collection.contains(PSI_LBL)) {
            list.add(PSI_LBL);
        }

        if (collection.contains(COS_LBL)) {
            list.add(COS_LBL);
        }

        if (collection.contains(TAN_LBL)) {
            list.add(TAN_LBL);
        }

        if (collection.contains(X_LBL)) {
            list.add(X_LBL);
        }

        if (collection.contains(Y_LBL)) {
            list.add(Y_LBL);
        }
        if (collection.contains(N_PARAM_LBL)) {
            list.add(N_PARAM_LBL);
        }
        if (collection.contains(K_PARAM_LBL)) {
            list.add(K_PARAM_LBL);
        }
        if (collection.contains(E1_PARAM_LBL)) {
            list.add(E1_PARAM_LBL);
        }
        if (collection.contains(E2_PARAM_LBL)) {
            list.add(E2_PARAM_LBL);
        }

        if (collection.contains(RP_LBL)) {
            list.add(RP_LBL);
        }

        if (collection.contains(RS_LBL)) {
            list.add(RS_LBL);
        }

        if (collection.contains(NT_LBL)) {
            list.add(NT_LBL);
        }

        if (collection.contains(TP_LBL)) {
            list.add(TP_LBL);
        }

        if (collection.contains(TS_LBL)) {
            list.add(TS_LBL);
        }

        if (collection.contains(T_LBL)) {
            list.add(T_LBL);
        }

        if (collection.contains(NA_LBL)) {
            list.add(NA_LBL);
        }

        if (collection.contains(A_LBL)) {
            list.add(A_LBL);
        }

        if (collection.contains(AP_LBL)) {
            list.add(AP_LBL);
        }

        if (collection.contains(AS_LBL)) {
            list.add(AS_LBL);
        }

        if (collection.contains(PHASE_RP_LBL)) {
            list.add(PHASE_RP_LBL);
        }

        if (collection.contains(PHASE_RS_LBL)) {
            list.add(PHASE_RS_LBL);
        }

        if (collection.contains(PHASE_TP_LBL)) {
            list.add(PHASE_TP_LBL);
        }

        if (collection.contains(PHASE_TS_LBL)) {
            list.add(PHASE_TS_LBL);
        }

        if (collection.contains(DELTA_T_LBL)) {
            list.add(DELTA_T_LBL);
        }

        if (collection.contains(PSI_T_LBL)) {
            list.add(PSI_T_LBL);
        }

        if (collection.contains(COS_T_LBL)) {
            list.add(COS_T_LBL);
        }

        if (collection.contains(TAN_T_LBL)) {
            list.add(TAN_T_LBL);
        }

        if (collection.contains(X_T_LBL)) {
            list.add(X_T_LBL);
        }

        if (collection.contains(Y_T_LBL)) {
            list.add(Y_T_LBL);
        }

        if (collection.contains(ALPHA_LBL)) {
            list.add(ALPHA_LBL);
        }

        if (collection.contains(ALPHA_T_LBL)) {
            list.add(ALPHA_T_LBL);
        }

        if (collection.contains(BETA_LBL)) {
            list.add(BETA_LBL);
        }

        if (collection.contains(BETA_T_LBL)) {
            list.add(BETA_T_LBL);
        }

        if (collection.contains(A2_LBL)) {
            list.add(A2_LBL);
        }

        if (collection.contains(A2_T_LBL)) {
            list.add(A2_T_LBL);
        }

        if (collection.contains(B2_LBL)) {
            list.add(B2_LBL);
        }

        if (collection.contains(B2_T_LBL)) {
            list.add(B2_T_LBL);
        }

        if (collection.contains(A4_LBL)) {
            list.add(A4_LBL);
        }

        if (collection.contains(A4_T_LBL)) {
            list.add(A4_T_LBL);
        }

        if (collection.contains(B4_LBL)) {
            list.add(B4_LBL);
        }

        if (collection.contains(B4_T_LBL)) {
            list.add(B4_T_LBL);
        }

        if (collection.contains(POLARIZATION_LBL)) {
            list.add(POLARIZATION_LBL);
        }

        // Clearing before re-adding is what drops labels missing from the fixed order; the
        // collection must be mutable and support clear and addAll.
        collection.clear();
        collection.addAll(list);
    }

}
