package ilog.views.maps.format;

import java.util.Locale;

/**
 * Settings shared by the map format readers.
 */
public class IlvMapLoader {
    /**
     * Returns the locale used to compare file names and extensions, so that the
     * comparison does not depend on the default locale (for example the
     * Turkish dotless i).
     */
    public static Locale getFileLocale() {
        return Locale.ENGLISH;
    }
}
