package ilog.views.maps.label;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.graphic.style.IlvMapStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.io.IOException;

/**
 * The style of the labels of a map layer: font and colour of the text, the outline (halo) drawn
 * around the glyphs, and the placement rules. It is the style of the label layers that
 * {@link IlvMapDefaultLabeler} creates; unset attributes are inherited from the parent style.
 */
public class IlvMapLabelStyle extends IlvMapStyle {

    /** The font of the text. */
    public static final String LABEL_FONT = "labelFont";
    /** The colour filling the glyphs. */
    public static final String LABEL_COLOR = "labelColor";
    /** The colour of the outline drawn around the glyphs. */
    public static final String OUTLINE_COLOR = "outlineColor";
    /** Whether an outline is drawn around the glyphs. */
    public static final String DRAW_OUTLINE = "drawOutline";
    /** The width of the outline, in pixels. */
    public static final String OUTLINE_WIDTH = "outlineWidth";
    /** Whether labels may cover the points (markers) of the layer. */
    public static final String ALLOW_POINT_OVERLAP = "allowPointOverlap";
    /** Whether an area too small for its label is labeled anyway, partly outside. */
    public static final String LABELLING_SMALL_AREAS = "labellingSmallAreas";
    /** Whether paths are labeled at their centre rather than along their lines. */
    public static final String DRAW_CENTERED = "drawCentered";

    private static final String[] COLORS = { LABEL_COLOR, OUTLINE_COLOR };
    private static final String[] BOOLEANS = { DRAW_OUTLINE, ALLOW_POINT_OVERLAP,
                                               LABELLING_SMALL_AREAS, DRAW_CENTERED };

    /**
     * Creates a style drawing black text in the default font with a white outline.
     */
    public IlvMapLabelStyle() {
        initDefaults();
    }

    /**
     * Copy constructor; the values set in <code>source</code> are copied.
     */
    public IlvMapLabelStyle(IlvMapLabelStyle source) {
        super(source);
        initDefaults();
        String[][] all = { COLORS, BOOLEANS, { LABEL_FONT, OUTLINE_WIDTH } };
        for (int i = 0; i < all.length; i++)
            for (int j = 0; j < all[i].length; j++)
                setAttribute(all[i][j], source.getAttribute(all[i][j], false));
    }

    /**
     * Reads a style from a stream.
     */
    public IlvMapLabelStyle(IlvInputStream in) throws IlvReadFileException {
        super(in);
        initDefaults();
        for (int i = 0; i < COLORS.length; i++) {
            try {
                setAttribute(COLORS[i], in.readColor(COLORS[i]));
            } catch (IlvFieldNotFoundException e) {
            }
        }
        for (int i = 0; i < BOOLEANS.length; i++) {
            try {
                setAttribute(BOOLEANS[i], Boolean.valueOf(in.readBoolean(BOOLEANS[i])));
            } catch (IlvFieldNotFoundException e) {
            }
        }
        try {
            setLabelFont(in.readFont(LABEL_FONT));
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            setOutlineWidth(in.readFloat(OUTLINE_WIDTH));
        } catch (IlvFieldNotFoundException e) {
        }
    }

    /**
     * Writes the values set in this style, not the defaults.
     */
    @Override
    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
        for (int i = 0; i < COLORS.length; i++) {
            Object v = getAttribute(COLORS[i], false);
            if (v != null)
                out.write(COLORS[i], (Color) v);
        }
        for (int i = 0; i < BOOLEANS.length; i++) {
            Object v = getAttribute(BOOLEANS[i], false);
            if (v != null)
                out.write(BOOLEANS[i], ((Boolean) v).booleanValue());
        }
        Object font = getAttribute(LABEL_FONT, false);
        if (font != null)
            out.write(LABEL_FONT, (Font) font);
        Object width = getAttribute(OUTLINE_WIDTH, false);
        if (width != null)
            out.write(OUTLINE_WIDTH, ((Float) width).floatValue());
    }

    private void initDefaults() {
        getDefaultValues().put(LABEL_FONT, new Font("Dialog", Font.PLAIN, 12));
        getDefaultValues().put(LABEL_COLOR, Color.black);
        getDefaultValues().put(OUTLINE_COLOR, Color.white);
        getDefaultValues().put(DRAW_OUTLINE, Boolean.TRUE);
        getDefaultValues().put(OUTLINE_WIDTH, new Float(2));
        getDefaultValues().put(ALLOW_POINT_OVERLAP, Boolean.FALSE);
        getDefaultValues().put(LABELLING_SMALL_AREAS, Boolean.FALSE);
        getDefaultValues().put(DRAW_CENTERED, Boolean.FALSE);
    }

    /** {@inheritDoc} */
    @Override
    public IlvMapStyle copy() {
        return new IlvMapLabelStyle(this);
    }

    private boolean getBoolean(String key) {
        return ((Boolean) getAttribute(key, true)).booleanValue();
    }

    /** Returns the font of the text. */
    public Font getLabelFont() {
        return (Font) getAttribute(LABEL_FONT, true);
    }

    /** Sets the font of the text. */
    public void setLabelFont(Font font) {
        setAttribute(LABEL_FONT, font);
    }

    /** Returns the colour filling the glyphs. */
    public Color getLabelColor() {
        return (Color) getAttribute(LABEL_COLOR, true);
    }

    /** Sets the colour filling the glyphs. */
    public void setLabelColor(Color color) {
        setAttribute(LABEL_COLOR, color);
    }

    /** Returns the colour of the outline around the glyphs. */
    public Color getOutlineColor() {
        return (Color) getAttribute(OUTLINE_COLOR, true);
    }

    /** Sets the colour of the outline around the glyphs. */
    public void setOutlineColor(Color color) {
        setAttribute(OUTLINE_COLOR, color);
    }

    /** Returns whether an outline is drawn around the glyphs. */
    public boolean isDrawOutline() {
        return getBoolean(DRAW_OUTLINE);
    }

    /** Sets whether an outline is drawn around the glyphs. */
    public void setDrawOutline(boolean b) {
        setAttribute(DRAW_OUTLINE, Boolean.valueOf(b));
    }

    /** Returns the width of the outline, in pixels. */
    public float getOutlineWidth() {
        return ((Float) getAttribute(OUTLINE_WIDTH, true)).floatValue();
    }

    /** Sets the width of the outline, in pixels. */
    public void setOutlineWidth(float width) {
        setAttribute(OUTLINE_WIDTH, new Float(width));
    }

    /**
     * Returns the stroke that outlines the glyphs: the outline width with round ends and joins.
     */
    public Stroke getLabelStroke() {
        return new BasicStroke(getOutlineWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    }

    /** Returns whether labels may cover the points of the layer. */
    public boolean isAllowPointOverlap() {
        return getBoolean(ALLOW_POINT_OVERLAP);
    }

    /** Sets whether labels may cover the points of the layer. */
    public void setAllowPointOverlap(boolean b) {
        setAttribute(ALLOW_POINT_OVERLAP, Boolean.valueOf(b));
    }

    /** Returns whether areas too small for their label are labeled anyway. */
    public boolean isLabellingSmallAreas() {
        return getBoolean(LABELLING_SMALL_AREAS);
    }

    /** Sets whether areas too small for their label are labeled anyway. */
    public void setLabellingSmallAreas(boolean b) {
        setAttribute(LABELLING_SMALL_AREAS, Boolean.valueOf(b));
    }

    /** Returns whether paths are labeled at their centre rather than along their lines. */
    public boolean isDrawCentered() {
        return getBoolean(DRAW_CENTERED);
    }

    /** Sets whether paths are labeled at their centre rather than along their lines. */
    public void setDrawCentered(boolean b) {
        setAttribute(DRAW_CENTERED, Boolean.valueOf(b));
    }
}
