/*
 * Attaches map labeling to a manager view by pairing each labeled map layer with a companion label
 * layer, keeping the pairs in a two-way LabelLayerStore and grouping the label layers under one
 * labels root node in the map layer tree model. setView registers this labeler as a named property
 * on the view's manager, adds named-property, manager-layer and tree-model listeners, creates any
 * missing label layers and then forces a label refresh. Those listeners keep the store, the tree
 * and label visibility in step when layers are removed, moved, hidden or detached. The label
 * factory turns the value of the attribute named by a layer style's label attribute into point,
 * line or area labels, depending on the kind of graphic. The stream constructor and write persist
 * the store pairs and the labels root.
 */
package ilog.views.maps.label;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvNamedProperty;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.event.ManagerLayerEvent;
import ilog.views.event.ManagerLayerInsertedEvent;
import ilog.views.event.ManagerLayerListener;
import ilog.views.event.ManagerLayerMovedEvent;
import ilog.views.event.ManagerLayerRemovedEvent;
import ilog.views.event.ManagerLayerVisibilityEvent;
import ilog.views.event.NamedPropertyEvent;
import ilog.views.event.NamedPropertyListener;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvGraphicPath;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.graphic.IlvMarker;
import ilog.views.graphic.IlvPointArray;
import ilog.views.graphic.IlvPolyline;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvMapInputStream;
import ilog.views.maps.IlvMapLayerTreeProperty;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.beans.IlvMapLayerTreeModel;
import ilog.views.maps.beans.IlvMapLayerTreeNode;
import ilog.views.maps.beans.editor.IlvLabelAttributePropertyEditor;
import ilog.views.maps.graphic.style.IlvMapCompositeStyle;
import ilog.views.maps.graphic.style.IlvMapStyle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * The label manager is created by ensureLabelManager only once a view is set, so getLabelManager
 * returns null and label drawing does nothing until setView has been called with a non-null view.
 */
public class IlvMapDefaultLabeler implements IlvMapLabeler {

    /**
     * Field names shared by the stream constructor and write; key and val are repeated once per
     * store entry, as alternating pairs, so the reader can loop until no further key field is
     * found.
     */
    private static final String labelsRootKey = "labelsRoot";

    private static final String valKey = "val";

    private static final String keyKey = "key";

    private static final String labelLayerKey = "labelLayer";

    private IlvManagerView view;

    private IlvMapLabelManager labelManager;
    private NamedPropertyListener namedPropertyListener;
    private ManagerLayerListener managerLayerListener;
    private LabelLayerStore layerStore = new LabelLayerStore();
    /**
     * Chooses whether the label manager is created synchronous, and makes the layer listener
     * ignore visibility events while it is true.
     */
    private boolean generatingImage;
    private IlvMapLabelStyle defaultStyle;
    /**
     * Lazily created parent of every label layer in the tree; while its node is out of the tree it
     * is parked in detachedLayer so that inserting the same layer again restores it.
     */
    private IlvMapLayer labelsRoot;
    private IlvMapLayer detachedLayer;
    private TreeModelListener treeModelListener;

    private IlvMapLabelFactory labelFactory;

    public IlvMapDefaultLabeler() {
    }

    /**
     * Built once and cached, so the very same instance that is added to a manager can later be
     * removed from it. It acts only when the labeler named property is removed (new value null,
     * old value present) and that property holds this labeler; it then disposes the label manager
     * and forgets every label layer pair and the labels root.
     */
    NamedPropertyListener getNamedPropertyListener() {
        if (namedPropertyListener == null) {
            namedPropertyListener = new NamedPropertyListener() {

                public void propertyChanged(NamedPropertyEvent e) {
                    IlvNamedProperty pNew = e.getNewValue();
                    IlvNamedProperty pOld = e.getOldValue();
                    if (pNew == null && pOld != null) {
                        // means that the labeler is removed from the manager
                        if ("__IlvMapLabelerProperty".equals(pOld.getName())) {
                            if (pOld instanceof IlvMapLabelerProperty) {
                                if (((IlvMapLabelerProperty) pOld)
                                    .getMapLabeler() == IlvMapDefaultLabeler.this) {
                                    // the old labeler is the current one
                                    if (labelManager != null) {
                                        labelManager.dispose();
                                    }
                                    layerStore.clear();
                                    labelsRoot = null;
                                    detachedLayer = null;
                                }
                            }
                        }
                    }
                }
            };
        }
        return namedPropertyListener;
    }

    /**
     * Tracks the labels root leaving and re-entering the tree. Removing its node moves it to
     * detachedLayer and clears labelsRoot; inserting that same layer again makes it the root once
     * more. A getLabelsRoot call made in between finds labelsRoot null and creates a new root
     * instead.
     */
    TreeModelListener getTreeModelListener() {
        if (treeModelListener == null) {
            treeModelListener = new TreeModelListener() {

                public void treeNodesChanged(TreeModelEvent e) {
                }

                public void treeNodesInserted(TreeModelEvent e) {
                    Object[] children = e.getChildren();
                    for (int i = 0; i < children.length; i++) {
                        Object layer =
                            ((IlvMapLayerTreeNode) children[i]).getUserObject();
                        // Only the layer parked by treeNodesRemoved is restored; other inserted
                        // layers are ignored.
                        if (detachedLayer != null && (layer == detachedLayer)) {
                            detachedLayer = null;
                            labelsRoot = (IlvMapLayer) layer;
                        }
                    }
                }

                public void treeNodesRemoved(TreeModelEvent e) {
                    Object[] children = e.getChildren();
                    for (int i = 0; i < children.length; i++) {
                        Object layer =
                            ((IlvMapLayerTreeNode) children[i]).getUserObject();
                        if (layer == labelsRoot) {
                            detachedLayer = labelsRoot;
                            labelsRoot = null;
                        }
                    }

                }

                public void treeStructureChanged(TreeModelEvent e) {
                }
            };
        }
        return treeModelListener;
    }

    /**
     * Cached like the other listeners so setView can remove the same instance from the old
     * manager.
     */
    ManagerLayerListener getManagerLayerListener() {
        if (managerLayerListener == null) {
            managerLayerListener = new ManagerLayerListener() {

                public void layerInserted(ManagerLayerInsertedEvent e) {
                }

                // The removed layer plays either role: if it is a label layer, getByLabelLayer
                // returns its owner, whose labeling is switched off; if it is an owner,
                // getLabelLayer returns its label layer, whose node is taken out of the tree. In
                // both cases the pair is dropped and labels are refreshed.
                public void layerRemoved(ManagerLayerRemovedEvent e) {
                    IlvMapLayer mapLayer =
                        IlvMapLayer.get(e.getLayer());
                    if (mapLayer != null) {
                        IlvMapLayer layer =
                            layerStore.getByLabelLayer(mapLayer);
                        IlvMapLayer labelLayer = getLabelLayer(mapLayer);
                        if (layer != null) {
                            IlvMapStyle layerStyle = layer.getStyle();
                            // Setting NO_LABELING on the owner keeps addLabelLayers from creating
                            // a new label layer for it later, since that value is one of the
                            // skipped label attributes.
                            if (layerStyle != null) {
                                layerStyle
                                    .setLabelAttribute(IlvLabelAttributePropertyEditor.NO_LABELING);
                            }
                            layerStore.removeByLayer(layer);
                            if (labelManager != null) {
                                labelManager
                                    .setDisplayLabelsForLayer(layer, false);
                            }
                        }
                        if (labelLayer != null) {
                            DefaultTreeModel model =
                                (DefaultTreeModel) IlvMapLayerTreeProperty
                                    .GetMapLayerTreeModel(getView()
                                        .getManager());
                            // A label layer need not have a tree node, for example one that was
                            // never added to the model.
                            if (labelLayer.getNode() != null) {

                                model.removeNodeFromParent(labelLayer.getNode());
                            }

                            layerStore.removeByLabelLayer(labelLayer);
                            if (labelManager != null) {
                                labelManager.setDisplayLabelsForLayer(mapLayer,
                                    false);
                            }
                        }

                        // Runs for every removed map layer, even one that is in neither role.
                        performLabeling();
                    }
                }

                // Acts only when the moved layer is a label layer. Every tree node is then walked
                // and each owner that has a label layer gets its labels re-enabled, followed by
                // one refresh for all of them.
                public void layerMoved(ManagerLayerMovedEvent e) {
                    IlvMapLayer mapLayer =
                        IlvMapLayer.get(e.getLayer());
                    if (mapLayer != null) {
                        IlvMapLayer labelLayer =
                            layerStore.getByLabelLayer(mapLayer);
                        if (labelLayer != null) {
                            IlvMapLayerTreeProperty prop =
                                (IlvMapLayerTreeProperty) e.getManager()
                                    .getNamedProperty("__IlvMapLayerTreeProperty");
                            if (prop != null) {

                                // redisplay the labels of every labeled layer
                                Enumeration enumeration =
                                    prop.getMapLayerTreeModel().getEnumeration();
                                while (enumeration.hasMoreElements()) {
                                    Object userObject =
                                        ((IlvMapLayerTreeNode) enumeration.nextElement())
                                            .getUserObject();
                                    if (userObject instanceof IlvMapLayer) {
                                        IlvMapLayer layer = (IlvMapLayer) userObject;
                                        IlvMapLayer originalLayer =
                                            layerStore.getByLabelLayer(layer);
                                        if (originalLayer != null) {
                                            labelManager
                                                .setDisplayLabelsForLayer(originalLayer,
                                                    true);
                                        }
                                    }
                                }
                                performLabeling();
                            }
                        }
                    }
                }

                // Only visibility events are handled; other layer changes leave the labels as they
                // are.
                public void layerChanged(ManagerLayerEvent e) {

                    if (e instanceof ManagerLayerVisibilityEvent) {
                        // ignore visibility changes while generating an image
                        if (isGeneratingImage()) {
                            return;
                        }
                        boolean relabel = false;
                        ManagerLayerVisibilityEvent layerVisibilityEvent =
                            (ManagerLayerVisibilityEvent) e;
                        // only react to the visibility changes of this labeler's view
                        if (layerVisibilityEvent.getManagerView() != getView()) {
                            return;
                        }
                        // The event carries the new visibility as a Boolean.
                        boolean visible =
                            ((Boolean) layerVisibilityEvent.getNewValue())
                                .booleanValue();
                        IlvMapLayer mapLayer =
                            IlvMapLayer.get(e.getLayer());
                        if (mapLayer != null) {

                            IlvMapLayer layer =
                                layerStore.getByLabelLayer(mapLayer);
                            IlvMapLayer labelLayer = getLabelLayer(mapLayer);
                            // The changed layer is itself a label layer, so its labels must be
                            // recomputed.
                            if (layer != null) {
                                relabel = true;
                            }
                            // The changed layer owns a label layer. Hiding always propagates to
                            // the label layer, but showing it does so only when no ancestor of the
                            // label layer is hidden; for example, showing an owner while the
                            // labels root is hidden leaves its labels hidden. The tree node
                            // checkbox follows the owner in every case.
                            if (labelLayer != null) {
                                // the label layer is not shown when one of
                                // its parents is invisible
                                if (!visible || isVisibleInParents(labelLayer)) {
                                    labelLayer
                                        .setVisibleInView(getView(), visible);
                                    relabel = true;
                                }
                                // update the model
                                IlvMapLayerTreeNode node = labelLayer.getNode();
                                node.setChecked(visible);
                            }
                        }
                        if (relabel) {

                            performLabeling();
                        }
                    }
                }
            };
        }
        return managerLayerListener;
    }

    /**
     * Walks every ancestor up to the top; a parent without a style counts as visible, and a layer
     * with no parent yields true.
     */
    static boolean isVisibleInParents(IlvMapLayer mapLayer) {
        IlvMapLayer parentLayer = mapLayer.getParent();
        while (parentLayer != null) {
            IlvMapStyle pStyle = parentLayer.getStyle();
            if (pStyle != null) {
                if (!pStyle.isVisibleInView()) {
                    return false;
                }
            }
            parentLayer = parentLayer.getParent();
        }
        return true;
    }

    public IlvManagerView getView() {
        return view;
    }

    /**
     * Removes the labeler named property from the manager in every case. If that property holds a
     * different default labeler, that labeler's named-property listener is removed first, its
     * label manager stopped and its pairs and root forgotten, so it no longer reacts to this
     * manager.
     */
    void uninstall(IlvManager manager) {
        IlvMapLabelerProperty mapLabelerProperty =
            (IlvMapLabelerProperty) manager
                .getNamedProperty("__IlvMapLabelerProperty");
        if (mapLabelerProperty != null) {
            IlvMapLabeler thisLabeler = mapLabelerProperty.getMapLabeler();
            if ((thisLabeler != this)
                && (thisLabeler instanceof IlvMapDefaultLabeler)) {
                IlvMapDefaultLabeler sameLabeler =
                    (IlvMapDefaultLabeler) thisLabeler;
                // cleanup the remaining named property as well

                manager.removeNamedPropertyListener(sameLabeler
                    .getNamedPropertyListener());
                if (sameLabeler.labelManager != null) {
                    sameLabeler.labelManager.stop();
                }
                sameLabeler.layerStore.clear();
                sameLabeler.labelsRoot = null;
                sameLabeler.detachedLayer = null;
            }

        }
        // ensure a clean state of the manager
        manager.removeNamedProperty("__IlvMapLabelerProperty");
    }

    /**
     * The order matters: listeners leave the old manager first, the view field is set before
     * ensureLabelManager (which does nothing without a view), and the named property is set before
     * addLabelLayersForView, which reads the labeler back from that property. Passing the same
     * view returns at once.
     */
    public void setView(IlvManagerView view) {
        if (this.view == view) {
            return;
        }
        IlvManager oldManager = this.view == null ? null : this.view
            .getManager();
        IlvManager newManager = view == null ? null : view.getManager();
        // A new view on the same manager keeps the already installed listeners and property; only
        // the view field changes.
        if ((oldManager != null) && newManager != oldManager) {
            oldManager.removeNamedPropertyListener(namedPropertyListener);
            oldManager.removeManagerLayerListener(getManagerLayerListener());
            DefaultTreeModel oldModel =
                (DefaultTreeModel) IlvMapLayerTreeProperty
                    .GetMapLayerTreeModel(oldManager);
            if (oldModel != null) {
                oldModel.removeTreeModelListener(getTreeModelListener());
            }
        }
        this.view = view;
        ensureLabelManager();
        // Clearing the view uninstalls from the old manager after the listeners were already
        // detached above.
        if (newManager == null) {
            if (oldManager != null) {
                uninstall(oldManager);
            }
        } else {
            if (newManager != oldManager) {
                newManager
                    .setNamedProperty(new IlvMapLabelerProperty(this));
                newManager.addNamedPropertyListener(getNamedPropertyListener());
                // add labels for the non added layer
                addLabelLayersForView(getView());
                newManager.addManagerLayerListener(getManagerLayerListener());
                // also listen to the removed items
                DefaultTreeModel model =
                    (DefaultTreeModel) IlvMapLayerTreeProperty
                        .GetMapLayerTreeModel(newManager);
                model.addTreeModelListener(getTreeModelListener());
                // Forces a refresh so that the label layers just created get labels.
                labelize();
            }

        }
    }

    /**
     * Looks up the labeler registered on the view's manager, so it can be called by code that
     * holds only the view.
     */
    static void addLabelLayersForView(IlvManagerView view) {
        if (view == null) {
            return;
        }

        IlvMapLabelerProperty labelerProp =
            (IlvMapLabelerProperty) view.getManager().getNamedProperty(
                "__IlvMapLabelerProperty");
        if (labelerProp.getMapLabeler() == null) {
            return;
        }
        addLabelLayers(labelerProp.getMapLabeler(), view);
    }

    /**
     * Walks every node of the view's layer tree and collects two kinds of layer: owners of layers
     * that are already label layers, found by their IlvMapLabelStyle, and layers with a real label
     * attribute but no label layer yet. The first kind are added first, reusing their stored label
     * layer; the second kind are added in reverse of the order in which they were found, each
     * getting a new label layer.
     */
    static void addLabelLayers(IlvMapLabeler labeler, IlvManagerView view) {
        if (view == null) {
            return;
        }

        ArrayList layersToBeRelabeled = new ArrayList();
        ArrayList defaultLabeledLayers = new ArrayList();

        IlvMapLayerTreeModel model =
            IlvMapLayerTreeProperty.GetMapLayerTreeModel(view.getManager());
        Enumeration enumeration = model.getEnumeration();
        while (enumeration.hasMoreElements()) {
            Object nodeObject = enumeration.nextElement();
            if (nodeObject instanceof IlvMapLayerTreeNode) {
                IlvMapLayerTreeNode node = (IlvMapLayerTreeNode) nodeObject;
                if (!(node.getUserObject() instanceof IlvMapLayer)) {
                    continue;
                }
                IlvMapLayer mapLayer =
                    (IlvMapLayer) node.getUserObject();
                if (mapLayer == null) {
                    continue;
                }
                IlvMapStyle style = mapLayer.getStyle();
                // A layer styled with IlvMapLabelStyle is itself a label layer, as
                // createLabelLayer makes them, so its owner is queued instead and it is not
                // treated as a layer to label.
                if (style instanceof IlvMapLabelStyle
                    && labeler instanceof IlvMapDefaultLabeler) {
                    // the default behavior
                    defaultLabeledLayers
                        .add(((IlvMapDefaultLabeler) labeler)
                            .getOwnerLayer(mapLayer));
                    continue;
                }
                if (style == null) {

                    continue;
                }
                String labelAttribute = style.getLabelAttribute();
                // A null label attribute and the two editor markers mean that the layer shows no
                // labels.
                if (labelAttribute == null
                    || (IlvLabelAttributePropertyEditor.NO_LABELING
                        .equals(labelAttribute))
                    || (IlvLabelAttributePropertyEditor.NO_LABEL_AVAILABLE
                        .equals(labelAttribute))) {
                    continue;
                }
                IlvMapLayer labelLayer = labeler.getLabelLayer(mapLayer);
                // Layers that already have a label layer are left alone.
                if (labelLayer == null) {
                    layersToBeRelabeled.add(mapLayer);
                }
            }
        }
        // put the default labeled layers first
        for (int i = 0; i < defaultLabeledLayers.size(); i++) {

            labeler.addLayer((IlvMapLayer) defaultLabeledLayers.get(i));
        }
        for (int i = layersToBeRelabeled.size() - 1; i >= 0; i--) {
            labeler.addLayer((IlvMapLayer) layersToBeRelabeled.get(i));
        }
    }

    /**
     * Reads, each one optional, a template label layer whose style becomes defaultStyle, the
     * owner/label layer pairs and the labels root, then copies the image-generation flag from a
     * map input stream (a null flag reads as false).
     */
    public IlvMapDefaultLabeler(IlvInputStream inputStream)
        throws IlvReadFileException {
        // Get the properties customized in the map layers treeview

        try {
            IlvMapLayer dummyLayer = (IlvMapLayer) inputStream.readPersistentObject(labelLayerKey);
            IlvMapStyle style = dummyLayer.getStyle();
            if (style instanceof IlvMapLabelStyle) {
                defaultStyle = (IlvMapLabelStyle) style;
            }
            // The template layer serves only to carry a style, so its node is taken out of the
            // tree.
            if (dummyLayer.getNode() != null) {
                dummyLayer.getNode().removeFromParent();
            }
        } catch (IlvFieldNotFoundException e) {

        }
        // Reads pairs until the first missing field; if a key is found but its val is not, that
        // key is dropped and reading stops.
        for (;;) {
            try {
                IlvMapLayer key = (IlvMapLayer) inputStream.readPersistentObject(keyKey);
                IlvMapLayer val = (IlvMapLayer) inputStream.readPersistentObject(valKey);
                layerStore.put(key, val);

            } catch (IlvFieldNotFoundException e) {
                break;
            }
        }
        try {
            labelsRoot = (IlvMapLayer) inputStream.readPersistentObject(labelsRootKey);
        } catch (IlvFieldNotFoundException e) {

        }
        if (inputStream instanceof IlvMapInputStream) {
            Boolean b = ((IlvMapInputStream) inputStream).isGeneratingImage();
            generatingImage = (b != null) && b.booleanValue();
        }
    }

    /**
     * Writes each store entry as a key field followed by its val field, then the labels root if
     * there is one; this matches the order the stream constructor reads them in.
     */
    public void write(IlvOutputStream outputStream)
        throws IOException {
        if (layerStore.layerToLabelLayer != null) {
            // writing
            Set set = layerStore.layerToLabelLayer.keySet();
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
                IlvMapLayer key = (IlvMapLayer) iter.next();
                IlvMapLayer val =
                    (IlvMapLayer) layerStore.layerToLabelLayer.get(key);
                outputStream.write(keyKey, key);
                outputStream.write(valKey, val);
            }
        }
        if (labelsRoot != null) {
            outputStream.write(labelsRootKey, labelsRoot);
        }
    }

    /**
     * Climbs from the graphic to its top-level manager layer, then its map layer, then that
     * layer's label layer, and returns the label layer's style, or defaultStyle when that style is
     * null. Returns null as soon as any step finds nothing.
     */
    IlvMapLabelStyle getLabelStyle(IlvGraphic g) {
        IlvManagerLayer managerLayer = findManagerLayer(g);
        if (managerLayer == null) {
            return null;
        }
        IlvMapLayer mapLayer = IlvMapLayer.get(managerLayer);
        if (mapLayer == null) {
            return null;
        }
        IlvMapLayer labelLayer = getLabelLayer(mapLayer);
        if (labelLayer == null) {
            return null;
        }
        IlvMapLabelStyle style = (IlvMapLabelStyle) labelLayer.getStyle();
        if (style == null) {
            style = defaultStyle;
        }
        return style;
    }

    /**
     * Climbs nested bags until it reaches one with no enclosing bag, remembering the last graphic
     * below it. For example, a marker in a graphic set in a manager gives bag = set, then lastG =
     * set and bag = manager, which has no enclosing bag, so the set's manager layer is looked up.
     */
    IlvManagerLayer findManagerLayer(IlvGraphic g) {
        IlvGraphicBag bag = g.getGraphicBag();
        IlvGraphic lastG = g;
        while (bag != null && bag.getGraphicBag() != null) {
            lastG = (IlvGraphic) bag;
            bag = bag.getGraphicBag();
        }
        if (bag instanceof IlvManager) {
            try {
                return ((IlvManager) bag).getManagerLayer(lastG);
            } catch (IllegalArgumentException ex) {
                // the graphic can still be in its bag
                // without being in a manager layer
                return null;
            }
        }
        return null;
    }

    /**
     * Creates the list on first use, so callers can pass null. The label's owner layer becomes the
     * manager layer of the label layer paired with the graphic's top-level map layer.
     */
    ArrayList addLabelToList(ArrayList list, IlvMapLabelingLabel label,
        IlvGraphic g) {
        if (list == null) {
            list = new ArrayList();
        }
        list.add(label);
        label.setOwnerLayer(getLabelLayer(IlvMapLayer.get(findManagerLayer(g)))
            .getManagerLayer());
        return list;
    }

    /**
     * Picks the label shape from the kind of graphic, and the first matching branch wins: markers
     * give a point label sized like the marker, polylines and links give line labels, paths give
     * line or area labels, graphic sets recurse into their members while sharing one list, and any
     * other graphic is handled through its bounding box. The list stays null when nothing is
     * labeled, for example for an empty graphic set.
     */
    ArrayList createLabelList(IlvGraphic g, String labelString, ArrayList list) {
        if ((g instanceof IlvMarker)) {
            IlvMarker marker = (IlvMarker) g;
            IlvMapLabelingLabel label;
            IlvPoint[] points = new IlvPoint[] { marker.getPoint() };
            IlvMapPointLabel.ParameterRecord param =
                new IlvMapPointLabel.ParameterRecord();
            param.size = marker.getSize();
            label =
                new IlvMapPointLabel(labelString, null, getLabelStyle(g),
                    points, param);
            list = addLabelToList(list, label, g);

        } else if ((g instanceof IlvPolyline)) {
            IlvPolyline poly = (IlvPolyline) g;
            IlvMapLabelingLabel label =
                new IlvMapLineLabel(labelString, null, getLabelStyle(g), poly,
                    null);
            list = addLabelToList(list, label, g);

        } else if ((g instanceof IlvLinkImage)) {
            IlvLinkImage link = (IlvLinkImage) g;
            // Links are labeled like polylines, built from every link point in order.
            IlvPoint[] points = new IlvPoint[link.getPointsCardinal()];
            for (int i = 0; i < points.length; i++) {
                points[i] = link.getPointAt(i, null);
            }
            IlvPolyline poly = new IlvPolyline(points, false);
            IlvMapLabelingLabel label =
                new IlvMapLineLabel(labelString, null, getLabelStyle(g), poly,
                    null);
            list = addLabelToList(list, label, g);

        } else if (g instanceof IlvGeneralPath) {
            IlvGeneralPath generalPath = (IlvGeneralPath) g;
            IlvTransformer trans = generalPath.getTransformer();
            // get the coordinate of each polygon's point
            AffineTransform at =
                new AffineTransform(trans.getx11(), trans.getx21(), trans
                    .getx12(), trans.getx22(), trans.getx0(), trans.gety0());
            PathIterator pi = generalPath.getShape().getPathIterator(at);
            Vector points = new Vector();
            // Six floats hold the largest segment, a cubic with three coordinate pairs.
            float[] floatCoords = new float[6];
            while (!pi.isDone()) {
                // get the segment from the iterator
                int segType = pi.currentSegment(floatCoords);

                // Curve control points are kept as plain points, so a cubic segment adds three
                // points (two control points and its end point), and a close segment adds none.
                int nDims = normalizeCode(segType);

                // add each coordinate pair of the segment to the output
                for (int i = 0; i < nDims; i++) {
                    points.add(new IlvPoint(floatCoords[2 * i],
                        floatCoords[2 * i + 1]));
                }
                pi.next();
            }

            // Every subpath is merged into this one polyline.
            IlvPoint[] pts = (IlvPoint[]) points.toArray(new IlvPoint[0]);

            IlvPolyline poly = new IlvPolyline(pts, false);
            IlvMapLabelingLabel label;
            // Only an unfilled path whose style does not ask for centered drawing gets a line
            // label; all others get an area label.
            if ((!generalPath.isFillOn())
                && (!getLabelStyle(g).isDrawCentered())) {
                label =
                    new IlvMapLineLabel(labelString, null, getLabelStyle(g),
                        poly, null);

            } else {
                label =
                    new IlvMapAreaLabel(labelString, null, getLabelStyle(g),
                        poly, null);
            }
            list = addLabelToList(list, label, g);

        } else if (g instanceof IlvGraphicPath) {
            IlvGraphicPath graphicPath = (IlvGraphicPath) g;
            IlvPointArray[] paths = graphicPath.getPaths();
            // Each sub-path gets its own label, all with the same text.
            for (int i = 0; i < paths.length; i++) {
                IlvPolyline poly = new IlvPolyline(paths[i].getPoints(), false);
                IlvMapLabelingLabel label;
                // A draw rule of 0 with no centered drawing gives a line label; any other draw
                // rule gives an area label.
                if (graphicPath.getDrawRule() == 0
                    && (!getLabelStyle(g).isDrawCentered())) {
                    label =
                        new IlvMapLineLabel(labelString, null, getLabelStyle(g),
                            poly, null);

                } else {
                    label =
                        new IlvMapAreaLabel(labelString, null, getLabelStyle(g),
                            poly, null);
                }
                list = addLabelToList(list, label, g);
            }

        } else if ((g instanceof IlvGraphicSet)) {
            IlvGraphicSet set = (IlvGraphicSet) g;
            for (int i = 0; i < set.getCardinal(); i++) {
                IlvGraphic g2 = set.getObject(i);
                list = createLabelList(g2, labelString, list);
            }

        } else {
            // box
            IlvRect r = g.boundingBox();
            IlvMapLabelingLabel label;
            // Zoomable graphics get an area label over the four corners of their bounding box;
            // others get a point label at its center. For example, a 40 by 20 box at (0, 0) gives
            // a point at (20, 10) with size (40 + 20) / 4 = 15.
            if (g.zoomable()) {
                IlvPoint[] points =
                    new IlvPoint[] { new IlvPoint(r.x, r.y),
                        new IlvPoint(r.x + r.width, r.y),
                        new IlvPoint(r.x + r.width, r.y + r.height),
                        new IlvPoint(r.x, r.y + r.height) };
                IlvPolyline poly = new IlvPolyline(points, false);
                label =
                    new IlvMapAreaLabel(labelString, null, getLabelStyle(g),
                        poly, null);
            } else {
                IlvPoint[] points =
                    new IlvPoint[] { new IlvPoint((r.x + r.width / 2),
                        (r.y + r.height / 2)) };
                IlvMapPointLabel.ParameterRecord param =
                    new IlvMapPointLabel.ParameterRecord();
                param.size = (int) ((r.width + r.height) / 4);
                label =
                    new IlvMapPointLabel(labelString, null, getLabelStyle(g),
                        points, param);

            }
            list = addLabelToList(list, label, g);
        }
        return list;
    }

    /**
     * Returns how many coordinate pairs the segment type carries; SEG_CLOSE and any unknown type
     * give 0.
     */
    private static int normalizeCode(int segType) {
        int nDims = 0;
        switch (segType) {
            case PathIterator.SEG_MOVETO:
                nDims = 1;
                break;
            case PathIterator.SEG_LINETO:
                nDims = 1;
                break;
            case PathIterator.SEG_QUADTO:
                nDims = 2;
                break;
            case PathIterator.SEG_CUBICTO:
                nDims = 3;
                break;
            default:
                break;
        }
        return nDims;
    }

    /**
     * Returns null rather than an empty array when the graphic produced no label.
     */
    public IlvMapLabelingLabel[] createLabels(IlvGraphic g, String labelString) {
        ArrayList list = createLabelList(g, labelString, null);
        if (list != null) {
            IlvMapLabelingLabel[] result =
                new IlvMapLabelingLabel[list.size()];
            result = (IlvMapLabelingLabel[]) list.toArray(result);
            return result;
        }
        return null;
    }

    /**
     * Forwards to an existing label manager; without one the factory is picked up later through
     * getLabelFactory. A null factory makes getLabelFactory create a new default LabelFactory.
     */
    public void setLabelFactory(IlvMapLabelFactory factory) {
        this.labelFactory = factory;
        if (labelManager != null) {
            labelManager.setLabelFactory(factory);
        }
    }

    public IlvMapLabelFactory getLabelFactory() {
        if (this.labelFactory == null) {
            this.labelFactory = new LabelFactory();
        }
        return this.labelFactory;
    }

    /**
     * Text comes from the graphic's attribute named by its owning layer style's label attribute.
     * Null is returned when there is no view, when the graphic is not directly in a manager layer
     * (the IllegalArgumentException is caught and the style stays null), when there is no
     * attribute property or label attribute, when the attribute is unknown, or when the value is
     * null or converts to an empty string.
     */
    class LabelFactory implements IlvMapLabelFactory {

        public IlvMapLabelingLabel[] getGisLabel(IlvGraphic g) {
            IlvManagerView view = getView();
            if (view == null) {
                return null;
            }
            IlvAttributeProperty attributeProperty =
                (IlvAttributeProperty) g.getNamedProperty("__IlvAttributeProperty");
            String labelString = null;
            IlvMapStyle style = null;
            try {
                IlvMapLayer owner =
                    IlvMapLayer.get(view.getManager().getManagerLayer(g));
                if (owner != null) {
                    style = owner.getStyle();
                }
            } catch (IllegalArgumentException ex) {
                // just swallow this exception
            }
            String attributeName = null;
            if (style != null) {
                attributeName = style.getLabelAttribute();
            }
            if (attributeProperty != null && attributeName != null) {
                Object value = null;
                try {
                    value = attributeProperty.getValue(attributeName);
                } catch (IllegalArgumentException e) {
                }
                if (value != null) {
                    labelString = value.toString();
                }
            }
            if (labelString == null || labelString.length() == 0) {
                return null;

            }
            return createLabels(g, labelString);
        }

    }

    /**
     * Stored under a null owner key, which HashMap accepts; getLabelLayer() reads it back with
     * that same null key.
     */
    public void setLabelLayer(IlvMapLayer labelLayer) {
        // no owner
        layerStore.put(null, labelLayer);
        ensureLabelManager();
    }

    public IlvMapLayer getLabelLayer() {
        return getLabelLayer((IlvMapLayer) null);
    }

    /**
     * Creates the label manager once, and only when a view exists, synchronous while an image is
     * being generated. An existing manager gets the current synchronous flag and factory again
     * whenever isInitialized() returns false.
     */
    private void ensureLabelManager() {
        // nothing to do
        if (getView() == null) {
            return;
        }
        // lazy creation
        if (labelManager == null) {
            labelManager = new IlvMapLabelManager();
            labelManager.setDefaultLabeler(this);
            labelManager
                .setName(IlvMapUtil.getString(IlvMapDefaultLabeler.class,
                    "IlvMapDefaultLabeler.LayerName"));
            labelManager.setSynchronous(generatingImage);
            labelManager.initialize(getView(), getLabelFactory(), 500);
        } else {
            if (!labelManager.isInitialized()) {
                labelManager.setSynchronous(isGeneratingImage());
                labelManager.initialize(getView(), getLabelFactory(), 500);
            }
        }

    }

    /**
     * The fresh IlvMapLabelStyle is what addLabelLayers later uses to recognize the layer as a
     * label layer. The name is a localized prefix followed by the owner's name, and the layer goes
     * into the owner's manager with a LabelLayer drawing through the current label manager.
     */
    IlvMapLayer createLabelLayer(IlvMapLayer owner) {
        IlvMapLayer layer = new IlvMapLayer();
        layer.setStyle(new IlvMapLabelStyle());
        String name =
            IlvMapUtil
                .getString(IlvMapDefaultLabeler.class,
                    "IlvMapDefaultLabeler.LabelForName")
                + owner.getName();
        layer.setManager(owner.getManager());
        layer.insert(new LabelLayer(labelManager));
        layer.setName(name);
        return layer;
    }

    public IlvMapLayer getLabelLayer(IlvMapLayer layer) {
        return layerStore.getByLayer(layer);
    }

    IlvMapLayer getOwnerLayer(IlvMapLayer layer) {
        return layerStore.getByLabelLayer(layer);
    }

    /**
     * Enables display for the layer first, then either reuses its stored label layer, giving it a
     * LabelLayer or rebinding the existing one to the current label manager, or creates a new
     * label layer, stores the pair and adds it to the tree under the labels root.
     */
    public void addLayer(IlvMapLayer layer) {
        if (labelManager != null) {
            // for the refresh request
            labelManager.setDisplayLabelsForLayer(layer, true);
        }
        IlvMapLayer labelLayer = getLabelLayer(layer);
        IlvManagerLayer delegate;
        if (labelLayer != null) {
            // only reuse the existing label layer
            delegate = labelLayer.getManagerLayer();
            if (delegate == null) {
                labelLayer.insert(new LabelLayer(labelManager));
            } else {
                if (delegate instanceof LabelLayer) {
                    ((LabelLayer) delegate).setLabelManager(labelManager);
                }
            }
            return;
        }
        // no label layer for this layer, add one
        IlvMapLayer labelLayer1 = createLabelLayer(layer);
        layerStore.put(layer, labelLayer1);
        // The new label layer's style is linked to the root's composite style as its parent after
        // it is added under the root.
        if (labelLayer1.getNode() == null) {
            // add to the tree
            IlvMapLayerTreeModel model =
                IlvMapLayerTreeProperty.GetMapLayerTreeModel(layer
                    .getManager());
            if (model != null) {
                model.addChild(getLabelsRoot(model), labelLayer1);
                labelLayer1.getStyle().setParent(
                    getLabelsRoot(model).getStyle());
            }
        }
    }

    /**
     * Creates the root on first use with a composite style and adds it at the top of the model; a
     * later call with another model returns the same root without adding it there.
     */
    IlvMapLayer getLabelsRoot(IlvMapLayerTreeModel model) {
        if (labelsRoot == null) {
            labelsRoot = new IlvMapLayer();
            labelsRoot
                .setName(IlvMapUtil.getString(IlvMapDefaultLabeler.class,
                    "IlvMapDefaultLabeler.LayerName"));
            labelsRoot.setStyle(new IlvMapCompositeStyle());
            if (model != null) {
                model.addChild(null,labelsRoot);
            }
        }
        return labelsRoot;
    }

    /**
     * Switches the layer's labels off, drops its pair and removes the label layer's node from the
     * view's tree.
     */
    public void removeLayer(IlvMapLayer layer) {
        labelManager.setDisplayLabelsForLayer(layer, false);
        IlvMapLayer labelLayer = layerStore.removeByLayer(layer);
        if (labelLayer != null) {
            // remove it from the tree model as well
            DefaultTreeModel model =
                (DefaultTreeModel) IlvMapLayerTreeProperty
                    .GetMapLayerTreeModel(getView().getManager());
            model.removeNodeFromParent(labelLayer.getNode());

        }
    }

    /**
     * Forces the label manager to recompute labels, then repaints the view; each step is skipped
     * when its object is missing.
     */
    public void labelize() {
        if (labelManager != null) {
            labelManager.forceLabelRefresh();
        }
        if (view != null) {
            view.repaint();
        }
    }

    public void performLabeling() {
        labelize();
    }

    /**
     * Two labelers are equal when they share the same view object and their stores hold equal
     * pairs.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof IlvMapDefaultLabeler) {
            IlvMapDefaultLabeler other = (IlvMapDefaultLabeler) o;
            return other.view == view && other.layerStore.equals(layerStore);
        } else {
            return false;
        }
    }

    /**
     * Iterates the label layers, the keys of the reverse map, including one set by setLabelLayer.
     * The store sets a map to null once it is empty, so that case gets an iterator that yields
     * nothing.
     */
    public Iterator getLabelLayers() {
        if (layerStore != null && layerStore.labelLayerToLayer != null) {
            return layerStore.labelLayerToLayer.keySet().iterator();
        } else {
            return new Iterator() {

                public boolean hasNext() {
                    return false;
                }

                public Object next() {
                    return null;
                }

                public void remove() {
                    throw new UnsupportedOperationException(
                        "Remove from the empty label layer iterator");
                }
            };
        }
    }

    public boolean isGeneratingImage() {
        return generatingImage;
    }

    /**
     * Only used by later ensureLabelManager initializations and by visibility events; an existing
     * label manager keeps its synchronous flag.
     */
    public void setGeneratingImage(boolean generatingImage) {
        this.generatingImage = generatingImage;
    }

    /**
     * Manager layer that draws labels through its label manager rather than holding graphics.
     * It is written as a plain manager layer, so one read back has no label manager until
     * addLayer sets it.
     */
    public static class LabelLayer extends IlvManagerLayer {

        IlvMapLabelManager labelManager;

        public LabelLayer(IlvInputStream is) throws IlvReadFileException {
            super(is);
        }

        void setLabelManager(IlvMapLabelManager manager) {
            this.labelManager = manager;
        }

        public LabelLayer(IlvMapLabelManager manager) {
            super();
            labelManager = manager;
        }

        /**
         * Draws nothing while temporarily hidden, while hidden in general or in this view, or
         * without a label manager.
         */
        protected void draw(Graphics g, IlvManagerView view) {
            if (isTemporarilyHidden(view)) {
                return;
            }
            if (this.isVisible() && isVisible(view) && labelManager != null) {
                labelManager.drawLabels(view, g, this);
            }
        }

        /**
         * Draws the labels into a PrintView that wraps the live view but uses the printing
         * transformer, with the label manager switched to synchronous and the graphics clipped to
         * the printed rect. It then puts back the flag and the clip and redraws the labels into
         * the live view's own graphics, all under the view's tree lock.
         */
        public void print(Graphics g, IlvRect rect,
                          IlvTransformer transformer) {
            if (labelManager == null) {
                return;
            }
            IlvManagerView view = labelManager.getView();
            if (!(isVisible() && isVisible(view))) {
                return;
            }
            // also provide clipping
            synchronized (view.getTreeLock()) {
                // generate the labels synchronously while printing
                boolean synch = labelManager.isSynchronous();
                labelManager.setSynchronous(true);
                IlvManagerView printView = new PrintView(view);
                IlvRect clipRect = new IlvRect(rect);
                if (transformer != null) {
                    // Maps the rect through the transformer in place, so the clip is in the
                    // coordinates of the printing graphics.
                    transformer.boundingBox(clipRect, false);
                }
                // The clip is widened by one unit in width and height; the previous clip, even
                // when there was none, is put back afterwards.
                Shape shape = g.getClip();
                ((Graphics2D) g)
                    .clip(new Rectangle2D.Float(clipRect.x, clipRect.y,
                        clipRect.width + 1, clipRect.height + 1));
                printView.setTransformer(transformer);
                labelManager.drawLabels(printView, g, this);
                // Detaches the temporary view from the manager once drawing is done.
                printView.setManager(null);
                labelManager.setSynchronous(synch);
                g.setClip(shape);
                // redraw the labels in the original view
                Graphics viewGraphics = view.getGraphics();
                try {
                    labelManager.drawLabels(view, viewGraphics, this);
                } finally {
                    if (viewGraphics != null) {
                        viewGraphics.dispose();
                    }
                }
            }
        }

        /**
         * Besides the usual layer visibility, the labels are hidden when the owner layer's style
         * is not visible in view; for example, hiding a labeled layer also hides its labels. The
         * labeler is looked up from the manager rather than through the label manager.
         */
        public boolean isVisible(IlvManagerView view) {
            if (!super.isVisible(view)) {
                return false;
            }
            IlvMapLayer mapLayer = IlvMapLayer.get(this);
            if (mapLayer == null) {
                return true;
            }
            IlvMapLabeler labeler = IlvMapLabelerProperty.GetMapLabeler(getManager());
            IlvMapLayer layer = null;
            if (labeler instanceof IlvMapDefaultLabeler) {
                IlvMapDefaultLabeler labeler2 = (IlvMapDefaultLabeler) labeler;
                layer = labeler2.layerStore.getByLabelLayer(mapLayer);
            }
            if (layer == null) {
                return true;
            }
            IlvMapStyle style = layer.getStyle();
            if (style == null) {
                return true;
            }
            return style.isVisibleInView();
        }

    }

    /**
     * Stands in for the live view during printing: bounds, graphics and triple buffer invalidation
     * go to the wrapped view, while the transformer set in print applies to this one.
     */
    static class PrintView extends IlvManagerView {

        PrintView(IlvManagerView wrappedView) {
            this.wrappedView = wrappedView;
            setManager(wrappedView.getManager());
        }

        IlvManagerView wrappedView;

        /**
         * Reports the live view's size, so labels computed for printing cover the same area.
         */
        public Rectangle getBounds() {
            return wrappedView.getBounds();
        }

        public Graphics getGraphics() {
            return wrappedView.getGraphics();
        }

        public void invalidateTripleBuffer(boolean now) {

            wrappedView.invalidateTripleBuffer(now);
        }
    }

    /**
     * Two HashMaps kept as inverses, owner to label layer and label layer to owner. Each map is
     * created by put and set back to null as soon as it becomes empty, so an emptied store looks
     * just like a new one to equals and to getLabelLayers.
     */
    static class LabelLayerStore {

        /**
         * Fills both directions of the pair, creating either map on first use.
         */
        void put(IlvMapLayer layer, IlvMapLayer labelLayer) {
            if (this.labelLayerToLayer == null) {
                labelLayerToLayer = new HashMap();
            }
            labelLayerToLayer.put(labelLayer, layer);
            if (layerToLabelLayer == null) {
                layerToLabelLayer = new HashMap();
            }
            layerToLabelLayer.put(layer, labelLayer);
        }

        IlvMapLayer getByLabelLayer(IlvMapLayer labelLayer) {
            if (labelLayerToLayer == null) {
                return null;
            }
            return (IlvMapLayer) labelLayerToLayer.get(labelLayer);
        }

        IlvMapLayer getByLayer(IlvMapLayer layer) {
            if (this.layerToLabelLayer == null) {
                return null;
            }
            return (IlvMapLayer) layerToLabelLayer.get(layer);
        }

        void clear() {
            labelLayerToLayer = null;
            layerToLabelLayer = null;
        }

        /**
         * Finds the owner through the reverse map, then removes the forward entry only for that
         * owner; returns the owner, or null when the label layer is not stored.
         */
        IlvMapLayer removeByLabelLayer(IlvMapLayer labelLayer) {
            IlvMapLayer mapLayer = null;
            if (labelLayerToLayer != null) {
                mapLayer = (IlvMapLayer) labelLayerToLayer
                    .remove(labelLayer);
                if (labelLayerToLayer.size() == 0) {
                    labelLayerToLayer = null;
                }
            }
            if (mapLayer != null && layerToLabelLayer != null) {
                layerToLabelLayer.remove(mapLayer);
                if (layerToLabelLayer.size() == 0) {
                    layerToLabelLayer = null;
                }
            }
            return mapLayer;
        }

        /**
         * Mirror of removeByLabelLayer starting from the owner side; returns the removed label
         * layer, or null.
         */
        IlvMapLayer removeByLayer(IlvMapLayer layer) {
            IlvMapLayer dummyLayer = null;
            if (this.layerToLabelLayer != null) {
                dummyLayer = (IlvMapLayer) layerToLabelLayer.remove(layer);
                if (layerToLabelLayer.size() == 0) {
                    layerToLabelLayer = null;
                }
            }
            if (dummyLayer != null && labelLayerToLayer != null) {
                labelLayerToLayer.remove(dummyLayer);
                if (labelLayerToLayer.size() == 0) {
                    labelLayerToLayer = null;
                }
            }
            return dummyLayer;
        }

        /**
         * Two stores with all four maps null are equal, and one null map facing a non-null map
         * makes them differ; only then are both maps compared entry by entry.
         */
        public boolean equals(Object o) {
            if (!(o instanceof LabelLayerStore)) {
                return false;
            }
            LabelLayerStore other = (LabelLayerStore) o;
            if (this.layerToLabelLayer == null
                && other.layerToLabelLayer == null
                && labelLayerToLayer == null
                && other.labelLayerToLayer == null) {
                return true;
            }
            if (this.layerToLabelLayer != null
                && other.layerToLabelLayer == null) {
                return false;
            }
            if (this.layerToLabelLayer == null
                && other.layerToLabelLayer != null) {
                return false;
            }
            if (labelLayerToLayer == null && other.labelLayerToLayer != null) {
                return false;
            }
            if (labelLayerToLayer != null && other.labelLayerToLayer == null) {
                return false;
            }
            return labelLayerToLayer.equals(other.labelLayerToLayer)
                && layerToLabelLayer.equals(other.layerToLabelLayer);
        }

        /**
         * Removes each given entry from its own map without checking that the two belong together.
         */
        void removePair(IlvMapLayer referenceLayer, IlvMapLayer labelLayer) {
            if (layerToLabelLayer != null) {
                layerToLabelLayer.remove(referenceLayer);
                if (layerToLabelLayer.size() == 0) {
                    layerToLabelLayer = null;
                }
            }
            if (labelLayerToLayer != null) {
                labelLayerToLayer.remove(labelLayer);
                if (labelLayerToLayer.size() == 0) {
                    labelLayerToLayer = null;
                }
            }
        }

        private HashMap labelLayerToLayer;
        private HashMap layerToLabelLayer;
    }

    /**
     * Null until a view has been set.
     */
    public final IlvMapLabelManager getLabelManager() {
        return labelManager;
    }

}
