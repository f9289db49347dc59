package lordano.core.Ellipsometry;

import java.util.Vector;

import lordano.core.Math.Variable;

/**
 * Class to handle Sensitivity Calculations.
 */
public class Sensitivity{
    private Deriv deriv = null;
    public Sensitivity(){}
    
    /**
     * Method to calculate a Sensitivity spectrum between spectraA and spectraB.
     * SpectraA can be a real spectrum, SpectraB is the corresponding Simulated Spectrum, constructed from the same values as SpectraA. 
     * Sensitivities are calculated for the params.
     * @param spectraA real spectrum
     * @param spectraB Simulated spectrum
     * @param var Creating Variable of both spectra
     * @param params parameters for which the sensitivity is calculated
     * @return sensitivities for the parameters
     */
    public ElliSpectrum calcSens(ElliSpectrum spectraA, ElliSpectrum spectraB, Variable var, Vector params){
        // The result copies the type, fixed variable and value type from spectraA, so both inputs
        // are expected to share the same axis and point count.
        ElliSpectrum sensSpec = new ElliSpectrum();
        sensSpec.m_type= spectraA.m_type;
        sensSpec.isSensitivity=true;
        sensSpec.setFixedVarValue(spectraA.getFixedVarValue());
        sensSpec.setFixedVarType(spectraA.getFixedVarType());
        sensSpec.m_valueType=spectraA.m_valueType;
        
        // spectraB must have at least as many points as spectraA, and point i in each must be an
        // ElliVariable.
        for (int i = 0; i < spectraA.getSize(); i++) {
            // Each point gets its own Deriv, since the deriv field is replaced on every pass.
            deriv = new Deriv((ElliVariable) spectraA.getValueObject(i), (ElliVariable) spectraB.getValueObject(i), var, params, spectraA.m_valueType);
            sensSpec.addPoint(spectraA.getVarObject(i), deriv);
        }
        return sensSpec;
    }
}
