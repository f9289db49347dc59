package lordano.utils.registry;

import java.io.Serializable;
import java.util.Date;

/**
 * Patch for the data of a hardware key issued by the vendor (init/patch.tfc, sealed): the
 * security code the user must type, and the values to write; a null value is left as it is.
 */
public class LKeyPatch implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String idString;
    /**
     * Boxed so null can mean leave as is. patchHdwKey writes a value only when it is non-null.
     */
    private final Integer level;
    private final Integer version;
    /**
     * Written to the key in UtilsLeo.getDateString form.
     */
    private final Date subscriptionDate;

    public LKeyPatch(String idString, Integer level, Integer version, Date subscriptionDate) {
        this.idString = idString;
        this.level = level;
        this.version = version;
        this.subscriptionDate = subscriptionDate;
    }

    public String getIdString() { return idString; }
    public Integer getLevel() { return level; }
    public Integer getVersion() { return version; }
    public Date getSubscriptionDate() { return subscriptionDate; }
}
