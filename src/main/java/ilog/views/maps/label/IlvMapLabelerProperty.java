package ilog.views.maps.label;

import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.internalutil.IlvMapPropertyPersistenceManager;

import java.io.IOException;

/**
 * Holds the labeler of a manager, stored under {@link #NAME}.
 */
public class IlvMapLabelerProperty extends IlvNamedProperty {
    private static final long serialVersionUID = 1L;
    private static final String LABELER_KEY = "labeler";

    /** The name of this property. */
    public static final String NAME = "__IlvMapLabelerProperty";

    private IlvMapLabeler labeler;

    /**
     * Creates a property holding <code>labeler</code>.
     */
    public IlvMapLabelerProperty(IlvMapLabeler labeler) {
        super(NAME);
        this.labeler = labeler;
    }

    /**
     * Reads a property written by {@link #write}.
     */
    public IlvMapLabelerProperty(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        labeler = (IlvMapLabeler) stream.readPersistentObject(LABELER_KEY);
    }

    /**
     * Returns the labeler held.
     */
    public IlvMapLabeler getMapLabeler() {
        return labeler;
    }

    /**
     * Returns the labeler of <code>manager</code>, or null if it has none.
     */
    public static IlvMapLabeler GetMapLabeler(IlvManager manager) {
        IlvMapLabelerProperty p = (IlvMapLabelerProperty) manager.getNamedProperty(NAME);
        return p == null ? null : p.getMapLabeler();
    }

    /**
     * Returns a property sharing the labeler of this one.
     */
    @Override
    public IlvNamedProperty copy() {
        return new IlvMapLabelerProperty(labeler);
    }

    /**
     * Saved when the map properties are saved.
     */
    @Override
    public boolean isPersistent() {
        return IlvMapPropertyPersistenceManager.isMapPropertyPersistent();
    }

    /**
     * Writes the name and the labeler.
     */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write(LABELER_KEY, labeler);
    }
}
