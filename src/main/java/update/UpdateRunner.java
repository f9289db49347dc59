package update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import lordano.utils.Constants;
import lordano.utils.EvaluationManager;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.registry.RegistryManager;

@SuppressWarnings("unused")
public class UpdateRunner
 		implements Runnable {
	public static String SETTING_LOCATION = Constants.USER_DIR
			+ File.separator + "init" + File.separator + "UpdateS";

	// denotes that current update is performed internally (Could be silent)
	private boolean integrated;
	private boolean silent;
	private boolean evaluation;
	private UpdateSettings settings = null;
	private UpdaterSplashScreen splashUpdater;
	private boolean backgroundCheck;

	// Silent and opened from the main frame of the application (default)
	public UpdateRunner() { this(true, true); }
	public UpdateRunner(boolean fr_silent, boolean fr_integrated){
		silent = fr_silent;
		integrated = fr_integrated;
		evaluation = false;
	}
	public void setSplashUpdater(UpdaterSplashScreen s) { splashUpdater = s; }
	public void setBackgroundCheck(){ backgroundCheck = true;}
	// only the evaluation flag is taken into account
	public void setRegistrationStatus(boolean registered, boolean evaluation) {
		this.evaluation = evaluation;
	}
	// this is set to true when update is continued from the internally
	// installed SmartUpdate
	public void setIntegrated(boolean integrated) { this.integrated = integrated;}
	public void setSilent(boolean silent) { this.silent = silent;}

	private boolean isLicenseValid() {
		boolean availSubscription = false;
		if (!integrated) {
			// Determine registration status here
			RegistryManager regManager = RegistryManager.instance();
			// Evaluation version needs to be handled
			if (regManager.checkRegistration()) {
				evaluation = regManager.getRegistry().isEvaluation();

				if (evaluation) {
					EvaluationManager ev = new EvaluationManager();
					// regular or evaluation version, depending on current status
					if (ev.checkIfValid()) // not expired
							availSubscription = true;
					else {
						// evaluation expired
						String[] msg = { "If appears that evaluation period has expired",
								"The update can NOT be performed",
								"Please contact Acme Software if you would like",
								"To have additional evaluation or purchase the software" };
						Handler.instance().popMessage(msg,
								"Evaluation expired", "warning");
						return availSubscription;
					}
				} else // not evaluation (registered)
					availSubscription = regManager.isSubscriptionValid();
			} else {
				// evaluation may be expired or not registered
				// try evaluation first
				EvaluationManager ev = new EvaluationManager();
				if (ev.checkIfValid()) // not expired
						availSubscription = true;
			}
		} else {
			// there is no uncertainty, this iteration is launched from
			// the main application
			if (evaluation)
				availSubscription = true;
			else
				// check subscription
				availSubscription = RegistryManager.instance().isSubscriptionValid();
		}
		return availSubscription;
	}

	/**
	 * Runs only when the settings file already exists, so a background check never opens the
	 * first-time settings prompt in loadSettings. Any exception is swallowed and reported only as
	 * a false return.
	 */
	private boolean runBackgroundUpdate() {
		boolean success = true;
		File f = new File(SETTING_LOCATION);
		try {
			if (f.exists()) {
				// Order matters: settings must be loaded before isCheckDue reads them, and the
				// license check comes first so an expired evaluation stops before any file access.
				if (isLicenseValid() && loadSettings() && isCheckDue()) {
					SmartUpdate su = new SmartUpdate(false);
					// Applicability status followed by the frequency
					su.setIntegrated(true); // opened from the main application
					su.setSettings(settings);
					// The last-check date is saved before processUpdate runs, so a failed or
					// interrupted update still waits a full period before the next automatic try.
					settings.setLastCheck(new Date()); // set last check date
					saveSettings(settings);

					if (splashUpdater != null)
						su.setSplashUpdater(splashUpdater);
					System.out.println("Checking and processing update");
					su.processUpdate(); // process update
				}
			}
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	@Override public void run() {
		// this is how the controlling class will distinguish from checking and
		// from processing the update
		if (backgroundCheck) {
			runBackgroundUpdate();
			return;
		}
		
		String[] prompt = { "Update utility allows to download and install",
				"New updates for TFCompanion family of software",
				"It will automatically check for updates",
				"If update is not found you will be asked to select the update file or",
				"Download update from the Web" };
		int confirm = Handler.instance().popOptionDialog(prompt,
				"Update", "info", new String[] {"Start Update", "Cancel"}, "Start Update");
		
		// "Cancel" selected
		if (confirm == 1)
			return;

		if (splashUpdater != null) {
			// Four progress steps in all; this method sets steps 1 and 2 and SmartUpdate is handed
			// the splash to continue.
			splashUpdater.setMaximum(4);
			splashUpdater.setValue(1);
			splashUpdater.setText("Checking Registration & Subscription status... it may take few seconds");
		}
		// Check registration status
		if (!isLicenseValid())
			return;

		if (splashUpdater != null) {
			splashUpdater.setText("Status confirmed...");
		}

		// A non-integrated run asks SmartUpdate for the flag-true behaviour, so the two arguments
		// are always opposite.
		SmartUpdate su = new SmartUpdate(!integrated);
		su.setIntegrated(integrated);
		// -------------- load settings ----------
		if (splashUpdater != null)
			splashUpdater.setText("Checking settings...");
		try {
			// Load settings and perform update
			if (!loadSettings()) {
				System.out.println("Problem Loading settings");
				if (silent)
					return;
			}
			// Only silent runs honour the update period; an explicit run always proceeds.
			if (silent) {
				// check the period
				if (!isCheckDue())
					return; // update is not due
				settings.setLastCheck(new Date());
				saveSettings(settings);
			}

			su.setSettings(settings);
			if (splashUpdater != null) {
				splashUpdater.setValue(2);
				splashUpdater.setText("Preparing to update...");
				su.setSplashUpdater(splashUpdater);
			}

			su.processUpdate();
		} catch (LordaNoException ex) {
			// Silent runs drop the error without a message and leave any update.zip in place.
			if (silent)
				return;

			/* -- Process Exception */
			String[] msg = { ex.getId(), ex.getMsg(), ex.getInfo() };
			Handler.instance().popMessage(msg, "SmartUpdate Error", "error");

			// Relative path, so this resolves against the process working directory, not USER_DIR.
			File f = new File("update.zip");
			if (f.exists())
				f.delete();
			return;
		}
	}

	/**
	 * These functions are used to load/store update settings
	 * 
	 * @return boolean loadSettings
	 */
	// ------- -------------- Settings --------------
	public boolean loadSettings() {
		File f = new File(SETTING_LOCATION);
		if (f.exists()) {
			try {
				ObjectInputStream ois = new ObjectInputStream(
						new FileInputStream(f));
				settings = (UpdateSettings) ois.readObject();
				ois.close();
				return true;
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			} catch (Exception e) {
			}
		} else {
			String[] msg = {
					"Update Preferences Need to Be Set",
					"In Particular, You need to Set ",
					"Your Internet Connection Properties:",
					"Either direct access or proxy parameters",
					"And optional Frequency of the Updates" };
			int answer = Handler.instance().popConfirmDialog(msg, "Update Download Setting", "YES_NO", JOptionPane.QUESTION_MESSAGE);
			if (answer == JOptionPane.YES_OPTION) {
				// The dialog is modal, so setVisible blocks until the user closes it and the
				// settings object has been edited in place.
				UpdateDialog ud = new UpdateDialog(new JFrame(), true);
				settings = new UpdateSettings(); // init/reset
				ud.setSettings(settings);
				ud.setVisible(true);
				if (ud.isDisplayable())
					ud.dispose();

				if (saveSettings(settings)) {
					msg = new String[1];
					msg[0] = "Update Settings Were Saved Successfully";
					Handler.instance().popMessage(msg, "Saved Successfully", "info");
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Overwrites the whole file with a Java-serialized object. Returns false on any write failure
	 * after printing the stack trace.
	 */
	public boolean saveSettings(UpdateSettings l_settings) {
		boolean bRet = true;
		File file = new File(SETTING_LOCATION);
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(l_settings);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		return bRet;
	}

	// -- return a boolean value whether the selected interval has passed
	// since last check for updates
	private boolean isCheckDue() {
		if (settings.getLastCheck() == null) {
			settings.setLastCheck(new Date());
			saveSettings(settings);
			return false;
		}

		Date lastCheck = null;
		switch (settings.getPeriod()) {
		case UpdateSettings.EVERY_STARTUP:
			return true;
		case UpdateSettings.EVERY_NEVER:
			return false;
		default:
			lastCheck = settings.getLastCheck();
			GregorianCalendar checkDate = new GregorianCalendar();
			checkDate.setTime(lastCheck);
			// HOUR and AM_PM both set to 0 give midnight, so periods count in whole days. For
			// example, a last check at 15:40 on the 10th with EVERY_DAY gives a next check at
			// 00:00 on the 11th.
			checkDate.set(GregorianCalendar.HOUR, 0);
			checkDate.set(GregorianCalendar.AM_PM, 0);
			checkDate.set(GregorianCalendar.MINUTE, 0);
			checkDate.set(GregorianCalendar.SECOND, 0);
			checkDate.set(GregorianCalendar.MILLISECOND, 0);
			// An unknown period adds nothing, so the check is due from midnight of the last-check
			// day.
			switch (settings.getPeriod()) {
			case UpdateSettings.EVERY_DAY: // EVERY_DAY
				checkDate.add(GregorianCalendar.DAY_OF_MONTH, 1);
				break;
			case UpdateSettings.EVERY_WEEK: // EVERY_WEEK
				checkDate.add(GregorianCalendar.WEEK_OF_YEAR, 1);
				break;
			case UpdateSettings.EVERY_2WEEKS: // EVERY_2WEEKS
				checkDate.add(GregorianCalendar.WEEK_OF_YEAR, 2);
				break;
			case UpdateSettings.EVERY_MONTH: // EVERY_MONTH
				checkDate.add(GregorianCalendar.MONTH, 1);
				break;
			}

			Date nextCheck = checkDate.getTime();
			// A check is due when the next check time is now or already past.
			return !nextCheck.after(new Date());
		}
	}
}
