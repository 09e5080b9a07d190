package ilog.views.maps;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Version information of the maps library.
 */
public final class IlvMapsProduct {
    private static final String VERSION = "8.0";

    private IlvMapsProduct() {
    }

    /**
     * Returns the version of the library, stamped on the maps it saves.
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Returns the release date of this version.
     */
    public static Date getReleaseDate() {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2008, Calendar.JANUARY, 1);
        return c.getTime();
    }
}
