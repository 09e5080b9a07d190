package ilog.views.maps;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.maps.raster.IlvAdjustableDelegateColorModel;

import java.awt.image.ColorModel;
import java.io.IOException;

/**
 * Makes the color models of elevation rasters, whose pixels are altitudes in meters.
 */
public class IlvRasterElevationColorModelFactory {
    private IlvRasterElevationColorModelFactory() {
    }

    /**
     * Returns an adjustable color model showing altitudes with the usual colors of relief maps:
     * blue below sea level, then green, yellow, brown, grey and white above 4500 m.
     */
    public static IlvAdjustableDelegateColorModel makeAdjustableElevationColorModel() {
        return new IlvAdjustableDelegateColorModel(new ElevationColorModel());
    }

    /**
     * Colors altitudes by linear interpolation between the colors of a few altitudes.
     */
    static class ElevationColorModel extends ColorModel implements IlvPersistentObject {
        private static final int[] ALTITUDES = { -1, 0, 500, 1000, 2000, 3000, 4500 };
        private static final int[] COLORS = {
            0x4682b4, 0x3c8c3c, 0x96be50, 0xdcc86e, 0xa06e3c, 0x82786e, 0xffffff
        };

        ElevationColorModel() {
            super(16);
        }

        ElevationColorModel(IlvInputStream stream) {
            this();
        }

        public void write(IlvOutputStream stream) throws IOException {
        }

        public int getRGB(int altitude) {
            int i = 0;
            while (i < ALTITUDES.length - 1 && altitude > ALTITUDES[i + 1])
                i++;
            if (altitude <= ALTITUDES[0] || i == ALTITUDES.length - 1)
                return 0xff000000 | COLORS[i];
            double f = (altitude - ALTITUDES[i]) / (double) (ALTITUDES[i + 1] - ALTITUDES[i]);
            int rgb = 0xff000000;
            for (int shift = 0; shift <= 16; shift += 8) {
                int a = (COLORS[i] >> shift) & 0xff;
                int b = (COLORS[i + 1] >> shift) & 0xff;
                rgb |= ((int) Math.round(a + f * (b - a))) << shift;
            }
            return rgb;
        }

        public int getRed(int altitude) {
            return (getRGB(altitude) >> 16) & 0xff;
        }

        public int getGreen(int altitude) {
            return (getRGB(altitude) >> 8) & 0xff;
        }

        public int getBlue(int altitude) {
            return getRGB(altitude) & 0xff;
        }

        public int getAlpha(int altitude) {
            return 0xff;
        }
    }
}
