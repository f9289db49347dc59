package lordano.core.Math.Genetic;

import org.jgap.BaseGene;
import org.jgap.Configuration;
import org.jgap.InvalidConfigurationException;
import org.jgap.Gene;
import org.jgap.RandomGenerator;

import lordano.core.Math.Parameter;
import lordano.utils.Constants;

/**
 * Wraps parameter to JGAP gene
 * Gene allele is parameter Parameter
 */
public class ParameterGene extends BaseGene {
	
	/** Parameter this gene holds */
	Parameter m_param;
	
	/**
	 * Constructor for jgap Gene
	 * 
	 * @param config Configuration set
	 */
	public ParameterGene(Configuration config) throws InvalidConfigurationException {
		super(config);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int compareTo(Object other) {
		// Only another ParameterGene can be compared, and the order is that of the held Parameter
		// objects.
		return m_param.compareTo((Parameter)((ParameterGene)other).getInternalValue());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setAllele(Object alleleValue) {
		m_param = (Parameter)alleleValue;		
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getPersistentRepresentation() {
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setValueFromPersistentRepresentation(String arg0) {
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setToRandomValue(RandomGenerator generator) {
		
		// in case of invalid parameter
		if (m_param == null) {			
			// A gene without a parameter has no value to randomize and stays as it is.
			return;
		}
		
		// if min or max constraint has "infinite" value
		if (m_param.getConstraintMin() <= -1.0 * Constants.MAX_CONSTRAINT ||
		    m_param.getConstraintMax() >= Constants.MAX_CONSTRAINT ) {
			// A bound at or beyond ±MAX_CONSTRAINT counts as unbounded, so no range can be drawn
			// from and the current value is kept.
			return;
		}
						
		// otherwise get random value
		double randomValue = m_param.getConstraintMin() + 
		                    (m_param.getConstraintMax() - m_param.getConstraintMin()) * generator.nextDouble();
		m_param.setValue(randomValue);
		
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public void applyMutation(int index, double percentage)
	{
		// The shift is a fraction of the whole constraint range. For example, min 0, max 10 and
		// percentage 0.05 move the value by 0.5.
		double mutatedValue = m_param.getValue() + 
		                      (m_param.getConstraintMax() - m_param.getConstraintMin()) * percentage;
		
		m_param.setValue(mutatedValue);
	}

	/**
	 * {@inheritDoc}
	 */
	protected Gene newGeneInternal() {
		
		ParameterGene newGene = null;
		
		try {			
			newGene = new ParameterGene(getConfiguration());
			// The parameter is cloned so the two genes never share one Parameter. Any exception
			// is rethrown as an IllegalStateException.
			newGene.setAllele((Parameter)m_param.clone());
			
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create new ParameterGene", e);
		}
		
		return newGene;
	}

	/**
	 * {@inheritDoc}
	 */
	protected Object getInternalValue() {
		return m_param;
	}

}
