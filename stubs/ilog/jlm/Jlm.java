/* Stand-in for the framework licence check ilog.jlm.Jlm, which can't be had here.
 * A licence check stays in force: this stand-in always refuses. */
package ilog.jlm;

import java.util.Date;

/** Licence manager stand-in: every check is refused. */
public final class Jlm {
    private Jlm() {
    }

    /** Checks the licence of a module; always refuses. */
    public static void fireBooleanPropertyChanged(String module, Class product,
                                                  Date releaseDate, Runnable reset) {
        refuse(module);
    }

    /** Checks the licence of a module; always refuses. */
    public static void fireDoublePropertyChanged(String module, Class product,
                                                 Date releaseDate, Runnable reset) {
        refuse(module);
    }

    private static void refuse(String module) {
        throw new SecurityException("No licence for " + module);
    }
}
