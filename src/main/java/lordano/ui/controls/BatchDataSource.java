/*
 * Reads batch measurement records from either the local file system or the DataSourceServer
 * singleton, depending on which view is active. selectView or setView sets the two view flags.
 * listRecords then returns either the server's name list or, through batchListDirectory, the names
 * of the files it stores in m_files. getMeasurement reads by an index into that same list, so
 * listRecords must run before any file-system read by index. Parsed measurements are appended to
 * the caller's Vector, and the record name is returned.
 */
package lordano.ui.controls;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.io.DataSourceServer;
import lordano.io.TransmissionData;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.Sorter;
import lordano.utils.LordaNoException;
import lordano.utils.parse.FileReaderUtil;

/**
 * Encapsulates data retrieval logic for Batch Panel
 */
public class BatchDataSource {
  /**
   * Filled and sorted by batchListDirectory; file-system indexes passed to getMeasurement refer to
   * positions in this sorted array, matching the order of the names listRecords returned.
   */
  private File[] m_files;
  /**
   * setView keeps this flag and m_dataServerView opposite; the object starts in the file-system
   * view.
   */
  private boolean m_fileSystemView = true;
  private boolean m_dataServerView;

  public static final String FILESYSTEM = "Filesystem";
  public static final String DATASERVER = "Dataserver";

  /**
   * The server counts as available only when it is alive and its destination equals the batch
   * option.
   */
  public boolean isDataServerAvailable(){
    if(!(DataSourceServer.instance().isAlive() &&
        DataSourceServer.instance().getDestination().equals(
        DataSourceServer.DESTINATION_OPTION_BATCH))){
      return false;
    }
    else {
      return true;
    }
  }

  public String getCurrentViewName(){
    String view_name = FILESYSTEM;
    if(m_dataServerView){
      view_name = DATASERVER;
    }
    return view_name;
  }

  /**
   * With the server available, a dialog offers both sources; a returned option of 0 selects the
   * file system and any other value selects the data server. Returns false only when the data
   * server was chosen but setView then found it unavailable; without a server the file system is
   * selected with no prompt.
   */
  public boolean selectView() {
    // if data server present -- ask user which view to use
    boolean switched = true;
    if(isDataServerAvailable()){
      String[] messages = new String[]{
        "Please select the data source",
        "The data can be loaded either from the file system",
        "Or DataServer. Data server records is updated as new data received",
        "Data source selection can be changed at any time"
      };
      String[] options = new String[]{"File System", "Data Server"};
      switch(Handler.instance().popOptionDialog(messages,
        "Data source selection", "info", options, options[1])){
        case 0: setView(FILESYSTEM); break;
        default: switched = setView(DATASERVER); break;
      }
    }
    else {
       setView(FILESYSTEM);
    }
    return  switched;
  }

  /**
   * Asking for the data server when it is unavailable selects the file-system view and clears
   * m_dataServerView, so later calls read from the file system. Any other string
   * selects the file system.
   */
  public boolean setView(String source){
    boolean available;
    if(source.equals(DATASERVER)){
      available = isDataServerAvailable();
      m_dataServerView = available;
      m_fileSystemView = !available;
    }
    else {
      available = true;
      m_fileSystemView = available;
      m_dataServerView = false;
    }
    return  available;
  }

  public boolean isFileSystemView(){
    return m_fileSystemView;
  }

  /**
   * In server view, data is read only if the server is alive, has data and has more names than
   * index; otherwise null is returned and nothing is added. The name is returned even when the
   * parsed batch is empty, and unlike loadMeasurement no spectrumPreprocessing is applied.
   */
  public String getMeasurement(int index, Vector measurements){
    String file_name = null;
    if(m_dataServerView){
      if(DataSourceServer.instance().isAlive() &&
        DataSourceServer.instance().hasData() &&
        DataSourceServer.instance().getNamesArray().length > index){
        Object data = DataSourceServer.instance().getData(index);
        if(data != null){
          // getData(index) yields raw bytes here, whereas getData() in getNextMeasurement yields a
          // TransmissionData wrapper.
          ByteArrayInputStream in_stream = new ByteArrayInputStream((byte[])data);
          FileReaderUtil reader = new FileReaderUtil();
          Vector mes = (Vector)reader.readMeasurementBatch(in_stream);
          file_name = DataSourceServer.instance().peekName(index);
          if(mes != null && !mes.isEmpty()){
            measurements.addAll(mes);
          }
        }
      }
    }
    else {
      file_name = loadMeasurement(index, measurements);
    }
    return file_name;
  }

  /**
   * Only the server view produces data; in the file-system view this always returns null and
   * leaves measurements untouched.
   */
  public String getNextMeasurement(Vector measurements){
    String name = null;
    if(m_dataServerView){
      if(DataSourceServer.instance().isAlive() &&
        DataSourceServer.instance().hasData()){
        Object data = DataSourceServer.instance().getData();
        if(data != null){
          ByteArrayInputStream in_stream = new ByteArrayInputStream(
            ((TransmissionData)data).getData());
          FileReaderUtil reader = new FileReaderUtil();
          Vector mes = (Vector)reader.readMeasurementBatch(in_stream);
          name = ((TransmissionData)data).getName();
          if(mes != null && !mes.isEmpty()){
            measurements.addAll(mes);
          }
        }
      }
    }
    return name;
  }

  /**
   * m_files must already be set by listRecords. Only LordaNoException is caught; it shows an error
   * dialog and returns null.
   */
  private String loadMeasurement(int index, Vector measurements){
    FileReaderUtil reader = new FileReaderUtil();
    String file_name = null;
    try {
      Vector mes = reader.readMesFileGeneral(m_files[index]);
      // The name is assigned only after a successful read, so a failed read returns null.
      file_name = m_files[index].getName();
      if(mes != null && !mes.isEmpty()){
        reader.spectrumPreprocessing(mes);
        measurements.addAll(mes);
      }
    }
    catch(LordaNoException e) {
      String[] messages = new String[]{
        "Problem reading meas file " + m_files[index].getName(),
        e.getMsg(), e.getInfo(), null};
      Handler.instance().popMessage(messages, "Error Reading File", "error");
    }
    return file_name;
  }

  /**
   * Returns null if reading failed; any non-LordaNo exception is swallowed silently, so the result
   * may also be partly preprocessed.
   */
  public Vector readMesFile(File file){
    FileReaderUtil reader = new FileReaderUtil();
    Vector mes = null;
    try {
      mes = reader.readMesFileGeneral(file);
      if(mes != null && !mes.isEmpty()){
         ElliSpectrum[] spectrum;
         // Each element is cast to an ElliSpectrum array and preprocessed on its own, whereas
         // loadMeasurement passes the whole vector at once.
         for(Iterator iter = mes.iterator(); iter.hasNext();){
           spectrum = (ElliSpectrum[])iter.next();
           reader.spectrumPreprocessing(spectrum);
         }
      }
    }
    catch(LordaNoException e) {
      String[] messages = new String[]{
        "Problem reading meas file " + file.getName(),
        e.getMsg(), e.getInfo(), null};
      Handler.instance().popMessage(messages, "Error Reading File", "error");
    }
    catch(Exception e){}
    return mes;
  }

  /**
   * In server view this returns the server's names only when it is available and holding data,
   * else null. The unavailability warning is suppressed when default_directory is true.
   */
  public String[] listRecords(boolean default_directory, int order){
    String[] file_names = null;
    if(m_dataServerView){
      if(isDataServerAvailable()){
        if(DataSourceServer.instance().hasData()){
          file_names = DataSourceServer.instance().getNamesArray();
        }
      }
      else {
        if(!default_directory){
          String[] messages = new String[]{
            "Dataserver is currently not available",
            "Or it is not configured to to provide data current operation",
            "Please check data server configuration and try again"
          };
          Handler.instance().popMessage(messages, "Data server problem", "warning");
        }
      }
    }
    else {
      file_names = batchListDirectory(order, default_directory);
    }
    return file_names;
  }

  /**
   * With default_directory, the configured batch directory is tried first. If it is missing, is
   * not a directory or is empty, a directory chooser opens at the same path. The parent of the
   * first file found is cached as "batch_mes_dir", and the files are sorted before their names are
   * copied, so name i matches m_files[i].
   */
  private String[] batchListDirectory(int order, boolean default_directory) {
    // list measurement files
    File def_file;
    boolean default_files = false;
    String[] file_names = null;
    String mes_directory = Constants.getBatchMesDirectory();
    // check default directory first
    if (default_directory){
      def_file = new File(mes_directory);
      if (def_file.exists() && def_file.isDirectory()) {
        m_files = def_file.listFiles();
        if (m_files != null && m_files.length > 0) {
          default_files = true;
        }
      }
    }
    // Equivalent to !default_files, because default_files can only become true inside the
    // default_directory branch.
    if(!default_directory || (default_directory && !default_files)){
      m_files = Handler.instance().listDirectory(
        mes_directory, "Selecting Measurement Files", null);
    }
    // if anything found create list of names
    if (m_files != null && m_files.length > 0) {
      CacheMgr.instance().getCurrentCache().addCacheRecord(Cache.DIRECTORY,
        "batch_mes_dir", m_files[0].getParent());
      file_names = new String[m_files.length];
      // sort files
      Sorter.sortFiles(m_files, order);
      // write file names into array
      for(int i = 0; i < m_files.length; i++){
        file_names[i] = m_files[i].getName();
      }
    }
    return file_names;
  }
}
