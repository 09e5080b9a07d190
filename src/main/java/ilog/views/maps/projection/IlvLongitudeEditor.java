package ilog.views.maps.projection;

/**
 * This class is a property editor for the <code>IlvProjection</code> classes
 * defining longitudes. The editor offers a
 * <code>String</code> representation of the longitude property using the DMS
 * format.
 * @see IlvCoordinateEditor
 */
public class IlvLongitudeEditor extends IlvCoordinateEditor {

    public String getAsText() {
        // The DMS text marks degrees with 'D'; the editor shows the degree sign instead.
        return IlvProjectionUtil.RadianToDMS(current, false).replace('D',
                                                                     '\u00b0');
    }

}
