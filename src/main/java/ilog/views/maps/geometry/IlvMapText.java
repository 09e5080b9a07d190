package ilog.views.maps.geometry;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapGeometry;

import java.awt.geom.Rectangle2D;

/**
 * A text placed at a point of the map.
 */
public class IlvMapText extends IlvMapGeometry {
    private IlvCoordinate location;
    private String text;

    /**
     * Creates a text geometry.
     * @param location The anchor point of the text.
     * @param text The text.
     */
    public IlvMapText(IlvCoordinate location, String text) {
        this.location = location;
        this.text = text;
    }

    /** Returns the anchor point of the text. */
    public IlvCoordinate getLocation() {
        return location;
    }

    /** Returns the text. */
    public String getText() {
        return text;
    }

    /** The size of a text depends on its rendering, so only its anchor is bounded. */
    public Rectangle2D getBounds(Rectangle2D r) {
        if (r == null)
            r = new Rectangle2D.Double();
        r.setFrame(location.x, location.y, 0, 0);
        return r;
    }
}
