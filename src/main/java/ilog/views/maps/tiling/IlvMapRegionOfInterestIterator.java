package ilog.views.maps.tiling;

import ilog.views.maps.IlvMapReusableFeatureIterator;

import java.awt.geom.Rectangle2D;

/**
 * A feature iterator limited to a region of interest: after
 * {@link #restart()}, it returns only the features meeting that region. A
 * tile loader sets the region to the area of each tile it loads.
 */
public interface IlvMapRegionOfInterestIterator extends IlvMapReusableFeatureIterator {
    /**
     * Sets the region whose features are returned from the next
     * <code>restart()</code>, in the coordinate system of the iterator (y up);
     * null means all the features.
     */
    void setRegionOfInterest(Rectangle2D region);
}
