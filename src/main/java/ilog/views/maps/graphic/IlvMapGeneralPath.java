/*
 * Map-aware general path whose drawing attributes live in an IlvGeneralPathStyle rather than in
 * the path itself. Public attribute setters write to the style obtained through ensureStyle, and
 * the listener from getStyleListener pushes reported changes into the inherited IlvGeneralPath
 * fields through the applyX methods. draw keeps a cached stroke whose width is scaled so lines do
 * not get thinner when zoomed out, and getStroke hands that stroke out only while drawing. copy
 * with a coordinate transformation rebuilds the path point by point in the new coordinate system,
 * and makeGeometry turns the points into a polygon.
 */
package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.graphic.style.IlvGeneralPathStyle;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.graphic.style.StyleEvent;
import ilog.views.maps.graphic.style.StyleListener;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * This IlvMapGeneralPath class extends {@link ilog.views.graphic.IlvGeneralPath}
 * by implementing {@link ilog.views.maps.graphic.IlvMapGraphic}
 * interface.
 */
public class IlvMapGeneralPath extends IlvGeneralPath implements IlvMapGraphic {

	/*
	 * The style
	 */

	private static final String STYLE_KEY = "style";

	/**
	 * Holds every drawing attribute; stays null until setStyle or ensureStyle assigns one.
	 */
	IlvGeneralPathStyle style;

	/**
	 * Created once by getStyleListener and reused, so setStyle can detach exactly the listener it
	 * attached to the previous style.
	 */
	StyleListener styleListener;

	//Let's cache the last zoom factor
	private transient double lastZoomFactor = 0.0;
	//Stroke used in zoomed conditions
	private Stroke zoomedStroke;
	//true while the path is being drawn
	private boolean drawing;

	/**
	 * Creates a map general path.
	 */
	public IlvMapGeneralPath() {
		super();
	}

	/**
	 * Copy constructor.
	 * @param g the {@link ilog.views.maps.graphic.IlvMapGeneralPath}
	 * to clone
	 */
	public IlvMapGeneralPath(IlvMapGeneralPath g) {
		super(g);
		// The source's style object is shared, not copied, so later changes to that style reach
		// both paths.
		setStyle(g.getStyle());
		IlvMapCompositeLink.setCopyOf(g, this);
	}

	/**
	 * Constructor used for reading. It is recommended not to use it.
	 * @param inputStream The input stream.
	 * @exception ilog.views.io.IlvReadFileException if not possible to
	 * read graphic attribute.
	 */
	public IlvMapGeneralPath(IlvInputStream inputStream) throws IlvReadFileException {
		super(inputStream);
		// A stream without a style field is accepted; the path then has no style until an accessor
		// creates a default one.
		try {
			setStyle((IlvMapStyle) inputStream.readPersistentObject(STYLE_KEY));
		} catch (IlvFieldNotFoundException ex) {
			//Not an error, if no style is specified
		}
	}

	@Override
	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		// Only a non-null style is written, which matches the reader treating a missing style
		// field as no style.
		if (this.style != null) {
			stream.write(STYLE_KEY, this.style);
		}
	}

	/**
	 * Creates a map general path.
	 * @param shape The shape
	 */
	public IlvMapGeneralPath(Shape shape) {
		super(shape);
	}

	/**
	 * Gets the fill paint from the style of this path.
	 * @return The fill paint.
	 */
	@Override
	public Paint getFillPaint() {
		// Getters read through ensureStyle, so the first call on a path without a style creates
		// and attaches a default IlvGeneralPathStyle.
		return ensureStyle().getFillPaint();
	}

	@Override
	public void setFillPaint(Paint color) {
		// Only the style is changed here; the inherited fill paint is updated by the listener when
		// the style reports a fillPaint change.
		ensureStyle().setFillPaint(color);
	}

	/**
	 * Called by the style listener to write straight to the inherited field, bypassing the
	 * overridden setter, which would write to the style again.
	 */
	void applyFillPaint(Paint color) {
		super.setFillPaint(color);
	}

	@Override
	public Paint getStrokePaint() {
		return ensureStyle().getStrokePaint();
	}

	@Override
	public void setStrokePaint(Paint color) {
		ensureStyle().setStrokePaint(color);
	}

	void applyStrokePaint(Paint color) {
		super.setStrokePaint(color);
	}

	@Override
	public void setPaintAbsolute(boolean bool) {
		ensureStyle().setPaintAbsolute(bool);
	}

	public boolean isPaintAbsolute() {
		return ensureStyle().isPaintAbsolute();
	}

	public float getStrokeWidth() {
		return ensureStyle().getStrokeWidth();
	}

	//In this case we need to implement the draw method with the zoomed stroke management
	@Override
	public void draw(Graphics g, IlvTransformer t) {
		// A null transformer counts as zoom 1.
		double zoom = t == null ? 1 : t.zoomFactor();
		Stroke stroke = getStroke();
		// lastZoomFactor starts at 0, so the first draw always discards the cache.
		if (zoom != lastZoomFactor) {
			zoomedStroke = null;
			lastZoomFactor = zoom;
		}
		// Rebuild the zoomed stroke when the cache was discarded
		if (zoomedStroke == null && stroke instanceof BasicStroke) {
			BasicStroke strk = (BasicStroke) stroke;
			// The width only grows when zoomed out: width 2 at zoom 0.5 gives 4, while at zoom 2
			// the divisor is capped at 1 and the width stays 2. A stroke that is not a BasicStroke
			// gets no zoomed stroke and is drawn as is.
			double strokeWidth = getStrokeWidth() / (zoom > 1 ? 1 : zoom);
			zoomedStroke = new BasicStroke((float) strokeWidth,
					ensureStyle().getEndCap(), ensureStyle().getLineJoin(), strk.getMiterLimit(),
					strk.getDashArray(), strk.getDashPhase());
			// The scaled width replaces the style width that setStyle recorded as the maximum
			// stroke width.
			setMaximumStrokeWidth((float) strokeWidth);
		}
		// The flag makes getStroke return the zoomed stroke to super.draw; outside this window
		// callers see the style's stroke.
		drawing = true;
		super.draw(g, t);
		drawing = false;
	}

	public void setStrokeWidth(float width) {
		// The cached stroke was built from the old width, so it is dropped and rebuilt at the next
		// draw.
		zoomedStroke = null;
		ensureStyle().setStrokeWidth(width);
	}

	@Override
	public void setPaintZoomed(boolean bool) {
		ensureStyle().setPaintZoomed(bool);
	}

	public boolean isPaintZoomed() {
		return ensureStyle().isPaintZoomed();
	}

	@Override
	public void setStrokeOn(boolean onOff) {
		ensureStyle().setStrokeOn(onOff);
	}

	@Override
	public boolean isStrokeOn() {
		return ensureStyle().isStrokeOn();
	}

	@Override
	public void setFillOn(boolean onOff) {
		ensureStyle().setFillOn(onOff);
	}

	@Override
	public boolean isFillOn() {
		return ensureStyle().isFillOn();
	}

	public Stroke getStroke() {
		if (zoomedStroke != null && drawing) {
			return zoomedStroke;
		}
		return ensureStyle().getStroke();
	}

	@Override
	public void setStroke(Stroke stroke) {
		ensureStyle().setStroke(stroke);
	}

	void applyStroke(Stroke stroke) {
		super.setStroke(stroke);
	}

	/**
	 * The default style goes through setStyle, so the listener and inherited attributes are set up
	 * exactly as for any other style.
	 */
	IlvGeneralPathStyle ensureStyle() {
		if (style == null) {
			setStyle(new IlvGeneralPathStyle());
		}
		return style;
	}
	/*
	 * IlvMapGraphic implementation
	 */

	/**
	 * {@inheritDoc}
	 */
	public IlvMapStyle getStyle() {
		// Returns the raw field, so it may be null while ensureStyle has not yet run.
		return style;
	}

	StyleListener getStyleListener() {
		if (styleListener == null) {
			styleListener = new StyleListener() {

				public void styleChanged(StyleEvent ev) {
					if ("fillPaint".equals(ev.getAttribute())) {
						applyFillPaint((Paint) ev.getNewValue());
					}
					if ("strokePaint".equals(ev.getAttribute())) {
						applyStrokePaint((Paint) ev.getNewValue());
					}
					if ("stroke".equals(ev.getAttribute())) {
						applyStroke((Stroke) ev.getNewValue());
						// A new stroke may carry a different dash or miter limit, so the cached
						// zoomed stroke is discarded.
						zoomedStroke = null;
					}
					if ("strokeWidth".equals(ev.getAttribute())) {
						//As it cached the wrong value, it needs to discard the cache
						zoomedStroke = null;
					}
				}
			};
		}
		return styleListener;
	}

	/**
	 * Set the graphic style
	 */
	public void setStyle(IlvMapStyle style) {
		// Only an IlvGeneralPathStyle is accepted; null or any other style is ignored and the
		// current style stays.
		if (style instanceof IlvGeneralPathStyle) {
			if (this.style != null) {
				// Detaches the old style so its later changes no longer reach this path.
				this.style.removeStyleListener(styleListener);
			}
			this.style = (IlvGeneralPathStyle) style;

			IlvGeneralPathStyle generalPathStyle = (IlvGeneralPathStyle) style;

			// Null attributes of the new style leave the inherited values unchanged.
			if (((IlvGeneralPathStyle) style).getFillPaint() != null) {
				super.setFillPaint(generalPathStyle.getFillPaint());
			}
			if (generalPathStyle.getStrokePaint() != null) {
				super.setStrokePaint(generalPathStyle.getStrokePaint());
			}
			if (generalPathStyle.getStroke() != null) {
				super.setStroke(generalPathStyle.getStroke());
			}
			setMaximumStrokeWidth(generalPathStyle.getStrokeWidth());
			style.addWeakStyleListener(getStyleListener());
		}
	}

	/**
	 * Copies this path.
	 * @return a copy of this path.
	 */
	@Override
	public IlvGraphic copy() {
		IlvMapGeneralPath ret =  new IlvMapGeneralPath(this);
		ret.setStyle(this.getStyle());
		return ret;
	}

	/**
	 * Number of coordinate pairs the PathIterator fills for a segment type; SEG_CLOSE and unknown
	 * types give 0, so no point is converted for them.
	 */
	private int segmentPointCount(int segType) {
		int numPointsInSegment = 0;
		switch (segType) {
		case PathIterator.SEG_MOVETO:
		case PathIterator.SEG_LINETO:
			numPointsInSegment = 1;
			break;
		case PathIterator.SEG_QUADTO:
			numPointsInSegment = 2;
			break;
		case PathIterator.SEG_CUBICTO:
			numPointsInSegment = 3;
			break;
		default:
			break;
		}
		return numPointsInSegment;
	}

	public IlvGraphic copy(IlvCoordinateTransformation coordinateTransformation) throws IlvCoordinateTransformationException {
		IlvGeneralPath ret = (IlvMapGeneralPath) copy();
		// With a non-identity transformer the iterator yields transformed coordinates; each
		// converted point is mapped back through the inverse below, so the new shape is again in
		// untransformed path coordinates.
		PathIterator i = getShape().getPathIterator(null);
		IlvTransformer t = getTransformer();
		AffineTransform transf = new AffineTransform();
		if (t.isIdentity() == false) {
			transf.setTransform(t.getx11(),
					t.getx21(),
					t.getx12(),
					t.getx22(),
					t.getx0(),
					t.gety0());
			i = getShape().getPathIterator(transf);
		}
		// coords holds up to three x,y pairs (a cubic); pointlist is reused for every segment and
		// only its first numPoints entries are valid.
		double coords[] = new double[6];
		IlvCoordinate pointlist[] = new IlvCoordinate[3];

		// The rebuilt path keeps the source's winding rule; the copy made above keeps its style,
		// and only its shape is replaced at the end.
		GeneralPath newShape = new GeneralPath(i.getWindingRule());
		while (i.isDone() == false) {
			int segType = i.currentSegment(coords);
			int numPoints = segmentPointCount(segType);

			//Converts coordinates from pixel to geographic coordinates:
			Point2D.Double iPoint = new Point2D.Double();
			for (int k = 0; k < numPoints; ++k) {
				pointlist[k] = new IlvCoordinate(coords[2 * k],
						coords[2 * k + 1]);
				// y is negated before and after the transformation, so the transformation sees y
				// with the opposite sign of the path's; makeGeometry applies the same negation.
				pointlist[k].y = -pointlist[k].y;
				//Convert the pointlist to on ground pointlist
				coordinateTransformation.transform(pointlist[k], pointlist[k]);
				pointlist[k].y = -pointlist[k].y;
				if (t.isIdentity() == false) {
					try {
						transf.inverseTransform(new Point2D.Double(pointlist[k].x, pointlist[k].y), iPoint);
						pointlist[k].x = iPoint.x;
						pointlist[k].y = iPoint.y;
					} catch (NoninvertibleTransformException e) {
						e.printStackTrace();
					}
				}
			}
			//Now creates the new shape on map coordinates:
			switch (segType) {
			case PathIterator.SEG_CLOSE:
				newShape.closePath();
				break;
			case PathIterator.SEG_CUBICTO:
				newShape.curveTo((float)pointlist[0].x, (float)pointlist[0].y,
						(float)pointlist[1].x, (float)pointlist[1].y,
						(float)pointlist[2].x, (float)pointlist[2].y);
				break;
			case PathIterator.SEG_LINETO:
				newShape.lineTo((float)pointlist[0].x, (float)pointlist[0].y);
				break;
			case PathIterator.SEG_MOVETO:
				newShape.moveTo((float)pointlist[0].x, (float)pointlist[0].y);
				break;
			case PathIterator.SEG_QUADTO:
				newShape.quadTo((float)pointlist[0].x, (float)pointlist[0].y,
						(float)pointlist[1].x, (float)pointlist[1].y);
				break;
			default:
				break;
			}
			i.next();
		}
		((IlvMapGeneralPath) ret).setInternalShape(newShape);
		return ret;
	}

	public IlvMapGeometry makeGeometry() {

		// line string
		IlvMapLineString ls = new IlvMapLineString();
		// Each point returned by getPointAt becomes a vertex with y negated, and the resulting
		// line string is wrapped as the single ring of a polygon.
		int nbPts = getPointsCardinal();
		for (int i = 0; i < nbPts; i++) {
			IlvPoint point = getPointAt(i, null);
			ls.addPoint(new IlvCoordinate(point.x, -point.y));
		}

		// segment ring
		IlvMapSegmentRing sr = new IlvMapSegmentRing(ls);

		// polygon
		return new IlvMapPolygon(sr);
	}

}
