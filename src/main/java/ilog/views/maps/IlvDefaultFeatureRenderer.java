package ilog.views.maps;

import ilog.views.IlvGraphic;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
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
import ilog.views.maps.rendering.IlvDefaultImageRenderer;
import ilog.views.maps.rendering.IlvDefaultMultiPointRenderer;
import ilog.views.maps.rendering.IlvDefaultPointRenderer;
import ilog.views.maps.rendering.IlvDefaultRasterRenderer;
import ilog.views.maps.rendering.IlvDefaultTextRenderer;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;

/**
 * This feature renderer class defines several feature renderers to process a
 * feature rendering according to its geometry type.
 */
public class IlvDefaultFeatureRenderer implements IlvFeatureRenderer {

	/**
	 * Each renderer slot stays null until it is set, read from a stream or first requested through
	 * its getter, which then creates the matching default renderer. Passing null to a setter
	 * therefore brings the default back on the next use.
	 */
	private IlvFeatureRenderer _pointRenderer = null;
	private IlvFeatureRenderer _imageRenderer = null;
	private IlvFeatureRenderer _multiPointRenderer = null;
	private IlvFeatureRenderer _rasterRenderer = null;
	private IlvFeatureRenderer _textRenderer = null;
	private IlvFeatureRenderer _areaRenderer = null;
	private IlvFeatureRenderer _curveRenderer = null;

	/**
	 * Constructor.
	 */
	public IlvDefaultFeatureRenderer() {

	}

	/**
	 * Constructor from a stream.
	 * 
	 * @param stream
	 *            the input stream to read from.
	 */
	public IlvDefaultFeatureRenderer(IlvInputStream stream)
			throws IlvReadFileException {
		// Every renderer field is optional in the stream. Only a missing field is caught; it
		// leaves the slot null so the getter supplies a default later. Other read failures
		// propagate.
		try {
			_pointRenderer = (IlvFeatureRenderer) stream
					.readPersistentObject("pointRenderer");
		} catch (IlvFieldNotFoundException e) {
			_pointRenderer = null;
		}

		try {
			_imageRenderer = (IlvFeatureRenderer) stream
					.readPersistentObject("imageRenderer");
		} catch (IlvFieldNotFoundException e) {
			_imageRenderer = null;
		}

		try {
			_multiPointRenderer = (IlvFeatureRenderer) stream
					.readPersistentObject("multiPointRenderer");
		} catch (IlvFieldNotFoundException e) {
			_multiPointRenderer = null;
		}

		try {
			_rasterRenderer = (IlvFeatureRenderer) stream
					.readPersistentObject("rasterRenderer");
		} catch (IlvFieldNotFoundException e) {
			_rasterRenderer = null;
		}

		try {
			_textRenderer = (IlvFeatureRenderer) stream
					.readPersistentObject("textRenderer");
		} catch (IlvFieldNotFoundException e) {
			_textRenderer = null;
		}

		try {
			_areaRenderer = (IlvFeatureRenderer) stream
					.readPersistentObject("areaRenderer");
		} catch (IlvFieldNotFoundException e) {
			_areaRenderer = null;
		}

		try {
			_curveRenderer = (IlvFeatureRenderer) stream
					.readPersistentObject("curveRenderer");
		} catch (IlvFieldNotFoundException e) {
			_curveRenderer = null;
		}
	}

	/**
	 * Delegates to dispatch, which is also what the sub-elements of a geometry collection go
	 * through, since makeGraphicFromCollection calls back into makeGraphic.
	 */
	@Override
	public IlvGraphic makeGraphic(IlvMapFeature feature,
			IlvCoordinateTransformation transformation)
			throws IlvCoordinateTransformationException, IlvMapRenderException {
		return dispatch(feature, transformation);
	}

	/**
	 * <p>
	 * Constructs the graphic object corresponding to the geometry of the
	 * feature and feature renderer attached to the feature.
	 * </p>
	 * <p>
	 * E.g. the <code>makeGraphic</code> of {@link IlvFeatureRenderer} interface
	 * calls this method to perform the rendering and construction of the
	 * graphic object.
	 * </p>
	 * 
	 * @param feature
	 *            The feature.
	 * @param transformation
	 *            The coordinate transformation made to project features data to
	 *            the view.
	 * @return A graphic object.
	 * @throws IlvCoordinateTransformationException
	 * @throws IlvMapRenderException
	 */
	protected IlvGraphic dispatch(IlvMapFeature feature,
			IlvCoordinateTransformation transformation)
			throws IlvCoordinateTransformationException, IlvMapRenderException {
		// The lock guards the lazy creation of renderers in the getters. Java monitors are
		// reentrant, so the nested makeGraphic calls that collections make on the same thread do
		// not block.
		synchronized (this) {
			IlvGraphic res;

			IlvMapGeometry geometry = feature.getGeometry();
			// The first matching branch wins, so a geometry that is an instance of several of
			// these types goes to the earliest one. Collections are checked last and split into
			// their sub-elements.
			if (geometry instanceof IlvMapPoint) {
				res = getPointRenderer().makeGraphic(feature, transformation);
			} else if (geometry instanceof IlvMapCurve) {
				res = getCurveRenderer().makeGraphic(feature, transformation);
			} else if (geometry instanceof IlvMapImage) {
				res = getImageRenderer().makeGraphic(feature, transformation);
			} else if (geometry instanceof IlvMapRaster) {
				res = getRasterRenderer().makeGraphic(feature, transformation);
			} else if (geometry instanceof IlvMapArea) {
				res = getAreaRenderer().makeGraphic(feature, transformation);
			} else if (geometry instanceof IlvMapMultiPoint) {
				res = getMultiPointRenderer().makeGraphic(feature,
						transformation);
			} else if (geometry instanceof IlvMapText) {
				res = getTextRenderer().makeGraphic(feature, transformation);
			} else if (geometry instanceof IlvMapGeometryCollection) {
				res = makeGraphicFromCollection(feature, transformation);
			} else
			// Precisely handles all geometries type ...
			if (geometry != null)
				throw new IlvMapRenderException("unknown geometry : "
						+ geometry);

			else
				res = null;
			// A null geometry yields a null graphic rather than an exception; any type not listed
			// above raises IlvMapRenderException.
			return res;
		}
	}

	/**
	 * Constructs a graphic object which represents the geometry collection
	 * geometry of the feature.
	 * 
	 * @param feature
	 *            The feature to be rendered.
	 * @param transformation
	 *            The coordinate transformation.
	 * @return A graphic object.
	 */
	protected IlvGraphic makeGraphicFromCollection(IlvMapFeature feature,
			IlvCoordinateTransformation transformation)
			throws IlvCoordinateTransformationException, IlvMapRenderException {
		// The feature's geometry is swapped for each sub-element in turn and rendered through
		// makeGraphic, so nested collections recurse and each sub-element is routed by its own
		// type. The original geometry is put back before returning.
		IlvMapGeometryCollection geometry = (IlvMapGeometryCollection) feature
				.getGeometry();
		IlvMapGeometry subGeometry;
		int subElementcount = geometry.getSubElementCount();
		// An empty collection is rejected. A single element is rendered directly, without a
		// graphic set around it.
		if (subElementcount == 0) {
			throw new IllegalArgumentException("Zero count in collection");
		} else if (subElementcount == 1) {
			// just the sub element
			feature.setGeometry(geometry.getSubElement(0));
			try {
				return makeGraphic(feature, transformation);
			} finally {
				// reset feature to original geometry
				feature.setGeometry(geometry);
			}
		} else {
			// make a graphic set
			IlvGraphicSet set = new IlvGraphicSet();
			IlvGraphic subGraphic;
			try {
				for (int i = 0; i < subElementcount; i++) {
					subGeometry = geometry.getSubElement(i);
					feature.setGeometry(subGeometry);
					subGraphic = makeGraphic(feature, transformation);
					// Sub-elements that render to null are dropped, so the set can hold fewer graphics
					// than the collection has elements, or none at all.
					if (subGraphic != null)
						set.addObject(subGraphic, false);
				}
			} finally {
				// reset feature to original geometry
				feature.setGeometry(geometry);
			}
			return set;
		}
	}

	/**
	 * Sets the point renderer.
	 * 
	 * @param pointRenderer
	 *            The point renderer.
	 */
	public void setPointRenderer(IlvFeatureRenderer pointRenderer) {
		this._pointRenderer = pointRenderer;
	}

	/**
	 * Gets the point renderer.
	 * 
	 * @return The point renderer instance.
	 */
	public IlvFeatureRenderer getPointRenderer() {
		// Created on first request, so a renderer that was never set or read shows up here as the
		// default, and write will then save it if it is persistent.
		if (_pointRenderer == null) {
			_pointRenderer = new IlvDefaultPointRenderer();
		}
		return _pointRenderer;
	}

	/**
	 * Sets the multi point renderer.
	 * 
	 * @param multiPointRenderer
	 *            The multi point renderer.
	 */
	public void setMultiPointRenderer(IlvFeatureRenderer multiPointRenderer) {
		this._multiPointRenderer = multiPointRenderer;
	}

	/**
	 * Gets the multi point renderer.
	 * 
	 * @return The multi point renderer instance.
	 */
	public IlvFeatureRenderer getMultiPointRenderer() {
		if (_multiPointRenderer == null)
			_multiPointRenderer = new IlvDefaultMultiPointRenderer();
		return _multiPointRenderer;
	}

	/**
	 * Sets the raster renderer.
	 * 
	 * @param rasterRenderer
	 *            The raster point renderer.
	 */
	public void setRasterRenderer(IlvFeatureRenderer rasterRenderer) {
		this._rasterRenderer = rasterRenderer;
	}

	/**
	 * Gets the raster renderer.
	 * 
	 * @return The raster renderer instance.
	 */
	public IlvFeatureRenderer getRasterRenderer() {
		if (_rasterRenderer == null)
			_rasterRenderer = new IlvDefaultRasterRenderer();
		return _rasterRenderer;
	}

	/**
	 * Sets the text renderer.
	 * 
	 * @param textRenderer
	 *            The text renderer.
	 */
	public void setTextRenderer(IlvFeatureRenderer textRenderer) {
		this._textRenderer = textRenderer;
	}

	/**
	 * Gets the text renderer.
	 * 
	 * @return The text renderer instance.
	 */
	public IlvFeatureRenderer getTextRenderer() {
		if (_textRenderer == null)
			_textRenderer = new IlvDefaultTextRenderer();
		return _textRenderer;
	}

	/**
	 * Sets the curve renderer.
	 * 
	 * @param curveRenderer
	 *            The curve renderer.
	 */
	public void setCurveRenderer(IlvFeatureRenderer curveRenderer) {
		this._curveRenderer = curveRenderer;
	}

	/**
	 * Gets the curve renderer.
	 * 
	 * @return The curve renderer instance.
	 */
	public IlvFeatureRenderer getCurveRenderer() {
		if (_curveRenderer == null)
			_curveRenderer = new IlvDefaultCurveRenderer();
		return _curveRenderer;
	}

	/**
	 * Sets the area renderer.
	 * 
	 * @param areaRenderer
	 *            The area renderer.
	 */
	public void setAreaRenderer(IlvFeatureRenderer areaRenderer) {
		this._areaRenderer = areaRenderer;
	}

	/**
	 * Gets the area renderer.
	 * 
	 * @return The area renderer instance.
	 */
	public IlvFeatureRenderer getAreaRenderer() {
		if (_areaRenderer == null)
			_areaRenderer = new IlvDefaultAreaRenderer();
		return _areaRenderer;
	}

	/**
	 * Sets the image renderer.
	 * 
	 * @param imageRenderer
	 *            The image renderer.
	 */
	public void setImageRenderer(IlvFeatureRenderer imageRenderer) {
		this._imageRenderer = imageRenderer;
	}

	/**
	 * Gets the image renderer.
	 * 
	 * @return The image renderer instance.
	 */
	public IlvFeatureRenderer getImageRenderer() {
		if (_imageRenderer == null)
			_imageRenderer = new IlvDefaultImageRenderer();
		return _imageRenderer;
	}

	/**
	 * Only non-null persistent renderers are written, each under the same key the stream
	 * constructor reads. A slot left null is omitted, comes back null and gets a default on first
	 * use.
	 */
	public void write(IlvOutputStream stream) throws IOException {
		if (_pointRenderer != null && _pointRenderer.isPersistent())
			stream.write("pointRenderer", _pointRenderer);
		if (_imageRenderer != null && _imageRenderer.isPersistent())
			stream.write("imageRenderer", _imageRenderer);
		if (_multiPointRenderer != null && _multiPointRenderer.isPersistent())
			stream.write("multiPointRenderer", _multiPointRenderer);
		if (_rasterRenderer != null && _rasterRenderer.isPersistent())
			stream.write("rasterRenderer", _rasterRenderer);
		if (_textRenderer != null && _textRenderer.isPersistent())
			stream.write("textRenderer", _textRenderer);
		if (_areaRenderer != null && _areaRenderer.isPersistent())
			stream.write("areaRenderer", _areaRenderer);
		if (_curveRenderer != null && _curveRenderer.isPersistent())
			stream.write("curveRenderer", _curveRenderer);
	}

	/**
	 * Always true; whether each sub-renderer is saved is decided separately in write.
	 */
	@Override
	public boolean isPersistent() {
		return true;
	}
}
