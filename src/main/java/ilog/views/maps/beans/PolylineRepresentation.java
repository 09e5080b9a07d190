package ilog.views.maps.beans;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvPolyline;

/** A panel used by the legend editor to show the representation of a
 polyline. */
final class PolylineRepresentation
    extends RepresentationComponent
{
    /** Constructor for class PolylineRepresentation.
        @param g Graphic that is represented. */
    public PolylineRepresentation(IlvGraphic g) {
        super();
        // A zigzag through (0,10), (10,5), (20,15) and (30,10). The line attributes are taken from
        // g, which must be an IlvPolyline.
        IlvPoint[] pts1 = {new IlvPoint(0, HEIGHT/2),
                           new IlvPoint(WIDTH/3, HEIGHT/4),
                           new IlvPoint(2*WIDTH/3, 3*HEIGHT/4),
                           new IlvPoint(WIDTH, HEIGHT/2)};
        IlvPolyline p = new IlvPolyline(pts1);
        p.setLineWidth(((IlvPolyline)g).getLineWidth());
        p.setLineJoin(((IlvPolyline)g).getLineJoin());
        p.setMaximumLineWidth(((IlvPolyline)g).getMaximumLineWidth());
        p.setEndCap(((IlvPolyline)g).getEndCap());
        p.setLineStyle(((IlvPolyline)g).getLineStyle());
        p.setForeground(((IlvPolyline)g).getForeground());
        theGraphic = p;
    }
}
