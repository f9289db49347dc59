/*
 * Single-method contract whose implementations return a parsed Material, taking no arguments.
 */
package lordano.utils.parse;

import lordano.core.Ellipsometry.Material;

public interface MaterialParser
{
  public Material parseMaterialFile();

}
