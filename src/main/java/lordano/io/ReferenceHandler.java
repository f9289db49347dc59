/*
 * Saves a list of measurement points together with a film stack snapshot to a file, reads them
 * back, and uses them to set another film stack's parameters for a given position. Both the point
 * list and the film stack travel inside one serialized DynamicData object, so a loaded file
 * restores both. A LOADER reads the file in its constructor. A SAVER starts with an empty list,
 * which the caller fills through addPoint and setFilmstack before calling saveData.
 * updateFilmstack looks up the position in the point list and either copies that point's
 * parameters or linearly interpolates them from its neighbours.
 */
package lordano.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.TableSearch;

public class ReferenceHandler
{
	private static Category logger = Category.getInstance(ReferenceHandler.class.getName());
	
	/**
	 * Mode codes for the constructor; any value other than LOADER behaves as a saver.
	 */
	public final static int LOADER = 0;
	public final static int SAVER = 1;
	
	private int type;
	
	private File file;

	private FilmStack filmStack;
	
	/**
	 * Holds MeasurementPtInf objects. In loader mode it is the list read from the file; in saver
	 * mode it is the new ArrayList that addPoint appends to.
	 */
	protected List m_data;
	/**
	 * Built from m_data on the first updateFilmstack call and kept afterwards, so points added
	 * later are not part of it.
	 */
	private TableSearch tableSearch;
	
	/**
	 * In loader mode the data is read here, so a constructed loader either holds the file's data
	 * or the constructor has thrown LordaNoException.
	 */
	public ReferenceHandler(int type, File f)
	{
		this.type = type;
		file = f;

		if (type==LOADER)
		{
			if (! loadData()) 
				throw new LordaNoException("ReferenceHandler loader", "Problem loading reference data", "Please check log file for more information");
		}else
		{
			m_data = new ArrayList();
		}
	}
	
	
	public void  setFilmstack(FilmStack filmStack)  
	{
		try
		{
			// Keeps a clone rather than the caller's instance; if cloning throws
			// CloneNotSupportedException, the previous film stack stays in place.
			this.filmStack = (FilmStack) filmStack.clone();
			
		}catch(CloneNotSupportedException ex)
		{
			
		}
	
		
		
	}
	
	public FilmStack getFilmStack()
	{
		return filmStack;
	}
	
	
	public File getFile()
	{
	    return file;
	}
	
	public int getType()
	{
		return type;
	}
	
	public List  getCalculatedData()
	{
		return m_data;
	}
	
	private boolean loadData()
	{
		boolean res = true;
		
		// A missing file shows a warning through Handler and skips reading; the false result makes
		// the constructor throw.
		if (!file.exists())
		{
			String[] messageArr = new String[] { "Unable to load", "No calibration file found", null };
			Handler.instance().popMessage(messageArr, "No File found", "warning");
			res =  false;
		}
		
		if (res)
		{
			try
			{
				FileInputStream dataStream = new FileInputStream(file);
				ObjectInputStream data = new ObjectInputStream(dataStream);
		
				// The file must hold exactly one DynamicData, the same shape saveData writes; any
				// read or cast failure is logged and reported as false.
				DynamicData internalData = (DynamicData) data.readObject();
				m_data = internalData.getData(); 
				filmStack = internalData.getFilmstack();
				
						
				dataStream.close();
								
			}catch(FileNotFoundException ex)
			{
				logger.error("Calibration file is not found- cannot load", ex);
				res = false;
			}catch(IOException ex)
			{
				logger.error("Problem loading calibration", ex);
				res = false;
			}catch(ClassNotFoundException ex)
			{
				logger.error("Class loading problem- this should never happen", ex);
				res = false;
			}
			
		}
		
		return res;
	}
	
	public void addPoint(MeasurementPtInf pt)
	{
		m_data.add(pt);
	}
	
	
	
	public boolean saveData()
	{
		boolean res = true;	
		try
		{
			File tmpFile = null;
			// An existing file is first renamed to its path plus "_tmp" (for example ref.dat to
			// ref.dat_tmp), and that copy is deleted only after the new write has closed; if
			// writing throws, the _tmp file remains on disk.
			if (file.exists())
			{
				String fileName = file.getPath();
				tmpFile = new File(file.getPath()+ "_tmp");
				file.renameTo(tmpFile);
				file = new File(fileName);
			}
			
			FileOutputStream dataStream = new FileOutputStream(file);
			ObjectOutputStream data = new ObjectOutputStream(dataStream);
			
			data.writeObject(new DynamicData(m_data,filmStack));
						
			dataStream.close();
			
			if (tmpFile!=null)
			{
				tmpFile.delete();
			}
			
					
		}catch(FileNotFoundException ex)
		{
			logger.error("Specified file - cannot be created", ex);
			res = false;	
		}catch(IOException ex)
		{
			logger.error("Problem saving results file", ex);
			res = false;
		}catch(Throwable th)
		{
			logger.error("Unknown problem saving results data", th);
		}

		
		return res;
	}
	
	
	/**
	 * The search key is MeasurementPt(x, y, 0L), and only x is used to weight the interpolation.
	 */
	public void updateFilmstack(FilmStack fl, int x, int y, int z)
	{
		// do interpolation
		if (tableSearch==null)
		{
			tableSearch = new TableSearch(m_data);
		}
		
		MeasurementPt pt = new MeasurementPt(x, y, 0L);
		
		
		int ix = tableSearch.search(pt);
		MeasurementPtInf validPt = null;
		
		// Clamps the search result into 0..size-1, so a position before the first or past the last
		// point uses that end point; with an empty list, get(0) throws IndexOutOfBoundsException.
		if (ix<0) ix=0;
		else
			if (ix>m_data.size()-1) ix = m_data.size()-1;
		
		validPt = (MeasurementPtInf) m_data.get(ix);
		 
		
		// here we do a linear interpolation
		Parameter[] pars;
		// Interpolates only when the found point is not equal to the key and is not at either end,
		// using the points at ix-1 and ix+1. Example: x_0=10, x_1=30, x=15 gives interp 0.25, so
		// values 2 and 6 give 2+0.25*4=3.
		if (!validPt.equals(pt) && (ix!=0) && (ix!=m_data.size()-1) )
		{
			int xp = x;
			
			MeasurementPtInf validPt_0 = (MeasurementPtInf) m_data.get(ix-1);
			MeasurementPtInf validPt_1 = (MeasurementPtInf) m_data.get(ix+1);
			int x_0 = validPt_0.getX();
			int x_1 = validPt_1.getX();

			
			double interp = (((double)(xp-x_0))/((double)(x_1-x_0)) );
			
			Parameter[] parsA =  validPt_0.getCalcParameters();
			Parameter[] parsB =  validPt_1.getCalcParameters();
			
			pars = new Parameter[parsA.length];
			 
			
			for (int i=0;i<parsA.length;i++)
			{
				double cVal1 = parsA[i].getValue()+ interp*(parsB[i].getValue()-parsA[i].getValue());
				double cVal2 = parsA[i].getValue2()+ interp*(parsB[i].getValue2()-parsA[i].getValue2());
				 
				 
				
				// fit parameter is a combination of two parameters only from validPt_0 and validPt_1
				pars[i] = new Parameter(parsA[i].getName());
				// The new parameter copies everything from the first neighbour, then only the two
				// values are replaced; the correction coefficient also comes from that neighbour.
				pars[i].copyFrom(parsA[i]);
					
				pars[i].setValue(cVal1);
				pars[i].setValue2(cVal2);
				
				pars[i].setCorrectionCoeff(parsA[i].getCorrectionCoeff());
			}
			
		}else
		{
			pars = validPt.getCalcParameters();	// no interpolation
		}
		
		// iterate through parameters and copy into specified filmStack
		for (int i = 0;i<pars.length;i++)
		{
		    // Writes corrected values into the target parameter and sets its coefficient to 1.0,
		    // because the correction is already folded into the written values.
		    Parameter p = fl.getParameterByName(pars[i].getName(), true);
            p.setValue(pars[i].getCorrectedValue());           // here we have a calc coefficient
            p.setValue2(pars[i].getCorrectedValue2());        
            p.setCorrectionCoeff(1.0);
		}
		
	}
	
}
