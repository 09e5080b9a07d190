package ilog.views.maps;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * A unit of angles. The kernel unit of angles is the radian: values are
 * converted to and from radians by {@link #toKernel(double)} and
 * {@link #fromKernel(double)}.
 */
public class IlvAngularUnit extends IlvUnit {
    /** The radian. */
    public static final IlvAngularUnit RADIAN = new IlvAngularUnit(1.0, "rad", "Radian");
    /** The degree, PI/180 radians. */
    public static final IlvAngularUnit DEGREE = new IlvAngularUnit(Math.PI / 180, "deg", "Degree");
    /** The grad, PI/200 radians. */
    public static final IlvAngularUnit GRAD = new IlvAngularUnit(Math.PI / 200, "grad", "Grad");

    private double radiansPerUnit;

    /**
     * Creates an angular unit.
     * @param radiansPerUnit The number of radians per unit.
     * @param abbreviation The unit abbreviation.
     * @param name The unit name.
     */
    public IlvAngularUnit(double radiansPerUnit, String abbreviation, String name) {
        super(name, abbreviation);
        this.radiansPerUnit = radiansPerUnit;
    }

    /**
     * Copy constructor.
     */
    public IlvAngularUnit(IlvAngularUnit unit) {
        super(unit);
        radiansPerUnit = unit.radiansPerUnit;
    }

    /**
     * Reads the unit from a stream.
     */
    public IlvAngularUnit(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        radiansPerUnit = stream.readDouble("radiansPerUnit");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("radiansPerUnit", radiansPerUnit);
    }

    /** Returns the number of radians per unit. */
    public final double getRadiansPerUnit() {
        return radiansPerUnit;
    }

    /** Converts a value of this unit to radians. */
    public final double toKernel(double value) {
        return value * radiansPerUnit;
    }

    /** Converts radians to this unit. */
    public final double fromKernel(double value) {
        return value / radiansPerUnit;
    }

    /** Angular units with the same number of radians per unit are equivalent. */
    public final boolean equivalent(IlvUnit unit) {
        return unit instanceof IlvAngularUnit
            && ((IlvAngularUnit) unit).radiansPerUnit == radiansPerUnit;
    }

    /** Returns a copy of this unit. */
    public final IlvUnit copy() {
        return new IlvAngularUnit(this);
    }
}
