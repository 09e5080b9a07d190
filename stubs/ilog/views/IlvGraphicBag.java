/*
 * Stand-in for the framework interface ilog.views.IlvGraphicBag, which can't be had here.
 * Written from its callers in this project: a container of graphics (a manager, a graphic set).
 */
package ilog.views;

public interface IlvGraphicBag {
    /** Adds a graphic to this bag. */
    void addObject(IlvGraphic graphic, boolean redraw);

    /** Removes a graphic from this bag. */
    void removeObject(IlvGraphic graphic, boolean redraw);

    /** The graphics of this bag. */
    IlvGraphicEnumeration getObjects();

    /** Applies <code>f</code> to a graphic of this bag, which may change its shape. */
    void applyToObject(IlvGraphic graphic, IlvApplyObject f, Object arg, boolean redraw);

    /** Moves a graphic of this bag so that its bounding box starts at (x, y). */
    void moveObject(IlvGraphic graphic, float x, float y, boolean redraw);

    /** Gives a graphic of this bag a new bounding box. */
    void reshapeObject(IlvGraphic graphic, IlvRect rect, boolean redraw);

    /** Redraws the region of a graphic. */
    void reDrawObj(IlvGraphic graphic);

    /** The bag holding this bag, or null. */
    IlvGraphicBag getGraphicBag();
}
