package lordano.utils.config;

/**
 * LauncherConfigFactory Creates launcher configuration manager based on availability of launcher
 * configuration data files (ini file and lax file format)
 */
public class LauncherConfigFactory
{
/***************************************************************************************************************
	PUBLIC API
***************************************************************************************************************/

  /**
   * Creates launcher config manager.
   *
   * @param isSilent True, if tool is running in silent mode or as a scheduled task, thus should not display
   * configuration options
   */
   public static LauncherIF getLauncherConfig(boolean isSilent)
   {
     // The INI format wins whenever its file exists. Otherwise LAX is used, without checking that
     // a LAX file exists.
     LauncherIF config_instance=null;
     if (LauncherConfiguratorINI.hasConfiguration())
        config_instance = new LauncherConfiguratorINI(isSilent);
    else
        config_instance = new LauncherConfiguratorLAX(isSilent);

    return config_instance;
  }
}
