/*
 * Contract for launcher configurators, each step reporting success as a boolean.
 */
package lordano.utils.config;

public interface LauncherIF {

	
	public boolean updateClasspath(String[] classPath);
	

    public boolean runProcessing();
	
}
