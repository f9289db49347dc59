/*
 * Contract for spectrometer calibration: build it from raw counts, adjust it for dark current,
 * save or load it, check it against a recipe, then convert count spectra with getCorrectedData.
 */
package lordano.io;

public interface Calibrator {
  
  public boolean hasCalibration();
  
  public boolean saveCalibration();
  
  public boolean saveCalibration(String calibName);
  
  public boolean loadCalibration();
  
  public boolean setCalibration(MesRecipeParser mp, float[] calibData, double[] nmRange);

  public CalibrationData getCalibrationData();

  public double[] getCorrectedData(double[] nmRange, float[] countsSpectrum, double quantum_eff);
  
  public boolean setDarkCurrent(MesRecipeParser mp, float[] countsDark, double[] nmRange);

  public boolean hasMatchingCalibration(MesRecipeParser mesParser, String[] messages, String calibrationName);

  public boolean removeRangeMatchingCalibration(MesRecipeParser mesParser);

}
