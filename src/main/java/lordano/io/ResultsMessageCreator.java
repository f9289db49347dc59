/*
 * Builds the text messages sent out as results and status reports. Each message is a run of $Tag$
 * sections holding key=value pairs, with ':' between pairs and ';' closing a section. A results
 * message carries a name and then either fit results (goodness of fit, parameter values and a film
 * stack summary) or an error code. Fit data can then be added to an already built string by the
 * two append methods. Every method is static and no state is shared between calls.
 */
package lordano.io;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Math.Parameter;
import lordano.core.Store.DbManager;
import lordano.utils.Cache;
import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.parse.FilmstackScriptParser;

/**
 * This Class formats result and status data structures
 * into a serialized string
 */
public class ResultsMessageCreator {

  /**
   * Needs a non-null calcFs, because its name is read unconditionally. After the film stack name
   * and a ':', one Parameter section follows for each element, in iteration order. A null or empty
   * collection leaves these sections out. Each element must be a Parameter, or the cast fails.
   */
  public static String createDataString(String name,FilmStack calcFs,Collection iterMemory,String gof) {
     StringBuffer dataBuffer = new StringBuffer();
     Parameter param;
     dataBuffer.append("$Results$");
     dataBuffer.append("$Name$");
     dataBuffer.append(name);
     dataBuffer.append(';');
     dataBuffer.append(Constants.SEPARATOR);
     dataBuffer.append("$GOF$");
     dataBuffer.append(gof);
     dataBuffer.append(';');
     dataBuffer.append("$Filmstack$");
     dataBuffer.append("Name");
     dataBuffer.append('=');
     dataBuffer.append(calcFs.getName());
     dataBuffer.append(':');
     if(iterMemory != null && !iterMemory.isEmpty()) {
        Iterator it = iterMemory.iterator();
        while(it.hasNext()) {
           param = (Parameter)it.next();
           dataBuffer.append("$Parameter$");
           dataBuffer.append("Name");
           dataBuffer.append('=');
           dataBuffer.append(param.getName());
           dataBuffer.append(':');
           dataBuffer.append("Value");
           dataBuffer.append('=');
           dataBuffer.append(param.getDisplayValue());
           dataBuffer.append(';');
        }
     }
     // The QuickFilm section is the film stack's display text as produced by the script parser.
     dataBuffer.append("$QuickFilm$");
     FilmstackScriptParser fsParser = new FilmstackScriptParser();
     fsParser.setFilmstack(calcFs);
     dataBuffer.append(fsParser.getDisplayString());
     dataBuffer.append(';');
     return dataBuffer.toString();
  }

  /**
   * With a null msg the error section holds only the code: name A with code 3 gives
   * $Results$$Name$A; then the separator, then $Error$Code=3;. With a message, :Message=text is
   * added before the closing ';'.
   */
  public static String createErrorDataString(
                                String name,
                                int code,
                                String msg) {
     StringBuffer dataBuffer = new StringBuffer();
     dataBuffer.append("$Results$");
     dataBuffer.append("$Name$");
     dataBuffer.append(name);
     dataBuffer.append(';');
     dataBuffer.append(Constants.SEPARATOR);
     dataBuffer.append("$Error$");
     dataBuffer.append("Code");
     dataBuffer.append('=');
     dataBuffer.append(code);
     if(msg == null) {
        dataBuffer.append(';');
     }
     else {
        dataBuffer.append(':');
        dataBuffer.append("Message");
        dataBuffer.append('=');
        dataBuffer.append(msg);
        dataBuffer.append(';');
     }
     return dataBuffer.toString();
  }

  public static String createMemoryMessage() {
     // A garbage collection is requested first, so the free figure is taken after unreachable
     // objects may have been reclaimed. AllocatedMemory is the heap currently reserved, not the
     // maximum.
     Runtime.getRuntime().gc();
     StringBuffer dataBuffer = new StringBuffer();
     dataBuffer.append("$StatusInfo$");
     dataBuffer.append("$Memory$");
     dataBuffer.append("FreeMemory");
     dataBuffer.append('=');
     dataBuffer.append(String.valueOf(Runtime.getRuntime().freeMemory()));
     dataBuffer.append(':');
     dataBuffer.append("AllocatedMemory");
     dataBuffer.append('=');
     dataBuffer.append(String.valueOf(Runtime.getRuntime().totalMemory()));
     dataBuffer.append(';');
     return dataBuffer.toString();

  }

  public static String createInfoMessage(String msg) {
     StringBuffer dataBuffer = new StringBuffer();
     dataBuffer.append("$StatusInfo$");
     dataBuffer.append("StatusMessage");
     dataBuffer.append('=');
     dataBuffer.append(msg);
     dataBuffer.append(';');
     return dataBuffer.toString();
  }

  public static String createFilmstackMessage(String fsIdent) {
     // A missing film stack gives a results error message with code 3, named by the requested
     // identifier, instead of a status message.
     FilmStack fs = (FilmStack)DbManager.instance().getItem("Filmstack", fsIdent);
     String ret;
     if(fs != null) {
        StringBuffer dataBuffer = new StringBuffer();
        dataBuffer.append("$StatusInfo$");
        dataBuffer.append("$FilmStackInfo$");
        dataBuffer.append("XML");
        dataBuffer.append('=');
        Element fsRoot = fs.exportXML();
        dataBuffer.append(Handler.instance().xmlToString(fsRoot));
        dataBuffer.append(';');
        ret = dataBuffer.toString();
     }
     else {
        ret = createErrorDataString(
                 fsIdent,
                 3,
                 "Specified filmstack was not found in the database");
     }
     return ret;
  }

  public static String createFilmstackListMessage() {
     StringBuffer dataBuffer = new StringBuffer();
     dataBuffer.append("$StatusInfo$");
     dataBuffer.append("$FilmStackInfo$");
     // Every name is followed by ':', so names a and b give Name=a:Name=b:; and a null or empty
     // list leaves only the two tags and ';'.
     String names[] = DbManager.instance().getItems("Filmstack", null);
     if(names != null && names.length > 0) {
        for(int i=0;i< names.length;i++) {
           dataBuffer.append("Name");
           dataBuffer.append('=');
           dataBuffer.append(names[i]);
           dataBuffer.append(':');
        }
     }
     dataBuffer.append(';');
     return dataBuffer.toString();
  }

  /**
   * Adds the model data points of currSet, which must be non-null, as one Value entry. Points are
   * joined by ':' and the last one is closed by ';', so three points give Value=p1:p2:p3;. Without
   * model data the input string is returned unchanged.
   */
  public static String appendCalcFitData(String data,Cache.ResultsSet currSet) {
     List refData;
     StringBuffer dataBuffer = new StringBuffer();
     if(
        (refData = currSet.getModelData()) != null && !refData.isEmpty()) {
        int limit = refData.size();
        dataBuffer.append("$FitData$");
        dataBuffer.append("Value");
        dataBuffer.append('=');

        for (int i=0;i < limit;i++) {
           ElliPt curr = (ElliPt) refData.get(i);
           dataBuffer.append(curr.getDisplayString());
           if (i != (limit - 1)) {
              dataBuffer.append(':');
           }
           else {
              dataBuffer.append(';');
           }
        }

     }
     return data + dataBuffer.toString();
  }

  /**
   * Unlike appendCalcFitData, the fit data text is inserted verbatim, with no Value= key.
   */
  public static String appendFullCalcFitData(String data,String fitData) {
     StringBuffer dataBuffer = new StringBuffer();
     dataBuffer.append(data);
     dataBuffer.append("$FitData$");
     dataBuffer.append(fitData);
     dataBuffer.append(';');
     return dataBuffer.toString();
  }
}
