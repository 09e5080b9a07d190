package ilog.views.maps.format.geotiff;

import java.util.HashMap;
import java.util.Map;

import org.apache.batik.ext.awt.image.codec.tiff.TIFFDirectory;
import org.apache.batik.ext.awt.image.codec.tiff.TIFFField;

/**
 * The GeoKeys of a GeoTIFF file (GeoTIFF specification 1.0, section 2.4): the key directory
 * (tag 34735, unsigned shorts) lists for each key its id, the tag holding its value (0 for the
 * directory itself, 34736 for doubles, 34737 for ASCII text), the value count and the value or
 * its offset in that tag.
 */
class GeotiffKeyDirectoryTagValue {
    /** The value of a key saying that the parameters are given by other keys. */
    static final int KvUserDefined = 32767;

    static final int GEO_KEY_DIRECTORY_TAG = 34735;
    static final int GEO_DOUBLE_PARAMS_TAG = 34736;
    static final int GEO_ASCII_PARAMS_TAG = 34737;

    static final int GTModelTypeGeoKey = 1024;
    static final int GTRasterTypeGeoKey = 1025;
    static final int GTCitationGeoKey = 1026;
    static final int ProjectedCSTypeGeoKey = 3072;
    static final int ProjCoordTransGeoKey = 3075;
    static final int ProjNatOriginLongGeoKey = 3080;
    static final int ProjNatOriginLatGeoKey = 3081;
    static final int ProjFalseEastingGeoKey = 3082;
    static final int ProjFalseNorthingGeoKey = 3083;
    static final int ProjCenterLongGeoKey = 3088;
    static final int ProjCenterLatGeoKey = 3089;
    static final int ProjScaleAtNatOriginGeoKey = 3092;

    static final int ModelTypeProjected = 1;
    static final int ModelTypeGeographic = 2;
    static final int RasterPixelIsPoint = 2;

    private final Map<Integer, Object> values = new HashMap<Integer, Object>();

    /** Reads the keys of a TIFF directory; none if it has no key directory. */
    GeotiffKeyDirectoryTagValue(TIFFDirectory directory) {
        TIFFField keys = directory.getField(GEO_KEY_DIRECTORY_TAG);
        if (keys == null)
            return;
        TIFFField doubles = directory.getField(GEO_DOUBLE_PARAMS_TAG);
        TIFFField ascii = directory.getField(GEO_ASCII_PARAMS_TAG);
        int count = keys.getAsInt(3);
        for (int k = 1; k <= count; k++) {
            int id = keys.getAsInt(4 * k);
            int location = keys.getAsInt(4 * k + 1);
            int n = keys.getAsInt(4 * k + 2);
            int offset = keys.getAsInt(4 * k + 3);
            if (location == 0)
                values.put(id, Integer.valueOf(offset));
            else if (location == GEO_DOUBLE_PARAMS_TAG && doubles != null)
                values.put(id, Double.valueOf(doubles.getAsDouble(offset)));
            else if (location == GEO_ASCII_PARAMS_TAG && ascii != null) {
                String s = ascii.getAsString(0);
                // each text ends with '|'
                values.put(id, s.substring(offset, Math.min(s.length(), offset + n)).replace("|", ""));
            }
        }
    }

    /** Returns the short value of a key, or <code>def</code>. */
    int getInt(int key, int def) {
        Object v = values.get(key);
        return v instanceof Integer ? ((Integer) v).intValue() : def;
    }

    /** Returns the double value of a key, or <code>def</code>. */
    double getDouble(int key, double def) {
        Object v = values.get(key);
        return v instanceof Double ? ((Double) v).doubleValue() : def;
    }

    /** Returns the text of a key, or null. */
    String getString(int key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }
}
