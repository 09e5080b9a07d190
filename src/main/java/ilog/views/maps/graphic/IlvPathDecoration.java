package ilog.views.maps.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * This interface defines an object that is able to draw a path that
 * represents the decorated version of a <em>base path</em>.
 */
public interface IlvPathDecoration {

	/**
	 * Draws a path.
	 * @param g2d the graphics.
	 * @param shape the shape to be drawn.
	 * @param transformer the view transformer.
	 */
	void draw(Graphics2D g2d, Shape shape, IlvTransformer transformer);

	/**
	 * Returns the bounding box of a path.
	 * @param shape the path.
	 * @param rect the object that may receive the resulting bounding box.
	 * @param transformer the view transformer.
	 */
	IlvRect boundingBox(Shape shape, IlvRect rect, IlvTransformer transformer);

	/**
	 * Returns whether the decoration is zoomable or not.
	 */
	boolean isZoomable();

	/**
	 * Returns the equivalent width of the decoration, taking into account the
	 * view zoom factor.
	 * @param transformer the view transformer.
	 */
	float equivalentWidth(IlvTransformer transformer);
}
