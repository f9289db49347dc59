/*
 * Turns a JY-style material text, whose lines are separated by '&', into a Tabular table of
 * wavelengths and optical constants. Text is taken as given or read from a file. Nothing is parsed
 * until parseMaterialFile runs: it calls parseJYMesHeader, which fills the comment, unit,
 * first-wavelength, increment and point-count fields from one shared tokenizer, then reads the
 * data rows that follow. Each header search reads forward only, so markers must appear in the
 * order they are read.
 */
package lordano.utils.parse;

import java.io.File;
import java.util.StringTokenizer;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.Tabular;
import lordano.core.Ellipsometry.Wavelength;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class JYMaterialParser implements MaterialParser {

    private static Category log = Category.getInstance("lordano.utils.parse.JYMaterialParser");



    private String name;

    private String content;

    private String[] commentLines;

    /**
     * Number of non-blank data rows to read, taken from the POINTS: header line; zero yields an
     * empty table.
     */
    private int pointCount=0;

    /**
     * Wavelength unit code chosen from the UNIT: header: 3 for eV, 1 for nm, 0 for A.
     */
    private int unit=0;

    private double firstWavelength;

    private double increment;

    /**
     * Stores the text only; parsing is deferred to parseMaterialFile.
     */
    public JYMaterialParser(String content,String fileName,int mode){
        this.name=fileName;
        this.content=content;

    }

    /**
     * Reads the whole file at once; the table is named after the bare file name.
     */
    public JYMaterialParser(File mesfile,int mode){
        content= FileReaderHelper.readFileToString(mesfile);
        this.name=mesfile.getName();
    }


    /**
     * Every skip loop pulls tokens until its marker turns up, so a missing marker ends in
     * NoSuchElementException from the tokenizer rather than a FileParsingException.
     */
    private void parseJYMesHeader(StringTokenizer stk) {
        String firstLine=stk.nextToken();
        if(!firstLine.startsWith("##")||firstLine.indexOf("SPECTRUM")==-1){
            throw new FileParsingException("JY Material:: Wrong Format-First line",
                                            "JYMaterialParser::parseHeader");
        }

        //comment
        while(stk.nextToken().indexOf("COMMENTS:")==-1){
        }
        String comment;
        // Lines after COMMENTS: are collected up to the first line containing '#', which is
        // consumed and dropped.
        while((comment=stk.nextToken()).indexOf('#')==-1){
            commentLines=(String[])ArrayUtils.add(commentLines,comment);
        }


        // The unit value is the token right after the line ending in UNIT:, matched without regard
        // to case.
        while(!stk.nextToken().trim().endsWith("UNIT:")){
        }
        String unitStr=stk.nextToken();
        if(unitStr.equalsIgnoreCase("eV")){
            this.unit=3;
        }else if(unitStr.equalsIgnoreCase("nm")){
            this.unit=1;
        }else if(unitStr.equalsIgnoreCase("A")){
            this.unit=0;
        }else{
            throw new FileParsingException("JY Measurement:: Wrong Format-Unknown Wavelength Unit",
                                            "JYMesFileParser::parseJYMes");
        }

        while(stk.nextToken().indexOf("FIRST")==-1){
        }
        String[] strs=StringUtils.split(stk.nextToken());
        // Only the first whitespace-separated field is used, so a trailing unit label such as "300
        // nm" is ignored.
        firstWavelength=UtilsLeo.stringToDouble(strs[0]);

        while(stk.nextToken().indexOf("LAST")==-1){
        }
        strs=StringUtils.split(stk.nextToken());
        UtilsLeo.stringToDouble(strs[0]);

        while(stk.nextToken().indexOf("INCREMENT:")==-1){
        }
        strs=StringUtils.split(stk.nextToken());
        increment =UtilsLeo.stringToDouble(strs[0]);

        while(stk.nextToken().indexOf("POINTS:")==-1){
        }
        // Parsed as a double and truncated, so "101.0" and "101" both give 101.
        pointCount=(int)UtilsLeo.stringToDouble(stk.nextToken());


    }

    @Override
    public Material parseMaterialFile(){
        // Header and data share this tokenizer, so data reading resumes exactly where the header
        // parse stopped.
        StringTokenizer stk=new StringTokenizer(content,"&");
        parseJYMesHeader(stk);
        while(stk.nextToken().indexOf("DATA:")==-1){
        }

        Tabular tab=null;
        // Defaults to 1; becomes 3 only when the column header right after DATA: has exactly three
        // fields and the second is "n", e.g. "eV n k".
        int optCnstType=1;
        String firstLine=stk.nextToken();
        if(StringUtils.isNotBlank(firstLine)){
            String[] strs=StringUtils.split(firstLine);
            if(strs.length>1&&strs.length==3&&strs[1].equals("n")){
                optCnstType=3;
            }
        }

        tab=new Tabular();

        tab.setName(this.name);

        tab.setComment(Handler.instance().assembleHtml(commentLines));

        String valueStr=null;
        String[] strs;
        double wavelength;
        // blank lines are skipped and do not count as data points
        for(int i=0;i<pointCount;){
            valueStr=stk.nextToken();
            if(StringUtils.isNotBlank(valueStr)){

                i++;
                // i is incremented before use, so i-1 increments are added and the first point is
                // firstWavelength; e.g. first 300, increment 5 gives 300, 305, ...
                wavelength=firstWavelength+(i-1)*increment;


                strs=StringUtils.split(valueStr);
                // With two fields the wavelength is derived from the header and the row holds only
                // the two constants.
                if(strs.length==2){

                    tab.add(new Wavelength(this.unit,wavelength),
                               new OptCnst(optCnstType,UtilsLeo.stringToDouble(strs[0]),
                                                               UtilsLeo.stringToDouble(strs[1])));
                }else{
                    // Otherwise the row must give wavelength and both constants in its first three
                    // fields; the derived wavelength is ignored.
                    tab.add(new Wavelength(this.unit,UtilsLeo.stringToDouble(strs[0])),
                            new OptCnst(optCnstType,UtilsLeo.stringToDouble(strs[1]),
                                                    UtilsLeo.stringToDouble(strs[2])));
                }


            }
        }

        return tab;

    }



    /**
     * Parses one fixed local file and logs its name and size when at least one point was read.
     */
    public static void main(String[] args) {
        Handler.instance().configureLog();
        File fff = new File("d:\\TFProbe\\development\\materials\\Asi_jel.ref");

        Tabular mta=null;
        JYMaterialParser mes=new JYMaterialParser(fff,0);

        if((mta=(Tabular)mes.parseMaterialFile())!=null&&mta.size()>0){
            log.info("Material "+mta.getName()+" Size="+mta.size()+" is read");
        }

    }

}
