package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvFixedSizeGraphic;
import ilog.views.graphic.IlvGraphicHandle;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;

import java.io.IOException;

/**
 * A fixed-size graphic usable as a map graphic. It keeps no style of its own and passes style
 * calls to the wrapped object.
 */
public class IlvMapFixedGraphic extends IlvFixedSizeGraphic implements IlvMapGraphic {

    /**
     * Creates a fixed graphic that draws fixedObject and maintains
     * its size on the input port input port, on
     * the point fixedPoint. If you specify
     * -1 as port, no input port is created.
     * @param fixedObject The graphic object to keep constant size.
     * @param port The input port, or -1 if there is no port.
     * @param fixedPoint The fixed position of the fixed graphic.
     */
    public IlvMapFixedGraphic(IlvGraphic fixedObject, int port, IlvPoint fixedPoint) {
        super(fixedObject, port, fixedPoint);
    }

    /**
     * Copy constructor.
     * @param source The fixed graphic to clone.
     */
    public IlvMapFixedGraphic(IlvFixedSizeGraphic source) {
        super(source);
        // Links this copy to its source through IlvMapCompositeLink.
        IlvMapCompositeLink.setCopyOf(source, this);
    }

    public IlvMapFixedGraphic(IlvInputStream inputStream) throws IlvReadFileException {
        super(inputStream);
    }

    @Override
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
    }

    public IlvGraphic copy(IlvCoordinateTransformation coordinateTransformation) throws IlvCoordinateTransformationException {

        // Get the point from the reference
        IlvPoint fp = IlvMapUtil.transform(getPoint(), coordinateTransformation);

        // perform copy
        IlvMapFixedGraphic ret = new IlvMapFixedGraphic(this);

        // Move the object accordingly so that the gravity center of
        // the object is aligned with the new point
        IlvRect bbox = ret.getObject().boundingBox();
        // move() positions the upper-left corner, so subtracting half the box puts the box centre
        // on fp. For example, a 20 x 10 box with fp at (100, 50) is moved to (90, 45).
        ret.getObject().move(fp.x - bbox.width / 2.0f, fp.y - bbox.height / 2.0f);
        ret.setPoint(fp);

        // Links the transformed copy to this graphic.
        IlvMapCompositeLink.setCopyOf(this, ret);

        return ret;

    }

    public IlvGraphic copy() {
        return new IlvMapFixedGraphic(this);
    }

    // IlvMapGraphic implementation

    /**
     * {@inheritDoc}
     */
    public IlvMapStyle getStyle() {
        IlvGraphic obj = getObject();
        // Only a wrapped IlvMapGraphic has a style. Any other wrapped object yields null.
        if (obj instanceof IlvMapGraphic) {
            return ((IlvMapGraphic) obj).getStyle();
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setStyle(IlvMapStyle style) {
        IlvGraphic obj = getObject();
        // When the wrapped object is not an IlvMapGraphic, the style is dropped without notice.
        if (obj instanceof IlvMapGraphic) {
            ((IlvMapGraphic) obj).setStyle(style);
        }
    }

    /**
     * Always returns null. This graphic provides no geometry.
     */
    public IlvMapGeometry makeGeometry() {
        return null;
    }

}
