/*
 * Stand-in for the framework interface ilog.views.IlvPolyPointsInterface, which can't be had here.
 * Written from its callers in this project: a graphic defined by a sequence of points.
 */
package ilog.views;

public interface IlvPolyPointsInterface {
    /** The number of points. */
    int getPointsCardinal();

    /** A new point: the point <code>index</code> drawn through <code>t</code> (null: identity). */
    IlvPoint getPointAt(int index, IlvTransformer t);
}
