/*
 * Stand-in for the framework class ilog.views.IlvGraphic, which can't be had here.
 * Written from its callers in this project: the base of every drawable object. A graphic
 * knows its bounding box and how to draw itself through a transformer (manager coordinates
 * to view coordinates), can be transformed, copied and saved, lives in at most one
 * graphic bag and carries named (persistent, copied) and plain (transient) properties.
 */
package ilog.views;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class IlvGraphic implements IlvPersistentObject, Serializable {
    private static final String NAME_KEY = "graphicName";
    private static final String PROPERTIES_KEY = "namedProperties";

    private transient IlvGraphicBag bag;
    private String name;
    private Map<String, IlvNamedProperty> namedProperties;
    private transient Map<String, Object> properties;
    private boolean visible = true;

    /** Creates a graphic with no bag and no properties. */
    public IlvGraphic() {
    }

    /** Copies the name and the named properties (each copied) of <code>source</code>. */
    public IlvGraphic(IlvGraphic source) {
        name = source.name;
        if (source.namedProperties != null)
            for (IlvNamedProperty p : source.namedProperties.values()) {
                IlvNamedProperty c = p.copy();
                if (c != null)
                    setNamedProperty(c);
            }
    }

    /** Reads the name and the named properties written by {@link #write}. */
    public IlvGraphic(IlvInputStream stream) throws IlvReadFileException {
        try {
            name = stream.readString(NAME_KEY);
        } catch (IlvFieldNotFoundException e) {
            // no name
        }
        try {
            for (IlvPersistentObject p : stream.readPersistentObjects(PROPERTIES_KEY))
                setNamedProperty((IlvNamedProperty) p);
        } catch (IlvFieldNotFoundException e) {
            // no properties
        }
    }

    /** Returns a copy of this graphic. */
    public abstract IlvGraphic copy();

    /** The bounding box of this graphic drawn through <code>t</code> (null: identity). */
    public abstract IlvRect boundingBox(IlvTransformer t);

    /** The bounding box in manager coordinates. */
    public IlvRect boundingBox() {
        return boundingBox(null);
    }

    /** Draws this graphic through <code>t</code>. */
    public abstract void draw(Graphics dst, IlvTransformer t);

    /** Transforms the shape of this graphic. */
    public abstract void applyTransform(IlvTransformer t);

    /**
     * Whether the view point <code>tp</code> (the manager point <code>p</code> drawn through
     * <code>t</code>) is on this graphic; by default, inside its bounding box.
     */
    public boolean contains(IlvPoint p, IlvPoint tp, IlvTransformer t) {
        return boundingBox(t).inside(tp.x, tp.y);
    }

    /** Whether this graphic's drawn box meets the view rectangle <code>trect</code>. */
    public boolean intersects(IlvRect rect, IlvRect trect, IlvTransformer t) {
        return boundingBox(t).intersects(trect);
    }

    /** Whether the drawing scales with the transformer. */
    public boolean zoomable() {
        return true;
    }

    /** Translates this graphic by (dx, dy). */
    public void translate(float dx, float dy) {
        applyTransform(new IlvTransformer(new IlvPoint(dx, dy)));
    }

    /** Moves this graphic so that its bounding box starts at (x, y). */
    public void move(float x, float y) {
        IlvRect r = boundingBox(null);
        translate(x - r.x, y - r.y);
    }

    /** Gives this graphic the bounding box <code>rect</code>. */
    public void moveResize(IlvRect rect) {
        IlvRect r = boundingBox(null);
        applyTransform(IlvTransformer.computeTransformer(r, rect, null));
    }

    /** Sets the foreground colour; graphics that have one override this. */
    public void setForeground(Color color) {
    }

    /** Sets the background colour; graphics that have one override this. */
    public void setBackground(Color color) {
    }

    /** Whether this graphic is drawn. */
    public boolean isVisible() {
        return visible;
    }

    /** Shows or hides this graphic; use its bag's setVisible to redraw. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The selection drawn over this graphic when it is selected. */
    public IlvSelection makeSelection() {
        return new IlvDrawSelection(this);
    }

    /** The bag holding this graphic, or null. */
    public IlvGraphicBag getGraphicBag() {
        return bag;
    }

    /** Called by a bag when it takes or releases this graphic. */
    public void setGraphicBag(IlvGraphicBag bag) {
        this.bag = bag;
    }

    /** The outermost bag holding this graphic, or null. */
    public IlvGraphicBag getTopLevelGraphicBag() {
        IlvGraphicBag b = bag;
        while (b != null && b.getGraphicBag() != null)
            b = b.getGraphicBag();
        return b;
    }

    /** Redraws this graphic in its bag's views. */
    public void reDraw() {
        if (bag != null)
            bag.reDrawObj(this);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /** The plain (not saved, not copied) property stored under <code>key</code>. */
    public Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    /** Stores a plain property; a null value removes it. */
    public void setProperty(String key, Object value) {
        if (value == null) {
            if (properties != null)
                properties.remove(key);
            return;
        }
        if (properties == null)
            properties = new HashMap<String, Object>();
        properties.put(key, value);
    }

    /** Writes the name and the persistent named properties. */
    public void write(IlvOutputStream stream) throws IOException {
        if (name != null)
            stream.write(NAME_KEY, name);
        if (namedProperties != null) {
            List<IlvNamedProperty> saved = new ArrayList<IlvNamedProperty>();
            for (IlvNamedProperty p : namedProperties.values())
                if (p.isPersistent())
                    saved.add(p);
            if (!saved.isEmpty())
                stream.write(PROPERTIES_KEY, saved.toArray(new IlvPersistentObject[0]));
        }
    }

    public String toString() {
        return getClass().getName() + (name != null ? "[" + name + "]" : "");
    }
}
