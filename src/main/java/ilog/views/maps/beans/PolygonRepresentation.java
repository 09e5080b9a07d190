package ilog.views.maps.beans;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.graphic.IlvPolygon;

/** A panel used by the legend editor to show the representation of a
    polygon. */
final class PolygonRepresentation
    extends RepresentationComponent
{
    /** Constructor for class PolygonRepresentation.
        @param g Graphic that is represented. */
    public PolygonRepresentation(IlvGraphic g) {
        super();
        // A closed rectangle over the whole 30 x 20 component, with the first point repeated. Only
        // the foreground is taken from g, which must be an IlvPolygon.
        IlvPoint[] pts1 = {new IlvPoint(0, 0),
                           new IlvPoint(WIDTH, 0),
                           new IlvPoint(WIDTH, HEIGHT),
                           new IlvPoint(0, HEIGHT),
                           new IlvPoint(0, 0)};
        IlvPolygon p = new IlvPolygon(pts1);
        p.setForeground(((IlvPolygon)g).getForeground());
        theGraphic = p;
    }
}
