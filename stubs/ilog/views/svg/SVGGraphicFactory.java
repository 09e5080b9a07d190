/*
 * Stand-in for the framework interface ilog.views.svg.SVGGraphicFactory, which can't be had
 * here. Written from its callers in this project: what an SVG reader asks of the one who
 * receives the graphics it builds. Only the members the map SVG reader calls are here.
 */
package ilog.views.svg;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.graphic.IlvGeneralPath;

public interface SVGGraphicFactory {
    /** Adds a graphic read from the SVG file to the layer <code>layerIndex</code> of <code>manager</code>. */
    void addObject(IlvGraphic object, IlvManager manager, int layerIndex);

    /** Returns a layer of <code>manager</code> into which the graphics can go. */
    IlvManagerLayer findFreeLayer(IlvManager manager);

    /** Creates the graphic of an SVG shape (or text outline), to which the reader gives its shape and paints. */
    IlvGeneralPath createGeneralPath();
}
