/*
 * Converts between a FilmStack and a compact text script in both directions. getDisplayString
 * writes an optional "Ambient:<name>/", then each layer as thickness plus material name, then the
 * substrate and a "$Name$:<name>" suffix; createFilmstack reads such a script back. Parsing fills
 * materialNames and thicknesses first and only then builds the stack, reusing layers from the
 * filmStack field when material names match. Each successful result is stored back in that field,
 * so the next parse can reuse its layers in turn. Materials and fallback stacks come from
 * DbManager, and problems are shown through Handler pop-up messages.
 */
package lordano.utils.parse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Category;

import lordano.core.Ellipsometry.FilmStack;
import lordano.core.Ellipsometry.Homogen;
import lordano.core.Ellipsometry.Layer;
import lordano.core.Ellipsometry.Material;
import lordano.core.Ellipsometry.Thickness;
import lordano.core.Store.DbManager;
import lordano.utils.Handler;
import lordano.utils.UtilsLeo;

public class FilmstackScriptParser
{
  private static Category logger = Category.getInstance(FilmstackScriptParser.class.getName());
  /**
   * Marker placed before the stack name; when it is present, createFilmstack cuts the script at
   * the first '$' anywhere in it, so the layer text before the marker cannot contain '$'.
   */
  public static final String NAME = "$Name$";

  private String filmStackName;
  /**
   * Serves both as the source for getDisplayString and as the pool of reusable layers for
   * createFilmstack; replaced by each successful parse, and on the database fallback path by the
   * stack loaded there or by null.
   */
  private FilmStack filmStack;

  /**
   * Filled by createFilmstack: index 0 is the ambient, the last index is the substrate, and the
   * entries between are layers in script order.
   */
  private String[] materialNames;
  /**
   * Holds one entry per layer, with thicknesses[k-1] belonging to materialNames[k]; null when the
   * script has no slash.
   */
  private double[] thicknesses;

  public void setFilmstack(FilmStack fs)
  {
    filmStack = fs;
  }
	
  /**
   * Builds script for display: optional ambient, then every layer as
   * thickness followed by material name, then substrate, separated by slashes
   * @return script for the filmstack
   */
  public String getDisplayString()
  {
    int nLayers = filmStack.getNumLayers();

    StringBuffer buf = new StringBuffer();

    // add ambient
    if(!filmStack.getAmbient().getName().equals("Void.mat"))
    {
      // Void.mat is the default ambient, so it is left out here; createFilmstack puts it back when
      // no Ambient token leads the script.
      buf.append("Ambient");
      buf.append(":");
      buf.append(filmStack.getAmbient().getName());
      buf.append("/");
    }

    // add layers
    if(nLayers != 0)
    {
      // Walks from the highest layer index down to 0, so layer 0 is written just before the
      // substrate. E.g. layer 0 = A.mat and layer 1 = B.mat over Si.mat in a stack named fs1 gives
      // "<t1>B.mat/<t0>A.mat/Si.mat$Name$:fs1".
      for (int i=nLayers-1;i>=0;i--)
      {
        // Thickness is written directly before the name with no separator, because createFilmstack
        // takes the leading numeric characters of an item as its thickness.
        buf.append(UtilsLeo.trimDoubleToString(filmStack.getLayer(i).getThickness(), Thickness.getSignDigit(Thickness.ANGSTROM)));
        buf.append(filmStack.getLayer(i).getMaterial().getName());
        buf.append("/");
      }
    }

    // add substrate and name of the filmstack
    buf.append(filmStack.getSubstrate().getName());
    // No slash precedes the marker; the parser finds the name by searching for NAME itself.
    buf.append(FilmstackScriptParser.NAME);
    buf.append(':');
    buf.append(filmStack.getName());

		
    return buf.toString();
  }


  /**
   * Script can be without slashes
   * Slashes are important and should separate materials
   * Every number is treated as thickness
   * For the last data set explicitly slash at the end is not needed
   * @param script filmstack script
   * @return created filmstack or null
   */
  @SuppressWarnings("null")
  public FilmStack createFilmstack(String script)
  {
    int len;
    String[] pairs;
    FilmStack retFS = null;
    int nCounter = 0;
    // Stays true unless an item fails validation; false skips the whole build, so null is
    // returned.
    boolean exit = true;

    // Set to 1 when the script has no Ambient token, which shifts every parsed item one slot right
    // so that Void.mat can occupy materialNames[0].
    int addFakeAmbient = 0;
    // Cleared so that a name from an earlier call is not applied to this stack.
    filmStackName = null;

    // check if script has name after $Name$:
    int nX = script.indexOf(FilmstackScriptParser.NAME);
    if (nX != -1)
    {
      // The name is everything after the first ':' that follows the marker, e.g.
      // "20A.mat/Si.mat$Name$:fs1" gives "fs1".
      int i = script.indexOf(':', nX);
      filmStackName = script.substring(i + 1);
      // trim script
      script = script.substring(0, script.indexOf('$'));
    }

    // remove all spaces
    String compact = StringUtils.deleteWhitespace(script);

    // Without any slash, the whole script is treated as a bare substrate name (see the else
    // branch).
    if (compact.indexOf("/") != -1)
    {
      // StringUtils.split merges adjacent separators and drops empty tokens, so a trailing or
      // doubled slash adds no empty item.
      pairs = StringUtils.split(compact, "/");
      len = pairs.length;

      String amb = "Void.mat";
      // A leading "Ambient:<name>" token sets the ambient, and nCounter = 1 makes the item loop
      // skip it.
      if (pairs[0].indexOf("Ambient") >= 0)
      {
        amb = pairs[0].substring(pairs[0].indexOf(":") + 1);
        nCounter++;
      }
      else
      {
        // One extra slot is reserved for the implied Void.mat ambient. E.g.
        // "20B.mat/100A.mat/Si.mat" has 3 tokens, so len becomes 4, materialNames gets 4 entries
        // and thicknesses gets 2.
        len++;
        addFakeAmbient = 1;
      }

      materialNames = new String[len];
      // Ambient and substrate carry no thickness, hence two fewer entries than materialNames.
      thicknesses = new double[len - 2];
      materialNames[0] = amb;


      // With an Ambient token, i runs over tokens 1..len-1 and ind = i. Without one, i runs over
      // tokens 0..len-2, which is the original token count, and ind = i + 1.
      for (int i = nCounter; i < len-addFakeAmbient; i++)
      {
        String item = pairs[i];
        int ind = i + addFakeAmbient;

        // split item into leading thickness and material name
        int len1 = item.length();
        StringBuffer sb = new StringBuffer();
        StringBuffer sbNum = new StringBuffer();


        //now check that thickness is defined
        boolean procMaterial = true;
        // Leading digits, a '.' or ',' after digits, and an 'E' between digits form the thickness;
        // the first other character starts the name, and every later character goes to the name.
        // E.g. "12.5Ta2O5.mat" gives thickness "12.5" and name "Ta2O5.mat"; the later digits stay
        // in the name because procMaterial is then false.
        for (int c = 0; c < len1; c++)
        {
          char ch = item.charAt(c);

          if (procMaterial)
          {
            // A dot followed by a letter, as in ".mat", goes to the name without switching
            // procMaterial off.
            if (ch == '.' && c + 1 < len1 && Character.isLetter(item.charAt(c+1)))
            {
              sb.append(ch);
            }
            else if(Character.isDigit(ch) || ((ch == '.' || ch == ',') && sbNum.length() != 0) ||
                (ch == 'E' && sbNum.length() > 0 && c+1 < len1 && Character.isDigit(item.charAt(c+1))))
            {
              sbNum.append(ch);
            }
            else
            {
              sb.append(ch);
              procMaterial = false;
            }
          }
          else
          {
            sb.append(ch);
          }
        }

        // Every item except the substrate (the last slot) needs a thickness, and every item needs
        // a name. The first failure reports that item, stops the loop and leaves retFS null.
        if((ind != materialNames.length -1 && sbNum.length() == 0)
            ||
           sb.length() == 0)
        {
          String[] msg = new String[]{"Following layer description is invalid",
                                      item, 
                                      "Every layer should include thickness(in Angstroms) and material name",
                                      "Substrate should include only material name",
                                      "Please correct the script and try again"};
          Handler.instance().popMessage(msg, "Invalid input", "error");
          exit = false;
          break;
        }
        else
        {
          materialNames[ind] = sb.toString();
          // The substrate slot has no thickness entry, so any number given there is dropped.
          if (sbNum.length() != 0 && ind != materialNames.length - 1)
            thicknesses[ind - 1] = UtilsLeo.stringToDouble(sbNum.toString());
        }
      }

    }
    else // no slash
    {
      // A script without slashes is a substrate only, with a Void.mat ambient and no layers;
      // script here still holds its whitespace, unlike compact.
      materialNames = new String[2];
      materialNames[0] = "Void.mat";
      materialNames[1] = script;
      thicknesses = null;
    }

    if(exit)
    {
      // Index of the substrate in materialNames.
      int nSubStr = materialNames.length - 1;
      try
      {
        // check if can reuse existing objects
        if (filmStack != null && filmStack.getSubstrate().getName().equals(materialNames[nSubStr]) &&
            filmStack.getAmbient().getName().equals(materialNames[0]))
        {
          // When the ambient and substrate names match the current stack, the build starts from a
          // clone of that stack with its layers removed, so neither material is looked up in the
          // database.
          retFS = (FilmStack) filmStack.clone();
          retFS.removeAllLayers();
        }
        else
        {
          // Otherwise both materials must exist in the database under their exact names.
          Material ambient = loadMaterial(materialNames[0]);
          Material substrate = loadMaterial(materialNames[nSubStr]);

          if (ambient != null && substrate != null)
          {
            retFS = new FilmStack(ambient, substrate);
          }
          else
          {
            // Falls back only when the script named the stack. A stored filmstack with that key
            // replaces the filmStack field, which is nulled first so that a failed lookup leaves
            // no earlier stack behind.
            if(StringUtils.isNotBlank(filmStackName))
            {
              logger.warn("Filmstack materials are not found- trying to load from filmstack from the database");
              //try to load filmstack from database
              filmStack = null;
              String key = filmStackName;
              if(DbManager.instance().containsItem("Filmstack", key))
              {
                filmStack = (FilmStack)DbManager.instance().getItem("Filmstack", key);
              }

              String[] msg = new String[3];
              msg[0] = "Material(s) of the substrate"+materialNames[nSubStr]+ " and/or ambient" +materialNames[0];
              msg[1] = "were not found in the database";
              if(filmStack == null)
              {
               msg[2] = "Attempt to load filmstack: "+ filmStackName +" from the database was not successful as well";
               Handler.instance().popMessage(msg, "Problem loading materials/filmstack", "warning");
              }
              else
              {
                msg[2] = "Filmstack "+filmStackName+ " was loaded successfully from the database";
                Handler.instance().popMessage(msg, "Data Loading", "warning");
                retFS = (FilmStack) filmStack.clone();
                retFS.removeAllLayers();
              }
            }
          }
        }

        // Layers exist only when materialNames holds more than the ambient and the substrate.
        if (retFS != null && materialNames.length > 2)
        {
          // Runs from the item just above the substrate toward the ambient, so the first layer
          // added is layer 0, and lInd is the position the new layer takes. E.g. with nSubStr = 3,
          // i = 2 gives lInd 0 and i = 1 gives lInd 1.
          for (int i = nSubStr - 1; i > 0; i--)
          {
            //check if former layer is the same as present layer
            int lInd = nSubStr - 1 - i;
            // Index of the first layer in the current filmStack whose material has this name, or
            // -1.
            int layerInd = findLayerIndex(materialNames[i]);

            // When the same material sits at the same position, the old layer object itself is
            // added; a match at another position is added as a clone.
            if(lInd == layerInd)
            {
              retFS.addLayer(filmStack.getLayer(lInd)); // add reference to layer from old filmstack
            }
            else if (layerInd >= 0)
            {
              retFS.addLayer((Layer) filmStack.getLayer(layerInd).clone());
            }
            else // load material from database
            {
              // With no reusable layer, a new Homogen is built from the database material. An
              // unknown name ends the parse with null before the filmStack field is updated.
              Material mat = loadMaterial(materialNames[i]);
              if (mat != null)
              {
                // just add any layer for later re-adjustment of thickness
                retFS.addLayer(new Homogen(mat, thicknesses[i - 1]));
              }
              else
              {
                String msg[] = new String[3];
                msg[0] = "Material: " + materialNames[i] + " is NOT found";
                msg[1] = "Note that material names are case sensitive";
                msg[2]= "Please correct the script and try again";
                Handler.instance().popMessage(msg, "No material found", "warning");

                return null;
              }
            }

            //adjust thickness. Do it here, after layer may have been cloned
            int layerIndex = retFS.getNumLayers()-1;
            retFS.getLayer(layerIndex).setThickness(thicknesses[i - 1]);
          }
        }
      }
      catch (Exception e)
      {
        // Exceptions are only logged; whatever retFS holds at this point is still stored and
        // returned below.
        logger.error("Problem parsing filmstack script", e);
      }
    }

    if(retFS != null)
    {
      // Keeping the result lets the next call reuse its layers and its ambient and substrate.
      filmStack = retFS;
      if(filmStackName != null)
        filmStack.setName(filmStackName);
    }

    return retFS;
  }

  /**
   * Returns the Material stored under this exact name, or null when DbManager has none.
   */
  private static Material loadMaterial(final String name)
  {
    Material tempMaterial = null;
    if (DbManager.instance().containsItem("Material", name))
    {
      tempMaterial = (Material) DbManager.instance().getItem("Material", name);
    }

    return tempMaterial;
  }

  /**
   * Returns the index of the first layer in filmStack whose material name equals materialName, or
   * -1 when there is no match or no stack.
   */
  private int findLayerIndex(String materialName)
  {
    int ind = -1;

    if(filmStack != null)
    {
      int num = filmStack.getNumLayers();
      if(num > 0)
      {
        for (int i =0;i<num;i++)
        {
          String name = filmStack.getLayer(i).getMaterial().getName();
          if(name.equals(materialName))
          {
            return i;
          }
        }
      }
    }

    return ind;
  }
}
