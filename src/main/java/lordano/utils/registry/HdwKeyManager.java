/*
 * Keeps one shared object that looks for a UniKey or a Sentinel key once, then reads and writes
 * licence fields in it by KeyConnector's type numbers. The constructor tries UniKey first and
 * tries Sentinel only when no UniKey connector was made, so at most one of the two fields is set.
 * The private read and write send each call to whichever connector exists, so the public methods
 * work the same on both keys. readRegistration gathers the fields into a Registration when the
 * active status is "1". The update, upgrade and patch methods write fields back and stop at the
 * first failed write.
 */
package lordano.utils.registry;

import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Category;

import lordano.utils.LordaNoException;
import lordano.utils.UtilsLeo;
import pritavan.KeyConnector;
import rainbow.HardwareKeyConnector;
import rainbow.SentinelSuperpro;

/**
 * The licence held in a hardware key: a UniKey dongle (library/unikey.jar) or a Sentinel
 * SuperPro key (its native library in library/). The key is looked for once; when neither
 * library nor key is there, hasHardwareKey is false and nothing is read or written.
 * Both keys hold the same text fields, by KeyConnector's type numbers (VERSION .. DATE).
 */
public class HdwKeyManager {
    private static final Category logger = Category.getInstance(HdwKeyManager.class.getName());
    private static HdwKeyManager instance;
    private KeyConnector uniKey;
    private HardwareKeyConnector sentinel;

    /**
     * A LordaNoException from either connector is logged and leaves that field null, so a missing
     * key never stops construction.
     */
    private HdwKeyManager() {
        try {
            if (KeyConnector.hasLibrary()) uniKey = new KeyConnector();
        } catch (LordaNoException e) {
            logger.info("No UniKey dongle: " + e.getMsg());
        }
        try {
            // The uniKey == null test keeps Sentinel from being opened when a UniKey is already in
            // use.
            if (uniKey == null && SentinelSuperpro.hasLibrary()) sentinel = new HardwareKeyConnector();
        } catch (LordaNoException e) {
            logger.info("No Sentinel key: " + e.getMsg());
        }
    }

    /**
     * Synchronized so two threads calling first cannot both build a manager and open the key
     * twice.
     */
    public static synchronized HdwKeyManager getInstance() {
        if (instance == null) instance = new HdwKeyManager();
        return instance;
    }

    public boolean hasHardwareKey() {
        return uniKey != null || sentinel != null;
    }

    /**
     * Returns null when there is no key or the key gives no data. UniKey bytes become text with
     * the platform charset, and Sentinel words are turned into text by the Sentinel connector;
     * both results are trimmed.
     */
    private String read(int type) {
        if (uniKey != null) {
            byte[] data = uniKey.readData(type);
            return data == null ? null : new String(data).trim();
        }
        int[] words = sentinel == null ? null : sentinel.readData(type);
        return words == null ? null : sentinel.decodeIntArray(words).trim();
    }

    /**
     * Both connectors report success as 0; with no key the result is false.
     */
    private boolean write(int type, String value) {
        if (uniKey != null) return uniKey.writeData(type, value) == 0;
        return sentinel != null && sentinel.writeData(type, value) == 0;
    }

    /** The registration kept in an activated key, or null. */
    public Registration readRegistration() {
        // Only a key whose active status reads exactly "1" yields a registration; anything else,
        // including an unreadable key, gives null.
        if (!hasHardwareKey() || !"1".equals(read(KeyConnector.ACTIVE_STATUS))) return null;
        try {
            Registration registration = new Registration();
            registration.setUserName(read(KeyConnector.USER));
            registration.setCompanyName(read(KeyConnector.COMPANY));
            // A missing or non-numeric level or version makes parseInt throw; the catch below
            // turns that into null.
            registration.setLevel(Integer.parseInt(read(KeyConnector.LEVEL)));
            registration.setVersion(Integer.parseInt(read(KeyConnector.VERSION)));
            registration.setPasswordEnabled("1".equals(read(KeyConnector.PASSWORD_STATUS)));
            registration.setPassword(read(KeyConnector.PASSWORD));
            registration.setHint(read(KeyConnector.HINT));
            // The evaluation flag is read only from a UniKey; on a Sentinel key it stays false.
            registration.setEvaluation(uniKey != null && "1".equals(read(KeyConnector.EVALUATION)));
            registration.setComputerName(System.getProperty("user.name"));
            return registration;
        } catch (RuntimeException e) {
            logger.error("Problem reading registration from the hardware key", e);
            return null;
        }
    }

    /** True when the key still answers. */
    public boolean pingHdwKey() {
        return read(KeyConnector.ACTIVE_STATUS) != null;
    }

    public Date getSubscriptionDate() {
        String date = read(KeyConnector.DATE);
        // Null is returned for an empty or unreadable date field, so callers must handle a key
        // with no subscription date.
        return date == null || date.length() == 0 ? null : UtilsLeo.convertStringToDate(date);
    }

    public boolean updateSubscription(Subscription subscription) {
        return write(KeyConnector.DATE, UtilsLeo.getDateString(subscription.getDate()));
    }

    /** Writes the password settings changed by the user. */
    public boolean updateHdwRegistry(Registration registration) {
        // The password and hint are written only when the password is enabled; a disabled password
        // leaves the old ones in the key.
        boolean ok = write(KeyConnector.PASSWORD_STATUS, registration.isPasswordEnabled() ? "1" : "0");
        if (ok && registration.isPasswordEnabled())
            ok = write(KeyConnector.PASSWORD, registration.getPassword()) && write(KeyConnector.HINT, registration.getHint());
        return ok;
    }

    /** Moves a file registration into the key. */
    public boolean upgradeHdwLicense(Registration registration) {
        // The && chain stops at the first failed write, and the active status is written last. A
        // key is therefore marked active only after every other field has been stored.
        return write(KeyConnector.USER, registration.getUserName())
                && write(KeyConnector.COMPANY, registration.getCompanyName())
                && write(KeyConnector.LEVEL, String.valueOf(registration.getLevel()))
                && write(KeyConnector.VERSION, String.valueOf(registration.getVersion()))
                && updateHdwRegistry(registration)
                && write(KeyConnector.ACTIVE_STATUS, "1");
    }

    /** Writes the patch's values; each one written is described in actions. */
    public boolean patchHdwKey(LKeyPatch patch, ArrayList<String> actions) {
        if (!hasHardwareKey()) return false;
        boolean ok = true;
        // Each step runs only while ok is still true, and the assignment inside the test records a
        // failure. A failed level write skips the version and date, and each action is added only
        // after its own write succeeds.
        if (ok && patch.getLevel() != null && (ok = write(KeyConnector.LEVEL, patch.getLevel().toString())))
            actions.add("Capability level set to " + patch.getLevel());
        if (ok && patch.getVersion() != null && (ok = write(KeyConnector.VERSION, patch.getVersion().toString())))
            actions.add("Feature version set to " + patch.getVersion());
        if (ok && patch.getSubscriptionDate() != null
                && (ok = write(KeyConnector.DATE, UtilsLeo.getDateString(patch.getSubscriptionDate()))))
            actions.add("Subscription date set to " + patch.getSubscriptionDate());
        return ok;
    }
}
