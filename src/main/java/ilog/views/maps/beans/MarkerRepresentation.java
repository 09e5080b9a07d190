package ilog.views.maps.beans;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvMarker;

/**
 * A panel used by the legend editor to show the representation of a marker.
 */
final class MarkerRepresentation
    extends RepresentationComponent
{
    /**
     * Constructor for class MarkerRepresentation.
     * @param g Graphic that is represented.
     */
    public MarkerRepresentation(IlvGraphic g) {
        super();
        // g must be an IlvMarker, or the cast throws. The marker drawn is a separate object
        // centered at (15, 10).
        IlvMarker m = new IlvMarker((IlvMarker)g);
        // Center the marker in the component.
        m.setPoint(new IlvPoint(WIDTH/2, HEIGHT/2));
        theGraphic = m;
    }
}
