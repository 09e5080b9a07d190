/*
 * Stand-in for the framework class ilog.views.util.text.internal.IlvDecimalFormatSymbolsFactory,
 * which can't be had here. Written from its callers in this project: the number symbols of a
 * locale. Both methods return a new instance that the caller may change.
 */
package ilog.views.util.text.internal;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class IlvDecimalFormatSymbolsFactory {
    private IlvDecimalFormatSymbolsFactory() {
    }

    /** New number symbols of <code>locale</code>. */
    public static DecimalFormatSymbols createDecimalFormatSymbolsInstance(Locale locale) {
        return DecimalFormatSymbols.getInstance(locale);
    }

    /** Same as {@link #createDecimalFormatSymbolsInstance}. */
    public static DecimalFormatSymbols getDecimalFormatSymbolsInstance(Locale locale) {
        return createDecimalFormatSymbolsInstance(locale);
    }
}
