/*
 * Stand-in for the framework class ilog.views.sdm.IlvSDMModel, which can't be had here.
 * Written from its callers in this project: the data of a diagram, a forest of objects (nodes
 * with a tag) holding named properties; listeners hear of each addition, removal and property
 * change. Properties are kept per object, whether or not it is in the model, and an object
 * removed keeps its properties and children (so it can be added again elsewhere).
 * This stand-in holds no links.
 */
package ilog.views.sdm;

import ilog.views.sdm.event.SDMModelEvent;
import ilog.views.sdm.event.SDMModelListener;
import ilog.views.sdm.model.IlvMutableSDMNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IlvSDMModel {
    private final List<Object> roots = new ArrayList<Object>();
    private final Map<Object, Object> parents = new IdentityHashMap<Object, Object>();
    private final Map<Object, List<Object>> children = new IdentityHashMap<Object, List<Object>>();
    private final Map<Object, Map<String, Object>> properties =
        new IdentityHashMap<Object, Map<String, Object>>();
    private final List<SDMModelListener> listeners = new ArrayList<SDMModelListener>();

    /** Creates a node with the given tag, not yet added to the model. */
    public Object createNode(String tag) {
        return new IlvMutableSDMNode(tag);
    }

    /**
     * Adds <code>obj</code> as a child of <code>parent</code> (null: at top level), just before
     * <code>before</code> (null or not a sibling: at the end).
     */
    public void addObject(Object obj, Object parent, Object before) {
        List<Object> list = siblings(parent, true);
        int i = indexOf(list, before);
        list.add(i < 0 ? list.size() : i, obj);
        if (parent != null)
            parents.put(obj, parent);
        fire(0, obj);
    }

    /** Removes <code>obj</code> (with its children) from its parent or from the top level. */
    public void removeObject(Object obj) {
        List<Object> list = siblings(parents.remove(obj), false);
        int i = indexOf(list, obj);
        if (i < 0)
            return;
        list.remove(i);
        fire(1, obj);
    }

    /** All the objects of the model, each parent before its children. */
    public Enumeration getObjects() {
        List<Object> all = new ArrayList<Object>();
        collect(roots, all);
        return Collections.enumeration(all);
    }

    /** The children of <code>obj</code>, in order (empty when none). */
    public Enumeration getChildren(Object obj) {
        return Collections.enumeration(new ArrayList<Object>(siblings(obj, false)));
    }

    /** The parent of <code>obj</code>, or null for a top-level object. */
    public Object getParent(Object obj) {
        return parents.get(obj);
    }

    /** Whether <code>obj</code> is a link: never in this stand-in. */
    public boolean isLink(Object obj) {
        return false;
    }

    /** The value of the property <code>name</code> of <code>obj</code>, or null. */
    public Object getObjectProperty(Object obj, String name) {
        Map<String, Object> p = properties.get(obj);
        return p == null ? null : p.get(name);
    }

    /** Sets (or, with a null value, removes) a property of <code>obj</code>. */
    public void setObjectProperty(Object obj, String name, Object value) {
        Map<String, Object> p = properties.get(obj);
        if (p == null)
            properties.put(obj, p = new LinkedHashMap<String, Object>());
        if (value == null)
            p.remove(name);
        else
            p.put(name, value);
        fire(2, obj);
    }

    /** The names of the properties set on <code>obj</code>, in the order they were first set. */
    public String[] getObjectPropertyNames(Object obj) {
        Map<String, Object> p = properties.get(obj);
        return p == null ? new String[0] : p.keySet().toArray(new String[0]);
    }

    public void addSDMModelListener(SDMModelListener l) {
        listeners.add(l);
    }

    private List<Object> siblings(Object parent, boolean create) {
        if (parent == null)
            return roots;
        List<Object> list = children.get(parent);
        if (list == null) {
            list = new ArrayList<Object>();
            if (create)
                children.put(parent, list);
        }
        return list;
    }

    private static int indexOf(List<Object> list, Object obj) {
        for (int i = 0; i < list.size(); i++)
            if (list.get(i) == obj)
                return i;
        return -1;
    }

    private void collect(List<Object> list, List<Object> all) {
        for (Object o : list) {
            all.add(o);
            collect(siblings(o, false), all);
        }
    }

    private void fire(int type, Object obj) {
        SDMModelEvent e = new SDMModelEvent(this, obj);
        for (SDMModelListener l : new ArrayList<SDMModelListener>(listeners)) {
            if (type == 0)
                l.objectAdded(e);
            else if (type == 1)
                l.objectRemoved(e);
            else
                l.dataChanged(e);
        }
    }
}
