/*
 * Writes a MappingResults to a text file and reads one back, using the text form made by
 * exportTextData and parsed by importTextData. Saving never throws: it logs a warning or error and
 * returns false. Loading returns null when there is no file, and throws LordaNoException when
 * reading, the tag check or parsing fails.
 */
package lordano.mapping;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.LordaNoException;
import lordano.utils.parse.FileReadException;
import lordano.utils.parse.FileReaderHelper;

public class MappingResultsHandler 
{
	private final static Category logger = Category.getInstance( MappingResultsHandler.class.getName() );

	public static boolean saveMappingResults( MappingResults mapResult, File resultFile)
	{
		boolean success = true;
		String d = null;
		FileWriter fw = null;
		// Null or empty results are refused before the file is touched, so an empty file is never
		// written.
		if( mapResult != null && !mapResult.isEmpty() )
		{
			if( resultFile != null)
			{
				d = mapResult.exportTextData();
				
				try{
					// The false flag opens the file in overwrite mode, so an existing file is
					// replaced rather than appended to.
					fw = new FileWriter(resultFile.getPath(), false);
					fw.write(d);
					fw.flush();
				}catch( IOException e)
				{
					logger.error( "Problem during saving of mapping data", e);
					success = false;
				}catch( Exception e)
				{
					logger.error( "Exception occur during saving of mapping data", e);
					success = false;
				} finally {
					try{
						// Closing in finally releases the writer even when write fails; an error
						// from close itself is ignored and does not change the result.
						if( fw != null) fw.close (); 
					} catch(Exception ex ){}
				}
			} else 
			{
				logger.warn("Results file was not found - cannot save mapping results");
				success = false;
			}
		} else
		{
			logger.warn("No data was found - mapping results is empty");
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Returns null when the file is null or does not exist. It throws LordaNoException when reading
	 * fails, the tag is absent or importTextData could not parse all of the data.
	 */
	public static MappingResults loadMappingResults( File resultFile)
	{
		MappingResults mapResult = null;
		String data = null;
		
		// check for file presence
		if( resultFile != null && resultFile.exists() )
		{
			try{
				data = FileReaderHelper.readFileToString(resultFile);
			} catch(FileReadException ex )
			{
				logger.error( "Problem reading mapping file", ex);
				throw new LordaNoException( "Problem reading file: " + resultFile.getName(), ex.getMessage(), 
						"Please check log for details"); 
			}
			
			// check if data was loaded and if it is a real mapping data
			if( StringUtils.isBlank(data) || data.indexOf( MappingResults.MAPPING_FILE_TAG ) == -1 )
			{
				// Text without MAPPING_FILE_TAG anywhere in it is refused before parsing, so it
				// never reaches importTextData.
				throw new LordaNoException( "Problem loading mapping data from file: " + resultFile.getName(), 
						 " Data is not recognized as a mapping results", "The tag: " + MappingResults.MAPPING_FILE_TAG + " is not present");
			}
			else
			{ // parse mapping file and load it
				mapResult = new MappingResults();
				try{
					// importTextData signals failure by returning false, not by throwing, so a
					// false result is raised here and ends in the same LordaNoException as any
					// other parse error.
					if( !mapResult.importTextData(data))
						throw new IllegalArgumentException("Mapping data is malformed");
				} catch( Exception ex )
				{
					logger.error( "Problem parsing mapping file", ex); 
					throw new LordaNoException( "Problem parsing mapping results from file: " + resultFile.getName(),
							ex.getMessage(), "Please check log for details");
				}
			}
		}
		
		return mapResult;
	}
	
	
}
