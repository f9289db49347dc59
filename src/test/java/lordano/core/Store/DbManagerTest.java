/*
 * Drives the object database two ways: through the DbManager singleton for named materials and
 * film stacks, and through ObjectStore directly for raw records and file renames. Every test
 * relies on the temporary directory that CoreTestSupport.init returns once for the class. The
 * round trip must run in the order save, commit, close, then read, so each item is read back
 * through a store opened after the commit. Registration is switched on only inside the round trip
 * and switched off after every test.
 */
package lordano.core.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import lordano.core.CoreTestSupport;
import lordano.core.Ellipsometry.Cauchy;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.NoDispRI;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Handler;

/** The object database behind DbManager: save, commit, close, reopen, read, remove, rename. */
public class DbManagerTest {

	/**
	 * Each of the two ObjectStore tests creates its own .db and .idx files in this directory, so
	 * neither touches the other's records.
	 */
	private static File dir;

	@BeforeClass
	public static void setUp() {
		dir = CoreTestSupport.init();
	}

	/**
	 * JUnit does not fix the order of tests, so without this reset the read-only test would meet a
	 * registered copy whenever it ran after the round trip.
	 */
	@After
	public void unregister() {
		Handler.instance().setRegisted(false);
	}

	@Test
	public void materialAndFilmStackRoundTrip() {
		DbManager db = DbManager.instance();
		assertTrue(db.createDB(DbManager.FILMSTACK, null));
		// Must come before saveItem, because an unregistered copy is refused with -3, as the
		// read-only test shows.
		Handler.instance().setRegisted(true);

		Cauchy oxide = new Cauchy(Wavelength.NM, 1.45, 3500.0, 0.0);
		oxide.setName("SiO2_test.mat");
		FilmStack fs = new FilmStack(new NoDispRI(1.0, 0.0), new NoDispRI(3.88, 0.02));
		fs.addLayer(new Homogen(oxide, 1234.0));
		fs.setName("oxide_test");
		CoreTestSupport.materialDb();
		// A return of 0 means the record was added. Both items are committed before the stores are
		// closed.
		assertEquals(0, db.saveItem(DbManager.MATERIAL, "SiO2_test.mat", oxide, "thermal oxide"));
		assertEquals(0, db.saveItem(DbManager.FILMSTACK, "oxide_test", fs, "oxide on silicon"));
		assertEquals(0, db.commit(DbManager.MATERIAL));
		assertEquals(0, db.commit(DbManager.FILMSTACK));
		db.closeStores();

		Material mat = (Material) db.getItem(DbManager.MATERIAL, "SiO2_test.mat");
		Wavelength wl = new Wavelength(Wavelength.NM, 500);
		// A tolerance of 0.0 requires the stored Cauchy material to give exactly the same index at
		// 500 nm as the object that was saved.
		assertEquals(oxide.calOC(wl).getValue1(OptCnst.RI_O), mat.calOC(wl).getValue1(OptCnst.RI_O), 0.0);
		FilmStack back = (FilmStack) db.getItem(DbManager.FILMSTACK, "oxide_test");
		assertEquals(1, back.getNumLayers());
		assertEquals(1234.0, back.getLayer(0).getThickness(), 0.0);
		assertEquals("oxide on silicon", db.getRecordsAttribute(DbManager.FILMSTACK, "oxide_test", DbManager.RECORD_COMMENT));
		assertTrue(Arrays.asList(db.getItems(DbManager.MATERIAL, null)).contains("SiO2_test.mat"));
		// the store's own access record ("index") is no entry of the lists
		assertArrayEquals(new String[] {"oxide_test"}, db.getItems(DbManager.FILMSTACK, null));

		// The removal counts only once it is committed and the stores are closed. Void.mat must
		// still be present afterwards, so only the named record is gone.
		assertEquals(0, db.removeItem(DbManager.MATERIAL, "SiO2_test.mat"));
		assertEquals(0, db.commit(DbManager.MATERIAL));
		db.closeStores();
		assertFalse(db.containsItem(DbManager.MATERIAL, "SiO2_test.mat"));
		assertTrue(db.containsItem(DbManager.MATERIAL, "Void.mat"));
	}

	/** An evaluation copy (not registered) may not add records. */
	@Test
	public void readOnlyStoreRefusesToSave() {
		CoreTestSupport.materialDb();
		DbManager db = DbManager.instance();
		// -3 is the refusal code for an unregistered copy, and the store's status attribute then
		// reads "Read-only".
		assertEquals(-3, db.saveItem(DbManager.MATERIAL, "Refused.mat", new NoDispRI(2.0, 0.0), ""));
		assertFalse(db.containsItem(DbManager.MATERIAL, "Refused.mat"));
		assertEquals("Read-only", db.getStoreAttribute(DbManager.MATERIAL, DbManager.STORE_STATUS));
	}

	/** A record whose bytes do not compress (random data) is stored and read back whole. */
	@Test
	public void incompressibleRecordRoundTrip() throws Exception {
		// Seed 1 makes the 20000 bytes the same on every run.
		byte[] data = new byte[20000];
		new java.util.Random(1).nextBytes(data);
		ObjectStore store = new ObjectStore(new File(dir, "random.db").getPath(), true, new File(dir, "random.idx").getPath());
		store.write("rnd", data, "random");
		assertEquals(0, store.commit());
		// The cache is cleared so that getObject has to produce the bytes again instead of handing
		// back what write kept.
		store.clearCache();
		assertArrayEquals(data, (byte[]) store.getObject("rnd"));
		store.close();
	}

	@Test
	public void renameMovesTheDatabaseFile() throws Exception {
		File a = new File(dir, "rename_a.db"), b = new File(dir, "rename_b.db");
		ObjectStore store = new ObjectStore(a.getPath(), true, new File(dir, "rename.idx").getPath());
		store.write("one", "first", "c1");
		assertEquals(0, store.commit());
		// Returns 0 on success. The old file must be gone, and getName gives only the new file
		// name without its directory.
		assertEquals(0, store.rename(b.getPath()));
		assertFalse(a.exists());
		assertTrue(b.exists());
		store.clearCache();
		assertEquals("first", store.getObject("one"));
		assertEquals("rename_b.db", store.getName());
		store.close();
	}
}
