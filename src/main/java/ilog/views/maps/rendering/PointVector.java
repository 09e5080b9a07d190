/*
 * Stores points in a growable array, starting at ten slots and doubling when full (10, 20, 40);
 * clear only resets the count, and toArray returns a copy of the first count entries.
 */
package ilog.views.maps.rendering;

import ilog.views.IlvPoint;

class PointVector {

    IlvPoint[] points;
    int count = 0;
    
    PointVector() {
	points = new IlvPoint[10];
    }

    void add(IlvPoint p) {
	int np = points.length;
	if (count >= np) {
	    IlvPoint[] old = points;
	    points = new IlvPoint[2*np];
	    System.arraycopy(old, 0, points, 0, np);
	}
	points[count++] = p;
    }

    void clear() {
	count = 0;
    }

    IlvPoint[] toArray() {
	IlvPoint[] p = new IlvPoint[count];
	System.arraycopy(points, 0, p, 0, count);
	return p;
    }

    int size() {
	return count;
    }
}
