/*
 * Holds the resolution width, grid count, unit index and distribution choice for a wavelength or
 * angle, and uses them to evaluate a film stack at gridCount evenly spaced points across that
 * width. The four int constants select which setting setParameter writes and getValue reads. The
 * unit index is passed to the shared parameter instance from UtilsLeo.getInstance(name) for
 * display and unit conversion, and to cloned Wavelength or Angle objects in evaluate.
 */
package lordano.utils;

import lordano.core.Ellipsometry.Angle;
import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.ParameterInter;
import lordano.core.Ellipsometry.Wavelength;

/**
 * Resolution correction settings for a wavelength or angle parameter.
 */
public class ResolutionMes{

    static public final int VALUE_TYPE  = 1;
    static public final int GRADES_TYPE = 2;
    static public final int UNITS_TYPE = 3;
    static public final int DEST_TYPE   = 4;

    static public final String[] DESTRIBUTION = {"Uniform","Normal"};
    private String name;
    private boolean active;
    private double value;
    private int distribution;
    private int gridCount;
    private int paramIndex;

    public ResolutionMes(String name)
    {
	this.name = name;
	this.value = 0;
	this.gridCount = 10;

	// Any other name leaves paramIndex at its default of 0, the same as Wavelength.
	if(name.equals("Wavelength")){
		//wavelength resolution
		paramIndex = 0;
	}else if(name.equals("Angle")){
		//incident angle resolution
		paramIndex = 1;
	}

	this.distribution =0;// for uniform
	active = true;

    }

    public boolean isActive(){return active;}
    public void setActive(boolean b){
	active = b;
    }

    /**
     * A zero width fails only while the correction is active, and the failure also pops a warning
     * dialog.
     */
    public boolean validateInput()
    {
	    boolean isValid = true;
	    if(active)
	    {
	    	if(value ==0)
	    	{
	    	    String[] msg = new String[2];
	    	    msg[0] = "Resolution value cannot be zero";
	    	    msg[1] = "Please correct the value or check off resolution correction";
	    	    Handler.instance().popMessage(msg,"Invalid value","warning");
	    	    isValid = false;
	    	}
	    }
	    return isValid;
    }

    public void setParameter(int type, double p)
    {
	switch(type)
	{
	    case VALUE_TYPE:
		value = p;
		break;
	    case GRADES_TYPE:
		gridCount = (int)p;
		break;
	    case UNITS_TYPE:
	    	// With an unchanged unit or a zero width the index just switches, since there is
	    	// nothing to convert.
	    	if(paramIndex == -1 || (int)p == paramIndex || value == 0)
			paramIndex = (int)p;
		else{

		    //need to adjust the value so that it is expressed
		    //in the newly selected unit

		    ParameterInter old = (ParameterInter)UtilsLeo.getInstance(name);
		    // The width is converted by shifting the parameter. For example, with v1 = 500 in the
		    // old unit and value = 2, the parameter is set to 502. Its reading in the new unit,
		    // minus the new-unit reading v2 taken before the shift, becomes the width. The shared
		    // instance stays set to the shifted value.
		    double v1 =  old.getValue1(paramIndex);

		    double v2 =  old.getValue1((int)p);

		    double newV = v1+value;

		    old.setValue(paramIndex,newV);

		    value  = Math.abs(old.getValue1((int)p) - v2);

		    paramIndex = (int)p;
		}
		break;
	    case DEST_TYPE:
		distribution = (int)p;

		break;
	}
    }

    public String getName()
    {
    		return name;
    }

    public double getValue(int type)
    {

	double result =0;
	switch(type)
	{
	    case VALUE_TYPE:
		result = value;
		break;
	    case GRADES_TYPE:
		result = gridCount;
		break;
	    case UNITS_TYPE:
		result = paramIndex;
		break;
	    case DEST_TYPE:
		result = distribution;
		break;
	}
	return result;
    }

    public String getDisplayValue()
    {
	ParameterInter pr = (ParameterInter)UtilsLeo.getInstance(name);
	int sig = pr.getSDigit(paramIndex);
	return UtilsLeo.trimDoubleToString(value,sig);
    }

    public String getDisplayUnit()
    {
	ParameterInter pr = (ParameterInter)UtilsLeo.getInstance(name);
	return pr.getLabel(paramIndex);
   }

    public FilmStack.Results[] evaluate(FilmStack fs,Wavelength wl,Angle angle)
    {

	int diection = 1;// 1: increase; 0: decrease
	FilmStack.Results[] result = new FilmStack.Results[gridCount];

	// Step between grid points; for example, value 10 and gridCount 10 give delta 1.
	double delta = value/gridCount;
	Wavelength nw = null;
	Angle na = null;

	try{
	    nw = (Wavelength)wl.clone();
	    na = (Angle)angle.clone();
	}catch(Exception ee){}


	ParameterInter pr;

	// The loop moves one step before each evaluation, so the start sits one step before the first
	// point. With current value x, value 10 and gridCount 10: centered, it starts at x-5 and
	// evaluates x-4 through x+5. Near the maximum, it starts at x+1 and evaluates x down to x-9.
	// Near the minimum, it starts at x-1 and evaluates x up to x+9.
	if(name.equals("Wavelength")){
		pr = nw;
		if(nw.getValue(paramIndex)+value/2 >= fs.getMaxWavelength().getValue(paramIndex)){
	    	  diection = 0;// need to decrease
		  //start one step above the current value
		  pr.setValue(paramIndex,pr.getValue1(paramIndex)+delta);
		}else
		if (nw.getValue(paramIndex)-value/2 < fs.getMinWavelength().getValue(paramIndex)){
			 //start one step below the current value
			 pr.setValue(paramIndex,pr.getValue1(paramIndex)-delta);
		}else{
			//subtract the half of the wavelength range
			 pr.setValue(paramIndex,pr.getValue1(paramIndex)-value/2);
		}
	}else{
	    pr = na;
		// For angles only the upper side is checked, against the full width rather than half; when
		// x+value is out of range, the points run downward from x.
		if(!Angle.inRange(new Angle(paramIndex,na.getValue(paramIndex)+value)) ){
	    	diection = 0;// need to decrease
	     	//start one step above the current value
			pr.setValue(paramIndex,pr.getValue1(paramIndex)+delta);
	    }else
			//subtract the half of the angle range
        pr.setValue(paramIndex,pr.getValue1(paramIndex)-value/2);
	}

	for(int i=0;i<gridCount;i++){
	    result[i] = new FilmStack.Results();
	    if(diection == 1)
	    		pr.setValue(paramIndex,pr.getValue1(paramIndex)+delta);
	    else
	    		pr.setValue(paramIndex,pr.getValue1(paramIndex)-delta);

	    // Each point fills a fresh Results object, using the current state of nw and na.
	    fs.evaluate(result[i],nw,na);
	}
	return result;
    }
}
