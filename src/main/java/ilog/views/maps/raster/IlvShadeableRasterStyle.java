/*
 * Raster style that adds a shading orientation attribute, saved under the "orientation" key and
 * defaulting to NONE. updateLoader passes the orientation to the tile loader with an altitude of
 * 20 and a step of altitudeScale. updateReader gives the reader's colour model the same
 * altitudeScale as its shade range, so the values raised by shading and the colour model's shade
 * range use the same step.
 */
package ilog.views.maps.raster;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.raster.datasource.IlvRasterStyle;

import java.io.IOException;

public class IlvShadeableRasterStyle
        extends IlvRasterStyle {
    /**
     * These values match the cases in the tile loader's setShading, each naming the neighbour a
     * cell is compared with.
     */
    public final static int NONE = 0;
    public final static int SOUTH_EAST = 1;
    public final static int SOUTH = 2;
    public final static int SOUTH_WEST = 3;
    public final static int EAST = 4;
    public final static int WEST = 5;
    public final static int NORTH_EAST = 6;
    public final static int NORTH = 7;
    public final static int NORTH_WEST = 8;

    public final static String ORIENTATION = "orientation";
    /**
     * Used both as the loader's altitude step and as the colour model's shade range, so the two
     * always match.
     */
    private final static int altitudeScale = 10000;

    public IlvShadeableRasterStyle() {
        initDefaultValues();
    }

    public IlvShadeableRasterStyle(IlvRasterAbstractReader reader) {
        super(reader);
        initDefaultValues();
    }

    /**
     * A missing orientation field is ignored and the default NONE stays in place.
     */
    public IlvShadeableRasterStyle(IlvInputStream stream)
            throws IlvReadFileException {
        super(stream);
        initDefaultValues();
        try {
            setOrientation(stream.readInt(ORIENTATION));
        } catch (IlvFieldNotFoundException exc) {
        }
    }

    /**
     * An orientation is written only when getAttribute with false returns a value; when it is null
     * the field is left out, and reading the style again gives NONE.
     */
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);

        Integer orientation = (Integer) getAttribute(ORIENTATION, false);
        if (orientation != null) {
            stream.write(ORIENTATION, orientation.intValue());
        }
    }

    public IlvShadeableRasterStyle(IlvShadeableRasterStyle style) {
        super(style);
        initDefaultValues();
        setAttribute(ORIENTATION, style.getAttribute(ORIENTATION, false));
    }

    public IlvMapStyle copy() {
        return new IlvShadeableRasterStyle(this);
    }

    private void initDefaultValues() {
        getDefaultValues().put(ORIENTATION, new Integer(NONE));
        getDefaultValues().put("visibleIn3DView", Boolean.FALSE);
    }

    public int getOrientation() {
        return ((Integer) getAttribute(ORIENTATION, true)).intValue();
    }

    public void setOrientation(int orientation) {
        setAttribute(ORIENTATION, new Integer(orientation));
    }

    /**
     * The altitude of 20 goes into the loader's altitudeMin threshold, scaled there by subsampling
     * and pixel density.
     */
    public void updateLoader(IlvRasterTileLoader loader) {
        loader.setShading(20, altitudeScale, getOrientation());
    }

    public void updateReader(IlvRasterProperties rp) {
        super.updateReader(rp);
        if (rp != null) {
            rp.getColorModel().setShadeRange(altitudeScale);
        }
    }

    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof IlvShadeableRasterStyle)) {
            return false;
        }
        IlvShadeableRasterStyle style = (IlvShadeableRasterStyle) obj;

        if (!objectEquals(
                getAttribute(ORIENTATION, false),
                style.getAttribute(ORIENTATION, false))) {
            return false;
        }

        return true;
    }
}
