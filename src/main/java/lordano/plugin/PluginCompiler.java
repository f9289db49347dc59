/*
 * Compiles user material plugin sources with the platform Java compiler and, on a final run,
 * writes the compiled class's serial version UID into its source. Callers call setCompiler to
 * build the compiler arguments before run, which can be handed to a thread pool; setWriter
 * optionally supplies the StringWriter that collects compiler errors or a success message, and
 * hasCompiled reports the outcome afterwards. After a successful compile with finalRun set, run
 * loads the class through a fresh LordaNoClassloader, reads its UID with ObjectStreamClass and
 * passes it to MaterialTemplateGenerator.updateUID, which rewrites the source file.
 */
package lordano.plugin;

import java.io.File;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.ThreadPool;

public class PluginCompiler implements Runnable{
 /**
  * Static, so it is shared by all instances and replaced on each markCompiled call.
  */
 private static PrintWriter printWriter;

 public static final String PLUGIN_BASE=Constants.USER_DIR+File.separator +"plugin";
 public static  final int MATERIALS_PLUGIN=0;
 public static final String MATERIALS_PATH=PLUGIN_BASE+File.separator+"materials";
private static Category logger = Category.getInstance(PluginCompiler.class.getName());
 private String className;
 private boolean finalRun;
 private boolean compiled=false;
 private StringWriter writer;
 private String[] argv;


 /**
  * pluginType is not stored; paths always point at the materials folder.
  */
 public PluginCompiler(int pluginType){
 }

 public void setWriter(StringWriter writer){
   this.writer=writer;
 }

 public StringWriter getWriter(){
  return writer;
 }

 public boolean hasCompiled(){
  return compiled;
 }

 public void setFinalRun(boolean finalRun){
  this.finalRun=finalRun;
 }

 public void setCompiler(String className){
  this.className=className;
  String classPath=System.getProperty("java.class.path");
  classPath+=File.pathSeparator+ PLUGIN_BASE;

  String fileName=MATERIALS_PATH+File.separator;
  if(StringUtils.isNotBlank(className)){
   fileName+=className;
   if(!fileName.endsWith(".java")){
   fileName+=".java";
   }
  }
  else{
    fileName+="*.java";
  }
  argv=new String[]{"-classpath",classPath,fileName};
 }

 /**
  * Creates a writer if none was set, appends the success line and echoes all writer text to
  * standard output; a successful final run calls it twice, so the line appears twice.
  */
 private void markCompiled(){
  if(writer==null){
    writer = new StringWriter();
  }
   printWriter = new PrintWriter(writer,true );
   printWriter.println( "............compiled successfully.......");
   compiled=true;
   System.out.println(writer.toString());
 }

 @Override
 public void run() {
  compiled=false;
  try{
   String[] args=argv;
   if(args[2].endsWith("*.java")){
     // javac takes no wildcard: every source file of the materials directory is passed.
     args=new String[]{argv[0],argv[1]};
     for(File f:new File(MATERIALS_PATH).listFiles((dir,name)->name.endsWith(".java")))
       args=(String[])org.apache.commons.lang.ArrayUtils.add(args,f.getPath());
   }
   java.io.ByteArrayOutputStream messages=new java.io.ByteArrayOutputStream();
   // Diagnostics go to the byte buffer instead of the console; a nonzero result means failure, and
   // the messages are copied into the writer with compiled left false.
   int result=javax.tools.ToolProvider.getSystemJavaCompiler().run(null,messages,messages,args);
   if(result!=0){
     if(writer==null){
       writer=new StringWriter();
     }
     writer.write(messages.toString());
     logger.warn("Plugin compilation failed: "+messages);
     return;
   }
   markCompiled();
   if (!finalRun){
     return;
   }
   try{
    String separator = ".";
    String fullName = "materials"+separator+ className;
    // Drops the five characters of .java, e.g. materials.TestMaterial.java becomes
    // materials.TestMaterial.
    if(className.endsWith("java")){
      fullName=fullName.substring(0,fullName.length()-5);
    }


    // a new loader for the class compiled now: a loader keeps the classes it loaded, and reads the
    // plugin folder as a folder only if it existed when the loader was made
    LordaNoClassloader.kill();
    LordaNoClassloader loader= LordaNoClassloader.getInstance(PLUGIN_BASE);
    Class clazz=loader.loadClass(fullName);
    // Yields the UID declared in the class or, without one, the value computed from its structure.
    ObjectStreamClass objectStreamClass = ObjectStreamClass.lookup(clazz);
    long serialUID = objectStreamClass.getSerialVersionUID();
    MaterialTemplateGenerator generator = new MaterialTemplateGenerator() ;
    if(!className.endsWith("java")){
       className+=".java";
    }
    boolean status = generator.updateUID(serialUID,className);
    if (status) {
      markCompiled();
     }
    else{
     logger.warn("Problem adding UID serialization");
    }
  }catch(Exception e){
   logger.error("Problem loading class or adding UID", e);
  }
  }
  catch(Exception e){
  logger.error("Problem compiling", e);
 }

 }




 /**
  * Compiles TestMaterial.java on a pool thread as a final run, so its UID is written back into the
  * source.
  */
 public static void main(String[] args){
   Handler.instance().configureLog();
   PluginCompiler compiler = new PluginCompiler(MATERIALS_PLUGIN);
   compiler.setCompiler("TestMaterial.java");
   compiler.setFinalRun(true);
   ThreadPool.instance().addRequest(compiler);
 }
}
