package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;

/**
 * This IlvGraphicSet class extends {@link ilog.views.graphic.IlvGraphicSet}
 * allows geographic objects to be stored in a hierarchic set.  Among
 * the features of this class is the possibility to set shared graphic
 * attributes once for the entire set.
 *
 * @see IlvGraphicSet
 */
public class IlvMapGraphicSet extends IlvGraphicSet implements IlvMapGraphic {

    /*
     * The style
     */

    private IlvMapStyle style;

    /**
     * Field name under which the style is written and read back.
     */
    private static final String STYLE_KEY = "style";

    /**
     * Creates a map graphic set
     */
    public IlvMapGraphicSet() {
        super();
    }

    /**
     * Copy constructor.
     * @param g The map graphic set to clone
     */
    public IlvMapGraphicSet(IlvMapGraphicSet g) {
        super(g);
        setStyle(g.getStyle());
        IlvMapCompositeLink.setCopyOf(g, this);
    }

    /**
     * Constructor used for reading. It is recommended not to use it.
     * @param inputStream The input stream.
     * @exception ilog.views.io.IlvReadFileException if not possible to
     * read graphic attribute.
     */
    public IlvMapGraphicSet(IlvInputStream inputStream) throws IlvReadFileException {
        super(inputStream);
        try {
            setStyle((IlvMapStyle) inputStream.readPersistentObject(STYLE_KEY));
        } catch (IlvFieldNotFoundException ex) {
            //Not an error, if no style is specified
        }
    }

    @Override
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        if (this.style != null) {
            stream.write(STYLE_KEY, this.style);
        }
    }

    // IlvMapGraphic specific methods

    /**
     * Perform a deep copy of the map graphic set, i.e,
     * also performs a deep copy of each map graphic object
     *
     * @param coordinateTransformation the coordinate transformation to initialize
     * the copied objects with
     */
    public IlvGraphic copy(IlvCoordinateTransformation coordinateTransformation) throws IlvCoordinateTransformationException {
        // Builds a fresh set. Map graphics are copied with the transformation and other graphics
        // with plain copy(). Null copies are left out.
        IlvGraphicSet ret = new IlvMapGraphicSet();
        int size = this.list.size();
        for (int i = 0; i < size; i++) {
            IlvGraphic graphic = this.list.elementAt(i);
            IlvGraphic graphicCopy;
            if (graphic instanceof IlvMapGraphic) {
                graphicCopy = ((IlvMapGraphic) graphic).copy(coordinateTransformation);
            } else {
                graphicCopy = graphic.copy();
            }
            if (graphicCopy != null) {
                // Passes false for the triggerEvent flag.
                ret.addObject(graphicCopy, false);
                // The name is looked up on the original child and given to its copy.
                String name = this.getObjectName(graphic);
                if (name != null) {
                    ret.setObjectName(graphicCopy, name);
                }
            }
        }
        IlvMapCompositeLink.setCopyOf(this, ret);

        return ret;
    }

    public IlvGraphic copy() {
        return new IlvMapGraphicSet(this);
    }

    /**
     * {@inheritDoc}
     */
    public IlvMapStyle getStyle() {
        // Each call sets the style's graphic to this set.
        if (style != null) {
            style.setGraphic(this);
        }
        return style;
    }

    /**
     * {@inheritDoc}
     *
     * The style is also propagated to all objects
     * that implement {@link IlvMapGraphic} contained in this set.
     */
    public void setStyle(IlvMapStyle style) {
        // Overwrites the style of every map child, including children that had their own style. A
        // null style is propagated as well.
        this.style = style;
        for (int i = 0; i < getCardinal(); i++) {
            IlvGraphic graphic = getObject(i);
            if (graphic instanceof IlvMapGraphic) {
                ((IlvMapGraphic) graphic).setStyle(style);
            }
        }
    }

    /**
     * Adds the specified map graphic into this set at the specified index.
     * If the map graphic has no style defined, the style is set from the map graphic
     * set style.
     * @param graphic The map graphic object to add.
     * @param index The index.
     * @param triggerEvent Passed on to {@link IlvGraphicSet#addObjectAt}.
     */
    @Override
    public void addObjectAt(IlvGraphic graphic, int index, boolean triggerEvent) {
        // The child is added first. Only children that have no style of their own take the set's
        // style. Polylines and markers create a default style when asked, so their field is read.
        super.addObjectAt(graphic, index, triggerEvent);
        if (graphic instanceof IlvMapGraphic) {
            IlvMapGraphic mapGraphic = (IlvMapGraphic) graphic;
            IlvMapStyle own = graphic instanceof IlvMapPolyline ? ((IlvMapPolyline) graphic).style
                : graphic instanceof IlvMapMarker ? ((IlvMapMarker) graphic).style : mapGraphic.getStyle();
            if (own == null) {
                mapGraphic.setStyle(getStyle());
            }
        }
    }

    /**
     * Children that are not map graphics are skipped, so an empty set yields an empty collection.
     */
    public IlvMapGeometry makeGeometry() {
        IlvMapGeometryCollection ret = new IlvMapGeometryCollection();
        for (int i = 0; i < getCardinal(); i++) {
            IlvGraphic mapGraphic = getObject(i);
            if (mapGraphic instanceof IlvMapGraphic) {
                IlvMapGraphic mapMapGraphic = (IlvMapGraphic) mapGraphic;
                ret.addGeometry(mapMapGraphic.makeGeometry());
            }
        }
        return ret;
    }

}
