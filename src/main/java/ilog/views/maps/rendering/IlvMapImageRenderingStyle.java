package ilog.views.maps.rendering;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * A rendering style for images: whether they are drawn with high quality (smooth) scaling.
 */
public class IlvMapImageRenderingStyle extends IlvMapRenderingStyle {

    private boolean highQualityRendering;

    /**
     * Creates a style with plain rendering.
     */
    public IlvMapImageRenderingStyle() {
    }

    /**
     * Reads a style from a stream.
     */
    public IlvMapImageRenderingStyle(IlvInputStream in) throws IlvReadFileException {
        try {
            highQualityRendering = in.readBoolean("highQuality");
        } catch (IlvFieldNotFoundException e) {
            highQualityRendering = false;
        }
    }

    /**
     * Writes this style.
     */
    public void write(IlvOutputStream out) throws IOException {
        out.write("highQuality", highQualityRendering);
    }

    /** Tells whether images are drawn with high quality scaling. */
    public boolean isHighQualityRendering() {
        return highQualityRendering;
    }

    /** Sets whether images are drawn with high quality scaling. */
    public void setHighQualityRendering(boolean highQuality) {
        this.highQualityRendering = highQuality;
    }
}
