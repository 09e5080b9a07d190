/*
 * Draws the border of a path's stroke. The path is stroked at width with the chosen cap, join and
 * miter limit, and the border of that stroked area is drawn with a pen outlineWidth wide, giving
 * two parallel lines. A butt cap is stroked as square and then clipped flat, which leaves the ends
 * open, and dashes are applied by clipping to a dashed stroke. Zoomable decorations scale with the
 * view; others keep their widths in pixels. boundingBox and equivalentWidth repeat the geometry
 * that draw uses.
 */
package ilog.views.maps.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.io.IOException;

/**
 * This class represents a path decoration that draws an outline on a path.
 * <p>The outline width can be chosen independently of the line width of the
 * path itself.
 */
public class IlvOutlinedPathDecoration extends IlvClippedPathDecoration implements
		IlvPersistentObject {
	/**
	 * Width of the stroked path whose border is drawn, not the width of the border line.
	 */
	private float width;

	private int cap;

	private int join;

	private float miterLimit;

	private float[] dash;

	private float dashOffset;

	private boolean zoomable;

	private float outlineWidth;

	/**
	 * Built once in each constructor; no setter changes width, cap, join or miterLimit, so it
	 * stays consistent with them.
	 */
	private Stroke outlineStroke;

	public IlvOutlinedPathDecoration(float width, float outlineWidth,
			boolean zoomable) {
		this(width, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f,
				null, 0.0f, 1.0f, outlineWidth, zoomable);
	}

	public IlvOutlinedPathDecoration(float width, int capStyle, int join,
			float miterLimit, float[] dash, float dashOffset,
			float thickness, float outlineWidth, boolean zoomable) {
		// thickness is the flatness of the decorated shape (1 from the short constructor), as in
		// IlvStrokedPathDecoration; outlineWidth is the width of the outline line itself.
		super(thickness);
		this.width = width;
		// Only the three BasicStroke cap constants are accepted; any other value throws an
		// exception.
		if (capStyle != BasicStroke.CAP_BUTT
				&& capStyle != BasicStroke.CAP_ROUND
				&& capStyle != BasicStroke.CAP_SQUARE) {
			throw new IllegalArgumentException("Wrong cap parameter");
		}
		this.cap = capStyle;
		if (join != BasicStroke.JOIN_BEVEL && join != BasicStroke.JOIN_MITER
				&& join != BasicStroke.JOIN_ROUND) {
			throw new IllegalArgumentException("Wrong join parameter");
		}
		this.join = join;
		this.miterLimit = miterLimit;
		this.dash = dash;
		this.dashOffset = dashOffset;
		this.zoomable = zoomable;
		this.outlineWidth = outlineWidth;

		// A butt cap is stroked as square here, and draw later clips the ends back with a butt
		// stroke.
		if (capStyle == BasicStroke.CAP_BUTT) {
			// createStroke reads join and miterLimit, so it must run after those fields are set.
			outlineStroke = createStroke(BasicStroke.CAP_SQUARE, width);
		} else {
			outlineStroke = createStroke(capStyle, width);
		}
	}

	public IlvOutlinedPathDecoration(IlvInputStream stream)
			throws IlvReadFileException {
		super(stream);
		width = stream.readFloat("width");
		cap = stream.readInt("cap");
		try {
			join = stream.readInt("java2join");
		} catch (IlvFieldNotFoundException fnfe) {
			// older streams store the join style with another numbering
			join = stream.readInt("join");
			// Values other than 0, 1 and 2 are kept as read; unlike the other constructor, this
			// one validates neither cap nor join.
			if (join == 0) {
				join = BasicStroke.JOIN_BEVEL;
			} else if (join == 1) {
				join = BasicStroke.JOIN_MITER;
			} else if (join == 2) {
				join = BasicStroke.JOIN_ROUND;
			}
		}
		miterLimit = stream.readFloat("miterLimit");
		// A missing field leaves dash null, which matches write, since write stores dash only when
		// it is set.
		try {
			dash = stream.readFloatArray("dash");
		} catch (IlvFieldNotFoundException e) {
		}
		dashOffset = stream.readFloat("dashoffset");
		zoomable = stream.readBoolean("zoomable");
		outlineWidth = stream.readFloat("outlineWidth");

		if (cap == BasicStroke.CAP_BUTT) {
			outlineStroke = createStroke(BasicStroke.CAP_SQUARE, width);
		} else {
			outlineStroke = createStroke(cap, width);
		}
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("width", getWidth());
		stream.write("cap", getCap());
		stream.write("java2join", getJoin());
		stream.write("miterLimit", getMiterLimit());
		if (getDash() != null) {
			stream.write("dash", getDash());
		}
		stream.write("dashoffset", getDashOffset());
		stream.write("zoomable", isZoomable());
		stream.write("outlineWidth", outlineWidth);
	}

	/*
	 * @see ilog.views.maps.graphic.IlvClippedPathDecoration#draw(java.awt.Graphics2D,
	 *      java.awt.Shape, float, ilog.views.IlvTransformer)
	 */
	public void draw(Graphics2D g2d, Shape shape, float distance,
			IlvTransformer t) {
		AffineTransform at = new AffineTransform();
		if (t != null && !t.isIdentity()) {
			at.setTransform(t.getx11(), t.getx21(), t.getx12(), t.getx22(), t
					.getx0(), t.gety0());
		}

		Shape sh;
		AffineTransform tempAt = null;
		// A zoomable decoration puts the view transform into the Graphics, so stroke widths scale
		// with the zoom; otherwise only the shape is transformed and the widths stay in pixels.
		if (zoomable) {
			tempAt = g2d.getTransform();
			g2d.transform(at);
			sh = shape;
		} else {
			sh = at.createTransformedShape(shape);
		}

		Stroke tempStroke = g2d.getStroke();
		Paint tempPaint = g2d.getPaint();
		Stroke stroke = outlineStroke;
		Shape clip = g2d.getClip();
		// Intersects the clip with a dashed band outlineWidth + 1 wider than the path, so both
		// border lines are cut into dashes; with width 6 and outlineWidth 1, the band is 8 wide.
		if (dash != null) {
			Stroke dashedStroke = createDashedStroke(width, outlineWidth + 1, distance);
			g2d.clip(dashedStroke.createStrokedShape(sh));
		}
		// This band ends flat at the path's endpoints, so the square-capped border beyond them,
		// including the line across each end, is clipped away. The side lines reach only
		// outlineWidth/2 past width/2, so they stay inside the band.
		if (cap == BasicStroke.CAP_BUTT) {
			// Clip internal line part depending on join style
			Stroke s = new BasicStroke(width + outlineWidth + 1,
					BasicStroke.CAP_BUTT, join);
			g2d.clip(s.createStrokedShape(sh));
		}

		// Graphics2D.draw strokes the boundary of the stroked shape rather than filling it, which
		// yields the two border lines.
		Shape outlineShape = stroke.createStrokedShape(sh);
		g2d.setStroke(new BasicStroke(outlineWidth, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_BEVEL));
		g2d.draw(outlineShape);

		g2d.setStroke(tempStroke);
		g2d.setPaint(tempPaint);
		// Restoring the saved clip undoes both clip intersections made above.
		g2d.setClip(clip);

		if (tempAt != null) {
			g2d.setTransform(tempAt);
		}
	}

	
	/**
	 * For a non-zoomable decoration, pixel widths are turned into model units: width 4 and
	 * outlineWidth 1 at zoom 2 give 5 × 0.5 = 2.5, while a zoomable one gives 5 at any zoom.
	 */
	public float equivalentWidth(IlvTransformer transformer) {
		float scale = 1.0f;
		if (!zoomable && transformer != null) {
			scale = 1 / (float)transformer.zoomFactor();
		}
	    return (width + outlineWidth) * scale;
	}
	
	/*
	 * @see ilog.views.maps.graphic.IlvPathDecoration#boundingBox(java.awt.Shape,
	 *      ilog.views.IlvRect, ilog.views.IlvTransformer)
	 */
	public IlvRect boundingBox(Shape shape, IlvRect bbox,
			IlvTransformer transformer) {
		if (bbox == null) {
			bbox = new IlvRect();
		}
		// Follows draw(): the outline of the path stroked at width, drawn outlineWidth thick.
		// The box is in the coordinates of shape (callers apply the transformer to it), so a
		// non-zoomable outline, stroked in view units, is mapped back through the inverse.
		AffineTransform at = new AffineTransform();
		if (transformer != null && !transformer.isIdentity()) {
			at.setTransform(transformer.getx11(), transformer.getx21(),
					transformer.getx12(), transformer.getx22(),
					transformer.getx0(), transformer.gety0());
		}
		Stroke lineStroke = new BasicStroke(outlineWidth, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_BEVEL);
		Shape outline = lineStroke.createStrokedShape(outlineStroke
				.createStrokedShape(zoomable ? shape : at.createTransformedShape(shape)));
		if (!zoomable) {
			try {
				// If the transform has no inverse, the outline stays in view coordinates.
				outline = at.createInverse().createTransformedShape(outline);
			} catch (NoninvertibleTransformException e) {
			}
		}
		// getBounds rounds outward to whole units, so the box can be slightly larger than the
		// outline.
		Rectangle bb = outline.getBounds();
		bbox.x = (float) bb.getX();
		bbox.y = (float) bb.getY();
		bbox.width = (float) bb.getWidth();
		bbox.height = (float) bb.getHeight();
		return bbox;
	}

	/*
	 * @see ilog.views.maps.graphic.IlvPathDecoration#isZoomable()
	 */
	public boolean isZoomable() {
		return zoomable;
	}

	public float getWidth() {
		return width;
	}

	public int getCap() {
		return cap;
	}

	public int getJoin() {
		return join;
	}

	public float getMiterLimit() {
		return miterLimit;
	}

	public float[] getDash() {
		return dash;
	}

	public float getDashOffset() {
		return dashOffset;
	}

	/**
	 * Uses the current join and miterLimit fields, while the cap and width come from the caller.
	 */
	private Stroke createStroke(int capStyle, float width) {
		return new BasicStroke(width, capStyle, join, miterLimit);
	}
	
	/**
	 * Dashes are shortened by ow and gaps lengthened by ow, so the period is unchanged. With dash
	 * {10,5} and ow 2 the pattern becomes {8,7}, and the phase is dashOffset + distance + 15 - 1.
	 */
	private Stroke createDashedStroke(float width,float outlineWidth, float distance) {
		Stroke dashedStroke;
		if (dash != null) {
			float[] newDash = new float[dash.length];
			float offset = 0;
			float ow = outlineWidth;
			// offset ends up as the sum of all entries, the pattern's period. Even indexes are
			// dashes and odd ones are gaps. Each dash must be at least ow long, because
			// BasicStroke rejects negative dash lengths.
			for (int i = (newDash.length-1); i >= 0 ; i--) {
				offset += dash[i];
				if (i%2 == 0) {
					newDash[i] = dash[i] - ow;
				} else {
					newDash[i] = dash[i] + ow;
				}
			}
			// Setting the phase back by ow/2 centers each shortened dash on its original: with
			// {10,5} and ow 2, it covers 1 to 9 of the 0 to 10 dash. Adding the period keeps the
			// phase from going negative when dashOffset + distance is below ow/2, which
			// BasicStroke would also reject.
			dashedStroke = new BasicStroke(width + outlineWidth, cap, join,
					miterLimit, newDash, dashOffset + distance + offset - ow / 2);
		} else {
			dashedStroke = new BasicStroke(width + outlineWidth, cap, join,
					miterLimit);
		}
		return dashedStroke;
	}
}
