package ilog.views.maps.beans;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.graphic.IlvMarker;
import ilog.views.graphic.IlvPolygon;
import ilog.views.graphic.IlvPolyline;
import ilog.views.maps.IlvMapLayerTreeProperty;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * A panel listing the map layers of a view in tree order, one row per layer with its name and a
 * 30 x 20 sample of its first marker, polyline or polygon.
 */
public class IlvMapLegend extends JPanel {
    private IlvManagerView view;
    private IlvMapLayerTreeModel model;
    private final TreeModelListener listener = new TreeModelListener() {
        public void treeNodesChanged(TreeModelEvent e) { refresh(); }
        public void treeNodesInserted(TreeModelEvent e) { refresh(); }
        public void treeNodesRemoved(TreeModelEvent e) { refresh(); }
        public void treeStructureChanged(TreeModelEvent e) { refresh(); }
    };

    /** Creates an empty legend; call {@link #setView} to fill it. */
    public IlvMapLegend() {
        setLayout(new StackLayout());
    }

    /** Sets the view whose map layers are listed, and follows its layer tree. */
    public void setView(IlvManagerView view) {
        if (model != null)
            model.removeTreeModelListener(listener);
        this.view = view;
        model = view == null || view.getManager() == null ? null
            : IlvMapLayerTreeProperty.GetMapLayerTreeModel(view.getManager());
        if (model != null)
            model.addTreeModelListener(listener);
        refresh();
    }

    /** Returns the view whose layers are listed. */
    public IlvManagerView getView() {
        return view;
    }

    /** Rebuilds the rows from the layer tree. */
    void refresh() {
        removeAll();
        if (model != null) {
            List<IlvMapLayer> layers = new ArrayList<IlvMapLayer>();
            collect(model.getRoot(), layers);
            // StackLayout puts the last added component at the top: add the rows bottom first.
            for (int i = layers.size() - 1; i >= 0; i--)
                add(createRow(layers.get(i)));
        }
        revalidate();
        repaint();
    }

    /** Adds the layers under <code>node</code> in preorder, as the layer tree shows them. */
    private void collect(Object node, List<IlvMapLayer> layers) {
        for (int i = 0; i < model.getChildCount(node); i++) {
            Object child = model.getChild(node, i);
            IlvMapLayer layer = model.getMapLayer(child);
            if (layer != null)
                layers.add(layer);
            collect(child, layers);
        }
    }

    /** One row: the layer name on the left, its sample (if any) on the right. */
    private Component createRow(IlvMapLayer layer) {
        JPanel row = new JPanel(new LeftRightLayout());
        row.setOpaque(false);
        row.add(new JLabel(layer.getName()));
        RepresentationComponent sample = createSample(layer);
        if (sample != null)
            row.add(sample);
        return row;
    }

    /** The sample of the first marker, polygon or polyline of the layer's own manager layer, or null. */
    static RepresentationComponent createSample(IlvMapLayer layer) {
        IlvManagerLayer ml = layer.getManagerLayer();
        if (ml == null)
            return null;
        IlvGraphicEnumeration e = ml.getElements();
        while (e.hasMoreElements()) {
            IlvGraphic g = e.nextElement();
            if (g instanceof IlvMarker)
                return new MarkerRepresentation(g);
            if (g instanceof IlvPolygon)
                return new PolygonRepresentation(g);
            if (g instanceof IlvPolyline)
                return new PolylineRepresentation(g);
        }
        return null;
    }
}
