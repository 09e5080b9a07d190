/*
 * Looks up horizontal datums by name and writes datums and ellipsoids as OGC WKT text. The
 * no-argument constructor reads a bundled datum resource and merges it with the kernel collection.
 * fromName finds a shift datum in that collection and rebuilds it around a caller-supplied
 * ellipsoid. toWKT for a datum calls toWKT for its ellipsoid and adds a TOWGS84 clause when the
 * datum is a shift datum.
 */
package ilog.views.maps.srs.wkt;

import ilog.views.maps.projection.IlvCollectionParseException;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvEllipsoidCollection;
import ilog.views.maps.projection.IlvHorizontalDatum;
import ilog.views.maps.projection.IlvHorizontalDatumCollection;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility to build a IlvHorizontalDatum from WKT definition
 */

public class IlvWKTDatumFactory {

    /**
     * Collection searched by fromName; each constructor sets it once.
     */
    IlvHorizontalDatumCollection datums;
    /**
     * Creates a factory instance
     */
    public IlvWKTDatumFactory() {
        // Load the common datums
        IlvHorizontalDatumCollection loadedDatums = null;
        try {
            InputStream is = IlvWKTDatumFactory.class.getResourceAsStream("datums_wkt.xml");
            // A missing resource is not an error; the factory then uses the kernel collection
            // alone.
            if (is != null) {
                loadedDatums = new IlvHorizontalDatumCollection(is, IlvEllipsoidCollection.GetKernelCollection());
                is.close();
            }
        } catch (IOException ioe) {
            throw new RuntimeException("Cannot read the WKT datum definition resource");
        } catch (IlvCollectionParseException e) {
            throw new RuntimeException("Cannot get the WKT datum definition resource");
        }

        // Create a merged collection of default datums
        if (loadedDatums != null) {
            // The lookup sees both the kernel datums and the WKT-specific datums from the
            // resource.
            datums = IlvHorizontalDatumCollection.Merge (IlvHorizontalDatumCollection.GetKernelCollection(), loadedDatums);
        } else {
            datums =IlvHorizontalDatumCollection.GetKernelCollection();
        }
    }

    /**
     * Creates a factory instance with specific collection of datums
     */
    public IlvWKTDatumFactory(IlvHorizontalDatumCollection datums) {
        this.datums = datums;
    }

    /**
     * Creates a datum from its name
     *
     * @param name the Datum name
     * @param ellipsoid the ellisoid
     * @return the new datum
     */
    public IlvHorizontalDatum fromName(String name, IlvEllipsoid ellipsoid) {
        // A null or empty name returns null without searching the collection.
        if ((name == null) || (name.length() == 0)) {
            return null;
        }

        // Only shift datums are returned. The found datum's own ellipsoid is replaced by the
        // argument, and unknown names or other datum kinds give null.
        IlvHorizontalDatum datum = datums.getDatum(name);
        if (datum instanceof IlvHorizontalShiftDatum) {
            IlvHorizontalShiftDatum shiftDatum = (IlvHorizontalShiftDatum)datum;
            return new IlvHorizontalShiftDatum(
                    datum.getName(), shiftDatum.getRegionOfUse(), ellipsoid,
                    shiftDatum.getDX(), shiftDatum.getDY(), shiftDatum.getDZ());
        } else {
            return null;
        }
    }

    /**
     * Exports a datum to OGC WKT format
     *
     * @param datum the datum
     * @return the WKT string
     */
    public String toWKT(IlvHorizontalDatum datum) {
        if (datum == null) {
            // A null datum still yields a valid WKT datum, with an empty name and the zero-valued
            // placeholder spheroid.
            return "DATUM [\"\", SPHEROID[\"None\", 0.000000, 0.000000]]";
        } else {
            String toWGS84 = null;
            if (datum instanceof IlvHorizontalShiftDatum) {
                IlvHorizontalShiftDatum shiftDatum = (IlvHorizontalShiftDatum)datum;
                StringBuffer buf = new StringBuffer("TOWGS84[");
                buf.append(shiftDatum.getDX());
                buf.append(", ");
                buf.append(shiftDatum.getDY());
                buf.append(", ");
                buf.append(shiftDatum.getDZ());
                // A shift datum carries only a translation, so the three rotations and the scale
                // factor are written as zeros.
                buf.append(", 0, 0, 0, 0]");
                toWGS84 = buf.toString();
            }
            StringBuffer buf = new StringBuffer("DATUM[\"");
            if (datum.getName() != null) {
                buf.append(datum.getName()); 
            }
            buf.append("\", "); 
            // The ellipsoid overload renders this, and a null ellipsoid becomes the "None"
            // placeholder.
            buf.append(toWKT(datum.getEllipsoid()));
            if (toWGS84 != null) {
                buf.append(", ");
                buf.append(toWGS84);
            }
            buf.append("]");
            return buf.toString();
        }
    }

    /**
     * Exports an ellipsoid to OGC WKT format
     *
     * @param ellipsoid the ellipsoid
     * @return the WKT string
     */
    public String toWKT(IlvEllipsoid ellipsoid) {
        if (ellipsoid == null) {
            return "SPHEROID[\"None\", 0.000000, 0.000000]";
        } else {
            StringBuffer buf = new StringBuffer();
            buf.append("SPHEROID[\"");
            if (ellipsoid.getName() != null) {
                buf.append(ellipsoid.getName());
            }
            buf.append("\", ");
            buf.append(ellipsoid.getA());
            // Inverse flattening is a/(a-b), rounded to nine decimals. For example, a=6378137 and
            // b=6356752.314245 give about 298.257223563. For a sphere, a==b gives Infinity, which
            // Math.round turns into Long.MAX_VALUE, so the result is about 9.2e9.
            double invf = Math.round(ellipsoid.getA()/(ellipsoid.getA()-ellipsoid.getB())*1e9)/1e9;
            // Values this large mean the ellipsoid is effectively a sphere, which WKT writes as
            // inverse flattening 0.
            if (invf > 10000) {
                invf = 0;
            }
            buf.append(", ");
            buf.append(invf);
            buf.append("]");
            return buf.toString();
        }
    }
}
