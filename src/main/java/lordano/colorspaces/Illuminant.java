package lordano.colorspaces;

import java.util.Date;

/*
 * Base class for illuminants: a power spectrum with descriptive metadata.
 */
public class Illuminant
{

    
       /**
        * Parallel arrays: m_values[i] is the power at m_wavelengths[i].
        */
       protected double[] 				m_wavelengths = null;
    protected double[] 				m_values = null;
    protected String                    m_shortDescription = null;
    protected String                    m_longDescription = null;
    protected Date 						m_creationDate = null;
    protected String                    m_creator = null;

    /**
     * Subclasses using this constructor start with every field null, including the creator and
     * creation date.
     */
    protected Illuminant()
    {
    }

	public Illuminant( double[] wavelengths, double[] values, String shortDescription, String longDescription)
	{
        this.m_shortDescription = shortDescription;
        this.m_longDescription = longDescription;
		// The arrays are stored by reference, so later changes by the caller show through this
		// illuminant.
		this.m_wavelengths = wavelengths;
		this.m_values = values;
        // Records the JVM user and construction time; it says nothing about where the spectrum
        // came from.
        this.m_creator = System.getProperty("user.name");
        m_creationDate = new Date( System.currentTimeMillis());
	}

    /**
     * Pull out the short description
     */
    public String getShortDescription()
    {
        return m_shortDescription;
    }
    /**
     * Pull out the long description
     */
    public String getLongDescription()
    {
        return m_longDescription;
    }

    /**
     * Pull out the wavelengths for the power spectrum of this illuminant
     */
	public double[] getWavelengths()
	{	return m_wavelengths;
	}
	/**
     * Set the wavelengths for the power values in this power spectrum
     */
	public void setWavelengths( double[] _wav)
	{	m_wavelengths = _wav;
	}
	/**
     * Pull out the power values for the power spectrum of this illuminant
     */
	public double[] getValues()
	{	return m_values;
	}
/**
     * Find out who created this illuminant
     */
	public String getCreator()
	{	return( m_creator);
	}

/**
     * Get the date that this illuminant was created
     */
    public Date getCreationDate()
    {	return( m_creationDate);
    }

    @Override
    public String toString()
    {
        // May be null when the protected constructor was used and nothing was set.
        return getShortDescription();
    }
    
}
