package ilog.views.maps.datasource;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvPoint;
import ilog.views.IlvPolyPointsInterface;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.graphic.IlvPointArray;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvGeodeticComputation;
import ilog.views.maps.graphic.IlvMapPolyline;
import ilog.views.maps.measures.IlvMapOrthodromyPath;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.util.ArrayList;

/**
 * Class allowing the simplification of polygons. It uses the Douglas-Peucker algorithm
 * to filter out points defining the polygons. In this process, common parts between
 * polygons are shared, which reduces the number of points that need to be rendered.
 * 
 * <p>The usage involves three phases:
 * <ul>
 * <li>The creation phase where polygons are added using the {@link #addPolygonsFromGraphic(IlvGraphic)} method</li>
 * <li>The filtering phase where polygons are filtered calling {@link #filterPolygon(int)}</li>
 * <li>The reconstruction phase where filtered polygons are rebuilt using {@link #makeGraphic(int, IlvGraphic)}</li>
 * </ul>
 */
public class IlvPolygonSimplifyingEngine {

    /**
     * Inner holder for a simplified string of points.
     * 
     */
    class SegmentString {

        /**
         * Offset into the engine's shared points list. Segments never own copies, so two polygons
         * holding the same SegmentString object read and simplify the same points.
         */
        private int         length;
        private int         start;

        // set once this segment string has been simplified,
        // so that a segment string shared by several polygons
        // is not simplified twice.
        boolean             done;

        /**
         * Create a new segment starting at point index start and with length
         * points.
         * 
         * @param start The position in global points array where this segment starts
         * @param i The number of points in the segment
         */
        SegmentString(int start, int i) {
            length = i;
            this.start = start;
        }

        /**
         * Returns a print representation of this polygon.
         */
        @Override
        public String toString() {
            // Half-open range notation: start 100 with length 5 prints "[100,105[".
            return "[" + start + "," + (start + length) + "[";
        }

        /**
         * Returns the length of this segment.
         */
        int getLength() {
            return length;
        }

        /**
         * Returns the point identified by the specified index.
         * 
         * @param i
         *            index of the point
         */
        IlvPoint getPoint(int i) {
            // The index is relative to start and must be in [0, length). Nothing checks it, so a
            // larger index reads the next segment's points.
            return points.get(start + i);
        }

        /**
         * @return Returns the start.
         */
        int getStart() {
            return start;
        }

        /**
         * Sets the length of the string.
         * 
         * @param i
         *            the new number of points of the string
         */
        void setLength(int i) {
            length = i;
        }

        /**
         * Sets the point identified by the specified index.
         * 
         * @param i
         *            index of the point
         * @param point
         *            point for this index
         */
        void setPoint(int i, IlvPoint point) {
            // Writes into the shared list. Every polygon holding this SegmentString sees the
            // change.
            IlvPolygonSimplifyingEngine.this.points.set(start + i, point);
        }
    }

    /**
     * Inner class holding contour information
     */

    private class PolygonInformation {

        private IlvRect                 bounds;
        private final ArrayList<Boolean> orientations;
        private final ArrayList<SegmentString> segments;
        private final IlvGraphic        originGraphic;
        IlvAttributeProperty            property;
        PolygonInformation              mergedInto;

        /**
         * Appends all points to the shared list and wraps them in one forward segment. Needs at
         * least one point: with an empty array, bounds stays null and inflateRect throws
         * NullPointerException.
         */
        PolygonInformation(IlvAttributeProperty property, IlvGraphic originGraphic, IlvPoint[] pnt) {
            orientations = new ArrayList<Boolean>();
            segments = new ArrayList<SegmentString>();
            final int start = points.size();
            int len = 0;
            for (int i = 0; i < pnt.length; i++) {
                final IlvPoint point = pnt[i];
                points.add(point);
                len++;
                if (i == 0)
                    bounds = new IlvRect(point.x, point.y, 0, 0);
                else
                    bounds.add(point);
            }
            // add some space around
            inflateRect(bounds, 0.01f);
            // we build a single SegmentString starting at start
            final SegmentString result = new SegmentString(start, len);
            addSegment(result, Boolean.TRUE);
            this.property = property;
            this.originGraphic = originGraphic;
        }

        /**
         * Same as the array constructor, but reads points through the interface. The same
         * non-empty precondition applies.
         */
        PolygonInformation(IlvAttributeProperty property, IlvGraphic originGraphic,
                IlvPolyPointsInterface pnt) {
            orientations = new ArrayList<Boolean>();
            segments = new ArrayList<SegmentString>();
            final int start = points.size();
            final int len = pnt.getPointsCardinal();
            for (int i = 0; i < pnt.getPointsCardinal(); i++) {
                final IlvPoint point = pnt.getPointAt(i, null);
                points.add(point);
                if (i == 0)
                    bounds = new IlvRect(point.x, point.y, 0, 0);
                else
                    bounds.add(point);
            }
            // add some space around
            inflateRect(bounds, 0.01f);
            // we build a single SegmentString starting at start
            final SegmentString result = new SegmentString(start, len);
            this.property = property;
            this.originGraphic = originGraphic;
            addSegment(result, Boolean.TRUE);
        }

        private void insertSegment(int index, SegmentString segmentString, Boolean orientation) {
            segments.add(index, segmentString);
            orientations.add(index, orientation);
        }

        private int indexOfSegment(SegmentString seg) {
            return segments.indexOf(seg);
        }

        private void removeSegment(int index) {
            segments.remove(index);
            orientations.remove(index);
        }

        void addSegment(SegmentString segmentString, Boolean orientation) {
            segments.add(segmentString);
            orientations.add(orientation);
        }

        IlvRect getBounds() {
            return bounds;
        }

        int getPointCount() {
            int len = 0;
            for (int i = 0; i < getSegmentCount(); ++i) {
                len += getSegment(i).getLength();
            }
            return len;
        }

        SegmentString getSegment(int i) {
            return segments.get(i);
        }

        int getSegmentCount() {
            return segments.size();
        }

        Boolean getOrientation(int i) {
            return orientations.get(i);
        }

        /**
         * A polygon merged into an identical one reuses that polygon's geometry and only sets its
         * own property. If that build returns null, it falls through and builds from its own
         * segments.
         */
        IlvGraphic buildGraphic(IlvGraphic sampleG) {
            if (mergedInto != null) {
                final IlvGraphic result = mergedInto.buildGraphic(sampleG);
                if (result != null) {
                    if (this.property != null) {
                        result.setNamedProperty(this.property);
                    }
                    return result;
                }
            }
            int len;
            if (sampleG instanceof IlvGraphicPath) {
                len = getPointCount();
                // A path needs at least 4 points and anything else at least 2. Below that, null is
                // returned and callers must handle it.
                if (len < 4) {
                    return null;
                }
            } else {
                len = getPointCount();
                if (len < 2) {
                    return null;
                }
            }

            int index = 0;
            final IlvPoint[] pnts = new IlvPoint[len];
            for (int i = 0; i < getSegmentCount(); ++i) {
                final SegmentString segStr = getSegment(i);
                // FALSE marks a shared segment that runs backwards in this polygon, so its points
                // are copied in reverse.
                if (getOrientation(i)) {
                    for (int j = 0; j < segStr.getLength(); ++j) {
                        pnts[index++] = segStr.getPoint(j);
                    }
                } else {
                    for (int j = segStr.getLength() - 1; j >= 0; --j) {
                        pnts[index++] = segStr.getPoint(j);
                    }
                }
            }
            // recreate a contour
            if (sampleG != null) {
                try {
                    // Expects the sample's class to have a public (IlvPoint[], boolean)
                    // constructor. If it does not, or sampleG is null, the result falls back to an
                    // IlvMapPolyline.
                    final IlvGraphic result = sampleG.getClass()
                            .getConstructor(new Class[] {
                                    pnts.getClass(),
                                    Boolean.TYPE
                            }).newInstance(new Object[] {
                                    pnts,
                                    Boolean.FALSE
                            });
                    if (this.property != null) {
                        result.setNamedProperty(this.property);
                    }
                    return result;
                } catch (final Exception e) {
                    // A failure here is expected for IlvMapOrthodromyPath samples, so no stack
                    // trace is printed for them.
                    if (!(sampleG instanceof IlvMapOrthodromyPath)) {
                        e.printStackTrace();
                    }
                }
            }
            // default to ilv polyline
            return new IlvMapPolyline(pnts, false);
        }

        IlvGraphic getOriginGraphic() {
            return originGraphic;
        }
    }

    /**
     * Scratch coordinates belong to each engine instance and are overwritten by each geoDistance
     * call.
     */
    private IlvCoordinate               sourceCoord    = new IlvCoordinate();

    private IlvCoordinate               targetCoord    = new IlvCoordinate();

    final ArrayList<PolygonInformation> polygonInfos   = new ArrayList<PolygonInformation>(1000);

    final ArrayList<IlvPoint>           points         = new ArrayList<IlvPoint>();

    final IlvGeodeticComputation        geodeticComputation;

    final double                        tolerance;
    final IlvCoordinateTransformation   geographicTransform;

    /**
     * Creates a simplifying engine.
     * 
     * @param tolerance
     *            precision, compared with the geodetic distance between points
     * @param cs
     *            coordinate system corresponding to the points
     * 
     */
    public IlvPolygonSimplifyingEngine(double tolerance, IlvCoordinateSystem cs) {
        this.tolerance = tolerance;
        // Points are converted to geographic coordinates so that distances can be measured on the
        // ellipsoid.
        geographicTransform = IlvCoordinateTransformation.CreateTransformation(cs,
                                                                               IlvGeographicCoordinateSystem.KERNEL);

        // Takes the ellipsoid from the datum or the projection. Any other coordinate system uses
        // IlvGeodeticComputation's default.
        if (cs instanceof IlvGeographicCoordinateSystem) {
            geodeticComputation = new IlvGeodeticComputation(((IlvGeographicCoordinateSystem) cs).getDatum()
                                                                                                 .getEllipsoid());
        } else if (cs instanceof IlvProjectedCoordinateSystem) {
            geodeticComputation = new IlvGeodeticComputation(((IlvProjectedCoordinateSystem) cs).getProjection()
                                                                                                .getEllipsoid());
        } else
            geodeticComputation = new IlvGeodeticComputation();
    }

    private void addInformation(PolygonInformation pi) {
        polygonInfos.add(pi);
    }

    /**
     * This method handles the first phase for handling polygons. It extracts the polygon
     * information and add it to this engine.
     * 
     * @param graphic
     *            Polygon to add.
     * @return <code>true</code> if the polygon was proerly added, <code>false</code> otherwise.
     */
    public boolean addPolygonsFromGraphic(IlvGraphic graphic) {
        // Throws ClassCastException if the named property exists but is not an
        // IlvAttributeProperty.
        return addGraphic((IlvAttributeProperty) graphic.getNamedProperty("__IlvAttributeProperty"),
                          graphic);
    }

    /**
     * This method handles the second phase for the manipulation of polygons. It filters
     * the polygon points using the Douglas-Peucker algorithm.
     * 
     * @param index
     *            Index of the polygon to filter.
     */
    public void filterPolygon(int index) {
        simplifyPolygon(getPolygonInformation(index));
    }

    /**
     * Returns the number of polygons currently stored in this engine.
     * 
     * @return the number of polygons.
     */
    public int getPolygonCount() {
        return polygonInfos.size();
    }

    private PolygonInformation getPolygonInformation(int index) {
        return polygonInfos.get(index);
    }

    /**
     * Points referenced by all polygons divided by points stored. For example, 150 referenced over
     * 100 stored gives 1.5. An empty engine gives 1.0.
     */
    double getPointReuseRatio() {
        if (points.size() == 0)
            return 1.0;
        double total = 0;
        for (int i = 0; i < getPolygonCount(); i++) {
            total += (double) getPolygonInformation(i).getPointCount();
        }
        return total / (double) points.size();
    }

    /**
     * Splits two polygons in specific parts by comparing their location.
     * 
     * @param index1
     *            index of the first polygon
     * @param index2
     *            index of the second polygon
     */
    public void splitPolygonCommonParts(int index1, int index2) {
        // We already may have merge polygons at this point
        final PolygonInformation pi1 = getPolygonInformation(index1);
        final PolygonInformation pi2 = getPolygonInformation(index2);
        // A merged polygon is never split again; it only mirrors the polygon it merged into.
        if (pi1.mergedInto != null || pi2.mergedInto != null) {
            return;
        }
        // Check if polygon extents intersects.
        // If not, nothing to do.
        if (!pi1.getBounds().intersects(pi2.getBounds()))
            return;
        for (int i = 0; i < pi1.getSegmentCount(); ++i) {
            SegmentString seg1 = pi1.getSegment(i);
            for (int j = 0; j < pi2.getSegmentCount(); ++j) {
                SegmentString seg2 = pi2.getSegment(j);
                // Identical start and length means both polygons already share this segment object
                // range, so there is nothing to split.
                if (seg1.getStart() != seg2.getStart() || seg1.getLength() != seg2.getLength()) {
                    // Potentially different segments
                    // Now search for consecutive common points
                    boolean splitDone = false;
                    // k stops one short of the end because a match needs the pair k and k+1.
                    for (int k = 0; k < seg1.getLength() - 1 && !splitDone; ++k) {
                        final IlvPoint pk1 = seg1.getPoint(k);
                        for (int l = 0; l < seg2.getLength() && !splitDone; ++l) {
                            if (pointsEqual(pk1, seg2.getPoint(l))) {
                                // Possible shared points, 
                                // check k+1 with l+1 or l-1
                                final IlvPoint pkp1 = seg1.getPoint(k + 1);
                                // For l > 0, only the backward neighbour is tested; the forward
                                // test is reached only when l is 0.
                                if (l > 0) {
                                    if (pointsEqual(pkp1, seg2.getPoint(l - 1))) {
                                        markSharedSegments(pi1,
                                                           seg1,
                                                           k,
                                                           pi2,
                                                           seg2,
                                                           l,
                                                           -1);
                                        // Splitting inserted a leading piece before the shared
                                        // part whenever the match did not start at 0. Advancing
                                        // the index moves onto the shared piece, which seg1 is
                                        // then refetched to.
                                        if (k != 0)
                                            ++i;
                                        if (l != 0)
                                            ++j;
                                        seg1 = pi1.getSegment(i);
                                        splitDone = true;
                                    }
                                } else if (l < seg2.getLength() - 1) {
                                    if (pointsEqual(pkp1, seg2.getPoint(l + 1))) {
                                        markSharedSegments(pi1,
                                                           seg1,
                                                           k,
                                                           pi2,
                                                           seg2,
                                                           l,
                                                           1);
                                        if (k != 0)
                                            ++i;
                                        if (l != 0)
                                            ++j;
                                        seg1 = pi1.getSegment(i);
                                        splitDone = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For example, percent 0.01 on x=0, width=100 gives x=-1, width=102. A zero width or height
     * stays zero.
     */
    private void inflateRect(IlvRect re, float percent) {
        re.x = re.x - percent * re.width;
        re.y = re.y - percent * re.height;
        re.width = re.width * (1.0f + percent + percent);
        re.height = re.height * (1.0f + percent + percent);
    }

    private boolean addGraphic(IlvAttributeProperty property, IlvGraphic graphic) {
        // Checked before IlvGraphicPath, so a graphic implementing both is read as a single
        // polygon.
        if (graphic instanceof IlvPolyPointsInterface) {
            addInformation(new PolygonInformation(property,
                                                  graphic,
                                                  (IlvPolyPointsInterface) graphic));
            return true;
        } else if (graphic instanceof IlvGraphicPath) {
            // Each sub-path becomes its own polygon with the same graphic and property. Polygon
            // indices therefore do not map one-to-one to graphics.
            final IlvPointArray[] a = ((IlvGraphicPath) graphic).getPaths();
            for (int i = 0; i < a.length; ++i) {
                final IlvPointArray ira = a[i];
                addInformation(new PolygonInformation(property, graphic, ira.getPoints()));
            }
            return true;
        } else if (graphic instanceof IlvGraphicSet) {
            final IlvGraphicEnumeration enm = ((IlvGraphicSet) graphic).getObjects();
            while (enm.hasMoreElements()) {
                // Children that add nothing are ignored, so a set always reports true.
                addGraphic(property, enm.nextElement());
            }
            return true;
        }
        return false;
    }

    private void simplifyPolygon(PolygonInformation pi) {
        for (int i = 0; i < pi.getSegmentCount(); ++i) {
            final SegmentString seg = pi.getSegment(i);
            // The segment was already simplified through another polygon that shares it.
            if (seg.done)
                continue;
            seg.done = true;
            // Segments of 0 or 1 point are kept as they are.
            if (seg.getLength() > 1) {
                final int indexStart = 0;
                final int indexEnd = seg.getLength() - 1;
                // Slot 0 keeps the first point, so kept points are written from slot 1. The
                // returned slot receives the last point. If no point exceeds tolerance, the result
                // is 1, so the segment becomes its two end points.
                final int newStart = simplifyRange(seg, indexStart, indexEnd, 1);
                seg.setPoint(newStart, seg.getPoint(indexEnd));
                seg.setLength(newStart + 1);
            }
        }
    }

    /**
     * Douglas-Peucker recursion over [startIndex, endIndex]. Kept interior points are compacted
     * into the segment from slot start onward. The return value is the next free slot.
     */
    private int simplifyRange(SegmentString seg, int startIndex, int endIndex, int start) {
        int index = 0;
        double dmax = -1;
        double t;
        double d;
        double px;
        double py;
        final IlvPoint pnt1 = seg.getPoint(startIndex);
        final IlvPoint pnt2 = seg.getPoint(endIndex);
        double dx2 = pnt2.x - pnt1.x;
        double dy2 = pnt2.y - pnt1.y;
        if (endIndex > startIndex + 1) {
            // The chord has zero length when the range closes on itself, as in a full ring. There
            // is no line to project on, so the distance to the start point is used.
            if (dx2 == 0 && dy2 == 0) {
                // Start and end are identical:
                // use the distance to the start point
                for (int i = startIndex + 1; i < endIndex; ++i) {
                    d = geoDistance(seg.getPoint(i), pnt1);
                    if (d > dmax) {
                        dmax = d;
                        index = i;
                    }
                }
            } else {
                for (int i = startIndex + 1; i < endIndex; ++i) {
                    final IlvPoint pi = seg.getPoint(i);
                    // Dot product with the chord. t <= 0 or t >= dlen clamps to an end point. For
                    // example, with chord (0,0)-(10,0) and point (4,3), t=40 and dlen=100, so the
                    // projection is (4,0).
                    t = (pi.x - pnt1.x) * dx2 + (pi.y - pnt1.y) * dy2;
                    IlvPoint p;
                    if (t <= 0.0) {
                        p = pnt1;
                    } else {
                        final double dlen = (dx2 * dx2 + dy2 * dy2);
                        if (t >= dlen) {
                            p = pnt2;
                        } else {
                            // Projection
                            px = pnt1.x + (t / dlen) * dx2;
                            py = pnt1.y + (t / dlen) * dy2;
                            p = new IlvPoint((float) px, (float) py);
                        }
                    }
                    // The projection is computed in source coordinates, but the distance is
                    // geodetic. A NaN distance never exceeds dmax, so points whose transform fails
                    // are never chosen.
                    d = geoDistance(p, pi);
                    if (d > dmax) {
                        dmax = d;
                        index = i;
                    }
                }
            }
            // The farthest point is kept. The left half writes first, the split point goes into
            // the slot the left half returns, and the right half continues after it.
            if (dmax > tolerance) {
                final int index2 = simplifyRange(seg, startIndex, index, start);
                seg.setPoint(index2, seg.getPoint(index));
                start = simplifyRange(seg, index, endIndex, index2 + 1);
            }
        }
        return start;
    }

    /**
     * Returns the distance between 2 points.
     * @param ipnt1 the start point.
     * @param ipnt2 the end point.
     * @return the distance between <code>ipnt1</code> and <code>ipnt2</code>
     *         expressed in geographic units.  
     */ 
    protected double geoDistance(IlvPoint ipnt1, IlvPoint ipnt2) {
        sourceCoord.x = ipnt1.x;
        sourceCoord.y = ipnt1.y;
        targetCoord.x = ipnt2.x;
        targetCoord.y = ipnt2.y;
        try {
            // Transforms in place into the scratch coordinates. A transformation failure yields
            // NaN instead of an exception.
            geographicTransform.transform(sourceCoord, sourceCoord);
            geographicTransform.transform(targetCoord, targetCoord);
        } catch (IlvCoordinateTransformationException e) {
            return Double.NaN;
        }
        geodeticComputation.setPoint1(sourceCoord.x, sourceCoord.y);
        geodeticComputation.setPoint2(targetCoord.x, targetCoord.y);
        geodeticComputation.computeGeodeticInverse();
        return geodeticComputation.getDistance();
    }

    /**
     * Counts matching points, walking seg1 forward from pos1 and seg2 from pos2 in the given
     * direction (1 or -1). The walk stops at the first mismatch or at either segment's end.
     */
    private int markSharedSegments(final PolygonInformation pi1,
                                   SegmentString seg1,
                                   int pos1,
                                   PolygonInformation pi2,
                                   SegmentString seg2,
                                   int pos2,
                                   int direction) {
        SegmentString sCommon1;
        int sharedCount = 0;
        for (int i = 0; pos1 + i < seg1.getLength(); ++i) {
            final IlvPoint pko1 = seg1.getPoint(pos1 + i);
            final int posi2 = pos2 + i * direction;
            if (posi2 < 0)
                break;
            if (posi2 >= seg2.getLength())
                break;
            final IlvPoint pko2 = seg2.getPoint(posi2);
            if (!pointsEqual(pko1, pko2))
                break;
            ++sharedCount;
        }
        // Shared all points of one of the side
        if (pos1 == 0 && pos2 == 0 && sharedCount == seg1.getLength() &&
                sharedCount == seg2.getLength()) {
            pi2.mergedInto = pi1;
            return sharedCount;
        }

        // we have shared segments. Split
        sCommon1 = splitSegment(pi1,
                                seg1,
                                pos1,
                                sharedCount,
                                null,
                                Boolean.TRUE);
        if (direction > 0) {
            splitSegment(pi2, seg2, pos2, sharedCount, sCommon1, Boolean.TRUE);
        } else {
            // Going backwards, the shared part of seg2 ends at pos2. For example, pos2=5 with 3
            // shared points covers indices 3..5, stored reversed.
            splitSegment(pi2, seg2, pos2 - sharedCount + 1, sharedCount, sCommon1, Boolean.FALSE);
        }
        return sharedCount;
    }

    /**
     * Builds the graphic representing the filtered polygon.
     * 
     * @param polygon
     *            index of the polygon.
     * @param sampleG
     *            a sample graphic.
     * @return IlvGraphic the filtered graphic representing the polygon.
     */
    public IlvGraphic makeGraphic(int polygon, IlvGraphic sampleG) {
        final PolygonInformation p = getPolygonInformation(polygon);
        return p.buildGraphic(sampleG);
    }

    /**
     * Replaces seg in pi1 by up to three pieces: before pos1, the shared part, and after it. The
     * outer pieces are added only when non-empty. For example, with start 100, length 10, pos1 3
     * and count 4, the pieces are [100,103[, [103,107[ and [107,110[.
     */
    private SegmentString splitSegment(PolygonInformation pi1,
                                       SegmentString seg,
                                       int pos1,
                                       int sharedCount,
                                       SegmentString outsideSegment2,
                                       Boolean orientation) {
        int segLoc = pi1.indexOfSegment(seg);
        SegmentString segmentInside = null;
        SegmentString segmentOutside1 = null;
        SegmentString segmentOutside2 = null;
        
        pi1.removeSegment(segLoc);
        if (pos1 > 0) {
            segmentOutside1 = new SegmentString(seg.getStart(), pos1);
            pi1.insertSegment(segLoc++, segmentOutside1, Boolean.TRUE);
            // segloc incremented
        }
        // When the other polygon's shared segment is given, that object is reused, so both
        // polygons simplify the common border once and identically. This polygon's own copy of
        // those points is no longer referenced.
        if (outsideSegment2 == null) {
            segmentInside = new SegmentString(seg.getStart()
                    + pos1, sharedCount);
        } else
            segmentInside = outsideSegment2;
        pi1.insertSegment(segLoc++, segmentInside, orientation);
        // segloc incremented
        if (seg.getLength() - pos1 - sharedCount > 0) {
            segmentOutside2 = new SegmentString(seg.getStart()
                    + pos1 + sharedCount, seg.getLength() - pos1
                    - sharedCount);
            pi1.insertSegment(segLoc++, segmentOutside2, Boolean.TRUE);
            // segloc incremented
        }
        return segmentInside;
    }

    protected boolean pointsEqual(final IlvPoint point1, final IlvPoint point2) {
        // Exact equality: points that differ only by rounding are not treated as shared.
        // Subclasses can override this to change what counts as shared.
        return point1.equals(point2);
    }

    /**
     * Returns the graphic corresponding to the unfiltered geometry of the polygon.
     * 
     * @param index
     *            Index of the polygon.
     * @return the graphic representing the unfiltered geometry of the polygon.
     */
    public IlvGraphic getOriginGraphic(int index) {
        final PolygonInformation p = getPolygonInformation(index);
        return p.getOriginGraphic();
    }

}
