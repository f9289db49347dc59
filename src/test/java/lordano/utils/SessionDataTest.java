/*
 * Tests save and reload settings and caches through the Handler and CacheMgr singletons. Each test
 * installs a Cache as the current one, saves it through Handler, CacheMgr or a background
 * CacheBackupRunnable, then usually installs a fresh Cache and loads to check that the records
 * survive. The current cache is global state shared by every test, so cleanUp resets it after each
 * one.
 */
package lordano.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.ElliSpectrum;
import lordano.core.Ellipsometry.ElliVariable;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Reflectance;
import lordano.core.Ellipsometry.Wavelength;

/**
 * Session settings go to init/session.data and come back into a new cache; the cache itself is
 * backed up by the backup thread into backup/ and read back. Files made here are removed.
 */
public class SessionDataTest {
    private static final File session = new File(Constants.INIT_DIR + "session.data");
    private static final File backupDir = new File(Constants.USER_DIR, "backup");
    /**
     * Read once at class load, before any test writes, so cleanUp removes backup/ only when the
     * tests themselves created it.
     */
    private static final boolean hadBackupDir = backupDir.exists();

    @BeforeClass
    public static void headless() {
        // Set once, before any test calls Handler.
        Handler.instance().setHeadlessMode(true);
    }

    @After
    public void cleanUp() {
        session.delete();
        File[] backups = backupDir.listFiles();
        // listFiles gives null when backup/ does not exist, so the loop is skipped then.
        if (backups != null)
            for (File f : backups)
                if (f.getName().startsWith("CacheBackup") || f.getName().startsWith("session")) f.delete();
        if (!hadBackupDir) backupDir.delete();
        // Replaces the shared current cache so the next test starts without this test's records.
        CacheMgr.instance().setCache(new Cache());
    }

    @Test
    public void sessionDataRoundTrip() {
        Cache cache = new Cache();
        CacheMgr.instance().setCache(cache);
        // A string, a Color and a double array are stored, so the round trip covers three kinds of
        // value.
        cache.addCacheRecord(7, "mes_dir", "/data/measurements");
        cache.addCacheRecord(8, "measured_color", Color.red);
        cache.addCacheRecord(10, "meas_wavelength_range", new double[] { 400, 800 });
        assertTrue(Handler.instance().saveSessionData());

        Cache fresh = new Cache();
        CacheMgr.instance().setCache(fresh);
        // With false, every saved record is expected back, including record 8.
        assertTrue(Handler.instance().loadSessionData(false));
        assertEquals("/data/measurements", fresh.getRecord(7, "mes_dir"));
        assertEquals(Color.red, fresh.getRecord(8, "measured_color"));
        assertArrayEquals(new double[] { 400, 800 }, (double[]) fresh.getRecord(10, "meas_wavelength_range"), 1e-9);

        CacheMgr.instance().setCache(new Cache());
        // With true, record 8 is expected to be absent from the new cache.
        Handler.instance().loadSessionData(true);
        assertNull("display settings are skipped on request",
                CacheMgr.instance().getCurrentCache().getRecord(8, "measured_color"));
    }

    @Test
    public void backupThreadSavesCacheThatLoadsBack() throws Exception {
        // a measured spectrum as the program builds one: fixed angle, reflectance over wavelength
        ElliSpectrum measured = new ElliSpectrum();
        measured.setFixedVarType("Angle");
        measured.setFixedVarValue(new Angle(Angle.DEG, 0.0));
        measured.setValueType(ElliSpectrum.REFLECTANCE);
        measured.setID("mes");
        measured.addPoint(new Wavelength(Wavelength.NM, 500.0), new ElliVariable(new Reflectance(2, 0.6)));
        Cache cache = new Cache();
        cache.addMeasurementResult("point1", new Cache.ResultsSet(new ElliSpectrum[] { measured }, null,
                null, null, null, 1.5));
        CacheMgr.instance().setCache(cache);

        CacheBackupRunnable backup = new CacheBackupRunnable();
        // A short interval makes the thread write soon after it starts.
        backup.setBackupInterval(20);
        Thread thread = new Thread(backup, "cache-backup-test");
        thread.start();
        File[] written = null;
        // Polls up to 100 times at 50 ms, about five seconds, and stops at the first listing that
        // holds a CacheBackup file.
        for (int i = 0; i < 100 && (written == null || written.length == 0); i++) {
            Thread.sleep(50);
            written = backupDir.listFiles((dir, name) -> name.startsWith("CacheBackup"));
        }
        // The thread is stopped before the assertions so it cannot outlive the test; join waits at
        // most 2000 ms.
        backup.killThread();
        thread.join(2000);
        assertTrue("a backup file is written", written != null && written.length == 1);

        CacheMgr.instance().setCache(new Cache());
        // The backup is loaded by file name alone, not by its path.
        assertTrue(CacheMgr.instance().loadBackupCache(written[0].getName()));
        List results = (List) CacheMgr.instance().getCurrentCache().getRecord(Cache.MEAS_CALCULATION, "point1");
        assertEquals(1.5, ((Cache.ResultsSet) results.get(0)).getChi(), 0);
        assertEquals(1, ((Cache.ResultsSet) results.get(0)).getMeasdata()[0].getSize());

        CacheMgr.instance().saveCache("session");
        assertTrue("saving hands the cache over to its file", CacheMgr.instance().isEmpty());
        results = (List) CacheMgr.instance().getCurrentCache().getRecord(Cache.MEAS_CALCULATION, "point1");
        assertEquals(1.5, ((Cache.ResultsSet) results.get(0)).getChi(), 0);
    }

    @Test
    public void filmstackHistoryKeepsEveryStackAfterARemoval() {
        Cache cache = new Cache();
        for (String name : new String[] { "a", "b", "c", "d" }) {
            if (name.equals("c"))
                cache.removeRecord(Cache.FILMSTACK, "1_a"); // stack c is numbered 2, as b is
            FilmStack stack = new FilmStack();
            stack.setName(name);
            cache.addFilmstackToHistory(stack);
        }
        assertEquals(3, cache.getSize(Cache.FILMSTACK));
        // Every listed key must resolve, so no stack may have replaced another under a shared key.
        for (Object key : cache.getList(Cache.FILMSTACK).toArray())
            assertNotNull("history entry " + key, cache.getRecord(Cache.FILMSTACK, (String) key));
    }

    @Test
    public void failedCacheSaveKeepsTheCache() {
        // When backup/ exists the save succeeds, so the test is skipped.
        assumeFalse("the save fails only while backup/ is missing", backupDir.exists());
        Cache cache = new Cache();
        cache.addCacheRecord(7, "mes_dir", "/data/measurements");
        CacheMgr.instance().setCache(cache);
        CacheMgr.instance().saveCache("session");
        // After the failed save, the record is still expected in the current cache.
        assertEquals("/data/measurements", CacheMgr.instance().getCurrentCache().getRecord(7, "mes_dir"));
    }
}
