/*
 * Writes a Material as JY-style text that reads back through the header markers the parser seeks.
 * The constructor runs first, choosing the wavelength unit from the spacing at both ends of the
 * data, along with whether it runs high to low or is unevenly spaced. writeMaterial then builds
 * the header, the data rows from writeData and the closing lines in one buffer, which it prints
 * once. Returns false if building or printing fails.
 */
package lordano.utils.parse;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Constants;
import lordano.utils.UtilsLeo;

public class JYMaterialWriter {


    private static Category log = Category.getInstance("lordano.utils.parse.JYMaterialWriter");

    /**
     * Fixed line declaring a single spectrum; the parser's first-line check looks for "##" and
     * "SPECTRUM".
     */
    private static final String spectrumHeader="## NUMBER OF SPECTRUM:"+Constants.SEPARATOR + "1";

    private Material material;

    /**
     * True when the first point is above the last in the chosen unit; output is then reversed into
     * rising order.
     */
    private boolean descending;

    /**
     * True when spacing is even in neither eV nor nm; the written increment is then 0.00.
     */
    private boolean irregular;

    /**
     * Unit code used for all output: 3 for eV, 1 for nm, and nm by default for non-tabular
     * materials.
     */
    private int unit=1;

    private double increment;

    /**
     * For a Tabular material, needs at least two points, as it reads indexes 1 and size-2.
     */
    public JYMaterialWriter(Material material){
        this.material=material;
        //set unit
        if(this.material instanceof Tabular){
            int num=material.size();
            Wavelength firstPoint=material.getWavelength(0);
            Wavelength lastPoint=material.getWavelength(num-1);

            Wavelength nextPoint=material.getWavelength(1);
            Wavelength preLastPoint=material.getWavelength(num-2);
            // Compares the first and last steps in each unit: points evenly spaced in energy match
            // in eV but not in nm.
            double deltaForwardEV=nextPoint.getValue(Wavelength.EV)-firstPoint.getValue(Wavelength.EV);
            double deltaBackwardEV=lastPoint.getValue(Wavelength.EV)-preLastPoint.getValue(Wavelength.EV);
            double deltaForwardNM=nextPoint.getValue(Wavelength.NM)-firstPoint.getValue(Wavelength.NM);
            double deltaBackwardNM=lastPoint.getValue(Wavelength.NM)-preLastPoint.getValue(Wavelength.NM);

            // eV is preferred when both ends match in it; e.g. 1.0, 1.1 ... 5.0 eV gives unit 3,
            // while 300, 305 ... 800 nm fails in eV and gives unit 1.
            if(Wavelength.compareWavelengths(deltaForwardEV,deltaBackwardEV,Wavelength.EV,-1)==0){
                this.unit=3;
            }else if(Wavelength.compareWavelengths(deltaForwardNM,deltaBackwardNM,Wavelength.NM,-1)==0){
                this.unit=1;
            }else{
                //need to set irregular
                this.unit=1;
                this.irregular=true;

            }

            //set direction
            if((this.unit==3&&firstPoint.getValue(Wavelength.EV)>
                        lastPoint.getValue(Wavelength.EV))||
                (this.unit==1&&firstPoint.getValue(Wavelength.NM)>
                lastPoint.getValue(Wavelength.NM))){
                // Decided in the chosen unit, so writeMaterial and writeData can list values from
                // low to high.
                this.descending=true;
            }
        }
    }


    /*
     * Write content to writer.
     **/
    public boolean writeMaterial(final PrintWriter out){
        // Set to false on any exception or if the writer reports an error after printing.
        boolean flag=true;
        StringBuffer sb=new StringBuffer();
        try{

            //header
            sb.append("## SPECTRUM TYPE:").append(Constants.SEPARATOR).
                append("Spectroscopic measurement").append(Constants.SEPARATOR).append(Constants.SEPARATOR);


            // Date in short French format, e.g. day/month/year.
            sb.append("## DATE:").append(Constants.SEPARATOR).
               append(DateFormat.getDateInstance(DateFormat.SHORT,Locale.FRANCE).format(new Date())).
                        append(Constants.SEPARATOR).append(Constants.SEPARATOR);


            // Comment text follows "Comment:" with no separator in between, and the next "##" line
            // closes the parser's comment block.
            sb.append("## COMMENTS:").append(Constants.SEPARATOR).
                append("Comment:").
               append(this.material.getComment()).append(Constants.SEPARATOR);

            sb.append(spectrumHeader).append(Constants.SEPARATOR).append(Constants.SEPARATOR);


            sb.append("## ELLIPSOMETRIC CONFIGURATION:").append(Constants.SEPARATOR).
               append("0  : Modulator").append(Constants.SEPARATOR).append("+45  : Analyser").append(Constants.SEPARATOR).
                append(Constants.SEPARATOR);

            sb.append("## UNIT:").append(Constants.SEPARATOR).
                append(Wavelength.Label_Descriptor[this.unit]).append(Constants.SEPARATOR).append(Constants.SEPARATOR);

            sb.append("## DATA DESCRIPTION:").append(Constants.SEPARATOR).
                append("256").append(Constants.SEPARATOR).append(Constants.SEPARATOR);

            sb.append("# SPECTRUM:").append(Constants.SEPARATOR).
                append("1").append(Constants.SEPARATOR).append(Constants.SEPARATOR);

            sb.append("# START TIME:").append(Constants.SEPARATOR);
            sb.append("12:00:00").append(Constants.SEPARATOR).append(Constants.SEPARATOR);

            sb.append("# END TIME:").append(Constants.SEPARATOR);
            sb.append("12:00:00").append(Constants.SEPARATOR).append(Constants.SEPARATOR);

            sb.append("# INCIDENCE ANGLE:").append(Constants.SEPARATOR);
            sb.append("70.00 ").append(Constants.SEPARATOR).append(Constants.SEPARATOR);

            sb.append("# ACCUMULATION NUMBER:").append("1").
               append(Constants.SEPARATOR).append(Constants.SEPARATOR);

            sb.append("# INTEGRATION TIME:").append(Constants.SEPARATOR);
            sb.append("200 ms").append(Constants.SEPARATOR).append(Constants.SEPARATOR);

            //first point
            Wavelength firstPoint=null;
            Wavelength lastPoint=null;
            // When descending, the ends are swapped so FIRST POINT is the lowest value, matching
            // the rising row order from writeData.
            if(this.descending){
                firstPoint=material.getWavelength(material.size()-1);
                lastPoint=material.getWavelength(0);

            }else{
                lastPoint=material.getWavelength(material.size()-1);
                firstPoint=material.getWavelength(0);
            }

            sb.append("# FIRST POINT:").append(Constants.SEPARATOR).
                append(firstPoint.getDisplayValue(this.unit)).append(
                       " "+Wavelength.Label_Descriptor[this.unit]).append(Constants.SEPARATOR).
                               append(Constants.SEPARATOR);

            sb.append("# LAST POINT:").append(Constants.SEPARATOR).
                append(lastPoint.getDisplayValue(this.unit)).append(
                       " "+Wavelength.Label_Descriptor[this.unit]).append(Constants.SEPARATOR).
                               append(Constants.SEPARATOR);

            sb.append("# INCREMENT:").append(Constants.SEPARATOR);

            // An uneven grid gets a zero increment, since no single step describes it.
            if(this.irregular){
                sb.append("0.00 "+Wavelength.Label_Descriptor[this.unit]);
            }else{
                // Mean step over the whole range, e.g. 300 to 800 nm over 101 points gives 500 /
                // 100 = 5.
                int size=material.size();
                this.increment=Math.abs(material.getWavelength(size-1).getValue(this.unit)-
                                        material.getWavelength(0).getValue(this.unit))/(size-1);

                sb.append(UtilsLeo.trimDoubleToString(this.increment,Wavelength.getSignDigit(this.unit))).
                        append(" "+Wavelength.Label_Descriptor[this.unit]);
            }


            sb.append(Constants.SEPARATOR).append(Constants.SEPARATOR);

            sb.append("# NUMBER OF POINTS:").append(Constants.SEPARATOR).
                append(String.valueOf(material.size())).append(Constants.SEPARATOR).append(Constants.SEPARATOR);


            // Column header of three fields with "n" second, which makes the parser use constant
            // type 3.
            sb.append("# DATA:").append(Constants.SEPARATOR).
                append(Wavelength.Label_Descriptor[this.unit]).append(" ").append("n  k").append(Constants.SEPARATOR);

            writeData(sb);

            sb.append(Constants.SEPARATOR).append("# PEAKS:").append(Constants.SEPARATOR).append(Constants.SEPARATOR);
            sb.append("# END SPECTRUM").append(Constants.SEPARATOR);

            // Everything is buffered first, so an exception before this point prints nothing.
            out.print(sb.toString());


            // PrintWriter swallows IO exceptions, so checkError is the only sign of a failed
            // write.
            if(out.checkError()){
                flag=false;
            }
        }catch(Exception e){
            log.error("Problem writing material",e);
            flag=false;
        }

        return flag;
    }

    /**
     * Each row holds wavelength, n and k separated by spaces, so the parser reads it through its
     * three-field branch.
     */
    private void writeData(StringBuffer sb){

        Wavelength[] wls=this.material.getWavelengths();
        int endIndex;
        if(this.descending){
	        // Runs from the last index down so that descending data comes out in rising order.
	        for(int i=endIndex=this.material.size()-1;i>=0;i--){
	            sb.append(wls[i].getDisplayValue(this.unit)).append(" ");
                // Constants come from the material's own calculation at each stored wavelength.
                OptCnst oc=this.material.calOC(wls[i]);
                sb.append(oc.getDisplayValue1(3)).append(" ").append(oc.getDisplayValue2(3)).append(
                                   Constants.SEPARATOR);


	        }

        }else{
	        for(int i=0;i<wls.length;i++){

	            sb.append(wls[i].getDisplayValue(this.unit)).append(" ");
                OptCnst oc=this.material.calOC(wls[i]);
	            sb.append(oc.getDisplayValue1(3)).append(" ").append(oc.getDisplayValue2(3)).append(
	                               Constants.SEPARATOR);

			}

        }

    }



}
