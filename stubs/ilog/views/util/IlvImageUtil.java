/*
 * Stand-in for the framework class ilog.views.util.IlvImageUtil, which can't be had here.
 * Written from its callers in this project: loads images (fully, through ImageIO) from URLs,
 * files and class path resources.
 */
package ilog.views.util;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class IlvImageUtil {
    private IlvImageUtil() {
    }

    /** The image at <code>url</code>, or null when it can't be read. */
    public static Image loadImage(URL url) {
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            return null;
        }
    }

    /** The image in the file <code>filename</code>, or null when it can't be read. */
    public static Image loadImage(String filename) {
        File file = new File(filename);
        try {
            return file.isFile() ? ImageIO.read(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The image in the resource <code>name</code>, relative to the package of <code>c</code>
     * unless it starts with "/". Throws IOException when it is missing or unreadable.
     */
    public static Image loadImageFromFile(Class c, String name) throws IOException {
        URL url = c.getResource(name);
        if (url == null)
            throw new IOException("image not found: " + name);
        Image image = ImageIO.read(url);
        if (image == null)
            throw new IOException("not an image: " + name);
        return image;
    }

    /** Same as {@link #loadImageFromFile}. */
    public static Image getImageFromFile(Class c, String name) throws IOException {
        return loadImageFromFile(c, name);
    }
}
