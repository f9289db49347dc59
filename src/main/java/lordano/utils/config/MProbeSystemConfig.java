package lordano.utils.config;

import java.awt.Color;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Store.DbManager;
import lordano.io.AdapterIO;
import lordano.io.MeasHelper;
import lordano.io.MesManagerGeneral;
import lordano.io.MesRecipeParser;
import lordano.io.RecipeConstantsIF;
import lordano.io.RecipeCreatorHelper;
import lordano.io.SpectrometerHdw;
import lordano.io.SystemInfoINF;
import lordano.ui.controls.HdwConfigCntl;
import lordano.ui.dialog.SplashHardware;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

/**
 * Configuration of system based on information obtained from the spectrometers
 */

public class MProbeSystemConfig {

	private static final Category logger = Category
			.getInstance(MProbeSystemConfig.class);

	/**
	 * The arrays MPROBE_MODELS, CALIBRATION_SAMPLE and INTEGRATION_TIME_MS are read by the same
	 * systemIndex, so their entries must stay in the same order and have the same length.
	 */
	public static final String MPROBE_MODELS[] = { "MProbeVis",
			"MProbeUVVisSR", "MProbeNIR", "MProbeVisHRM", "MProbeUVVisF",
			"MProbeVisNIR", "MProbeUVVisNIR" };

	public static final String CALIBRATION_SAMPLE[] = { "Si_bare", "Si_bare",
			"Al_bare", "Si_bare", "Si_bare", "Quartz_plate", "Al_bare" };

	// initial integration times for measurement
	public static final String INTEGRATION_TIME_MS[] = { "10", "30", "50",
			"20", "10", "10,50", "50,150" };

	private static final double uvVisBand[] = { 450, 1000 };

	private static final double visBand[] = { 200, 1000 };

	private static final double hrmBand[] = { 710, 1100 };

	private static final double nirBand[] = { 900, 1650 };

	private static final double uvNirBand[] = { 200, 800 };

	/**
	 * Looked up by the index of the model in MPROBE_MODELS, so the entries here follow the model
	 * order, and reordering either array changes which recipe a model gets.
	 */
	public static final String MPROBE_RECIPES_CALC[] = { "Refl_Vis_calc",
			"Refl_UVVisM_calc", "Refl_NIR_Calc", "Refl_VisHRM_Calc",
			"MProbeUVVisFEX_calc", "Refl_Vis-NIR_Calc", "Refl_UVVisNIR_Calc" };

	/**
	 * Both arrays grow by one entry for each spectrometer that reports system info, so index i
	 * matches spectrometers[i] only when every spectrometer reports.
	 */
	private int[] saturationOffsets;

	private float[][] wavelengthRanges;

	private int systemIndex;

	private static MProbeSystemConfig instance;

	private SpectrometerHdw spectrometers[] = null;

	private String selectedRecipe;

	private MProbeSystemConfig() {
		// A value of -1 means no model has been identified yet, and getSystemName then returns
		// null.
		systemIndex = -1;
	}

	/**
	 * Lazy singleton without synchronization, so the first call must not race with another thread.
	 */
	public static MProbeSystemConfig getInstance() {
		if (instance == null) {
			instance = new MProbeSystemConfig();
		}
		return instance;
	}

	/**
	 * Get configure name from system index
	 * 
	 * @return String system name
	 */
	public String getSystemName() {
		String name = null;
		if (systemIndex >= 0 && systemIndex < MPROBE_MODELS.length) {
			name = MPROBE_MODELS[systemIndex];
		}
		return name;
	}

	public String getSelectedRecipe() {
		return selectedRecipe;
	}

	/**
	 * Process configuration of system based on information read from
	 * spectrometers
	 * 
	 */
	public boolean processSystemConfiguration() {

		boolean ok = false;
		// progress
		try {
			// get indicator of progress

			if (SplashHardware.isAlive())
                SplashHardware.getInstance().setProgress(2, 
                        "Waiting for spectrometer connection",
                        1, null);
			// Waits in 500 ms steps while the splash is shown and the status is still -1; the
			// status is read again below even if the splash has closed.
			while (SplashHardware.isAlive()
					&& SplashHardware.getInstance().getSpectrometerStatus() == -1) {
				// user still hopes to get information within some time interval
				Thread.sleep(500);
			}

		} catch (Exception e) {
			logger
					.error(
							"Thread sleep interrupted",
							e);
		}
		// Only a status of 0 leads to configuration; any other status skips straight to the
		// failure message.
		if (SplashHardware.getInstance().getSpectrometerStatus() == 0) {
			
            if (spectrometers == null) {
                spectrometers = MesManagerGeneral.instance().getSpectrometers();
            }
						
			if (spectrometers != null) {
				for (int i = 0; i < spectrometers.length; i++) {
					AdapterIO ai;
					// get the system information
					if ((ai = spectrometers[i].getAdapter()) != null
							&& ai instanceof SystemInfoINF
							&& ((SystemInfoINF) ai).isSystemInfoAvailable()) {
						// save saturation offset
						int sat = ((SystemInfoINF) ai).getSaturationOffset();
						// ArrayUtils.add creates the array on the first call, so a null field is
						// fine here.
						saturationOffsets = ArrayUtils.add(saturationOffsets, sat);
						// wavelength range as set from the factory
						float[] waveRange = null;
						if ((waveRange = ((SystemInfoINF) ai).getMeasurementWavelengthRange()) != null) {
							wavelengthRanges = (float[][]) ArrayUtils.add(
									wavelengthRanges, waveRange);

							// ok reflects only the last spectrometer that reports system info, so
							// a later one without a range resets it to false.
							ok = true;
						} else {
							ok = false;
						}
					}
				}
			}

			// use information to configure system settings
			if (ok) {
				int index = -1;
				// One spectrometer uses its own model index. Two spectrometers map a Vis and NIR
				// pair to 5 and a UVVisSR and NIR pair to 6; any other pair leaves -1.
				if (saturationOffsets != null && saturationOffsets.length == 1) {
					index = getRangeIndex(0);
				} else if (saturationOffsets != null
						&& saturationOffsets.length == 2) {
					int index1 = getRangeIndex(0);
					int index2 = getRangeIndex(1);
					if (index1 == 0 && index2 == 2 || index1 == 2
							&& index2 == 0) {
						index = 5;
					} else if (index1 == 1 && index2 == 2 || index1 == 2
							&& index2 == 1) {
						index = 6;
					}
				}
				// The index is set before anything is saved, so a failure below still leaves the
				// model name available.
				systemIndex = index;
				Boolean itemExists = null;

				// check whether the system configuration was already recorded
				itemExists = (Boolean) CacheMgr.instance().getCurrentCache()
						.getRecord(Cache.REMINDERS,
								"configuration_id");

				boolean saved = false;
				// if system saturation has not been saved to the hardware
				// configuration we should do it now
				if ((itemExists == null || !itemExists.booleanValue())
						&& (systemIndex >= 0)) {
					if (saved = saveSaturationOffsets()) {
						CacheMgr.instance().getCurrentCache().addCacheRecord(
								Cache.REMINDERS,
								"configuration_id", (saved) ? Boolean.TRUE
										: Boolean.FALSE);
					}
				}
				// update recipe to reflect measurement in range of system

				Object dbcacheOb = CacheMgr.instance().getCurrentCache()
						.getRecord(Cache.REMINDERS,
								"default_mes_recipe_ref");

				// The recipe is corrected only when no default recipe reference is cached yet;
				// otherwise the method returns false.
				if (systemIndex >= 0 && dbcacheOb == null) {
					if (SplashHardware.isAlive())
                        SplashHardware.getInstance().setProgress(2, 
                     		"Configuring mesurement recipe", 2, null);

					ok = correctRecipe(MPROBE_MODELS[systemIndex]);
				} else {
					ok = false;
				}
			}
		}

		if (!ok && SplashHardware.isAlive()) {
			// either the spectrometer does not return the necessary
			// information or has failed with exception
			SplashHardware.getInstance().setProgress(2, 
						"Spectrometer does not system information",
						3, Color.RED);
		}

		return ok;
	}

	/**
	 * Matches the start of the range first and the end within 150 nm of a band limit; the tests
	 * are checked in order, so for example 200 to 1000 matches UVVisSR before UVVisF is tried. An
	 * unmatched range falls back to 0, which is MProbeVis.
	 */
	private int getRangeIndex(int rangeFileIndex) {
		// determine based on wavelength range
		int index = 0;
		if (wavelengthRanges[rangeFileIndex] != null) {
			if (wavelengthRanges[rangeFileIndex][0] > 350
					&& wavelengthRanges[rangeFileIndex][0] < 600
					&& (Math.abs(wavelengthRanges[rangeFileIndex][1]
							- uvVisBand[1]) < 150)) {
				// MProbeVis
				index = 0;
			} else if (wavelengthRanges[rangeFileIndex][0] >= 190
					&& wavelengthRanges[rangeFileIndex][0] <= 250
					&& (Math.abs(wavelengthRanges[rangeFileIndex][1]
							- visBand[1]) < 150)) {
				// MProbeUVVisSR
				index = 1;
			} else if (wavelengthRanges[rangeFileIndex][0] >= 670
					&& wavelengthRanges[rangeFileIndex][1] <= hrmBand[1]) {
				// MProbeVisHRM
				index = 3;
			} else if (wavelengthRanges[rangeFileIndex][0] >= 850
					&& (Math.abs(wavelengthRanges[rangeFileIndex][1]
							- nirBand[1]) < 150)) {
				// MProbeNIR
				index = 2;
			} else if (wavelengthRanges[rangeFileIndex][0] >= uvNirBand[0]
					&& wavelengthRanges[rangeFileIndex][0] <= 250
					&& (Math.abs(wavelengthRanges[rangeFileIndex][1]
							- uvNirBand[1]) < 150)) {
				// MProbeUVVisF
				index = 4;
			}
		}

		return index;
	}

	/**
	 * Returns a new array and never changes the argument. With a known system, it uses the first
	 * spectrometer range that lies inside the request; otherwise it moves the start into a fixed
	 * band and limits the end, for example 300 to 1200 becomes 200 to 1000.
	 */
	public double[] getMatchingRange(double[] range) {
		double[] newRange = new double[2];
		newRange[0] = range[0];
		newRange[1] = range[1];

		if (systemIndex >= 0 && wavelengthRanges != null) {
			// look at all our ranges to find one that contains at least this
			for (float[] waveRange : wavelengthRanges) {
				if (waveRange != null) {
					if (waveRange[0] >= newRange[0]
							&& waveRange[1] <= newRange[1]) {
						// found a range that is a subset
                        // of requested range so we will use that
						newRange[0] = waveRange[0];
						newRange[1] = waveRange[1];
						break;
					}
				}
			}
		} else {

			// Does the range fall into a 'system' range?
			// move it there if possible
			if (newRange[0] < 350) {
				// move it into this band
				newRange[0] = visBand[0];
				if (newRange[1] > visBand[1]) {
					newRange[1] = visBand[1];
				}
			} else if (newRange[0] > 350 && newRange[0] < uvVisBand[0]) {
				// move it into this band
				newRange[0] = uvVisBand[0];
				if (newRange[1] > uvVisBand[1]) {
					newRange[1] = uvVisBand[1];
				}
			} else if (newRange[0] > 670 && newRange[0] < hrmBand[0]) {
				// move it into this band
				newRange[0] = hrmBand[0];
				if (newRange[1] > hrmBand[1]) {
					newRange[1] = hrmBand[1];
				}
			} else if (newRange[0] > 850 && newRange[0] < nirBand[0]) {
				// move it into this band
				newRange[0] = nirBand[0];
				if (newRange[1] > nirBand[1]) {
					newRange[1] = nirBand[1];
				}
			}
		}
		return newRange;
	}

	public boolean correctRecipe(String config) {
		// now we have to correct the recipe so that we get measurement capacity
		// based on range
		// of spectrometers
		// first step is to look and see if there is a recipe
		// which corresponds to this configuration
		// if not, we have to create one
		boolean ok = true;

		MesRecipeParser mrp = new MesRecipeParser();

		// find out which recipe fits the config
		String recip = null;
		boolean found = false;
		int i = -1;
		// The index is checked against MPROBE_RECIPES_CALC.length because that array can be
		// shorter than the model list.
		if ((i = UtilsLeo.containString(MPROBE_MODELS, config)) >= 0
				&& i < MPROBE_RECIPES_CALC.length) {
			String recipe = MPROBE_RECIPES_CALC[i];
			// does this 'default' recipe exist?
			found = DbManager.instance()
					.containsItem("Measurement_recipe", recipe);
		}
		// is there a recipe matching this system configuration?
		if (found) {
			logger
					.debug(new StringBuilder()
							.append("Found matching recipe for ").append(
									config).toString());

			int ii = UtilsLeo.containString(MPROBE_MODELS, config);
			recip = MPROBE_RECIPES_CALC[ii];
			if (spectrometers == null)
				spectrometers = MesManagerGeneral.instance().getSpectrometers();
			ok = mrp.setRecipe(recip);
		} else {

			// create a new default recipe
			logger
					.debug(new StringBuilder()
							.append(" No matching recipe for ").append(config)
							.append("- need to create one").toString());

			// createDefaultRecipe is called even if spectrometers is null.
			try {
				// create default recipe
				mrp.createDefaultRecipe(spectrometers,
						ElliDerivConstants.R_LBL);
			} catch (LordaNoException tfce) {
				logger.warn("Problem Creating default recipe", tfce);
				ok = false;
			}
		}

		// from here we recipe is correct. we need to save this to the database
		try {
			if (ok) {
				// update recipe constraints using spectrometers connected
				if (ok = applyRecipeToSpectrometers(mrp)) {

					// Next step is to name this recipe and store it to database
					if (ok = RecipeCreatorHelper.saveRecipe(mrp.getRecipeDoc(),
							"Customized recipe")) {

						String recipeName = mrp.getRecipeName();
						// isNotBlank already implies isNotEmpty; together they keep a
						// whitespace-only name out of the cache.
						if (StringUtils.isNotEmpty(recipeName)
								&& StringUtils.isNotBlank(recipeName)) {
							CacheMgr.instance().getCurrentCache().addCacheRecord(
									Cache.REMINDERS,
									"default_mes_recipe_ref", recipeName);

							// save the 'default recipe values' to
							// the properties file as well
							String sectionName = recipeName;

							// get XML property management
							Element recipeConfig = TFPropMgr.instance()
									.getConfig(null)
									.getElement("recipe_configuration");
							// copy down recipe section
							if (recipeConfig != null) {
								Element recipeSelection = recipeConfig
										.getChild("recipe_selection");
								if (recipeSelection != null) {

									// set the recipe name, based on
									// previously stored recipe name
									Element sectionElem = recipeSelection
											.getChild("recipe_selection");
									if (sectionElem == null) {
										sectionElem = new Element(
												"recipe_selection");
										recipeSelection
												.addContent(sectionElem);
									}
									sectionElem
											.setText("selected_recipe");

									// selected recipe name
									sectionElem = recipeSelection
											.getChild("name");
									if (sectionElem == null) {
										sectionElem = new Element(
												"name");
										recipeSelection
												.addContent(sectionElem);
									}
									sectionElem.setText(sectionName);

									// success- updates a config file
									selectedRecipe = sectionName;

									// update recipe selection based on 'system'
									// info
									// default calibration sample
									setCalibrationSample(recipeConfig);

									setIntegrationTimes();

									// save these property values
									TFPropMgr.instance().getConfig(null)
											.saveProperties(null);
								}
							}
						}
					}

				}
			}

		} catch (Exception e) {
			logger.warn(
					"Problem customizing or saving recipe", e);
			ok = false;
		}
		return ok;
	}

	private void setCalibrationSample(Element recipeConfig) {
		try {
			String calibStr = null;
			if (systemIndex >= 0 && systemIndex < CALIBRATION_SAMPLE.length) {
				calibStr = CALIBRATION_SAMPLE[systemIndex];
				if (DbManager.instance().containsItem(
								"Filmstack", calibStr)) {
					Element calibSample = recipeConfig
							.getChild("Calib_sample");
					if (calibSample == null) {
						calibSample = new Element(
								"Calib_sample");
						recipeConfig.addContent(calibSample);
					}
					calibSample.setText(calibStr);
				}
			}
		} catch (Exception e) {
			logger.error(
					"Problem setting calibration filmstack", e);
		}
	}

	private void setIntegrationTimes() {
		try {
			// bail if no point in operation
			if (systemIndex < 0 || systemIndex >= INTEGRATION_TIME_MS.length
					|| spectrometers == null) {
				return;
			}
			String time = INTEGRATION_TIME_MS[systemIndex];

			// A single spectrometer needs a single time; a list such as "10,50" is applied only
			// when its count equals the number of spectrometers.
			if (spectrometers.length == 1 && time.indexOf(',') == -1) {
				setIntegrationTime(0, time);
			} else if (spectrometers.length > 1) {
				String[] times = StringUtils.split(time, ',');
				if (spectrometers.length == times.length) {
					for (int i = 0; i < times.length; i++) {
						if (spectrometers[i] != null
								&& StringUtils.isNotBlank(times[0])) {
							setIntegrationTime(i, times[i]);
						}
					}
				}
			}
		} catch (Exception e) {
			logger
					.error(
							"Problem setting initial integration time",
							e);
		}
	}

	private void setIntegrationTime(int indx, String value) {
		try {
			// get the measurement condition from the spectrometer
			Element measCond = null;
			// Any failure, including a missing child element, is logged and leaves that
			// spectrometer unchanged.
			if ((measCond = spectrometers[indx].getMesConditions()) != null) {
				measCond.getChild("integration_time").setText(value);
				measCond.getChild("number_averages").setText("1");
				spectrometers[indx].setMesConditions(measCond);
			}
		} catch (Exception e) {
			logger.error("Problem updating spectrometer", e);
		}
	}

	/**
	 * Each recipe group i is tried on spectrometer i first, then on any other spectrometer whose
	 * wavelengths cover it. Success on any group makes the whole result true.
	 */
	private boolean applyRecipeToSpectrometers(MesRecipeParser mrp) {
		boolean ok = false;
		for (int i = 0; i < spectrometers.length; i++) {
			if (applyWavelengthRange(i, mrp, i)) {
				ok = true;
			} else if (spectrometers.length > 1) {
				for (int k = 0; k < spectrometers.length; k++) {
					if (k != i && applyWavelengthRange(i, mrp, k)) {
						ok = true;
						break;
					}
				}
			}
		}
		return ok;
	}

	private boolean applyWavelengthRange(int indx, MesRecipeParser mrp, int si) {
		boolean ok = false;

		// The recipe group is selected by indx, while the wavelengths and factory range come from
		// spectrometer si.
		double[] waves = spectrometers[si].getWavelengths();
		// get the recipe parser setup
		mrp.setIndex(indx);

		// fetch the range
		double rangeMin = (Double) mrp
				.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT);
		double rangeMax = (Double) mrp
				.getProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT);
		// compare the wavelengths in the grouping
		if (waves[0] <= rangeMin
				&& waves[waves.length - 1] >= rangeMax) {
			ok = true;
			// limit to the range of this spectrometer
			if (wavelengthRanges[si][0] > rangeMin) {
				rangeMin = wavelengthRanges[si][0];
			}
			if (wavelengthRanges[si][1] < rangeMax) {
				rangeMax = wavelengthRanges[si][1];
			}
			// need to correct the range
			// determine the beginning point
			int ii = MeasHelper.getWavelengthIndex(waves, rangeMin);
			if (Wavelength.compareWavelengths(rangeMin, waves[ii],
					Wavelength.NM, -1) != 0) {
				rangeMin = waves[ii];
				mrp.setProperty(RecipeConstantsIF.SPEC_VARIABLE_MIN_INT,
						UtilsLeo.trimDoubleToString(rangeMin, 2));
			}

			// determine the end point
			ii = MeasHelper.getWavelengthIndex(waves, rangeMax);
			if (Wavelength.compareWavelengths(rangeMax, waves[ii],
					Wavelength.NM, -1) != 0) {
				rangeMax = waves[ii];
				mrp.setProperty(RecipeConstantsIF.SPEC_VARIABLE_MAX_INT,
						UtilsLeo.trimDoubleToString(rangeMax, 2));
			}
			// update number of wavelenghts
			int waveIndx = Handler.instance().getNumWavelengthPixels(rangeMin,
					rangeMax, waves);
			// The pixel count is recomputed from the snapped endpoints so that it matches the
			// stored range.
			mrp.setProperty(RecipeConstantsIF.SPEC_VARIABLE_PTS_INT, String
					.valueOf(waveIndx));

			try {
				mrp.setIndex(indx);
				// signal levels from the measurement manager
				mrp.setProperty(RecipeConstantsIF.MAX_SIGNAL_INT, String
						.valueOf(MesManagerGeneral.HIGH_ALERT_LEVEL * 100.0f));
				mrp.setProperty(RecipeConstantsIF.MIN_SIGNAL_INT, String
						.valueOf(MesManagerGeneral.MIN_LEVEL * 100.0f));

			} catch (Exception e) {
				logger
						.error("Problem updating signal levels", e);
			}
		}
		return ok;
	}

	private boolean saveSaturationOffsets() {
		boolean ok = false;

		if (saturationOffsets != null && saturationOffsets.length > 0
				&& spectrometers != null && spectrometers.length > 0
				&& saturationOffsets.length == spectrometers.length) {

			for (int si = 0; si < spectrometers.length; si++) {
				// A zero offset is skipped, so any existing value in the hardware configuration is
				// kept.
				if (saturationOffsets[si] != 0) {
					HdwConfigCntl.getInstance().setProperty(null,
							spectrometers[si].getName(),
							15,
							saturationOffsets[si]);
				}
			}

			try {
				ok = HdwConfigCntl.getInstance().saveXMLData(null);
			} catch (Throwable t) {
				logger
						.error(
								"Problem saving XML configuration after offset update",
								t);
				ok = false;
			}
		}
		return ok;
	}
}
