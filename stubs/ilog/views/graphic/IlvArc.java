/*
 * Stand-in for the framework class ilog.views.graphic.IlvArc, which can't be had here.
 * Written from its callers in this project: a part of the outline of the ellipse inscribed in
 * a rectangle of the manager, from a start angle over an angle extent (degrees, counter-
 * clockwise as seen on screen from the 3 o'clock direction, as java.awt.geom.Arc2D).
 * IlvArcUtil.PointInFilledArc tests the same sector in map coordinates (y up).
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.io.IOException;

public class IlvArc extends IlvEllipse {
    private float startAngle;
    private float angleRange;

    /** Creates the arc of the ellipse inscribed in a copy of <code>rect</code>. */
    public IlvArc(IlvRect rect, float startAngle, float angleRange) {
        super(rect);
        this.startAngle = startAngle;
        this.angleRange = angleRange;
    }

    /** Copies <code>source</code>. */
    public IlvArc(IlvArc source) {
        super(source);
        startAngle = source.startAngle;
        angleRange = source.angleRange;
    }

    /** Reads an arc written by {@link #write}. */
    public IlvArc(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        startAngle = stream.readFloat("startAngle");
        angleRange = stream.readFloat("angleRange");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("startAngle", startAngle);
        stream.write("angleRange", angleRange);
    }

    public IlvGraphic copy() {
        return new IlvArc(this);
    }

    Shape shape(IlvRect r) {
        return new Arc2D.Float(r.x, r.y, r.width, r.height, startAngle, angleRange, Arc2D.OPEN);
    }
}
