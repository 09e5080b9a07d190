/*
 * Stand-in for the framework class ilog.views.IlvToolkit, which can't be had here.
 * Written from its callers in this project: shared defaults.
 */
package ilog.views;

import java.awt.Font;

public final class IlvToolkit {
    /** The font of texts that set none. */
    public static Font defaultFont = new Font("Dialog", Font.PLAIN, 12);

    private IlvToolkit() {
    }
}
