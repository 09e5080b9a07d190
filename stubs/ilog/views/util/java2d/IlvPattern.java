/*
 * Stand-in for the framework class ilog.views.util.java2d.IlvPattern, which can't be had here.
 * Written from its callers in this project: a two-colour fill pattern usable as a Paint (it
 * paints an 8x8 tile of lines in the foreground colour over the background colour).
 */
package ilog.views.util.java2d;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;

public class IlvPattern implements Paint, IlvPersistentObject {
    /** Pattern types: lines drawn in each 8x8 tile. */
    public static final int HORIZONTAL = 0, VERTICAL = 1, GRID = 2, DIAGONAL = 3;

    private final int type;
    private final Color foreground;
    private final Color background;

    /** Creates a pattern of <code>type</code> in <code>foreground</code> over <code>background</code>. */
    public IlvPattern(int type, Color foreground, Color background) {
        this.type = type;
        this.foreground = foreground;
        this.background = background;
    }

    /** Reads a pattern written by {@link #write}. */
    public IlvPattern(IlvInputStream stream) throws IlvReadFileException {
        this(stream.readInt("type"), stream.readColor("foreground"),
             stream.readColor("background"));
    }

    public void write(IlvOutputStream stream) throws IOException {
        stream.write("type", type);
        stream.write("foreground", foreground);
        stream.write("background", background);
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
                                      Rectangle2D userBounds, AffineTransform xform,
                                      RenderingHints hints) {
        BufferedImage tile = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++) {
                boolean on = type == HORIZONTAL ? y == 0 : type == VERTICAL ? x == 0
                    : type == GRID ? x == 0 || y == 0 : x == y;
                tile.setRGB(x, y, (on ? foreground : background).getRGB());
            }
        return new TexturePaint(tile, new Rectangle(0, 0, 8, 8))
            .createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public int getTransparency() {
        return foreground.getAlpha() == 255 && background.getAlpha() == 255 ? OPAQUE : TRANSLUCENT;
    }
}
