package ilog.views.maps.grids;

import ilog.views.io.IlvPersistentObject;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvToleranceConditionException;
import ilog.views.maps.projection.IlvUnsupportedProjectionFeature;

import java.awt.geom.Rectangle2D;

/**
 * A base class for defining a grid zone looking like a rectangle in geographic coordinates.
 */
public abstract class IlvLatLonRectangleGridZone implements
    IlvPersistentObject, IlvGridZone {

  private double latMin;
  private double latMax;
  private double lonMin;
  private double lonMax;

  /**
   * Sets the maximum latitude (in radians) for the grid to lie on.
   */
  protected void setLatMax(double latMax) {
    this.latMax = latMax;
  }

  /**
   * Sets The minimum latitude (in radians) for the grid to lie on.
   */
  protected void setLatMin(double latMin) {
    this.latMin = latMin;
  }

  /**
   * Sets the maximum longitude (in radians) for the grid to lie on.
   */
  protected void setLonMax(double lonMax) {
    this.lonMax = lonMax;
  }

  /**
   * Sets the minimum longitude (in radians) for the grid to lie on.
   */
  protected void setLonMin(double lonMin) {
    this.lonMin = lonMin;
  }

  /**
   * @see ilog.views.maps.grids.IlvGridZone#computeXYBounds()
   */
  public Rectangle2D.Double computeXYBounds() {
    // Corners and edge midpoints are sampled because projected edges need not be straight. Eight
    // points are projected, but not the center.
    // A NaN x marks the rectangle as empty until the first point is projected.
    Rectangle2D.Double xyBounds = new Rectangle2D.Double(Double.NaN,0,0,0);
    includeProjectedPoint(xyBounds, getLonMin(), getLatMin());
    includeProjectedPoint(xyBounds, getLonMin(), getLatMed());
    includeProjectedPoint(xyBounds, getLonMin(), getLatMax());
    includeProjectedPoint(xyBounds, getLonMax(), getLatMin());
    includeProjectedPoint(xyBounds, getLonMax(), getLatMed());
    includeProjectedPoint(xyBounds, getLonMax(), getLatMax());
    includeProjectedPoint(xyBounds, getLonMed(), getLatMin());
    includeProjectedPoint(xyBounds, getLonMed(), getLatMax());
    if (Double.isNaN(xyBounds.x))
      xyBounds.setRect(0, 0, 0, 0);
    return xyBounds;
  }

  private void includeProjectedPoint(Rectangle2D.Double xyBounds, double lonRadian,
      double latRadian) {
    IlvCoordinate cpt = new IlvCoordinate(lonRadian, latRadian);
    // Points the projection rejects are skipped. If all of them fail, the result stays (0, 0, 0,
    // 0).
    try {
      getProjection().forward(cpt);
      if (Double.isNaN(xyBounds.x))
        // adding to the initial empty rectangle would also include the origin
        xyBounds.setRect(cpt.x, cpt.y, 0.0D, 0.0D);
      else
        xyBounds.add(cpt.x, cpt.y);
    }
    catch (IlvToleranceConditionException ex) {
      // Cannot project this point, so simply skip it
    }
    catch (IlvUnsupportedProjectionFeature ex) {
      // Cannot project this point, so simply skip it
    }

  }

  /**
   * Returns the maximum latitude (in radians) for the grid.
   */
  public double getLatMax() {
    return latMax;
  }

  /**
   * Returns the median latitude (in radians) for the grid.
   */
  public double getLatMed() {
    // This is the arithmetic mean of the limits, e.g. -10° and 30° give 10°.
    return (latMax + latMin) / 2.;
  }

  /**
   * Returns the minimum latitude (in radians) for the grid.
   */
  public double getLatMin() {
    return latMin;
  }

  /**
   * Returns the maximum longitude (in radians) for the grid.
   */
  public double getLonMax() {
    return lonMax;
  }

  /**
   * Returns the median longitude (in radians) for the grid.
   */
  public double getLonMed() {
    return (lonMax + lonMin) / 2.;
  }

  /**
   * Returns the minimum longitude (in radians) for the grid.
   */
  public double getLonMin() {
    return lonMin;
  }

  /**
   * Returns the projection object of this zone.
   */
  abstract public IlvProjection getProjection();

}
