package ilog.views.maps.raster;

import ilog.views.maps.geometry.IlvMapImage;

import java.awt.geom.Point2D;

/**
 * <code>IlvMapRasterGeometry</code>, an extension of 
 * <code>ilog.views.maps.geometry.IlvMapImage</code>, 
 * adds two projected points and the tile loader of the image.
 */
public class IlvMapRasterGeometry extends IlvMapImage {
  /**
   * Public fields set directly by callers. Nothing here initializes them, so they start null.
   */
  public Point2D.Double projectedP1 ;
  public Point2D.Double projectedP2 ;
  public IlvRasterTileLoader loader ;
}
