/*
 * Declares one callback that reports a named boolean property's old and new values.
 */
package net.wimpi.modbus.procimg;

public interface PropertyChangeImage {

  public void firePropertyChange(String aPropertyName, boolean oldValue, boolean newValue);

	
}
