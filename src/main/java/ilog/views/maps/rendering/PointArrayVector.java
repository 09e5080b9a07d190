/*
 * Collects points into a growable list of PointVector segments, then turns each used segment into
 * an IlvPointArray. Callers must call addVector before addPoint, since currentIndex starts at -1
 * and addPoint writes to the current segment; clear resets the index and the counts so the object
 * can be reused.
 */
package ilog.views.maps.rendering;

import ilog.views.IlvPoint;
import ilog.views.graphic.IlvPointArray;

class PointArrayVector {

    PointVector[] pointVectors;
    int currentIndex = -1;
    
    PointArrayVector() {
	pointVectors = new PointVector[1];
	pointVectors[0] = new PointVector();
    }

    void addVector() {
	// prepare a new vector
	int length = pointVectors.length;
	currentIndex++;
	if (currentIndex >= length) {
	    PointVector[] old = pointVectors;
	    // Grows the slot array to 2n+1, for example from 1 to 3 to 7 slots, copying the existing
	    // segments over.
	    PointVector[] newpv = new PointVector[2*length+1];
	    System.arraycopy(old, 0, newpv, 0, length);
	    pointVectors = newpv;
	}
	// create a new vector array at last index
	pointVectors[currentIndex] = new PointVector();
    }

    void addPoint(IlvPoint p) {
	pointVectors[currentIndex].add(p);
    }

    int getVectorCount() {
	return currentIndex+1;
    }

    void clear() {
	for (int i = 0; i <= currentIndex; i++) {
	    pointVectors[i].clear();
	}
	currentIndex = -1;
    }
 
    // Converts each used vector into a point array.
    IlvPointArray[] toPointArrays() {
	int vcount = currentIndex + 1;
	PointVector[] pvecs = pointVectors;
	IlvPointArray[] parrays = new IlvPointArray[vcount];
	for (int i = 0; i < vcount; i++) {
	    parrays[i] = new IlvPointArray();
	    parrays[i].setPoints(pvecs[i].toArray(), false);
        }
	return parrays;
    }
    
     /**
      * Always reads slot 0, which the constructor fills, so it returns an empty array before any
      * point is added or right after clear.
      */
     IlvPoint[] getFirstPoints() {
         return pointVectors[0].toArray();
    }
}
