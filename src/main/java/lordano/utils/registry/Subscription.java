package lordano.utils.registry;

import java.io.Serializable;
import java.util.Date;

/**
 * Maintenance subscription issued by the vendor (init/maintenance.lic, sealed): the date it
 * started; it runs one year from then.
 */
public class Subscription implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Date date;

    public Subscription(Date date) {
        // The date is stored as passed; only getDate hands out a copy, so callers cannot move it.
        this.date = date;
    }

    /** A copy, as callers move the year on it. */
    public Date getDate() {
        return date == null ? null : (Date) date.clone();
    }
}
