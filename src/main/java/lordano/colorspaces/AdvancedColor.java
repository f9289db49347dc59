package lordano.colorspaces;

/**
 * Computes CIE tristimulus values and the illuminant white point from spectral data, for emissive
 * and reflective samples.
 */
public class AdvancedColor 
  {
	/**
	 * Computes the CIE tristimulus values of emissive spectral data, together with the
	 * white point of the illuminant.
	 *
	 * @param   wavelengths    An array of wavelengths in nm. The first value in this array will
	 *                         be paird with the first spectral value and so on. There must be 
	 *                         a spectral value for each wavelength specified.
	 * @param   spectralValues An array of the spectral data in spectral units.
	 * @param   observer       The observer that determines the color matching functions.
	 * @param   illum          The illuminant used for normalization and the white point.
	 *
	 * @return  Instance of CIEColor that represents the computed tristimulus values.                        
	 */
	public static CIEColor computeEmissiveChromaticity(      double[]  wavelengths,
																										double[]  spectralValues,
																										CIEObserver        observer,
																										Illuminant              illum)
		{
		
			// The observer's wavelength grid is the integration grid, and the input spectrum is
			// resampled onto it. The observer needs at least two wavelengths, and the illuminant
			// values must be index-aligned with that grid, with at least as many entries.
			double[] ocolormatchWL = observer.getWavelengths();

			double[] xbar     = observer.getXBar();
			double[] ybar     = observer.getYBar();
			double[] zbar     = observer.getZBar();
			
			//
			// interpolate spectrum
			//
			
			double[] ispectralData;
			NumericalMethods nm = new NumericalMethods();
			// Linear interpolation onto the observer grid, so the input wavelengths need not match
			// it.
			ispectralData = nm.linearSpline(wavelengths,spectralValues,ocolormatchWL);

			//
			// Sum the spectral data and the illuminant data weighted by the color matching functions.
			// The illuminant Y sum is used as the normalizing scalar.
			//
			
			double sumSx = 0.0;
			double sumSy = 0.0;
			double sumSz = 0.0;
			
			double sumIx = 0.0;
			double sumIy = 0.0;
			double sumIz = 0.0;

			double deltaWL;
			
			double[] de = illum.getValues();

			// Integration weights: each interior point uses half the distance between its
			// neighbours, and each endpoint uses the spacing to its one neighbour. On a 380, 385,
			// 390 grid every weight is 5.
			for (int counter=0;counter<ocolormatchWL.length;counter++)
					{
						if (counter == 0)
								{
									// first entry
									deltaWL = ocolormatchWL[1]-ocolormatchWL[0];
								}
							else if (counter < (ocolormatchWL.length-1))
								{
									// an interior wavelength
									deltaWL = (ocolormatchWL[counter+1]-ocolormatchWL[counter-1])/2.;
								}
							else 
								{
								//last entry
									deltaWL = ocolormatchWL[ocolormatchWL.length-1]-ocolormatchWL[ocolormatchWL.length-2];
								}
						sumSx = sumSx+ispectralData[counter]*xbar[counter]*deltaWL;
						sumSy = sumSy+ispectralData[counter]*ybar[counter]*deltaWL;
						sumSz = sumSz+ispectralData[counter]*zbar[counter]*deltaWL;

						// illuminant

						sumIx = sumIx+de[counter]*xbar[counter]*deltaWL;
						sumIy = sumIy+de[counter]*ybar[counter]*deltaWL;
						sumIz = sumIz+de[counter]*zbar[counter]*deltaWL;
					}
			
			//
			// scale so that the illuminant has Y = 100
			//
			
			double X; 
			double Y; 
			double Z;
			double wX; 
			double wY; 
			double wZ;
			
			// The result is normalised so that the illuminant white has Y = 100. For example,
			// sumIy 50 and sumSy 25 give Y = 50. An all-zero illuminant Y sum returns all zeros
			// instead of dividing by zero.
			if (0.0!=sumIy)
				{
					X = 100.*sumSx/sumIy;
					Y = 100.*sumSy/sumIy;
					Z = 100.*sumSz/sumIy;
					
					wX = 100.*sumIx/sumIy;
					wY = 100.*sumIy/sumIy;
					wZ = 100.*sumIz/sumIy;
				}
			else
				{
					X = 0.;
					Y = 0.;
					Z = 0.;		

					wX = 0.;
					wY = 0.;
					wZ = 0.;	
				}
			
			// The original, uninterpolated wavelengths and values are stored in the result, not
			// the resampled ones.
			return new CIEColor(X, Y, Z, wX, wY, wZ, wavelengths, spectralValues, observer, illum);
		}

	
		/**
		 * Computes the reflective chromaticity.
		 *
		 * @param wavelengths  Wavelengths of the reflective spectral values.
		 *
		 * @param spectralValues  Reflective spectral values in percent.
		 *
		 * @param o  Tristimulus observer.
		 *
		 * @param illuminant  Type of illuminant.
		 *
		 * @return CIEColor with the tristimulus values and the white point
		 *
		 * @throws IllegalArgumentException if the observer and illuminant wavelengths do not match.
		 */
	 public static CIEColor computeReflectiveChromaticity( double[] wavelengths,
																								double[] spectralValues,
		                                            CIEObserver o,
		                                            Illuminant illuminant)
			{
				double[] xbar   = o.getXBar();
				double[] ybar   = o.getYBar();
				double[] zbar   = o.getZBar();
				double[] ocolormatchWL = o.getWavelengths();

				double[] illm     = illuminant.getWavelengths();
				double[] de       = illuminant.getValues();	

				
				//
				// interpolate reflective data
				//
				

				double[] ispectralData = NumericalMethods.linearSpline(wavelengths,ArrayMath.divideConstant(spectralValues,100.0),ocolormatchWL);
				
				

				//
				// Checks.
				//

				for (int i=0;i<((illm.length<ocolormatchWL.length) ? illm.length:ocolormatchWL.length);i++)
						{
							if (illm[i]!=ocolormatchWL[i])
								{
									throw new IllegalArgumentException("Tristimulus and illuminant wavelengths do not match ("+
											illm[i]+" != "+ocolormatchWL[i]+")");
								}
						}


				
				//
				// scale so that the illuminant has Y = 100
				//
				
				double sumIx 		= 0.0;
				double sumIy		= 0.0;
				double sumIz		= 0.0;
			
				double sumIxs 	= 0.0;
				double sumIys		= 0.0;
				double sumIzs		= 0.0;


				double deltaWL;

				// The same end and midpoint weights are used as in the emissive case.
				for (int counter=0;counter<ocolormatchWL.length;counter++)
						{
							if (counter == 0)
									{
										// first entry
										deltaWL = ocolormatchWL[1]-ocolormatchWL[0];
									}
								else if (counter < (ocolormatchWL.length-1))
									{
										// an interior wavelength
										deltaWL = (ocolormatchWL[counter+1]-ocolormatchWL[counter-1])/2.;
									}
								else 
									{
									//last entry
										deltaWL = ocolormatchWL[ocolormatchWL.length-1]-ocolormatchWL[ocolormatchWL.length-2];
									}


							// The reflected light at each wavelength is reflectance times
							// illuminant power, weighted by the matching function.
							sumIxs = sumIxs+ispectralData[counter]*de[counter]*xbar[counter]*deltaWL;
							sumIys = sumIys+ispectralData[counter]*de[counter]*ybar[counter]*deltaWL;
							sumIzs = sumIzs+ispectralData[counter]*de[counter]*zbar[counter]*deltaWL;

							sumIx = sumIx+de[counter]*xbar[counter]*deltaWL;
							sumIy = sumIy+de[counter]*ybar[counter]*deltaWL;
							sumIz = sumIz+de[counter]*zbar[counter]*deltaWL;
						}

				
				double X;
				double Y;
				double Z;
				double wX;
				double wY;
				double wZ;

				// As in the emissive case, white Y is 100 and a zero illuminant sum gives all
				// zeros. A 100% flat reflector yields X, Y and Z equal to the white point.
				if (0.0!=sumIy)
					{

						X	=	100.*sumIxs/sumIy;
						Y	=	100.*sumIys/sumIy;
						Z	=	100.*sumIzs/sumIy;			

						wX	=	100.*sumIx/sumIy;
						wY	=	100.*sumIy/sumIy;
						wZ	=	100.*sumIz/sumIy;					
					}
				else
					{
						X = 0;
						Y = 0;
						Z = 0;		

						wX = 0;
						wY = 0;
						wZ = 0;	

					}


				return new CIEColor(X, Y, Z, wX, wY, wZ, wavelengths, spectralValues, o, illuminant);
			}
  }
