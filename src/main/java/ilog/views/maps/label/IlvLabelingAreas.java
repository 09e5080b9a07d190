/*
 * Records the rectangles already taken by labels and tests new ones against them. The stored
 * rectangles are split at the horizontal center of the bounds, so a query scans only its own half.
 * Rectangles that straddle the center go into both halves, so no overlap is missed.
 */
package ilog.views.maps.label;

import java.awt.geom.Rectangle2D;
import java.util.AbstractList;
import java.util.ArrayList;

public class IlvLabelingAreas {
	private AbstractList leftAreas = null;
	private AbstractList rightAreas = null;
	private double centerX;
	/**
	 * Labels read this directly to clip their candidate region to the same extent.
	 */
	final Rectangle2D bounds;


	public IlvLabelingAreas(Rectangle2D rect) {
		bounds = rect;
		leftAreas = new ArrayList(100);
		rightAreas = new ArrayList(100);
		centerX = rect.getCenterX();
	}


	/**
	 * A rectangle lies wholly right when x > centerX and wholly left when its right edge <
	 * centerX. With bounds 0..100, a rectangle at x = 40 with width 20 straddles the center and is
	 * added to both lists.
	 */
	public void add(Rectangle2D area) {
		if (area.getX() > centerX) {
			rightAreas.add(area);
		} else {
			if (area.getX() + area.getWidth() < centerX){
				leftAreas.add(area);
			} else  {
				rightAreas.add(area);
				leftAreas.add(area);
			}
		}
	}

	public boolean intersects(Rectangle2D area) {
		if (area.getX() > centerX){
			for (int i = 0; i < rightAreas.size(); i++){
				if (area.intersects((Rectangle2D)rightAreas.get(i))){
					return true;
				}
			} 
		} else {
			if (area.getX() + area.getWidth() < centerX){
				for (int i = 0; i < leftAreas.size(); i++){
					if (area.intersects((Rectangle2D)leftAreas.get(i))){
						return true;
					}
				} 
			} else {
				// A straddling query checks both lists, starting with the half that holds its own
				// center.
				if (area.getCenterX() < centerX){
					for (int i = 0; i < leftAreas.size(); i++){
						if (area.intersects((Rectangle2D)leftAreas.get(i))){
							return true;
						}
					} 
					for (int i = 0; i < rightAreas.size(); i++){
						if (area.intersects((Rectangle2D)rightAreas.get(i))){
							return true;
						}
					} 
				} else {
					for (int i = 0; i < rightAreas.size(); i++){
						if (area.intersects((Rectangle2D)rightAreas.get(i))){
							return true;
						}
					} 
					for (int i = 0; i < leftAreas.size(); i++){
						if (area.intersects((Rectangle2D)leftAreas.get(i))){
							return true;
						}
					} 
				}
			}
		}
		return false;
	}
}
