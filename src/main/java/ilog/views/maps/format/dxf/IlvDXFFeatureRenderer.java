package ilog.views.maps.format.dxf;

import ilog.views.IlvGraphic;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.graphic.IlvGeodeticPathComputation;
import ilog.views.maps.graphic.IlvMapGraphic;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.util.HashMap;

/**
 * This class is a customized feature renderer for DXF files. It turns the
 * graphics carried by the features read from a DXF file into IlvGraphic
 * instances.
 *
 * @see IlvDXFDataSource
 */
public class IlvDXFFeatureRenderer
        implements IlvFeatureRenderer {

    private IlvGeodeticPathComputation geodeticComputation;

    private IlvCoordinateSystem geodeticTarget;

    private boolean usingGeodeticComputation;

    /**
     * One property per coordinate system is cached and shared by every graphic copied to that
     * system.
     */
    private HashMap<IlvCoordinateSystem, IlvCoordinateSystemProperty> coordinateSystemProperties
            = new HashMap<IlvCoordinateSystem, IlvCoordinateSystemProperty>();

    /**
     * Constructs a new <code>IlvDXFFeatureRenderer</code>.
     */
    public IlvDXFFeatureRenderer() {
        this(false);
    }

    /**
     * This constructor allows to specify whether the renderer sets a
     * geodetic path computation on the graphics it transforms.
     * @param geodesic  <code>true</code> to use geodetic path computation
     */
    public IlvDXFFeatureRenderer(boolean geodesic) {
        this.usingGeodeticComputation = geodesic;
    }

    private boolean isSameCoordinateSystem(IlvCoordinateSystem s1,
                                           IlvCoordinateSystem s2) {
        // Two missing systems count as the same, so no transformation is attempted. One missing
        // system counts as different.
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 == null) {
            return false;
        }
        if (s2 == null) {
            return false;
        }
        return s1.equals(s2);
    }

    private IlvCoordinateSystemProperty getCoordinateSystemProperty(IlvCoordinateSystem cs) {
        IlvCoordinateSystemProperty property = coordinateSystemProperties.get(cs);
        if (property == null) {
            property = new IlvCoordinateSystemProperty(cs);
            coordinateSystemProperties.put(cs, property);
        }
        return property;
    }

    @Override
    public IlvGraphic makeGraphic(IlvMapFeature mapFeature,
                                  IlvCoordinateTransformation t) {

        // The feature id holds the entity graphic. A map graphic is copied
        // with the transformation applied when its coordinate system differs
        // from the target one, otherwise it is returned itself; in both cases
        // the returned graphic is taken out of its graphic bag. Any other
        // graphic is simply copied.

        Object id = mapFeature.getId();
        if (id instanceof IlvMapGraphic) {
            boolean result = true;
            IlvGraphic g = (IlvGraphic) id;
            IlvCoordinateSystem origin = (t == null ? null : t.getSourceCS());
            IlvCoordinateSystem target = (t == null ? null : t.getTargetCS());
            // The coordinate system stored on the graphic, if any, replaces
            // the source one.
            IlvCoordinateSystemProperty coordinateSystemProperty = (IlvCoordinateSystemProperty) g
                    .getNamedProperty("__IlvCoordinateSystemProperty");
            if (coordinateSystemProperty != null) {
                origin = coordinateSystemProperty.getCoordinateSystem();
            }
            // we are searching for a transformation if the graphic has not
            // the same coordinate system as the transformation coordinate system
            if (!isSameCoordinateSystem(origin, target)) {
                try {
                    if (usingGeodeticComputation) {
                        // The geodetic computation is built for the target met and
                        // rebuilt when a different target is met.
                        if (geodeticComputation == null
                                || !isSameCoordinateSystem(geodeticTarget, target)) {
                            geodeticComputation = new IlvGeodeticPathComputation(
                                                                                 target);
                            geodeticTarget = target;
                        }
                        // The property is set on the source graphic before it is copied.
                        g.setProperty("gc",
                                      geodeticComputation);
                    }
                    g = ((IlvMapGraphic) id).copy(
                            IlvCoordinateTransformation.CreateTransformation(origin, target));
                    g.setNamedProperty(getCoordinateSystemProperty(target));
                } catch (IlvCoordinateTransformationException e) {
                    // No operation
                    result = false;
                }
            }
            if (result) {
                if (g.getGraphicBag() != null) {
                    try {
                        // take the graphic out of its current container
                        g.getGraphicBag().removeObject(g, false);
                    } catch (IllegalArgumentException e) {
                        // The error is only printed, and the graphic is still returned.
                        System.err.println(e);
                    }
                }
                return g;
            }
        } else if (id instanceof IlvGraphic) {
            // A graphic that is not a map graphic is copied without applying the transformation.
            return ((IlvGraphic) id).copy();
        }
        return null;
    }

    /**
     * Writes the contents of this feature renderer to a stream. Nothing is
     * written.
     *
     * @param out The stream to write into.
     */
    public void write(IlvOutputStream out) {

    }

    /**
     * Reads a feature renderer from a stream. Nothing is read.
     * @param in The stream to read from.
     */
    public IlvDXFFeatureRenderer(IlvInputStream in) {

    }

    /**
     * Returns always <code>true</code>.
     * @return <code>true</code>
     */
    @Override
    public boolean isPersistent() {
        return true;
    }

}
