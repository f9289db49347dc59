package lordano.io;

import lordano.utils.UtilsLeo;

/**
 * Supplies a single CommPortPositionAdapter instance, created from its class name.
 */
public class PositionSensorFactory {
    private static CommPortPositionAdapter adapter;
    private static String adapterClassName = "tcp.horiba.AD4PositionSensor";
    public static CommPortPositionAdapter getAdapter(){
        if(adapter == null){
            // The class is named by a string, so a wrong or missing class only fails here at run
            // time.
            adapter = (CommPortPositionAdapter)UtilsLeo.getInstanceFull(adapterClassName);
        }
        return adapter;
    }
}
