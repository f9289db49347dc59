/*
 * Loads a measurement from a file or a stream on a worker thread and installs the result in the
 * main frame. run reads the data with FileReaderUtil, renames the spectra and may refresh default
 * standard deviations. It then applies cached template ranges and asks whether to replace, add to
 * or merge with the spectra already shown. Next it filters reflectance spikes and hands the array
 * to the frame on the Swing event thread, while batch data held in a Vector goes to a batch dialog
 * instead. A read failure sets the error flag, shows a message and, in headless mode, posts an
 * error result to the data server; callers read getMeasurementData and hasError after run returns.
 */
package lordano.ui.controls;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.Wavelength;
import lordano.io.DataSourceServer;
import lordano.io.MeasurementFilter;
import lordano.io.MeasurementFilterLoader;
import lordano.io.ResultsMessageCreator;
import lordano.ui.dialog.BatchPrepareDialog;
import lordano.ui.dialog.MiniProgressPanel;
import lordano.ui.dialog.TFCMainFrame;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.ElliSpectrumHelper;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.parse.FileReadException;
import lordano.utils.parse.FileReaderUtil;

public class MeasurementLoadRunner implements Runnable {

  private static Category logger = Category.getInstance("lordano.ui.controls.MeasurementLoadRunner");

  /**
   * Source file; null when the runner is built from a stream, in which case inputStream is read
   * and name comes from the caller.
   */
  private File file = null;
  private MiniProgressPanel progressPanel = null;
  /**
   * Reader type index; -1 lets FileReaderUtil pick the format, and any other value is passed to
   * readMeasurement(file, index).
   */
  private int fileTypeIndex = -1;
  /* The file name */
  private String name = null;

  private InputStream inputStream = null;

  /**
   * When null, run still reads and prepares the data but neither installs it nor opens the batch
   * dialog, and checkConvention is not called.
   */
  private TFCMainFrame mainFrame = null;

  /**
   * Holds what the reader returned: an ElliSpectrum array, a List of ElliSpectrum arrays, or null;
   * after a merge it is replaced by the combined array.
   */
  private Object measurementData = null;

  /** Error of reading measurement data flag */
  private boolean error = false;

  /** Add or replace the data loaded */
  private boolean addData = false;

  public MeasurementLoadRunner(TFCMainFrame mainFrame, MiniProgressPanel progressPanel, File file, int fileTypeIndex) {
    this.file = file;
    this.fileTypeIndex = fileTypeIndex;
    this.progressPanel = progressPanel;
    this.name = file.getName();
    this.mainFrame = mainFrame;
  }

  public MeasurementLoadRunner(TFCMainFrame mainFrame, MiniProgressPanel progressPanel, InputStream inputStream, String fileName) {

    this.progressPanel = progressPanel;
    // With index -1 and file null, run takes the stream branch of the reader.
    this.fileTypeIndex = -1;
    this.name = fileName;
    this.inputStream = inputStream;
    this.mainFrame = mainFrame;
  }

  public Object getMeasurementData() {
    return this.measurementData;
  }

  public boolean hasError() {
    return this.error;
  }

  /**
   * Ask the user if the template's wavelength or angle range should be
   * applied to the measured data
   */
  private static void applyTemplateLimits(Object measurementData) {

    // msg[1] is filled in before each dialog. Both spectrum types share one reminder flag that is
    // read again for each spectrum, so choosing "Don't show again" for one spectrum makes later
    // spectra in this same loop get their limit without a dialog.
    String[] msg = new String[2];
    msg[0] = "You have selected to apply following template to the measured data";
    String[] btns = null;
    Boolean askFlag = null;

    if (measurementData instanceof ElliSpectrum[]) {
      for (int i = 0; i < ((ElliSpectrum[]) measurementData).length; i++) {
        if (((ElliSpectrum[]) measurementData)[i].m_type.equals("Wavelength")) {
          // Cached template range read as [min, max] in nanometres; with no record, wavelength
          // spectra are left as loaded.
          double[] interval = (double[]) CacheMgr.instance().getCurrentCache().getRecord(Cache.TEMPLATES, "meas_wavelength_range");
          if (interval != null) {

            askFlag = (Boolean) CacheMgr.instance().getCurrentCache().getRecord(Cache.REMINDERS, "meas_template_reminder");
            // A missing or false reminder flag applies the cached range without asking; only a
            // true flag shows the dialog. Buttons 0 and 1 both apply the limit and 1 also stores
            // false, while any other result leaves the spectrum untouched.
            if (askFlag != null && askFlag.booleanValue()) {

              msg[1] = "Limit wavelength range to: [ " + UtilsLeo.trimDoubleToString(interval[0], 2) + "," + UtilsLeo.trimDoubleToString(interval[1], 2)
                      + "] nm";
              btns = new String[3];
              btns[0] = "Apply";
              btns[1] = "Don't show again";
              btns[2] = "Skip";

              int selected = Handler.instance().popOptionDialog(msg, "Template application reminder", "warning", btns, btns[0]);

              if (selected == 0 || selected == 1) {
                ((ElliSpectrum[]) measurementData)[i].limitVarMinMax(new Wavelength(Wavelength.NM, interval[0]), new Wavelength(Wavelength.NM, interval[1]));
                if (selected == 1) {
                  // store the flag that reminder in next time is OFF
                  CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.REMINDERS, "meas_template_reminder", new Boolean(false));
                }
              }
            } else {
              ((ElliSpectrum[]) measurementData)[i].limitVarMinMax(new Wavelength(Wavelength.NM, interval[0]), new Wavelength(Wavelength.NM, interval[1]));
            }
          }
        } else if (((ElliSpectrum[]) measurementData)[i].m_type.equals("Angle")) {
          // Angle range, applied in degrees through the same reminder logic as the wavelength
          // branch.
          double[] interval = (double[]) CacheMgr.instance().getCurrentCache().getRecord(Cache.TEMPLATES, "meas_angle_range");
          if (interval != null) {

            askFlag = (Boolean) CacheMgr.instance().getCurrentCache().getRecord(Cache.REMINDERS, "meas_template_reminder");
            if (askFlag != null && askFlag.booleanValue()) {
              msg[1] = "Limit wavelength range to: [ " + UtilsLeo.trimDoubleToString(interval[0], 2) + "," + UtilsLeo.trimDoubleToString(interval[1], 2)
                      + "] nm";
              btns = new String[3];
              btns[0] = "Apply";
              btns[1] = "Don't show again";
              btns[2] = "Skip";

              int selected = Handler.instance().popOptionDialog(msg, "Template application reminder", "warning", btns, btns[0]);

              if (selected == 0 || selected == 1) {
                ((ElliSpectrum[]) measurementData)[i].limitVarMinMax(new Angle(Angle.DEG, interval[0]), new Angle(Angle.DEG, interval[1]));
                if (selected == 1) {
                  // store the flag that reminder in next time is OFF
                  CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.REMINDERS, "meas_template_reminder", new Boolean(false));
                }
              }
            } else {
              ((ElliSpectrum[]) measurementData)[i].limitVarMinMax(new Angle(Angle.DEG, interval[0]), new Angle(Angle.DEG, interval[1]));
            }
          }
        }
      }
    }
  }

  /**
   * Update spectrum name with the file name until we will need more
   * specifications for it
   */
  private void applySpectrumName() {

    try {

      // A Vector of batch data is a List, so each ElliSpectrum array in it is renamed too; null or
      // empty arrays in the list are skipped.
      if (measurementData instanceof ElliSpectrum[]) {
        for (int i = 0, len = ((ElliSpectrum[]) measurementData).length; i < len; i++) {
          ((ElliSpectrum[]) measurementData)[i].setName(name);
        }
      } else if (measurementData instanceof List) {

        Iterator iter = ((List) measurementData).iterator();
        while (iter.hasNext()) {
          ElliSpectrum[] spectra = (ElliSpectrum[]) iter.next();

          if (spectra != null && spectra.length > 0) {
            for (int i = 0; i < spectra.length; i++) {
              spectra[i].setName(name);
            }

          }
        }
      }
    } catch (Throwable ex) {
      // Any failure, including a list element that is not an ElliSpectrum array, becomes a
      // FileReadException so run reports it through the same catch as a read failure.
      logger.error("Problem setting name of the spectrum", ex);
      throw new FileReadException("Data was not read properly: cannot set the name", "Reading data: setName()");
    }

  }

  private static void updateDefaultSDs(Object measurementData) {

    // The setting is read as a string, and only a case-insensitive "true" enables the update;
    // Lists and Vectors are never touched.
    String value = TFPropMgr.instance().getConfig(null).getProperty(TFProperties.MES_UPDATE_ERROR, false).getValue();
    if (Boolean.valueOf(value).booleanValue()) {
      if (measurementData instanceof ElliSpectrum[]) {
        for (int i = 0; i < ((ElliSpectrum[]) measurementData).length; i++) {
          // A first SD entry of exactly 1 is taken as the default to be replaced; spectra with any
          // other first value keep their SDs.
          if ((((ElliSpectrum[]) measurementData)[i].getSD(0))[0] == 1) {
            ((ElliSpectrum[]) measurementData)[i].updateDefaultSD();
          }
        }
      }
    }
  }

  /**
   * Returns the index, in the frame's current spectra, of the first existing spectrum that can
   * merge with any new one, trying the new spectra in order. For example, with new [A, B] and
   * current [X, Y, Z], if A matches none and B matches Y and Z, the result is 1. A result of -1
   * means there is no current data or no match.
   */
  private int findMergeableIndex(ElliSpectrum[] newData) {
    int mergeableIndex = -1;
    ElliSpectrum[] currentData = mainFrame.getSpectra();

    if (newData != null && currentData != null && currentData.length > 0) {
      for (int i = 0; i < newData.length; i++) {
        for (int j = 0; j < currentData.length; j++) {
          if (currentData[j].canBeMerged(newData[i])) {
            mergeableIndex = j;
            // This break leaves only the inner loop; the check below ends the outer one.
            break;
          }
        }

        if (mergeableIndex != -1) {
          break;
        }

      }
    }

    return mergeableIndex;
  }

  private ElliSpectrum[] mergeWithExisting(ElliSpectrum[] newData) {
    ElliSpectrum[] currentData = mainFrame.getSpectra();
    if (newData != null && newData.length > 0 && currentData != null && currentData.length > 0) {
      for (int i = 0; i < newData.length; i++) {
        boolean merged = false;
        // Each new spectrum is tested against every current entry from last to first and replaces
        // every entry it merges with, not only the first. Because currentData is reassigned when a
        // spectrum is appended, later new spectra can also merge into earlier appended ones.
        // Example: current [X, Y] and new [A, B], where A merges only with Y and B with nothing,
        // gives [X, Y+A, B].
        for (int j = currentData.length - 1; j >= 0; j--) {
          if (currentData[j].canBeMerged(newData[i])) {
            // remove the old spectrum, make a merged one
            ElliSpectrum mergedSpectrum = ElliSpectrumHelper.mergeSpectra(currentData[j], newData[i], null);
            // A null merge result leaves the entry as it was; if no entry merged, the new spectrum
            // is appended below.
            if (mergedSpectrum != null) {
              currentData[j] = mergedSpectrum;
              merged = true;
            }
          }
        }
        // a spectrum that merges with none of the existing ones is appended once
        if (!merged) {
          currentData = (ElliSpectrum[]) ArrayUtils.add(currentData, newData[i]);
        }
      }

    }

    // run installs this combined array with setSpectra, because choosing merge sets addData to
    // false.
    return currentData;
  }

  /**
   * Main function reading the measurement data Any Following lengthy processes
   * should be done outside the EDT thread (Swing thread)
   */
  public void run() {

    // ok turns false only when the reader returns null and gates installing the data; read
    // exceptions leave through the return in the catch.
    boolean ok = true;
    FileReaderUtil fileReader = new FileReaderUtil();
    try {
      if (progressPanel != null) {
        progressPanel.updateQuick("Reading data", 1);
      }

      // A stream-built runner always has index -1 and a null file, so it takes the stream branch;
      // an explicit index is only used together with a file.
      if (fileTypeIndex < 0) {
        if (file != null) {
          measurementData = fileReader.readMeasurement(file);
        } else {
          measurementData = fileReader.readMeasurement(inputStream);
        }

      } else {
        measurementData = fileReader.readMeasurement(file, fileTypeIndex);
      }

      if (measurementData != null) {

        if (progressPanel != null) {
          progressPanel.updateQuick("Data read successfully", 1);
        }

        // append the reader's name appendix, if any, to the measurement name
        String newName = fileReader.getLastNameAppendix();
        if (newName != null) {
          // This happens before applySpectrumName, so every spectrum and the title shown in the
          // frame carry the appended name.
          this.name = name + newName;
        }

        // A failure here throws FileReadException and is handled by the catch below.
        applySpectrumName();

        // any problem with SDs should not prevent opening of the dataset
        try {
          updateDefaultSDs(measurementData);
        } catch (Throwable e) {
          logger.error("Problem updating sd in a spectrum", e);
        }

      } else {

        // A null result sets no error flag and shows no dialog; it only reports on the progress
        // panel and skips installation.
        ok = false;
        if (progressPanel != null) {
          progressPanel.updateQuick("Problem reading  data", 1);
        }
      }

    } catch (FileReadException ex) {
      error = true;

      String[] msg = new String[4];
      msg[0] = "Following Problem with Reading  " + ex.getInfo() + " " + name;
      msg[1] = ex.getMsg();
      msg[2] = "Cannot Read the File, Please Check that file format is";
      // Index 0 and -1 both fall back to the generic "Supported" text.
      if (fileTypeIndex > 0) {
        msg[3] = FileReaderUtil.FileType[fileTypeIndex] + " Type Measurement File ";
      } else {
        msg[3] = "Supported";
      }

      Handler.instance().popMessage(msg, "Measurement File Error", "error");
      String filePath = file != null ? file.getPath() : name;
      logger.error("Problem reading mes file: " + filePath + " : " + ex.getMsg(), ex);

      if (progressPanel != null) {
        progressPanel.reset();
      }

      // send failed response to the client in headless mode
      if (Handler.instance().isHeadlessMode()) {
        // In headless mode the first queued data entry is removed and an error string with code 2
        // is posted for the client instead.
        DataSourceServer.instance().removeData(0);
        DataSourceServer.instance().addResults(
                ResultsMessageCreator.createErrorDataString(name, 2, "Problem reading data : " + filePath + " : " + ex.getMsg()));
      }

      // Returns before the template limits and the final reset; the panel was already reset above.
      return;

    }

    // Runs even when ok is false; measurementData is then null and nothing changes.
    applyTemplateLimits(measurementData);

    if (ok) {
      if (mainFrame != null) {
        if (measurementData instanceof ElliSpectrum[]) {
          if (progressPanel != null) {
            progressPanel.updateQuick("Setting and rendering data", 2);
          }
          if (mainFrame.getSpectra() != null) {
            // The dialog offers two choices when no current spectrum can merge and three when one
            // can; the index only serves as a yes or no signal.
            final int mergeIndex = findMergeableIndex((ElliSpectrum[]) measurementData);
            if (mergeIndex == -1) {
              String[] message = new String[3];
              message[0] = "There is already measured data loaded:";
              message[1] = "Would you like to add to existing data";
              message[2] = "Overwrite with the new data";
              String[] options = new String[2];
              options[0] = "New Data";
              options[1] = "Add Data";

              int selected = Handler.instance().popOptionDialog(message, "Data loading option", "info", options, options[0]);
              // Any answer other than Add Data replaces the existing data.
              if (selected == 1) {
                this.addData = true;
              } else {
                this.addData = false;
              }
            } else {
              String[] message = new String[4];
              message[0] = "There is already measured data loaded:";
              message[1] = "Would you like to add to existing data,";
              message[2] = "Merge with existing spectra or";
              message[3] = "Overwrite with the new data";
              String[] options = new String[3];
              options[0] = "New Data";
              options[1] = "Add Data";
              options[2] = "Merge Spectra";

              final int selected = Handler.instance().popOptionDialog(message, "Data loading option", "info", options, options[0]);
              if (selected == 0) {
                this.addData = false;
              } else if (selected == 1) {
                this.addData = true;
              } else if (selected == 2) { // merge spectra
                this.addData = false;
                // Merging also replaces the frame's data, this time with the combined array from
                // mergeWithExisting.
                measurementData = mergeWithExisting((ElliSpectrum[]) measurementData);
              }

            }
          }

          // apply spike filter if reflectance data

          ElliSpectrum[] loadedData = (ElliSpectrum[]) measurementData;
          // The value type of the first spectrum decides for the whole array whether spike
          // filtering runs; it also needs the filter file to exist and the filter to be active.
          if (loadedData[0].getValueType().equalsIgnoreCase("Reflectance") || loadedData[0].getValueType().equalsIgnoreCase("Complete Ellipsometry")) {
            if (MeasurementFilterLoader.isFileExist()) {
              MeasurementFilter filter = new MeasurementFilter();
              if (filter.isFilterActive()) {
                for (int i = 0; i < loadedData.length; i++) {
                  List rtData = loadedData[i].getRT_Data(ElliDerivConstants.R_LBL);
                  if (rtData == null || rtData.isEmpty()) {
                    continue; // spectrum with no R data ?
                  }
                  // Element 1 of the R data list holds the reflectance values; the detected spike
                  // indices are passed back so updateRT_Data can correct those points.
                  double[] rVals = (double[]) rtData.get(1);
                  int[] spikeIndex = filter.filterSpikes(rVals);
                  if (spikeIndex != null && spikeIndex.length > 0) {
                    loadedData[i].updateRT_Data(ElliDerivConstants.R_LBL, rVals, spikeIndex);
                  }
                }
              }
            }
          }

          try {
            // invokeAndWait blocks this worker until the frame has been updated on the event
            // thread, so the completion message below follows the real update; run itself must
            // therefore be called off the event thread.
            SwingUtilities.invokeAndWait(new Runnable() {
              public final void run() {
                try {
                  String spectraName = name;
                  // Only a positive type index adds the format name to the title.
                  if (fileTypeIndex > 0) {
                    spectraName += "(" + FileReaderUtil.FileType[fileTypeIndex] + ")";
                  }

                  if (addData) {
                    mainFrame.addSpectra(((ElliSpectrum[]) measurementData), spectraName);
                  } else {
                    mainFrame.setSpectra(((ElliSpectrum[]) measurementData), spectraName);
                  }
                } catch (Exception ex) {
                  logger.error("Problem updating GUI with the measured data", ex);
                }
              }
            });
          } catch (Exception ex) {
            logger.error("Problem in the Gui update thread", ex);
          }
          if (progressPanel != null) {
            progressPanel.updateQuick("Data loaded... completed", 2);
          }

        } // end of if measurementData instanceof ElliSpectrum[]
        else if (measurementData instanceof Vector) {

          BatchPrepareDialog batchDialog = new BatchPrepareDialog();
          // The batch path uses file.getName() when a File was given, otherwise the stream name.
          batchDialog.addMeasurementData((Vector) measurementData, file != null ? file.getName() : name);
          batchDialog.setVisible(true);
        }
        // Reached after either branch, but only when a frame is present and the read returned
        // data.
        fileReader.checkConvention();
      }
    }

    if (progressPanel != null) {
      progressPanel.reset();
    }
  }
}
