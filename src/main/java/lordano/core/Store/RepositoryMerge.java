/*
 * Copies entries from a source zip repository into a target store, adding only the keys the target
 * lacks. mergeRepositories first loads the target's keys through StoreFactory. readSource then
 * opens the source as a ZipStore and collects the missing keys into newKeys, which are also
 * appended to the caller's list. Each missing entry's object and comment are written to the
 * target. commitChanges must follow, to commit or roll back the target and close the source, and
 * setType clears this shared state for another merge.
 */
package lordano.core.Store;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Category;

import lordano.utils.Constants;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

public class RepositoryMerge {
    public static final int MAT_REPOSITORY = 0;
    public static final int FILM_REPOSITORY = 1;
    private static Category logger =
	Category.getInstance("lordano.utils.RepositoryMerge");

    private String[] targetKeys;
    /**
     * Source keys absent from the target, filled by readSource and read back by mergeRepositories.
     */
    private ArrayList newKeys;
    private int repoType;

    private Store source;

    public RepositoryMerge(int repoType) {
	String[] targetLabels = {"material", "filmstack"};
	this.repoType = repoType;
	newKeys = new ArrayList();
    }

    public void setType(int repoType) {
	this.repoType = repoType;

	if (targetKeys != null) {
	    targetKeys = null;
	}

	newKeys.clear();

	if (source != null) {
	    source.close();
	    source = null;
	}
    }

    public void mergeRepositories(String targetZip, File sourceZip,
				  ArrayList targetLst) {
	// Must come before readSource, whose marking step compares each source key against these
	// target keys.
	targetKeys = StoreFactory.getItems(repoType, targetZip);

	ArrayList srcLst = readSource(sourceZip);

	// srcLst is the newKeys list itself, or null when the source failed to open.
	if ( (srcLst != null) && !srcLst.isEmpty()) {
	    targetLst.addAll(srcLst);
	}

	if (newKeys.isEmpty()) {
	    Handler.instance().popMessage(new String[] {
					  "There is no new entries",
					  "In the source repository",
					  "No update is necessary"},
					  "No new entries", "info");
	    return;
	}

	// Writes go through StoreFactory.saveItem into the target store's in-memory records, and they
	// reach the file only when the target is committed.
	for (String newKey : (ArrayList<String>) newKeys) {
	    Object srcObj = source.getObject(newKey);
	    String comment = source.getComment(newKey);
	    logger.info("getFrom Src= " + newKey);
	    StoreFactory.saveItem(repoType, newKey, srcObj, comment);
	    logger.info("Add item to target");
	}

    }

    public ArrayList readSource(File fl) {
	logger.debug("Source file= " + fl.getName());

	source = new ZipStore(fl);

	if (source.open() != 0) {
	    Handler.instance().popMessage(new String[] {
					  "Problem opening repository",fl.getPath(),
					  "Repository maybe corrupted"},
					  "Repository problem", "error");
	    return null;
	}

	String[] keys = source.keys();

	// mark every source key that the target does not have yet
	for (String key : keys) {
	    if (!lordano.utils.UtilsLeo.matchString(targetKeys, key)) {
		newKeys.add(key);
		logger.info("marked " + key);
	    }
	}

	return newKeys;
    }

    public boolean commitChanges(boolean passed) {
	if (passed) {
	    StoreFactory.commit(repoType);
	    logger.info("commit changes");
	}
	else {
	    StoreFactory.rollback(repoType);
	    logger.info("changes rolledback");
	}
	// Closing the source also drops its in-memory records, and true is returned only when that
	// close reports 0.
	int res = source.close();
	if (res == 0) {
	    return true;
	}
	else {
	    return false;
	}

    }

    public static void main(String[] args) {
	Handler.instance().configureLog();
	final TFProperties config = TFPropMgr.instance().getConfig(null);
	String dirName = Constants.USER_DIR + File.separator +
	    config.getProperty(TFProperties.FILMSTACK_SOURCE_URL, false).getValue();
	String targetZip = config.getProperty(TFProperties.FILMSTACK_SOURCE, false).getValue();
	File srcFile = new File(dirName, "update_flm.zip");
	//source repository selection
	srcFile = Handler.instance().checkFile(srcFile,
					       "FilmStack Store Selector",
					       "Filmstack Store");

   	// Merges into the filmstack store and then commits without checking the merge result.
   	RepositoryMerge repo = new RepositoryMerge(RepositoryMerge.FILM_REPOSITORY);
	ArrayList targets = new ArrayList();
	repo.mergeRepositories( targetZip, srcFile, targets);
	boolean status = repo.commitChanges(true);
	logger.info("merge completed: " + status);
    }
}
