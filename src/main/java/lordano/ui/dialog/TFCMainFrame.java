package lordano.ui.dialog;

import javax.swing.JFrame;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Store.DbManager;
import lordano.io.AdaptersFactory;
import lordano.io.SwitchController;
import lordano.utils.Cache;
import lordano.utils.CacheMgr;
import lordano.utils.Handler;
import lordano.utils.Project;
import lordano.utils.ThreadPool;
import lordano.utils.config.PICPropertiesLoader;

/** This is the abstract class representing the application main frame
 */
public abstract  class  TFCMainFrame extends javax.swing.JFrame{

     /** Singlogger*/
      private static Category log = Category.getInstance("lordano.ui.dialog.TFCMainFrame");
    /** Handle on SidePanel (left) */
      protected SidePanelMain m_spm;

/** Original FilmStack which is displayed in FilmStackPanel */
      protected FilmStack         m_flm;         

      /**
       * Stays null until the first save; saveProject_Action then creates it.
       */
      protected Project m_project;

/** Create array of ElliSpectrum members */
      public abstract  ElliSpectrum[]          getSpectra() ;

 /** This sets up the results tabs during a new measurement
  * @param spec array of ElliSpectrum members
  * @param typ i.e. Load File from Measurement */
      public abstract  void                    setSpectra(ElliSpectrum[] spec,String typ);

/** Add new measurement results to tabs */
      public abstract  void                    addSpectra(ElliSpectrum[] spec,String typ);

/** Handle on original FilmStack which is displayed in FilmStackPanel */
      public abstract  FilmStack               getFilmstack();

/** Set original FilmStack */
      public abstract  void                    setFilmstack(FilmStack flm);

/** Update calculated FilmStack */
      public abstract  void                    updateCalculatedFilmstack(FilmStack calfs);

      public abstract  MiniProgressPanel       getProgress();

/** Run regression and update views */
      public abstract  void                    updateCalculationCallBack(Cache.ResultsSet r);

      public abstract void exportResults();

/** Updates the current project (or creates one), asks for its name and
 * comment in a SaveOptionsDialog and saves it in the project store.
 * @see Project
 * @see DbManager
 * @see SidePanelMain */
	protected  void saveProject_Action() {
    	     // The first save creates the project named "myProject"; later saves make a new object
    	     // of the same name and comment with the current stack and cache (the project store
    	     // keeps the object it saved or loaded, which must not change with the next save).
    	     if (m_project == null) {
                    	m_project = new   Project(m_flm, CacheMgr.instance().getCurrentCache() , "myProject");
                	} else {
                      	String comment = m_project.getComment();
                      	m_project = new   Project(m_flm, CacheMgr.instance().getCurrentCache() , m_project.getName());
                    	m_project.setComment(comment);
                	}
                     String old = m_project.getName();
                     if(old==null) old= "myProject";

                     SaveOptionsDialog sod = new SaveOptionsDialog(this,true);
                     sod.setDialogType(3);
                     sod.setOldName(old);
                     sod.setNewName(old);
                     sod.setComment(m_project.getComment());

                     sod.setVisible(true);
                     // The dialog is still displayable only if the user confirmed; closing or
                     // cancelling disposes it and skips the save.
                     if(sod.isDisplayable()){
                            String name = sod.getNewName();
                            String comment = sod.getComment();

                            if(!name.equals("")){
                                   m_project.setName(name);
                                  m_project.setComment(comment);
                                  if(sod.getFlag() != null){
                                      if(sod.getFlag().equals("Rename")){
                                              // On a rename, the entry under the old name is
                                              // removed before the save, so the project is not
                                              // stored under both names.
                                              if(DbManager.instance().containsItem("Project", old)) DbManager.instance().removeItem("Project", old);}
                                  }
                                  DbManager.instance().saveItem("Project", m_project.getName(),m_project, m_project.getComment());
                                  DbManager.instance().commit("Project");
                                  sod.dispose();
                                  m_spm.refresh(2);
                            }else{
                               String[] m = new String[2];
                               m[0]="Cannot Complete Save";
                               m[1]="Please Enter Project Name";
                               Handler.instance().popMessage(m,"Save Project Problem","warning");
                            }
                     }
 	}

        /**
         * Overwrites the entry "DEFAULT" each time, using the default cache taken from the current
         * cache.
         */
        protected  void saveDefaultProject(){
                Project project = new   Project(m_flm, CacheMgr.instance().getCurrentCache().getDafaultCache() , "DEFAULT");
                DbManager.instance().saveItem("Project", "DEFAULT",project, "Default project with internal information");
                DbManager.instance().commit("Project");
        }

/** Closes the spectrometers, the thread pool and the switch port, saves the
 * project (preference 1, after <code>checkRegMessage</code>) or the default
 * project (registered copy), saves session data and exits the JVM.
 * Does nothing when the preference is 2.
 * @see Handler#checkRegMessage
 * @see #saveProject_Action */
         protected void closeResourcesAndExit(int closeProgPreference,JFrame frame){
            // Preference 2 cancels closing: the frame stays open and nothing is saved.
            if(closeProgPreference==2) return;
            ApplicationClosingMonitor wait=null;
            Thread shut = null;
             try{
                 if(Handler.instance().isHardwareIntegrated()){
                 wait = new ApplicationClosingMonitor(); 
                 wait.setVisible(true);
                 Thread.sleep(500) ;
                 double dt = AdaptersFactory.getFactory().getWaitTime();
                 // The wait time is treated as milliseconds: for example, 2500.4 rounds up to
                 // 2501, which shows as "2 s" after integer division.
                 int tm = (int)Math.ceil(dt);
                 System.out.println("Wait time= "+tm);
                 int seconds = tm/1000;
                 wait.setUpdateProgress(2);
                 wait.setUpdateStatus("Waiting for spectrometers... estimated: "+seconds+" s");
           
                 if(ThreadPool.isPoolAlive()){
                         ThreadPool.closePool(tm);
                 }
                 wait.setUpdateStatus("Closing spectrometers");
                  wait.setUpdateProgress(3);
            
                shut = new Thread(new Runnable(){
                     public void run(){
                          AdaptersFactory.getFactory().closeSpectrometers();
                          log.info("Closed spectrometer connections");
                     }
                 },"Spectrometers_Closing");                  
               shut.start();
                // Closing the spectrometers runs on its own thread; this fixed 1 s pause does not
                // wait for it to finish.
                Thread.sleep(1000);
                if(SwitchController.isPortActive())
                    SwitchController.getInstance().closePort();
                 }else{
                     if(ThreadPool.isPoolAlive())
                        ThreadPool.closePool();
                 }
             }catch(Exception ex){
               log.error("Threads termination exception",ex);
               // This return still runs the finally block, so the save and System.exit happen even
               // after an exception.
               return;
             }finally{
                 if(wait!=null) wait.setVisible(false);
                 frame.setVisible(false);
                 try{
                     if(closeProgPreference == 1){
                            // Only a true checkRegMessage leads to the interactive save;
                            // preference 1 never saves the default project.
                            if(Handler.instance().checkRegMessage())
                             saveProject_Action();
                     }else if(Handler.instance().isRegisted())
                             saveDefaultProject();
                     
                    Handler.instance().saveSessionData();
                    if(PICPropertiesLoader.isFileExist())
                        PICPropertiesLoader.getInstance().saveProperties();
                      
                 }catch(Exception ex){log.warn("Problem saving project data");}
                dispose();
                log.info("Disposed main frame");
                // shut is never set back to null, so this loop always runs the full count: 5
                // sleeps of 500 ms, about 2.5 s, before exit whether the thread is done or not.
                if(shut!=null){
                   int count =0;
                    while(shut!=null) {
                        if(count>3) break;
                        try{
                            Thread.sleep(500);
                            count++;
                        }catch(Exception se){
                            log.error("Thread sleep was interrupted",se);
                        }
                    }
                }
            
                log.info("Exiting system");
                 System.exit(0);
             }    
         }
}
