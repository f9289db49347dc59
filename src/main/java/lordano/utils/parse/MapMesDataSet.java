package lordano.utils.parse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import lordano.core.Ellipsometry.ElliFitFunc;
import lordano.core.Ellipsometry.FilmStack;
import lordano.utils.UtilsLeo;

/**
 *
 * This class keeps the data sets.
 *  It is used for fitting data from maps for all maps over or several  measurements
 *  The fitting parameters have the same values for all points and set of experimental
 *  data  vary in different maps points.
 */

public class MapMesDataSet {
    /**
     * List of different measured maps of the size of map
     */
    private List maps = new ArrayList();
 
    private Map filmstacks = new HashMap();
    private Map filmstackNames;

    public MapMesDataSet() {
    }

    public void addMapData(ElliDataMap map) {
        this.maps.add(map);
    }

    public List getMapList() {
        return maps;
    }

    public void addDefaultFilmstack(FilmStack filmStack) {
        filmstacks.put("default", filmStack);
    }

    /**
     * Builds the map key for a point, for example row 3 and column 12 give "3_12".
     */
    private static String toKey(int i, int j) {
        return String.valueOf(i) + '_' + String.valueOf(j);
    }

    /**
     * A stack with no name is named "flm_" plus the current stack count, for example "flm_2" when
     * two stacks are already stored. A stack whose name is already stored is not replaced; the
     * point only records that name.
     */
    public void addFilmstack(FilmStack filmStack, int row, int col) {
        String filmStackName = filmStack.getName();

        if (StringUtils.isEmpty(filmStackName)) {
            filmStackName = "flm_" + String.valueOf(filmstacks.size());
            filmStack.setName(filmStackName);            
        }

        if (!filmstacks.containsKey(filmStackName)) {
            filmstacks.put(filmStackName, filmStack);
        }

        if (filmstackNames == null)
            filmstackNames = new HashMap();

        filmstackNames.put(toKey(row, col), filmStackName);
    }

    /**
     * Points with no assigned stack, or calls made before any assignment, fall back to the
     * "default" stack, which is null if addDefaultFilmstack was never called.
     */
    public FilmStack getFilmstack(int row, int col) {
        String filmStackName = "default";

        if (filmstackNames != null) {
            filmStackName = (String) filmstackNames.get(toKey(row, col));
        }

        if (filmStackName == null) {
            filmStackName = "default";
        }
                
        return (FilmStack) filmstacks.get(filmStackName);
    }

    public double getPointData(int i, int j, int dataNo, int pNo) {
        ElliDataMap dataMap = (ElliDataMap) maps.get(dataNo);
        double[] param = dataMap.getDataValues(i, j);

        return param[pNo];
    }

    /**
     * If paramName is not among the map's parameter names, the index lookup decides what happens
     * next; an out-of-range index throws.
     */
    public double getPointData(int i, int j, int dataNo, String paramName) {
        ElliDataMap dataMap = (ElliDataMap) maps.get(dataNo);
        String[] names = dataMap.getParameterNames();
        int pNo = UtilsLeo.containString(names, paramName);
        double[] param = dataMap.getDataValues(i, j);
        return param[pNo];
    }

    /**
     * Provide fit function for all measured points
     *
     * @param i row
     * @param j columns
     */
    public ElliFitFunc getFitFunc(int i, int j) {
        // The measured values of every map at this point are concatenated in the order the maps
        // were added, so all maps are fitted together against one film stack.
        FilmStack filmstack = getFilmstack(i, j);
        List mesValues = new ArrayList();

        Iterator it = maps.iterator();

        while (it.hasNext()) {
            ElliDataMap dataMap = (ElliDataMap) it.next();
            Object[] arr = dataMap.getMesValues(i, j);
            mesValues.addAll(Arrays.asList(arr));
        }

        ElliFitFunc fitFunc = new ElliFitFunc(filmstack, mesValues);

        return fitFunc;
    }
}
