/*
 * Turns MID/MIF map features into graphics. Each feature's geometry is sorted into one base kind,
 * and the matching sub-renderer of the default feature renderer is used for it. For points,
 * curves, areas and text, the feature's MIF style properties ("MIFSymbolStyle", "MIFPenStyle",
 * "MIFBrushStyle", "MIFTextStyle") are first copied onto the shared sub-renderer. Point, curve and
 * text styles therefore stay on the renderer and apply to later features of that kind that carry
 * no style of their own. The kind found for each concrete geometry class is cached so the
 * instanceof chain runs once per class.
 */
package ilog.views.maps.format.midmif;

import ilog.views.IlvGraphic;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.geometry.IlvMapArea;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapImage;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapRaster;
import ilog.views.maps.geometry.IlvMapText;
import ilog.views.maps.rendering.IlvDefaultAreaRenderer;
import ilog.views.maps.rendering.IlvDefaultCurveRenderer;
import ilog.views.maps.rendering.IlvDefaultPointRenderer;
import ilog.views.maps.rendering.IlvDefaultTextRenderer;
import ilog.views.maps.rendering.IlvMapAreaRenderingStyle;
import ilog.views.maps.rendering.IlvMapLineRenderingStyle;
import ilog.views.maps.rendering.IlvMapPointRenderingStyle;
import ilog.views.maps.rendering.IlvMapTextRenderingStyle;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.util.Hashtable;

public class IlvMIFFeatureRenderer extends IlvDefaultFeatureRenderer {

    /**
     * Maps a concrete geometry class to the base geometry class that selects its renderer. It is
     * filled lazily in dispatch and never cleared.
     */
    private Hashtable rendererTypes = new Hashtable();

    /**
     * Creates a MIFFeatureRenderer that sets by default to use GeneralPath for
     * rendering.
     */
    public IlvMIFFeatureRenderer(){
	super();
	// The casts assume the superclass supplies the default curve and area renderers; a different
	// renderer type would fail here with ClassCastException.
	IlvDefaultCurveRenderer curveRenderer = (IlvDefaultCurveRenderer) getCurveRenderer();
	curveRenderer.setUsingGeneralPath(true);
	IlvDefaultAreaRenderer areaRenderer = (IlvDefaultAreaRenderer) getAreaRenderer();
	areaRenderer.setUsingGeneralPath(true);
    }


    @Override
    protected IlvGraphic dispatch(IlvMapFeature feature, IlvCoordinateTransformation transformation)
	throws IlvCoordinateTransformationException, IlvMapRenderException {
        
	IlvMapGeometry geometry = feature.getGeometry();
        if (geometry == null){
	    return null;
	}
        // On a cache miss the instanceof chain below decides the kind. Its order matters: a class
        // that matches several branches takes the first one, for example point before multipoint.
        Class rtype = (Class) rendererTypes.get(geometry.getClass());
	if(rtype == null) {
	    if(geometry instanceof IlvMapPoint) {
		rtype = IlvMapPoint.class;
	    } else if(geometry instanceof IlvMapCurve) {
		rtype = IlvMapCurve.class;
	    } else if(geometry instanceof IlvMapArea) {
		rtype = IlvMapArea.class;
	    } else if(geometry instanceof IlvMapImage) {
		rtype = IlvMapImage.class;
	    } else if(geometry instanceof IlvMapMultiPoint) {
		rtype = IlvMapMultiPoint.class;
	    } else if(geometry instanceof IlvMapRaster) {
		rtype = IlvMapRaster.class;
	    } else if(geometry instanceof IlvMapText) {
		rtype = IlvMapText.class;
	    } else if(geometry instanceof IlvMapGeometryCollection) {
		rtype = IlvMapGeometryCollection.class;
	    } else {
		// Unknown geometry classes are not cached, so every such feature repeats the checks and
		// throws again.
		throw new IlvMapRenderException("unknown geometry : " + geometry);
	    }
	    rendererTypes.put(geometry.getClass(), rtype);
	}
	if(rtype == IlvMapPoint.class) {
	    IlvMapPointRenderingStyle prs = (IlvMapPointRenderingStyle)
		feature.getProperty("MIFSymbolStyle");

	    IlvFeatureRenderer renderer = getPointRenderer();
	    // A symbol style with a font switches the point renderer to font markers, and one without
	    // a font switches them off. With no style, or a non-default point renderer, the previous
	    // settings stay.
	    if(renderer instanceof IlvDefaultPointRenderer && prs != null) {
		if(prs.getFont() == null) {
		    ((IlvDefaultPointRenderer) renderer).setUsingFontMarker(false);
		} else {
		    ((IlvDefaultPointRenderer) renderer).setUsingFontMarker(true);
		}
		((IlvDefaultPointRenderer) renderer).setPointRenderingStyle(prs);
	    }
	    return getPointRenderer().makeGraphic(feature, transformation);
	}
	if(rtype == IlvMapCurve.class) {
	    IlvMapLineRenderingStyle lrs = (IlvMapLineRenderingStyle)
		feature.getProperty("MIFPenStyle");

	    if(lrs != null) {
		// Cast unconditionally, so a pen style requires the default curve renderer.
		IlvDefaultCurveRenderer renderer = (IlvDefaultCurveRenderer)getCurveRenderer();
		renderer.setLineRenderingStyle(lrs);
	    }
	    return getCurveRenderer().makeGraphic(feature, transformation);
	}
	if(rtype == IlvMapArea.class) {
            IlvMapAreaRenderingStyle ars = (IlvMapAreaRenderingStyle)
                feature.getProperty("MIFBrushStyle");
            
            IlvDefaultAreaRenderer renderer = (IlvDefaultAreaRenderer) getAreaRenderer();
            // With no brush style, the renderer's current style object is reused and modified in
            // place, with filling turned off. The outline still depends on the pen style below.
            if(ars == null) {
                ars = renderer.getAreaRenderingStyle();
                ars.setFillingObject(false);
            }
            IlvMapLineRenderingStyle lrs = (IlvMapLineRenderingStyle)
            feature.getProperty("MIFPenStyle");
            // A pen style turns the outline on with that line style, and no pen style turns it
            // off. A feature with neither brush nor pen therefore ends up neither filled nor
            // stroked.
            if(lrs != null) {
                ars.setLineRenderingStyle(lrs);
                ars.setDrawingStroke(true);
            } else {
                ars.setDrawingStroke(false);
            }
            if(!ars.isFillingObject() && lrs != null) {
                ars.setFillingObject(false);
            }
	    renderer.setAreaRenderingStyle(ars);
	    return getAreaRenderer().makeGraphic(feature, transformation);
	}
	if(rtype == IlvMapImage.class) {
	    return getImageRenderer().makeGraphic(feature, transformation);
	}
	if(rtype == IlvMapMultiPoint.class) {
	    return getMultiPointRenderer().makeGraphic(feature, transformation);
	}
	if(rtype == IlvMapRaster.class) {
	    return getRasterRenderer().makeGraphic(feature, transformation);
	}
	if(rtype == IlvMapText.class) {
	    IlvMapTextRenderingStyle trs = (IlvMapTextRenderingStyle)
		feature.getProperty("MIFTextStyle");
	    // Applied only when present; otherwise the text renderer keeps the last style set.
	    if(trs != null) {
		((IlvDefaultTextRenderer) getTextRenderer()).setTextRenderingStyle(trs);
	    }
	    return getTextRenderer().makeGraphic(feature, transformation);
	}
	if(rtype == IlvMapGeometryCollection.class) {
	    // Geometry collections go to the inherited collection handling instead of a single
	    // sub-renderer.
	    return makeGraphicFromCollection(feature, transformation);
	}
	throw new IlvMapRenderException("unknown geometry : " + geometry);
    }
}
