/*
 * Hands out series colours and markers in a fixed rotation, so that successive plot series look
 * different. nextColor steps through eight colours and wraps around. nextMarker cycles through
 * three marker classes, loaded by name, and gives each one a fill and outline colour from the
 * colour ring.
 */
package lordano.utils.chart;

import java.awt.Color;

import lt.monarch.chart.marker.DotMarker;
import lt.monarch.chart.marker.SimpleMarkerBase;

import org.apache.log4j.Category;

/**
Series Ring is an example for creating a set of different colors, markers
and series for making a plot that looks aesthetical enough.
*/
public class SeriesRing
{
    private static Category log = Category.getInstance(SeriesRing.class.getName());

    public final static Color[] color_ = {
	    Color.darkGray,
		Color.red,
		Color.cyan,
		Color.orange,
		Color.green,
		Color.magenta,
		Color.pink,
        Color.yellow
    };

    public final static String[] marker_ = {
                                               "DotMarker",
                                               "SquareMarker",
		                                       "DiamondMarker"
    };

    private int colorIndex;
    private int markerIndex;

    public SeriesRing()
    {
        colorIndex = 0;
        markerIndex=0;
    }


    public Color nextColor()
    {
        // The index moves before the lookup, so the first call returns red, and darkGray comes
        // back only after the ring wraps.
        colorIndex++;
        if (colorIndex == color_.length) colorIndex = 0;
        return color_[colorIndex];
    }

    /**
     * Returns the colour handed out last, without moving on.
     */
    public Color sameColor()
    {
        if (colorIndex == color_.length) colorIndex = 0;
        return color_[colorIndex];
    }


    public SimpleMarkerBase nextMarker()
    {
        if (markerIndex == marker_.length) markerIndex = 0;
		// If loading or creating the named class fails, this DotMarker is returned without size or
		// colour settings.
		Object simp = new DotMarker();
		try
		{
			String currentMarker = "lt.monarch.chart.marker.";
			currentMarker+=marker_[markerIndex];
			Class newMarker = Class.forName(currentMarker);
			simp = newMarker.newInstance();
			((SimpleMarkerBase)simp).setDotSize(4);
			((SimpleMarkerBase)simp).setFillColor(nextColor());
			((SimpleMarkerBase)simp).setOutlineColor(sameColor());
		}
		catch (ClassNotFoundException ce)
		{
			log.error("class lt.monarch.chart.marker."+marker_[markerIndex]+"NOT found", ce);
		}
		catch(InstantiationException ie)
		{
			log.error("Cannot Instantiate the class", ie);
		}
		catch(IllegalAccessException ae)
		{
			log.error("Security problems", ae);
		}
        // The index advances even when loading fails, so the next call moves on to the next marker
        // name.
        markerIndex++;
        return (SimpleMarkerBase)simp;
    }
}
