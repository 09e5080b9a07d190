package ilog.views.maps.graphic;

import ilog.views.IlvDrawSelection;
import ilog.views.IlvGraphic;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvPolyPointsSelection;
import ilog.views.IlvSelection;
import ilog.views.IlvSelectionFactory;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;

/**
 * This class defines the selection factory that creates <code>IlvMapSelection</code>
 * object instances.
 */
public class IlvMapSelectionFactory implements IlvSelectionFactory {
    /**
     * A property class for specifying whether a graphic object can be edited.
     */
    public static class IlvMapEditable extends IlvNamedProperty {

        /**
         * A shared stateless instance. copy() returns it, so every editable graphic holds the same
         * object.
         */
        final static IlvMapEditable instance = new IlvMapEditable();

        /**
         * Editability is defined only by whether a property with this name is present.
         */
        final static String propertyName = "__IlvMapEditable__";

        public IlvMapEditable(IlvInputStream stream)
                throws IlvReadFileException {
            super(stream);
        }

        private IlvMapEditable() {
            super(propertyName);
        }

        public IlvNamedProperty copy() {
            return instance;
        }

        /**
         * Persistent, so editability is saved together with the graphic.
         */
        public boolean isPersistent() {
            return true;
        }
    }

    /**
     * The class name of the interactor that editable poly-point selections report.
     */
    private String defaultInteractor = "ilog.views.maps.graphic.IlvMapPolyPointEdition";

    /**
     * Returns <code>true</code> if the graphic object can be edited by the
     * user, else returns <code>false</code>.
     * @param graphic The graphic object.
     */
    public static boolean isEditable(IlvGraphic graphic) {
        return graphic
                .getNamedProperty(IlvMapEditable.propertyName) != null;
    }

    public static void setEditable(IlvGraphic graphic, boolean editable) {
        if (editable) {
            graphic.setNamedProperty(IlvMapEditable.instance);
        } else {
            graphic.removeNamedProperty(IlvMapEditable.propertyName);
        }
    }

    /**
     * Returns an <code>IlvSelection</code> instance representing the selection
     * of the specified graphic object.
     * <p>The selection is an <code>IlvMapSelection</code> for objects that are
     * not editable, and an <code>IlvPolyPointsSelection</code> or an
     * <code>IlvDrawSelection</code> instance for editable ones, depending on the
     * values returned by {@link #isEditable}.
     *
     * @param graphic The graphic object.
     *
     * @return An <code>IlvSelection</code> object.
     *
     * @see IlvMapSelection
     */
    public IlvSelection makeSelection(IlvGraphic graphic) {
        // Editable poly-point graphics get point editing, other editable graphics get
        // IlvDrawSelection, and non-editable graphics get IlvMapSelection.
        if (isEditable(graphic)) {
            if (graphic instanceof IlvPolyPointsInterface) {
                return new IlvPolyPointsSelection(
                        (IlvPolyPointsInterface) graphic) {
                    public String getDefaultInteractor() {
                        // Read at call time, so a later setDefaultInteractorString also affects
                        // selections that already exist.
                        return IlvMapSelectionFactory.this.getDefaultInteractorString();
                    }
                };

            } else {
                return new IlvDrawSelection(graphic);
            }
        } else {
            return new IlvMapSelection(graphic);
        }
    }

    public String getDefaultInteractorString () {
        return defaultInteractor;
    }

    public void setDefaultInteractorString (String defInt) {
        defaultInteractor = defInt;
    }

}
