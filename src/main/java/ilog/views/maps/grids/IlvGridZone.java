package ilog.views.maps.grids;

import ilog.views.io.IlvPersistentObject;
import ilog.views.maps.projection.IlvProjection;

import java.awt.geom.Rectangle2D;

/**
 * A zone of grids.
 * <p>
 * An interface for objects that define grids to be shown in a given
 * map projection.
 */
public interface IlvGridZone
    extends IlvPersistentObject {

  /**
   * Returns the projection object of this zone.
   */
  IlvProjection getProjection();

  /**
   * Computes the bounding box in cartesian coordinates of the sub-grids.
   *
   * @return the bounding box (in cartesian coordinates) corresponding to this grid zone
   */
  Rectangle2D.Double computeXYBounds();

  /**
   * Retrieves the sub-grid identification of the point at the given
   * geographic coordinates.
   */
  String getSubgridIdentification(double longitude, double latitude);

}
