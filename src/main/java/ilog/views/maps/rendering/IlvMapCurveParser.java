package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.geometry.IlvMapArcSegment;
import ilog.views.maps.geometry.IlvMapArcString;
import ilog.views.maps.geometry.IlvMapBezierSegment;
import ilog.views.maps.geometry.IlvMapBezierString;
import ilog.views.maps.geometry.IlvMapCircle;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapCurveString;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapLinearSegment;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapSegment;
import ilog.views.maps.internalutil.IlvMapArcInfo;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

/**
 * This class is used to define a transformer of map curves into graphic objects.
 */
abstract class IlvMapCurveParser {
	// Initialization and transformation
	IlvCoordinateSystem sourceCS;
	IlvCoordinateSystem targetCS;
	protected IlvCoordinateTransformation _transform;

	/**
	 * Equals 1/sqrt(2), so radius times it gives the offset of the 45 degree point of a circle:
	 * for r = 10, dx is about 7.071, and 7.071² + 7.071² ≈ 100.
	 */
	final static double ONE_OVER_SQRT2 = 0.70710678118654757;
	protected IlvMapArcInfo _arcInfo = null;
	/**
	 * Maximum deviation passed to the arc and Bezier point computations of the polyline parser.
	 */
	double flatnessTolerance = 0.1;
	

	/**
	 * Creates a new parser with the specified transformer.
	 * @param t the transformer used to transform coordinates.
	 */
	IlvMapCurveParser(IlvCoordinateTransformation t) {
		setTransformation(t);
	}

	/**
	 * Creates a parser.
	 * Set the {@code use_path_method} parameter to {@code true}
	 * if you want the graphic objects created by the parser to be
	 * Java 2D paths instead of polylines and graphic paths.
	 * 
	 * @param t the transformer used to transform coordinates.
	 * @param use_path_method indicates whether or not to use paths.
	 * 
	 * @return the new parser.
	 */
	static IlvMapCurveParser create(IlvCoordinateTransformation t,
			boolean use_path_method) 
	{
		if (use_path_method)
			return new IlvMapCurveParser2(t);
		else 
			return new IlvMapCurveParser1(t);
	}
	
	/**
	 * Sets the transformation between SpatialReference objects to be used by the
	 * parser of map geometries. This transformation is used internally by the
	 * parser to transform geometries from <I>sourceCS</I> object to <I>targetCS</I>
	 * object. These SpatialReference objects are retrieved from this <CODE>transformation</CODE>
	 * parameter.
	 * @param t the transformation between spatial reference systems.
	 */
	void setTransformation(IlvCoordinateTransformation t) {
		// A null transformation leaves sourceCS and targetCS as they were, so getTransformation
		// may later build a new one from the previous systems.
		_transform = t;
		if (t != null) {
			sourceCS = t.getSourceCS();
			targetCS = t.getTargetCS();
		}
	}

	/**
	 * Retrieves the transformation between SpatialReference objects that is
	 * associated to the parser.
	 * @return the coordinate transformation that is associated to the parser.
	 */
	IlvCoordinateTransformation getTransformation() {
		// Built lazily from the two systems and cached in _transform. With no transformation and
		// not both systems, callers get null and coordinates pass through untransformed.
		if (_transform != null)
			return _transform;

		if (sourceCS != null && targetCS != null) {
			_transform =
				IlvCoordinateTransformation.CreateTransformation(sourceCS, targetCS);
			return _transform;
		}
		return null;
	}

	IlvPoint toPoint(IlvCoordinate map_point) throws IlvCoordinateTransformationException {
		IlvPoint p = new IlvPoint();
		transformInto(map_point, p);
		return p;
	}

	void transformInto(IlvCoordinate mapPoint, IlvPoint viewsPoint) 
					throws IlvCoordinateTransformationException
	{
		IlvCoordinateTransformation tr = getTransformation();
		if (tr != null) {
			// Transforms into a double precision temporary, since IlvPoint holds floats; narrowing
			// happens only when copying the result.
			IlvCoordinate tmp = new IlvCoordinate();
			tr.transform(mapPoint, tmp);
			viewsPoint.x = (float) tmp.x;
			// Invert Y  because in Java 2D y is converted 
			// to -y by this class
			viewsPoint.y = -(float) tmp.y; 
		} else {
			// Without a transformation, map coordinates serve as view coordinates, only narrowed
			// to float and with y negated.
			viewsPoint.x = (float) mapPoint.x;
			// Invert Y  because in Java 2D y is converted 
			// to -y by this class
			viewsPoint.y = -(float) mapPoint.y; 
		}
	}

	abstract IlvGraphic createLineGraphic(IlvMapLineRenderingStyle style);
	abstract IlvGraphic createAreaGraphic(IlvMapAreaRenderingStyle style);

	abstract void processSegment(IlvMapSegment seg) throws IlvCoordinateTransformationException;

	abstract void processLinearSegment(IlvMapLinearSegment seg) throws IlvCoordinateTransformationException;

	abstract void processArcSegment(IlvMapArcSegment seg) throws IlvCoordinateTransformationException;

	abstract void processBezierSegment(IlvMapBezierSegment seg) throws IlvCoordinateTransformationException;

	void processLineString(IlvMapLineString seg) throws IlvCoordinateTransformationException {
		int cnt = seg.getSegmentCount();
		for (int i = 0; i < cnt; i++) {
			IlvMapLinearSegment linearSegment = seg.getLinearSegment(i);
			processLinearSegment(linearSegment);
		}
	}

	void processArcString(IlvMapArcString seg) throws IlvCoordinateTransformationException {
		int cnt = seg.getSegmentCount();
		for (int i = 0; i < cnt; i++) {
			IlvMapArcSegment arcSegment = seg.getArcSegment(i);
			processArcSegment(arcSegment);
		}
	}

	void processCurveString(IlvMapCurveString seg) throws IlvCoordinateTransformationException {
		int cnt = seg.getSegmentCount();
		for (int i = 0; i < cnt; i++) {
			IlvMapSegment mapSegment = seg.getSegment(i);
			dispatchSegment(mapSegment);
		}
	}

	void processBezierString(IlvMapBezierString seg) throws IlvCoordinateTransformationException {
		int cnt = seg.getSegmentCount();
		for (int i = 0; i < cnt; i++) {
			IlvMapBezierSegment bs = seg.getBezierSegment(i);
			processBezierSegment(bs);
		}
	}

	/**
	 * Members of a curve string come through here without processSegment, so they continue from
	 * the current point instead of starting a new run. Any other segment type throws.
	 */
	void dispatchSegment(IlvMapSegment mapSegment) throws IlvCoordinateTransformationException {
		if (mapSegment instanceof IlvMapLinearSegment) {
			processLinearSegment((IlvMapLinearSegment) mapSegment);
		} else if (mapSegment instanceof IlvMapArcSegment) {
			processArcSegment((IlvMapArcSegment) mapSegment);
		} else if (mapSegment instanceof IlvMapLineString) {
			processLineString((IlvMapLineString) mapSegment);
		} else if (mapSegment instanceof IlvMapArcString) {
			processArcString((IlvMapArcString) mapSegment);
		} else if (mapSegment instanceof IlvMapCurveString) {
			processCurveString((IlvMapCurveString) mapSegment);
		} else if (mapSegment instanceof IlvMapBezierSegment) {
			processBezierSegment((IlvMapBezierSegment) mapSegment);
		} else if (mapSegment instanceof IlvMapBezierString) {
			processBezierString((IlvMapBezierString) mapSegment);
		} else {
			throw new IllegalArgumentException("Not an IlvMapSegment");
		}
	}

	/**
	 * A null curve is ignored; any type other than circle, segment or multi-curve throws.
	 */
	void processCurve(IlvMapCurve curve) throws IlvCoordinateTransformationException {
		if (curve instanceof IlvMapCircle) {
			IlvMapCircle circle = (IlvMapCircle) curve;
			processCircle(circle);
		} else if (curve instanceof IlvMapSegment) {
			IlvMapSegment seg = (IlvMapSegment) curve;
			// Must run before dispatchSegment: it opens a new run at the start point and sets the
			// current point that arcs and Beziers start from.
			processSegment(seg);
			dispatchSegment(seg);
		} else if (curve instanceof IlvMapMultiCurve) {
			IlvMapMultiCurve mc = (IlvMapMultiCurve) curve;
			processMultiCurve(mc);
		} else if (curve != null) {
			throw new IllegalArgumentException(
				"Not an IlvMapCurve : " + curve.getClass()
			);
		}
	}

	void processCircle(IlvMapCircle c) throws IlvCoordinateTransformationException {
		// Arcs run from the leftmost point (cx - r, cy) through the top, right and bottom points
		// back to it, each passing through the 45 degree point between its ends.
		double dx = c.getRadius() * ONE_OVER_SQRT2;

		IlvCoordinate startPoint =
			new IlvCoordinate(c.getCenter().x - c.getRadius(), c.getCenter().y);
		IlvCoordinate intermediatePoint =
			new IlvCoordinate(c.getCenter().x - dx, c.getCenter().y + dx);
		IlvCoordinate endPoint =
			new IlvCoordinate(c.getCenter().x, c.getCenter().y + c.getRadius());

		IlvMapArcSegment seg =
			new IlvMapArcSegment(startPoint, intermediatePoint, endPoint);

		// the circle is drawn as 4 quarter arcs, the segment is reused
		// first arc
		processSegment(seg);
		// Only the first arc gets processSegment. Later arcs begin where the previous one ended,
		// because subclasses take an arc's start from the current point, not from the segment's
		// start point.
		processArcSegment(seg);

		// second arc
		intermediatePoint.x = c.getCenter().x + dx;
		seg.setIntermediatePoint(intermediatePoint);
		startPoint.x = c.getCenter().x + c.getRadius();
		// startPoint now holds (cx + r, cy) and serves as this arc's end point.
		seg.setEndPoint(startPoint);
		processArcSegment(seg);

		// third arc
		intermediatePoint.y = c.getCenter().y - dx;
		seg.setIntermediatePoint(intermediatePoint);
		endPoint.y = c.getCenter().y - c.getRadius();
		seg.setEndPoint(endPoint);
		processArcSegment(seg);
		// fourth arc
		intermediatePoint.x = c.getCenter().x - dx;
		seg.setIntermediatePoint(intermediatePoint);
		// Sets startPoint back to (cx - r, cy) so the last arc closes the circle where it began.
		startPoint.x = c.getCenter().x - c.getRadius();
		seg.setEndPoint(startPoint);
		processArcSegment(seg);
	}

	void processMultiCurve(IlvMapMultiCurve multiCurve) 
					throws IlvCoordinateTransformationException
	{
		// Each member goes through processCurve, so every segment member starts its own run; an
		// empty multi-curve adds nothing.
		int count = multiCurve.getCardinal();
		for (int i = 0; i < count; i++) {
			IlvMapCurve curve = multiCurve.getCurve(i);
			processCurve(curve);
		}
	}

}
