/*
 * Lazily creates and caches a single stage adapter by instantiating a fixed class name through
 * UtilsLeo.getInstanceFull; later calls return the same instance.
 */
package lordano.io;

import lordano.utils.UtilsLeo;

public class StageAdapterFactory
{
   private static StageAdapterIF adapter;

   private static String         adapterClassName = "lordano.io.AllMotionStageDriver";

   public static StageAdapterIF getAdapter()
   {
      if (adapter == null)
      {
         adapter = (StageAdapterIF) UtilsLeo.getInstanceFull(adapterClassName);
      }
      return adapter;
   }

}
