/*
 * Holds the measurement conditions attached to an image: wavelength, angle, parameter name,
 * comment, name and a standard deviation that defaults to 1.0. Setting the wavelength, angle or SD
 * notifies property listeners, which are registered lazily. Clone gives the copy its own angle and
 * wavelength objects.
 */
package lordano.image;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class ImageDataAttributes implements Serializable, Cloneable {
	private Wavelength m_wl;
	private Angle m_aoi;

	private String m_comment;
	private String m_paramName;
	private String m_name;	

	/**
	 * -1 means not looked up yet; getParameterIndex fills it, and setParamName does not reset it.
	 */
	private int m_paramIndex = -1;
	private Parameter m_fixedParam;

	private PropertyChangeSupport changeSupport;
	private double m_sd;

	public ImageDataAttributes() {
		m_sd = 1.0;
	}

	public void setParamName(String param) {
		m_paramName = param;

	}

	public String getParamName() {
		return m_paramName;
	}

	public void setFixedParameter(Parameter p) {
		m_fixedParam = p;
	}

	/**
	 * True only when a parameter is present and marked for calculation.
	 */
	public boolean hasFixedParameter() {
		if (m_fixedParam != null) {
			if (m_fixedParam.isCalculate())
				return true;
		}
		return false;
	}

	public Parameter getFixedParameter() {
		// Built lazily from the angle, so the angle must be set before the first call.
		if (m_fixedParam == null) {
			m_fixedParam = m_aoi.createParameter();
			
		}
		return m_fixedParam;
	}

	public Wavelength getWavelength() {
		return m_wl;
	}

	public void setWavelength(Wavelength wl) {
		m_wl = wl;
		notifyChange("wl", false, true);
	}

	public Angle getAngle() {
		return m_aoi;
	}

	public void setAngle(Angle aoi) {
		m_aoi = aoi;
		notifyChange("aoi", false, true);
	}

	public String getComment() {
		return m_comment;
	}

	public void setComment(String comment) {
		m_comment = comment;
	}

	public int getParameterIndex() {
		// While the cached value stays -1, the lookup of m_paramName in ElliPt.Label runs again on
		// each call.
		if (m_paramIndex == -1)
			m_paramIndex = UtilsLeo.containString(ElliPt.Label, m_paramName);
		return m_paramIndex;
	}

	public String getDisplayHTML() {
		String[] lines = new String[4];
		lines[0] = "Parameter: " + m_paramName;
		// Needs both wavelength and angle set; a null parameter name or comment prints as "null".
		lines[1] = "Wavelength= "
				+ m_wl.getDisplayValue(Wavelength.NM) + ","
				+ Wavelength.Label[1];
		lines[2] = "Angle=" + m_aoi.getDisplayValue(Angle.DEG)
				 + "," + Angle.Label[1];
		lines[3] = "Comment: " + m_comment;

		String html = Handler.instance().assembleHtml(lines);
		return html;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public void setSD(double sd) {
		m_sd = sd;
		notifyChange("sd", false, true);
	}

	public double getSD() {
		return m_sd;
	}

	public boolean equalConditions(ImageDataAttributes att) {
		// Compares only wavelength and angle, ignoring parameter, SD and comment; m_wl must not be
		// null.
		if (m_wl.equals(att.getWavelength())
				&& (m_aoi.equals(att.getAngle())))
			return true;
		return false;
	}

	public Object clone() {
		ImageDataAttributes newObj = null;
		try {
			// super.clone copies fields shallowly, changeSupport included, so the copy shares this
			// object's listeners; angle and wavelength are then replaced by their own clones.
			newObj = (ImageDataAttributes) super.clone();

			if (m_aoi != null)
				newObj.m_aoi = (Angle) m_aoi.clone();
			if (m_wl != null)
				newObj.m_wl = (Wavelength) m_wl.clone();
			if (m_paramName != null)
				newObj.m_paramName = new String(m_paramName);
			if (m_comment != null)
				newObj.m_comment = new String(m_comment);

		} catch (Exception e) {

		}

		// A copy failure is swallowed; the result is null only when super.clone itself failed.
		return newObj;
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		if (l == null) {
			return;
		}
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}

		changeSupport.addPropertyChangeListener(l);

	}

	/**
	 * Removes a PropertyChangeListener from this object
	 * 
	 * @param l
	 *            PropertyChangeListener
	 */
	public synchronized void removePropertyChangeListener(
			PropertyChangeListener l) {
		if (l == null) {
			return;
		}
		if (changeSupport == null) {
			return;
		}
		changeSupport.removePropertyChangeListener(l);
	}

	private void notifyChange(String property, boolean oldval, boolean newval) {
		if (changeSupport == null) {
			return;
		}
		// The event always carries false and true, which differ, so PropertyChangeSupport fires it
		// every time.
		changeSupport.firePropertyChange(property, false, true);
	}

}
