package ilog.views.maps.graphic.style;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.util.IlvImageUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A {@link ilog.views.maps.graphic.style.IlvMapStyle} designed for point
 * figures. The attributes of this style correspond to the properties of an
 * {@link ilog.views.maps.graphic.IlvPointMarker}.
 * <P>
 * The attributes are foreground, size, type, char, font and imageSource.
 * @see ilog.views.maps.beans.editor.IlvMarkerEditor
 */
public class IlvPointStyle extends IlvMapStyle {

    /*** The name of the foreground attribute. */
    public static final String FOREGROUND = "foreground";
    /*** The name of the size attribute. */
    public static final String MARKER_SIZE = "size";
    /*** The name of the type attribute. */
    public static final String MARKER_TYPE = "type";
    /*** The name of the char attribute. */
    public static final String MARKER_CHAR = "char";
    /*** The name of the font attribute. */
    public static final String MARKER_FONT = "font";
    /*** The name of the image attribute. */
    public static final String MARKER_IMAGE = "image";
    /*** The name of the imageSource attribute. */
    public static final String MARKER_IMAGE_SOURCE = "imageSource";
    
    /**
     * Image loaded from the image source, kept until setImageSource clears it. setImage can
     * replace it without changing the source.
     */
    private Image cachedImage; 

    /**
     * initDefaults runs before any field is read, so a field missing from the stream leaves its
     * attribute unset and the getters fall back to the default. Each field is optional and is read
     * in the order write emits it.
     */
    public IlvPointStyle(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        initDefaults();
        try {
            setForeground(stream.readColor(FOREGROUND));
        } catch (IlvFieldNotFoundException e) {}
        try {
            setSize(stream.readInt(MARKER_SIZE));
        } catch (IlvFieldNotFoundException e) {}
        try {
            setType(stream.readInt(MARKER_TYPE));
        } catch (IlvFieldNotFoundException e) {}
        try {
            setFont(stream.readFont(MARKER_FONT));
        } catch (IlvFieldNotFoundException e) {}
        try {
            // The char is stored as an int; the cast keeps only the low 16 bits.
            setChar((char)stream.readInt(MARKER_CHAR));
        } catch (IlvFieldNotFoundException e) {}
        try {
            // Going through setImageSource also discards any image cached so far.
            setImageSource(stream.readString(MARKER_IMAGE_SOURCE));
        } catch (IlvFieldNotFoundException e) {}
    }

    /**
     * Only attributes set on this style are written (getAttribute with false), never the defaults.
     * The order must match the order the stream constructor reads them.
     */
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        Color foreground = (Color)getAttribute(FOREGROUND, false);
        if (foreground != null)
            stream.write(FOREGROUND, foreground);
        Integer size = (Integer)getAttribute(MARKER_SIZE, false);
        if (size != null)
            stream.write(MARKER_SIZE, size.intValue());
        Integer type = (Integer)getAttribute(MARKER_TYPE, false);
        if (type != null)
            stream.write(MARKER_TYPE, type.intValue());
        Font font = (Font)getAttribute(MARKER_FONT, false);
        if (font != null)
            stream.write(MARKER_FONT, font);
        Character chari = (Character)getAttribute(MARKER_CHAR, false);
        if (chari != null)
            stream.write(MARKER_CHAR, chari.charValue());
        String imageSource = (String)getAttribute(MARKER_IMAGE_SOURCE, false);
        if (imageSource != null)
            stream.write(MARKER_IMAGE_SOURCE, imageSource);
    }

    /**
     * Creates a new point style.
     */
    public IlvPointStyle() {
        initDefaults();
    }

    /**
     * Creates a new style by copying the attributes of a given point style.
     * @param style The point style used as model to create this style
     */
    public IlvPointStyle(IlvPointStyle style) {
        // Copies only the attributes set on the model; defaults are rebuilt by initDefaults. The
        // cached image is not copied, so the copy loads its image on the first getImage call.
        super(style);
        initDefaults();
        setAttribute(FOREGROUND, style.getAttribute(FOREGROUND, false));
        setAttribute(MARKER_SIZE, style.getAttribute(MARKER_SIZE, false));
        setAttribute(MARKER_TYPE, style.getAttribute(MARKER_TYPE, false));
        setAttribute(MARKER_FONT, style.getAttribute(MARKER_FONT, false));
        setAttribute(MARKER_CHAR, style.getAttribute(MARKER_CHAR, false));
        setAttribute(MARKER_IMAGE_SOURCE,
                     style.getAttribute(MARKER_IMAGE_SOURCE, false));
    }

    public IlvMapStyle copy() {
        return new IlvPointStyle(this);
    }

    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Compares set attributes without defaults, so a size set to 2 differs from an unset size that
     * defaults to 2. The image source is not compared.
     */
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof IlvPointStyle))
            return false;
        IlvPointStyle style = (IlvPointStyle)obj;

        if (!objectEquals(getAttribute(FOREGROUND, false), 
                        style.getAttribute(FOREGROUND, false)))
            return false;

        if (!objectEquals(getAttribute(MARKER_SIZE, false), 
                        style.getAttribute(MARKER_SIZE, false)))
            return false;

        if (!objectEquals(getAttribute(MARKER_TYPE, false), 
                        style.getAttribute(MARKER_TYPE, false)))
            return false;

        if (!objectEquals(getAttribute(MARKER_FONT, false), 
                        style.getAttribute(MARKER_FONT, false)))
            return false;

        if (!objectEquals(getAttribute(MARKER_CHAR, false), 
                        style.getAttribute(MARKER_CHAR, false)))
            return false;

        return true;
    }

    /**
     * Defaults are used by the getters that pass true. They are never written by write.
     */
    private void initDefaults() {
        getDefaultValues().put(FOREGROUND, 
                               Color.black);
        getDefaultValues().put(MARKER_SIZE, 
                               new Integer(2));
        getDefaultValues().put(MARKER_TYPE, 
                               new Integer(1));
        getDefaultValues().put(MARKER_CHAR, 
                               new Character('a'));
        getDefaultValues().put(MARKER_FONT, 
                               new Font("Dialog", Font.PLAIN, 12));
        getDefaultValues().put(MARKER_IMAGE_SOURCE, ".");
    }

    /**
     * Gets the foreground of the marker. The foreground is the color set using
     * {@link #setForeground setForeground} or from the
     * {@link #getDefaultValues default values} associated with this style.
     * @return The foreground of the marker
     */
    public Color getForeground() {
        return (Color)getAttribute(FOREGROUND, true);
    }

    /**
     * Changes the foreground of the marker. The default implementation stores
     * the foreground in an attribute of this style.
     * @param color The new color of the foreground.
     */
    public void setForeground(Color color) {
        setAttribute(FOREGROUND, color);
    }

    /**
     * Gets the size of the marker.
     * @return The size of the marker
     */
    public int getSize() {
        return ((Integer)getAttribute(MARKER_SIZE, true)).intValue();
    }

    /**
     * Changes the size of the marker.
     * @param size The size of the marker
     */
    public void setSize(int size) {
        setAttribute(MARKER_SIZE, new Integer(size));
    }

    /**
     * Gets the type of the marker.
     * @see ilog.views.maps.IlvMapConstants#CIRCLE
     * @see ilog.views.maps.IlvMapConstants#SQUARE
     * @see ilog.views.maps.IlvMapConstants#CROSS
     * @see ilog.views.maps.IlvMapConstants#PICTURE
     * @see ilog.views.maps.IlvMapConstants#CHARACTER
     * @return The type of the marker
     */
    public int getType() {
        return ((Integer)getAttribute(MARKER_TYPE, true)).intValue();
    }

    /**
     * Changes the type of the marker.
     * @see ilog.views.maps.IlvMapConstants#CIRCLE
     * @see ilog.views.maps.IlvMapConstants#SQUARE
     * @see ilog.views.maps.IlvMapConstants#CROSS
     * @see ilog.views.maps.IlvMapConstants#PICTURE
     * @see ilog.views.maps.IlvMapConstants#CHARACTER
     * @param type The type of the marker
     */
    public void setType(int type) {
        setAttribute(MARKER_TYPE, new Integer(type));
    }

    /**
     * Gets the font that is used to draw the marker. This font is used only for
     * markers that have their type set to 
     * {@link ilog.views.maps.IlvMapConstants#CHARACTER CHARACTER}.
     * @return The marker font
     */
    public Font getFont() {
        return (Font)getAttribute(MARKER_FONT, true);
    }

    /**
     * Changes the font of the marker.
     * @param font The font of the marker
     */
    public void setFont(Font font) {
        setAttribute(MARKER_FONT, font);
    }

    /**
     * Gets the character drawn by the marker.
     * @return The marker's character
     */
    public char getChar() {
        return ((Character)getAttribute(MARKER_CHAR, true)).charValue();
    }
    
    /**
     * Changes the marker's character.
     * @param theChar The marker's character
     */
    public void setChar(char theChar) {
        setAttribute(MARKER_CHAR, new Character(theChar));
    }

    /** Gets the source of the image displayed when the marker is
     * set to an image. This source could be a plain file name a filename
     * relative to the root of current application (starting with a <code>'/'</code>.
     * A <code>URL</code> may also be specified.
     * @return The source from which the marker image is loaded
     * @see ilog.views.util.IlvImageUtil
     */
    public String getImageSource() {
        return (String)getAttribute(MARKER_IMAGE_SOURCE, true);
    }

    /** Sets the source of the image displayed when the marker is
     * set to an image. This source could be a plain file name, 
     * a filename relative to the root of current application (starting with a <code>'/'</code>.
     * or a <code>URL</code>.
     * @param source the image source
     * @see ilog.views.util.IlvImageUtil
     */
    public void setImageSource(String source) {
        setAttribute(MARKER_IMAGE_SOURCE, source);
        cachedImage = null;
    }
    
    /**
     * Returns null without caching when the source is null or empty. Otherwise it tries, in order:
     * the source as a URL, the source as a name for IlvImageUtil.loadImage, a file relative to
     * this class, and the same with a leading '/'. The first non-null result is cached. When every
     * attempt fails nothing is cached, so each later call tries again.
     */
    public Image getImage() {
        if (cachedImage == null) {
            String imageSource = getImageSource();
            if (imageSource == null)
                return null;
            if ("".equals(imageSource))
                return null;
            try {
                URL url = new URL(imageSource);
                // If the URL parses but loading yields null, the file lookups below still run.
                cachedImage = IlvImageUtil.loadImage(url);
            } catch(MalformedURLException e) {
                try {
                    cachedImage = IlvImageUtil.loadImage(imageSource);
                } catch(SecurityException e2) {
                    cachedImage = null;
                }
            }
            if (cachedImage == null) {
                try {
                    cachedImage = IlvImageUtil.loadImageFromFile(getClass(), imageSource);
                } catch(IOException ex) {
                }
            }
            if (cachedImage == null) {
                // try prepending a '/'
                try {
                    cachedImage = IlvImageUtil.loadImageFromFile(getClass(), "/" + imageSource);
                } catch(IOException ex) {
                }
            }
        }
        return cachedImage;
    }
    
    /**
     * Replaces the cached image only; the image source and the written data are unchanged. A later
     * setImageSource discards this image.
     */
    public void setImage(Image image) {
        this.cachedImage = image;
    }
}
