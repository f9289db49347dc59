/*
 * Shows an update splash screen, runs an UpdateRunner on its own thread, then tells the user the
 * utility is exiting and ends with status 0, also after an exception.
 */
package update;

import java.awt.Frame;

import lordano.utils.Handler;

/**
 * Utility program will automatically start 
 * version updating
 */
public class TFUpdater
{
  public TFUpdater()
  {
  }
  
  public static void main(String[] args)
  {
    Handler.instance().setLookFeel();

    UpdaterSplashScreen sw = new UpdaterSplashScreen(new Frame());
    sw.show();

    try
    {
      UpdateRunner ur = new UpdateRunner(false, false);      
      ur.setSplashUpdater(sw);

      Thread updateThread = new Thread(ur,"UpdateRunner Thread");
      updateThread.start();
      // join blocks until the runner finishes, so the exit message comes only afterwards.
      updateThread.join();   
      
      String message[] = new String[3];
      message[0] = "Update utility will now exit";
      message[1] = "If installation or download was  not completed";
      message[2] = "Please try to run the utility again";
      Handler.instance().popMessage( message, "Utility exiting", "info" );
      
      System.exit(0);
    }
    catch(Exception e)
    {
      System.exit(0);
    }

  }

}
