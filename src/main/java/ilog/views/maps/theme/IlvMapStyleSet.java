package ilog.views.maps.theme;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.graphic.style.IlvMapStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The themes of one layer, sorted by increasing maximum scale, with the
 * default style the layer takes where no theme applies.
 */
public class IlvMapStyleSet implements IlvPersistentObject {
    private static final String DEFAULT_KEY = "defaultStyle";
    private static final String THEMES_KEY = "themes";

    private IlvMapStyle defaultStyle;
    private final List themes = new ArrayList();

    /**
     * Creates an empty set.
     * @param defaultStyle The style used where no theme applies (may be null).
     */
    public IlvMapStyleSet(IlvMapStyle defaultStyle) {
        this.defaultStyle = defaultStyle;
    }

    /**
     * Reads a set written by {@link #write}.
     * @param stream The input stream.
     * @exception IlvReadFileException If a theme can't be read.
     */
    public IlvMapStyleSet(IlvInputStream stream) throws IlvReadFileException {
        try {
            defaultStyle = (IlvMapStyle) stream.readPersistentObject(DEFAULT_KEY);
        } catch (IlvFieldNotFoundException e) {
            // no default style
        }
        try {
            IlvPersistentObject[] read = stream.readPersistentObjects(THEMES_KEY);
            for (int i = 0; i < read.length; i++)
                addTheme((IlvMapDynamicStyle) read[i]);
        } catch (IlvFieldNotFoundException e) {
            // no themes
        }
    }

    /** Writes the default style and the themes. */
    public void write(IlvOutputStream stream) throws IOException {
        if (defaultStyle != null)
            stream.write(DEFAULT_KEY, defaultStyle);
        stream.write(THEMES_KEY,
                     (IlvPersistentObject[]) themes.toArray(new IlvPersistentObject[0]));
    }

    /**
     * Adds a theme, keeping the themes sorted by increasing maximum scale
     * (after those of the same scale).
     */
    public void addTheme(IlvMapDynamicStyle theme) {
        int i = themes.size();
        while (i > 0 && ((IlvMapDynamicStyle) themes.get(i - 1)).getScale() > theme.getScale())
            i--;
        themes.add(i, theme);
    }

    /** Returns the live list of the themes, sorted by increasing maximum scale. */
    public List getThemes() {
        return themes;
    }

    /** Removes all the themes; the default style is kept. */
    public void clearThemes() {
        themes.clear();
    }

    /**
     * Returns the theme that applies at a scale: the one with the smallest
     * maximum scale not below it, or null when the scale is above them all.
     * @param scale The scale, 0.00004 for 1/25,000.
     */
    public IlvMapDynamicStyle getTheme(double scale) {
        for (int i = 0; i < themes.size(); i++) {
            IlvMapDynamicStyle theme = (IlvMapDynamicStyle) themes.get(i);
            if (theme.getScale() >= scale)
                return theme;
        }
        return null;
    }

    /** Returns the style used where no theme applies. */
    public IlvMapStyle getDefaultStyle() {
        return defaultStyle;
    }
}
