package ilog.views.maps.beans.editor;

import ilog.views.maps.graphic.IlvOutlinedPathDecoration;
import ilog.views.maps.graphic.IlvPathDecoration;
import ilog.views.maps.graphic.IlvShapeEndedPathDecoration;
import ilog.views.maps.graphic.IlvShapedPathDecoration;
import ilog.views.maps.graphic.IlvStrokedPathDecoration;

import java.awt.BasicStroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.beans.PropertyEditorSupport;

/**
 * The editor of the decoration of a polyline style, chosen by kind: none, dashed (a stroked
 * decoration), outlined, dotted (a shape repeated along the path) or an arrow at the end. A kind
 * chosen anew gets a default decoration; the current decoration is kept when its kind is chosen
 * again.
 */
public class IlvDecorationPropertyEditor extends PropertyEditorSupport {
    private static final String[] TAGS = { "None", "Dashed", "Outlined", "Dotted", "Arrow" };
    private static final Class[] KINDS = {
        null, IlvStrokedPathDecoration.class, IlvOutlinedPathDecoration.class,
        IlvShapedPathDecoration.class, IlvShapeEndedPathDecoration.class
    };

    @Override
    public String[] getTags() {
        return TAGS.clone();
    }

    /** The kind of the decoration, or the class name of a decoration of another kind. */
    @Override
    public String getAsText() {
        Object value = getValue();
        for (int i = 0; i < KINDS.length; i++)
            if (value == null ? KINDS[i] == null : value.getClass() == KINDS[i])
                return TAGS[i];
        return value.getClass().getSimpleName();
    }

    /** Sets a decoration of the kind named <code>text</code>. */
    @Override
    public void setAsText(String text) {
        if (text.equals(getAsText()))
            return;
        int kind = java.util.Arrays.asList(TAGS).indexOf(text);
        if (kind < 0)
            throw new IllegalArgumentException("unknown decoration: " + text);
        setValue(create(kind));
    }

    private static IlvPathDecoration create(int kind) {
        switch (kind) {
        case 1:
            return new IlvStrokedPathDecoration(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,
                                                10f, new float[] { 8, 4 }, 0f, 1f, false);
        case 2:
            return new IlvOutlinedPathDecoration(4f, 1f, false);
        case 3:
            return new IlvShapedPathDecoration(new Ellipse2D.Float(-2, -2, 4, 4), 10f, false);
        case 4:
            GeneralPath arrow = new GeneralPath();
            arrow.moveTo(0, 0);
            arrow.lineTo(-8, -4);
            arrow.lineTo(-8, 4);
            arrow.closePath();
            return new IlvShapeEndedPathDecoration(null, arrow, 1f, false);
        default:
            return null;
        }
    }
}
