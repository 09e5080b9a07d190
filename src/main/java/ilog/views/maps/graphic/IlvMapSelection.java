/*
 * Draws the selection marks for one selected map graphic as small dark red squares and reports the
 * area they cover. draw looks up a drawer in a per-instance factory by the graphic's class. The
 * constructor registers drawers for polylines, graphic paths, graphic sets and general paths, and
 * anything unmatched gets four squares at its bounding-box corners. Point-based drawers collect
 * view-space points into one static list, skipping points too close to the last kept one, then
 * fill a square centered on each.
 */
package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.graphic.IlvPointArray;
import ilog.views.graphic.IlvPolyPoints;
import ilog.views.graphic.IlvPolyline;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

/**
 * This class represents a selection object for a map graphic object.
 * <p>It is similar to <code>IlvDrawSelection</code> but draws nice small squares
 * instead of the heavy handles for every point of the outline.</p>
 */
public class IlvMapSelection extends IlvSelection {
	/**
	 * Paints handles for graphics whose class is graphicClass or a subclass of it; the concrete
	 * drawers are the anonymous subclasses built below.
	 */
	abstract static class SelectionDrawer {
		Class graphicClass;

		SelectionDrawer(Class graphicClass) {
			this.graphicClass = graphicClass;
		}

		abstract void drawSelection(IlvGraphic graphic, Graphics g,
				IlvTransformer t);

		Class getGraphicClass() {
			return graphicClass;
		}
		
		private SelectionDrawer() {
		    throw new IllegalArgumentException();
		}
	}

	/**
	 * Keeps drawers in registration order; getDrawer returns the first one whose class is the
	 * graphic's class or a supertype, so an earlier, more general drawer hides a later, more
	 * specific one, and it returns null when none matches.
	 */
	static class DrawerFactory {
		ArrayList drawers = new ArrayList();

		void addDrawer(SelectionDrawer d) {
			drawers.add(d);
		}

		SelectionDrawer getDrawer(IlvGraphic graphic) {
			for (int i = 0; i < drawers.size(); i++) {
				SelectionDrawer d = (SelectionDrawer) drawers.get(i);
				if (d.getGraphicClass().isAssignableFrom(graphic.getClass())) {
					return d;
				}
			}
			return null;
		}
	}

	/* number of coordinate pairs used by a path segment of the given type */
	int pointCountForSegment(int segmentType) {
		int pointCount = 0;

		// SEG_CLOSE and any other type give 0, so a closing segment adds no handle.
		switch (segmentType) {
		case PathIterator.SEG_MOVETO:
		case PathIterator.SEG_LINETO:
			pointCount = 1;
			break;

		case PathIterator.SEG_QUADTO:
			pointCount = 2;
			break;

		case PathIterator.SEG_CUBICTO:
			pointCount = 3;
			break;
		}
		return pointCount;
	}

	DrawerFactory drawerFactory = new DrawerFactory();

	/**
	 * Fallback for graphics that no registered drawer matches; it is never added to the factory,
	 * so its null class is never tested. It moves right by width, down by height, then left by
	 * width; a box at (0,0) of 100 by 50 gives squares at (-1,-1), (99,-1), (99,49) and (-1,49)
	 * after rounding.
	 */
	SelectionDrawer defaultDrawer = new SelectionDrawer(null) {
		void drawSelection(IlvGraphic graphic, Graphics g, IlvTransformer t) {
			IlvRect boundingBox = graphic.boundingBox(t);
			IlvPoint top = new IlvPoint(boundingBox.x, boundingBox.y);
			top.x -= IlvMapSelection.handleSize / 2.0f;
			top.y -= IlvMapSelection.handleSize / 2.0f;
			g.fillRect((int) (top.x + 0.5), (int) (top.y + 0.5),
					(int) IlvMapSelection.handleSize,
					(int) IlvMapSelection.handleSize);
			top.x += boundingBox.width;
			g.fillRect((int) (top.x + 0.5), (int) (top.y + 0.5),
					(int) IlvMapSelection.handleSize,
					(int) IlvMapSelection.handleSize);
			top.y += boundingBox.height;
			g.fillRect((int) (top.x + 0.5), (int) (top.y + 0.5),
					(int) IlvMapSelection.handleSize,
					(int) IlvMapSelection.handleSize);
			top.x -= boundingBox.width;
			g.fillRect((int) (top.x + 0.5), (int) (top.y + 0.5),
					(int) IlvMapSelection.handleSize,
					(int) IlvMapSelection.handleSize);
		}
	};

	/**
	 * Drawers go into this instance's factory in this order, and each point-based one clears the
	 * shared list before filling it.
	 */
	public IlvMapSelection(IlvGraphic object) {
		super(object);
		drawerFactory.addDrawer(new SelectionDrawer(IlvPolyline.class) {
			void drawSelection(IlvGraphic graphic, Graphics g, IlvTransformer t) {
				selectionPoints.clear();
				IlvPolyPoints polyPoints = (IlvPolyPoints) graphic;
				IlvPoint last = null;
				for (int i = 0; i < polyPoints.getPointsCardinal(); i++) {
					IlvPoint newPoint = polyPoints.getPointAt(i, t);
					if (isFarEnough(newPoint, last)) {
						selectionPoints.add(newPoint);
						last = newPoint;
					}
				}
				// Subtracting half the handle size and adding 0.5 before truncating centers a
				// 3-pixel square on the point: a point at (10,20) becomes (8.5,18.5), and the
				// square fills x 9..11 and y 19..21.
				for (int i = 0; i < selectionPoints.size(); i++) {
					IlvPoint p = (IlvPoint) selectionPoints.get(i);
					p.x -= IlvMapSelection.handleSize / 2.0f;
					p.y -= IlvMapSelection.handleSize / 2.0f;
					g.fillRect((int) (p.x + 0.5), (int) (p.y + 0.5),
							(int) IlvMapSelection.handleSize,
							(int) IlvMapSelection.handleSize);
				}
			}
		});
		drawerFactory.addDrawer(new SelectionDrawer(IlvGraphicPath.class) {
			void drawSelection(IlvGraphic graphic, Graphics g, IlvTransformer t) {
				IlvGraphicPath graphicPath = (IlvGraphicPath) graphic;
				IlvPointArray[] paths = graphicPath.getPaths();
				IlvPoint last = null;
				selectionPoints.clear();
				for (int i = 0; i < paths.length; i++) {
					IlvPointArray pathSegment = paths[i];
					for (int j = 0; j < pathSegment.getNumberOfPoints(); j++) {
						IlvPoint point = pathSegment.getPoint(j);
						// The point is copied before t.apply so that the path's own coordinates
						// are not transformed in place.
						IlvPoint newPoint = new IlvPoint(point);
						t.apply(newPoint);
						if (isFarEnough(newPoint, last)) {
							selectionPoints.add(newPoint);
							last = newPoint;
						}
					}
				}
				for (int i = 0; i < selectionPoints.size(); i++) {
					IlvPoint p = (IlvPoint) selectionPoints.get(i);
					p.x -= IlvMapSelection.handleSize / 2.0f;
					p.y -= IlvMapSelection.handleSize / 2.0f;
					g.fillRect((int) (p.x + 0.5), (int) (p.y + 0.5),
							(int) IlvMapSelection.handleSize,
							(int) IlvMapSelection.handleSize);
				}
			}
		});
		// Each child is drawn by its own matching drawer with the same Graphics and transformer,
		// and nested sets recurse; children that no drawer matches get no handles, since the
		// default drawer is not used here.
		drawerFactory.addDrawer(new SelectionDrawer(IlvGraphicSet.class) {
			void drawSelection(IlvGraphic graphic, Graphics g, IlvTransformer t) {
				IlvGraphicSet set = (IlvGraphicSet) graphic;
				for (int i = 0; i < set.getCardinal(); i++) {
					IlvGraphic g2 = set.getObject(i);
					SelectionDrawer d = drawerFactory.getDrawer(g2);
					if (d != null) {
						d.drawSelection(g2, g, t);
					}
				}
			}
		});
		drawerFactory.addDrawer(new SelectionDrawer(IlvGeneralPath.class) {
			void drawSelection(IlvGraphic graphic, Graphics g, IlvTransformer t) {
				selectionPoints.clear();
				IlvPoint last = null;
				IlvGeneralPath path = (IlvGeneralPath) graphic;
				IlvTransformer transformer = path.getTransformer();
				if (t != null) {
					transformer.compose(t);
				}
				AffineTransform trans = new AffineTransform();
				Object bounds = null;
				PathIterator pathIterator;
				if (transformer.isIdentity()) {
					pathIterator = path.getShape().getPathIterator(null);
				} else {
					// Copies the transformer's matrix into AWT's (m00, m10, m01, m11, m02, m12)
					// order so the iterator yields view coordinates; the identity case passes null
					// instead.
					trans.setTransform(transformer.getx11(), transformer
							.getx21(), transformer.getx12(), transformer
							.getx22(), transformer.getx0(), transformer.gety0());
					pathIterator = path.getShape().getPathIterator(trans);
				}
				int segment = 0;
				float[] coords = new float[6];
				// Scratch point overwritten for every coordinate pair, so a kept point is copied
				// into gPoint; storing newPoint itself would make every entry and last the same
				// object.
				IlvPoint newPoint = new IlvPoint();

				while (!pathIterator.isDone()) {
					int segmentType = pathIterator.currentSegment(coords);
					int count = pointCountForSegment(segmentType);
					for (int i = 0; i < count; i++) {
						newPoint.x = coords[2 * i];
						newPoint.y = coords[2 * i + 1];
						if (isFarEnough(newPoint, last)) {
							IlvPoint gPoint = new IlvPoint(newPoint);
							selectionPoints.add(gPoint);
							last = gPoint;
						}
					}
					segment += count;
					pathIterator.next();
				}

				for (int i = 0; i < selectionPoints.size(); i++) {
					IlvPoint p = (IlvPoint) selectionPoints.get(i);
					p.x -= IlvMapSelection.handleSize / 2.0f;
					p.y -= IlvMapSelection.handleSize / 2.0f;
					g.fillRect((int) (p.x + 0.5), (int) (p.y + 0.5),
							(int) IlvMapSelection.handleSize,
							(int) IlvMapSelection.handleSize);
				}
			}
		});
	}

	/**
	 * Shared by every instance and drawer; it holds points only between one drawer's collecting
	 * loop and its painting loop.
	 */
	static ArrayList selectionPoints = new ArrayList();

	/* need a selectionPoints ArrayList, detect if point is too close to a
	 * previous point, draw fillRect for selectionPoints
	 */

	static float handleSize = 3.0f;

	/**
	 * Computed once at class initialization from handleSize 3, giving 64, so kept points lie more
	 * than 8 pixels apart; changing handleSize later leaves this at 64.
	 */
	private static final float minDistanceSquared = (handleSize + 5) * (handleSize + 5);

	/**
	 * Compares against the last kept point, not the previous vertex: points 6 apart on both axes
	 * give 72 and are kept, while points exactly 8 apart give 64 and are dropped.
	 */
	static boolean isFarEnough(IlvPoint newPoint, IlvPoint last) {
		if (last == null) {
			return true;
		}
		float dx = last.x - newPoint.x;
		float dy = last.y - newPoint.y;
		if (dx * dx + dy * dy > IlvMapSelection.minDistanceSquared) {
			return true;
		}
		return false;
	}

	public void draw(Graphics g, IlvTransformer t) {
		Color previousColor = g.getColor();
		g.setColor(Color.red.darker().darker());
		IlvGraphic graphic = getObject();
		SelectionDrawer drawer = drawerFactory.getDrawer(graphic);
		if (drawer != null) {
			drawer.drawSelection(graphic, g, t);
		} else {
			defaultDrawer.drawSelection(graphic, g, t);
		}
		g.setColor(previousColor);
	}

	/**
	 * Grows the box by half a handle on each side, matching the centered squares; a box at (0,0)
	 * of 100 by 50 becomes (-1.5,-1.5) of 103 by 53.
	 */
	public IlvRect boundingBox(IlvTransformer t) {
		IlvRect boundingBox = getObject().boundingBox(t);
		boundingBox.width += handleSize;
		boundingBox.height += handleSize;
		boundingBox.x -= handleSize / 2.0f;
		boundingBox.y -= handleSize / 2.0f;
		return boundingBox;
	}
}
