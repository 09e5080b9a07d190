package ilog.views.maps;

import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.io.IOException;

/**
 * Holds the coordinate system of a manager, or of a graphic whose coordinates
 * are in another system than its manager's.
 */
public class IlvCoordinateSystemProperty extends IlvNamedProperty {
    /** The name of this property. */
    public static final String NAME = "__IlvCoordinateSystemProperty";

    private IlvCoordinateSystem coordinateSystem;

    /**
     * Creates the property.
     * @param cs The coordinate system.
     */
    public IlvCoordinateSystemProperty(IlvCoordinateSystem cs) {
        super(NAME);
        coordinateSystem = cs;
    }

    /**
     * Reads the property written by {@link #write}.
     */
    public IlvCoordinateSystemProperty(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        coordinateSystem = (IlvCoordinateSystem) stream.readPersistentObject("coordinateSystem");
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("coordinateSystem", coordinateSystem);
    }

    /** Returns the coordinate system. */
    public IlvCoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    /**
     * Returns the coordinate system of a manager, or null if it has none.
     */
    public static IlvCoordinateSystem GetCoordinateSystem(IlvManager manager) {
        IlvCoordinateSystemProperty p =
            (IlvCoordinateSystemProperty) manager.getNamedProperty(NAME);
        return p == null ? null : p.getCoordinateSystem();
    }

    public IlvNamedProperty copy() {
        return new IlvCoordinateSystemProperty(coordinateSystem);
    }
}
