package ilog.views.maps;

import ilog.views.IlvGraphic;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;

/**
 * <p>
 * The basic and essential concept in JViews Maps, the IlvFeatureRenderer
 * interface defines the contract for rendering an
 * {@link IlvMapFeature map feature}.
 * </p>
 * <p>
 * An IlvFeatureRenderer is responsible of the conversion of the
 * {@link IlvMapFeature map feature} geometries into graphic objects.
 * </p>
 * <p>
 * Of course it is always possible to use the predefined generic renderer
 * {@link IlvDefaultFeatureRenderer}, so that the use of an
 * IlvFeatureRenderer remains transparent to the developer.
 * </p>
 */
public interface IlvFeatureRenderer extends IlvPersistentObject {
	/**
	 * <p>
	 * Constructs the graphic object corresponding to the <code>feature</code>
	 * being rendered by this <code>IlvFeatureRenderer</code> instance.
	 * </p>
	 * <p>
	 * This method is called by the layer each time it needs to update the
	 * graphics object associated with the <code>feature</code> being rendered
	 * by this renderer.
	 * </p>
	 * <p>
	 * The implementation of this method has to provide a graphic object
	 * according to the geometry of the <code>feature</code> and attach it to
	 * the <code>feature</code>.
	 * </p>
	 * 
	 * @param feature
	 *            The feature to be rendered. The <code>feature</code> is
	 *            expected to hold a reference to the graphic object which is
	 *            created by this method and to the rendering style properties
	 *            which describe the look of the graphic object.
	 * @param transformation
	 *            The coordinate transformer which indicates how the data of the
	 *            feature is projected in the view.
	 * @return an {@link IlvGraphic}.
	 * @throws IlvMapRenderException
	 *             if an error occurs during the rendering.
	 * @throws IlvCoordinateTransformationException
	 *             if an error in the transformation of the data of the
	 *             <code>feature</code> arises.
	 */
	IlvGraphic makeGraphic(IlvMapFeature feature,
			IlvCoordinateTransformation transformation)
					throws IlvMapRenderException,
					IlvCoordinateTransformationException;

	// Inherits javadoc !
	void write(IlvOutputStream stream) throws IOException;

	// Inherits javadoc !
	boolean isPersistent();
}
