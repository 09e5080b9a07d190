/*
 * Stand-in for the framework class ilog.views.util.print.IlvUnit, which can't be had here.
 * Written from its callers in this project: a length unit and a rectangle measured in it.
 */
package ilog.views.util.print;

public class IlvUnit {
    /** Typographic points, 72 to the inch (the unit of java.awt.print). */
    public static final IlvUnit POINTS = new IlvUnit(1);

    private final double points;

    private IlvUnit(double points) {
        this.points = points;
    }

    /** Converts a length in this unit to points. */
    public double toPoints(double value) {
        return value * points;
    }

    /** A rectangle whose coordinates are measured in a unit. */
    public static class Rectangle {
        private final double x, y, width, height;
        private final IlvUnit unit;

        /** Creates a rectangle measured in <code>unit</code>. */
        public Rectangle(double x, double y, double width, double height, IlvUnit unit) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.unit = unit;
        }

        /** The rectangle in points. */
        public java.awt.geom.Rectangle2D toPoints() {
            return new java.awt.geom.Rectangle2D.Double(unit.toPoints(x), unit.toPoints(y),
                                                        unit.toPoints(width), unit.toPoints(height));
        }
    }
}
