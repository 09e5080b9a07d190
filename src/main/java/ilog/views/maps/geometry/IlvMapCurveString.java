/*
 * Holds an ordered chain of segments in a vector and presents them as one curve. joinSegment links
 * each appended segment to the end of the previous one. The start and end accessors act on the
 * first and last segments. Intersection counts and bounds are combined over all segments.
 */
package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

public class IlvMapCurveString extends IlvMapSegmentString
{
    private Vector segments = new Vector(0, 0);

    public int getSegmentCount() {
        return segments.size();
    }
    public IlvMapSegment getSegment(int i) {
        return (IlvMapSegment)segments.elementAt(i);
    }
    public void removeAll() {
        segments.setSize(0);
    }

    public void joinSegment(IlvMapSegment s) {
        // The new segment's start is set to the last segment's end point so the chain stays
        // connected; the first segment keeps its own start.
        if (getSegmentCount() > 0)
            s.setStartPoint(((IlvMapSegment)segments.lastElement()).getEndPoint());
        segments.addElement(s);
    }

    public IlvCoordinate getStartPoint() {
        // On an empty string firstElement throws NoSuchElementException, and lastElement does the
        // same in the other three end-point methods.
        IlvMapSegment s = (IlvMapSegment)segments.firstElement();
        return s.getStartPoint();
    }
    public IlvCoordinate getEndPoint() {
        IlvMapSegment s = (IlvMapSegment)segments.lastElement();
        return s.getEndPoint();
    }
    public void setStartPoint(IlvCoordinate point) {
        IlvMapSegment s = (IlvMapSegment)segments.firstElement();
        s.setStartPoint(point);
    }
    public void setEndPoint(IlvCoordinate point) {
        IlvMapSegment s = (IlvMapSegment)segments.lastElement();
        s.setEndPoint(point);
    }

    public int getHorizontalIntersectionCount(IlvCoordinate point) {
        int cnt = 0;
        int n = segments.size();
        for (int i = 0; i < n; i++) {
            IlvMapSegment segment = (IlvMapSegment)segments.elementAt(i);
            cnt += segment.getHorizontalIntersectionCount(point);
        }
        return cnt;
    }

    public Rectangle2D getBounds(Rectangle2D bounds) {
        if (bounds == null) {
            bounds = new Rectangle2D.Double();
        }
        int n = segments.size();
        if (n > 0) {
            Rectangle2D rect = new Rectangle2D.Double();
            ((IlvMapSegment)segments.firstElement()).getBounds(bounds);
            for (int i = 1; i < n; i++) {
                IlvMapSegment segment = (IlvMapSegment)segments.elementAt(i);
                bounds.add(segment.getBounds(rect));
            }
        } else {
            bounds.setFrame(0, 0, 0, 0);
        }
        return bounds;
    }
}
