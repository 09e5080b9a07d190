package ilog.views.maps.projection;

/**
 * This class is a property editor for the <code>IlvProjection</code> classes
 * defining latitudes. The editor offers a <code>String</code> representation of
 * the latitude property using the DMS format.
 * @see IlvCoordinateEditor
 */
public class IlvLatitudeEditor extends IlvCoordinateEditor {

    public String getAsText() {
        return IlvProjectionUtil.RadianToDMS(current, true).replace('D', '\u00b0');
    }
}
