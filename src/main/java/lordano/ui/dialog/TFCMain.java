/*
 * Runs start-up steps: a Java version check, reading the preload recipe name, and building the
 * FilmStack that getFilmstack returns. doStart reads the preload-source preference and either
 * loads ambient and substrate materials or loads a named stack from the filmstack store. Materials
 * come from the material store or, if that throws, from material files. initFilmStack swaps each
 * missing ambient or substrate for a built-in default, so a failed load still leaves a stack. The
 * filmstack path uses it only when the stored stack can't be read.
 */
package lordano.ui.dialog;

import java.io.File;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Store.DbManager;
import lordano.core.Store.Store;
import lordano.io.MesRecipeFactory;
import lordano.utils.Constants;
import lordano.utils.EvaluationManager;
import lordano.utils.Handler;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;
import lordano.utils.parse.MaterialFileReader;

/** Convenience start-up routines: Java version check and initial filmstack
 */
public class TFCMain {
    /**
     * Set at the start of doStart and read throughout it.
     */
    private TFProperties          property;
    /**
     * Null before doStart, and after it when the preference matches neither handled value.
     */
    private FilmStack fstack;
    private static Category log = Category.getInstance("lordano.ui.dialog.TFCMain");
    
/** Verify Java version */
    public boolean isJavaVersionValid()  {
       // Uses commons-lang to compare the running version with 1.4, so 1.4 or later gives true.
       if(SystemUtils.isJavaVersionAtLeast(1.4f))
            return true;
       return false;
    }

    public FilmStack getFilmstack(){
        return this.fstack;
    }

    /**
     * Any exception from the factory is swallowed, so callers must treat null as "no recipe".
     */
    public String getMeasurementRecipe(){
        String s=null;
          try{
          s = MesRecipeFactory.getPreloadRecipeName();
         }catch(Exception e){}
          return s;
    }

    /**
     * Returns null in every case, so callers must handle a missing store.
     */
    public Store getStore(){
        return null;
    }

/** Initializes the filmstack from the material store, the material files
 * or the filmstack store, depending on the filmstack preference */
    public void doStart(){
        property = TFPropMgr.instance().getConfig(null);
        property.getProperty(TFProperties.DEFAULT_REFLECTANCE_CONVENTION, false); property.getProperty(TFProperties.DEFAULT_DELTA_CONVENTION, false);
         OptCnst  opt = new OptCnst(OptCnst.RI_O,  1., 0.) ;
         Tabular  m_optAmbient =new Tabular();
         m_optAmbient.setName("void_ambient");
         m_optAmbient.initDefaultMaterial(opt);
         OptCnst  opt_sub = new OptCnst(OptCnst.RI_O, 3.881,  0.0194) ;
         Tabular  m_optSubstrate =new Tabular();
         m_optSubstrate.setName("Si_substrate");
         m_optSubstrate.initDefaultMaterial(opt_sub);
         
         // Only the exact values "material" and "filmstack" are handled; any other value leaves
         // fstack as it was.
         String pref = property.getProperty(TFProperties.PRELOAD_SOURCE,false).getValue();
         if(pref.equals("material")){
                try {
                    boolean alOK = true; boolean asOK = true;
                    Material  m_ambient = null; Material m_substrate =null;
                    // The ambient is always looked up as "void.mat" and the substrate under the
                    // preload name. Without a material store, both stay null and the stack gets
                    // both defaults.
                    if(DbManager.instance().isStoreExist("Material",null)){
                        m_ambient = (Material)DbManager.instance().getItem("Material","void.mat");
                        String sx = property.getProperty(TFProperties.PRELOAD_NAME,false).getValue();
                        m_substrate = (Material)DbManager.instance().getItem("Material",sx);
                    }
                    if(m_ambient==null) alOK=false;
                    if(m_substrate==null) asOK=false;
                    // Each missing material is replaced on its own: a found substrate with no
                    // void.mat gives FilmStack(void_ambient, substrate).
                    initFilmStack(m_ambient, m_substrate,alOK,asOK);
                    log.info("TFMain::InitPrefFilmstack::MaterialStore read ");
                    
                 }catch(Exception e){
                  // Only an exception leads here; null lookups were handled above. The fallback
                  // reads Void.mat and the preload-named file from the configured material
                  // directory.
                  log.error("TFCMain::InitPrefFilmstack::MaterialFailed ",e);
                 String strs[] = new String[4];
                 strs[0]="Material Store failed, now trying to load material files ";
                 strs[1]="The default material files are 'Void' for the ambient and 'Si.mat' for the Substrate";
                 strs[2]="If the files are not located you will be prompted to browse";
                 Handler.instance().popMessage(strs,"Material Store failure","warning") ;

                  boolean asuccess=true;
                  boolean isuccess=true;
                  Tabular suba=new  Tabular();
                  Tabular supa=new Tabular(); 
                  File fa,fs,fars=null;
                  // The material directory is the configured material source resolved under
                  // Constants.USER_DIR.
                  String substrate = Constants.USER_DIR +File.separator + property.getProperty(TFProperties.MATERIAL_SOURCE_URL,false).getValue() ;
                  String ssub = property.getProperty(TFProperties.PRELOAD_NAME,false).getValue();
                  fa = new File(substrate,"Void.mat");
                  fs = new File(substrate,ssub);
                  // The file returned by checkFile, not fa itself, is what gets read and named in
                  // the failure messages.
                  fars  = Handler.instance().checkFile(fa,"Search Ambient Material","Ambient Material");
                try {
                   MaterialFileReader mat = new MaterialFileReader();
                   // suba is filled in place. A false result and an exception are handled alike,
                   // building a stack of two defaults.
                   asuccess = mat.readTabularMaterial(fars,suba,"default");
                  if (asuccess) {
                     log.info("TFCMain::Success::Read ambient material:Prime directory");
                  } else { 
                    System.out.println("Failure::Read ambient material");
                    asuccess=false;
                    strs[0]="Reading of ambient material"+fars.getName()+" failed";
                    strs[1]="Now initializing default FilmStack.Please check Material Store";
                    strs[2]="and material files. Use Customization dialog to set correct locations"; 
                    Handler.instance().popMessage(strs,"Ambient Material NOT Loaded","warning") ;
                    initFilmStack(suba,supa,false,false);
                  } 
                } catch (Exception dse) {
                    log.error("Failed Reading Material", dse);
                    strs[0]="Reading of ambient material"+fars.getName()+" failed";
                    strs[1]="Now initializing default FilmStack.Please check Material Store";
                    strs[2]="and material files. Use Customization dialog to set correct locations"; 
                    Handler.instance().popMessage(strs,"Ambient Material NOT Loaded","warning") ;
                    initFilmStack(suba,supa,false,false);
                    asuccess=false;
                }
                // The substrate file is looked for only after the ambient loaded; an ambient
                // failure skips it entirely.
                if(asuccess){
                  fars  = Handler.instance().checkFile(fs,"Search Substrate Material","Substrate Material");
                   MaterialFileReader mat = new MaterialFileReader();
                   try {
                   // An exception here counts as a failure, like a false result.
                   isuccess = mat.readTabularMaterial(fars,supa,"default");
                   } catch (Exception dse) {
                       log.error("Failed Reading Material", dse);
                       isuccess=false;
                   }
                   if (isuccess) {
                    log.info("TFCMain:Success::Read Substrate material:Primary directory");
                  } else {
                       log.info("TFCMain:Failure::Can not Read Substrate material");
                         isuccess=false;
                         strs[0]="Reading of substrate material"+fars.getName()+" failed";
                         strs[1]="Now initializing default FilmStack.Please check Material Store";
                         strs[2]="and material files. Use Customization dialog to set correct locations"; 
                         Handler.instance().popMessage(strs,"Substrate Material NOT Loaded","warning") ;
                         initFilmStack(suba,supa,false,false);
                  } 
                  // Builds the final stack from both flags: ambient loaded with substrate failed
                  // gives FilmStack(suba, Si_substrate).
                  initFilmStack(suba,supa,asuccess,isuccess);
             }
           }
        }else if(pref.equals("filmstack")){
                   log.info("TFCMain:Trying to open FilmnStack store");
                   try{
                    String sx = property.getProperty(TFProperties.PRELOAD_NAME,false).getValue();
                     try{
                            // An exception from the store is reported and then treated as a
                            // missing stack through the null check below.
                            fstack = (FilmStack)DbManager.instance().getItem("Filmstack",sx);
                     }catch(Exception e){
                           String[] m = new String[4];
                            m[0]="There is a problem accessing or reading from the Filmstack database";
                            m[1]="The database maybe corrupted - trying to create default filmstack";
                            m[2]="You have a backup database - please close the application, ";
                            m[3]="And copy backup files flm.db and flm.idx to db directory";
                            Handler.instance().popMessage(m,"Filmstack database problem" ,"warning");
                            fstack=null;
                     }
                    // Covers both a missing item and the exception case; either way the stack gets
                    // both defaults.
                    if(fstack==null){
                        log.error("TFCMain:FilmStack store does not exists or Filmstack "+sx+" is not available");
                        String[] m = new String[7];
                        m[0]="Filmstack "+sx+"does not exist or there is a problem accessing or reading from the Filmstack database";
                        m[1]="Please check that files flm.db and flm.idx are in the db directory";
                        m[2]="And have  READ-WRITE attribute; READ-ONLY attribute will cause problem - please change it";
                        m[3]="In unlikely case of database corruption - copy backup files flm.db and flm.idx to db directory";
                        m[4]="After closing application. Application is trying to create default filmstack";
                        m[5]="If after application startup - filmstack list (side panel) is empty - the problem is with the databse";
                        m[6]="Otherwise it maybe a problem with the filmstack loaded during start-up - check help how to change filmstack"; 
                        Handler.instance().popMessage(m,"Filmstack database problem" ,"warning");
                        initFilmStack(null,null,false,false);
                       }
                    }catch(Exception ex){log.error("TFCMain:Problem reading Filmstack",ex);initFilmStack(null,null,false,false); }
        }   
    }
    
    /**
     * Puts a default in place of each side whose flag is false: void_ambient with n = 1, k = 0,
     * and Si_substrate with n = 3.881, k = 0.0194, both RI_O constants. A material whose flag is
     * false is never used, so it may be null; (null, null, false, false) gives
     * FilmStack(void_ambient, Si_substrate). Exactly one branch applies.
     */
    private void initFilmStack(Material al, Material as,boolean alOK, boolean  asOK ){
              OptCnst  opt = new OptCnst(OptCnst.RI_O,  1., 0.) ;
              Tabular  m_optAmbient =new Tabular();
            m_optAmbient.setName("void_ambient");
            m_optAmbient.initDefaultMaterial(opt);
            OptCnst  opt_sub = new OptCnst(OptCnst.RI_O, 3.881,  0.0194) ;
            Tabular  m_optSubstrate =new Tabular();
            m_optSubstrate.setName("Si_substrate");
            m_optSubstrate.initDefaultMaterial(opt_sub);  
        if(alOK && asOK){fstack = new FilmStack(al, as);return; }
        
        if(!alOK && asOK){ 
            fstack = new FilmStack(m_optAmbient, as);
            return;
        }
        
        if(alOK && !asOK){
            fstack = new FilmStack(al, m_optSubstrate);
            return;
        }
        
        if(!alOK && !asOK)fstack = new FilmStack(m_optAmbient, m_optSubstrate);
    }

   /**
    * A new EvaluationManager is made on each call, and its checkIfValid result is returned as is.
    */
   public boolean evaluateTime(){
        EvaluationManager evm = new EvaluationManager();
       return evm.checkIfValid();
   }
      
}
