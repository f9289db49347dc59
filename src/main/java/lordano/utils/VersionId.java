/*
 * Instance-field counterpart of Version, meant for serialisation: the same date fields and
 * formatting, plus setters so a tool can copy values in before writing the object out.
 */
package lordano.utils;

import java.io.Serializable;
import java.util.Date;

public class VersionId implements Serializable{
	 /**
	  * Years since 1900 and a zero-based month, the same conventions as Version, so values copied
	  * from Version need no conversion.
	  */
	 private int Year = 2024-1900;
	    private int Month = 3;
	    private int Day = 23;
	    public final String version = "5.5";
	    
	   
	    public Date getBuildDate(){
	        return new Date(Year,Month,Day);
	    }
	    
	    /**
	     * Same month-day-two-digit-year formatting as Version.getBuildString, applied to this
	     * object's fields.
	     */
	    public String getBuildString(){
	        String str = String.valueOf(1900+Year);
	        str = str.substring(2,4);
	       
	        String month;
	          if ((Month+1) < 10)
	             month = "0" + String.valueOf(Month+1);
	           else
	             month = String.valueOf(Month+1);
	           
	        String day;
	           if (Day < 10)
	              day = "0" + String.valueOf(Day);
	           else
	              day = String.valueOf(Day);
	        
	           return month + day + str;
	    }
	    
	    public String getVersion(){
	       return version;
	    }

		public void setYear(int year) {
			Year = year;
		}

		public void setMonth(int month) {
			Month = month;
		}

		public void setDate(int day) {
			Day = day;
		}
}
