/*
 * Stand-in for the framework class ilog.views.graphic.IlvIcon, which can't be had here.
 * Written from its callers in this project: an image stretched over a rectangle of the
 * manager. The rectangle given is copied (renderers reuse one scratch rectangle for every
 * icon they make). An icon made from a URL or file name saves that name and reloads the
 * image from it; an icon made from an image in memory saves only its rectangle.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import javax.imageio.ImageIO;

public class IlvIcon extends IlvGraphic {
    private Image image;
    private String source;
    private IlvRect rect;
    private boolean autoResizing = true;
    private boolean highQualityRendering;

    /** Creates an icon showing <code>image</code> over a copy of <code>rect</code>. */
    public IlvIcon(Image image, IlvRect rect) {
        this.image = image;
        this.rect = new IlvRect(rect);
    }

    /** Creates an icon showing a rendered image over a copy of <code>rect</code>. */
    public IlvIcon(RenderedImage image, IlvRect rect) {
        this(toImage(image), rect);
    }

    /** Creates an icon showing the image at <code>url</code> over a copy of <code>rect</code>. */
    public IlvIcon(URL url, IlvRect rect) {
        this(load(url.toString()), rect);
        source = url.toString();
    }

    /** Creates an icon showing the image named (URL or file name) over a copy of <code>rect</code>. */
    public IlvIcon(String name, IlvRect rect) {
        this(load(name), rect);
        source = name;
    }

    /** Copies <code>source</code>; the copy shows the same image. */
    public IlvIcon(IlvIcon source) {
        super(source);
        image = source.image;
        this.source = source.source;
        rect = new IlvRect(source.rect);
        autoResizing = source.autoResizing;
        highQualityRendering = source.highQualityRendering;
    }

    /** Reads an icon written by {@link #write}, reloading its image from its name if it has one. */
    public IlvIcon(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        rect = stream.readRect("rect");
        try {
            source = stream.readString("source");
            image = load(source);
        } catch (IlvFieldNotFoundException e) {
            // an image from memory: not saved
        }
        autoResizing = stream.readBoolean("autoResizing");
        highQualityRendering = stream.readBoolean("highQualityRendering");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("rect", rect);
        if (source != null)
            stream.write("source", source);
        stream.write("autoResizing", autoResizing);
        stream.write("highQualityRendering", highQualityRendering);
    }

    private static Image toImage(RenderedImage r) {
        if (r == null || r instanceof BufferedImage)
            return (BufferedImage) r;
        ColorModel cm = r.getColorModel();
        return new BufferedImage(cm, r.copyData(null), cm.isAlphaPremultiplied(), null);
    }

    private static Image load(String name) {
        try {
            URL url;
            try {
                url = new URL(name);
            } catch (MalformedURLException e) {
                url = new File(name).toURI().toURL();
            }
            return ImageIO.read(url);
        } catch (IOException e) {
            return null;
        }
    }

    public IlvGraphic copy() {
        return new IlvIcon(this);
    }

    /** The image shown, or null if it could not be loaded. */
    public Image getImage() {
        return image;
    }

    /** Replaces the image shown. */
    public void setImage(Image image) {
        this.image = image;
    }

    /** Whether the rectangle follows the size of a newly loaded image; kept for the callers. */
    public void setAutoResizing(boolean autoResizing) {
        this.autoResizing = autoResizing;
    }

    /** Whether the image is scaled with bilinear interpolation. */
    public void setHighQualityRendering(boolean highQuality) {
        highQualityRendering = highQuality;
    }

    public boolean isHighQualityRendering() {
        return highQualityRendering;
    }

    public IlvRect boundingBox(IlvTransformer t) {
        IlvRect r = new IlvRect(rect);
        return t == null ? r : t.apply(r);
    }

    public void applyTransform(IlvTransformer t) {
        t.apply(rect);
    }

    public void draw(Graphics g, IlvTransformer t) {
        if (image == null)
            return;
        Graphics2D g2 = (Graphics2D) g;
        IlvRect r = boundingBox(t);
        Object old = g2.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
        if (highQualityRendering)
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(image, Math.round(r.x), Math.round(r.y), Math.round(r.width),
                     Math.round(r.height), null);
        if (old != null)
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, old);
    }
}
