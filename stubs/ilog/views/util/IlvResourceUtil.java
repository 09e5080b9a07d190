/*
 * Stand-in for the framework class ilog.views.util.IlvResourceUtil, which can't be had here.
 * Written from its callers in this project: localized strings from resource bundles that sit
 * next to a class (in its package).
 */
package ilog.views.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class IlvResourceUtil {
    private IlvResourceUtil() {
    }

    /**
     * The string under <code>key</code> in the bundle "messages" of the package of
     * <code>c</code>, or <code>key</code> itself when the bundle or the key is missing.
     */
    public static String getString(String key, Class c, Locale locale) {
        return getSafeString(key, "messages", c, locale);
    }

    /**
     * The string under <code>key</code> in the bundle <code>bundleName</code> of the package of
     * <code>c</code>, or <code>key</code> itself when the bundle or the key is missing.
     */
    public static String getSafeString(String key, String bundleName, Class c, Locale locale) {
        try {
            return bundle(bundleName, c, locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    private static ResourceBundle bundle(String name, Class c, Locale locale) {
        String pkg = c.getName().substring(0, c.getName().lastIndexOf('.') + 1);
        return ResourceBundle.getBundle(pkg + name, locale, c.getClassLoader());
    }
}
