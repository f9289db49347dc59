package lordano.core.Store;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.ConfigurationManager;

/**
 *  @brief GUI utility for migration the data from older version of database to the new one
 *
 *      Migration process displays the progress indicator and status information
 *
 *      1) Loads DB and creates correspondent new DB
 *      2) select all items [KEYS] from the DB and compares to the items in the new DB
 *      3) If items different --> writes them into the new DB
 *      4) Commits the new DB
 *
 **/
public class DbMigrationUtil  {

  /**
   * These fields are written by migrateDB and polled by MigrationProgressDialog on its own thread.
   */
  String currentItem;
  String statusMessage;
  int currentIndex;
  int totalItems;
  /**
   * copying ends the dialog's per-item refresh loop. finishing ends its indeterminate "committing"
   * loop and lets it close.
   */
  boolean copying=true;
  boolean finishing=true;

  public DbMigrationUtil(){
  }

  public boolean migrateDB(int whatDb, String dbPath){

    String newDbType=null;

    // 1) select the target DB type (1 - filmstack, 0 - material, 2 - project)

    if (whatDb==1){
      newDbType=DbManager.FILMSTACK;
    }
    else if (whatDb==0){
      newDbType=DbManager.MATERIAL;
    }
    else if (whatDb==2){
      newDbType=DbManager.PROJECT;
    }
    else {
  
   String[] messageCaptions = {"Illegal database type = " + whatDb
   , "Data migration is aborted"};

      Handler.instance().popMessage(messageCaptions, "Illegal databse type", "warning");

      return false; // -->
    }

    // open the store
    if (!StoreFactory.openStore(whatDb, dbPath)){

      String[] cannotMigrate = {"Problem opening Database " + dbPath
      , "Cannot migrate the data", null};

      Handler.instance().popMessage(cannotMigrate, "Db problem", "error");
      return false; //-->
    }

    // create new DB

    if (DbManager.instance().createDB(newDbType, null)){

      String[] newDbCreated = {"New Database is successfully created"
      , "Press OK to start data migration"};

      Handler.instance().popMessage(newDbCreated, "Database", "info");
    }

    String[] dbValues=StoreFactory.getItems(whatDb, null);

    // Returns before the progress thread starts, so no dialog is left waiting on the flags.
    if (dbValues==null){ // means this db is empty or cannot be found
      String[] cannotFindValues = {"The source database is empty"
          , "Cannot migrate the data"};

      Handler.instance().popMessage(cannotFindValues, "Empty database", "warning");
      finishing=false; //ready to start

      return false; // -->
    }

    // Must be set before the dialog is built, because its constructor reads it as the progress bar
    // maximum.
    totalItems=dbValues.length;

    final MigrationProgressDialog migrationUI=new MigrationProgressDialog();

    Thread activeThread=new Thread(migrationUI);
    activeThread.start();

    statusMessage="Copying records...";
    currentItem="";

    // for each item in this DB search newDB(based on type)

    for(int ii=0; ii< totalItems; ii++){
      // Keys already in the target are skipped, so running the migration again copies only the
      // missing records.
      if (!DbManager.instance().containsItem(newDbType, dbValues[ii])
          ){

        //  not in the base -- get object and write to the base
        Object nextObj=StoreFactory.getItem(whatDb, dbValues[ii]);

        currentItem=dbValues[ii];

        if (nextObj!=null){
          // write new value
          currentIndex=ii;
          // The save result is not checked. Rejected writes, such as on a read-only target, show
          // up only as missing keys after commit.
          DbManager.instance().saveItem(newDbType, dbValues[ii], nextObj
            ,(String)StoreFactory.getRecordsAttribute(whatDb, "comment"
             , dbValues[ii]));
        }
      }
      else {
        currentItem="Skip "+ dbValues[ii]+" (duplicate)";
      }
    }

    currentItem="";

    // The dialog leaves its copy loop only after the last record is saved, then switches to the
    // indeterminate bar.
    copying=false;

    // 4) save the new DB
    statusMessage="Commiting records to DB...";

    if (DbManager.instance().commit(newDbType) != 0)
    {
      // error occured .. cannot write changes in DB
      String[] errorWriting = {
          "Problem writing data to the database"
          , "Data migration NOT completed properly"
      };
      Handler.instance().popMessage(errorWriting
                                                 , "Data migration problem"
                                                 , "error");
      // Clearing finishing on the error path too ends the dialog loop, so the progress thread
      // finishes.
      finishing=false;

      return false; //-->
    }

    finishing=false; //ready to pass control to this thread

    return true;


  }

  final class MigrationProgressDialog
    implements Runnable{
    private JProgressBar progressBar;
    private JDialog dialog;
    private JLabel statusLabel;
    private JLabel itemLabel;


    MigrationProgressDialog() {
      // Non-modal, so the migrating thread keeps running while the dialog is shown.
      dialog = new JDialog(UtilsLeo.getFrame(), false); //non modal

      JPanel mainPanel = (JPanel) dialog.getContentPane();

      mainPanel.setLayout(new GridLayout(3,1));
      GridLayout layout = (GridLayout) mainPanel.getLayout();
      layout.setVgap(10);

      statusLabel=new JLabel();
      statusLabel.setPreferredSize(new Dimension(250, 20));

      itemLabel=new JLabel();
      itemLabel.setPreferredSize(new Dimension(200, 20));

      progressBar=new JProgressBar(JProgressBar.HORIZONTAL);
      progressBar.setPreferredSize(new Dimension(200, 20));

      progressBar.setMaximum(totalItems);
      progressBar.setMinimum(0);
      progressBar.setStringPainted(true);
      progressBar.setValue(0);

      mainPanel.add(statusLabel);
      mainPanel.add(itemLabel);
      mainPanel.add(progressBar);
      
      dialog.pack();
      UtilsLeo.centerDialog(dialog);


    }

    public final void run(){
      dialog.setVisible(true);

      while(copying){
        // Sleeps only when the item text is unchanged. While items change, the labels are
        // refreshed without pause.
        if (itemLabel.getText().equals(currentItem)){
          try{
           Thread.sleep(20);
          }
          catch(InterruptedException ex){}
        }

        statusLabel.setText(statusMessage);
        itemLabel.setText(currentItem);
        progressBar.setValue(currentIndex);


      }
      itemLabel.setText(currentItem);
      statusLabel.setText(statusMessage);
      progressBar.setValue(0);
      progressBar.setIndeterminate(true);

      // Appends a dot every 20 ms until migrateDB clears finishing after commit.
      while (finishing){
        statusLabel.setText(statusLabel.getText()+" .");
        try{
          Thread.sleep(20);
        }
        catch(InterruptedException ex){}
      }

      String[] closingSuccessfulLoading = {"Database update is completed..."};

      Handler.instance().popMessage(closingSuccessfulLoading
                                      , "Update completed"
                                      , "info");

      System.out.println("Finished run...");

      dialog.setVisible(false);
      dialog.dispose();
    }
  } //MigrationProgressDialog

  public static void main(String[] args)
  {
      Handler.instance().configureLog();

      Handler.instance().setLookFeel();

      Handler.instance().setRegisted(true);
      ConfigurationManager.instance().loadUserProfile("Admin_hw");

      DbMigrationUtil migrator=new DbMigrationUtil();

      System.out.println("Start migrating");

      migrator.migrateDB(0, null);

    }
}
