package ilog.views.maps.internalutil;

import ilog.views.IlvPoint;

/**
 * Describes a circular arc through three points. Angles are in radians, and y grows downward, so
 * points are center + r*cos and center - r*sin.
 */
public class IlvMapArcInfo {

  
  
  public double radius; //to get the coordinates of the arc 
  public double start; // start angle 
  public double middle; //middle between start and end angle 
  public double end; // end angle 

  public IlvMapCircleInfo circleInfo; // To identify the circle to which we want to find an arc.
  /**
   * PI gives 180.
   */
  public static double ToDegrees(double val) {
    return (val * 180 / Math.PI);
  }

  public static double ToRadians(double val) {
    return (val * Math.PI / 180);
  }

  public IlvMapArcInfo() {
    circleInfo  = new IlvMapCircleInfo();

  }

  /**
   * Needs radius and circleInfo set first. acos yields 0..PI, and points below the center are
   * reflected to 2*PI - angle. A point straight below therefore gives 3*PI/2.
   */
  void computeAngles(double x1,double y1,double x2,double y2,double x3,double y3)
  {
    //Starting point
    double m_cx=circleInfo.centerX;
    double m_cy=circleInfo.centerY;
    double angle=Math.acos((x1-m_cx)/radius);
    if(y1>m_cy)angle+=2*(Math.PI-angle);
    start=angle;
    angle=Math.acos((x2-m_cx)/radius);
    if(y2>m_cy)angle+=2*(Math.PI-angle);
    // Clockwise arcs are kept at angles no greater than start, counterclockwise arcs at angles no
    // less, so the angles run in the arc's direction.
    if(circleInfo.clockwise){
      while(angle>start)angle-=2*Math.PI;
    }
    else {
      while(angle<start)angle+=2*Math.PI;
    }

    middle=angle;

    angle=Math.acos((x3-m_cx)/radius);
    if(y3>m_cy)angle+=2*(Math.PI-angle);
    if(circleInfo.clockwise){
      while(angle>middle)angle-=2*Math.PI;
    }
    else {
      while(angle<start)angle+=2*Math.PI;
    }
    end=angle;
  }
  

  // IlvPoint pool for arc conversion.
  public IlvPoint[] poolOfPoints = null;

  public int poolCount;

  public IlvPoint[] computeArcPoints(double x1,double y1,double x2,double y2,double x3,double y3,double stepangle) {
    circleInfo.makeCircle(x1, y1, x2, y2, x3, y3);
    // For collinear points the result is just the third point, with poolCount 1.
    if (!circleInfo.valid) // if circleInfo.makeCircle fail
    {
      // make sure our pool is large enough to hold 1 point    
      if (poolOfPoints == null || 1 > poolOfPoints.length) {
        poolOfPoints= new IlvPoint[1];
         poolOfPoints[0] = new IlvPoint();
        
      }
      poolOfPoints[0].x = (float) x3;
      poolOfPoints[0].y = (float) y3;
      poolCount = 1;
      return poolOfPoints;
    }
    radius=Math.sqrt(circleInfo.radius2);
    computeAngles(x1,y1,x2,y2,x3,y3);
    double total_angle=Math.abs(end-start);
    // The 2 covers the final end point and a partial last step. A sweep of PI/2 with a step of 0.1
    // gives 15 + 2 = 17.
    int nb_points_in_arc= (int)(total_angle/stepangle)+2;
  
    // make sure our pool is large enough to hold all points of the arc
    if (poolOfPoints == null || nb_points_in_arc > poolOfPoints.length)
    {
        poolOfPoints= new IlvPoint[nb_points_in_arc];
        for (int i = 0; i < nb_points_in_arc;i++)
        {
          poolOfPoints[i]= new IlvPoint();
        }
    }
    double angle;
    int i=0;
    double cosr;
    double sinr;
    double mcx=circleInfo.centerX; 
    double mcy=circleInfo.centerY; 
    if(circleInfo.clockwise){
      // The start point is not emitted; the end point is appended after the loop.
      for( angle=start-stepangle;angle>end;angle-=stepangle,i++){
        cosr=Math.cos(angle);
        sinr=Math.sin(angle);
        double x=mcx+radius*cosr;
        double y=mcy-radius*sinr;
        poolOfPoints[i].move((float)x,(float)y);
      }
    }
    else {
      for( angle=start+stepangle;angle<end;angle+=stepangle,i++){
        cosr=Math.cos(angle);
        sinr=Math.sin(angle);
        double x=mcx+radius*cosr;
        double y=mcy-radius*sinr;
        poolOfPoints[i].move((float)x,(float)y);
      }
    }
    double x=mcx+radius*Math.cos(end);
    double y=mcy-radius*Math.sin(end);
    poolOfPoints[i].move((float)x,(float)y);
    i++;
    poolCount=i;
    return poolOfPoints;

  }
  /**
   * Builds cubic Bezier control points from the radius and angles of the last makeArc or
   * computeArcPoints call. Returns null when the radius is below 1e-10.
   */
  public IlvPoint[] computeArcControlPoints(){
    double left = circleInfo.centerX - radius;
    double top = circleInfo.centerY - radius;

    final double TWOPI = 2*Math.PI;
    if (radius<1e-10) return null;
    double rx = radius, ry = radius;

    double total_angle  = end - start;
    // A negative sweep is turned into a positive one starting at end, so the arc is always traced
    // with increasing angle. This rewrites the start field.
    if(total_angle < 0){
      start +=total_angle;
      total_angle = -total_angle;

    }
    
    double seg_angle;
    int i, segments;
    // normalize angle
    while (  total_angle > TWOPI ) total_angle -= TWOPI;
    

    while (start < 0.0) start += TWOPI;    // Positive side
    while (start >= TWOPI) start -= TWOPI;

    // compute the number of 90 degree segments and a tempangle
    double tempangle = total_angle;
    // Each quarter turn adds 3 points after the start point. A sweep of 3*PI/4 gives 2 segments,
    // so 7 points.
    for (segments = 1; tempangle > 0; segments +=3, tempangle -= Math.PI/2);

    // Alloc points
    if (poolOfPoints == null || segments > poolOfPoints.length)
    {
        poolOfPoints= new IlvPoint[segments];
        for (i = 0; i < segments;i++)
        {
            poolOfPoints[i]= new IlvPoint();
        }
    }
    poolCount=segments;
    i = 1;
    tempangle = total_angle;
    double startangle = start;
    // fill the polygon
    poolOfPoints[0].move((float)(left + rx +  radius * Math.cos(startangle)), (float)(top + ry -  radius * Math.sin(startangle)));

    while (tempangle > 0)
      {
        i+=3;

        // A full segment spans a quarter turn; the last one takes the remainder.
        seg_angle = (tempangle > Math.PI/2)?1.57079632675:tempangle;
        tempangle -= Math.PI/2;

        double s0 =  Math.sin(startangle);   // Sin(alpha)
        double c0 =  Math.cos(startangle);   // Cos(alpha)
        double s1 =  Math.sin(seg_angle);   // Sin(beta)
        double c1 =  Math.cos(seg_angle);   // Cos(beta)

        // length of the tangent offset of the bezier control points
        double xc = -radius * seg_angle * 0.3514141143;
        // x2, y2 is the end point of the segment, before rotation by alpha
        // x1, y1 is the control point next to the end point
        double x2 = radius * c1;
        // These are the segment end relative to the center, before rotation by startangle.
        double y2 = -radius * s1;
        double x1 = x2 - xc * s1;
        double y1 = y2 - xc * c1;

        double cx = left + rx;
        double cy = top + ry;

        // first control point, next to the start point
        double x0 = cx + radius * c0 + xc * s0;
        double y0 = cy + xc * c0 - radius * s0;

        poolOfPoints[i-3].move((float) x0, (float) y0);
        // These rotate the end and control points by startangle back into view coordinates.
        poolOfPoints[i-2].move((float) (cx + x1 * c0 + y1 * s0), (float) (cy + y1 * c0 - x1 * s0));
        poolOfPoints[i-1].move((float) (cx + x2 * c0 + y2 * s0), (float) (cy + y2 * c0 - x2 * s0));

        // advance total angle
        startangle += Math.PI/2;
      }
      return poolOfPoints;
  }

  

  /**
   * Returns false for collinear points. Otherwise it sets radius and the angles used by
   * computeArcControlPoints.
   */
  public boolean makeArc(double x1,double y1,double x2,double y2,double x3,double y3)
  {
    circleInfo.makeCircle(x1, y1, x2, y2, x3, y3);
    if(!circleInfo.valid){
      return false;
    }
    radius=Math.sqrt(circleInfo.radius2);
    computeAngles(x1,y1,x2,y2,x3,y3);
    return true;
  }
}
