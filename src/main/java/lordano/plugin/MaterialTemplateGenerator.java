/*
 * Builds the Java source of a user-defined material class as text, writes it into the materials
 * folder under the user directory, and later rewrites such a file in place.
 * processTemplateGeneration assembles a header, a parameter block from appendParameters, a
 * constructor that sets the wavelength unit, and a calOC method from appendCalOCMethod whose
 * equations sit between the start and end edit tags. writeFile saves that text as className plus
 * .java. The update methods read an existing file through readLines, change it and save it through
 * writeFile, which takes its path from the className field, so each sets that field first.
 * updateUID swaps the serial UID placeholder line for a real declaration, updateFormula replaces
 * what lies between the tags, and getEditableSegment returns that part.
 */
package lordano.plugin;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;

/**
 * Class to generate and update template for user defined plugins
 */
public class MaterialTemplateGenerator implements TemplateGenerator{

/**
 * Comment delimiters written around the header and Javadoc blocks of the generated source.
 */
public static final String COMMENT_OPEN_TAG="/**";
  public static final String COMMENT_CLOSING_TAG="*/";
  /**
   * Markers around the user-editable part of calOC; getEditableSegment and updateFormula find them
   * by substring search on each line, so a tag is matched anywhere within its line.
   */
  public static final String START_EDIT_TAG="//$START_EDIT";
  public static final String END_EDIT_TAG="//$END_EDIT";
 /**
  * Folder for generated sources, USER_DIR/plugin/materials; readLines and writeFile both resolve
  * file names against it.
  */
 private static final String materialsDir= Constants.USER_DIR+ File.separator + "plugin"+ File.separator + "materials";

 private static Category logger=Category.getInstance("lordano.plugin.materials.MaterialTemplateGenerator");
  private String className;
 private int unitIndex;
 private String[] paramNames;
 private double[] paramValues;
 private String[] equationLines;
 private int optCnstType;
 /**
  * Holds the UID as source text with the long suffix, e.g. 123 becomes "123L"; set only by
  * updateUID and read by injectSerialUid.
  */
 private String serialUid;
 /**
  * Creates a new material class template
  * @param className the name of the class. The source java extension of the file name will be added by default.
  * @param unitIndex index of the wavelength unit that will be used for internal calculations:
    0 angstrom, 1 nm, 2 micron, 3 eV, 4 inverse cm
  * @param paramNames a string array of the user defined parameter names for the material
   e.g. { "Mass Density","Average Atomic Z", "Average Atomic A","Plasma Frequency"," Collision Frequency" }
  * @param paramValues default values for parameters ,in the same order as the parameter names array
  * @param equationLines source lines of the n,k dispersion equations. Please see the generated template for more details
  * @param optCnstType  index of the generated Optical constant data
    0 	DC_P 	indicates eps1 and -eps2 equations are specified
    1 	DC_O 	 indicates eps1 and  eps2 equations are specified
    2 	RI_P 	indicates in  n and -k equations are specified
    3 	RI_O 	 indicates n and  k equations are specified
 * */

 public MaterialTemplateGenerator(String className, int unitIndex, String[] paramNames, double[] paramValues,String[] equationLines, int optCnstType) {
  // The arrays are kept as passed; appendParameters writes names and values into two separate
  // generated arrays index by index, so matching lengths keep name i paired with value i.
  this.className=className;
  this.unitIndex=unitIndex;
  this.paramNames=paramNames;
  this.paramValues=paramValues;
  this.equationLines=equationLines;
  this.optCnstType=optCnstType;

 }

 /**
  * No argument constructor
  */
 public MaterialTemplateGenerator(){

 }


 /**
  * Saves templateText to materialsDir/className, adding .java unless the name already ends in
  * java, and overwrites any existing file. Returns false when writing throws; when the folder had
  * to be created, the result of mkdirs also sets the status. The finally block closes the writer
  * again in case an exception skipped the close inside the try.
  */
 @Override
 public  boolean  writeFile(String templateText){
   boolean status=true;
   File dir= new File(materialsDir);
   FileWriter writer=null;
   try{
    if(!dir.exists()){
      status=dir.mkdirs();
    }
    String fileName=materialsDir+File.separator+className;
   if(!fileName.endsWith("java")){
    fileName+=".java";
   }

    File file= new File(fileName);
    // The false argument means overwrite rather than append.
    writer= new FileWriter(file.getPath(), false);
    writer.write(templateText);
    writer.flush();
    writer.close();

   }catch(Exception e){
     logger.error("Problem creating and writing template",e);
     status=false;
    }
   finally{
      try{
      if(writer!=null){
      writer.close();
      }
    }catch(Exception e){

    }
   }
   return status;
 }

 /**
  * Reads the existing file named exactly className, since readLines adds no extension, replaces
  * the placeholder line with a serialVersionUID declaration and writes the result back. Returns
  * false when the file is missing or empty or when writing fails.
  */
 public boolean updateUID(long serialUid, String className){
   boolean status=false;
   this.serialUid=String.valueOf(serialUid)+"L";
   String[] lines=readLines(className);
   if(lines!=null && lines.length>0) {
    // Must be set before writeFile, which builds the output path from this field.
    this.className=className;
    String string = injectSerialUid(lines);
    status =  writeFile(string);
   }
   return status;
 }

 /**
  * Rebuilds the file text with Constants.SEPARATOR after each line; a line holding the placeholder
  * is replaced whole, e.g. with serialUid "42L" it becomes static final long serialVersionUID
  * =42L;. The lines array is changed in place, and a blank serialUid leaves the placeholder line
  * as it was.
  */
 private String injectSerialUid(String[] lines){
   StringBuffer buffer= new StringBuffer();
   for(int i=0;i<lines.length;i++){
     if(lines[i].indexOf("$SerialUID_placeholder$")!=-1 && StringUtils.isNotBlank(serialUid)){
       lines[i]= "static final long serialVersionUID ="+serialUid+";";
     }
     buffer.append(lines[i]);
     buffer.append(Constants.SEPARATOR);
   }
   return buffer.toString();
 }

 /**
  * Returns the lines strictly between the first start and end edit tags, each followed by the
  * separator, then adds a line naming the optical-constants unit read from the first return
  * statement after the end tag. Returns null when the file is missing or empty.
  */
 public String getEditableSegment(String className){
   String editable= null;
   String[] lines = readLines(className);
   if(lines !=null && lines.length>0){
     StringBuffer buffer = new StringBuffer();
     boolean foundIt=false;
     boolean useIt=false;
     for(int i=0;i<lines.length;i++){
      // The end tag closes the region; foundIt starts the search for the return line, and continue
      // keeps the end tag line itself out of the result.
      if(useIt&& lines[i].indexOf(END_EDIT_TAG)!=-1 ){
        useIt=false;
        foundIt=true;
        continue;
      }

       if(!useIt) {
        if(lines[i].indexOf(START_EDIT_TAG)!=-1){
          useIt=true;
        }
       }
       // The start tag line is excluded; every later line up to the end tag is copied.
       if(useIt && lines[i].indexOf(START_EDIT_TAG)==-1){
         buffer.append(lines[i]);
         buffer.append(Constants.SEPARATOR);
       }
       if(foundIt){
        // Only the first line after the end tag that contains return is used, and the loop stops
        // there.
        if(lines[i].indexOf("return")!=-1){
          int dotIndex=lines[i].indexOf('.');
          // Takes the four characters after the first dot, e.g. return new
          // OptCnst(OptCnst.DC_P,n,k); gives DC_P.
          String unit=lines[i].substring(dotIndex+1,dotIndex+5);
          // If the copied region already holds a $OC line, the text after its colon up to the line
          // end is replaced by the unit instead of adding a second line.
          int indexOC=buffer.indexOf("$OC");
          if(indexOC==-1){
          buffer.append("//$OC Selected Optical constants unit: ").append(unit);
          }
          else{
          int colonIndex =buffer.indexOf(":",indexOC);
          int lineEnd = buffer.indexOf(Constants.SEPARATOR,colonIndex) ;
            buffer.replace(colonIndex+1, lineEnd, unit);
          }
          buffer.append(Constants.SEPARATOR);
          foundIt=false;
          break;
        }

       }
     }

     editable= buffer.toString();
   }
   return editable;
 }

 /**
  * Copies the file line by line, but after the start tag line writes the given equationLines and
  * drops the old lines up to the end tag; the end tag line and everything after it are copied
  * unchanged. Without a start tag the file is written back as an unchanged copy. Returns false
  * when the file is missing or empty or writing fails.
  */
 public boolean updateFormula(String className, String[] equationLines){
  boolean status=false;
  String[] lines=readLines(className);
  if(lines!=null && lines.length>0) {
   this.className=className;
   this.equationLines = equationLines;
   StringBuffer buffer=new StringBuffer();
   boolean useIt=false;
   for(int i=0;i<lines.length;i++){
     // Inside the region, old lines are skipped until the end tag line arrives.
     if(useIt&& lines[i].indexOf(END_EDIT_TAG)==-1 ){
      continue;

     }
    // Clearing the flag here lets the end tag line fall through to the else branch and be copied.
    if(lines[i].indexOf(END_EDIT_TAG)!=-1){
      useIt=false;

    }

    if(lines[i].indexOf(START_EDIT_TAG)!=-1){
     useIt=true;
     buffer.append(lines[i]);
      buffer.append(Constants.SEPARATOR);
     // equationLines must be non-null here; an empty array leaves the region empty.
     for(int j=0;j<this.equationLines.length;j++){
        buffer.append(this.equationLines[j]);
        buffer.append(Constants.SEPARATOR);
       }

    }
    else{
      buffer.append(lines[i]);
      buffer.append(Constants.SEPARATOR);
    }
   }
    status =  writeFile(buffer.toString());

  }
  return status;
 }



 /**
  * Reads materialsDir/className into an array of lines without line terminators. Returns null when
  * the file does not exist or holds no lines; a read error is logged and the lines read before it
  * are returned.
  */
 private static String[] readLines(String className){
 String[] lines=null;
 File file= new File(materialsDir+File.separator+className);
 if(!file.exists()){
  logger.warn("Specified file: "+file.getPath()+ " does not exist");
 return  lines;
 }
   FileReader reader=null;
   String s=null;
   try{
      reader= new FileReader(file);
      LineNumberReader lnReader= new LineNumberReader(reader);
      StringBuffer buffer= new StringBuffer();
      while((s=lnReader.readLine())!=null){
        // ArrayUtils.add returns a new array one element longer each time, creating it on the
        // first line while lines is still null.
        lines=(String[])ArrayUtils.add(lines, s);
      }
   }catch(Exception e ){
      logger.error("Problem reading the file: "+className,e);
    }finally{
    try{
      if(reader !=null){
        reader.close();
      }
     }catch(Exception e){
     logger.warn("Problem closing file reader..",e);
     }
  }
   return lines;
 }



   /**
    * Builds the whole generated class as one string: header comment, package materials, imports, a
    * class extending UserParamMaterial, the parameter block, a constructor passing the parameter
    * arrays to super and setting the unit, calOC and clone. Returns null if any exception occurs
    * while building, e.g. when paramNames or paramValues is null.
    */
   @Override
   public String processTemplateGeneration(){
    StringBuffer buffer=null;
    try{
    buffer= new StringBuffer();
    buffer.append(COMMENT_OPEN_TAG) ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append("  "+className+".java ");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append( "   Material Class Template Created on  ");
    // The header carries the current date in the default locale's long format.
    buffer.append( DateFormat.getDateInstance(DateFormat.LONG).format(new Date()));
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append( "   Copyright 1996-2007 Example Optics Ltd. All Rights Reserved.  ");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append("   This template is intended for use with the TFCompanion software.");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append("   and contains proprietary information of Example Optics Ltd.");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append("    Use is subject to license terms.");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append(COMMENT_CLOSING_TAG);
    buffer.append(Constants.SEPARATOR) ;
    buffer.append("  package materials;");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append(Constants.SEPARATOR) ;

    buffer.append("import lordano.core.Ellipsometry.*;");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append("import lordano.utils.*;");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append(COMMENT_OPEN_TAG) ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append("  This template can be used to create a User Defined material plugin for TFCompanion  ");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append("  User is expected to add dispersion equation (n,k calculation) in the body of the ");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append("  calcOC(Wavelength) method");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append("  This file is automatically generated - modify only editable portions as indicated");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append(COMMENT_CLOSING_TAG);
    buffer.append(Constants.SEPARATOR) ;

    buffer.append("  public class "+className+" extends lordano.core.Ellipsometry.UserParamMaterial implements Cloneable{") ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append(Constants.SEPARATOR) ;
    // Also writes the serial UID placeholder line that updateUID later replaces.
    appendParameters(buffer, paramNames, paramValues);
    buffer.append(Constants.SEPARATOR) ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append(COMMENT_OPEN_TAG) ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append("  Creates a new user defined - "+className+"- material object.  ");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append("  @throws LordaNoException in case of the problem ");
    buffer.append(Constants.SEPARATOR) ;
    buffer.append('*') ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append(COMMENT_CLOSING_TAG) ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append("  public  "+className+"() throws LordaNoException {") ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append(Constants.SEPARATOR) ;
    buffer.append("  super(m_parameterNames,m_parameterValues); "); buffer.append(Constants.SEPARATOR) ;
    buffer.append(Constants.SEPARATOR) ;
    // Maps unitIndex 0 to 4 to Wavelength constant names; any other index keeps the angstrom
    // default, e.g. unitIndex 7 yields setUnit(Wavelength.ANGSTROM);.
    String unitName="Wavelength.ANGSTROM";
    switch (unitIndex) {
      case 0: unitName="Wavelength.ANGSTROM";break;
      case 1: unitName="Wavelength.NM";break;
      case 2: unitName="Wavelength.MICRON";break;
      case 3: unitName="Wavelength.EV";break;
      case 4: unitName="Wavelength.INV_CM";break;

    }

    buffer.append("  setUnit("+unitName+");");
    buffer.append(Constants.SEPARATOR);
    buffer.append('}');
    buffer.append(Constants.SEPARATOR);
    buffer.append(Constants.SEPARATOR);
    appendCalOCMethod(buffer,optCnstType);
    buffer.append(Constants.SEPARATOR);
    buffer.append("/**");
    buffer.append(Constants.SEPARATOR );
    buffer.append('*');
    buffer.append(Constants.SEPARATOR );
    buffer.append('*');
    buffer.append("@return a deep copy of the object");
    buffer.append(Constants.SEPARATOR );
    buffer.append('*');
    buffer.append(Constants.SEPARATOR );
    buffer.append('*');
    buffer.append("@throws CloneNotSupportedException");
    buffer.append(Constants.SEPARATOR );
    buffer.append('*');
    buffer.append("*/");
    buffer.append(Constants.SEPARATOR);
    buffer.append("public Object clone() throws CloneNotSupportedException {");
    buffer.append(Constants.SEPARATOR);
    buffer.append("return super.clone();}");
    buffer.append(Constants.SEPARATOR);
      buffer.append(Constants.SEPARATOR);
    buffer.append('}');

  }catch (LordaNoException e){
      buffer=null;
     logger.error("Problem generating template",e);
    }
   catch(Exception e){
      buffer=null;
     logger.error("Problem generating template",e);
    }
    if(buffer!=null){
    return buffer.toString();
    }
    else return null;
  }

   /**
    * Writes four Javadoc lines listing the optical-constant kinds; used inside both comment blocks
    * written by appendCalOCMethod.
    */
   private static void appendUnitLegend(StringBuffer buffer){
     buffer.append('*') ;
     buffer.append("  Following unit are available: ");
     buffer.append(Constants.SEPARATOR) ;
     buffer.append('*');
     buffer.append("  OptCnst.RI_O: indicates n,k");
     buffer.append(Constants.SEPARATOR) ;
     buffer.append('*') ;
     buffer.append("  OptCnst.RI_P: indicates n,-k");
     buffer.append(Constants.SEPARATOR) ;
     buffer.append('*') ;
     buffer.append("  OptCnst.DC_0: indicates eps1,eps2");
     buffer.append(Constants.SEPARATOR) ;
     buffer.append('*') ;
     buffer.append("  OptCnst.DC_P: indicates eps1,-eps2");
     buffer.append(Constants.SEPARATOR) ;



   }

   /**
    * Writes calOC: it converts the wavelength to the class unit, then either default n and k lines
    * with the end edit tag or the caller's equationLines, then a return building OptCnst from n
    * and k. Equations come from the equationLines field, while the optCnstType parameter picks the
    * constant.
    */
   private void appendCalOCMethod(StringBuffer buffer, int optCnstType){
     buffer.append(COMMENT_OPEN_TAG);
     buffer.append(Constants.SEPARATOR );
     buffer.append('*');
     buffer.append("  This method encapsulates actual calculation of the Optical constants");
     buffer.append(Constants.SEPARATOR );
     buffer.append('*');
     buffer.append("  Based on the dispersion equations and using specified parameters");
     buffer.append(Constants.SEPARATOR );
     buffer.append('*');
     buffer.append("@param lam a wavelength for calculation of optical constants");
     buffer.append(Constants.SEPARATOR );
     buffer.append('*');
     buffer.append("@return calculated optical constant - OptCnst object- at the specified wavelength");
     buffer.append(Constants.SEPARATOR );
     appendUnitLegend(buffer);
     buffer.append('*');
     buffer.append(Constants.SEPARATOR );
     buffer.append(COMMENT_CLOSING_TAG);
     buffer.append(Constants.SEPARATOR );
     buffer.append("public OptCnst calOC(Wavelength lam) {");
     buffer.append(Constants.SEPARATOR );
     buffer.append(Constants.SEPARATOR );
     buffer.append("// get wavelength value using default unit");
     buffer.append(Constants.SEPARATOR );
     buffer.append(Constants.SEPARATOR );
     buffer.append("double wl=lam.getValue(getUnit());");
     buffer.append(Constants.SEPARATOR );
     buffer.append(Constants.SEPARATOR );
     buffer.append("// Calculate n, k values using dispersion equation");
      buffer.append(Constants.SEPARATOR );
     buffer.append(Constants.SEPARATOR );
     // The start tag and its notice share one line, as no separator comes between them; this works
     // because the tag is matched anywhere within a line.
     buffer.append("//$START_EDIT");
     buffer.append("  enter your dispersion equations between this Tag and the end tag below. Please do not remove this tag ");
     buffer.append(Constants.SEPARATOR );
     buffer.append(Constants.SEPARATOR );
     buffer.append(COMMENT_OPEN_TAG);
     buffer .append(Constants.SEPARATOR );
     buffer.append('*');
     buffer.append( "  Use  wl  for  wavelength value in specified units");
     buffer.append(Constants.SEPARATOR );
     buffer .append('*');
     buffer.append( "  To access the values of the material coeffients use the m_param array"+
                    " that is defined in the super class");
     buffer.append(Constants.SEPARATOR );
     buffer.append('*');
     buffer.append( "  e.g. the value of the first parameter"+
                    ": double coeff1=m_param[0].getValue();");
     buffer.append(Constants.SEPARATOR );
     buffer.append('*');
     buffer.append( "  OptCnst object will be constructed automatically using your calculated n,k"+
                    "  and specified unit of the Optical constants");
     buffer.append(Constants.SEPARATOR );
     buffer.append('*');
     buffer.append(Constants.SEPARATOR );
     buffer.append( "Please check generated file text for more details - you can open it in any text editor");
     buffer.append('*');
     buffer.append(Constants.SEPARATOR );
     appendUnitLegend(buffer);
     buffer.append(Constants.SEPARATOR );
     buffer .append(COMMENT_CLOSING_TAG);
     buffer.append(Constants.SEPARATOR );
     // With no equations, n and k of 0 and the end tag are written. Supplied equationLines are
     // copied as given and no end tag is written for them, so the tag comes only from those lines,
     // and they must declare n and k for the return line to compile.
     if(equationLines==null || equationLines.length==0){

     buffer.append("double n=0;");
     buffer.append("// add dispersion equation here");
     buffer.append(Constants.SEPARATOR );
     buffer.append(Constants.SEPARATOR );
     buffer.append("double k=0;");
     buffer.append("// add dispersion equation here");
     buffer.append(Constants.SEPARATOR );
     buffer.append(Constants.SEPARATOR );
     buffer.append(Constants.SEPARATOR );
     buffer.append(Constants.SEPARATOR );
     buffer.append("//$END_EDIT");
     buffer.append("  Please do not remove this tag. ");

    }
    else{
      for(int i=0;i<equationLines.length;i++){
       buffer.append(equationLines[i]);
       buffer.append(Constants.SEPARATOR );
      }
    }

     buffer.append(Constants.SEPARATOR );
     buffer.append(Constants.SEPARATOR );
      // Maps optCnstType 0 to 3 to DC_P, DC_O, RI_P and RI_O; any other value keeps RI_O.
      String constType="OptCnst.RI_O";
      switch(optCnstType){
        case 0: constType="OptCnst.DC_P";break;
        case 1: constType="OptCnst.DC_O";break;
        case 2: constType="OptCnst.RI_P";break;
        case 3: constType="OptCnst.RI_O";break;
      }
      // getEditableSegment later reads the unit from this return line.
      buffer.append( "return new OptCnst("+constType+",n,k);");
      buffer.append(Constants.SEPARATOR );
      buffer.append(Constants.SEPARATOR);
      buffer.append('}');
     }

 /**
  * Writes the placeholder line, the static name and default value arrays that the generated
  * constructor hands to super, and a log4j category named plugin.materials plus className. E.g.
  * names N1,N2 and values 1.2,1.3 give m_parameterNames={"N1","N2"}; and
  * m_parameterValues={1.2,1.3};.
  */
 private void appendParameters(StringBuffer buffer, String[] paramNames, double[] paramValues){
     buffer.append(COMMENT_OPEN_TAG);
     buffer.append(Constants.SEPARATOR );
     buffer.append('*');
     buffer.append("  Names of the material parameters");
     buffer.append(Constants.SEPARATOR );
     buffer.append(COMMENT_CLOSING_TAG);
     buffer.append(Constants.SEPARATOR );
     buffer.append(Constants.SEPARATOR );

     // Written as a comment line, so the generated file compiles before updateUID replaces it.
     buffer.append("//");
     buffer.append( "$SerialUID_placeholder$");
     buffer.append(Constants.SEPARATOR );
     buffer.append(Constants.SEPARATOR );


     buffer.append("  private static String[] m_parameterNames={");
     for(int i=0;i<paramNames.length;i++){
     buffer.append( "\""+paramNames[i]+"\"");
     // Commas go between items only, never after the last one.
     if(i<paramNames.length-1){
       buffer.append(',');
      }
     }
     buffer.append("};");
     buffer.append(Constants.SEPARATOR );
     buffer.append(COMMENT_OPEN_TAG);
     buffer.append(Constants.SEPARATOR );
     buffer.append('*');
     buffer.append("  Default values of the material parameters");
     buffer.append(Constants.SEPARATOR );
     buffer.append(COMMENT_CLOSING_TAG);
     buffer.append(Constants.SEPARATOR );
     buffer.append("  private static double[] m_parameterValues={");

     for(int i=0;i<paramValues.length;i++){
      // StringBuffer.append(double) writes Java's default double text, e.g. 1.0E-5 for 0.00001,
      // which is also a valid double literal.
      buffer.append(paramValues[i]);
      if(i<paramValues.length-1){
        buffer.append(',');
       }
     }
     buffer.append("};");
     buffer.append(Constants.SEPARATOR );
     buffer.append("private static org.apache.log4j.Category m_cat = org.apache.log4j.Category.getInstance(");
     buffer.append('"');
     buffer.append("plugin.materials."+className);
     buffer.append('"');
     buffer.append(");");
     buffer.append(Constants.SEPARATOR );

 }

/**
 * Generates and writes TestMaterial.java with three parameters, nanometre unit and DC_P constants;
 * equationLines is null, so the default n and k lines are used.
 */
public static void main(String[] args) {
   Handler.instance().configureLog();
 String[] paramNames={"N1","N2","N3" };
 double[] paramVals={1.2,1.3,2.1 };
 MaterialTemplateGenerator generator = new MaterialTemplateGenerator("TestMaterial", 1, paramNames, paramVals,null,0);
 String temText=generator.processTemplateGeneration();
 if(temText!=null){
  generator.writeFile(temText);
 }

}
}
