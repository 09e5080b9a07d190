/*
 * Builds one GeneralPath with even-odd winding from map segments and keeps arcs and Béziers as
 * cubic curves instead of flattening them. processSegment creates the path on first use and moves
 * to each transformed start point, so several segments become subpaths of the same path. The other
 * process methods extend the path from lastX/lastY. createLineGraphic or createAreaGraphic then
 * wraps the path in a plain or decorated graphic, applies stroke and fill from the style, and sets
 * path back to null so the next geometry starts fresh.
 */
package ilog.views.maps.rendering;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.maps.geometry.IlvMapArcSegment;
import ilog.views.maps.geometry.IlvMapBezierSegment;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapLinearSegment;
import ilog.views.maps.geometry.IlvMapSegment;
import ilog.views.maps.graphic.IlvDecoratedPath;
import ilog.views.maps.graphic.IlvPathDecoration;
import ilog.views.maps.internalutil.IlvMapArcInfo;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.util.java2d.IlvPattern;

import java.awt.BasicStroke;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;

/*
 * curves instead of polylines
 */
class IlvMapCurveParser2 extends IlvMapCurveParser {
	/**
	 * Null between geometries; the linear, arc and Bézier methods use it without a null check, so
	 * processSegment must run first.
	 */
	private GeneralPath path;
	
	/**
	 * Reused transform outputs: arcs use point1 and point2, and Béziers use all three.
	 */
	private IlvPoint point1 = new IlvPoint();
	private IlvPoint point2 = new IlvPoint();
	private IlvPoint point3 = new IlvPoint();
	/**
	 * Current pen position in view coordinates, with y already negated by transformInto; it is the
	 * start of the next arc or Bézier.
	 */
	private float lastX;
	private float lastY;
	
	IlvMapCurveParser2(IlvCoordinateTransformation t) {
		super(t);
	}

	@Override
	void processSegment(IlvMapSegment segment) 
			throws IlvCoordinateTransformationException {
		// Build reused point
		IlvPoint p = this.point1;
		
		// Transform and move to first point
		transformInto(segment.getStartPoint(), p);
		if (path == null) {
			// New path
			if (segment.getClass() == IlvMapLineString.class) {
				// Optimize point number if possible
				int points = ((IlvMapLineString)segment).getPointCount();
				// Compute number of points
				int computedPoints = points;
				// The exact-class check means subclasses get the default capacity; a line string
				// of 10 points presizes the path with capacity 11.
				path = new GeneralPath(
						GeneralPath.WIND_EVEN_ODD, computedPoints+1);
			} else {
				path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
			}
		}
		// Sets lastX and lastY while moving, so arcs and Béziers in this subpath start here.
		path.moveTo(lastX = p.x, lastY = p.y);
	}
	
	
	@Override
	void processLinearSegment(IlvMapLinearSegment segment) 
			throws IlvCoordinateTransformationException {
		// Build reused point
		IlvPoint p = this.point1;
		// Transform and add line to last point
		transformInto(segment.getEndPoint(), p);
		path.lineTo(lastX = p.x, lastY = p.y);
	}
	
	@Override
	void processArcSegment(IlvMapArcSegment segment) 
			throws IlvCoordinateTransformationException {
		IlvPoint p1 = this.point1;
		IlvPoint p3 = this.point2;
		
		transformInto(segment.getIntermediatePoint(), p1);
		transformInto(segment.getEndPoint(), p3);
		
		if (_arcInfo == null) {
			_arcInfo = new IlvMapArcInfo();
		}
		// Compute arc info
		if (_arcInfo.makeArc(
				this.lastX, this.lastY,
				p1.x, p1.y,
				p3.x, p3.y)) 
		{
			IlvPoint[] pts = _arcInfo.computeArcControlPoints();
			// The loops read four points at a time, stepping by 3 so that neighbouring pieces
			// share an end point; lastX/lastY move to the end point whether curves or a line were
			// drawn.
			int poolCount = _arcInfo.poolCount;
			// Add arc to path
			if (_arcInfo.circleInfo.clockwise) {
				// Clockwise arc: control points taken in reverse order
				for (int i = poolCount-1; i > 1; i -= 3) {
					// With poolCount 7, i takes 6 then 3, emitting pts[6..3] then pts[3..0], so
					// the drawn arc ends at pts[0].
					CubicCurve2D.Float p = new CubicCurve2D.Float(
						pts[i].x, pts[i].y,
						pts[i-1].x, pts[i-1].y,
						pts[i-2].x, pts[i-2].y,
						pts[i-3].x, pts[i-3].y);
					this.path.append(p, true);
				}
			} else {
				// Counter-clockwise arc: control points taken in order
				for (int i = 0; i < poolCount-3; i += 3) {
					// With poolCount 7, i takes 0 then 3, emitting pts[0..3] then pts[3..6]; i = 6
					// fails the test i < 4.
					CubicCurve2D.Float p = new CubicCurve2D.Float(
						pts[i].x, pts[i].y,
						pts[i+1].x, pts[i+1].y,
						pts[i+2].x, pts[i+2].y,
						pts[i+3].x, pts[i+3].y);
					// Passing true connects each piece to the current point instead of opening a
					// new subpath.
					this.path.append(p, true);
				}
			}
		} else {
			// No arc could be built, use a line to the end point
			this.path.lineTo(p3.x, p3.y);
		}
		
		// Move last point
		this.lastX = p3.x;
		this.lastY = p3.y;
	}
	
	@Override
	void processBezierSegment(IlvMapBezierSegment segment) 
			throws IlvCoordinateTransformationException 
	{
		IlvPoint p1 = this.point1;
		IlvPoint p2 = this.point2;
		IlvPoint p3 = this.point3;
		
		transformInto(segment.getControlPoint1(), p1);
		transformInto(segment.getControlPoint2(), p2);
		transformInto(segment.getEndPoint(), p3);
		
		// Add bezier to path
		CubicCurve2D.Float p = new CubicCurve2D.Float(
			this.lastX, this.lastY,
			p1.x, p1.y,
			p2.x, p2.y,
			p3.x, p3.y);
		// The curve starts at lastX/lastY, the previous end point, and not at the segment's own
		// start point.
		this.path.append(p, true);
		// Move last point
		this.lastX = p3.x;
		this.lastY = p3.y;
	}
	

	private void applyStroke(IlvGeneralPath path, 
				IlvMapLineRenderingStyle style) 
	{
		Stroke stroke = null;
		// Without a custom Stroke, one is built from width, scaled dash array, cap and join, with
		// miter limit 1 and dash phase 0; the maximum stroke width is set only in this case.
		if (style.getStroke() == null) {
			// Create stroke from the different rendering style
			// attributes
			float lw = style.isLineWidthZoomed() ? 
					style.getScaledLineWidth(sourceCS, targetCS) :
					style.getLineWidth();
			float[] da = style.getScaledLineStyle(sourceCS, targetCS);
			path.setMaximumStrokeWidth(style.getLineWidth());
			int cap = style.getEndCap();
			int join = style.getLineJoin();
			stroke = new BasicStroke(lw, cap, join, 1f, da, 0f);			
		} else {
			// User defined stroke
			stroke = style.getStroke();
		}
		// A Paint takes precedence over the plain foreground color.
		Paint fg = style.getPaint();
		if (fg != null) {
			path.setStrokePaint(fg);
		} else {
			path.setStrokePaint(style.getForeground());
		}
		path.setPaintAbsolute(style.isPaintAbsolute());
		path.setPaintZoomed(style.isPaintZoomed());
		path.setStroke(stroke);
	}

	@Override
	IlvGraphic createLineGraphic(IlvMapLineRenderingStyle style) 
	{
		IlvGraphic result = null;
		// path is still null here if no segment was processed since the last graphic.
		if (style.getPathDecoration() == null) {
			// Create line with no decoration
			result = createPlainLineGraphic(path, style);
		} else {
			result = createDecoratedLineGraphic(path, style);
		}
		// Reset so the next processSegment starts a new path instead of extending this one.
		this.path = null;

		return result;
	}

	IlvGraphic createPlainLineGraphic(GeneralPath path, 
				IlvMapLineRenderingStyle style)
	{
		IlvGeneralPath result = new IlvGeneralPath(path);
		result.setStrokeOn(true);
		// Disable fill color
		result.setFillOn(false);
		applyStroke(result, style);
		return result;					
	}

	
	IlvGraphic createDecoratedLineGraphic(GeneralPath path, 
				IlvMapLineRenderingStyle style)
	{
		// Create line with decoration
		IlvDecoratedPath result = new IlvDecoratedPath(path);
		result.setFillOn(false);
		// Only a custom Stroke draws the outline under the decoration; otherwise the stroke stays
		// off, but its paint and paint flags are still set.
		if (style.getStroke() != null) {
			// User specified custom java2D stroke
			result.setStrokeOn(true);
			applyStroke(result, style);
		} else {
			result.setStrokeOn(false);
			Paint fg = style.getPaint();
			if (fg != null) {
				result.setStrokePaint(fg);
			} else {
				result.setStrokePaint(style.getForeground());
			}
			result.setPaintAbsolute(style.isPaintAbsolute());
			result.setPaintZoomed(style.isPaintZoomed());
		}
		result.setDecorationOn(true);
		result.setDecoration(style.getPathDecoration());
		return result;
	}

	IlvGraphic createDecoratedAreaGraphic(GeneralPath path,
				IlvMapAreaRenderingStyle style) 
	{
		IlvDecoratedPath result = new IlvDecoratedPath(path);
		IlvMapLineRenderingStyle lineStyle = style.getLineRenderingStyle();
		// The area's line style is dereferenced without a check, so it must be non-null.
		IlvPathDecoration decoration = lineStyle.getPathDecoration();
		result.setDecorationOn(true);
		result.setDecoration(decoration);
		if (style.isDrawingStroke()) {
			result.setStrokeOn(true);
			applyStroke(result, lineStyle);
		} else {
			result.setStrokeOn(false);
		}
		applyAreaStyle(result, style);
		return result;
	}

	IlvGraphic createPlainAreaGraphic(GeneralPath path,
			IlvMapAreaRenderingStyle style) 
	{
		IlvGeneralPath result = new IlvGeneralPath(path);
		applyAreaStyle(result, style);
		return result;
	}

	void applyAreaStyle(IlvGeneralPath path,
			IlvMapAreaRenderingStyle style) 
	{
		IlvMapLineRenderingStyle lineStyle = style.getLineRenderingStyle();
		
		if (style.isDrawingStroke()) {
			path.setStrokeOn(true);
			applyStroke(path, lineStyle);
		} else {
			path.setStrokeOn(false);
		}
		
		// Fill paint priority is the pattern, then the Paint, then the fill color.
		if (style.isFillingObject()) {
			if (style != null) {
				IlvPattern aPattern = style.getFillPattern();
				Paint aPaint = style.getPaint();
				if (aPattern != null) {
					path.setFillPaint(aPattern);
				} else if (aPaint != null) {
					path.setFillPaint(aPaint);
				} else {
					path.setFillPaint(style.getFillColor());
				}
			}
			path.setFillOn(true);
		} else {
			path.setFillOn(false);
		}
		path.setPaintAbsolute(style.isPaintAbsolute());
		path.setPaintZoomed(style.isPaintZoomed());		
	}

	
	@Override
	IlvGraphic createAreaGraphic(IlvMapAreaRenderingStyle style) 
	{
		IlvGraphic result = null;
		// The decoration of the area's line style chooses between decorated and plain output; this
		// line style must be non-null.
		IlvMapLineRenderingStyle lineStyle = style.getLineRenderingStyle();
		IlvPathDecoration decoration = lineStyle.getPathDecoration();
		if (decoration != null) {
			result = createDecoratedAreaGraphic(path, style);
		} else {
			result = createPlainAreaGraphic(path, style);
		}
		this.path = null;
		return result;
	}


}
