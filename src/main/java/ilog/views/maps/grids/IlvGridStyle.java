package ilog.views.maps.grids;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.graphic.style.IlvMapStyle;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;

/**
 * An IlvMapStyle-based class for styling grids.
 */
public class IlvGridStyle
        extends IlvMapStyle {

    /**
     * The name of the property for retrieving and assigning the grid color
     */
    public static final String GRID_COLOR = "gridColor";
    /**
     * The name of the property for retrieving and assigning the text color.
     */
    public static final String TEXT_COLOR = "textColor";
    /**
     * The name of the property for retrieving and assigning the text font.
     */
    public static final String TEXT_FONT = "textFont";
    /**
     * The name of the property for retrieving and assigning the text outline color
     */
    public static final String TEXT_OUTLINE_COLOR = "textOutlineColor";


    /**
     * Constructs a default style object.
     */
    public IlvGridStyle() {
        super();
        initDefaults();
    }

    /**
     * Reads a style object from an input file.
     *
     * @param input The input file.
     */
    public IlvGridStyle(IlvInputStream input)
            throws IlvReadFileException {
        // The base state is read first, then the defaults are installed before any field is read,
        // so a field missing from the file falls back to its default.
        super(input);
        initDefaults();
        // Each field is read on its own, so one missing field does not stop the others from being
        // read.
        try {
            setGridColor(input.readColor(GRID_COLOR));
        }
        catch (IlvFieldNotFoundException e) {
            // ignore
        }
        try {
            setTextColor(input.readColor(TEXT_COLOR));
        }
        catch (IlvFieldNotFoundException e) {
            // ignore
        }
        try {
            setTextFont(input.readFont(TEXT_FONT));
        }
        catch (IlvFieldNotFoundException e) {
            // ignore
        }
        try {
            setTextOutlineColor(input.readColor(TEXT_OUTLINE_COLOR));
        }
        catch (IlvFieldNotFoundException e) {
            // ignore
        }
    }

    /**
     * Creates a copy of the given style.
     *
     * @param style The style to be copied into this newly created style.
     */
    public IlvGridStyle(IlvGridStyle style) {
        super(style);
        initDefaults();
        // These are read with false, as write does, so only explicitly set values are copied and
        // the copy still resolves unset fields through its own defaults.
        setAttribute(GRID_COLOR, style.getAttribute(GRID_COLOR, false));
        setAttribute(TEXT_COLOR, style.getAttribute(TEXT_COLOR, false));
        setAttribute(TEXT_FONT, style.getAttribute(TEXT_FONT, false));
        setAttribute(TEXT_OUTLINE_COLOR, style.getAttribute(TEXT_OUTLINE_COLOR, false));
    }

    /**
     * Returns a copy of the style.
     */
    @Override
    public IlvMapStyle copy() {
        return new IlvGridStyle(this);
    }

    /**
     * Tests whether this style is the same as another style.
     *
     * @param object The object against which the comparison is made
     * @return <code>true</code> if the styles are identical,
     *            <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object object) {
        // The superclass comparison runs first, and the instanceof test guards the cast below.
        if (!super.equals(object))
            return false;

        if (!(object instanceof IlvGridStyle))
            return false;

        IlvGridStyle style = (IlvGridStyle) object;

        // Stored values are compared, not default-resolved ones.
        if (!objectEquals(getAttribute(GRID_COLOR, false),
                style.getAttribute(GRID_COLOR, false)))
            return false;

        if (!objectEquals(getAttribute(TEXT_COLOR, false),
                style.getAttribute(TEXT_COLOR, false)))
            return false;

        if (!objectEquals(getAttribute(TEXT_FONT, false),
                style.getAttribute(TEXT_FONT, false)))
            return false;

        if (!objectEquals(getAttribute(TEXT_OUTLINE_COLOR, false),
                style.getAttribute(TEXT_OUTLINE_COLOR, false)))
            return false;

        return true;
    }

    /**
     * Called by every constructor after super; the getters fall back to these values when an
     * attribute was never set.
     */
    private void initDefaults() {
        getDefaultValues().put(GRID_COLOR, Color.darkGray);
        getDefaultValues().put(TEXT_COLOR, new Color(0, 0, 200));
        getDefaultValues().put(TEXT_OUTLINE_COLOR, Color.white);
        getDefaultValues().put(TEXT_FONT, new Font("Dialog", Font.PLAIN, 14));
    }

    public Color getGridColor() {
        // Passing true lets the lookup fall back to the default installed by initDefaults.
        return (Color) getAttribute(GRID_COLOR, true);
    }

    public void setGridColor(Color gridColor) {
        setAttribute(GRID_COLOR, gridColor);
    }

    public Color getTextColor() {
        return (Color) getAttribute(TEXT_COLOR, true);
    }

    public void setTextOutlineColor(Color textOutlineColor) {
        setAttribute(TEXT_OUTLINE_COLOR, textOutlineColor);
    }

    public Color getTextOutlineColor() {
        return (Color) getAttribute(TEXT_OUTLINE_COLOR, true);
    }

    public void setTextColor(Color textColor) {
        setAttribute(TEXT_COLOR, textColor);
    }

    public Font getTextFont() {
        return (Font) getAttribute(TEXT_FONT, true);
    }

    public void setTextFont(Font textFont) {
        setAttribute(TEXT_FONT, textFont);
    }

    /**
     * Writes this style to an IlvOutputStream
     */
    @Override
    public void write(IlvOutputStream output)
            throws IOException {
        // Only non-null values are written; the stream constructor tolerates missing fields and
        // uses defaults for them.
        super.write(output);
        Color gridColor = (Color) getAttribute(GRID_COLOR, false);
        if (gridColor != null) {
            output.write(GRID_COLOR, gridColor);
        }
        Color textColor = (Color) getAttribute(TEXT_COLOR, false);
        if (textColor != null) {
            output.write(TEXT_COLOR, textColor);
        }
        Font textFont = (Font) getAttribute(TEXT_FONT, false);
        if (textFont != null) {
            output.write(TEXT_FONT, textFont);
        }
        Color textOutlineColor = (Color) getAttribute(TEXT_OUTLINE_COLOR, false);
        if (textOutlineColor != null) {
            output.write(TEXT_OUTLINE_COLOR, textOutlineColor);
        }
    }
}
