/*
 * Places a text label, an image, or both inside a polygonal map area in view coordinates, avoiding
 * labels already recorded in a shared IlvLabelingAreas. placeLabels thins the polyline, clips the
 * polygon to the labeling bounds, then tries candidate positions: the center of the clipped bounds
 * and sixteen points on two rings around it. The first padded rectangle that lies inside the area
 * and clear of other labels gets the image anchor and the text outline shapes, and is added to the
 * shared areas. If none fits and small-area labelling is on, a second pass drops the inside test.
 */
package ilog.views.maps.label;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.graphic.IlvMapPolyline;

import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Vector;

/**
 * A {@link ilog.views.maps.label.IlvMapLabelingLabel}
 * subclass for labelling areas.
 */
public class IlvMapAreaLabel extends IlvMapLabelingLabel {
	private IlvPolyline polyline = null;
	/**
	 * Scratch list that is cleared before and after each placement.
	 */
	private Vector candidatePoints = new Vector();
	private Area clipArea;

	private ParameterRecord  parameters = null;
	
	/**
	 * Lazily created map from style to its default record, so every label of one style without
	 * explicit parameters shares one record.
	 */
	private static HashMap defaultParameterCache;

	public IlvMapAreaLabel(String label, Image img, IlvMapLabelStyle style, IlvPolyline polyline, ParameterRecord parms) {
		super(label, img, style);
		this.polyline = polyline;
		if (parms != null){
			parameters = parms;
		} else {
			parameters = getDefaultParameters(style);
		}
		// When the defaults are in use, this writes into the record shared by all labels of that
		// style.
		parameters.labelEvenIfLarger = style.isLabellingSmallAreas();
	}
	
	
	public static ParameterRecord getDefaultParameters(IlvMapLabelStyle labelStyle) {
		if (defaultParameterCache == null){
			defaultParameterCache = new HashMap();
		}
		Object oo = defaultParameterCache.get(labelStyle);
		if (oo == null){
			oo = new ParameterRecord();
			defaultParameterCache.put(labelStyle, oo);
		}
		return (ParameterRecord)oo;
	}
	
	public IlvMapAreaLabel(String label, IlvMapLabelStyle style, IlvMapPolyline polyline, ParameterRecord parms) {
		this(label, null, style, polyline, parms);
	}


	@Override
	public void placeLabels(IlvManagerView view, IlvLabelingAreas labelingAreas, boolean lastChance) {
		// Shapes from any earlier placement are cleared, so a failed attempt leaves nothing to
		// draw.
		getLabelShapes().removeAllElements();
		getOutlineShapes().removeAllElements();
		getImageAnchorPoints().removeAllElements();
		
		String label = getText();
		if (label == null && getImage() ==null) return;
		
		IlvTransformer transform = view.getTransformer();

		int number = polyline.getPointsCardinal();
		int[] xPoints = new int[number];
		int[] yPoints = new int[number];

		int centerX = 0;
		int centerY = 0;

		// The first point is kept unless it lies within polylineThreshold of (-100, -100).
		int lastX = -100;
		int lastY = -100;

		int counter = 0;
		for (int i = 0; i < number; i++){
			IlvPoint p = polyline.getPointAt(i, transform);

			int dx = (int)(p.x - lastX);
			int dy = (int)(p.y - lastY);

			// Points within polylineThreshold of the last kept point are dropped, which thins the
			// outline.
			if((int)Math.sqrt(dx * dx + dy * dy) > parameters.polylineThreshold){
				xPoints[counter] = (int)p.x;
				lastX =  xPoints[counter];

				centerX+=  xPoints[counter];


				yPoints[counter] = (int)p.y;
				lastY = yPoints[counter];
				centerY+=   yPoints[counter];
				counter++;
			}
		}


		// Fewer than three kept points cannot form a polygon, so nothing is placed.
		if (counter < 3) return;

		clipArea = new Area(new Polygon(xPoints, yPoints, counter));

		Area a2 = new Area(labelingAreas.bounds);
		Font font = getLabelStyle().getLabelFont();

		int labelWidth  = 0;
		int labelHeight = 0;

		float txtAscent = 0;
		if (label != null && label.length() > 0){
			Rectangle2D rect = font.getStringBounds(label, getFontRenderContext());
			labelWidth = (int)rect.getWidth();
			labelHeight = (int)rect.getHeight();
			TextLayout tl = new TextLayout(label, font, getFontRenderContext());
			txtAscent = tl.getAscent();
		}

		clipArea.intersect((Area)a2.clone());

		int  imgHeight = 0;
		int  imgWidth  = 0;
		int  imageLabelVerticalSpacing = 0;
		if (getImage() != null){
			imgHeight = (getImage().getHeight(null));
			imgWidth  = getImage().getWidth(null);
			imageLabelVerticalSpacing = parameters.imageLabelVerticalSpacing;
		}

		int width = Math.max(labelWidth, imgWidth);
		// The image sits above the text, so the block takes the wider of the two widths and the
		// stacked height with the spacing between.
		int height =  labelHeight + imageLabelVerticalSpacing + imgHeight ;

		Rectangle2D bounds = clipArea.getBounds();

		int w = (int)bounds.getWidth();
		int h = (int)bounds.getHeight();

		centerX  = (int)bounds.getCenterX();
		centerY   = (int)bounds.getCenterY();



		// An empty clipped region, such as an area wholly outside the labeling bounds, has
		// zero-sized bounds and stops here.
		if (w == 0 && h == 0) return;



		Rectangle r1 = new Rectangle();
		candidatePoints.removeAllElements();
		// try label at the center of the clipped area's bounds
		candidatePoints.add(new Point(centerX - width / 2, centerY - height / 2));

		// i = 4 then i = 2 gives rings at a quarter and then a half of the clipped width and
		// height, less half the block size, in 45-degree steps. With w = 200 and width = 40, the x
		// offsets reach 30 and then 80. The y offset is subtracted because screen y grows
		// downward, so angle pi/2 moves up.
		for (int i = 4; i > 1; i-=2){
			for (int j = 0; j< 8; j++){
				double angle = j * Math.PI / 4 ;
				int currentRelativeX = (int)(Math.cos(angle) * (w / i  - width / 2));
				int currentRelativeY = (int)(Math.sin(angle) * (h / i  - height / 2));
				candidatePoints.add(new Point(centerX - width / 2 + currentRelativeX, centerY - height / 2 - currentRelativeY));  
			}
		}

		int dd = parameters.clutterDistance;

		boolean labelPlaced = false;
		for (int i = 0; i < candidatePoints.size(); i++){
			Point currentCandidatePoint = (Point)candidatePoints.elementAt(i);
			// The block is padded by clutterDistance on every side, and this padded rectangle is
			// what gets tested and registered.
			r1.setRect(currentCandidatePoint.getX() - dd, currentCandidatePoint.getY() - dd, width + 2 * dd, height + 2 * dd);
			if (clipArea.contains(r1)){
				if (labelingAreas.intersects(r1)){
					continue;
				}
			} else continue;

			if (getImage() != null){

				// When the text is wider, the image is centered horizontally above it.
				getImageAnchorPoints().add(
						new Point(
								(int)currentCandidatePoint.getX() +  Math.max(labelWidth - imgWidth, 0) / 2, 
								(int)currentCandidatePoint.getY() ));
			}

			if (getText() != null){
				GlyphVector gv  = font.createGlyphVector (getFontRenderContext(), label);
				// When the image is wider, the text is centered under it, with its baseline one
				// ascent below the image and the spacing.
				Shape textOutline = gv.getOutline(
						(float)currentCandidatePoint.getX() +  Math.max(imgWidth - labelWidth, 0) / 2.0F,  
						(float)currentCandidatePoint.getY() + imgHeight + imageLabelVerticalSpacing + txtAscent);
				getLabelShapes().add(textOutline);

				if (getLabelStyle().isDrawOutline()){
					Shape outlineShape = getLabelStyle().getLabelStroke().createStrokedShape(textOutline);
					getOutlineShapes().add(outlineShape);
				}
			}
			labelingAreas.add(r1);
			labelPlaced = true;
			break;
		}


		// Uses the same candidates without requiring the block to lie inside the area, so the
		// label may spill past a small area but still avoids other labels.
		if (labelPlaced == false && parameters.labelEvenIfLarger ){
			for (int i = 0; i < candidatePoints.size(); i++){
				Point currentCandidatePoint = (Point)candidatePoints.elementAt(i);
				r1.setRect(currentCandidatePoint.getX() - dd, currentCandidatePoint.getY() - dd, width + 2 * dd, height + 2 * dd);
				if (labelingAreas.intersects(r1)){
					continue;

				}

				if (getImage() != null){

					getImageAnchorPoints().add(
							new Point(
									(int)currentCandidatePoint.getX() +  Math.max(labelWidth - imgWidth, 0) / 2, 
									(int)currentCandidatePoint.getY() ));
				}

				if (getText() != null){
					GlyphVector gv  = font.createGlyphVector (getFontRenderContext(), label);
					Shape textOutline = gv.getOutline(
							(float)currentCandidatePoint.getX() +  Math.max(imgWidth - labelWidth, 0) / 2.0F,  
							(float)currentCandidatePoint.getY() + imgHeight + imageLabelVerticalSpacing + txtAscent);
					getLabelShapes().add(textOutline);

					

					if (getLabelStyle().isDrawOutline()){
						Shape outlineShape = getLabelStyle().getLabelStroke().createStrokedShape(textOutline);
						getOutlineShapes().add(outlineShape);
					}
				}
				
				labelingAreas.add(r1);
				labelPlaced = true;
				break;
			}
		}
		candidatePoints.removeAllElements();

	}

	public static  class ParameterRecord{
		
		/** 
	     *  The margin kept around a label when testing it against the 
	     *  area and against the labels already placed. 
	     */
		public int clutterDistance = 1;
		
		/** 
	     *  The minimum distance between two nodes of the outline used for  
	     *  testing polygon covering. 
	     */		
		public int polylineThreshold = 10;
		
		/**
		 * If the label is larger than the covered area, 
		 * labelling will fail. Set this parameter to true if you want 
		 * areas to be labelled without checking that the label 
		 * fits inside them.
		**/
		public boolean labelEvenIfLarger = false;
		
		/**
		 * Vertical gap in view units between the image and the text, applied only when an image is
		 * present.
		 */
		public int imageLabelVerticalSpacing = 2;
	}

}
