/*
 * Writes simulated ellipsometry spectra to a text file the user picks. The constructor stores a
 * map of spectra and a mode flag. writeData copies and sorts the chosen column labels, resolves
 * and remembers the results directory through the current cache, asks for a file name, forces a
 * ".dat" extension, then calls one of two writers. Each writer first calls loadSpectra to pull the
 * main, NR, transmittance and absorption spectra out of the map. It then writes a header line, a
 * label line taken from a ParameterInter created by reflection from the spectrum type, and one
 * line per record. selectedLabels is set only by writeData, so the writers depend on writeData
 * having run first.
 */
package lordano.utils.parse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Absorption;
import lordano.core.Ellipsometry.Deriv;
import lordano.core.Ellipsometry.DerivElliVariable;
import lordano.core.Ellipsometry.ElliDerivConstants;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Transmittance;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

/**
* FileWriter for simulation results. Writes the calculated data
* into a formatted ASCII file, either as formatted values or as
* derivative values.
*/
public class SimulationFileWriter extends FileWriterBase {
  /**
  * An instance of logger which will be used for logging proposes
  */
  private static Category logger = Category.getInstance("lordano.utils.SimulationFileWriter");
  /**
   * Picks the writer in writeData: false gives writeFormattedValues, true gives
   * writeDerivativeValues; it is set only in the constructor.
   */
  private boolean derivativeMode;
  /**
   * Keys "0" and "1" must hold single ElliSpectrum objects and keys "2" and "3" ElliSpectrum
   * arrays, because loadSpectra casts them that way.
   */
  private HashMap spectra;
  private ElliSpectrum mainSpectrum = null;
  private ElliSpectrum nrSpectrum   = null;
  /**
   * Index 0 feeds T, Tp, Ts, the Tp/Ts phases and every *_T column; index 1 feeds only NT.
   */
  private ElliSpectrum transmittanceSpectra[] = null;
  /**
   * In formatted mode index 0 feeds NA, index 1 feeds A and Ap, and index 2 feeds As; in
   * derivative mode NA uses index 0 and every other absorption label uses index 1.
   */
  private ElliSpectrum absorptionSpectra[]    = null;

  /**
   * Sorted copy of the caller's labels; its order sets the header columns in both modes and the
   * row columns in derivative mode.
   */
  private Vector selectedLabels;

  /**
   * The map reference is kept as given and only read when a writer runs, so entries changed before
   * writeData is called are the ones written.
   */
  public SimulationFileWriter(HashMap spectra, boolean p_derivativeMode) {
    super();
    derivativeMode = p_derivativeMode;
    this.spectra = spectra;
  }

  /**
   * Returns false when the save dialog is cancelled, otherwise the result of the chosen writer;
   * the labels are copied first so the in-place sort does not reorder the caller's vector.
   */
  public boolean writeData(Vector labels, int referenceSpectrum) {
    // returns true if the file was written successfully

    this.selectedLabels = new Vector(labels);
    ElliDerivConstants.sortSelected(selectedLabels);

    Cache cache = CacheMgr.instance().getCurrentCache();
    // The directory used last time, stored at the end of the previous successful dialog.
    String res_dir = (String) cache.getRecord(Cache.DIRECTORY, "res_dir");

    // With no stored directory, the default folder is a "simulation" directory under the user
    // directory.
    if (res_dir == null) {
      res_dir = Constants.USER_DIR + File.separator + "simulation" + File.separator;
    }

    File fdir_res = new File(res_dir);
    if (!fdir_res.exists()) {
      fdir_res.mkdir();
    }

    // Both sources end res_dir with a separator, so appending "Results" yields a default file name
    // inside that directory rather than a changed directory name.
    res_dir += "Results";    // default filename

    File file_res = new File(res_dir);

    // Handler.instance().saveFile(...) returns null if nothing was selected
    if ((file_res = Handler.instance().saveFile(file_res.getParent(), "SavingSimulationResultsToASCII", file_res.getName())) == null) {
      return false;
    }
    // Stored with a trailing separator so the next call can append the default name directly.
    cache.addCacheRecord(Cache.DIRECTORY, "res_dir", (file_res.getParent() + File.separator));

    String fn = file_res.getName();
    String fp = file_res.getParent();
    // Only the suffix is checked, without a dot, so "out.dat", "out.DAT" and also "outdat" are
    // kept; otherwise "out.txt" becomes "out.dat", "a.b.c" becomes "a.b.dat" and "out" becomes
    // "out.dat".
    if (fn.endsWith("dat") || fn.endsWith("DAT")) {

    } else {
      // replace any other extension with ".dat"
      if (fn.indexOf(".") != -1) {
        fn = fn.substring(0, fn.lastIndexOf("."));
      }
      file_res = new File(fp, (fn + ".dat"));
    }

    if (!derivativeMode) {
      return writeFormattedValues(file_res, referenceSpectrum);
    } else {
      return writeDerivativeValues(file_res, referenceSpectrum);
    }

  }

  /************************GlobalContext****************
  * In order to make the global context for class
  * I have prepared the one of spectras
  ******************************************************/
  private void loadSpectra() {
    // A missing key leaves the matching field null, which only matters if a selected label reads
    // from that spectrum.
    mainSpectrum = (ElliSpectrum) spectra.get("0");
    nrSpectrum   = (ElliSpectrum) spectra.get("1");
    transmittanceSpectra = (ElliSpectrum[]) spectra.get("2");
    absorptionSpectra = (ElliSpectrum[]) spectra.get("3");
  }

  /**************** Write formatted values *******
  * This method writes formatted  values (non
  * derivatives).
  ****************************************************/
  private boolean writeFormattedValues(File p_file, int referenceSpectrum) {
    // Reloaded on every write, so the fields always reflect the map at write time.
    loadSpectra();
    try {
      // Opened with append false, so an existing file is overwritten.
      FileWriter fw = new FileWriter(p_file.getPath(), false);

      int m_size = mainSpectrum.getSize();   // number of records per simulation

      StringBuffer formated_data = new StringBuffer();
      // Header layout: the tag and a separator, then type, fixed variable type and each selected
      // label joined by ":", e.g. "Type:Fixed:R:T".
      formated_data.append(this.TFC_TAG);
      formated_data.append(SEPARATOR);

      formated_data.append(mainSpectrum.m_type); // writing simulation parameters
      formated_data.append(":");
      formated_data.append(mainSpectrum.getFixedVarType());
      int size = selectedLabels.size();
      for (int i = 0; i < size; i++) {
        formated_data.append(":");
        formated_data.append((String) selectedLabels.elementAt(i));
      }
      formated_data.append(SEPARATOR);
      fw.write(formated_data.toString(), 0, formated_data.length());

      String label = "";
      String varClass = mainSpectrum.m_type;
      Class paramClass = null;
      ParameterInter pInter = null;
      try {
        // The class name comes from the spectrum's m_type. That type must be a class in
        // lordano.core.Ellipsometry with a public no-arg constructor that implements
        // ParameterInter.
        paramClass = Class.forName("lordano.core.Ellipsometry." + varClass);
        pInter = (ParameterInter) paramClass.newInstance();
        // The label line uses the descriptor for the reference spectrum, followed by a separator.
        label = pInter.getLabelDescriptor(referenceSpectrum) + SEPARATOR;
      }
      catch (ClassNotFoundException cnfe) {
        System.out.println("ClassNotFoundException");
      }
      catch (IllegalAccessException ille) {
      }
      catch (InstantiationException instance) {
        System.out.println("InstantiationException");
      }

      // pInter must have been created above; the precision is the significant digit count for the
      // reference spectrum and is used only for the first column.
      int precision = pInter.getSDigit(referenceSpectrum);
      fw.write(label, 0, label.length());

      // Each row starts with the varying value at that precision, then the fixed variable value at
      // 2 digits. After that come the selected quantities in the order of the checks below, not in
      // selectedLabels order, so rows line up with the header only if the sort puts labels in this
      // same order.
      for (int x = 0; x < m_size; x++) {
        StringBuffer data = new StringBuffer();
        System.out.println("element # " + x);
        data.append(UtilsLeo.trimDoubleToString(mainSpectrum.getVarObject(x).getValue1(referenceSpectrum), precision));
        data.append(TOKEN);
        // The fixed variable is the same object for every record, so this column repeats one value
        // on every row.
        data.append(UtilsLeo.trimDoubleToString(mainSpectrum.getFixedVarValue().getValue1(1), 2));

        // Options are now in a vector so, checking every variable with
        // the the options

        // 1. R
        if (selectedLabels.contains(ElliDerivConstants.R_LBL)) {
          data.append(TOKEN);
          // R is value 1 of the main spectrum's record; most reflectance, transmittance and
          // absorption columns are displayed with argument 10.
          data.append(((Reflectance) ((ElliVariable) mainSpectrum.getValueObject(x)).getValue(1))
                      .getDisplayValue(10));
        }

        //R np --- NR
        if (selectedLabels.contains(ElliDerivConstants.NR_LBL)) {
          data.append(TOKEN);
          // NR comes from the separate NR spectrum, value 4, while Rp further down reads value 4
          // of the main spectrum.
          data.append(((Reflectance) ((ElliVariable) nrSpectrum.getValueObject(x)).getValue(4))
                      .getDisplayValue(10));
        }
        // T
        if (selectedLabels.contains(ElliDerivConstants.T_LBL)) {
          data.append(TOKEN);
          data.append(((Transmittance) ((ElliVariable) transmittanceSpectra[0].getValueObject(x)).getValue(2))
                      .getDisplayValue(10));
        }
        //NT
        if (selectedLabels.contains(ElliDerivConstants.NT_LBL)) {
          data.append(TOKEN);
          // NT reads value 8 of transmittanceSpectra[1]; Tp below reads the same value 8, but from
          // transmittanceSpectra[0].
          data.append(((Transmittance) ((ElliVariable) transmittanceSpectra[1].getValueObject(x)).getValue(8))
                      .getDisplayValue(10));
        }
        //Tp
        if (selectedLabels.contains(ElliDerivConstants.TP_LBL)) {
          data.append(TOKEN);
          data.append(((Transmittance) ((ElliVariable) (transmittanceSpectra[0].getValueObject(x))).getValue(8))
                      .getDisplayValue(10));
        }
        //Ts
        if (selectedLabels.contains(ElliDerivConstants.TS_LBL)) {
          data.append(TOKEN);
          data.append(((Transmittance) ((ElliVariable) (transmittanceSpectra[0].getValueObject(x))).getValue(9))
                      .getDisplayValue(10));
        }

        // Absorptions
        // 1. A
        if (selectedLabels.contains(ElliDerivConstants.A_LBL)) {
          data.append(TOKEN);
          // A and Ap read values 3 and 11 of the same absorption spectrum, while NA reads value 11
          // of index 0.
          data.append(((Absorption) ((ElliVariable) (absorptionSpectra[1].getValueObject(x))).getValue(3))
                      .getDisplayValue(10));
        }
        //2. An - NA
        if (selectedLabels.contains(ElliDerivConstants.NA_LBL)) {
          data.append(TOKEN);
          data.append(((Absorption) ((ElliVariable) (absorptionSpectra[0].getValueObject(x))).getValue(11))
                      .getDisplayValue(10));
        }
        //3 Ap
        if (selectedLabels.contains(ElliDerivConstants.AP_LBL)) {
          data.append(TOKEN);
          data.append(((Absorption) ((ElliVariable) (absorptionSpectra[1].getValueObject(x))).getValue(11))
                      .getDisplayValue(10));
        }
        //4 As
        if (selectedLabels.contains(ElliDerivConstants.AS_LBL)) {
          data.append(TOKEN);
          data.append(((Absorption) ((ElliVariable) (absorptionSpectra[2].getValueObject(x))).getValue(10))
                      .getDisplayValue(10));
        }
        // Rp
        if (selectedLabels.contains(ElliDerivConstants.RP_LBL)) {
          data.append(TOKEN);
          data.append(((Reflectance) ((ElliVariable) mainSpectrum.getValueObject(x)).getValue(4)).getDisplayValue(10));
        }
        //Rs
        if (selectedLabels.contains(ElliDerivConstants.RS_LBL)) {
          data.append(TOKEN);
          data.append(((Reflectance) ((ElliVariable) mainSpectrum.getValueObject(x)).getValue(5)).getDisplayValue(10));
        }
        //Delta
        if (selectedLabels.contains(ElliDerivConstants.DELTA_LBL)) {
          data.append(TOKEN);
          // Delta and cos(Delta) both read value 6 and differ only in the display argument, 1
          // versus 100; Psi and tan(Psi) share value 7 the same way.
          data.append(((ElliVariable) mainSpectrum.getValueObject(x)).getValue(6).getDisplayValue(1));
        }
        //Psi
        if (selectedLabels.contains(ElliDerivConstants.PSI_LBL)) {
          data.append(TOKEN);
          data.append(((ElliVariable) mainSpectrum.getValueObject(x)).getValue(7).getDisplayValue(1));
        }
        //cos(Delta)
        if (selectedLabels.contains(ElliDerivConstants.COS_LBL)) {
          data.append(TOKEN);
          data.append(((ElliVariable) mainSpectrum.getValueObject(x)).getValue(6).getDisplayValue(100));
        }
        //tan(Psi)
        if (selectedLabels.contains(ElliDerivConstants.TAN_LBL)) {
          data.append(TOKEN);
          data.append(((ElliVariable) mainSpectrum.getValueObject(x)).getValue(7).getDisplayValue(100));
        }
        //X
        if (selectedLabels.contains(ElliDerivConstants.X_LBL)) {
          data.append(TOKEN);
          // X and Y read values 14 and 15 with display argument 0.
          data.append(((ElliVariable) mainSpectrum.getValueObject(x)).getValue(14).getDisplayValue(0));
        }
        //Y
        if (selectedLabels.contains(ElliDerivConstants.Y_LBL)) {
          data.append(TOKEN);
          data.append(((ElliVariable) mainSpectrum.getValueObject(x)).getValue(15).getDisplayValue(0));
        }
        //Rp phase
        if (selectedLabels.contains(ElliDerivConstants.PHASE_RP_LBL)) {
          data.append(TOKEN);
          data.append(((ElliVariable) mainSpectrum.getValueObject(x)).getValue(20).getDisplayValue(1));
        }
        //Rs phase
        if (selectedLabels.contains(ElliDerivConstants.PHASE_RS_LBL)) {
          data.append(TOKEN);
          data.append((((ElliVariable) mainSpectrum.getValueObject(x)).getValue(21).getDisplayValue(1)));
        }
        //Tp phase
        if (selectedLabels.contains(ElliDerivConstants.PHASE_TP_LBL)) {
          data.append(TOKEN);
          // Tp and Ts phases, and all *_T columns, come from transmittanceSpectra[0], values 22 to
          // 30.
          data.append((((ElliVariable) transmittanceSpectra[0].getValueObject(x)).getValue(22).getDisplayValue(1)));
        }
        //Ts phase
        if (selectedLabels.contains(ElliDerivConstants.PHASE_TS_LBL)) {
          data.append(TOKEN);
          data.append((((ElliVariable) transmittanceSpectra[0].getValueObject(x)).getValue(23).getDisplayValue(1)));
        }
        // DELTA_T
        if (selectedLabels.contains(ElliDerivConstants.DELTA_T_LBL)) {
          data.append(TOKEN);
          data.append((((ElliVariable) transmittanceSpectra[0].getValueObject(x)).getValue(24).getDisplayValue(1)));
        }
        // PSI_T
        if (selectedLabels.contains(ElliDerivConstants.PSI_T_LBL)) {
          data.append(TOKEN);
          data.append((((ElliVariable)transmittanceSpectra[0].getValueObject(x)).getValue(25).getDisplayValue(1)));
        }

        // COS_T
        if (selectedLabels.contains(ElliDerivConstants.COS_T_LBL)) {
          data.append(TOKEN);
          // COS_T and TAN_T reuse values 24 and 25 of DELTA_T and PSI_T, displayed with argument
          // 100.
          data.append((((ElliVariable)transmittanceSpectra[0].getValueObject(x)).getValue(24).getDisplayValue(100)));
        }
        //TAN_T
        if (selectedLabels.contains(ElliDerivConstants.TAN_T_LBL)) {
          data.append(TOKEN);
          data.append((((ElliVariable)transmittanceSpectra[0].getValueObject(x)).getValue(25).getDisplayValue(100)));
        }
        // X_T
        if (selectedLabels.contains(ElliDerivConstants.X_T_LBL)) {
          data.append(TOKEN);
          data.append((((ElliVariable) transmittanceSpectra[0].getValueObject(x)).getValue(29)).getDisplayValue(0));
        }
        // Y_T
        if (selectedLabels.contains(ElliDerivConstants.Y_T_LBL)) {
          data.append(TOKEN);
          data.append((((ElliVariable) transmittanceSpectra[0].getValueObject(x)).getValue(30)).getDisplayValue(0));
        }

        // Every row ends with the separator and is flushed before the next record is built.
        data.append(SEPARATOR);
        String Info = data.toString();
        fw.write(Info, 0, Info.length());
        fw.flush();
      }
      System.out.println("wrote  Full string");
      fw.flush();
      fw.close();
      return true;
    }
    catch (FileNotFoundException fnfe) {
      System.out.println("Thrown NOtFoundException Exception");
    }
    catch (SecurityException se) {
      System.out.println("Security Exception");
    }
    catch (IOException ioe) {
      System.out.println("Other Exception");

    }
    return false;
  }

  /****************  Write derivative values only ******
  * This method writes derivative values only.
  * Polarization entries are skipped.
  ******************************************************/

  private boolean writeDerivativeValues(File p_file, int referenceSpectrum) {
    // Same file handling as the formatted writer, but the columns come from each record's
    // derivative table instead of fixed value indices.
    loadSpectra();
    try {
      FileWriter fw = new FileWriter(p_file.getPath(), false);
      logger.debug("create FileWriter");
      Deriv deriv = null;

      int m_size = mainSpectrum.getSize();   // number of records per simulation
      StringBuffer formated_data = new StringBuffer();
      // This header has no tag prefix, unlike the formatted header, and starts directly with type
      // and fixed variable type.
      formated_data.append(mainSpectrum.m_type); // writing simulation parameters
      formated_data.append(":");
      formated_data.append(mainSpectrum.getFixedVarType());

      String selectedParameter = null;

      for (Iterator i = selectedLabels.iterator(); i.hasNext(); ) {
        selectedParameter = (String) i.next();
        // Polarization is skipped here and in every row, so it never becomes a column.
        if (selectedParameter.equals(ElliDerivConstants.POLARIZATION_LBL)) {
          continue;
        }

        // The label's group chooses the spectrum: ellipsometry and reflectance use the main
        // spectrum, NR the NR spectrum, NT and NA index 0 or 1 of their arrays, and the other
        // transmission and absorption labels use index 0 and index 1. Record 0 supplies names, so
        // the spectra need at least one record.
        if (ElliDerivConstants.parameterOfType(selectedParameter, ElliDerivConstants.ELLIPSOMETRY) ||
            ElliDerivConstants.parameterOfType(selectedParameter, ElliDerivConstants.REFLECTANCE)) {
          deriv = (Deriv) mainSpectrum.getValueObject(0);
        } else if (selectedParameter.equals(ElliDerivConstants.NR_LBL)) {
          deriv = (Deriv) nrSpectrum.getValueObject(0);
        } else if (ElliDerivConstants.parameterOfType(selectedParameter, ElliDerivConstants.TRANSMISSION)) {
          if (selectedParameter.equals(ElliDerivConstants.NT_LBL)) {
            deriv = (Deriv) transmittanceSpectra[1].getValueObject(0);
          } else {
            deriv = (Deriv) transmittanceSpectra[0].getValueObject(0);
          }
        } else if (ElliDerivConstants.parameterOfType(selectedParameter, ElliDerivConstants.ABSORPTION)) {
          if (selectedParameter.equals(ElliDerivConstants.NA_LBL)) {
            deriv = (Deriv) absorptionSpectra[0].getValueObject(0);
          } else {
            deriv = (Deriv) absorptionSpectra[1].getValueObject(0);
          }
        }
        // Every non-polarization label is expected to match a group above; otherwise deriv keeps
        // the value chosen for the previous label.
        DerivElliVariable dev = (DerivElliVariable) deriv.getDerivHash().get(selectedParameter);
        //Appeding it till the formated buffere...
        formated_data.append(":");
        // Each header column is written as name[label] from the derivative variable.
        formated_data.append(dev.getName() + "[" + dev.getLabel() + "]");
        selectedParameter = null;
      }

      formated_data.append(SEPARATOR);
      fw.write(formated_data.toString().toString(), 0/*offset*/, formated_data.length());

      String label = "";
      ParameterInter pInter = null;
      String varClass = mainSpectrum.m_type;
      String paramClassName = "lordano.core.Ellipsometry." + varClass;
      try {
        Class paramClass = Class.forName(paramClassName);
        pInter = (ParameterInter) paramClass.newInstance();
        // Uses getLabel rather than the label descriptor used in formatted mode.
        label = pInter.getLabel(referenceSpectrum) + SEPARATOR;
      }
      catch (ClassNotFoundException cnfe) {
        logger.error("ClassNotFoundException", cnfe);
      }
      catch (IllegalAccessException ille) {
        logger.error("IllegalAccessException", ille);
      }
      catch (InstantiationException inste) {
        logger.error("InstantiationException", inste);
      }

      // The first column's digit count comes from getSDigit(1), even though the value is read for
      // referenceSpectrum.
      int precision = pInter.getSDigit(1);
      fw.write(label, 0, label.length());
      // Rows start with the same two columns as formatted mode, then one derivative per label in
      // selectedLabels order, the same order as the header.
      for (int x = 0; x < m_size; x++) {
        StringBuffer data = new StringBuffer();
        data.append(UtilsLeo.trimDoubleToString(mainSpectrum.getVarObject(x).getValue1(referenceSpectrum), precision));
        data.append(TOKEN);
        data.append(UtilsLeo.trimDoubleToString(mainSpectrum.getFixedVarValue().getValue1(1), 2));

        Iterator iter = selectedLabels.iterator();
        while (iter.hasNext()) {

          selectedParameter = (String) iter.next();
          if (selectedParameter.equals(ElliDerivConstants.POLARIZATION_LBL)) {
            continue;
          } else if (ElliDerivConstants.parameterOfType(selectedParameter, ElliDerivConstants.ELLIPSOMETRY) ||
                     ElliDerivConstants.parameterOfType(selectedParameter, ElliDerivConstants.REFLECTANCE)) {
            // Routing repeats the header logic, but for record x, so each column reads the same
            // spectrum it was named from.
            deriv = (Deriv) mainSpectrum.getValueObject(x);
          } else if (selectedParameter.equals(ElliDerivConstants.NR_LBL)) {
            deriv = (Deriv) nrSpectrum.getValueObject(x);
          } else if (ElliDerivConstants.parameterOfType(selectedParameter, ElliDerivConstants.TRANSMISSION)) {
            if (selectedParameter.equals(ElliDerivConstants.NT_LBL)) {
              deriv = (Deriv) transmittanceSpectra[1].getValueObject(x);
            } else {
              deriv = (Deriv) transmittanceSpectra[0].getValueObject(x);
            }
          } else if (ElliDerivConstants.parameterOfType(selectedParameter, ElliDerivConstants.ABSORPTION)) {
            if (selectedParameter.equals(ElliDerivConstants.NA_LBL)) {
              deriv = (Deriv) absorptionSpectra[0].getValueObject(x);
            } else {
              deriv = (Deriv) absorptionSpectra[1].getValueObject(x);
            }
          }
          DerivElliVariable dev = (DerivElliVariable) deriv.getDerivHash().get(selectedParameter);
          data.append(TOKEN);
          // Each derivative is read with getValue(-1, -1) and trimmed to that variable's own
          // significant digit count.
          data.append(UtilsLeo.trimDoubleToString(dev.getValue(-1, -1), dev.getSignDigit()));
        }
        data.append(SEPARATOR);
        String Info = data.toString();
        fw.write(Info, 0, Info.length());
        fw.flush();
      }
      fw.flush();
      fw.close();

      return true;
    }
    catch (FileNotFoundException fnfe) {
      // Failures go to the class logger with the exception, and the method returns false.
      logger.error("FileNotFoundException Exception", fnfe);
    }
    catch (SecurityException se) {
      logger.error("Security Exception", se);
    }
    catch (IOException ioe) {
      logger.error("Other Exception", ioe);
    }

    return false;

  }
}
