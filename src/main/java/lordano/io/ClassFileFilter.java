/*
 * Accepts only file names that end in .class, in any letter case; a null name is rejected.
 */
package lordano.io;

import java.io.File;
import java.io.FilenameFilter;

final class ClassFileFilter
  implements FilenameFilter
{
  @Override
  public final boolean accept(File dir, String name)
  {
    if ((name != null) && 
      (name.toLowerCase().endsWith(".class"))) {
      return true;
    }

    return false;
  }
}
