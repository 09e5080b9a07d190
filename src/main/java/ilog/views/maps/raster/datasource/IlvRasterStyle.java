package ilog.views.maps.raster.datasource;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.raster.IlvAdjustableDelegateColorModel;
import ilog.views.maps.raster.IlvRasterAbstractReader;
import ilog.views.maps.raster.IlvRasterProperties;
import ilog.views.maps.raster.IlvRasterTileLoader;

import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * The style of raster images: their brightness, contrast and saturation (1 leaves the colors as
 * they are), and the color model of their pixels. Raster icons having this style pass the
 * adjustments to the color model of their raster ({@link #updateReader}).
 */
public class IlvRasterStyle extends IlvMapStyle {
    /** The name of the brightness attribute. */
    public static final String BRIGHTNESS = "brightness";
    /** The name of the contrast attribute. */
    public static final String CONTRAST = "contrast";
    /** The name of the saturation attribute. */
    public static final String SATURATION = "saturation";
    /** The name of the color model attribute. */
    public static final String COLOR_MODEL = "colorModel";

    /** Creates a style leaving the colors unchanged. */
    public IlvRasterStyle() {
        initDefaults();
    }

    /** Creates a style whose default color model is that of the first image of a reader. */
    public IlvRasterStyle(IlvRasterAbstractReader reader) {
        this();
        if (reader != null && reader.getImageCount() > 0
                && reader.getRasterProperties(0).getColorModel() != null)
            getDefaultValues().put(COLOR_MODEL,
                                   reader.getRasterProperties(0).getColorModel().getColorModel());
    }

    /** Copies a style. */
    public IlvRasterStyle(IlvRasterStyle style) {
        super(style);
        initDefaults();
        getDefaultValues().put(COLOR_MODEL, style.getDefaultValues().get(COLOR_MODEL));
        setAttribute(BRIGHTNESS, style.getAttribute(BRIGHTNESS, false));
        setAttribute(CONTRAST, style.getAttribute(CONTRAST, false));
        setAttribute(SATURATION, style.getAttribute(SATURATION, false));
        setAttribute(COLOR_MODEL, style.getAttribute(COLOR_MODEL, false));
    }

    /** Reads a style written by {@link #write}; the color model is not saved. */
    public IlvRasterStyle(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        initDefaults();
        String[] keys = { BRIGHTNESS, CONTRAST, SATURATION };
        for (int i = 0; i < keys.length; i++) {
            try {
                setAttribute(keys[i], new Double(stream.readDouble(keys[i])));
            } catch (IlvFieldNotFoundException e) {
                // not set
            }
        }
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        String[] keys = { BRIGHTNESS, CONTRAST, SATURATION };
        for (int i = 0; i < keys.length; i++) {
            Double value = (Double) getAttribute(keys[i], false);
            if (value != null)
                stream.write(keys[i], value.doubleValue());
        }
    }

    private void initDefaults() {
        getDefaultValues().put(BRIGHTNESS, new Double(1));
        getDefaultValues().put(CONTRAST, new Double(1));
        getDefaultValues().put(SATURATION, new Double(1));
        getDefaultValues().put(COLOR_MODEL, ColorModel.getRGBdefault());
    }

    public IlvMapStyle copy() {
        return new IlvRasterStyle(this);
    }

    public double getBrightness() {
        return ((Double) getAttribute(BRIGHTNESS, true)).doubleValue();
    }

    public void setBrightness(double brightness) {
        setAttribute(BRIGHTNESS, new Double(brightness));
    }

    public double getContrast() {
        return ((Double) getAttribute(CONTRAST, true)).doubleValue();
    }

    public void setContrast(double contrast) {
        setAttribute(CONTRAST, new Double(contrast));
    }

    public double getSaturation() {
        return ((Double) getAttribute(SATURATION, true)).doubleValue();
    }

    public void setSaturation(double saturation) {
        setAttribute(SATURATION, new Double(saturation));
    }

    /** Returns the color model of the pixels of the rasters. */
    public ColorModel getColorModel() {
        return (ColorModel) getAttribute(COLOR_MODEL, true);
    }

    public void setColorModel(ColorModel colorModel) {
        setAttribute(COLOR_MODEL, colorModel);
    }

    /** Passes the brightness, contrast and saturation to the color model of a raster (may be null). */
    public void updateReader(IlvRasterProperties rp) {
        IlvAdjustableDelegateColorModel cm = rp == null ? null : rp.getColorModel();
        if (cm != null) {
            cm.setBrightness(getBrightness());
            cm.setContrast(getContrast());
            cm.setSaturation(getSaturation());
        }
    }

    /** Passes the settings of this style to a tile loader; nothing here. */
    public void updateLoader(IlvRasterTileLoader loader) {
    }

    public boolean equals(Object obj) {
        if (!super.equals(obj) || !(obj instanceof IlvRasterStyle))
            return false;
        IlvRasterStyle style = (IlvRasterStyle) obj;
        return getBrightness() == style.getBrightness()
            && getContrast() == style.getContrast()
            && getSaturation() == style.getSaturation();
    }
}
