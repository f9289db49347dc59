package lordano.core.Ellipsometry;

import VisualNumerics.math.Complex;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;
import org.jdom.Element;

import lordano.core.Math.Parameter;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import lordano.utils.config.TFPropMgr;
import lordano.utils.config.TFProperties;

/**
 * Abstract layer class. This class is an individual layer on the substrate surface.
 * It is defined by a thickness parameter, a material and a profile.
 */

public abstract class Layer implements java.io.Serializable, Cloneable{
    
    static final long serialVersionUID = 8906067209282693423L;
    
    /** Presets in searching for periods */
    public static final int NO_SEARCH=0;
    public static final int RESTRICTED_SEARCH=1;
    public static final int CUSTOM_SEARCH=2; 
    public static final int RELATIVE_CUSTOM_SEARCH=3;
    
    public static final String HOMOGEN_LAYER = "homogen";
    public static final String GRADED_LAYER = "graded";
	
    /** Label presetting for searching periodicity */
    public final static String[] searchLabel={"NO_SEARCH",
                                              "RESTRICTED_SEARCH",
                                              "CUSTOM_SEARCH"};
    
    /** Logger */
    private static Category log =
    Category.getInstance("lordano.core.Ellipsometry.Layer");
    

    /** Optional in searching for periods */
    protected OrderSearch m_orderSearch=null;
    /** Searching periodicity preset */
    protected int m_searchType =NO_SEARCH;
    /** Coherence State */
    protected boolean m_incoherent = false;
    
    /** Linking information */
    protected boolean m_linked = false;
    protected boolean m_master = false;
    

   /**
    * Calculate the matrix for the layer at given wavelength
    * @param A Complex matrix
    * @param B Complex matrix
    * @param wlen Wavelength
    * @param Angle Complex
    */ 
    public abstract void calCLMat(CLMatrix A, CLMatrix B, Wavelength wlen,
                                  Complex Angle);

   /**
    *Get layer thickness
    *@return Layer thickness, Angstrom
    */
   public abstract double getThickness();

   /**
    * @param t thickness
    */ 
   public abstract void setThickness(double t);


   /**
    * Get thickness parameter
    * @return thickness parameter
    */

   public abstract Parameter getThicknessParam();

   /**
    * Set thickness parameter.
    * @param p Paramenter to be set
    */ 
   public abstract void setThicknessParam(Parameter p);

   /**
    * Get a number of parameters that will be fitted
    * @return Enumeration object
    */ 
   public abstract Enumeration parameters();

   /**
    * Get Material object
    * @return Material
    */

   public abstract Material getMaterial();

   /**
    * Set material to a layer.
    * @param mat material
    */ 

   public abstract void setMaterial(Material mat);

  /**
    * Set parameter under the parameter index in the table.
    * @param p parameter
    * @param table_index int
    */

   public abstract boolean changeParameter(Parameter p, int table_index);

   /**
   * Get profile object
   * @return Profile object
   */

   public abstract Profile getProfile();

  /**
   * refresh layer. Refresh layer specifies to the material implementation that some
   * of the parameters have changed to force material to recalculate 
   */   
   public void refresh() {
     Material mat = this.getMaterial();
     if (mat!=null)
       mat.refresh();
   }

   
   /**
    * Make a clone of a layer. When constructing a clone, the following layer's properties are used:
    * 1) Search Type, Material and Thickness parameter. Linking properties are set to default:
    *  not linked, not master
    */
   
   public Object clone() throws CloneNotSupportedException{
       // super.clone() copies fields shallowly, so the material, thickness parameter and order
       // search are replaced with their own clones below; otherwise the copy would share them with
       // this layer.
       Layer clone = (Layer)super.clone();
       clone.m_searchType = this.m_searchType;
       clone.setMaterial((Material)this.getMaterial().clone());
       clone.setThicknessParam((Parameter)this.getThicknessParam().clone());
       
       if (m_orderSearch != null) {
           OrderSearch os = (OrderSearch)m_orderSearch.clone();
           clone.m_orderSearch = clone.new OrderSearch();
           clone.m_orderSearch.minT_ = os.minT_;
           clone.m_orderSearch.maxT_ = os.maxT_;
           clone.m_orderSearch.list_ = os.list_;
           clone.m_orderSearch.numPoints_ = os.numPoints_;
           clone.m_orderSearch.s_relative = os.s_relative;
           clone.m_orderSearch.lastThickness = os.lastThickness;
       }
       
       // A clone always starts unlinked and not master, whatever the source's link state was.
       // setLinked(false) also clears master and pushes both flags onto the cloned material.
       clone.setLinked(false);
       clone.setMaster(false);
       
       return (Object)clone;
       
   }
   
   /**
    * Link layers. This method connects two layers together in the way that the link state indicates
    * that these layers are linked and material object, used in both layers, are also linked.
    * @return True if the link is successful
    */
   
   public boolean linkLayers(Layer new_layer){
   	boolean success = true;
   	
   	// Check if this layer is not linked yet
   	if (this.isLinked()) {
   		throw new LordaNoException("Problem linking Layer","This Layer is already linked","Please unlink it and try again");	
   	}
		
   	// Check if the material is already linked 
   	if (this.getMaterial().isLinked() && this.getMaterial().isMaster())
   		throw new LordaNoException("Problem linking Layer","Material in this Layer is already linked and is Master","Please unlink it first and try again");	

   	// Check for consistency of the new layer and "this" layer. Will not do linking if the layers are inconsistent
   	if (new_layer.isLinked() && this.isConsistent(new_layer)) {
   		// Check material
   		if (!(success = this.getMaterial().linkMaterials(new_layer.getMaterial())));		
   		else {
   			int index = 0;
   			Enumeration new_layer_params = new_layer.parameters();
   			
   			/* Making sure that both layers has the same parameters */
   			while (new_layer_params.hasMoreElements()) {
   				Parameter param_in_layer = (Parameter)new_layer_params.nextElement();
   				// Parameters are matched by their position in the enumeration, so both layers must
   				// list their parameters in the same order. The result of changeParameter is
   				// ignored here.
   				this.changeParameter(param_in_layer, index++);
   			}
   		}
   	} else
   		success = false;
   	// Linking is finished. Set the proper linked and master flags
   	this.setLinked(success);
   	return success;
   	
   }		
  
   /**
    * Restore state of layer link.
    * @param master_layer Layer - master
    * @return <b>true</b> if relinking is successful
    */
   
   public boolean restoreLinkLayer(Layer master_layer){
   	
   	boolean success;
   	// Check material
   	if (!(success = this.getMaterial().reLinkMaterials(master_layer.getMaterial())));		
   	else {
   		int index = 0;
   		Enumeration new_layer_params = master_layer.parameters();
   		
   		/* Making sure that both layers has the same parameters */
   		while (new_layer_params.hasMoreElements()) {
   			Parameter param_in_layer = (Parameter)new_layer_params.nextElement();
   			this.changeParameter(param_in_layer, index++);
   		}
   	}
          // Linking is finished. Set the proper linked and master flags
          this.setLinked(success);
	
   	return success;
   }
   
   /**
    * Unlink the layer. Parameters are switched back to copies whose names have the
    * prefix up to the first '_' removed.
    * @return <b>true</b> if unlink is was successful
    */
   
   public boolean unlinkLayer(){
  	boolean success = true;
 	// A layer that is not linked counts as unlinked successfully, and nothing changes.
 	if (!this.isLinked()) return success;
 	
 	try {
 	  if (!(success = this.getMaterial().unlinkMaterial()));
 	  else {  // Link is broken.
 		// Change all parameters to be Simple again
 		Enumeration param_list = this.parameters();
 		
 		int index = 0;
 		while (param_list.hasMoreElements()) {
 			// Switch parameters back
 			Parameter p0 = (Parameter)param_list.nextElement();
			// The parameter is cloned so the unlinked layer stops sharing the object with the
			// other linked layers. For example, "L1_thick" becomes "thick". A name with no '_'
			// keeps its name as it is.
			Parameter np0 = (Parameter)p0.clone();
			String pname = np0.getName();
			int place = pname.indexOf('_');
			if (place != -1) {
				pname = pname.substring(place+1);
				np0.setName(pname);
			}	
			// success only reflects the last changeParameter call, so an earlier failure can be
			// hidden by a later success.
			success = this.changeParameter(np0, index++);					
 		}
 	  }
 	} catch (Exception ex) {
 		log.error("Problem unlinking layer",ex);
 		success = false;
 	}
 	
     // The linked flag is the inverse of success. A failed unlink leaves the layer linked, and
     // clearing the link also clears master.
     this.setLinked(!success);
 	return success;
    }

  /**
   * Check if linked layers share the same Material (and also switched to dependency
   * state). Also it checks if they are actually linked and if they consistent with
   * each other.
   * @return <b>true</b> if 2 layers shares the same material
   */
  public boolean isLinkedTo(Layer new_layer) {
      boolean success=true;

      // Check if layers are consistent and their materials are linked
      if ((success = this.isConsistent(new_layer)))
          success = this.getMaterial().isLinkedTo(new_layer.getMaterial());
      if (!success)
          return success;

      // Compare parameter list
      Enumeration new_layer_param_list = new_layer.parameters();
      Enumeration local_layer_param_list = this.parameters();

      // Make sure that each parameter is the same - should be the same objects
      while (new_layer_param_list.hasMoreElements()) {
          Object p0 = new_layer_param_list.nextElement();
          Object p1 = local_layer_param_list.nextElement();
          if (p0!=p1)
              return false;
      }


      return success;
    }

    /**
     * Define flag indicating that layer is coherent or incoherent.
     * An incoherent layer does not calculate its thickness.
     * @param incoherent <b>true</b> if layer is incoherent
     */

    public void setInCoherent(boolean incoherent) {
        m_incoherent = incoherent;
        // An incoherent layer cannot have its thickness fitted, so the calculate flag is switched
        // off. Making the layer coherent again does not turn the flag back on.
        if (m_incoherent) {
            Parameter t = this.getThicknessParam();
            if (t!=null) {
                if (t.isCalculate())
                    t.setCalculate(false);
            }
        }
    }

    /**
     * Check if layer is coherent or incoherent
     * @return <b>true</b> if layer is incoherent
     */

  public boolean isInCoherent() {
     return m_incoherent;
  }
  
 /**
  * Determine if layer is coherent or incoherent. 
  * @return <b>false</b> operation is aborted
  */
 
 public boolean determineCoherence() {
  
  boolean success = true;
  // Properties 42 and 40 come from the active configuration. Their values are read as numbers by
  // stringToDouble.
  String coherence_length_str = TFPropMgr.instance().getConfig(null).getProperty(TFProperties.WAVELENGTH_RESOLUTION,false).getValue();
	
  double coh_length = UtilsLeo.stringToDouble(coherence_length_str);
  int disp_unit = (int) UtilsLeo.stringToDouble(TFPropMgr.instance().getConfig(null).getProperty(TFProperties.WAVELENGTH_UNIT,false).getValue());

  // Display wavelength; the value is not used further
      if (disp_unit!=0)
    	  new Wavelength(disp_unit, coh_length).getValue(0);

	double thickness = this.getThickness(); //Angstroms
	double d1 = 0.0, r1 = 0.0, lc = 0.0;
      
	Wavelength wlen_min = this.getMaterial().getMinWavelength();
	this.getMaterial().getMaxWavelength();
    // Coherence length at the minimum wavelength
    d1 =  wlen_min.getValue(Wavelength.ANGSTROM)*wlen_min.getValue(Wavelength.ANGSTROM);
    r1 = this.getMaterial().calOC(wlen_min).getValue1(3);
    lc = d1/(coh_length*r1);
	
	 // The dialog appears only when the current coherence state contradicts lc. When lc equals the
	 // thickness, no dialog appears.
	 if (lc < thickness && !m_incoherent) {
	 /* Ask user about auto-setting the layer to incoherent */	    
	    String[] info= {"Coherence length of the light at "+wlen_min.getDisplayValue(Wavelength.NM),
	        			"Is less than the thickness of the layer",
	        			"Coherence length = "+UtilsLeo.trimDoubleToString(lc,1)+", Angstrom",
	        			"It is suggested that you set this layer as incoherent",
	        			"Note. You will not be able to calculate the thickness of incoherent layer",
	        			          "If you do need to measure thickness of the layer, you may  change default wavelength",
	        			          "in current configuration and/or change low wavelength"};
                                 
	    String[] options = {"Set Incoherent","Leave Coherent", "Cancel"};
	    int response = Handler.instance().popOptionDialog(info, "Coherence check","info",options,options[0]);
	    // Option index 0 applies the suggested change, 1 keeps the current state, and 2 (Cancel)
	    // makes the method return false.
	    if (response == 0) {
	        this.setInCoherent(true);
	    } else {
	        if (response==2)
	           success = false;
	    }
	 } else if (lc > thickness && m_incoherent) {
	 /* Ask user about auto-setting the layer to coherent */
	    String[] info= {"Coherence length of the light at "+wlen_min.getDisplayValue(Wavelength.NM),
	        			"Exceeds the thickness of the layer that is current set as incoherent",
	        			"It is suggested that change this layer to a coherent type"};

	    String[] options = {"Set Coherent","NO change", "Cancel"};
	    int response = Handler.instance().popOptionDialog(info, "Coherence check","info",options,options[0]);
	    if (response == 0) {
	        this.setInCoherent(false);
	    } else {
	        if (response==2)
	           success = false;
	    }
	 }

	return success;
 }
  
   /**
     Check if two layers are equal to each other. 
     @param new_layer layer that is checked against this layer
     @return true if they are equal, false otherwise.
    */
   public boolean equals(Layer new_layer) {
	   if (!(this.getLayerType().equals(new_layer.getLayerType())))
		    return false;
	   
	   if (this.m_searchType!=new_layer.m_searchType)
		    return false;
	   
	   if (!this.getMaterial().equals(new_layer.getMaterial()))
		    return false;
	   	   
       if (this.m_incoherent!=new_layer.m_incoherent)
        	return false;

       // Thicknesses are compared with exact double equality, so values that differ only by
       // rounding are treated as different.
       if (this.getThickness()!=new_layer.getThickness())
           return false;

       if (this.isLinked()!=new_layer.isLinked())
           return false;

       if (this.isMaster()!=new_layer.isMaster())
           return false;
	   
	   return true;
   }
   
   
  /**
   Phase thickness of the layer, 2*pi*s*d, where s is the normalized optical
   constant value and d is the layer thickness.
   @param opt_cnst Optical Constant @see OptCnst
   @param thickness Layer thickness
   @return phase value
  */
  public static Complex FilmPhaseThickness(OptCnst.Normalized opt_cnst, double thickness) {
    double twopi = 2.0 * Math.PI;
    // The phase is 2*pi*s*d. For example, s = 0.1 and d = 10 gives about 6.283 times the complex
    // s.
    return Complex.multiply(opt_cnst.m_s,thickness*twopi);
  }

  /**
   * Determine the layer thickness at which a full phase cycle is completed
   * @param opt_cnst
   * @param wlen sample measurement wavelength
   * @return calculated thickness
   */

  public Thickness FilmCycleThickness(OptCnst.Normalized opt_cnst, Wavelength wlen) {
    double thickness;
    // The cycle thickness is wlen / (2 * Re(s)). It uses only the real part of s, and Re(s) = 0
    // gives an infinite thickness.
    thickness = wlen.getValue(Wavelength.ANGSTROM)/(2.0*opt_cnst.m_s.re);
    return new Thickness(Thickness.ANGSTROM,thickness);
  }
  
  

 /**
  * set the search type
  *@param type int representing type of the search property
  */ 
  public void setSearchType(int type) {
    this.m_searchType = type;
 }


 /**
  * Return prescription of searching type
  * @return searchType
  */ 
  public int getSearchType() {
    return this.m_searchType;
 }
 

 /**
  * Set the parameters fot the Ordered Search
  * @param searchType type of the search
  * @param minT minimum thickness
  * @param maxT maximum thickness
  * @param numPts number of points to probe in search
  */
  public void setOrderSearch(int searchType,Thickness minT,Thickness maxT,int numPts) {
    // Only RESTRICTED_SEARCH, CUSTOM_SEARCH and RELATIVE_CUSTOM_SEARCH (1 to 3) are accepted.
    // NO_SEARCH is rejected.
    if (searchType > 3 || searchType <= 0) 
      throw new IllegalArgumentException("Layer::setOrderSearch::Type="+searchType);

    m_orderSearch = new OrderSearch(minT,maxT,numPts);
    setSearchType(searchType);
    if (searchType==RELATIVE_CUSTOM_SEARCH)
        m_orderSearch.setRelativeSearch();
 }


 /**
  * Set the custom list of points to search in the initial formation of the list
  * uses the custom points given by the user
  * @param points Thickness[] each object represents the value of a test thickness
  */
  public void setOrderSearch(Thickness[] points) {
     setSearchType(CUSTOM_SEARCH);
     m_orderSearch = new OrderSearch(points);
 }
 
 /**
  * Number of search points in the order search
  * @return number of points
  */
  public int getNumSearchPoints() {
    // This throws a NullPointerException when no order search has been set.
    return m_orderSearch.list_.length; 
 }

 /**
  * Thicknesses to probe in the order search
  * @return array of search thicknesses
  */
  public Thickness[] getSearchThicknesses() {
    return m_orderSearch.getList();
 }


 /*Internal class for handling customized search*/
 public class OrderSearch  implements Serializable, Cloneable {

    
    private static final long serialVersionUID = 7161718868014536239L;
        
    /** defines the maximum Thickness searched */
    protected Thickness maxT_;
    /** defines the minimum Thicknes searched */
    protected Thickness minT_;
    /** The array of thickness elements */
    protected Thickness[] list_;
    /** Number of points to be calculated */
    protected int numPoints_;
    private boolean s_relative = false;
    /**
     * lastThickness is transient, so after deserialization it is 0. The list is then rebuilt on
     * the next access, unless the layer thickness is also 0.
     */
    private transient double lastThickness;

    /** Construct the order search and initialize the list of thickness */
    public OrderSearch(Thickness minT, Thickness maxT, int numPts) {
      minT_ = minT;
      maxT_ = maxT;
      numPoints_ = numPts;
      fillEvenly();
    }

    // Use a custom list for testing
    public OrderSearch(Thickness[] list) {
      list_ = list;
    }

    public OrderSearch() {
    }

    public void setRelativeSearch() {
        this.s_relative = true;
        fillRelative();
    }
    
    /**
     * A "max" child means a min/max/numPts recipe. Otherwise a custom "List" of Thickness elements
     * is read.
     */
    public boolean importXML(Element parent) {
    	boolean success = true;

    	try {
    		// Check if minimum and maximum are present. If so there is recipe 
    		if (parent.getChild("max")!=null) {
            		// Import recipe
    			maxT_ = new Thickness();
            	maxT_.importXML(parent.getChild("max"));
            	minT_ = new Thickness();
            	minT_.importXML(parent.getChild("min"));
            	numPoints_ = Integer.parseInt((parent.getChildTextTrim("numPts")));
                if (parent.getChild("relative")!=null)
                    s_relative = Boolean.valueOf(parent.getChildTextTrim("relative")).booleanValue();

                if (this.s_relative)
                    fillRelative();
                else
                    fillEvenly();
    		} else {
    			// Check if custom points are imported
    			Element cpoints = parent.getChild("List");
    			if (cpoints!=null) {
    				List l = cpoints.getChildren("Thickness");
    				if (l!=null && !l.isEmpty()) {
    					// Populate list
    					Iterator itr = l.iterator();
    					while (itr.hasNext()) {
    						Thickness t = new Thickness();
    						t.importXML((Element)itr.next());
    						// ArrayUtils.add appends to any existing list_, so importing into an
    						// object that already holds points adds to them rather than replacing
    						// them.
    						list_ = (Thickness[]) ArrayUtils.add(list_, t);
    					}
    				}
    			}
    		}
    	} catch (Exception ex) {
    		success = false;
    		log.error("Problem importing order search information...",ex);
    	}		


    	return success;
    }

    public Element exportXML() {
    	Element order_search = new Element("order_search");
    	// Check if it is recipe or custom list
    	if (minT_!=null && maxT_!=null) {
    		order_search.addContent(new Element("min").addContent(minT_.exportXML()));
    		order_search.addContent(new Element("max").addContent(maxT_.exportXML()));
    		order_search.addContent(new Element("numPts").setText(String.valueOf(numPoints_)));
            order_search.addContent(new Element("relative").setText(String.valueOf(s_relative)));
    	} else {
    		if (list_!=null && list_.length>0) {
    			Element cpoints = new Element("List");
    			order_search.addContent(cpoints);
    			for (int j=0;j<list_.length;j++)
    				cpoints.addContent(new Element("Thickness").addContent(list_[j].exportXML()));
    		}
    	}

    	return order_search;
    }
    
    private void fillEvenly() {
           list_ = new Thickness[numPoints_];
           double max = maxT_.getValue(Thickness.ANGSTROM);
           double min = minT_.getValue(Thickness.ANGSTROM);
           double left = max-min;
           // step = (max - min) / (n - 1), so the last point lands on max. For example, min 0, max
           // 100 and n 5 gives 0, 25, 50, 75, 100. With n = 1 the step is infinite, but only
           // list_[0] is filled.
           double step = left/((new Integer(numPoints_).doubleValue())-1.0);

           /* initialize with absolute minimum*/
           list_[0] = minT_;

           double value_ = minT_.getValue(Thickness.ANGSTROM);
           for (int i=1;i<numPoints_;i++) {
             value_+=step;
             list_[i] = new Thickness(Thickness.ANGSTROM,value_);
           }
    }

 /**
  * Fill the relative thickness search table around the current layer thickness.
  * The table is rebuilt only if the layer thickness has changed.
  */
    private void fillRelative() {
    
        // The table is rebuilt only when it is missing or the layer thickness has changed since
        // the last fill.
        if (list_==null || lastThickness!=Layer.this.getThickness()) {
            lastThickness = Layer.this.getThickness();
            
            list_ = new Thickness[numPoints_];

            double max = lastThickness+maxT_.getValue(Thickness.ANGSTROM);
            double min = lastThickness-minT_.getValue(Thickness.ANGSTROM);
            // The lower bound is clamped at 0, so there is never a negative thickness. For
            // example, thickness 50, minT 80, maxT 20 and 4 points gives 0, 23.3, 46.7, 70.
            if (min<0.0) min = 0.0;

            double step = (max-min)/(numPoints_-1.0);
            double startT = min;
           /* initialize with first minimum*/
            list_[0] = new Thickness(Thickness.ANGSTROM,startT);

            for (int i=1;i<numPoints_;i++) {
             startT+=step;
             list_[i] = new Thickness(Thickness.ANGSTROM,startT);
            }
        }
    }

    protected Thickness[] getList() {
        // A relative list is refreshed on every read, so it follows the layer's current thickness.
        if (this.s_relative) fillRelative();
        return list_;
    }

    public Object clone() throws CloneNotSupportedException{
    	OrderSearch clone = (OrderSearch)super.clone();
    	
    	// Copy thicknesses in the list
    	if (this.minT_!=null && maxT_!=null) {
    		clone.minT_ = (Thickness)this.minT_.clone();
    		clone.maxT_ = (Thickness)this.maxT_.clone();
    	}
    	
    	// This assumes list_ is set. An OrderSearch with no list, such as one from the no-argument
    	// constructor or a failed import, throws here.
    	int length = this.list_.length;
    	clone.list_ = new Thickness[length];
    	
    	for (int j=0;j<length;j++) {
    		clone.list_[j] = (Thickness)this.list_[j].clone();
    	}
    	
    	return clone;
    }
    
  }
  
  /**
   * Check if layer is linked to anything. Master-slave model determines the 
   * propagation of states to other layers
   * @return m_linked <b>true</b> the layer belongs to linked layers crowd
   */
  
  public boolean isLinked(){
  	return m_linked;
  }
  
  /**
   * Set link state of the layer
   *
   */
  
  public void setLinked(boolean linked){
  	this.m_linked = linked;
    // Unlinking always clears master too. Both flags are forwarded to the material, so
    // getMaterial() must not be null.
    if (!linked) this.setMaster(false);
    this.getMaterial().setLinked(linked);
  }
  
  /**
   * Check if layer is currently master of the links
   * @return m_master <b>true</b> the layer is master of the linked layers
   */
  
  public boolean isMaster(){
  	return m_master;
  }
		  
  /**
   * Set master property of the layer
   *
   */
  
  public void setMaster(boolean master){
  	this.m_master = master;
    this.getMaterial().setMaster(master);
  }
  
  /**
   * Get string presentation of the layer type.
   * @return Layer type
   */
  
  public abstract String getLayerType();
  
  /**
    Check if two layers consistent i.e. describes the same layer. 
    @param new_layer layer that is checked against this layer
    @return true if layers are consistent, false otherwise.
   */

  public boolean isConsistent(Layer new_layer) {
 	   if (!(this.getLayerType().equals(new_layer.getLayerType())))
 		    return false;
 	   
 	   if (this.m_searchType!=new_layer.m_searchType)
 		    return false;
 	   
 	   if (!this.getMaterial().isConsistent(new_layer.getMaterial()))
 		    return false;
 	   
 	   if (this.m_incoherent!=new_layer.m_incoherent)
 		    return false;
 	   
 	   if (this.getThickness()!=new_layer.getThickness())
 		    return false;
 	   
 	   return true;
    }

  /**
   * Check if layer is partially consistent: same layer type, partially consistent
   * material and the same coherence state. This method does not check the
   * search type or the thickness.
   * @param new_layer Layer
   */
      
  public boolean isPartiallyConsistent(Layer new_layer) {
 	   if (!(this.getLayerType().equals(new_layer.getLayerType())))
 		    return false;
 	   
 	   if (!this.getMaterial().isPartiallyConsistent(new_layer.getMaterial()))
 		    return false;
 	   
 	   if (this.m_incoherent!=new_layer.m_incoherent)
 		    return false;
 	   
 	   return true;
    }

  
  public Element exportXML() {
	  Element layer_el = new Element("layer");
	  // Add Search Type
	  layer_el.addContent(new Element("searchType").setText(String.valueOf(m_searchType)));
	  // The incoherent flag is always written, whether or not there is an order search.
	  if (m_orderSearch!=null) 
		  layer_el.addContent(m_orderSearch.exportXML());
          // Add coherence information
            layer_el.addContent(new Element("incoherent").setText(Boolean.toString(this.m_incoherent)));

	  return layer_el;
  }
  
  public boolean importXML(Element layer) {
	  boolean success = true;
	  
	  try {
		  // Get and set search type
		  m_searchType = Integer.parseInt((layer.getChildTextTrim("searchType")));
          Element os;
          
		  // This mirrors exportXML: the incoherent element is read whether or not there is an
		  // order search.
		  if ((os = layer.getChild("order_search"))!=null) {
			  // this.new is required because OrderSearch is an inner class bound to this layer.
			  m_orderSearch = this.new OrderSearch();
			  m_orderSearch.importXML(os);
		  }
                  // Set incoherence condition
                  Element incoherent;
                  if ((incoherent = layer.getChild("incoherent"))!=null) {
                      this.setInCoherent(new Boolean(incoherent.getTextTrim()).booleanValue());
                  }
	  } catch (Exception ex) {
		 success = false;
		 log.error("Problem importing ...",ex);
	  }
	  
	  return success;
  }
}
