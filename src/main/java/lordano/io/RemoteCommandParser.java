/*
 * Parses one text command from a remote instance, applies it to a film stack, and records what the
 * caller must do next. parseCommandString handles the blocks in a fixed order: Filmstack,
 * Parameter, Calculation, Log, Cache and Memory. That order lets parameter edits act on a stack
 * that was just loaded. The caller then reads the result through the getters. Any failure is
 * logged and sent back through DataSourceServer as an error string, and the method returns false;
 * edits made before the failure stay applied. Flags are set only when their block appears and are
 * never cleared, so a reused parser keeps earlier values.
 */
package lordano.io;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.Material;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class RemoteCommandParser implements RemoteCommandDefinition
{
	private Category logger = Category.getInstance(RemoteCommandParser.class.getName());
	
	// current filmstack and internal flags
	private FilmStack filmStack;
	/**
	 * All default to false, and each is written only when its block is present in a command.
	 */
	private boolean startCalculation;
	private boolean logged;
	private boolean cached;
	private boolean cacheClear;
	private boolean memoryRequest;
	private String requestId;
	private boolean fitDataPresent;
	
	/**
	 * The last string passed to parseCommandString; getFitDataRequest reads from it, so it only
	 * works after parsing.
	 */
	private String command;
	
	/**
	 * fl may be null; a command must then load a stack through a Filmstack Name field before
	 * parameters or layers are touched.
	 */
	public RemoteCommandParser(FilmStack  fl,  String requestId)
	{
		filmStack = fl;
		this.requestId = requestId;
	}
	
	
	public FilmStack getFilmstack()
	{
		return filmStack;
	}
	
	public boolean isStartCalculation()
	{
		return startCalculation;
	}
	
	public boolean isLogged()
	{
		return logged;
	}
	
	public boolean isCached()
	{
		return cached;
	}
	
	public boolean isCacheClear()
	{
		return cacheClear;
	}
	
	public boolean isMemoryRequest()
	{
		return memoryRequest;
	}
	

	/**
	 * used only if fit data present
	 */
	public int getFitDataRequest()
	{
		// Returns the integer between the '=' following $FitData$ and the next ';', for example 3
		// for "$FitData$=3;". It returns 0 when fit data was not flagged or the text is not an
		// integer. The flag is set only while a Calculation block is parsed.
		int ret = 0;
		if (fitDataPresent)
		{
			int ptIx = command.indexOf(FIT_DATA);
			int equInd = command.indexOf(EQUAL, ptIx);
			if (equInd!=-1)
			{
				String numToParse = command.substring(equInd+1, command.indexOf(SEMICOLON,equInd));
				if (StringUtils.isNotBlank(numToParse) && UtilsLeo.isIntegerString(numToParse))
					ret = (int) UtilsLeo.stringToDouble(numToParse);
			}
		}
		
		return ret;
	}
	
	
	public boolean parseCommandString(String data) 
	{
		boolean success = true; // return value
		this.command = data;
		
		
		try
		{
			
			// Runs first so that any stack loaded here is the one the Parameter blocks below
			// modify.
			if (StringUtils.contains(data, FILMSTACK_TAG))
			{
				applyFilmstack(data);	
			}
			
			if (StringUtils.contains(data, PARAMETER_TAG))
			{
				String commandStr = data;
				int startIx;
				
				
				// should be there always at this stage
				while ((startIx=StringUtils.indexOf(commandStr,PARAMETER_TAG))!=-1)
				{
					// Each pass cuts the string just past the tag, so the next search finds the
					// following Parameter block, and blocks apply in order.
					commandStr = commandStr.substring(startIx+PARAMETER_TAG.length());
					int endIx = commandStr.indexOf(SEMICOLON);
					
					// A block without a ';' makes substring throw here, outside the inner try; the
					// outer handler still reports it as a format error.
					String parStr= commandStr.substring(0,endIx);
					try
					{
						
						
						Parameter cP = null;
						
						// split
						String[] splitRes = StringUtils.split(parStr, COLON);
						
						
						// Fields apply left to right. An unknown Name makes cP null and ends the
						// block without an error. Value before Name also ends it, while Unit or a
						// constraint before Name throws NullPointerException, which becomes a
						// CommandParsingException.
						for (int i=0; i<splitRes.length;i++)
						{
							String[] parFields = StringUtils.split(splitRes[i],'=');
						
							if (parFields[0].equals(NAME))
							{
								cP = filmStack.getParameterByName(parFields[1], true);  // get parameter name
								if (cP==null) break;
							}else
								if (parFields[0].equals(VALUE))
								{
									double val = UtilsLeo.stringToDouble(parFields[1]);
									if (cP!=null)
										cP.setValue(val);	// value parameter name
									else break;
								}else
									if (parFields[0].equals(UNIT))
									{
										cP.setUnit((int) UtilsLeo.stringToDouble(parFields[1]));
									}else
										if (parFields[0].equals(MIN_CONSTRAINT))
										{
											cP.setConstraintMin(UtilsLeo.stringToDouble(parFields[1]));
										}else
											if (parFields[0].equals(MAX_CONSTRAINT))
											{
												cP.setConstraintMax(UtilsLeo.stringToDouble(parFields[1]));
											}else if (parFields[0].equals(DISPLAYED))
											{
												// Boolean.valueOf is true only for "true", ignoring
												// case; any other text gives false.
												if (Boolean.valueOf(parFields[1]))
													cP.setDisplayed(true);
												else
													cP.setDisplayed(false);
											}else if (parFields[0].equals(CALCULATED))
											{
												if (Boolean.valueOf(parFields[1]))
													cP.setCalculate(true);
												else
													cP.setCalculate(false);
											}
						}		
						
						
					}catch(Throwable ex)
					{
						
						logger.error("Problem parsing parameter block:"+parStr);
						throw new CommandParsingException(ex.getMessage(),"Problem parsing parameter block:"+parStr);
					}
					
					
				}
				
				
			}
			
			if (StringUtils.contains(data,CALCULATION_TAG))
			{
				// Example: "$Calculation$isCalculated=true;" sets startCalculation; any other key
				// is ignored.
				int ix = data.indexOf(CALCULATION_TAG);
				int end = data.indexOf(SEMICOLON,ix);
				String cmd = data.substring(ix+CALCULATION_TAG.length(), end);
				
				
				try
				{
					// here calculation can be requested
					String[] spl = StringUtils.split(cmd,EQUAL);
					if (spl[0].equals(CALCULATED)) startCalculation = Boolean.valueOf(spl[1]).booleanValue();
					
					
				}catch(Throwable ex)
				{	
					throw new CommandParsingException("Cannot parse the Calculate block ", ex.getMessage());
				}
				
				// Checked only inside the Calculation branch, so $FitData$ without a Calculation
				// block leaves the flag unchanged.
				fitDataPresent = StringUtils.contains(data, FIT_DATA); 
				
				}
				
				if (StringUtils.contains(data,LOG_TAG))
				{
					int ix_log = data.indexOf(LOG_TAG);
					int end_log = data.indexOf(SEMICOLON,ix_log);
					String cmd_log = data.substring(ix_log+LOG_TAG.length(), end_log);
				
				
					try
					{
						// here logging can be requested
						String[] spl = StringUtils.split(cmd_log,EQUAL);
						if (spl[0].equals(LOG)) logged = Boolean.valueOf(spl[1]).booleanValue();
					}catch(Throwable ex)
					{	
						throw new CommandParsingException("Cannot parse the log block ", ex.getMessage());
					}
				
				}
				
				if (StringUtils.contains(data,CACHE_TAG))
				{
					int ix_cmd = data.indexOf(CACHE_TAG);
					int end_cmd = data.indexOf(SEMICOLON,ix_cmd);
					// Passes the block content, for example "isCached=true:isCacheCleared=false",
					// on without the tag and ';'.
					parseCacheBlock(data.substring(ix_cmd+CACHE_TAG.length(), end_cmd));
				
				}
				
				// check if this is report of available memory
				if (StringUtils.contains(data, MEMORY_TAG))
				{
					memoryRequest = true;
				}
				
		
		}catch(CommandParsingException ex)
		{
			logger.error("Exception parsing transmission command", ex);
			success = false;
			
			//	return an error to the remote computer
			DataSourceServer.instance().addResults(ResultsMessageCreator.createErrorDataString(requestId, RemoteCommandDefinition.TRANSMISSION_FORMAT_ERROR, ex.getFlatMessageDesc()));
		}
		catch(Throwable th)
		{
			logger.error("Exception parsing transmission command", th);
			success = false;
			//	return an error to the remote computer
			DataSourceServer.instance().addResults(ResultsMessageCreator.createErrorDataString(requestId, RemoteCommandDefinition.TRANSMISSION_FORMAT_ERROR, th.getMessage()));
		}
		
		return success;
	}
	
	/**
	 * "25_X" gives 25 nm of material X; a value without '_' is used whole as the material name,
	 * with DEFAULT_THICKNESS. Returns null when the database has no such material, and wraps any
	 * other failure in CommandParsingException.
	 */
	private static Layer parseLayer(String fieldStr)
	{
		Homogen homo = null;
		double value = DEFAULT_THICKNESS ;
		String layerName = fieldStr;
		
				
		try
		{
		   	if (fieldStr.indexOf(UNDERSCORE)!=-1)
		   	{
		   		String[] layerSplit = StringUtils.split(fieldStr,UNDERSCORE);
		   		value = UtilsLeo.stringToDouble(layerSplit[0]);
		   		layerName = layerSplit[1];
		   	}
			
			Material m;
		   	
			
			
			if ((m=((Material) DbManager.instance().getItem("Material",layerName)))!=null)
			{
				homo = new Homogen(m, value); // physical thickness in nm!!!	
				
			}
			
		}catch(Throwable th)
		{
			throw new CommandParsingException("Cannot get layer: "+fieldStr, th.getMessage());
		}
	
		return homo;
	}
	
	private void parseCacheFlag(String cmd)
	{
		// Keys other than the two cache flags are ignored, and when a key repeats, the last value
		// wins.
		String[] splitCmd = StringUtils.split(cmd, EQUAL);
		if (splitCmd[0].equals(CACHE))
			cached = Boolean.valueOf(splitCmd[1]);
		else
			if (splitCmd[0].equals(CACHE_CLEAR))
				cacheClear = Boolean.valueOf(splitCmd[1]);
		
	}
	
	private void parseCacheBlock(String cmd)
	{
		
		if (cmd.indexOf(COLON)!=-1)
		{
			String[] colSpl = StringUtils.split(cmd,COLON);
			for (int i=0; i<colSpl.length;i++)
			{
				parseCacheFlag(colSpl[i]);
			}
		}else
			parseCacheFlag(cmd);
		
	}
	
	
	/**
	 * Removes all whitespace, then applies the fields in order, so a Name field should come before
	 * layer edits that are meant for the loaded stack.
	 */
	private FilmStack applyFilmstack(String data)
	{	
		int ix = data.indexOf(FILMSTACK_TAG);
		int end = data.indexOf(SEMICOLON,ix);
		String filmstackStr = data.substring(ix+FILMSTACK_TAG.length(), end);
		filmstackStr = StringUtils.deleteWhitespace(filmstackStr);
		
		// fields are separated with a COLON sign
		String[] fieldSplitRes = StringUtils.split(filmstackStr, COLON);
		
		String[] fields = null;
		FilmStack fl = filmStack;
		
		for (int j=0; j<fieldSplitRes.length;j++)
		{
			
				Layer fsLayer = null;
				// split each field by "=" sign
				fields = StringUtils.split(fieldSplitRes[j], EQUAL);
			
				if (fields[0].equals(NAME))
				{
					
					// first check if this filmstack is not already loaded, otherwise, get it fron database
					
					if ( (filmStack!=null) && (filmStack.getName().equals(fields[1]))) continue;
					
					
					
						String name = fields[1];
						FilmStack oldFl = fl;
						// On success both fl and the field switch to the loaded stack; on failure
						// the current stack stays and parsing stops with an exception.
						fl = (FilmStack) DbManager.instance().getItem("Filmstack", name);
						if (fl==null){
							fl = oldFl;							// use old if the new is null
							logger.error("Filmstack: "+fields[1]+" was not found in the database");
							throw new CommandParsingException("Cannot get filmstack", "Filmstack: "+fields[1]+" was not found in the database");
						}else
						{
							filmStack = fl;
							
						}
					
					
					
				} else if (fields[0].equals(RESET))
				{
					// Compares the exact string "true", case-sensitive, unlike the Boolean.valueOf
					// checks elsewhere.
					if (fields[1].equals(Boolean.toString(true)))
					{
						fl.resetDisplayCalcParameters();
					}
								
				}else if (fields[0].equals(ADD_LAYER))
				{
					
					
					fsLayer =  parseLayer(fields[1]);
					if ((fsLayer==null) || (filmStack==null)) 
					{
						throw new CommandParsingException("Cannot add the layer", fields[0]+" "+fields[1]);
					
					}
						
					
				
					fl.addLayer(fsLayer);
						
				}else if (fields[0].equals(ADD_REPEAT_LAYER))
				{
					// The value counts from 1, so repeatLayer=3 clones the layer at index 2 and
					// appends it. Values that give index 0 or an index at or past the layer count
					// are ignored without an error.
					int repeat_n = (int) UtilsLeo.stringToDouble(fields[1])-1;
					
					
					// all repetitions are indexed from the second layer(first layer to repeat)
					if ((repeat_n>0) && (repeat_n<fl.getNumLayers()))
					{
						fsLayer = fl.getLayer(repeat_n);
						
						if (fsLayer!=null)
						{
							
								try
								{
									// clone the layer
									fl.addLayer((Layer) fsLayer.clone());
								}catch(CloneNotSupportedException ex)
								{
									// this should have never happened
									logger.error("This should have never happened", ex);
									throw new CommandParsingException(ex.getMessage(), "Cloning the layer");
								}
								
							
							
						}
					}
						
						
				
				}
				
			
		}
		
		return fl;
	
	}
	
	
	/**
	 * Only configures logging and builds a parser with no stack; nothing is parsed.
	 */
	public static void main(String[] args)
	{
	
		
		// set up logger terminal
		Handler.instance().configureLog();
		
		
		
		new RemoteCommandParser(null, "test");
	}

}
