/*
 * Contract for a motorised stage controller: connection through a named port, homing and
 * calibration, absolute and relative moves, jogging, reading positions and counters, converting
 * millimetres to counts, and property-change notification. Axes, directions and speed modes are
 * passed as the int constants declared here.
 */
package lordano.io;

import java.beans.PropertyChangeListener;

public interface StageAdapterIF
{
	/**
	 * Axis ids for the int axis parameters, from 1 to 3.
	 */
	public final static int X_AXIS = 1;
	public final static int Y_AXIS = 2;
	public final static int Z_AXIS = 3;
	/**
	 * Direction values for setJogging; left is negative and right is positive.
	 */
	public final static int LEFT = -1;
	public final static int RIGHT =  1;
	/**
	 * Speed modes from slowest to fastest, for the speedMode and speed parameters.
	 */
	public final static int SLOW_MOVE = 0;
	public final static int STANDARD_MOVE = 1;
	public final static int FAST_MOVE = 2;
    
    public final static String MESSAGE_PROPERTY = "message_ready";
	
    public boolean isStageCalibrated();
    public boolean isStageInitialized();
    public boolean resetController();
    public String getMessage();
    public boolean writeMessage(String str);
	public void addPropertyChangeListener(PropertyChangeListener listener) ;
	public void removePropertyChangeListener(PropertyChangeListener listener) ;
    public void setConversionCoefficient(double coeff);
    public double getConversionCoefficient();
	public String getPortName();
	public void setSimulationMode(boolean simul);
	public String getDisplayPosition(int axis, boolean countFlag, int decimal);
	public double getPosition(int axis);
    public boolean homeStage();
    public boolean homeAxis(int axis);
	public boolean closePort();
	public String[] getAvailablePortNames();
	public boolean setPortName(String name);
	public boolean isAvailable();
    public double getMaximumTravel(int axis);
    
    public void calibrateStage();
	public int readCounter(int axis);
	public int readPosition(int axis);
    public void setJoystick(boolean control);
    public boolean stopStage();
    public boolean stopAxis(int axis);
    public boolean setJogging(int axis, int speed, int direction);
    public boolean isLimitSwitched(int axis, boolean homing);
	
	public boolean moveStageRelative(int axis, int deltaPosition, int speedMode);	
    public boolean isDoneMoving(int axis, String mode);
	public boolean moveStageAbsolute(int axis, int position, int speedMode) ;
    /**
     * Converts millimetres to counts; the overload below also takes an axis.
     */
    public int getMMtoCounts(double position);
	public int getMMtoCounts(int axis, double position);
	public boolean isZInitilized();
}
