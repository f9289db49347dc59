package lordano.utils.parse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Store.ExportImportObject;
import lordano.utils.Handler;

/**
 * <p>Title: TFCompanion</p>
 *
 * <p>Description: Utility parser class for XML  export/import  of the Filmstack objects </p>
 *
 *
 */
public class FilmstackParser implements DataFileParser {

  private ExportImportObject xmlExchange;

  /**
   * XML export  of the XML Filmstack object
   * @param fstack  FilmStack current stack
   * @return boolean
   */
  public boolean exportFilmstack(FilmStack fstack) {

    boolean OK = false;
    String res = null;
    // The exchange object is created lazily and reused by export and import.
    if (xmlExchange == null) xmlExchange = new ExportImportObject();
    // first create XML string representation of the entire stack
    try {
      res = xmlExchange.exportXMLObject("Filmstack", fstack);
    }
    catch (Exception ex) {
      // An XML export failure leaves res null, so the save dialog is skipped and the warning below
      // is shown.
      OK = false;
    }
    File fname = null;
    if (res != null) {
      // Cancelling the save dialog also leaves OK false, so a cancel shows the same failure
      // warning.
      fname = Handler.instance().saveFile(null, "Export Filmstack",
                                          fstack.getName() + ".xml");
      if (fname != null) {
          FileWriter fileWriter = null;
        try {
          fileWriter = new FileWriter(fname);
          // write data out
          fileWriter.write(res);
          // If write throws, the writer is never closed.
          fileWriter.close();
          OK = true;
        }
        catch (IOException ie) {
          OK = false;
        }
        if (OK) {
          String msg[] = {"Filmstack: " + fstack.getName(),
              "Was exported and saved successfully in", fname.getPath()};
          Handler.instance().popFadeWindow(msg);
        }
      }
    }
    if (!OK) {
      String msg[] = {"There was a problem exporting Filmstack",
          "Operation was aborted"
      };
      Handler.instance().popMessage(msg, " Problem Exporting filsmtack",
                                    "warning");
    }
    return OK;
  }

  /**
   * Import filmstack from the XML string
   * @param res String
   * @return FilmStack
   */
  public FilmStack importFilmstack(String res) {
    FilmStack fstack = null;
    if (xmlExchange == null) xmlExchange = new ExportImportObject();
    try {
      // On any import failure, including a cast failure, the user is warned and null is returned.
      fstack = (FilmStack) xmlExchange.importXMLObject(res);
    }
    catch (Exception ex) {
      String msg[] = {"There was a problem importing Filmstack",
          "Operation was aborted"
      };
      Handler.instance().popMessage(msg, " Problem Importing filsmtack",
                                    "warning");
    }
    return fstack;
  }

  /**
   * Interface DataFile method implementation
   * @param reader LineNumberReader
   * @param biD String
   * @return Object
   */
  @Override
  public Object readData(LineNumberReader reader, String biD) {
    FilmStack fstack = null;
    // read in the XML serialized object from the reader
    String xmlres = FileReaderHelper.fileToStringNoSeparators(reader);
    fstack = importFilmstack(xmlres);
    return fstack;
  }

  /**
   * Method reads the XML filmstack from the file
   * @param file File
   * @return Object
   */
  @Override
  public Object readData(File file) {

    LineNumberReader reader = null;
    Object res = null;
    try {
      reader = new LineNumberReader(new FileReader(file));
      // The reader's identifier argument is ignored by readData(LineNumberReader, String), so an
      // empty string is passed.
      res = readData(reader, "");
    }
    catch (FileNotFoundException fn) {
      // Both failure kinds become FileReadException carrying only the cause's message. A null
      // result from a failed import is returned, not thrown.
      throw new FileReadException("FilmstackParser:Problem reading XML filmstack file",
                                  fn.getMessage());
    }
    catch (Exception e) {
      throw new FileReadException("FilmstackParser:Problem reading XML filmstack file",
                                  e.getMessage());
    }
    finally { // make sure reader is closed no matter what
      try {
        if (reader != null) {
          reader.close();
        }
      }
      catch (Exception e) {
        // just swallow exception
      }
    }
    return res;
  }
}
