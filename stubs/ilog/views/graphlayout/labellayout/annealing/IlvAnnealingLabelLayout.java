/*
 * Stand-in for the framework class
 * ilog.views.graphlayout.labellayout.annealing.IlvAnnealingLabelLayout, which can't be had here.
 * Written from its one caller in this project (IlvMapLabeler). It places each label that has a
 * descriptor near its reference so that labels overlap neither each other nor the obstacles of
 * the model, if they can. It does not anneal: each label has a fixed set of candidate places
 * around the path of its descriptor (16 directions, 4 distances from the path between the
 * preferred and the largest distance); the labels first take, one after the other, their
 * cheapest place, then each label in turn moves to its cheapest place given all others, until
 * no label moves (at most 10 rounds). The cost of a place is its overlap with the other labels
 * and the obstacles, as the model measures it, times 10, plus its distance from the preferred
 * distance and 4 per radian away from the preferred direction.
 */
package ilog.views.graphlayout.labellayout.annealing;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphlayout.labellayout.IlvLabelLayoutReport;
import ilog.views.graphlayout.labellayout.IlvLabelingModel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class IlvAnnealingLabelLayout {
    private static final int DIRECTIONS = 16;
    private static final int DISTANCES = 4;
    private static final int ROUNDS = 10;

    private IlvLabelingModel model;
    private boolean inputCheck = true;
    private final Map<Object, IlvAnnealingPointLabelDescriptor> descriptors =
        new WeakHashMap<Object, IlvAnnealingPointLabelDescriptor>();
    private float labelOffset;
    private float obstacleOffset;

    /** Lays out the labels of <code>model</code>. */
    public void attach(IlvLabelingModel model) {
        this.model = model;
    }

    /** When enabled, objects the model does not call labels or obstacles are skipped. */
    public void setInputCheckEnabled(boolean enabled) {
        inputCheck = enabled;
    }

    /** Sets how <code>label</code> is placed; labels without descriptor are not moved. */
    public void setLabelDescriptor(Object label, IlvAnnealingPointLabelDescriptor descriptor) {
        descriptors.put(label, descriptor);
    }

    /** The smallest distance kept between two labels. */
    public void setLabelOffset(float offset) {
        labelOffset = offset;
    }

    /** The smallest distance kept between a label and an obstacle. */
    public void setObstacleOffset(float offset) {
        obstacleOffset = offset;
    }

    /** Places the labels and moves them through the model. */
    public IlvLabelLayoutReport performLayout(boolean force, boolean redraw) {
        IlvTransformer t = model.getReferenceTransformer();
        List<Object> labels = new ArrayList<Object>();
        for (Enumeration e = model.getLabels(); e.hasMoreElements();) {
            Object l = e.nextElement();
            if (descriptors.get(l) != null && (!inputCheck || model.isLabel(l)))
                labels.add(l);
        }
        List<Object> obstacles = new ArrayList<Object>();
        List<IlvRect> obstacleBoxes = new ArrayList<IlvRect>();
        for (Enumeration e = model.getObstacles(); e.hasMoreElements();) {
            Object o = e.nextElement();
            IlvRect box = inputCheck && !model.isObstacle(o) ? null : model.boundingBox(o);
            if (box != null) {
                obstacles.add(o);
                obstacleBoxes.add(box);
            }
        }
        int n = labels.size();
        IlvRect[] boxes = new IlvRect[n];
        float[][][] candidates = new float[n][][]; // {dx, dy, penalty}
        int[] choice = new int[n];
        for (int i = 0; i < n; i++) {
            boxes[i] = model.boundingBox(labels.get(i));
            candidates[i] = candidates(descriptors.get(labels.get(i)), boxes[i], t);
            choice[i] = -1;
        }
        for (int round = 0; round <= ROUNDS; round++) {
            boolean moved = false;
            for (int i = 0; i < n; i++) {
                int best = choice[i];
                double bestCost = best < 0 ? Double.MAX_VALUE
                    : cost(i, best, labels, boxes, candidates, choice, obstacles, obstacleBoxes);
                for (int c = 0; c < candidates[i].length; c++) {
                    double cost = cost(i, c, labels, boxes, candidates, choice, obstacles,
                                       obstacleBoxes);
                    if (cost < bestCost) {
                        bestCost = cost;
                        best = c;
                    }
                }
                moved |= best != choice[i];
                choice[i] = best;
            }
            if (!moved)
                break;
        }
        for (int i = 0; i < n; i++) {
            Object label = labels.get(i);
            IlvRect own = label instanceof IlvGraphic ? ((IlvGraphic) label).boundingBox(t) : boxes[i];
            float[] c = candidates[i][choice[i]];
            model.moveLabel(label, own.x + c[0], own.y + c[1], redraw);
        }
        return new IlvLabelLayoutReport();
    }

    /** The candidate moves of a label of box <code>box</code> around its path. */
    private static float[][] candidates(IlvAnnealingPointLabelDescriptor d, IlvRect box,
                                        IlvTransformer t) {
        IlvRect path = d.pathBox(t);
        double cx = path.x + path.width / 2, cy = path.y + path.height / 2;
        double a = path.width / 2, b = path.height / 2;
        int distances = d.maxDist > d.prefDist ? DISTANCES : 1;
        float[][] result = new float[DIRECTIONS * distances][];
        int k = 0;
        for (int i = 0; i < DIRECTIONS; i++) {
            int turns = Math.min(i, DIRECTIONS - i);
            double angle = d.preferredAngle() + 2 * Math.PI * i / DIRECTIONS;
            double ux = Math.cos(angle), uy = Math.sin(angle);
            double px, py;
            if (d.shape == IlvAnnealingPointLabelDescriptor.ELLIPTIC) {
                px = cx + a * ux;
                py = cy + b * uy;
            } else {
                double s = Math.min(Math.abs(ux) < 1e-9 ? Double.MAX_VALUE : a / Math.abs(ux),
                                    Math.abs(uy) < 1e-9 ? Double.MAX_VALUE : b / Math.abs(uy));
                px = cx + s * ux;
                py = cy + s * uy;
            }
            // The label lies outside the path, its nearest side at distance dist from it.
            double reach = box.width / 2 * Math.abs(ux) + box.height / 2 * Math.abs(uy);
            for (int j = 0; j < distances; j++) {
                double dist = d.prefDist + (d.maxDist - d.prefDist) * j / (DISTANCES - 1);
                double x = px + ux * (dist + reach) - (box.x + box.width / 2);
                double y = py + uy * (dist + reach) - (box.y + box.height / 2);
                double penalty = Math.abs(dist - d.prefDist) + 4 * 2 * Math.PI * turns / DIRECTIONS;
                result[k++] = new float[] { (float) x, (float) y, (float) penalty };
            }
        }
        return result;
    }

    /** The cost of place <code>c</code> for label <code>i</code>, the others where they are. */
    private double cost(int i, int c, List<Object> labels, IlvRect[] boxes, float[][][] candidates,
                        int[] choice, List<Object> obstacles, List<IlvRect> obstacleBoxes) {
        IlvRect box = moved(boxes[i], candidates[i][c]);
        double overlap = 0;
        for (int j = 0; j < labels.size(); j++) {
            if (j != i && choice[j] >= 0)
                overlap += model.getLabelOverlap(labels.get(i), box, labels.get(j),
                                                 moved(boxes[j], candidates[j][choice[j]]),
                                                 labelOffset);
        }
        for (int j = 0; j < obstacles.size(); j++)
            overlap += model.getObstacleOverlap(labels.get(i), box, obstacles.get(j),
                                                obstacleBoxes.get(j), obstacleOffset);
        return 10 * overlap + candidates[i][c][2];
    }

    private static IlvRect moved(IlvRect r, float[] move) {
        return new IlvRect(r.x + move[0], r.y + move[1], r.width, r.height);
    }
}
