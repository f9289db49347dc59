package lordano.io;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jep.ClassEnquirer;
import jep.ClassList;
import jep.JepException;

/**
 * Tells the Python interpreter which imports are Java packages. The packages of the spectrometer
 * library (usb, net, tcp, utils, procimg) share their names with Python modules the spectrometer
 * scripts import (pyusb's usb ...), so those names go to Python; all else is as jep's class list
 * says.
 */
public final class ClassInquirerJep implements ClassEnquirer {
    /**
     * Only the first dotted segment is checked, so "usb.core" goes to Python while "lordano.usb"
     * is still looked up in the class list.
     */
    private static final Set<String> PYTHON_MODULES =
            new HashSet<>(Arrays.asList("usb", "net", "tcp", "utils", "procimg"));
    private static ClassInquirerJep instance;
    private final ClassEnquirer classList;

    private ClassInquirerJep() throws JepException {
        classList = ClassList.getInstance();
    }

    /**
     * Created lazily once; synchronized so concurrent first calls share a single instance.
     */
    public static synchronized ClassInquirerJep getInstance() throws JepException {
        if (instance == null) {
            instance = new ClassInquirerJep();
        }
        return instance;
    }

    private static boolean isPython(String name) {
        // E.g. "net.http" is tested as "net", and "usb" with no dot is tested whole.
        int dot = name.indexOf('.');
        return PYTHON_MODULES.contains(dot < 0 ? name : name.substring(0, dot));
    }

    @Override
    public boolean isJavaPackage(String name) {
        return !isPython(name) && classList.isJavaPackage(name);
    }

    @Override
    public String[] getClassNames(String pkgName) {
        // Python names get an empty array rather than null.
        return isPython(pkgName) ? new String[0] : classList.getClassNames(pkgName);
    }

    @Override
    public String[] getSubPackages(String pkgName) {
        return isPython(pkgName) ? new String[0] : classList.getSubPackages(pkgName);
    }
}
