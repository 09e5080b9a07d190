package ilog.views.maps.theme;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.graphic.style.IlvMapStyle;

import java.io.IOException;

/**
 * A theme: a style that a layer takes while the scale of the view is not
 * larger than the theme's maximum scale (1/25,000 is 0.00004).
 */
public class IlvMapDynamicStyle implements IlvPersistentObject {
    private static final String SCALE_KEY = "scale";
    private static final String STYLE_KEY = "style";
    private static final String NAME_KEY = "name";

    private final double scale;
    private IlvMapStyle style;
    private String name;

    /**
     * Creates a theme.
     * @param maxScale The largest scale at which the theme applies.
     * @param style The style of the theme.
     * @param description The name of the theme shown to the user.
     */
    public IlvMapDynamicStyle(double maxScale, IlvMapStyle style, String description) {
        this.scale = maxScale;
        this.style = style;
        this.name = description;
    }

    /**
     * Reads a theme written by {@link #write}.
     * @param stream The input stream.
     * @exception IlvReadFileException If the scale can't be read.
     */
    public IlvMapDynamicStyle(IlvInputStream stream) throws IlvReadFileException {
        scale = stream.readDouble(SCALE_KEY);
        try {
            style = (IlvMapStyle) stream.readPersistentObject(STYLE_KEY);
        } catch (IlvFieldNotFoundException e) {
            // no style
        }
        try {
            name = stream.readString(NAME_KEY);
        } catch (IlvFieldNotFoundException e) {
            // no name
        }
    }

    /** Writes the scale, the style and the name. */
    public void write(IlvOutputStream stream) throws IOException {
        stream.write(SCALE_KEY, scale);
        if (style != null)
            stream.write(STYLE_KEY, style);
        if (name != null)
            stream.write(NAME_KEY, name);
    }

    /** Returns the name (description) of the theme. */
    public String getName() {
        return name;
    }

    /** Returns the style of the theme. */
    public IlvMapStyle getStyle() {
        return style;
    }

    /** Returns the largest scale at which the theme applies. */
    public double getScale() {
        return scale;
    }
}
