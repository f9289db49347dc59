/*
 * Mutable holder for one resolution setting: its type code (0 for wavelength and 1 for angle in
 * ResolutionCorrectionTableModel), an active flag, a range and a grade count. The flag, range and
 * count stay false or zero until set.
 */
package lordano.utils.table;

public class ResolutionValuesHolder {

	private int type;
	private boolean active;
	private double range;
	private int points;
	
	public ResolutionValuesHolder(int type) {
		super();
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public double getRange() {
		return range;
	}
	
	public void setRange(double range) {
		this.range = range;
	}
	
	public int getPoints() {
		return points;
	}
	
	public void setPoints(int points) {
		this.points = points;
	}
}
