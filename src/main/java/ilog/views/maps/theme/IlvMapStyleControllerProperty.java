package ilog.views.maps.theme;

import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.internalutil.IlvMapPropertyPersistenceManager;

import java.io.IOException;

/**
 * The named property that holds the {@link IlvMapStyleController} of a
 * manager, so that its themes are saved with the map.
 */
public class IlvMapStyleControllerProperty extends IlvNamedProperty {
    /** The name of the property. */
    public static final String NAME = "__IlvMapStyleControllerProperty";
    private static final String CONTROLLER_KEY = "controller";

    private final IlvMapStyleController controller;

    /**
     * Creates a property holding a controller.
     * @param controller The controller.
     */
    public IlvMapStyleControllerProperty(IlvMapStyleController controller) {
        super(NAME);
        this.controller = controller;
    }

    /**
     * Reads a property written by {@link #write}.
     * @param stream The input stream.
     * @exception IlvReadFileException If the controller can't be read.
     */
    public IlvMapStyleControllerProperty(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        controller = (IlvMapStyleController) stream.readPersistentObject(CONTROLLER_KEY);
    }

    /** Returns a property sharing the same controller. */
    public IlvNamedProperty copy() {
        return new IlvMapStyleControllerProperty(controller);
    }

    /** Saved only while map properties are persistent. */
    public boolean isPersistent() {
        return IlvMapPropertyPersistenceManager.isMapPropertyPersistent();
    }

    /** Writes the name and the controller. */
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write(CONTROLLER_KEY, controller);
    }

    /** Returns the controller. */
    public IlvMapStyleController getMapStyleController() {
        return controller;
    }

    /**
     * Returns the style controller of a manager, creating it and storing it
     * on the manager the first time.
     * @param manager The manager.
     * @return The controller.
     */
    public static IlvMapStyleController GetMapStyleController(IlvManager manager) {
        IlvMapStyleControllerProperty property =
            (IlvMapStyleControllerProperty) manager.getNamedProperty(NAME);
        if (property == null) {
            property = new IlvMapStyleControllerProperty(new IlvMapStyleController());
            manager.setNamedProperty(property);
        }
        return property.getMapStyleController();
    }
}
