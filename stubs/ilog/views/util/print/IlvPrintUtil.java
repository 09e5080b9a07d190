/*
 * Stand-in for the framework class ilog.views.util.print.IlvPrintUtil, which can't be had here.
 * Written from its callers in this project: the rendering hint that marks a Graphics as printing.
 */
package ilog.views.util.print;

import java.awt.RenderingHints;

public final class IlvPrintUtil {
    private IlvPrintUtil() {
    }

    /** Rendering hint key set on a Graphics2D while a document is printed. */
    public static final RenderingHints.Key KEY_PRINTING = new RenderingHints.Key(7373) {
        public boolean isCompatibleValue(Object val) {
            return val == VALUE_PRINT_ON;
        }
    };

    /** Value of {@link #KEY_PRINTING} while printing. */
    public static final Object VALUE_PRINT_ON = "printing";
}
