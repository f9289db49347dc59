/*
 * Builds a calibration reference from a film stack looked up by name in the database. It returns
 * that stack's modelled reflectance for a given wavelength and angle.
 */
package lordano.io;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Store.DbManager;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;

final class ReferenceCalibrator
  implements CalibrationINF
{
  FilmStack fs;

  /**
   * A missing record shows an error popup naming the film stack and then throws LordaNoException.
   * No instance is created without a film stack.
   */
  ReferenceCalibrator(String referenceName)
  {
    Object obj = DbManager.instance().getItem("Filmstack", referenceName);
    boolean ok = true;
    if (obj != null)
      this.fs = ((FilmStack)obj);
    else {
      ok = false;
    }
    if (!ok)
    {
      Handler.instance().popMessage(new String[] { 
        "There is a problem with selected calibration recipe:", 
        "Reference sample filmstack- " + referenceName + " - is not in the database", 
        "Please check the recipe and correct the filmstack name", 
        "Please repeat calibration after correction" }, 
        "Problem locating a filmstack record", "error");

      throw new LordaNoException("Reference Generator", "Reference Filmstack was not found", 
        "Calibration aborted");
    }
  }

  /**
   * The wavelength is in nanometres and the angle in degrees. The result is the mean of the p- and
   * s-polarised reflectance; for example, 0.30 and 0.50 give 0.40.
   */
  @Override
  public final double getReflectance(double wavelength, double angle_deg)
  {
    double reflectance = 0.0D;
    FilmStack.Results res = new FilmStack.Results();
    this.fs.evaluate(res, new Wavelength(Wavelength.NM, wavelength), new Angle(Angle.DEG, angle_deg));

    reflectance = (res.getReflectance_p() + res.getReflectance_s()) / 2.0D;

    return reflectance;
  }
}
