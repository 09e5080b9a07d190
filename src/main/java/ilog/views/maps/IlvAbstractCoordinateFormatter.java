package ilog.views.maps;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.projection.IlvEllipsoid;

import java.io.IOException;

/**
 * Base of the coordinate formatters: keeps the ellipsoid, the number of
 * decimals and the separators between the fields of the text.
 */
public abstract class IlvAbstractCoordinateFormatter implements IlvCoordinateFormatter {
    /** Separator of the fields in the text written and read. */
    private static final String SEPARATOR = " ";

    private IlvEllipsoid ellipsoid = IlvEllipsoid.WGS84;
    private int precision;

    /**
     * Creates a formatter on the WGS84 ellipsoid with no decimals.
     */
    protected IlvAbstractCoordinateFormatter() {
    }

    /**
     * Reads the ellipsoid and the precision, then sets up the formatters of the
     * subclass.
     */
    protected IlvAbstractCoordinateFormatter(IlvInputStream stream) throws IlvReadFileException {
        try {
            ellipsoid = (IlvEllipsoid) stream.readPersistentObject("ellipsoid");
        } catch (IlvFieldNotFoundException e) {
            ellipsoid = IlvEllipsoid.WGS84;
        }
        precision = stream.readInt("precision");
        setupFormatters();
    }

    /**
     * Writes the ellipsoid and the precision.
     */
    public void write(IlvOutputStream stream) throws IOException {
        stream.write("ellipsoid", ellipsoid);
        stream.write("precision", precision);
    }

    /** Sets the ellipsoid of the conversions. */
    public void setEllipsoid(IlvEllipsoid ellipsoid) {
        this.ellipsoid = ellipsoid;
    }

    /** Returns the ellipsoid of the conversions. */
    public IlvEllipsoid getEllipsoid() {
        return ellipsoid;
    }

    /**
     * Sets the number of decimals of the formatted values.
     */
    public void setCoordinatePrecision(int precision) {
        this.precision = precision;
        setupFormatters();
    }

    /** Returns the number of decimals of the formatted values. */
    public int getPrecision() {
        return precision;
    }

    /** Returns the characters that separate the fields of a text to parse. */
    public String getInputSeparator() {
        return SEPARATOR;
    }

    /** Returns the text written between the fields of a formatted position. */
    public String getOutputSeparator() {
        return SEPARATOR;
    }

    /**
     * Applies the precision to the number formats of the subclass. Also called
     * from the stream constructor, before the subclass fields are initialized.
     */
    protected abstract void setupFormatters();

    /**
     * Formatters of the same class with the same precision and equivalent
     * ellipsoids are equal.
     */
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass())
            return false;
        IlvAbstractCoordinateFormatter f = (IlvAbstractCoordinateFormatter) o;
        return f.precision == precision && ellipsoid.equivalent(f.ellipsoid);
    }

    public int hashCode() {
        return getClass().hashCode() + precision;
    }
}
