/*
 * Stand-in for the framework class ilog.views.internal.impl.IlvUtility2D, which can't be had
 * here. Written from its callers in this project (IlvMapLabelManager): Java2D helpers.
 */
package ilog.views.internal.impl;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;

public final class IlvUtility2D {
    private IlvUtility2D() {
    }

    /**
     * Makes the following drawing on <code>g</code> blend over what is there with the opacity
     * <code>alpha</code> (0 transparent to 1 opaque).
     */
    public static void SetAlphaComposite(Graphics2D g, float alpha) {
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                                  Math.max(0f, Math.min(1f, alpha))));
    }
}
