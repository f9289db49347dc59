package lordano.colorspaces;

/**
 * Represents a particular CIE Illuminant
 * has values for wavelengths, values at each wavelength,
 * a short description, a longer description and a reference
 * to the document (i.e. standard) from which the data is taken.
 * 
 *
 */

public class CIEIlluminant extends Illuminant {
	
	private String reference = null;
	
	/**
	 * Hidden no-argument constructor so that instances are only created with full data.
	 */
	@SuppressWarnings("unused")
	private CIEIlluminant() { }

	/**
	 * Values are matched to wavelengths by index in the Illuminant base class.
	 */
	public CIEIlluminant(double[] wavelengths, double[] values, String shortDescription, String description, String reference) {
		super(wavelengths, values, shortDescription, description);
		this.reference = reference;
	}
	/**
	 * @return Returns the reference.
	 */
	public String getReference() {
		return reference;
	}

}
