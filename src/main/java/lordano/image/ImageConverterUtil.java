/*
 * Parses a text-encoded float image, with rows split on '&' and values on whitespace, into an
 * ImagePlusEigen backed by an ImageJ FloatProcessor. While parsing, it reports progress to the
 * review dialog's progress meter when one exists.
 */
package lordano.image;

import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.ui.dialog.MiniProgressPanel;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;

public class ImageConverterUtil {

	private static Category log = Category
			.getInstance("lordano.image.ImageConverterUtil");

	public ImageConverterUtil() {
	}

	/**
	 * Returns null when value is null; any parse failure is logged and rethrown as LordaNoException
	 * carrying the file name.
	 */
	public static ImagePlusEigen convertToImage(String value, String name) {
		ImagePlusEigen img = null;
		if (name == null) {
			name = "ImageFile";
		}
		if (null != value) {
			float[] map = null;
			MiniProgressPanel pm = ImageReviewDialog.getProgressMeter();
			try {
				// StringUtils.split collapses adjacent separators, so empty rows vanish; an empty
				// value yields no rows and lines[0] throws, which the catch turns into
				// LordaNoException.
				String[] lines = StringUtils.split(value, '&');
				String firstLine = lines[0];
				String[] nums = StringUtils.split(firstLine);
				// The first row fixes the width, so a later row with fewer values throws on
				// nums[w] and extra values are ignored. For "1 2 3&4 x 6" width is 3 and height is
				// 2.
				int width = nums.length;
				int height = lines.length;
				map = new float[width * height];
				int index = 0;
				// The processor wraps map itself, so the values written below become its pixels.
				ImageProcessor fp = new FloatProcessor(width, height, map, null);
				for (int h = 0; h < height; h++) {
					nums = StringUtils.split(lines[h]);
					for (int w = 0; w < width; w++) {
						// Non-numeric tokens become NaN; the example ends as [1, 2, 3, 4, NaN, 6].
						if (UtilsLeo.isDoubleString(nums[w]))
							map[index] = UtilsLeo.stringToFloat(nums[w]);
						else
							map[index] = Float.NaN;
						index++;
					}
					// Updates every 20th row; at h=40 of 100 rows it shows "Parsing: 40 %".
					if ((null != pm) && (h % 20 == 0)) {
						int perc = (int) (((double) h / (double) height) * 100);
						pm.updateInfo("Parsing: " + String.valueOf(perc)
								+ " %");
					}
				}
				// Min and max were taken while map was all zeros, so they are recomputed from the
				// filled pixels.
				fp.resetMinAndMax();
				img = new ImagePlusEigen(name, fp);
			} catch (Exception e) {
				log.error("Problem parsing and creating image", e);
				log.error("Problem loading and parsing text image file: "
						+ name, e);
				throw new LordaNoException("ImageConverterUtil",
						"Problem loading and parsing text image file: " + name,
						e.getMessage());
			}
		}
		return img;
	}

}
