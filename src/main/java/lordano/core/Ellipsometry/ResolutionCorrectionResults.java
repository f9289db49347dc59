package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

/**
 * Helper class to calculate averages over the detector aperture (aperture averaging for Angle), or the slit width or wavelength resolution of the monochromator (Wavelength)
 */
public final class ResolutionCorrectionResults
{

    /**
     * Calculates the average over the detector aperture.
     * @param result ElliPt receiving the averaged values
     * @param sample ElliPt giving the unit and bidrant of the result
     * @param dec Integer decomposition number of discrete evaluations
     * @param stack Filmstack containing the current sample
     * @param aoit array containing the angles for aperture integration
     */
  public static void calcAOIAverage( ElliPt result, ElliPt sample, int dec, FilmStack stack, Angle[] aoit )
  {
    double rpRe = 0.0, rsRe = 0.0, rpIm = 0.0, rsIm = 0.0,
                 tpRe = 0.0, tpIm = 0.0, tsRe = 0.0, tsIm = 0.0;
    FilmStack.Results sres=new FilmStack.Results();
    Complex rp, rs, tp, ts;
    for( int i = 0; i < dec; i++ ) //calculate average
    {
      stack.evaluate( sres, result.getWavelength(), aoit[i] );
      // units below 11 are reflection quantities
      if( sample.getUnit() < 11 )
      {
        rp = sres.getrp(); rs = sres.getrs();
        rpRe += rp.re; rpIm += rp.im;
        rsRe += rs.re; rsIm += rs.im;
      }
      else
      {
        tp = sres.gettp(); ts = sres.getts();
        tpRe += tp.re; tpIm += tp.im;
        tsRe += ts.re; tsIm += ts.im;
      }
    }
    if( sample.getUnit() < 11 )
    {
      // Averaging over 0 points (dec 0) divides by zero and gives NaN values.
      result.setValue( sample.getUnit(), new Complex( rpRe/dec, rpIm/dec ), new Complex( rsRe/dec, rsIm/dec ), sample.getBidrant() );
    }
    else
    {
      result.setValue( sample.getUnit(), new Complex( tpRe/dec, tpIm/dec ), new Complex( tsRe/dec, tsIm/dec ), sample.getBidrant() );
    }
  }

  /**
   * Spreads dec wavelengths evenly across base ± fwhm/2. Example: base 500, fwhm 10, dec 3 gives
   * 495, 500, 505. With dec 1 the single point is the base wavelength.
   */
  private static Wavelength[] makeWavelengths( ElliPt result, double fwhm, int dec, Wavelength blow, Wavelength bhigh )
  {
    Wavelength ret[]=null;
    if (result==null)
        return ret;

    double wlwidth;
    Wavelength base = result.getWavelength();
    ret=new Wavelength[dec];
    wlwidth = dec > 1 ? fwhm / (dec-1) : 0.0; //assume rect slit function
    double base200=base.getValue(Wavelength.ANGSTROM)-(dec > 1 ? fwhm/2 : 0.0);

    for( int i = 0; i < dec; i++ ) //calculate band pass
    {
      ret[i]=new Wavelength(Wavelength.ANGSTROM,base200+i*wlwidth);
      // Points outside [blow, bhigh] are moved to the center wavelength, which gives the center
      // extra weight in the average.
      if( ret[i].lessThan(blow) || bhigh.lessThan(ret[i]) ) //in case that we get out of bounds...
      {
        ret[i].setValue(0,base.getValue(Wavelength.ANGSTROM));
      }
    }
    return ret;
  }

  /**
   * Applies a Monochromator with given bandwith and defines the averge instrument resolution.<BR>
   * It is assumed to be a rectangular band-step function.
   * @param sample sample point replaced by result of calculation
   * @param fwhm ElliPt giving the unit and bidrant of the result
   * @param dec number of evaluation points
   * @param wlwidth width of the wavelength band
   * @param stack sample Filmstack containing the current sample model
   * @param blow lower wavelength boundary
   * @param bhigh upper wavelength boundary
   */
  public static void calcWLAverage( ElliPt sample, ElliPt fwhm, int dec, double wlwidth,
    FilmStack stack, Wavelength blow, Wavelength bhigh )
  {
    double rpRe = 0.0, rsRe = 0.0, rpIm = 0.0, rsIm = 0.0;
    double tpRe = 0.0, tpIm = 0.0, tsRe = 0.0, tsIm = 0.0;
    FilmStack.Results result=new FilmStack.Results();
    Complex rp, rs, tp, ts;
    // The wlwidth argument is used as the full band width here.
    Wavelength ret[]=makeWavelengths(sample, wlwidth, dec, blow, bhigh);
    for( int i = 0; i < dec; i++ ) //calculate average
    {
      stack.evaluate( result, ret[i], sample.getAngle() );
      if( fwhm.getUnit() < 11 )
      {
        rp = result.getrp(); rs = result.getrs();
        rpRe += rp.re; rpIm += rp.im;
        rsRe += rs.re; rsIm += rs.im;
      }
      else
      {
        tp = result.gettp(); ts = result.getts();
        tpRe += tp.re; tpIm += tp.im;
        tsRe += ts.re; tsIm += ts.im;
      }
    }
    if( fwhm.getUnit() < 11 )
    {
      sample.setValue( fwhm.getUnit(), new Complex( rpRe/dec, rpIm/dec ), new Complex( rsRe/dec, rsIm/dec ), fwhm.getBidrant() );
    }
    else
    {
      sample.setValue( fwhm.getUnit(), new Complex( tpRe/dec, tpIm/dec ), new Complex( tsRe/dec, tsIm/dec ), fwhm.getBidrant() );
    }
  }

  /**
   * Applies a Monochromator with given bandwith and defines the averge instrument resolution, as well as the aperture resolution.<BR>
   * It is assumed to be a rectangular band-step function, the aperture step is given by the angle array.
   * @param sample sample point replaced by result of calculation
   * @param fwhm ElliPt giving the unit and bidrant of the result
   * @param dec wavelength number of evaluation points
   * @param wlwidth width of the wavelength band
   * @param stack sample Filmstack containing the current sample model
   * @param aoidec angle of incidence number of evaluation points
   * @param aoit array containing the angle values
   * @param blow lower wavelength boundary
   * @param bhigh upper wavelength boundary
   */
  public static void calcWLAOIAverage( ElliPt sample, ElliPt fwhm, int dec, double wlwidth,
    FilmStack stack, int aoidec, Angle[] aoit, Wavelength blow, Wavelength bhigh )
  {
    double rpRe = 0.0, rsRe = 0.0, rpIm = 0.0, rsIm = 0.0;
    double tpRe = 0.0, tpIm = 0.0, tsRe = 0.0, tsIm = 0.0;
    double rprer = 0.0, rsrer = 0.0, rprem = 0.0, rsrem = 0.0;
    double tprer = 0.0, tsrer = 0.0, tprem = 0.0, tsrem = 0.0;
    FilmStack.Results result=new FilmStack.Results();

    Complex rp, rs, tp, ts;
    Wavelength ret[]=makeWavelengths(sample, wlwidth, dec, blow, bhigh);
    for( int i = 0; i < dec; i++ ) //calculate average
    {
      for( int j = 0; j < aoidec; j++ )
      {
        stack.evaluate( result, ret[i], aoit[j] );
        if( fwhm.getUnit() < 11 ) {
          rp = result.getrp(); rs = result.getrs();
          rpRe += rp.re; rpIm += rp.im;
          rsRe += rs.re; rsIm += rs.im;
        } else {
          tp = result.gettp(); ts = result.getts();
          tpRe += tp.re; tpIm += tp.im;
          tsRe += ts.re; tsIm += ts.im;
        }
      }
      // aperture average for this wavelength
      if( fwhm.getUnit() < 11 ) {
        rprer += rpRe/aoidec;
        rsrer += rsRe/aoidec;
        rprem += rpIm/aoidec;
        rsrem += rsIm/aoidec;
      } else {
        tprer += tpRe/aoidec;
        tsrer += tsRe/aoidec;
        tprem += tpIm/aoidec;
        tsrem += tsIm/aoidec;
      }
      // The sums must be cleared here or the next wavelength's aperture mean would include earlier
      // angles.
      rpRe = 0.0; rsRe = 0.0; rpIm = 0.0; rsIm = 0.0;
      tpRe = 0.0; tpIm = 0.0; tsRe = 0.0; tsIm = 0.0;
    }
    if( fwhm.getUnit() < 11 ) {
      sample.setValue( fwhm.getUnit(), new Complex( rprer/dec, rprem/dec ), new Complex( rsrer/dec, rsrem/dec ), fwhm.getBidrant() );
    } else {
      sample.setValue( fwhm.getUnit(), new Complex( tprer/dec, tprem/dec ), new Complex( tsrer/dec, tsrem/dec ), fwhm.getBidrant() );
    }
  }

}
