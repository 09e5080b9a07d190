/*
 * Stand-in for the framework class ilog.views.util.java2d.IlvTexture, which can't be had here.
 * Written from its callers in this project: a texture Paint (an image repeated from an anchor
 * rectangle) that can be saved; the image is saved as its ARGB pixels.
 */
package ilog.views.util.java2d;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class IlvTexture extends TexturePaint implements IlvPersistentObject {
    /** Creates a texture repeating <code>image</code> over <code>anchor</code>. */
    public IlvTexture(BufferedImage image, Rectangle2D anchor) {
        super(image, anchor);
    }

    /** Reads a texture written by {@link #write}. */
    public IlvTexture(IlvInputStream stream) throws IlvReadFileException {
        this(image(stream.readInt("width"), stream.readInt("height"),
                   stream.readIntArray("pixels")), stream.readRect("anchor"));
    }

    private static BufferedImage image(int w, int h, int[] pixels) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return image;
    }

    public void write(IlvOutputStream stream) throws IOException {
        BufferedImage image = getImage();
        int w = image.getWidth(), h = image.getHeight();
        stream.write("width", w);
        stream.write("height", h);
        stream.write("pixels", image.getRGB(0, 0, w, h, null, 0, w));
        stream.write("anchor", getAnchorRect());
    }
}
