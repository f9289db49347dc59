/*
 * Picks and reads measurement data from one of three sources: the file system, the live data
 * server or the database. A view string and three flags record the current source. setView
 * switches sources, listRecords returns record names for the current source, and getMeasurement
 * appends the named record's ElliSpectrum[] to a caller's Vector. File-system access depends on
 * the folder selected in the injected file chooser, falling back to a per-type default folder.
 * Listing a folder stores it in the directory cache, and zip archives with several entries ask the
 * user which data sets to load.
 */
package lordano.ui.controls;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Store.DbManager;
import lordano.core.Store.MeasurementData;
import lordano.io.DataSourceServer;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.InternalFileChooser;
import lordano.utils.SelectionOptionPane;
import lordano.utils.LordaNoException;
import lordano.utils.parse.FileReaderHelper;
import lordano.utils.parse.FileReaderUtil;

public class TFCDataSource {
	
	/**
	 * Values accepted by setView; they are compared with equals.
	 */
	public static final String FILESYSTEM 	= "Filesystem";
	public static final String DATASERVER 	= "Dataserver";
	public static final String DATABASE 	= "Database";
	
	/**
	 * Selects the default folder and the directory cache key used when folders are listed.
	 */
	public static final int SINGLE_MEASUREMENT  = 0;
	public static final int BATCH_MEASUREMENT   = 1;
	public static final int IMAGE_MEASUREMENT   = 2;
	
	/**
	 * listRecords and getMeasurement test these in the order data server, file system, database,
	 * so the first true flag decides the source.
	 */
	protected boolean isFileSystem;
	protected boolean isDatabase;
	protected boolean isDataServer;
	private String view;
	private int measurementType;
	private InternalFileChooser fileChooser;

	public TFCDataSource(int measurementType) {
		this.measurementType = measurementType;
		view = FILESYSTEM;
		isFileSystem = true;
		isDataServer = false;
		isDatabase   = false;
	}

	/**
	 * Both conditions are needed: the server thread must be alive, and its destination must be the
	 * main window's, the same destination ServerDataHandler reacts to.
	 */
	public boolean isDataServerAvailable() {
		if(DataSourceServer.instance().isAlive() && 
				DataSourceServer.instance().getDestination().equals(DataSourceServer.DESTINATION_OPTION_MAIN))
			return true;
		else
			return false;
	}
	
	public void setFileChooser(InternalFileChooser fileChooser) {
		this.fileChooser = fileChooser;
	}

	/**
	 * Returns null for any type other than the three constants.
	 */
	public static String getDefaultDirectory(int measurementType) {
		String result = null;
		switch(measurementType) {
		case SINGLE_MEASUREMENT:
			result = Constants.getMesDirectory();
			break;
		case BATCH_MEASUREMENT:
			result = Constants.getBatchMesDirectory();
			break;
		case IMAGE_MEASUREMENT:
			// Last used image folder, else USER_DIR.
			result = (String) CacheMgr.instance().getCurrentCache().getRecord(Cache.DIRECTORY, "image_dir");
			if(result == null)
				result = Constants.USER_DIR;
			break;
		}
		return result;
	}

	/**
	 * Returns false, leaving the view unchanged, when the name is already current or unknown, or
	 * when the server is unavailable. For example, from FILESYSTEM, setView(DATASERVER) with the
	 * server down returns false and clears isDataServer. Choosing DATASERVER does not clear the
	 * other flags, but the server wins because its flag is tested first.
	 */
	public boolean setView(String view) {
		boolean result = false;
		
		if(!this.view.equals(view)) {
			if(view.equals(DATASERVER)) {
				result = isDataServerAvailable();
				this.isDataServer = result;
			} else if(view.equals(FILESYSTEM)) {
				this.isFileSystem = true;
				this.isDataServer = false;
				this.isDatabase = false;
				result = true;
			} else if(view.equals(DATABASE)) {
				isFileSystem = false;
				isDataServer = false;
				isDatabase = true;
				result = true;
			}
		}
		if(result == true)
			this.view = view;
		return result;
	}

	/**
	 * isAutomated suppresses the server warning dialog and lists the folder directly instead of
	 * showing a selection dialog; the result is null when nothing is found.
	 */
	public String[] listRecords(boolean isAutomated) {
		String[] result = null;	
		if(isDataServer) {		
			if(isDataServerAvailable()) {
				String[] fileNames = null;
				if(DataSourceServer.instance().hasData()) {
					fileNames = DataSourceServer.instance().getNamesArray();
				}
				result = fileNames;
			} else {
				if(isAutomated == false) {
					String[] msgStr = new String[3];		
					msgStr[0] =  "Dataserver is currently not available";
					msgStr[1] =  "Or it is not configured to to provide data current operation";
					msgStr[2] =  "Please check data server configuration and try again";
					Handler.instance().popMessage(msgStr, "Data server problem", "warning");
				}
			}
		} else if(isFileSystem) {
			File[] measFiles = null;
			String dirName = null;
			
			File currentDir = null;
			// A selected folder is used as is; a selected file contributes its parent; with no
			// selection, the per-type default applies.
			if(fileChooser != null)
				currentDir = fileChooser.getSelectedFile();
			
			if(currentDir != null) {
				if(currentDir.isDirectory()) {
					dirName = currentDir.getPath();
				} else {
					dirName = currentDir.getParent();
				}
			}

			if(dirName == null) {
				dirName = getDefaultDirectory(measurementType);
			}
		
			String[] fileNames = null;
			
			if(isAutomated) {
				File mesDir = new File(dirName);
				if(mesDir.exists()) {
					File cDir = mesDir;
					if(cDir.isDirectory() == false) {
			    		cDir = mesDir.getParentFile();
			    	}
					// All entries are listed, subfolders included; a name that is a file is
					// replaced by its parent folder first.
					measFiles = cDir.listFiles();
					
					// Seeding the chooser with this folder lets loadMeasurement later find files
					// by name in the same place.
					if( measFiles != null && measFiles.length > 0 && fileChooser != null) {
						if(fileChooser.getSelectedFile() == null ) {
							fileChooser.setSelectedFile(cDir);
						}
					}
				}
			} else {
				if(isAutomated == false || isAutomated == true)
					measFiles = Handler.instance().listDirectory(dirName, "Selecting Measurement Files", null);
			}
			
			if(measFiles !=null && measFiles.length > 0) {
				// The parent of the first listed entry is cached under the key for the measurement
				// type; image_dir is read back by getDefaultDirectory.
				String parentDir = measFiles[0].getParent();
				switch(measurementType) {
				case SINGLE_MEASUREMENT:
					CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.DIRECTORY, "mes_dir", parentDir);
					break;
				case BATCH_MEASUREMENT:
					CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.DIRECTORY, "batch_mes_dir", parentDir);
					break;
				case IMAGE_MEASUREMENT:
					CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.DIRECTORY, "image_dir", parentDir);	
					break;
				}
				
				fileNames = new String[measFiles.length];
				for(int i=0 ; i<measFiles.length; i++) {
					fileNames[i] = measFiles[i].getName();
				}
			}
			result = fileNames;
		} else if(isDatabase) {
			String[] filmNames = DbManager.instance().getItems("Measurement", null);
			result = filmNames;
		}
		return result;
	}

	/**
	 * Appends one ElliSpectrum[] to elliData on success and returns whether the named record was
	 * loaded from the current source.
	 */
	public boolean getMeasurement(String name, Vector elliData) {
		boolean result = false;
		
		if(isDataServer) {
			boolean isGood = false;
			if(DataSourceServer.instance().isAlive() && DataSourceServer.instance().hasData()) {
				String[] fileNames = DataSourceServer.instance().getNamesArray();
				int index = -1;
				// Exact-name linear search; the first match's position is the index passed to
				// getData(index).
				for(int i=0; i<fileNames.length; i++) {
					if(name.equals(fileNames[i])) {
						index = i;
						break;
					}
				}
				
				if(index == -1) {
					isGood = false;
				} else {
					Object data = DataSourceServer.instance().getData(index);	
					if(data != null) {
						// The server entry is taken to be raw bytes; success requires a non-null,
						// non-empty parsed array.
						ByteArrayInputStream bis = new ByteArrayInputStream( (byte[]) data);
						FileReaderUtil fileReader = new FileReaderUtil();	
						ElliSpectrum[] elliDataTemp = (ElliSpectrum[]) fileReader.readMeasurement(bis);
			
						if(elliDataTemp != null && elliDataTemp.length != 0) {
							isGood = true;
							elliData.add(elliDataTemp);
						}
					}
				}
			} else {
				isGood = false;
			}
			result = isGood;
		} else  if(isFileSystem) {
			result = loadMeasurement(name, elliData);
		} else if(isDatabase) {
			boolean isGood = false;
			MeasurementData mBean = (MeasurementData) DbManager.instance().getItem("Measurement", name);
			if(mBean != null) {
				List<?> dataList = mBean.getData();
				// Only the first list element is used, and success is reported even when that
				// element is null and nothing is appended.
				ElliSpectrum[] elliDataTemp = (ElliSpectrum[]) dataList.get(0);
				if(elliDataTemp != null) {
					elliData.add(elliDataTemp);	
				}
				isGood = true;
			}
			result = isGood;
		}
		return result;
	}
	
	
	/**
	 * For archives with more than one entry, shows every entry name for selection and parses each
	 * chosen, non-blank entry, naming the sample zipName$entry in attribute slot 6. A cancelled
	 * dialog returns true with nothing added. Any exception returns false, keeping spectra already
	 * appended; the archive is closed in finally.
	 */
	private static boolean loadZipFile(File zipFile, Vector elliData) throws IOException { 
		boolean result = true;
		ElliSpectrum[] elliDataTemp = null;
		FileReaderUtil fileReader = new FileReaderUtil();
		
		ZipFile zipFileH = null;
		try {
			zipFileH = new ZipFile(zipFile);
			if(zipFileH.size() > 1) {
				String[] dataSets = null;
				Enumeration<? extends ZipEntry> entries = zipFileH.entries();
				while(entries.hasMoreElements()) { 
					ZipEntry entry = entries.nextElement();
					// ArrayUtils.add creates the array on first use and keeps enumeration order,
					// so the dialog's indices map back to entry names.
					dataSets = (String[]) ArrayUtils.add(dataSets, entry.getName());
				}
				String[] infoMesg = new String[2];
				infoMesg[0] = "Please select measurement data set(s)";
				infoMesg[1] = "From the zip file";
				int[] userSelection = SelectionOptionPane.showMultipleDialog("Measured data selection", infoMesg, dataSets);	
				
				if(userSelection != null) {
					String dataStr = null;
					for(int i=0; i < userSelection.length; i++) {
						ZipEntry entry2 = zipFileH.getEntry(dataSets[userSelection[i]]);
						InputStream stream = zipFileH.getInputStream(entry2);
						// The entry's declared size is cast to int and passed to the reader.
						dataStr = FileReaderHelper.readBigFileToString(stream, false, (int) entry2.getSize(), null);
						dataStr = FileReaderHelper.cleanDataString(dataStr);

						if(StringUtils.isNotBlank(dataStr)) {
							String sampleName =  zipFile.getName() + "$" + dataSets[userSelection[i]];
							elliDataTemp = (ElliSpectrum[]) fileReader.readMeasurement(dataStr, zipFile.getName() + "$" + dataSets[userSelection[i]]);
							elliDataTemp[0].getAttributes().setValue(sampleName, 6);	
							elliData.add(elliDataTemp);
						}
					}
				}
			}
		} catch (Exception ex) {
			result = false;
		} finally {
			if(zipFileH != null) {
				zipFileH.close();
			}
		}
		return result;
	}
	
	/**
	 * A file that fails to open as a zip counts as not single-entry.
	 */
	private static boolean isSingleEntryZip(File file) {
		boolean result = false;
		ZipFile zipFileH = null;
		try 
		{
			zipFileH = new ZipFile(file);
			if(zipFileH.size() == 1) 
				result = true;
    		zipFileH.close();
		} catch(IOException exc) {
			result = false;
		}
		return result;
	}	

	/**
	 * Needs a non-null file chooser; the file is found by exact name in the selected folder or the
	 * folder of the selected file.
	 */
	private boolean loadMeasurement(String name, Vector elliData) {
		boolean result = false;
		ElliSpectrum[] elliDataTemp = null;
		FileReaderUtil fileReader = new FileReaderUtil();
		
		File mesFile = null;
		
		File currentDir = fileChooser.getSelectedFile();
		
		if(currentDir != null) {
	    	if(currentDir.isDirectory() == false) {
	    		currentDir = currentDir.getParentFile();
	    	}
	    	
	    	File[] files = currentDir.listFiles();
	    	
	    	for(int i=0; i< files.length; i++) {
	    		if(name.equals(files[i].getName())) {
	    			mesFile = files[i];
	    			break;
	    		}
	    	}
		}
    	
		if(mesFile == null) {
			return false;
		} else {
			try {

				// Zips with several entries go through the selection dialog; single-entry zips and
				// plain files are read directly by readMeasurement.
				if(FileReaderHelper.isZipFile(mesFile) && !isSingleEntryZip(mesFile)) {
					// The loadZipFile result is returned as the result of this branch.
					result = loadZipFile(mesFile, elliData);
				} else {
					elliDataTemp = (ElliSpectrum[]) fileReader.readMeasurement(mesFile);
		
					if(elliDataTemp != null && elliDataTemp.length != 0) {
						elliData.add(elliDataTemp);
						result = true;
					} 
				}
			} catch(LordaNoException exc)  {
				result = false;
				String[] infoMesg = new String[4];
				infoMesg[0] = "Problem reading meas file " + mesFile.getName();
				infoMesg[1] = exc.getMsg();
				infoMesg[2] = exc.getInfo();
				Handler.instance().popMessage(infoMesg, "Error Reading File", "error");
			} catch(IOException ioexc) {
				result = false;
				String[] infoMesg = new String[2];
				infoMesg[0] = "Problem reading meas file " + mesFile.getName();
				infoMesg[1] = ioexc.getMessage();	
				Handler.instance().popMessage(infoMesg, "Error Reading File", "error");
			}
		}
		return result;
	}

}
