/*
 * Stand-in for the framework class ilog.views.graphic.IlvArcUtil, which can't be had here.
 * Written from its callers in this project (IlvMapEllipseRing.contains, which passes map
 * coordinates, y growing upward).
 */
package ilog.views.graphic;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;

public final class IlvArcUtil {
    private IlvArcUtil() {
    }

    /**
     * Whether <code>p</code> lies in the filled sector ("pie") of the ellipse inscribed in
     * <code>bbox</code>, from <code>startAngle</code> over <code>angleRange</code> degrees.
     * Angles are counted counter-clockwise from the +x axis with y growing upward, relative to
     * the box (45 degrees points at the box corner, as in java.awt.geom.Arc2D), so that in map
     * coordinates the sector is the one IlvArc shows once the view flips y. A range of 360 or
     * more is the whole ellipse; a negative range turns clockwise.
     */
    public static boolean PointInFilledArc(IlvPoint p, IlvRect bbox, float startAngle,
                                           float angleRange) {
        if (bbox.width <= 0 || bbox.height <= 0)
            return false;
        double dx = (p.x - (bbox.x + bbox.width / 2.0)) / (bbox.width / 2.0);
        double dy = (p.y - (bbox.y + bbox.height / 2.0)) / (bbox.height / 2.0);
        if (dx * dx + dy * dy > 1)
            return false;
        if (Math.abs(angleRange) >= 360 || (dx == 0 && dy == 0))
            return true;
        double start = angleRange < 0 ? startAngle + angleRange : startAngle;
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - start;
        angle -= 360 * Math.floor(angle / 360);
        return angle <= Math.abs(angleRange);
    }
}
