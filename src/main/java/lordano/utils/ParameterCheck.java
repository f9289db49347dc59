package lordano.utils;

import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.ElliPt;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.Wavelength;
import lordano.core.Math.Parameter;

/**
 * Makes sure that wavelength-bound parameters ("...@<wavelength>") refer to wavelengths that exist
 * in the measured data. Any that do not are replaced by parameters of the tabular material taken
 * at the nearest data wavelength.
 */
public class ParameterCheck
{    
    private List parameterList;
    private Object[] wavelengthPoints;
    private FilmStack filmStack;

    private static final Category _log = Category.getInstance("lordano.utils.ParameterCheck");

    /**
     * The data points are kept as a plain Object array so ElliPt and Wavelength inputs can share
     * one code path (see getWavelengthAt). The array must be non-empty and sorted by ascending
     * wavelength.
     */
    public ParameterCheck(List parameterList, ElliPt[] elliData, FilmStack filmStack)
    {
        this.parameterList = parameterList;
        this.wavelengthPoints = elliData;
        this.filmStack = filmStack;
    }

    public ParameterCheck(List parameterList, Wavelength[] wavelengthPoints, FilmStack filmStack)
    {
        this.parameterList = parameterList;
        this.wavelengthPoints = wavelengthPoints;
        this.filmStack = filmStack;
    }

    /**
     * Checks if parameters which are included in monte carlo run fit in to the wavelength data.
     * Parameters whose wavelength does NOT match any of the data wavelengths are marked as
     * "calculate" = false and removed from the parameterList. For each of them a parameter of the
     * tabular material at the nearest data wavelength is used instead; the wavelength is added to
     * the material if it is missing. Unneeded points of modified materials are removed afterwards.
     * @return Vector copies of the parameters which have been added to the parameterList. Added parameters are 
     * marked (calculate & displayed) to be true. Returns NULL if no parameter is added.
     */
    public Vector checkParamConsistency()
    {
        /* Variable vect_param is used to store newly created parameters.
         * It is returned to the caller.
         */
        Vector vect_param = null;

        int index_param;
        int param_list_size = parameterList.size();
        Parameter[] new_parameters = null;
        /**
         * Following variable is set to 1, if additional points are added to the substrate material 
         * as a result of new parameters which doesn't have 
         * layer index information, i.e. it is substrate parameter.
         */
        int substrate_modified = 0;

        Parameter param;
        String param_name;

        /* Store indices of modified layers for subsequent
         * modification of the material, together with
         * corresponding wavelengths.
         */
        int[] layers_modified = null;
        double[] inserted_wl = null;
        
        // The loop runs backwards so parameterList.remove(index_param) does not shift the entries
        // still to be visited.
        for( index_param = param_list_size-1 ; index_param >=0 ; index_param--)
        {
            param = (Parameter)parameterList.get(index_param);
            param_name = param.getName();
            if ( param_name.indexOf("@") != -1 )
            {
                // Parametar sadrzi u imenu wavenlength, uzmi dio string-a iza "@"
                String wl = param_name.substring(param_name.indexOf("@")+1);
                // The text after the first "@" is read as the wavelength; "2_N@633" gives 633.0.
                double nm_wl = UtilsLeo.stringToDouble(wl);
                Wavelength wavelength_value = new Wavelength(Wavelength.ANGSTROM,nm_wl);
                // filterWavelength may move wavelength_value onto the nearest data point. From
                // here on it holds that snapped value, while nm_wl keeps the value from the
                // parameter name.
                boolean point_found = filterWavelength(wavelength_value);
                if ( !point_found )
                {
                    /**
                     * Parametar koji se ne poklapa ni sa jednom od tacaka za wavelength iz podataka elipsometrije treba obrisati iz 
                     * parameterList-a.
                     */
                    param.setCalculate(false);
                    param.setDisplayed(false);
                    // ukloniti parametar iz konteksta koji se vidi u MC
                    parameterList.remove(index_param);
                    Tabular tabular_mat;
                    // Names holding "_" but not "substrate" are treated as layer parameters, with
                    // a 1-based layer number before the "_". Any other name falls back to the
                    // substrate. A non-numeric prefix throws NumberFormatException, and a
                    // non-Tabular material throws ClassCastException.
                    if ( (param_name.indexOf("_") != -1) && (param_name.indexOf("substrate") == -1))
                    {
                        // layer number precedes "_"
                        String layer_ = param_name.substring(0,param_name.indexOf("_"));
                        int layer_index = Integer.parseInt(layer_);
                        tabular_mat = (Tabular)((Homogen)filmStack.getLayer(layer_index-1)).getMaterial();
                        /**
                         * Each modified layer is recorded only once.
                         */
                        if (layers_modified==null || !ArrayUtils.contains(layers_modified,layer_index))
                        {
                            layers_modified = ArrayUtils.add(layers_modified, layer_index);
                            inserted_wl = ArrayUtils.add(inserted_wl, wavelength_value.getValue1(0));
                        }
                    }
                    else
                    {
                        /**
                         * Substrate is modified
                         */
                        tabular_mat = (Tabular)filmStack.getSubstrate();
                        substrate_modified = 1;
                        inserted_wl = ArrayUtils.add(inserted_wl, wavelength_value.getValue1(0));
                    }

                    Parameter temp;
                    int index;
                    // If the snapped wavelength is not yet in the material, a point is added there
                    // and its new parameters are taken. Index 0 is used for names containing "N"
                    // and index 1 otherwise. Any "N" in the name counts, including the one in
                    // "substrate" if the name is written in capitals.
                    if ( (index = tabular_mat.getWavelengthIndex(wavelength_value)) == -1)
                    {
                        Parameter[] new_data = tabular_mat.addWavelength(wavelength_value);
                        // Uzeti Re za prvi parametar n, a za drugi Im za parametar k
                        if ( param_name.indexOf("N") != -1 )
                        {
                            temp = new_data[0];
                            temp.setCalculate(true);
                            temp.setDisplayed(true);
                            temp.setUnit(param.getUnit());
                            temp.setVariableType(param.getVariableType());
                            // The N parameter takes getValue2 and the other parameter takes
                            // getValue1 of the computed optical constant at that wavelength.
                            temp.setValue2(tabular_mat.calOC(wavelength_value).getValue2(0));
                        }
                        else
                        {
                            // Uzeti Im parametra novinkog wavelengtha za parametar k
                            temp = new_data[1];
                            temp.setCalculate(true);
                            temp.setDisplayed(true);
                            temp.setUnit(param.getUnit());
                            temp.setVariableType(param.getVariableType());
                            temp.setValue2(tabular_mat.calOC(wavelength_value).getValue1(0));
                        }
                    }
                    else
                    {
                        // Odnosi se na material koji ima ovaj wavelength 
                        if ( param_name.indexOf("N") != -1 )
                        {
                            temp = tabular_mat.getParameter(index,0);// uzmi Re dio indeksa prelamanja za parametar "n"
                            temp.setCalculate(true);
                            temp.setDisplayed(true);
                            temp.setUnit(param.getUnit());
                            temp.setVariableType(param.getVariableType());
                            temp.setValue2(tabular_mat.calOC(wavelength_value).getValue2(0));
                        }
                        else
                        {
                            // Uzeti Im parametra novinkog wavelengtha za parametar k
                            temp = tabular_mat.getParameter(index,1);
                            temp.setCalculate(true);
                            temp.setDisplayed(true);
                            temp.setUnit(param.getUnit());
                            temp.setVariableType(param.getVariableType());
                            temp.setValue2(tabular_mat.calOC(wavelength_value).getValue1(0));
                        }
                    }
                    // Replacements are gathered and added only after the loop, so the backward
                    // walk over parameterList never sees them.
                    new_parameters = (Parameter[])ArrayUtils.add(new_parameters, temp);
                    if ( vect_param == null )
                    {
                        vect_param = new Vector(1);
                    }
                    try 
                    {
                        // The caller gets clones, so changing them does not touch the parameters
                        // now held in parameterList and the materials.
                        vect_param.addElement(temp.clone());
                    }
                    catch (CloneNotSupportedException e)
                    {}
                }
            }
        }
        if ( new_parameters != null )
        {
            // If some points was added 
            for(int k=0;k<new_parameters.length;k++)
            {
                parameterList.add(new_parameters[k]);
            }
        }

        // Remove parameters with duplicate names
        removeDuplicateParameters();
        if ( vect_param != null )
        {
            // Na kraju izvrsiti brisanje wl/tacaka iz materijala koje su nepotrebne
            double[] wavelengths_range = UtilsLeo.findMinMax(inserted_wl);
            Wavelength min=null,max=null;
            if ( wavelengths_range!=null )
            {
                min = new Wavelength(Wavelength.ANGSTROM,wavelengths_range[0]);
                max = new Wavelength(Wavelength.ANGSTROM,wavelengths_range[1]);
            }
            Material mat;
            if ( substrate_modified==1 )
            {
                mat = filmStack.getSubstrate();
                if ( mat instanceof Tabular )
                {
                    ((Tabular)mat).removeNoCalcPoints(min,max);
                }
            }
            int layer_index;
            if ( layers_modified!=null )
            {
                for(int i=0;i<layers_modified.length;i++)
                {
                    layer_index = layers_modified[i];
                    mat = filmStack.getLayer(layer_index-1).getMaterial();
                    if ( mat instanceof Tabular )
                    {
                        ((Tabular)mat).removeNoCalcPoints(min,max);
                    }
                }
            }
        }
        return vect_param;
    }

    /**
     * For each name only the last occurrence is kept; k is not advanced after a removal, because
     * the next element has moved into slot k.
     */
    private void removeDuplicateParameters()
    {
        // Remove duplicates by name, keeping the last occurrence
        if ( parameterList.size()>1 )
        {
            int k=0;
            while ( k<parameterList.size() )
            {
                Parameter param0 = (Parameter)parameterList.get(k);
                boolean zero_param_duplicate=false;
                for(int i=k+1;i<parameterList.size();i++)
                {
                    Parameter param1 = (Parameter)parameterList.get(i);
                    String name0 = param0.getName();
                    String name1 = param1.getName();
                    if ( name0.equals(name1))
                    {
                        // remove parameter on index k
                        zero_param_duplicate = true;
                        break;
                    }
                }
                if ( zero_param_duplicate )
                {
                    parameterList.remove(k);
                }
                else
                {
                    k++;
                }
            }
        }
    }
    
    /**
     * For specified wavelength finds out whether there is data point for specified value.
     * If there is none, the wavelength is set to the value of the nearest data point.
     */
    private boolean filterWavelength(Wavelength wl)
    {
        boolean point_found = false;
        int data_size = wavelengthPoints.length;
        Wavelength data_element = getWavelengthAt(0);
        if ( wl.lessThan(data_element) && !wl.equals(data_element))
        {
            // specified wavelength is smaller than smallest wavelength in the data
            wl.setValue(0, data_element.getValue1(0));
        }
        else 
        {
            data_element = getWavelengthAt(data_size-1);
            if ( wl.lessThanEqual(data_element))
            {
                if ( wl.equals(data_element) )
                {
                    point_found = true;
                }
                else 
                {
                    int k=0;
                    while ( k<data_size)
                    {
                        data_element = getWavelengthAt(k);
                        if ( data_element.equals(wl))
                        {
                            point_found = true;
                            break;
                        }
                        else if ( wl.lessThan(data_element) )
                        {
                            /**
                             * This is the data element which should be compared to element with k-1 index
                             */
                            Wavelength prev_data_element;
                            if ( k>0 )
                            {
                                prev_data_element=getWavelengthAt(k-1);
                                double x_distance = wl.getDistance(data_element,0);
                                double y_distance = wl.getDistance(prev_data_element,0);
                                // On an exact tie the earlier, smaller data wavelength wins. With
                                // points 600 and 700, 650 becomes 600 and 660 becomes 700.
                                if ( java.lang.Math.abs(x_distance) < java.lang.Math.abs(y_distance))
                                {
                                    wl.setValue(0, data_element.getValue1(0));
                                }
                                else
                                {
                                    prev_data_element = getWavelengthAt(k-1);
                                    wl.setValue(0, prev_data_element.getValue1(0));
                                }
                            }
                            else
                            {
                                wl.setValue(0, data_element.getValue1(0));
                            }
                            break;
                        }
                        else
                        {
                            k++;
                        }
                    }
                }
            }
            else 
            {
                // Specified wavelength is bigger than biggest in the data
                wl.setValue(0, data_element.getValue1(0));
            }
        }
        return point_found;
    }
    /**
     * Provide the wavelength of the data point at specified location, for both
     * ElliPt and Wavelength data sets.
     */

    private Wavelength getWavelengthAt(int index)
    {
        Wavelength wl;
        if ( wavelengthPoints[0] instanceof ElliPt)
        {
            wl = (((ElliPt)wavelengthPoints[index]).getWavelength());
        }
        else 
        {
            wl = (Wavelength)wavelengthPoints[index];
        }
        return wl; 
    }
}
