/*
 * Stand-in for the framework interface ilog.views.graphlayout.labellayout.IlvLabelingModel,
 * which can't be had here. Written from its one caller in this project (IlvMapLabeler): the
 * adapter through which a label layout reads the labels and obstacles of an application and
 * moves the labels.
 */
package ilog.views.graphlayout.labellayout;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.util.Enumeration;

public interface IlvLabelingModel {
    /** Moves <code>label</code> so that the top-left corner of its box is at (x, y). */
    void moveLabel(Object label, float x, float y, boolean redraw);

    /** The labels to place. */
    Enumeration getLabels();

    /** The obstacles the labels must avoid. */
    Enumeration getObstacles();

    /** The box of a label or an obstacle, in the coordinates of the reference transformer. */
    IlvRect boundingBox(Object object);

    /** Whether <code>object</code> is an obstacle of this model. */
    boolean isObstacle(Object object);

    /** Whether <code>object</code> is a label of this model. */
    boolean isLabel(Object object);

    /** The transformer to the coordinates the layout works in. */
    IlvTransformer getReferenceTransformer();

    /** How much a label overlaps another label kept <code>dist</code> apart (0: none). */
    double getLabelOverlap(Object label, IlvRect labelBB, Object otherLabel, IlvRect otherBB,
                           float dist);

    /** How much a label overlaps an obstacle kept <code>dist</code> apart (0: none). */
    double getObstacleOverlap(Object label, IlvRect labelBB, Object obstacle, IlvRect obstacleBB,
                              float dist);
}
