/*
 * Creates map-aware graphics for SVG content and turns what ends up in a manager into map
 * features. The factory methods build general paths, graphic sets, labels and other graphics, and
 * the addObject overloads place them in a given manager or bag without redrawing. extractFeatures
 * then walks this factory's manager recursively and wraps each leaf graphic in an IlvMapFeature.
 * During that walk, zoomable labels become outlined paths, icons are dropped and path strokes are
 * reduced to a plain width. Extraction empties the manager, so all graphics must be added before
 * it is called.
 */
package ilog.views.maps.format.svg;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.graphic.IlvIcon;
import ilog.views.graphic.IlvText;
import ilog.views.graphic.IlvTextPath;
import ilog.views.graphic.IlvZoomableLabel;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.graphic.IlvMapGeneralPath;
import ilog.views.maps.graphic.IlvMapGraphicSet;
import ilog.views.maps.graphic.style.IlvGeneralPathStyle;
import ilog.views.svg.SVGGraphicFactory;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.net.URL;
import java.util.ArrayList;

class MapSVGGraphicFactory implements SVGGraphicFactory {
    /**
     * Manager whose contents extractFeatures collects and then clears; the addObject overloads use
     * whatever manager or bag they are given instead of this field.
     */
    final IlvManager manager;
    
    MapSVGGraphicFactory(IlvManager manager) {
        this.manager = manager;
    }

    public void addObject(IlvGraphic object,
                          IlvManager manager,
                          int layerIndex) {
        // layerIndex is not used, and false means the manager is not redrawn for each added
        // object.
        manager.addObject(object, false);
    }

    public void addObject(IlvGraphic object,
                          IlvGraphicBag bag) {
        bag.addObject(object, false);
    }

    void extractFeatures(ArrayList features) {
        collectFeatures(manager, features);
        // Runs only after collection, so the features keep their graphics as ids while the manager
        // is emptied without a redraw.
        manager.deleteAll(false);
    }

    private void collectFeatures(IlvGraphicBag bag, ArrayList features) {
        for (IlvGraphicEnumeration graphics = bag.getObjects();
             graphics.hasMoreElements();) {
            IlvGraphic graphic = graphics.nextElement();
            // Nested bags such as graphic sets are flattened: their children become features, but
            // the set itself does not.
            if (graphic instanceof IlvGraphicBag) {
                collectFeatures((IlvGraphicBag) graphic, features);
            } else if (!(graphic instanceof IlvIcon)) {
                if (graphic instanceof IlvZoomableLabel) {
                    IlvMapGeneralPath gp =
                        toGeneralPath((IlvZoomableLabel) graphic);
                    // A label with null or empty text has no outline and is dropped.
                    if (gp == null) {
                        continue;
                    } else {
                        graphic = gp;
                    }
                }
                if (graphic instanceof IlvMapGeneralPath) {
                    IlvMapGeneralPath gp = (IlvMapGeneralPath) graphic;
                    Stroke stroke = gp.getStroke();
                    // Only basic strokes are changed: the stroke object is removed and its width
                    // kept, with widths above 1 truncated to an int (2.7 becomes 2) and widths of
                    // 1 or less, such as 0.5, kept as is so they do not turn into 0.
                    if (stroke instanceof BasicStroke) {
                        BasicStroke basicStroke = (BasicStroke) stroke;
                        gp.setStroke(null);
                        if (basicStroke.getLineWidth() > 1f) {
                            gp.setStrokeWidth((int) basicStroke.getLineWidth());
                        } else {
                            gp.setStrokeWidth(basicStroke.getLineWidth());
                        }
                    }
                    // Pins the maximum stroke width to the width just set.
                    gp.setMaximumStrokeWidth(gp.getStrokeWidth());
                }
                IlvMapFeature feature = new IlvMapFeature();
                // The graphic itself serves as the feature's id.
                feature.setId(graphic);
                features.add(feature);
            }
        }
    }

    /**
     * One render context for every label outline, with no transform and with antialiasing and
     * fractional metrics on.
     */
    FontRenderContext fontRenderContext =
        new FontRenderContext(null, true, true);

    private IlvMapGeneralPath toGeneralPath(IlvZoomableLabel object) {
        String text = object.getLabel();
        Font font = object.getFont();
        AffineTransform transform = new AffineTransform();
        IlvTransformer tr = object.getTransformer();
        // Copies the label's transformer into the affine transform so the outline lands where the
        // label was drawn; a null or identity transformer leaves the identity.
        if ((tr != null) && !tr.isIdentity()) {
            transform.setTransform(tr.getx11(),
                                   tr.getx21(),
                                   tr.getx12(),
                                   tr.getx22(),
                                   tr.getx0(),
                                   tr.gety0());
        }
        if (text != null && text.length() > 0) {
            Shape shp = new TextLayout(text, font, fontRenderContext).getOutline(transform);
            // The outline copies the label's fill and stroke settings so it paints like the label
            // text.
            IlvMapGeneralPath generalPath = new IlvMapGeneralPath(shp);
            generalPath.setStyle(new IlvGeneralPathStyle());
            generalPath.setFillOn(object.isFillOn());
            generalPath.setFillPaint(object.getFillPaint());
            generalPath.setStrokeOn(object.isStrokeOn());
            generalPath.setStrokePaint(object.getStrokePaint());
            generalPath.setStroke(object.getStroke());

            return generalPath;
        }
        return null;
    }
    /**
     * Adds a new layer on top of the specified manager and returns it.
     */
    public IlvManagerLayer findFreeLayer(IlvManager manager) {
        // The index equals the current count, so the new layer goes on top; with two layers, it
        // gets index 2 and the name "L2".
        final int n = manager.getLayersCount();
        manager.addLayer(n);
        manager.setLayerName(n, "L" + n);
        return manager.getManagerLayer(n);
    }

    /**
     * Creates and returns a general path instance.
     * This method simply returns <CODE>new IlvMapGeneralPath()</CODE>.*/
    public IlvGeneralPath createGeneralPath() {
        return new IlvMapGeneralPath();
    }

    /**
     * Creates and returns a graphic set.
     * This method simply returns <CODE>new IlvMapGraphicSet()</CODE>.
     */
    public IlvGraphicSet createGraphicSet() {
        return new IlvMapGraphicSet();
    }

    /**
     * Creates and returns an instance of <CODE>IlvIcon</CODE>.
     * Prints a warning that icons are not supported.
     */
    public IlvIcon createIcon(java.net.URL urlIcon,
                              IlvRect bbox) {
        IlvIcon icon = new IlvIcon(urlIcon, bbox);
        // The icon is still returned so parsing can go on, but collectFeatures later skips it.
        System.err.println("adding IlvIcon is not supported ");
        return icon;
    }

    /**
     * Creates and returns an instance of <CODE>IlvIcon</CODE>.
     * Prints a warning that icons are not supported.
     */
    public IlvIcon createIcon (String name,
                               IlvRect bbox) {
        IlvIcon icon = new IlvIcon(name, bbox);
        System.err.println("adding IlvIcon is not supported ");
        return icon;
    }

    /**
     * Creates and returns an instance of <CODE>IlvText</CODE>.
     * Prints a warning that texts are not supported.
     */
    public IlvText createText(IlvPoint center,
                              String label) {
        // Plain text is neither a bag, an icon nor a zoomable label, so collectFeatures wraps it
        // as a feature unchanged.
        IlvText text = new IlvText(center, label);
        System.err.println("adding IlvText is not supported ");
        return text;
    }
    
    /**
     * Creates and returns an instance of <CODE>IlvTextPath</CODE>.
     * Prints a warning that text paths are not supported.
     */
    public IlvTextPath createTextPath(Shape shape,
                                      String text){
    	
        IlvTextPath tpath = new IlvTextPath(shape, text);
		System.err.println("adding IlvTextPath is not supported ");
        return tpath;
    }
    
    /**
     * Creates and returns an instance of <CODE>IlvZoomableLabel</CODE>.
     */
    public IlvZoomableLabel createZoomableLabel(IlvPoint center,
                                                String label){
    	
        // Unlike plain text, zoomable labels are later converted into outlined general paths by
        // collectFeatures.
        return new IlvZoomableLabel(center, label);
    }
}
