/*
 * Stand-in for the framework class ilog.views.util.IlvLocaleUtil, which can't be had here.
 * Written from its callers in this project: the locale used for messages and number formats.
 */
package ilog.views.util;

import java.util.Locale;

public class IlvLocaleUtil {
    private IlvLocaleUtil() {
    }

    /** The locale of the current user: the JVM's default locale. */
    public static Locale getCurrentLocale() {
        return Locale.getDefault();
    }

    /** The locale of server-side messages: the JVM's default locale. */
    public static Locale getServerLocale() {
        return Locale.getDefault();
    }
}
