/*
 * Stand-in for the framework class ilog.views.graphic.IlvGraphicSet, which can't be had here.
 * Written from its callers in this project: a graphic made of other graphics, drawn in
 * order; it is the bag of its members. A member's name in the set is its graphic name.
 */
package ilog.views.graphic;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Vector;

public class IlvGraphicSet extends IlvGraphic implements IlvGraphicBag {
    private static final String OBJECTS_KEY = "objects";

    /** The members, in drawing order. */
    protected Vector<IlvGraphic> list = new Vector<IlvGraphic>();

    /** Creates an empty set. */
    public IlvGraphicSet() {
    }

    /** Copies <code>source</code> with copies of its members. */
    public IlvGraphicSet(IlvGraphicSet source) {
        super(source);
        for (IlvGraphic g : source.list)
            take(g.copy());
    }

    /** Reads a set written by {@link #write}, with its members. */
    public IlvGraphicSet(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        for (IlvPersistentObject o : stream.readPersistentObjects(OBJECTS_KEY))
            take((IlvGraphic) o);
    }

    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write(OBJECTS_KEY, list.toArray(new IlvPersistentObject[0]));
    }

    private void take(IlvGraphic g) {
        list.add(g);
        g.setGraphicBag(this);
    }

    public IlvGraphic copy() {
        return new IlvGraphicSet(this);
    }

    /** The number of members. */
    public int getCardinal() {
        return list.size();
    }

    /** The member at <code>index</code>. */
    public IlvGraphic getObject(int index) {
        return list.elementAt(index);
    }

    public IlvGraphicEnumeration getObjects() {
        final Object[] members = list.toArray();
        return new IlvGraphicEnumeration() {
            private int next;

            public boolean hasMoreElements() {
                return next < members.length;
            }

            public IlvGraphic nextElement() {
                if (next >= members.length)
                    throw new NoSuchElementException();
                return (IlvGraphic) members[next++];
            }
        };
    }

    /** Adds <code>g</code> last, through {@link #addObjectAt}. */
    public void addObject(IlvGraphic g, boolean redraw) {
        addObjectAt(g, list.size(), redraw);
    }

    /** Inserts <code>g</code> at <code>index</code> and becomes its bag. */
    public void addObjectAt(IlvGraphic g, int index, boolean redraw) {
        list.add(index, g);
        g.setGraphicBag(this);
        if (redraw)
            reDraw();
    }

    public void removeObject(IlvGraphic g, boolean redraw) {
        if (list.remove(g)) {
            g.setGraphicBag(null);
            if (redraw)
                reDraw();
        }
    }

    /** The name of the member <code>g</code>, or null. */
    public String getObjectName(IlvGraphic g) {
        return g.getName();
    }

    /** Names the member <code>g</code>. */
    public void setObjectName(IlvGraphic g, String name) {
        g.setName(name);
    }

    public void applyToObject(IlvGraphic g, IlvApplyObject f, Object arg, boolean redraw) {
        f.apply(g, arg);
        if (redraw)
            reDraw();
    }

    public void moveObject(IlvGraphic g, float x, float y, boolean redraw) {
        g.move(x, y);
        if (redraw)
            reDraw();
    }

    public void reshapeObject(IlvGraphic g, IlvRect rect, boolean redraw) {
        g.moveResize(rect);
        if (redraw)
            reDraw();
    }

    public void reDrawObj(IlvGraphic g) {
        reDraw();
    }

    /** Zoomable when every member is. */
    public boolean zoomable() {
        for (IlvGraphic g : list)
            if (!g.zoomable())
                return false;
        return true;
    }

    public void draw(Graphics g, IlvTransformer t) {
        for (IlvGraphic member : list)
            if (member.isVisible())
                member.draw(g, t);
    }

    /** The union of the members' boxes; (0, 0, 0, 0) when empty. */
    public IlvRect boundingBox(IlvTransformer t) {
        IlvRect r = GraphicUtil.empty();
        for (IlvGraphic member : list)
            r.add(member.boundingBox(t));
        return GraphicUtil.orZero(r);
    }

    public void applyTransform(IlvTransformer t) {
        for (IlvGraphic member : list)
            member.applyTransform(t);
    }
}
