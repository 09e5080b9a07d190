/*
 * Stand-in for the framework class ilog.views.IlvManager, which can't be had here.
 * Written from its callers in this project: a bag of graphics in ordered layers, shown by
 * views (IlvManagerView). It keeps per-graphic flags (movable, selected), named
 * properties with listeners, and notifies layer and view listeners.
 */
package ilog.views;

import ilog.views.event.ManagerLayerEvent;
import ilog.views.event.ManagerLayerInsertedEvent;
import ilog.views.event.ManagerLayerListener;
import ilog.views.event.ManagerLayerMovedEvent;
import ilog.views.event.ManagerLayerRemovedEvent;
import ilog.views.event.ManagerLayerVisibilityEvent;
import ilog.views.event.ManagerViewsChangedEvent;
import ilog.views.event.ManagerViewsChangedListener;
import ilog.views.event.NamedPropertyEvent;
import ilog.views.event.NamedPropertyListener;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class IlvManager implements IlvGraphicBag {
    private final List<IlvManagerLayer> layers = new ArrayList<IlvManagerLayer>();
    private final Map<IlvGraphic, IlvManagerLayer> layerOf =
        new IdentityHashMap<IlvGraphic, IlvManagerLayer>();
    private final Set<IlvGraphic> fixed =
        Collections.newSetFromMap(new IdentityHashMap<IlvGraphic, Boolean>());
    private final Map<IlvGraphic, IlvSelection> selections =
        new IdentityHashMap<IlvGraphic, IlvSelection>();
    private final Vector<IlvManagerView> views = new Vector<IlvManagerView>();
    private final Map<String, IlvNamedProperty> namedProperties =
        new LinkedHashMap<String, IlvNamedProperty>();
    private final List<NamedPropertyListener> propertyListeners =
        new ArrayList<NamedPropertyListener>();
    private final List<ManagerLayerListener> layerListeners =
        new ArrayList<ManagerLayerListener>();
    private final List<ManagerViewsChangedListener> viewsListeners =
        new ArrayList<ManagerViewsChangedListener>();
    private final Object treeLock = new Object();
    private IlvSelectionFactory selectionFactory;
    private IlvGraphicBag parent;
    private int insertionLayer;

    /** Creates a manager with one empty layer. */
    public IlvManager() {
        this(1);
    }

    /** Creates a manager with <code>layerCount</code> empty layers. */
    public IlvManager(int layerCount) {
        for (int i = 0; i < layerCount; i++)
            addLayer(new IlvManagerLayer(), -1);
    }

    /** The lock to hold while changing or walking the graphics from other threads. */
    public Object getTreeLock() {
        return treeLock;
    }

    // ------------------------------------------------------------------ layers

    public int getLayersCount() {
        return layers.size();
    }

    /** The layer at <code>index</code>. */
    public IlvManagerLayer getManagerLayer(int index) {
        return layers.get(index);
    }

    /** The layers, bottom first. */
    public IlvManagerLayer[] getLayers() {
        return layers.toArray(new IlvManagerLayer[0]);
    }

    /** Inserts a new empty layer at <code>index</code>. */
    public void addLayer(int index) {
        addLayer(new IlvManagerLayer(), index);
    }

    /** Inserts <code>layer</code> at <code>index</code>; -1 (or past the end) appends it. */
    public void addLayer(IlvManagerLayer layer, int index) {
        if (index < 0 || index > layers.size())
            index = layers.size();
        layers.add(index, layer);
        layer.manager = this;
        for (IlvGraphic g : layer.graphics) {
            layerOf.put(g, layer);
            g.setGraphicBag(this);
        }
        renumber();
        fireLayerEvent(new ManagerLayerInsertedEvent(this, layer));
        reDraw();
    }

    /** Removes the layer at <code>index</code> with its graphics. */
    public void removeLayer(int index, boolean redraw) {
        IlvManagerLayer layer = layers.remove(index);
        for (IlvGraphic g : layer.graphics) {
            layerOf.remove(g);
            selections.remove(g);
            g.setGraphicBag(null);
        }
        layer.manager = null;
        layer.index = -1;
        renumber();
        if (insertionLayer >= layers.size())
            insertionLayer = Math.max(0, layers.size() - 1);
        fireLayerEvent(new ManagerLayerRemovedEvent(this, layer));
        if (redraw)
            reDraw();
    }

    /** Exchanges the layers at <code>i</code> and <code>j</code>. */
    public void swapLayers(int i, int j, boolean redraw) {
        if (i == j)
            return;
        Collections.swap(layers, i, j);
        renumber();
        fireLayerEvent(new ManagerLayerMovedEvent(this, layers.get(j)));
        fireLayerEvent(new ManagerLayerMovedEvent(this, layers.get(i)));
        if (redraw)
            reDraw();
    }

    private void renumber() {
        for (int i = 0; i < layers.size(); i++)
            layers.get(i).index = i;
    }

    public void setLayerName(int index, String name) {
        layers.get(index).setName(name);
    }

    /** The layer where addObject(graphic, redraw) puts graphics. */
    public int getInsertionLayer() {
        return insertionLayer;
    }

    public void setInsertionLayer(int index) {
        insertionLayer = index;
    }

    /** Whether the layer at <code>index</code> is visible (in all views). */
    public boolean isVisible(int index) {
        return layers.get(index).isVisible();
    }

    /** Shows or hides the layer at <code>index</code> in all views. */
    public void setVisible(int index, boolean visible, boolean redraw) {
        IlvManagerLayer layer = layers.get(index);
        if (layer.isVisible() == visible)
            return;
        layer.setVisible(visible);
        fireLayerEvent(new ManagerLayerVisibilityEvent(this, layer, null, visible));
        if (redraw)
            reDraw();
    }

    /** Whether the layer at <code>index</code> is shown in <code>view</code>. */
    public boolean isVisible(IlvManagerView view, int index) {
        return layers.get(index).isVisible(view);
    }

    /** Shows or hides the layer at <code>index</code> in <code>view</code> only. */
    public void setVisible(IlvManagerView view, int index, boolean visible, boolean redraw) {
        IlvManagerLayer layer = layers.get(index);
        if (layer.isVisible(view) == visible)
            return;
        layer.setVisible(view, visible);
        fireLayerEvent(new ManagerLayerVisibilityEvent(this, layer, view, visible));
        if (redraw)
            view.repaint();
    }

    public void addManagerLayerListener(ManagerLayerListener l) {
        layerListeners.add(l);
    }

    public void removeManagerLayerListener(ManagerLayerListener l) {
        layerListeners.remove(l);
    }

    private void fireLayerEvent(ManagerLayerEvent e) {
        for (ManagerLayerListener l : new ArrayList<ManagerLayerListener>(layerListeners)) {
            if (e instanceof ManagerLayerInsertedEvent)
                l.layerInserted((ManagerLayerInsertedEvent) e);
            else if (e instanceof ManagerLayerRemovedEvent)
                l.layerRemoved((ManagerLayerRemovedEvent) e);
            else if (e instanceof ManagerLayerMovedEvent)
                l.layerMoved((ManagerLayerMovedEvent) e);
            else
                l.layerChanged(e);
        }
    }

    // ---------------------------------------------------------------- graphics

    /** Adds a graphic to the insertion layer. */
    public void addObject(IlvGraphic graphic, boolean redraw) {
        addObject(graphic, insertionLayer, redraw);
    }

    /** Adds a graphic on top of layer <code>index</code>, adding layers up to it if needed. */
    public void addObject(IlvGraphic graphic, int index, boolean redraw) {
        while (layers.size() <= index)
            addLayer(new IlvManagerLayer(), -1);
        IlvManagerLayer layer = layers.get(index);
        synchronized (treeLock) {
            layer.graphics.add(graphic);
            layerOf.put(graphic, layer);
        }
        graphic.setGraphicBag(this);
        if (redraw)
            reDrawObj(graphic);
    }

    public void removeObject(IlvGraphic graphic, boolean redraw) {
        IlvManagerLayer layer;
        synchronized (treeLock) {
            layer = layerOf.remove(graphic);
            if (layer == null)
                return;
            layer.graphics.remove(graphic);
        }
        if (redraw)
            reDrawObj(graphic);
        selections.remove(graphic);
        fixed.remove(graphic);
        graphic.setGraphicBag(null);
    }

    /** Removes all graphics of all layers. */
    public void deleteAll(boolean redraw) {
        for (int i = 0; i < layers.size(); i++)
            deleteAll(i, false);
        if (redraw)
            reDraw();
    }

    /** Removes all graphics of layer <code>index</code>. */
    public void deleteAll(int index, boolean redraw) {
        for (IlvGraphic g : new ArrayList<IlvGraphic>(layers.get(index).graphics))
            removeObject(g, false);
        if (redraw)
            reDraw();
    }

    /** Whether <code>graphic</code> is in this manager. */
    public boolean isManaged(IlvGraphic graphic) {
        return layerOf.containsKey(graphic);
    }

    /** The index of the layer holding <code>graphic</code>, -1 when it is not here. */
    public int getLayer(IlvGraphic graphic) {
        IlvManagerLayer l = layerOf.get(graphic);
        return l == null ? -1 : l.getIndex();
    }

    /** The layer holding <code>graphic</code>, or null. */
    public IlvManagerLayer getManagerLayer(IlvGraphic graphic) {
        return layerOf.get(graphic);
    }

    /** Moves <code>graphic</code> on top of layer <code>index</code>. */
    public void setLayer(IlvGraphic graphic, int index, boolean redraw) {
        IlvManagerLayer old = layerOf.get(graphic);
        if (old == null || old.getIndex() == index)
            return;
        old.graphics.remove(graphic);
        layers.get(index).graphics.add(graphic);
        layerOf.put(graphic, layers.get(index));
        if (redraw)
            reDrawObj(graphic);
    }

    /** All graphics, layer by layer from the bottom. */
    public IlvGraphicEnumeration getObjects() {
        List<IlvGraphic> all = new ArrayList<IlvGraphic>();
        synchronized (treeLock) {
            for (IlvManagerLayer l : layers)
                all.addAll(l.graphics);
        }
        return new GraphicListEnumeration(all);
    }

    /** The graphics of layer <code>index</code>. */
    public IlvGraphicEnumeration getObjects(int index) {
        return layers.get(index).getElements();
    }

    /** The number of graphics in all layers. */
    public int getCardinal() {
        return layerOf.size();
    }

    /** The topmost visible graphic containing the view point <code>p</code> in <code>view</code>. */
    public IlvGraphic getObject(IlvPoint p, IlvManagerView view) {
        IlvTransformer t = view.getTransformer();
        IlvPoint mp = t.inverse(new IlvPoint(p));
        for (int i = layers.size() - 1; i >= 0; i--) {
            IlvManagerLayer l = layers.get(i);
            if (!l.isVisible() || !l.isVisible(view))
                continue;
            for (int j = l.graphics.size() - 1; j >= 0; j--) {
                IlvGraphic g = l.graphics.get(j);
                if (g.isVisible() && g.contains(mp, p, t))
                    return g;
            }
        }
        return null;
    }

    public void applyToObject(IlvGraphic graphic, IlvApplyObject f, Object arg, boolean redraw) {
        if (redraw)
            reDrawObj(graphic);
        f.apply(graphic, arg);
        if (redraw)
            reDrawObj(graphic);
    }

    public void moveObject(IlvGraphic graphic, float x, float y, boolean redraw) {
        applyToObject(graphic, (g, a) -> g.move(x, y), null, redraw);
    }

    public void reshapeObject(IlvGraphic graphic, IlvRect rect, boolean redraw) {
        applyToObject(graphic, (g, a) -> g.moveResize(rect), null, redraw);
    }

    /** Whether a graphic can be moved by interactors. */
    public boolean isMovable(IlvGraphic graphic) {
        return !fixed.contains(graphic);
    }

    public void setMovable(IlvGraphic graphic, boolean movable) {
        if (movable)
            fixed.remove(graphic);
        else
            fixed.add(graphic);
    }

    public IlvGraphicBag getGraphicBag() {
        return parent;
    }

    /** Sets the bag holding this manager (a manager nested in another). */
    public void setGraphicBag(IlvGraphicBag bag) {
        parent = bag;
    }

    /** The bounding box of all graphics through <code>t</code>; empty when there are none. */
    public IlvRect computeBBox(IlvTransformer t) {
        IlvRect r = new IlvRect(0, 0, -1, -1);
        for (IlvManagerLayer l : layers)
            r.add(l.computeBBox(t));
        return r;
    }

    // --------------------------------------------------------------- selection

    /** Sets the factory making the selection of selected graphics; null: each graphic's own. */
    public void setSelectionFactory(IlvSelectionFactory factory) {
        selectionFactory = factory;
    }

    /** Selects or deselects a graphic of this manager. */
    public void setSelected(IlvGraphic graphic, boolean selected, boolean redraw) {
        if (selected == isSelected(graphic))
            return;
        if (selected) {
            if (!isManaged(graphic))
                return;
            IlvSelection s = selectionFactory != null
                ? selectionFactory.makeSelection(graphic) : graphic.makeSelection();
            if (s == null)
                return;
            selections.put(graphic, s);
        } else {
            selections.remove(graphic);
        }
        if (redraw)
            reDrawObj(graphic);
    }

    public boolean isSelected(IlvGraphic graphic) {
        return selections.containsKey(graphic);
    }

    /** The selection drawn for <code>graphic</code>, or null when it is not selected. */
    public IlvSelection getSelection(IlvGraphic graphic) {
        return selections.get(graphic);
    }

    /** The selected graphics. */
    public IlvGraphicEnumeration getSelectedObjects() {
        return new GraphicListEnumeration(selections.keySet());
    }

    /** Deselects every graphic. */
    public void deSelectAll(boolean redraw) {
        selections.clear();
        if (redraw)
            reDraw();
    }

    /** Marks a run of selection changes; this stand-in sends no selection events to defer. */
    public void setSelectionAdjusting(boolean adjusting) {
    }

    // -------------------------------------------------------- named properties

    public IlvNamedProperty getNamedProperty(String name) {
        return namedProperties.get(name);
    }

    /** Stores a property under its name and notifies the listeners (type 1). */
    public IlvNamedProperty setNamedProperty(IlvNamedProperty property) {
        IlvNamedProperty old = namedProperties.put(property.getName(), property);
        fireNamedPropertyEvent(new NamedPropertyEvent(this, property.getName(), old,
                property, NamedPropertyEvent.PROPERTY_SET));
        return old;
    }

    /** Removes a property and notifies the listeners (type 2); returns it. */
    public IlvNamedProperty removeNamedProperty(String name) {
        IlvNamedProperty old = namedProperties.remove(name);
        if (old != null)
            fireNamedPropertyEvent(new NamedPropertyEvent(this, name, old, null,
                    NamedPropertyEvent.PROPERTY_REMOVED));
        return old;
    }

    /** The named properties, in the order they were first set. */
    public IlvNamedProperty[] getNamedProperties() {
        return namedProperties.values().toArray(new IlvNamedProperty[0]);
    }

    public void addNamedPropertyListener(NamedPropertyListener l) {
        propertyListeners.add(l);
    }

    public void removeNamedPropertyListener(NamedPropertyListener l) {
        propertyListeners.remove(l);
    }

    private void fireNamedPropertyEvent(NamedPropertyEvent e) {
        for (NamedPropertyListener l : new ArrayList<NamedPropertyListener>(propertyListeners))
            l.propertyChanged(e);
    }

    // ------------------------------------------------------------------- views

    /** The views showing this manager. */
    public Enumeration getViews() {
        return new Vector<IlvManagerView>(views).elements();
    }

    /** Called by a view when it starts showing this manager. */
    public void addView(IlvManagerView view) {
        if (views.contains(view))
            return;
        views.add(view);
        fireViewsEvent(new ManagerViewsChangedEvent(this, view,
                ManagerViewsChangedEvent.VIEW_ADDED));
    }

    /** Called by a view when it stops showing this manager. */
    public void removeView(IlvManagerView view) {
        if (views.remove(view))
            fireViewsEvent(new ManagerViewsChangedEvent(this, view,
                    ManagerViewsChangedEvent.VIEW_REMOVED));
    }

    public void addManagerViewsListener(ManagerViewsChangedListener l) {
        viewsListeners.add(l);
    }

    private void fireViewsEvent(ManagerViewsChangedEvent e) {
        for (ManagerViewsChangedListener l :
                 new ArrayList<ManagerViewsChangedListener>(viewsListeners))
            l.viewChanged(e);
    }

    /** Repaints every view. */
    public void reDraw() {
        for (IlvManagerView v : new ArrayList<IlvManagerView>(views))
            v.repaint();
    }

    /** Repaints the region of <code>graphic</code> in every view. */
    public void reDrawObj(IlvGraphic graphic) {
        for (IlvManagerView v : new ArrayList<IlvManagerView>(views)) {
            IlvRect r = graphic.boundingBox(v.getTransformer());
            v.repaint((int) Math.floor(r.x) - 1, (int) Math.floor(r.y) - 1,
                      (int) Math.ceil(r.width) + 3, (int) Math.ceil(r.height) + 3);
        }
    }

    /** Draws the layers visible in <code>view</code>, bottom first, then the selections. */
    public void draw(Graphics g, IlvManagerView view) {
        for (IlvManagerLayer l : getLayers())
            l.draw(g, view);
        IlvTransformer t = view.getTransformer();
        for (IlvSelection s : new ArrayList<IlvSelection>(selections.values()))
            s.draw(g, t);
    }
}
