package lordano.core.Ellipsometry;

/**
 * One measurement (the spectra read together, e.g. one frame of a file) under the name it is listed by
 * in the batch tables and lists.
 */
public class SpectrumWrapper {
	private final ElliSpectrum[] m_spec;
	private final String m_name;

	/**
	 * The array is stored as passed, not copied, so getSpec hands back the caller's own array.
	 */
	public SpectrumWrapper(ElliSpectrum[] spec, String name) {
		m_spec = spec;
		m_name = name;
	}

	public ElliSpectrum[] getSpec() {
		return m_spec;
	}

	public String getName() {
		return m_name;
	}

	/** Lists and table editors show the measurement by its name. */
	public String toString() {
		return m_name;
	}
}
