package ilog.views.maps.grids;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.IlvUnit;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;

/**
 * A grid with latitude and longitude increasing on the screen Y and X axes.
 * <p>
 * This class implements the concepts defined in IlvAbstractBaseGrid to implement
 * a basic lat/lon grid.
 * By default, the grid covers the whole world, but it is possible to be more
 * specific by setting the numeric min/max values for latitude and longitude.
 */
public class IlvLatLonGrid
    extends IlvAbstractBaseGrid {

  public IlvLatLonGrid() {
    super();
    setName(IlvMapUtil.getString(IlvLatLonGrid.class, "IlvLatLonGrid.Name"));
  }

  /**
   * Creates an instance of this class from an input stream.
   * See the write method for a description of the fields read.
   */
  public IlvLatLonGrid(IlvInputStream stream) {
    // Each limit is read on its own; a missing field keeps its whole-world default.
    super();
    try {
      latMax = stream.readDouble("latMax");
    }
    catch (IlvReadFileException rf) {
    }
    try {
      latMin = stream.readDouble("latMin");
    }
    catch (IlvReadFileException rf) {
    }
    try {
      lonMax = stream.readDouble("lonMax");
    }
    catch (IlvReadFileException rf) {
    }
    try {
      lonMin = stream.readDouble("lonMin");
    }
    catch (IlvReadFileException rf) {
    }
  }

  /**
   * Writes the latitude and longitude limits of this grid to an output stream.
   */
  @Override
  public void write(IlvOutputStream stream)
      throws IOException {
    // Only the four limits are written, matching the fields the stream constructor reads.
    stream.write("latMax", latMax);
    stream.write("latMin", latMin);
    stream.write("lonMax", lonMax);
    stream.write("lonMin", lonMin);
  }

  private transient int firstRow, lastRow, firstCol, lastCol;
  private transient double latOrigin, latEnd, lonOrigin, lonEnd, gridStep;

  private void computeGridIndices() {
    // firstRow, lastRow, firstCol, lastCol begin at 0 (not 1)

    // Compute nb of rows & columns
    int nbCol = 0;
    int nbRow = 0;
    // Sub-lines are spaced at step / smoothness. The origin is snapped down and the end snapped up
    // to that spacing. Example in degrees: gridStep 5, lonMin -7, lonMax 12 gives lonOrigin -10,
    // lonEnd 15 and nbCol 5.
    gridStep = getStep() / getSmoothness();
    lonOrigin = Math.floor(getLonMin() / gridStep) * gridStep;
    lonEnd = Math.ceil(getLonMax() / gridStep) * gridStep;
    latOrigin = Math.floor(getLatMin() / gridStep) * gridStep;
    latEnd = Math.ceil(getLatMax() / gridStep) * gridStep;
    for (double x = lonOrigin; x < lonEnd; x += gridStep) {
      nbCol++;
    }
    for (double y = latOrigin; y < latEnd; y += gridStep) {
      nbRow++;
    }

    // Compute first/last row/col
    // (depending on what is visible in the view)
    IlvCoordinate center = getViewCenterCoordinate();
    // This is the index of the grid cell holding the view center, counted from the snapped origin.
    int centerCol = (int) Math
        .floor((center.x - lonOrigin) / gridStep);
    int centerRow = (int) Math
        .floor((center.y - latOrigin) / gridStep);
    boolean visible = false;
    firstRow = 0;
    lastRow = nbRow;
    firstCol = 0;
    lastCol = nbCol;

    // Rows are scanned upward from the center row. A row counts as visible if any of its
    // intersections lies in the view, searching right and then left of the center column. The
    // first invisible row becomes lastRow; if none is found, lastRow stays nbRow.
    for (int row = centerRow; row <= nbRow; row++) {
      visible = false;
      for (int col = centerCol; col <= nbCol; col++) {
        visible = checkPointInsideView(lonOrigin + gridStep * col,
                                       latOrigin + gridStep * row);
        if (visible)
          break;
      }
      if (!visible) {
        for (int col = centerCol; col >= 0; col--) {
          visible = checkPointInsideView(lonOrigin + gridStep * col,
                                         latOrigin + gridStep * row);
          if (visible)
            break;
        }
      }
      if (!visible) {
        lastRow = row;
        break;
      }
    }

    // The same scan runs downward to find firstRow, which stays 0 if every row is visible.
    for (int row = centerRow; row >= 0; row--) {
      visible = false;
      for (int col = centerCol; col <= nbCol; col++) {
        visible = checkPointInsideView(lonOrigin + gridStep * col,
                                       latOrigin + gridStep * row);
        if (visible)
          break;
      }
      if (!visible) {
        for (int col = centerCol; col >= 0; col--) {
          visible = checkPointInsideView(lonOrigin + gridStep * col,
                                         latOrigin + gridStep * row);
          if (visible)
            break;
        }
      }
      if (!visible) {
        firstRow = row;
        break;
      }
    }

    // The column scans mirror the row scans, searching up and then down the center row.
    for (int col = centerCol; col <= nbCol; col++) {
      visible = false;
      for (int row = centerRow; row <= nbRow; row++) {
        visible = checkPointInsideView(lonOrigin + gridStep * col,
                                       latOrigin + gridStep * row);
        if (visible)
          break;
      }
      if (!visible) {
        for (int row = centerRow; row >= 0; row--) {
          visible = checkPointInsideView(lonOrigin + gridStep * col,
                                         latOrigin + gridStep * row);
          if (visible)
            break;
        }
      }
      if (!visible) {
        lastCol = col;
        break;
      }
    }

    for (int col = centerCol; col >= 0; col--) {
      visible = false;
      for (int row = centerRow; row <= nbRow; row++) {
        visible = checkPointInsideView(lonOrigin + gridStep * col,
                                       latOrigin + gridStep * row);
        if (visible)
          break;
      }
      if (!visible) {
        for (int row = centerRow; row >= 0; row--) {
          visible = checkPointInsideView(lonOrigin + gridStep * col,
                                         latOrigin + gridStep * row);
          if (visible)
            break;
        }
      }
      if (!visible) {
        firstCol = col;
        break;
      }
    }
  }

  @Override
  public void updateViewParameters(IlvManagerView view) {
    super.updateViewParameters(view);
    // Scaling must run first because the step it sets feeds gridStep. The cached paths are dropped
    // so the polylines are rebuilt for the new view.
    automaticScaling();
    computeGridIndices();
    latPath = null;
    lonPath = null;
  }

  @Override
  public void paintGrid(Graphics2D g2d, IlvTransformer destTransformer) {
    // Only every smoothness-th sub-line, from the first multiple of the smoothness, is drawn; the
    // indices in between serve as vertices along each line.
    for (int row = (firstRow + getSmoothness() - 1) / getSmoothness() * getSmoothness(); row <= lastRow;
               row = row + getSmoothness()) {
      double lat = latOrigin + gridStep * row;
      if (lat > latEnd)
        lat = latEnd;

      drawLatLine(g2d, destTransformer, lat);
      drawLatPolyline(g2d, destTransformer, lat);
    }

    //Meridians
    for (int col = (firstCol + getSmoothness() - 1) / getSmoothness() * getSmoothness(); col <= lastCol;
               col = col + getSmoothness()) {
      double lon = lonOrigin + gridStep * col;
      if (lon > lonEnd)
        lon = lonEnd;

      drawLonLine(g2d, destTransformer, lon);
      drawLonPolyline(g2d, destTransformer, lon);
    }
  }

  // reuse objects to avoid allocation
  private transient IlvPoint currentPoint = new IlvPoint();
  private transient IlvPoint previousPoint = new IlvPoint();

  /**
   * Draws the meridian at the given longitude segment by segment, with its label.
   */
  private void drawLonLine(Graphics2D g2d,
                           IlvTransformer destTransformer,
                           double lon
      ) {
    // A NaN x marks a point as unset. A failed projection below sets the same marker.
    currentPoint.x = Float.NaN;
    previousPoint.x = Float.NaN;
    String label = IlvProjectionUtil.RadianToDMS(lon,
        false);
    // 'D' in the DMS text is replaced by the degree sign.
    label = label.replace('D', '\u00B0');

    for (int row = firstRow; row <= lastRow; row++) {
      double lat = latOrigin + gridStep * row;
      if (lat > latEnd)
        lat = latEnd;

      try {
        getGraphicFromLatLonCoordinate(lon, lat, previousPoint);
      }
      catch (IlvCoordinateTransformationException ex) {
        previousPoint.x = Float.NaN;
      }
      drawLine(g2d, destTransformer, currentPoint, previousPoint, label, false);
      // currentPoint takes the vertex just projected, so the next drawLine call gets it together
      // with the next one.
      currentPoint.move(previousPoint.x, previousPoint.y);
    }
    // A final call is made after the last vertex has been projected.
    drawLine(g2d, destTransformer, currentPoint, previousPoint, label, false);
  }

  private void drawLatLine(Graphics2D g2d,
                           IlvTransformer destTransformer,
                           double lat) {
    currentPoint.x = Float.NaN;
    previousPoint.x = Float.NaN;
    String label = IlvProjectionUtil.RadianToDMS(lat,
        true);
    label = label.replace('D', '\u00B0');

    for (int col = firstCol; col <= lastCol; col++) {
      double lon = lonOrigin + gridStep * col;
      if (lon > lonEnd)
        lon = lonEnd;
      try {
        getGraphicFromLatLonCoordinate(lon, lat, previousPoint);
      }
      catch (IlvCoordinateTransformationException ex) {
        previousPoint.x = Float.NaN;
      }
      drawLine(g2d, destTransformer, currentPoint, previousPoint, label, false);
      currentPoint.move(previousPoint.x, previousPoint.y);
    }
    drawLine(g2d, destTransformer, currentPoint, previousPoint, label, false);
  }

  // cache
  GeneralPath latPath;
  GeneralPath lonPath;
  double lastLon;
  double lastLat;

  /**
   * Draws the meridian at the given longitude as a polyline, reusing the
   * cached path when the longitude is unchanged.
   */
  public void drawLonPolyline(Graphics2D g2d,
                              IlvTransformer destTransformer,
                              double lon) {
    // Only one path is cached, so it is reused only when two consecutive calls use the same
    // longitude. The cache is cleared on every view update.
    if ((lon == lastLon) && (lonPath != null)) {
      g2d.draw(lonPath);
      return;
    }
    boolean firstPoint = true;
    lonPath = new GeneralPath();
    // A jump between consecutive projected vertices larger than half the sphere's semi-major axis
    // starts a new subpath instead of joining the two vertices.
    final double threshold = IlvEllipsoid.SPHERE.getA() / 2d;

    // Distances are in the unit of the target system's first axis and are converted with toKernel
    // before being compared with the threshold.
    IlvUnit unit = getCoordinateTransformation().getTargetCS().getUnit(0);

    for (int row = firstRow; row <= lastRow; row++) {
      double lat = latOrigin + gridStep * row;
      if (lat > latEnd)
        lat = latEnd;

      try {
        getGraphicFromLatLonCoordinate(lon, lat, currentPoint);
        if (row > firstRow) {
          double delta = previousPoint.distance(currentPoint);
          double deltaMeters = unit.toKernel(delta);
          if (deltaMeters > threshold)
            firstPoint = true;
        }
      }
      catch (IlvCoordinateTransformationException ex) {
        // A point that cannot be projected breaks the path, and previousPoint keeps the last good
        // vertex.
        firstPoint = true;
        continue;
      }

      previousPoint.setLocation(currentPoint);
      tmp1.setLocation(currentPoint);
      destTransformer.applyFloor(tmp1);
      if (firstPoint) {
        lonPath.moveTo(tmp1.x, tmp1.y);
      }
      else {
        lonPath.lineTo(tmp1.x, tmp1.y);
      }
      firstPoint = false;
    }
    // The longitude is recorded only after the path has been fully rebuilt.
    lastLon = lon;
    g2d.draw(lonPath);
  }

  /**
   * Draws the parallel at the given latitude as a polyline, reusing the
   * cached path when the latitude is unchanged.
   */
  public void drawLatPolyline(Graphics2D g2d,
                              IlvTransformer destTransformer,
                              double lat) {
    if ((lat == lastLat) && (latPath != null)) {
      g2d.draw(latPath);
      return;
    }
    boolean firstPoint = true;
    final double threshold = IlvEllipsoid.SPHERE.getA() / 2d;

    IlvUnit unit = getCoordinateTransformation().getTargetCS().getUnit(0);

    latPath = new GeneralPath();

    for (int col = firstCol; col <= lastCol; col++) {
      double lon = lonOrigin + gridStep * col;
      if (lon > lonEnd)
        lon = lonEnd;

      try {
        getGraphicFromLatLonCoordinate(lon, lat, currentPoint);
        if (col > firstCol) {
          double delta = previousPoint.distance(currentPoint);
          double deltaMeters = unit.toKernel(delta);
          if (deltaMeters > threshold)
            firstPoint = true;
        }
      }
      catch (IlvCoordinateTransformationException ex) {
        firstPoint = true;
        continue;
      }

      previousPoint.setLocation(currentPoint);
      tmp1.setLocation(currentPoint);
      destTransformer.applyFloor(tmp1);
      if (firstPoint) {
        latPath.moveTo(tmp1.x, tmp1.y);
      }
      else {
        latPath.lineTo(tmp1.x, tmp1.y);
      }
      firstPoint = false;
    }
    lastLat = lat;
    g2d.draw(latPath);
  }

  /**
   * The defaults cover the whole world, in radians.
   */
  private double latMax = Math
      .toRadians(90d);
  private double latMin = -Math
      .toRadians(90d);
  private double lonMax = Math
      .toRadians(180d);
  private double lonMin = -Math
      .toRadians(180d);

  /**
   * Sets the maximum latitude (in radians) for the grid to lie on.
   */
  public void setLatMax(double latMax) {
    this.latMax = latMax;
  }

  /**
   * Sets The minimum latitude (in radians) for the grid to lie on.
   */
  public void setLatMin(double latMin) {
    this.latMin = latMin;
  }

  /**
   * Sets the maximum longitude (in radians) for the grid to lie on.
   */
  public void setLonMax(double lonMax) {
    this.lonMax = lonMax;
  }

  /**
   * Sets the minimum longitude (in radians) for the grid to lie on.
   */
  public void setLonMin(double lonMin) {
    this.lonMin = lonMin;
  }

  private IlvCoordinate getViewCenterCoordinate() {
    try {
      // When the view center cannot be transformed, the center of the lat/lon limits is used
      // instead.
      IlvCoordinate center = getLatLonFromAwtCoordinates((int) visibleRect.getCenterX(),
          (int) visibleRect.getCenterY());
      return center;
    }
    catch (IlvCoordinateTransformationException ex) {
      IlvCoordinate center = new IlvCoordinate((getLonMin() + getLonMax()) / 2.,
                                                 (getLatMin() + getLatMax()) / 2.);
      return center;
    }
  }

  protected void automaticScaling() {
    if (!isAutoScaled())
      return;
    // The step is picked in degrees, and each pass moves one decade finer. Example: at scale
    // 3,000,000 the first pass gives 2 and the factor becomes 10; the second pass gives 1 and
    // stops. At 30,000,000 the step is 10; at 60,000,000 or more it stays 20.
    double scaleFactor = 1.;
    double appliedStep = 20;
    double vs = getViewScale();
    while (true) {
      if (vs < 50000000. / scaleFactor) {
        appliedStep = 10. / scaleFactor;
      }
      if (vs < 20000000. / scaleFactor) {
        appliedStep = 5. / scaleFactor;
      }
      if (vs < 10000000. / scaleFactor) {
        appliedStep = 2. / scaleFactor;
        scaleFactor *= 10.;
      }
      else {
        break;
      }
    }

    setStep(Math.toRadians(appliedStep));
  }

  /**
   * Returns the maximum latitude (in radians) for the grid.
   */
  public double getLatMax() {
    return latMax;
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
   * Returns the minimum longitude (in radians) for the grid.
   */
  public double getLonMin() {
    return lonMin;
  }
}
