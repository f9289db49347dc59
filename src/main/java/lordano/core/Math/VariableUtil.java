/*
 * Static helpers for Parameter collections and ParameterInter types. They map a variable name to a
 * class name, create that class by reflection from lordano.core.Ellipsometry, and convert a
 * parameter's value between units. They also pair "N@" and "K@" optical-constant parameters, list
 * parameter names, and drop adjacent duplicates from an array.
 */
package lordano.core.Math;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

import lordano.core.Ellipsometry.OptCnst;
import lordano.core.Ellipsometry.ParameterInter;

/**
 * Description: This class do useful routines used by other classes
 */
public class VariableUtil {
  private static Category log = Category.getInstance(VariableUtil.class.getName());

  public VariableUtil() {
  }

  /**
   * check variable name for uncorrect values and correct it
   * @param name String
   * @return String[]
   */
  public static String[] checkVariableName(String name) {
    // Names that match none of the cases below come back unchanged as both the variable name and
    // the class name.
    String newName = name;
    String classname = name;

    // A "Thickness" or "thickness" prefix, or an "OptCnst" prefix, matches by start only, while
    // "angle" and "wavelength" must match the whole name, ignoring case.
    if (name.startsWith("Thickness") || name.startsWith("thickness")) {
      newName = new String(name);
      classname = "Thickness";
    } else if (name.startsWith("OptCnst")) {
      classname = "OptCnst";
      newName = new String(name);
    } else if (name.equalsIgnoreCase("angle")) {
      newName = new String(name);
      classname = "Angle";
    } else if (name.equalsIgnoreCase("wavelength")) {
      newName = new String(name);
      classname = "Wavelength";
    }

    // Index 0 holds the variable name and index 1 the class name looked up under
    // lordano.core.Ellipsometry.
    String ar[] = new String[2];
    ar[0] = newName;
    ar[1] = classname;

    return ar;
  }

  /**
   * returns default unit of the name variable
   * @param name String
   * @return int
   */
  public static int getDefaultVarUnit(String name) {
    // Falls back to unit 1 when the class cannot be instantiated.
    int unit = 1;

    ParameterInter par = getParameterInstance(name);

    if (par != null) {
      unit = par.getDefaultUnit();
    }

    return unit;
  }

  /**
   * after change calculated parameters it's necessary update their values
   * @param cval Collection
   */
  public static void updateCalcParameters(Collection cval) {
      // For every name containing "N@", finds each name containing "K@" with the same suffix from
      // the first '@'. For "N@Si" and "K@Si", both suffixes are "@Si", so each parameter stores
      // its partner's value as its second value. getParameterValueForUnit relies on this pairing.
      Iterator it1 = cval.iterator();

      Parameter p1 = null;
      Parameter p2 = null;
      String s1, s2;
      while (it1.hasNext()) {
          p1 = (Parameter)it1.next();
          s1 = p1.getName();
          if (s1.indexOf("N@") != -1) {
              Iterator it2 = cval.iterator();
              while (it2.hasNext()) {
                  p2 = (Parameter)it2.next();
                  s2 = p2.getName();
                  if (s2.indexOf("K@") != -1) {
                      String s11 = s1.substring(s1.indexOf("@"));
                      String s22 = s2.substring(s2.indexOf("@"));
                      if (s11.equals(s22)) {
                          p1.setValue2(p2.getValue());
                          p2.setValue2(p1.getValue());
                      }
                  }
              }
          }
      }
  }

  public static String[] getParametersNames(Collection cval) {
    // The array is sized from the collection and filled in iteration order.
    String s1[] = new String[cval.size()];
    Iterator it1 = cval.iterator();

    Parameter p1 = null;
    int index = 0;

    while (it1.hasNext()) {
        p1 = (Parameter)it1.next();
        s1[index++] = p1.getName();
    }

    return s1;
  }

  public static List getParametersNamesList(Collection cval) {
    ArrayList l = new ArrayList();
    Iterator it1 = cval.iterator();

    Parameter p1 = null;

    while (it1.hasNext()) {
        p1 = (Parameter)it1.next();
        l.add(p1.getName());
    }

    return l;
  }
  public static List getParametersNames(Enumeration en) {
    ArrayList l = new ArrayList();
    Parameter p = null;

    while(en.hasMoreElements()) {
      p = (Parameter) en.nextElement();
      l.add(p.getName());
    }
    return l;
  }

  public static boolean containsNamedParameter(Collection cval, String name) {

    boolean contains = false;
    Iterator it1 = cval.iterator();

    Parameter p1 = null;

    // Stops at the first parameter with an exactly equal name.
    while (it1.hasNext()) {
        p1 = (Parameter)it1.next();
        if (p1.getName().equals(name)) {
          contains = true;
          break;
        }
    }

    return contains;
  }

  /**
   * return parameter value for desired unit
   * @param p Parameter
   * @param unit int
   * @return double
   */
  public static double getParameterValueForUnit(Parameter p, int unit) {
    // Returns the raw value when the unit already matches, and 0 when the parameter has no
    // variable type. A negative stored unit is replaced by the type's default unit.
    double val;

    if(unit == p.getUnit()) {
      return p.getValue();
    }
    String clname;
    if ((clname = p.getVariableType()) == null) {
    	return 0;
    }
    ParameterInter lp = VariableUtil.getParameterInstance(clname);
    String name = p.getName();
    int in_unit = p.getUnit();
    if (in_unit < 0)
    	in_unit = lp.getDefaultUnit();

    // A plain parameter is set in its own unit and read back in the target unit. An "N@" parameter
    // passes (value, value2) and reads the first component, while a "K@" parameter passes the
    // swapped pair and reads the second, so both convert as one optical constant.
    if (name.indexOf("N@") == -1 && name.indexOf("K@") == -1) {
      lp.setValue(in_unit, p.getValue());
      val = lp.getValue1(unit);
    } else {
      if (name.indexOf("N@") != -1) {
          ((OptCnst) lp).setValue(in_unit, p.getValue(), p.getValue2());
          val = ((OptCnst) lp).getValue1(unit);
        } else {
          ((OptCnst)lp).setValue(in_unit, p.getValue2(), p.getValue());
          val = ((OptCnst)lp).getValue2(unit);
        }
    }

    return val;
  }

  /**
   * classname is resolved inside lordano.core.Ellipsometry and needs a public no-argument
   * constructor. On failure the error is logged and null is returned.
   */
  public static ParameterInter getParameterInstance(String classname) {

      Class cls = null;
      ParameterInter par = null;
      try {
          // use Class.forName to get a Class object
          cls = Class.forName("lordano.core.Ellipsometry." + classname);
          // create an instance
          par = (ParameterInter) cls.newInstance();
      }
      catch (ClassNotFoundException cnfe) {
          log.error("class name " + classname + " is incorrect", cnfe);
      }
      catch (InstantiationException ie) {
          log.error("Problem instantiating class " + classname, ie);
      }
      catch (IllegalAccessException iae) {
          log.error("Access violation problem", iae);
      }
      // par stays null after any of the caught failures; a class that does not implement
      // ParameterInter fails the cast, which is not caught here.
      return par;
  }

  /**
   * Keeps the first element and drops each element equal to the last one kept, so only adjacent
   * duplicates go: [a, a, b, a] becomes [a, b, a]. An empty array throws on the first access.
   */
  public static List cleanParametersArray(ParameterInter lparams[]) {
	  int len = lparams.length;
	  List ls = new ArrayList(len);
	  ParameterInter p = lparams[0];
	  ls.add(lparams[0]);
	  if (len == 1)
		  return ls;
	  for (int i = 1; i < len; i++ ) {
		  if (lparams[i].equals(p))
			  continue;
		  p = lparams[i];
		  ls.add(lparams[i]);
	  }
	  return ls;
  }

}
