package lordano.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.Wavelength;

/** The info file of a map: its conditions by position and the pairing of map and info files. */
public class NFMapInfoImporterTest {

	@Test
	public void infoValuesAndMatchingFiles() {
		String info = "Angle: 65\nWavelength=532\nPixel Width: 2.5\nParameter: Psi\nUnit: um\n";
		NFMapInfoImporter.RowValues row = NFMapInfoImporter.getInfo(new ByteArrayInputStream(info.getBytes()), "a.info", "/d/");
		assertEquals(65.0, ((Angle) row.get(0)).getValue(Angle.DEG), 1e-9);
		assertEquals(532.0, ((Wavelength) row.get(1)).getValue(Wavelength.NM), 1e-9);
		assertEquals("2.5", row.get(3)); // a missing pixel height is the pixel width
		assertEquals("Psi", row.get(5));
		assertEquals("um", row.get(6));
		assertTrue(NFMapInfoImporter.isValidFormat(info));
		assertFalse(NFMapInfoImporter.isValidFormat("x y z\n1 2 3"));
		String[] entries = {"dir/b.map", "dir/a.MAP", "dir/a.info"};
		assertEquals(2, NFMapInfoImporter.matchingInfoFileIndex(entries, "dir/a.map"));
		assertEquals(1, NFMapInfoImporter.matchingMapFileIndex(entries, "a.info"));
		assertEquals(-1, NFMapInfoImporter.matchingInfoFileIndex(entries, "b.map"));
	}
}
