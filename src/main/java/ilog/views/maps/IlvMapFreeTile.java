package ilog.views.maps;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvManager;
import ilog.views.IlvNamedProperty;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.datasource.IlvDataSourceStylingFactory;
import ilog.views.maps.graphic.IlvMapGraphic;
import ilog.views.maps.graphic.IlvMapGraphicSet;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.raster.IlvRasterIcon;
import ilog.views.maps.raster.datasource.IlvRasterStyle;
import ilog.views.tiling.IlvFreeTile;
import ilog.views.tiling.IlvTileController;

import java.awt.geom.Point2D;
import java.awt.image.ColorModel;

/**
 * A free tile.
 * 
 * Map graphics added to this tile receive the style of the map layer
 * they belong to, and are made not movable in their manager.
 * 
 */
@SuppressWarnings("unchecked")
public class IlvMapFreeTile extends IlvFreeTile {

	/**
	 * Constructor with the two diagonal points coordinates.
	 * @param upLeftCorner The XYCoordinates of the upper
	 * left corner of this tile.
	 * @param lowDownCorner The XYCoordinates of the lower
	 * right corner of this tile.
	 * @param controller The controller the tile is associated to.
	 */
	public IlvMapFreeTile(Point2D upLeftCorner, Point2D lowDownCorner,
			IlvTileController controller)
	{
		super(upLeftCorner, lowDownCorner, controller);
	}

	/**
	 * Constructor with the two diagonal points coordinates.
	 * @param upLeftCorner The XYCoordinates of the upper
	 * left corner of this tile.
	 * @param lowDownCorner The XYCoordinates of the lower
	 * right corner of this tile.
	 * @param controller The controller the tile is associated to.
	 * @param cols The number of free columns in the tileset.
	 * @param lignes The number of free rows in the tileset.
	 */
	public IlvMapFreeTile(Point2D upLeftCorner, Point2D lowDownCorner,
			IlvTileController controller, int cols, int lignes)
	{
		super(upLeftCorner, lowDownCorner, controller, cols, lignes);
	}

	/**
	 * Constructor from an input stream.
	 * @param reader The input stream from which to initialize this tile.
	 */
	public IlvMapFreeTile(IlvInputStream reader) throws IlvReadFileException
	{
		super(reader);
	}
	
	@Override
	public synchronized void addObject(IlvGraphic obj, Object constraint) {
		if(obj instanceof IlvMapGraphic) {
			// The map layer is found through a named property on the tile layer; without one, the
			// graphic is added with no style.
			IlvMapLayerProperty mp = (IlvMapLayerProperty)this.getController().getLayer().getNamedProperty("__IlvMapLayerProperty");
			if(mp != null) {
				IlvMapLayer ml = mp.getMapLayer();
				IlvMapStyle   st = ml.getStyle();
				
				// The first map graphic added to a layer with no style creates the layer's style;
				// later graphics share that same instance.
				if(st == null) {
					st = createStyle(obj,ml);
					if(st!=null) {
						ml.setStyle(st);
					}
				}
				
				if(st !=null) {
					// The style's color model is replaced unless it is of the icon's color model
					// class or a subclass of it, so the style and icon colors stay consistent.
					if((obj instanceof IlvRasterIcon) && (st instanceof IlvRasterStyle)) {
						// need to sync ColorModel
						IlvRasterStyle rastStyle = (IlvRasterStyle)st;
						ColorModel cm = ((IlvRasterIcon)obj).getLoader().getRasterProperties().getColorModel().getColorModel();
						if(!cm.getClass().isAssignableFrom(rastStyle.getColorModel().getClass())){
							rastStyle.setColorModel(cm);
						}
					}
					
					((IlvMapGraphic)obj).setStyle(st);
					
					// Attribute info is taken from the first graphic that carries an attribute
					// property, and only while the style has none.
					if(st.getAttributeInfo()==null) {
						IlvNamedProperty pi = obj.getNamedProperty("__IlvAttributeProperty");
						if(pi instanceof IlvFeatureAttributeProperty) {
							st.setAttributeInfo(((IlvFeatureAttributeProperty)pi).getInfo());
						}
					}
				}
			}

		}
		// The graphic is made non-movable only after it is added, since before that it has no
		// top-level manager.
		super.addObject(obj, constraint);
		IlvGraphicBag b = obj.getTopLevelGraphicBag();
		if(b instanceof IlvManager) {
			// force GraphicNotMovable
			((IlvManager)b).setMovable(obj, false);
		}
	}
	
	/**
	 * For a graphic set, the style is derived from its first element, recursively; an empty set
	 * gets a plain IlvMapStyle.
	 */
	private IlvMapStyle createStyle(IlvGraphic g,IlvMapLayer l) {
		IlvMapStyle style = null;
		if(g instanceof IlvMapGraphicSet) {
			if(((IlvMapGraphicSet)g).getCardinal()==0)
				style = new IlvMapStyle();
			else
				style = createStyle(((IlvMapGraphicSet)g).getObject(0),l);
		} else if(g!=null) {
			style = IlvDataSourceStylingFactory.getFactory().createDefaultFeatureStyle(g.getClass() , l.getName() , false);
		}
		return style;
	}

	@Override
	public synchronized void removeObject(IlvGraphic graphic) {
		super.removeObject(graphic);
		// Clearing the style drops the removed graphic's link to the shared layer style.
		if(graphic instanceof IlvMapGraphic) ((IlvMapGraphic)graphic).setStyle(null);
		
	}
}
