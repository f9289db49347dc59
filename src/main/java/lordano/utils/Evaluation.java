/*
 * A serializable record holding a fixed end date and the time of last use. It checks whether today
 * is past that end and whether the clock now reads earlier than the last recorded use. Its date
 * parts follow java.util.Date fields: years count from 1900, months from 0 and days of the month
 * from 1.
 */
package lordano.utils;

import java.io.Serializable;
import java.util.Date;

public class Evaluation implements Serializable {
   
    /**
     * Kept fixed so that stored keys still deserialize after the class is recompiled, as long as
     * the fields stay compatible.
     */
    static final long serialVersionUID = -6186902256408730160L;
    /**
     * Static, so it is set once when the class loads and is not serialized; every check compares
     * against that moment.
     */
    private static Date currentDate = new Date();
    private Date lastUsed;
    private int fix_date = 16;
    private int fix_month = 4;
    //year since 1900
    private int fix_year = 124;
    
    public boolean checkTheEnd(){
        boolean valid  = true;
        // Year, then month, then day are compared, so the end day itself still passes and only a
        // later day fails.
        if(currentDate.getYear() > fix_year){
            valid = false;
        }else if(currentDate.getYear() == fix_year && currentDate.getMonth() > fix_month){
            valid = false;
        }else if(currentDate.getYear() == fix_year && currentDate.getMonth() == fix_month
                && currentDate.getDate() > fix_date){
            valid = false;
        }
        
        return valid;
    }
    
    public boolean checkConsistency(){
        boolean valid = true;
        // lastUsed is null until setLastDate or deserialization sets it.
        if(lastUsed.after(currentDate)){
            valid = false;
        }
        
        return valid; 
    }
    
    public void setLastDate(){
        lastUsed = new Date();                 
    }
    
    public String getDisplayDate(){
        // The Date constructor takes a year from 1900 and a zero-based month, the same form as the
        // fields.
        Date endDate = new Date(fix_year, fix_month, fix_date);
        return endDate.toLocaleString();
       
    }
    
    @Override
    public String toString(){
        String temp  = "Year= ";
        // 1900 and 1 are added to show the calendar year and month.
        temp=temp + String.valueOf(1900+fix_year);
        temp=temp + " Month= ";
        temp=temp + String.valueOf(1+fix_month);
        temp=temp + "Date= ";
        temp=temp + String.valueOf(fix_date);
        
        return temp;
    }
}
