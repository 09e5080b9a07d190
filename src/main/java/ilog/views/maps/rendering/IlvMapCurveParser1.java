/*
 * Flattens map curves into point lists and turns them into a polyline or a graphic path.
 * processSegment opens a new list at the transformed start point. Each later linear, arc or Bézier
 * segment appends points that continue from lastPoint, with arcs and Béziers flattened using
 * flatnessTolerance. createLineGraphic or createAreaGraphic then uses the collected lists and
 * empties them.
 */
package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvPointArray;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.geometry.IlvMapArcSegment;
import ilog.views.maps.geometry.IlvMapBezierSegment;
import ilog.views.maps.geometry.IlvMapLinearSegment;
import ilog.views.maps.geometry.IlvMapSegment;
import ilog.views.maps.internalutil.IlvMapArcInfo;
import ilog.views.maps.internalutil.IlvMapGeomUtils;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

class IlvMapCurveParser1 extends IlvMapCurveParser {
	/**
	 * Holds one point list per processSegment call; area graphics turn each list into its own
	 * point array, while line graphics accept only a single list.
	 */
	private PointArrayVector pointVector = new PointArrayVector();
	
	/**
	 * Transformed end of the last appended piece, used as the start of the next arc or Bézier; it
	 * becomes null after a failed start point or an empty approximation, and those methods then
	 * skip.
	 */
	private IlvPoint lastPoint;
	
	/**
	 * Reused output of transformInto; each coordinate is copied into a double before the next call
	 * overwrites it.
	 */
	private IlvPoint scratchPoint = new IlvPoint();
	

	IlvMapCurveParser1(IlvCoordinateTransformation t) {
		super(t);
	}
	
	

	@Override
	void processSegment(IlvMapSegment seg)
		throws IlvCoordinateTransformationException {
		IlvPoint startPoint = null;
		// A failed start transform leaves startPoint null; the null is still stored and lastPoint
		// becomes null, so a single-list line is rejected later and arcs and Béziers add nothing.
		try {
			startPoint = toPoint(seg.getStartPoint());
		} catch (IlvCoordinateTransformationException e) {
			//If something is wrong with the transformed
			//coordinate, we just add a void point in the
			//array.
		}
		pointVector.addVector();
		lastPoint = startPoint;
		pointVector.addPoint(startPoint);
	}
	
	@Override
	void processLinearSegment(IlvMapLinearSegment seg)
			throws IlvCoordinateTransformationException {
		// A failed end point is stored as null, but lastPoint keeps its previous value, so a
		// following arc starts from the earlier point.
		try {
			IlvPoint endPoint = toPoint(seg.getEndPoint());
			lastPoint = endPoint;
			pointVector.addPoint(endPoint);
		} catch (IlvCoordinateTransformationException e) {
			//If something is wrong with the transformed
			//coordinate, we just add a void point in the
			//array.
			pointVector.addPoint(null);
		}
	}
		
		

	@Override
	void processArcSegment(IlvMapArcSegment arc)
			throws IlvCoordinateTransformationException {
		IlvPoint scratch = scratchPoint;
		
		// With no known start the arc adds nothing; transform failures of the middle or end point
		// are not caught here and propagate.
		if (lastPoint == null)
			return;
		double startX = lastPoint.x;
		double startY = lastPoint.y;
		transformInto(arc.getIntermediatePoint(), scratch);
		double midX = scratch.x;
		double midY = scratch.y;

		transformInto(arc.getEndPoint(), scratch);
		double endX = scratch.x;
		double endY = scratch.y;
		
		if (_arcInfo == null)
			_arcInfo = new IlvMapArcInfo();
		
		IlvPoint[] points = _arcInfo.computeArcPoints(startX, startY, midX, midY, endX, endY, flatnessTolerance);
		int poolCount = _arcInfo.poolCount;

		// Copy points from pool to result
		IlvPoint arcPoint = null;
		// Each point is copied into a new IlvPoint, so the stored points are not the objects held
		// by _arcInfo; lastPoint ends as the final copy, or null when poolCount is 0.
		for (int i = 0; i < poolCount; i++) {
			arcPoint = new IlvPoint(points[i]);
			pointVector.addPoint(arcPoint);
		}
		lastPoint = arcPoint;
	}


	@Override
	void processBezierSegment(IlvMapBezierSegment bezier)
			throws IlvCoordinateTransformationException {
		IlvPoint scratch = scratchPoint;
		if (lastPoint == null)
			return;
		double startX = lastPoint.x;
		double startY = lastPoint.y;
		transformInto(bezier.getControlPoint1(), scratch);
		double c1X = scratch.x;
		double c1Y = scratch.y;
		transformInto(bezier.getControlPoint2(), scratch);
		double c2X = scratch.x;
		double c2Y = scratch.y;
		transformInto(bezier.getEndPoint(), scratch);
		double endX = scratch.x;
		double endY = scratch.y;
		
		// Unlike arc points, the returned points are stored as they are, without copying.
		Object[] beziers = IlvMapGeomUtils.BezierPoints(startX, startY, c1X, c1Y, c2X, c2Y, endX, endY, flatnessTolerance);
		int cnt = beziers.length;
		
		IlvPoint point = null;
		for (int i = 0; i < cnt; i++) {
			point = (IlvPoint)beziers[i];
			pointVector.addPoint(point);
		}
		lastPoint = point;
	}
	
	// Compute the final Java 2D coordinates of a line object
	@Override
	IlvGraphic createLineGraphic(IlvMapLineRenderingStyle style) {
		PointArrayVector vector = pointVector;
		// Exactly one list is required: a geometry with two processSegment calls, or none, yields
		// null, and the lists are cleared on every path.
		int vectorSize = vector.getVectorCount();
		// Not one single polyline ?
		if (vectorSize != 1) {
			vector.clear();
			return null;
		}
		// Don't deal with a null polyline
		IlvPoint[] points = vector.getFirstPoints();
		if (points.length == 0 || points[0] == null) {
			vector.clear();
			return null;
		}

		IlvGraphic polyline = buildPolyline(style, points);
		
		vector.clear();
		return polyline;
	}
	
	IlvGraphic buildPolyline(IlvMapLineRenderingStyle style, 
			IlvPoint[] points) 
	{
		IlvPolyline poly = new IlvPolyline(points, false);
		poly.setForeground(style.getForeground());
		// A zoomed width draws the scaled width, while the unscaled width is kept as the maximum.
		poly.setLineWidth(
				style.isLineWidthZoomed() ?
						style.getScaledLineWidth(sourceCS, targetCS) :
							style.getLineWidth());
		poly.setMaximumLineWidth(style.getLineWidth());
		poly.setLineStyle(style.getScaledLineStyle(sourceCS, targetCS));
		poly.setEndCap(style.getEndCap());
		poly.setLineJoin(style.getLineJoin());
		return poly;
	}
	

	// Compute the final Java 2D coordinates of an area object
	@Override
	IlvGraphic createAreaGraphic(IlvMapAreaRenderingStyle style) {
		if (pointVector.getVectorCount() == 0) {
			// nothing was collected
			return null;
		}
		IlvPointArray[] points = pointVector.toPointArrays();
		
		IlvGraphic polygon = buildPath(style, points);
		
		pointVector.clear();
		return polygon;
	}
	
	// Expect non-null list of paths
	IlvGraphic buildPath(IlvMapAreaRenderingStyle style,
			IlvPointArray[] arrays) {
		// Build path
		IlvGraphicPath path = new IlvGraphicPath(arrays, false);

		// Ask fill and draw rule
		boolean fillObject = style.isFillingObject();
		boolean drawLine = style.isDrawingStroke();
		// Fill with stroke gives rule 2, stroke only gives 0, and fill only or neither keeps 1.
		int drawRule = 1;
		if (fillObject && drawLine) {
			drawRule = 2;
		} else if (drawLine) {
			drawRule = 0;
		}
		path.setDrawRule(drawRule);
		// Ask line colors
		IlvMapLineRenderingStyle lineRS = style.getLineRenderingStyle();
		if (lineRS != null) {
			path.setForeground(lineRS.getForeground());
		}
		// Ask fill colors
		path.setBackground(style.getFillColor());
		
		return path;
	}
	
}
