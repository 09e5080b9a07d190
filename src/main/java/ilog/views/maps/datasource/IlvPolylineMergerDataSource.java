package ilog.views.maps.datasource;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.graphic.IlvPointArray;
import ilog.views.graphic.IlvPolyline;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapReusableFeatureIterator;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.graphic.IlvMapGraphic;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a data source that merges the separated polylines or polygons that
 * belong to the same geographic features. For the merger process, you need to
 * set an identifier that is the key to find the polylines that may be merged by
 * reading the attribute. For example, if you want to merge the separated
 * polylines by same name, you can use <code>DefaultGraphicIdentifier</code>
 * which uses the attribute "NAME".
 */
public class IlvPolylineMergerDataSource extends IlvGraphicLayerDataSource
{

    /**
     * Graphic identifier. This is used as a key to gather the polylines. If two
     * polylines have the same identifier, it means that they belong to the same
     * geographic feature and they can be merged.
     */
    public static interface IlvGraphicIdentifier
    {
        /**
         * Return the identifier of the graphic.
         * 
         * @param g
         */
        public Object getIdentifier(IlvGraphic g);

        /**
         * The returned name becomes the only attribute name on every merged polyline's attribute
         * property, and its value is the group key.
         */
        public String getIdentifierPropertyName();
    };

    /**
     * Reads the "NAME" attribute from the graphic's feature attribute property. A graphic without
     * that property or attribute gets a null identifier, so it is never collected.
     */
    private static final class DefaultGraphicIdentifier
    implements IlvGraphicIdentifier
    {

        /**
         * Return the name of the attribute used as identifier.
         */
        public String getIdentifierPropertyName() {
            return "NAME";
        }

        public Object getIdentifier(IlvGraphic g) {
            if (g != null) {
                IlvAttributeProperty p = (IlvAttributeProperty)g
                .getNamedProperty("__IlvAttributeProperty");
                if (p instanceof IlvFeatureAttributeProperty) {
                    try {
                        // A property that lacks the attribute throws IllegalArgumentException
                        // here, which is turned into a null identifier.
                        return ((IlvFeatureAttributeProperty)p)
                        .getAttribute(getIdentifierPropertyName());
                    } catch (IllegalArgumentException ex) {
                        return null;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Underlying graphic source.
     */
    IlvMapDataSource datasource;
    /**
     * minDistance and mergeMode are scratch results. findClosestPolyline writes them and
     * mergePolylines reads them right after, so two merges must not run at once on one instance.
     */
    double minDistance;
    /**
     * Junction kind of the nearest candidate: 0 = candidate start at chain start, 1 = candidate
     * start at chain end, 2 = candidate end at chain start, 3 = candidate end at chain end.
     */
    int mergeMode;
    /**
     * Largest Manhattan gap between ends that still joins. At 0 only ends with exactly equal
     * coordinates are joined.
     */
    double mergeDistance;
    IlvGraphicIdentifier componentIdentifier;

    /**
     * Constructor. This data source wraps an underlying map data source and uses
     * the graphic component identifier <code>DefaultGraphicIdentifier</code>.
     * That means it will merge two components of which the attribute
     * properties have the same value for the attribute
     * "DefaultGraphicIdentifier.getIdentifierPropertyName()".
     * 
     * @param datasource
     *            The wrapped data source.
     */
    public IlvPolylineMergerDataSource(IlvMapDataSource datasource) {
        this(datasource, null);
    }

    /**
     * Constructor from an input stream.
     * 
     * @param istr
     */
    public IlvPolylineMergerDataSource(IlvInputStream istr)
    throws IlvReadFileException {
        super(istr);
        datasource = (IlvMapDataSource)istr.readPersistentObject("datasource");
        componentIdentifier = null;
        // The stream holds only the wrapped data source, so a read instance always uses the
        // default identifier and a merge distance of 0.
        setComponentIdentifier(new DefaultGraphicIdentifier());
    }

    /**
     * Write the data source into a stream.
     * 
     * @param ostr
     *            The output stream.
     */
    public void write(IlvOutputStream ostr) throws IOException {
        super.write(ostr);
        ostr.write("datasource", datasource);
    }

    /**
     * Constructor. This data source wraps an underlying map data source.
     * 
     * @param datasource
     *            The wrapped data source.
     * @param identifier
     *            The graphic component identifier. If null, the default
     *            identifier is used.
     */
    public IlvPolylineMergerDataSource(IlvMapDataSource datasource,
            IlvGraphicIdentifier identifier) {
        componentIdentifier = null;
        mergeDistance = 0.0D;
        this.datasource = datasource;
        if (identifier == null) {
            setComponentIdentifier(new DefaultGraphicIdentifier());
        } else {
            setComponentIdentifier(identifier);
        }
    }

    /**
     * Set the component identifier. A null value is ignored.
     * 
     * @param identifier
     *            The graphic component identifier.
     */
    public void setComponentIdentifier(IlvGraphicIdentifier identifier) {
        if (identifier != null) {
            componentIdentifier = identifier;
        }
    }

    /**
     * Get the component identifier.
     */
    public IlvGraphicIdentifier getComponentIdentifier() {
        return componentIdentifier;
    }

    /**
     * Set the merge distance.
     * 
     * @param distance
     *            The distance between two ends of polylines to be merged.
     */
    public void setMergeDistance(double distance) {
        mergeDistance = distance;
    }

    public void start() throws Exception {
        IlvMapReusableFeatureIterator fit = datasource.getFeatureIterator();
        // Restarting lets a repeated start() read the wrapped source again from its first feature.
        fit.restart();
        IlvMapLayer mapLayer = getInsertionLayer();
        IlvManagerLayer layer = mapLayer.getManagerLayer();
        // Without a manager layer nothing is loaded and no listener is notified.
        if (layer == null) {
            return;
        }
        // Buckets are keyed by the identifier's toString(), so identifiers with equal text share
        // one group.
        Hashtable categorizedGraphics = new Hashtable(1000);
        IlvCoordinateTransformation t = null;
        IlvCoordinateSystem dataCs = datasource.getCoordinateSystem();
        IlvCoordinateSystem cs = null;
        // Without a manager, t and cs stay null and graphics are built without transformation.
        if (getManager() != null) {
            cs = IlvCoordinateSystemProperty
            .GetCoordinateSystem(getManager());
            t = IlvCoordinateTransformation.CreateTransformation(
                    dataCs, cs);
        }
        IlvMapFeature next;
        while ((next = fit.getNextFeature()) != null) {
            IlvFeatureRenderer renderer = datasource.getFeatureRenderer();
            try {
                IlvGraphic g;
                // A graphic layer renderer already stores the graphic as the feature id.
                if (renderer instanceof IlvGraphicLayerDataSource) {
                    g = (IlvGraphic)next.getId();
                } else {
                    g = renderer.makeGraphic(next, t);
                }
                if (g == null) {
                    continue;
                }
                IlvNamedProperty props = next.getAttributes();
                if (props != null) {
                    // A copy of the attributes goes onto the graphic so the identifier can read
                    // the key from it.
                    g.setNamedProperty(props.copy());
                }
                collectGraphic(g, categorizedGraphics, null);
            } catch (IlvCoordinateTransformationException ex) {
                // outside the target projection: skipped, as the tile loaders do
                continue;
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
        // Earlier results are removed only after every source feature has been read.
        clear();
        Enumeration keys = categorizedGraphics.keys();
        while (keys != null && keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            // Merged polylines keep only one string attribute, for example NAME = "Main St" for
            // key "Main St". Other source attributes are dropped.
            IlvAttributeInfoProperty info = new IlvAttributeInfoProperty(
                    new String[] { componentIdentifier
                    .getIdentifierPropertyName() }, new Class[]{IlvStringAttribute.class},
                    new boolean[] { true });
            IlvAttributeProperty prop = new IlvFeatureAttributeProperty(info,
                    new IlvFeatureAttribute[] { new IlvStringAttribute(key) });
            Vector v = (Vector)categorizedGraphics.get(key);
            // One group can give several polylines when some ends are farther apart than
            // mergeDistance.
            Vector mergeGraphic = mergeGroups(v, (IlvFeatureAttributeProperty)prop);
            for (int i = 0; i < mergeGraphic.size(); i++) {
                IlvMapGraphic g = (IlvMapGraphic)mergeGraphic.get(i);
                add(g, cs);
            }
        }
        int sz = size();
        int mgrIndex = layer.getIndex();
        for (int i = 0; i < sz; i++) {
            IlvGraphic g = get(i);
            // If the layer has no style, it takes the style of the first map graphic. Every later
            // map graphic then gets the layer style.
            if (mapLayer.getStyle() == null) {
                if (g instanceof IlvMapGraphic) {
                    mapLayer.setStyle(((IlvMapGraphic)g).getStyle());
                }
            } else if (g instanceof IlvMapGraphic) {
                ((IlvMapGraphic)g).setStyle(mapLayer.getStyle());
            }
            IlvMapStyle style = mapLayer.getStyle();
            // The attribute info comes from the first graphic that carries an attribute property.
            if (style != null && style.getAttributeInfo() == null) {
                IlvAttributeProperty prop = (IlvAttributeProperty)g
                .getNamedProperty("__IlvAttributeProperty");
                if (prop != null) {
                    style.setAttributeInfo(prop.getInfo());
                }
            }
            if (getManager() != null) {
                getManager().addObject(g, mgrIndex, false);
                getManager().setMovable(g, false);
            }
        }
        callListeners(new DataSourceEvent(this));
    }

    /**
     * A non-null category passed in from a graphic set is inherited by its children. Only
     * point-list graphics and single-path graphic paths are stored. Other types and graphics
     * without an identifier are dropped.
     */
    void collectGraphic(IlvGraphic g, Hashtable categorizedGraphics, Object category) {
        if (category == null) {
            category = componentIdentifier.getIdentifier(g);
        }
        if (g instanceof IlvPolyPointsInterface) {
            if (category == null) {
                return;
            }
            Vector bucket = getOrCreateBucket(category, categorizedGraphics);
            bucket.add(g);
        } else if (g instanceof IlvGraphicPath) {
            if (category == null) {
                return;
            }
            IlvGraphicPath gPath = (IlvGraphicPath)g;
            IlvPointArray paths[] = gPath.getPaths();
            // Paths with zero or several sub-paths are not collected.
            if (paths.length == 1) {
                IlvPointArray path = paths[0];
                IlvPolyline polyline = new IlvPolyline(path.getPoints());
                Vector bucket = getOrCreateBucket(category, categorizedGraphics);
                bucket.add(polyline);
            }
        } else if (g instanceof IlvGraphicSet) {
            IlvGraphicEnumeration it = ((IlvGraphicSet)g).getObjects();
            while (it.hasMoreElements()) {
                collectGraphic(it.nextElement(), categorizedGraphics, category);
            }
        }
    }

    Vector getOrCreateBucket(Object category, Hashtable categorizedGraphics) {
        if (category == null) {
            return null;
        }
        String catName = category.toString();
        Vector bucket = (Vector)categorizedGraphics.get(catName);
        if (bucket == null) {
            bucket = new Vector();
            categorizedGraphics.put(catName, bucket);
        }
        return bucket;
    }

    /*
     * Merge the polylines of one group. Each pass consumes polylines from the
     * given list and produces one merged polyline, until the list is empty.
     */
    private Vector mergeGroups(Vector polylines, IlvAttributeProperty prop) {
        // Each mergePolylines call removes at least the first polyline, so the loop ends and an
        // empty group gives an empty result.
        Vector mergedPolylines;
        for (mergedPolylines = new Vector(); polylines.size() > 0; mergedPolylines
                .add(mergePolylines(polylines, (IlvFeatureAttributeProperty)prop)));
        return mergedPolylines;
    }

    /**
     * Grows a chain greedily from the first polyline in the list, attaching the nearest end each
     * time. The list must not be empty, and the polylines used are removed from it.
     */
    private IlvMapGraphic mergePolylines(Vector polylines,
            IlvFeatureAttributeProperty prop) {
        Vector points = new Vector();
        IlvPolyPointsInterface poly = (IlvPolyPointsInterface)polylines.get(0);
        polylines.remove(0);
        for (int i = 0; i < poly.getPointsCardinal(); i++) {
            points.add(poly.getPointAt(i, null));
        }
        while (polylines.size() > 0) {
            int index = findClosestPolyline(polylines, (IlvPoint)points
                    .get(0), (IlvPoint)points.get(points.size() - 1));
            // The nearest end is too far away. The polylines left over start a further chain in
            // mergeGroups.
            if (minDistance > mergeDistance) {
                break;
            }
            poly = (IlvPolyPointsInterface)polylines.get(index);
            // Append forward. Chain A..B plus [B,C] gives A..B,B,C; the shared point appears
            // twice.
            if (mergeMode == 1) {
                for (int i = 0; i < poly.getPointsCardinal(); i++) {
                    points.add(poly.getPointAt(i, null));
                }
            } else if (mergeMode == 3) {
                for (int i = poly.getPointsCardinal() - 1; i >= 0; i--) {
                    points.add(poly.getPointAt(i, null));
                }
            } else if (mergeMode == 2) {
                for (int i = poly.getPointsCardinal() - 1; i >= 0; i--) {
                    points.add(0, poly.getPointAt(i, null));
                }
            } else if (mergeMode == 0) {
                for (int i = 0; i < poly.getPointsCardinal(); i++) {
                    points.add(0, poly.getPointAt(i, null));
                }
            }
            polylines.remove(index);
        }
        IlvPoint pts[] = new IlvPoint[points.size()];
        points.toArray(pts);
        IlvMapPolyline rslt = new IlvMapPolyline(pts);
        rslt.setNamedProperty(prop);
        return rslt;
    }

    /*
     * Find the closest polyline in a list of polylines from 2 given points. It
     * return the index of the polyline and stores the distance and the kind of
     * junction in minDistance and mergeMode.
     */
    private int findClosestPolyline(Vector polylines, IlvPoint pt1, IlvPoint pt2) {
        // Starts at Double.MAX_VALUE so the first finite distance always wins.
        minDistance = 1.7976931348623157E+308D;
        double distance = 1.7976931348623157E+308D;
        int index = 0;
        for (int i = 0; i < polylines.size(); i++) {
            IlvPolyPointsInterface poly = (IlvPolyPointsInterface)polylines
            .get(i);
            // Checks run head-head, tail-head, head-tail, tail-tail. Because the test is strict
            // "<", a tie keeps the earlier check and the earlier polyline.
            distance = manhattanDistance(pt1, poly.getPointAt(0, null));
            if (distance < minDistance) {
                minDistance = distance;
                index = i;
                mergeMode = 0;
            }
            distance = manhattanDistance(pt2, poly.getPointAt(0, null));
            if (distance < minDistance) {
                minDistance = distance;
                index = i;
                mergeMode = 1;
            }
            distance = manhattanDistance(
                    pt1,
                    poly
                    .getPointAt(poly.getPointsCardinal() - 1,
                            null));
            if (distance < minDistance) {
                minDistance = distance;
                index = i;
                mergeMode = 2;
            }
            distance = manhattanDistance(
                    pt2,
                    poly
                    .getPointAt(poly.getPointsCardinal() - 1,
                            null));
            if (distance < minDistance) {
                minDistance = distance;
                index = i;
                mergeMode = 3;
            }
            // Exactly touching ends cannot be beaten, so the search stops early.
            if (minDistance == 0.0D) {
                break;
            }
        }

        return index;
    }

    /**
     * Distance from (0,0) to (3,4) is 3 + 4 = 7. mergeDistance is measured this way.
     */
    private double manhattanDistance(IlvPoint pt1, IlvPoint pt2) {
        return Math.abs(pt2.x - pt1.x) + Math.abs(pt2.y - pt1.y);
    }

    /**
     * Get the isGeoreferenced flag.
     */
    public boolean isGeoreferenced() {
        return datasource.getFeatureIterator().isGeoreferenced();
    }
}
