/*
 * Stand-in for the framework class ilog.views.IlvManagerLayer, which can't be had here.
 * Written from its callers in this project: one layer of a manager, holding graphics in
 * drawing order. It has a name, an index in its manager, a visibility (global and per
 * view), named properties (saved with the layer) and plain properties (not saved).
 */
package ilog.views;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class IlvManagerLayer implements IlvPersistentObject {
    private static final String NAME_KEY = "name";
    private static final String VISIBLE_KEY = "visible";
    private static final String PROPERTIES_KEY = "namedProperties";

    IlvManager manager;
    int index = -1;
    final List<IlvGraphic> graphics = new ArrayList<IlvGraphic>();
    private String name;
    private boolean visible = true;
    private float alpha = 1;
    private final Set<IlvManagerView> hiddenInViews =
        Collections.newSetFromMap(new WeakHashMap<IlvManagerView, Boolean>());
    private Map<String, IlvNamedProperty> namedProperties;
    private Map<String, Object> properties;

    /** Creates an empty visible layer, not yet in a manager. */
    public IlvManagerLayer() {
    }

    /** Reads the fields written by {@link #write}, all optional (the stream reads the graphics). */
    public IlvManagerLayer(IlvInputStream stream) throws IlvReadFileException {
        try {
            name = stream.readString(NAME_KEY);
        } catch (IlvFieldNotFoundException e) {
            // unnamed
        }
        try {
            visible = stream.readBoolean(VISIBLE_KEY);
        } catch (IlvFieldNotFoundException e) {
            // a subclass that writes nothing: the defaults
        }
        try {
            for (IlvPersistentObject p : stream.readPersistentObjects(PROPERTIES_KEY))
                setNamedProperty((IlvNamedProperty) p);
        } catch (IlvFieldNotFoundException e) {
            // no properties
        }
    }

    /** Writes the name, the visibility and the persistent named properties. */
    public void write(IlvOutputStream stream) throws IOException {
        if (name != null)
            stream.write(NAME_KEY, name);
        stream.write(VISIBLE_KEY, visible);
        List<IlvPersistentObject> saved = new ArrayList<IlvPersistentObject>();
        if (namedProperties != null)
            for (IlvNamedProperty p : namedProperties.values())
                if (p.isPersistent())
                    saved.add(p);
        if (!saved.isEmpty())
            stream.write(PROPERTIES_KEY, saved.toArray(new IlvPersistentObject[0]));
    }

    /** The manager holding this layer, or null. */
    public IlvManager getManager() {
        return manager;
    }

    /** The index of this layer in its manager, -1 when it is in none. */
    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The layer's own visibility, in every view. */
    public boolean isVisible() {
        return visible;
    }

    /** Sets the layer's own visibility; use IlvManager.setVisible to notify listeners. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Whether this layer is shown in <code>view</code> (not hidden there). */
    public boolean isVisible(IlvManagerView view) {
        return !hiddenInViews.contains(view);
    }

    void setVisible(IlvManagerView view, boolean visible) {
        if (visible)
            hiddenInViews.remove(view);
        else
            hiddenInViews.add(view);
    }

    /**
     * Whether this layer is hidden in <code>view</code> for the time being (while an interactor
     * works); this stand-in has no interactor hiding layers.
     */
    public boolean isTemporarilyHidden(IlvManagerView view) {
        return false;
    }

    /** The opacity the layer is drawn with, from 0 (invisible) to 1 (opaque). */
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** The graphics of this layer in drawing order. */
    public IlvGraphicEnumeration getElements() {
        return new GraphicListEnumeration(graphics);
    }

    /** The number of graphics in this layer. */
    public int getCardinal() {
        return graphics.size();
    }

    /** The graphic at position <code>i</code> in drawing order. */
    public IlvGraphic getObject(int i) {
        return graphics.get(i);
    }

    /** Whether <code>graphic</code> is in this layer. */
    public boolean contains(IlvGraphic graphic) {
        return graphics.contains(graphic);
    }

    /**
     * Applies <code>f</code> to the visible graphics that meet the view rectangle
     * <code>trect</code> (<code>rect</code> in manager coordinates) drawn through <code>t</code>.
     */
    public void mapIntersects(IlvRect rect, IlvRect trect, IlvApplyObject f, Object arg,
                              IlvTransformer t) {
        for (IlvGraphic g : new ArrayList<IlvGraphic>(graphics))
            if (g.isVisible() && g.intersects(rect, trect, t))
                f.apply(g, arg);
    }

    /** The bounding box of the graphics drawn through <code>t</code>, empty when none. */
    public IlvRect computeBBox(IlvTransformer t) {
        IlvRect r = new IlvRect(0, 0, -1, -1);
        for (IlvGraphic g : graphics)
            r.add(g.boundingBox(t));
        return r;
    }

    /** Draws the visible graphics of this layer in <code>view</code>. */
    protected void draw(Graphics g, IlvManagerView view) {
        if (!isVisible() || !isVisible(view) || isTemporarilyHidden(view))
            return;
        print(g, view.getTransformer());
    }

    void print(Graphics g, IlvTransformer t) {
        if (alpha <= 0)
            return;
        if (alpha < 1 && g instanceof Graphics2D) {
            g = g.create();
            ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        }
        java.awt.Rectangle clip = g.getClipBounds();
        for (IlvGraphic graphic : new ArrayList<IlvGraphic>(graphics)) {
            if (!graphic.isVisible())
                continue;
            if (clip != null && !graphic.boundingBox(t).intersects(clip))
                continue;
            graphic.draw(g, t);
        }
    }

    /** Draws this layer for printing through <code>t</code>, clipped to <code>area</code>. */
    public void print(Graphics g, IlvRect area, IlvTransformer t) {
        if (isVisible())
            print(g, t);
    }

    /** The named property stored under <code>name</code>, or null. */
    public IlvNamedProperty getNamedProperty(String name) {
        return namedProperties == null ? null : namedProperties.get(name);
    }

    /** Stores a named property under its name; returns the one it replaces. */
    public IlvNamedProperty setNamedProperty(IlvNamedProperty property) {
        if (namedProperties == null)
            namedProperties = new LinkedHashMap<String, IlvNamedProperty>();
        return namedProperties.put(property.getName(), property);
    }

    /** Removes the named property stored under <code>name</code>; returns it. */
    public IlvNamedProperty removeNamedProperty(String name) {
        return namedProperties == null ? null : namedProperties.remove(name);
    }

    /** The plain property stored under <code>key</code> (never saved). */
    public Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    /** Stores a plain property; a null value removes it. */
    public void setProperty(String key, Object value) {
        if (properties == null)
            properties = new HashMap<String, Object>();
        if (value == null)
            properties.remove(key);
        else
            properties.put(key, value);
    }

    public String toString() {
        return "IlvManagerLayer[" + index + (name != null ? ", " + name : "") + "]";
    }
}
