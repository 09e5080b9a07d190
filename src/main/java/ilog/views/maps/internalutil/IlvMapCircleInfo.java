/*
 * Finds the circle through three points by intersecting the perpendicular bisectors, storing the
 * center, the squared radius and a clockwise flag from the sign of the determinant. Nearly
 * collinear points leave valid false and the other fields unchanged.
 */
package ilog.views.maps.internalutil;

public class IlvMapCircleInfo {
  
  public double radius2;
  public boolean clockwise;
  public double centerX;
  public double centerY;
  public boolean valid;

  public final void makeCircle(double x1, double y1,
                               double x2, double y2,
                               double x3, double y3) {
    // vector from point 1 to point 2
    double ax = x2 - x1;
    double ay = y2 - y1;
    // vector from point 1 to point 3
    double bx = x3 - x1;
    double by = y3 - y1;
    double c1 = ax*(x1+x2) + ay*(y1+y2);
    double c2 = bx*(x1+x3) + by*(y1+y3);
    // d is twice the cross product of the two vectors. Example: (0,0),(1,0),(0,1) gives c1=1,
    // c2=1, d=2, center (0.5,0.5), radius2=0.5, clockwise true.
    double d = 2.0 * (ax*(y3-y2) - ay*(x3-x2));
    if (Math.abs(d) < 1e-10) {
      valid = false;
      return;
    }
    valid = true;
    if (d>0) {
      clockwise = true;
    } else {
      clockwise = false;
    }
    double cx = (by*c1 - ay*c2)/d;
    double cy = (ax*c2 - bx*c1)/d;
    centerX  = cx;
    centerY  = cy;
    radius2  = (x1-cx)*(x1-cx) + (y1-cy)*(y1-cy);
  }
}
