package ilog.views.maps.graphic.style;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.propertysheet.IlvMapStylePropertySheet;
import ilog.views.util.psheet.BeanPropertyDescriptor;
import ilog.views.util.psheet.IlvPropertyDescriptor;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The <code>IlvMapCompositeStyle</code> aggregates values from contained
 * styles. All contained styles react on style changes of parent style, and
 * trigger style events.
 */
public class IlvMapCompositeStyle
    extends IlvMapStyle
    implements IlvMapStylePropertySheet.PropertyProvider
{

    // Maps child classes to its style
    private HashMap styleMap;

    private StyleListener styleListener;

    /**
     * Creates a composite style from a stream.
     * @param in the stream used to define the style
     * @exception IlvReadFileException if the style cannot be restored from the
     *            stream
     */
    public IlvMapCompositeStyle(IlvInputStream in) throws IlvReadFileException {
        super(in);
    }

    /**
     * Writes the style to the stream <code>out</code>.
     * @param out the stream used to save the style
     * @exception IOException if the stream cannot be saved
     */
    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
    }

    /**
     * Constructor from an <code>IlvMapCompositeStyle</code>.
     * @param source the composite style to duplicate
     */
    public IlvMapCompositeStyle(IlvMapCompositeStyle source) {
        super(source);
    }

    /**
     * Returns a new copy of this style, with the same attributes.
     * @return an <code>IlvMapCompositeStyle</code> with attributes equal
     *  to this
     */
    public IlvMapStyle copy() {
        return new IlvMapCompositeStyle(this);
    }

    /**
     * Default constructor.
     */
    public IlvMapCompositeStyle() {
        super();
    }

    // Composite styles that contain this style as a child.
    Vector parentStyles;

    /**
     * Adds a child style.
     * @param child the style to be added
     */
    public void addChild(IlvMapStyle child) {
        super.addChild(child);
        if (styleMap == null) {
            styleMap = new HashMap();
        }
        if (child instanceof IlvMapCompositeStyle) {
            IlvMapCompositeStyle childComposite = (IlvMapCompositeStyle) child;
            if (childComposite.styleMap != null) {
                Iterator itor = childComposite.styleMap.keySet().iterator();
                while (itor.hasNext()) {
                    Object cls = itor.next();
                    IlvMapStyle childStyle =
                        (IlvMapStyle) childComposite.styleMap.get(cls);
                    if (childStyle != null)
                        childStyle.setParent(this);
                }
            }
            // Lets later entries of the child be parented to this composite through
            // propagateParents.
            childComposite.addParentStyle(this);
        } else {
            Class cls = child.getClass();
            // Only the first child of each class gets an entry; later children of the same class
            // reuse it.
            if (styleMap.get(cls) == null) {
                IlvMapStyle copy = child.copy();
                // The entry starts with an empty attribute map, so it holds only values set later
                // through this composite.
                copy.getAttributeMap().clear();
                styleMap.put(cls, copy);
                propagateParents(copy);
                // A single listener instance, from initDefaults, is shared by every entry.
                copy.addWeakStyleListener(initDefaults());
            }
        }
    }

    void addParentStyle(IlvMapCompositeStyle parent) {
        if (parentStyles == null) {
            parentStyles = new Vector();
        }
        // A composite added twice is listed twice; remove takes out one occurrence at a time.
        parentStyles.add(parent);
    }

    void removeParentStyle(IlvMapCompositeStyle parent) {
        if (parentStyles != null) {
            parentStyles.remove(parent);
        }
    }

    void propagateParents(IlvMapStyle style) {
        if (parentStyles == null) {
            return;
        }
        for (int i = 0; i < parentStyles.size(); i++) {
            // The new entry gets every composite that contains this one as its parent, in the
            // order they were added.
            style.setParent((IlvMapCompositeStyle) parentStyles.get(i));
        }
    }

    /**
     * Removes a child style from the style.
     * @param child the style to be removed
     */
    public void removeChild(IlvMapStyle child) {
        // The per-class entry in styleMap is kept after its child is removed.
        super.removeChild(child);
        if (child instanceof IlvMapCompositeStyle) {
            ((IlvMapCompositeStyle) child).removeParentStyle(this);
        }
    }

    private StyleListener initDefaults() {
        if (styleListener == null) {
            styleListener = new StyleListener() {
                    boolean updating;

                    // The updating flag stops re-entry: setAttribute on this composite writes into
                    // the per-class entries, which fire back into this same shared listener. Every
                    // Throwable is caught, so the flag is always reset below.
                    public void styleChanged(StyleEvent e) {
                        if (updating) {
                            return;
                        }
                        try {
                            updating = true;
                            // Inherited attributes are not copied up, so the parent's value keeps
                            // precedence.
                            if (!IlvMapCompositeStyle.this.isInherited(e.attribute)) {
                                IlvMapCompositeStyle.this.setAttribute(e.attribute, e.newValue);
                            }
                            forwardToChildren(e);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                        updating = false;
                    }
                };
        }
        return styleListener;
    }

    protected Object getAttribute(String name, boolean checkParent) {
        // an inherited attribute is taken from the parent, if there is one
        if (isInherited(name)) {
            IlvMapStyle parent = getParent();
            if (parent != null) {
                return parent.getAttribute(name, checkParent);
            }
        }
        Object value = super.getAttributeMap().get(name);
        if (value != null) {
            return value;
        }
        // Names are compared by identity, so only literal or interned strings reach these cases;
        // these attributes always come from the base style and are never looked up in the
        // per-class entries.
        if ("visibleInOverview" == name ||
            "visibleIn3DView" == name ||
            "alpha" == name ||
            "visibleInView" == name ||
            "alwaysOnTop" == name ||
            "legendGroup" == name ||
            "category" == name ||
            "thinClientBackground" == name ||
            "visibleInTree" == name) {
            return super.getAttribute(name, checkParent);
        }
        if (styleMap != null) {
            if ("attributeInfo" == name) {
                return getAttributeInfo();
            }
            // HashMap iteration order is unspecified, so when several entries hold a value, which
            // one wins is not fixed. Entries that inherit the attribute are skipped because the
            // parent's value shadows theirs.
            Iterator itor = styleMap.keySet().iterator();
            while (itor.hasNext()) {
                Object cls = itor.next();
                IlvMapStyle childStyle = (IlvMapStyle) styleMap.get(cls);
                if (childStyle.isInherited(name)) // parent style shadow the child style
                    continue;
                value = childStyle.getAttribute(name, checkParent);
                if (value != null) {
                    return value;
                }
            }
        }
        return super.getAttribute(name, checkParent);
    }

    /**
     * Returns true if the attribute will be inherited from the style parent.
     * The inheritance means that even the attribute is defined in this style,
     * that value will not be used but the one from the parent.
     * @param attribute the attribute
     * @return true if the style inherits this value from its parent
     */
    public boolean isInherited(String attribute) {
        if ("visibleInOverview" == attribute ||
            "visibleIn3DView" == attribute ||
            "alpha" == attribute ||
            "visibleInView" == attribute ||
            "alwaysOnTop" == attribute ||
            "legendGroup" == attribute ||
            "category" == attribute ||
            "thinClientBackground" == attribute ||
            "visibleInTree" == attribute) {
            return super.isInherited(attribute);
        }
        if (styleMap != null) {
            Iterator itor = styleMap.keySet().iterator();
            while (itor.hasNext()) {
                Object cls = itor.next();
                IlvMapStyle childStyle = (IlvMapStyle) styleMap.get(cls);
                // The first entry in HashMap order that defines the attribute decides; other
                // entries are not consulted.
                if (childStyle.isDefined(attribute)) {
                    return childStyle.isInherited(attribute);
                }
            }
        }
        return super.isInherited(attribute);
    }

    /**
     * Indicate if the attribute should be inherited from the style parent.
     * The inheritance means that even the attribute is defined in this style,
     * that value will not be used but the one from the parent.
     * @param attribute the attribute
     * @param inherited true if this attribute has to inherit the value from its parent
     */
    public void setInherited(String attribute, boolean inherited) {
        if (styleMap != null) {
            Iterator itor = styleMap.keySet().iterator();
            while (itor.hasNext()) {
                Object cls = itor.next();
                IlvMapStyle style = (IlvMapStyle) styleMap.get(cls);
                if (style.isDefined(attribute)) {
                    // Only that first defining entry is changed, and the base style is left
                    // untouched.
                    style.setInherited(attribute, inherited);
                    return;
                }
            }
        }
        super.setInherited(attribute, inherited);
    }

    public IlvAttributeInfoProperty getAttributeInfo() {
        IlvAttributeInfoProperty aip = null;    // current info
        IlvAttributeInfoProperty aip1 = null;   // temp info
        IlvMapStyle[] childs = getChildren();
        int nc = childs.length;

        // Returns null when there are no children or none has attribute info.
        for (int i = 0; i < nc; i++) {
            aip1 = childs[i].getAttributeInfo();
            aip = mergeAttributeInfo(aip1, aip);
        }
        return aip;
    }

    // Merge two attribute infos
    private IlvAttributeInfoProperty
            mergeAttributeInfo(IlvAttributeInfoProperty aip1,
                               IlvAttributeInfoProperty aip2) {
        int nc = 0;

        if (aip1 != null) {
            int n1 = aip1.getAttributesCount();
            int n2 = 0;
            if (aip2 != null) {
                n2 = aip2.getAttributesCount();
            }

            HashMap h = new HashMap();
            for (int i = 0; i < n1; i++) {
                String name = aip1.getAttributeName(i);
                Class cls = aip1.getAttributeClass(i);
                // Names from aip2 are put last, so on a duplicate name aip2's class wins. For
                // example, a:String,b:Integer merged with b:Double gives a:String,b:Double. Every
                // merged attribute is public, and the order follows the HashMap.
                h.put(name, cls);
            }
            if (aip2 != null) {
                for (int i = 0; i < n2; i++) {
                    String name = aip2.getAttributeName(i);
                    Class cls = aip2.getAttributeClass(i);
                    h.put(name, cls);
                }
            }
            Iterator itor = h.keySet().iterator();
            String[] names = new String[h.keySet().size()];
            Class[] classes = new Class[names.length];
            boolean[] publics = new boolean[names.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = (String) itor.next();
                classes[i] = (Class) h.get(names[i]);
                publics[i] = true;
            }
            return new IlvAttributeInfoProperty(names, classes, publics);
        }

        // With aip1 null, aip2 is returned as is, possibly null.
        return aip2;
    }

    /**
     * Sets the value of an attribute. Without contained styles, the
     * attribute is set only if this style defines it. Otherwise the
     * attribute is set on every contained style that defines it.
     * @param attribute the attribute to set
     * @param value the value of the attribute
     */
    public void setAttribute(String attribute, Object value) {
        // Until addChild has run there are no entries, so only attributes this style already
        // defines are set.
        if (styleMap == null) {
            if (super.isDefined(attribute)) {
                super.setAttribute(attribute, value);
            }
            return;
        }
        if ("attributeInfo" == attribute) {
            return;
        }
        if ("visibleInOverview" == attribute ||
            "alpha" == attribute ||
            "visibleInView" == attribute ||
            "visibleIn3DView" == attribute ||
            "alwaysOnTop" == attribute ||
            "legendGroup" == attribute ||
            "category" == attribute ||
            "thinClientBackground" == attribute ||
            "visibleInTree" == attribute) {
            // These attributes are stored on the composite itself and are also passed on to any
            // entry that defines them.
            super.setAttribute(attribute, value); // for inheritance properties
        }
        Iterator itor = styleMap.keySet().iterator();
        while (itor.hasNext()) {
            Object cls = itor.next();
            IlvMapStyle style = (IlvMapStyle) styleMap.get(cls);
            // labelAttribute is set on every entry, even one that does not define it.
            if (style.isDefined(attribute) ||
                "labelAttribute" == attribute) {
                style.setAttribute(attribute, value);
            }
        }
    }

    public IlvPropertyDescriptor[] getAdditionalDescriptors(Object target,
                                                   IlvPropertyDescriptor[] initial) {
        if (styleMap != null) {
            int descriptorCount = styleMap.size();
            PropertyDescriptor[][] descriptors = new PropertyDescriptor[descriptorCount][];
            int propertyCount = 0;
            int index=0;
            // Two passes walk the same key set, and styleMap is not changed in between, so index
            // lines up the slots. A class whose introspection fails leaves a null slot and adds no
            // descriptors.
            Iterator itor = styleMap.keySet().iterator();
            while (itor.hasNext()) {
                Class styleClass = (Class) itor.next();
                try {
                    BeanInfo binfo = Introspector.getBeanInfo(styleClass);
                    if (binfo != null) {
                        PropertyDescriptor[] pds = binfo.getPropertyDescriptors();
                        if (pds != null) {
                            propertyCount += pds.length;
                        }
                        descriptors[index] = pds;
                    }
                } catch (IntrospectionException e) {
                }
                index++;
            }

            int current = 0;
            index = 0;
            IlvPropertyDescriptor[] descs =
                new IlvPropertyDescriptor[propertyCount];
            itor = styleMap.keySet().iterator();
            while (itor.hasNext()) {
                Object cls = itor.next();
                final IlvMapStyle style = (IlvMapStyle) styleMap.get(cls);
                PropertyDescriptor[] pds = descriptors[index];
                if (pds != null) {
                    for (int i = 0; i < pds.length; i++) {
                        descs[current++] =
                            new IlvMapStylePropertySheet.IlvRetargetedPropertyDescriptor(
                                    new BeanPropertyDescriptor(pds[i])) {

                                    // Edits go to the shared per-class entry, not to any
                                    // particular child.
                                    public Object getRealTarget(Object object) {
                                        return style;
                                    }

                                };
                    }
                }
                index++;
            }
            return descs;
        }
        // Null when no child has ever been added.
        return null;
    }

    synchronized void fireStyleEvent(StyleEvent e) {
        super.fireStyleEvent(e);
        forwardToChildren(e);
    }

    synchronized void forwardToChildren(StyleEvent e) {
        String attribute = e.attribute;
        if ("attributeInfo" == attribute) {
            return;
        }
        IlvMapStyle[] childs = getChildren();
        if (attribute != null && childs != null) {
            for (int i = 0; i < childs.length; i++) {
                IlvMapStyle child = childs[i];
                if (child instanceof IlvMapCompositeStyle) {
                    // Composite children get the same event, unchanged, and pass it further down.
                    child.fireStyleEvent(e);
                } else if (child != null && child.getListeners() != null) {
                    // Plain children get the event only if they have listeners and inherit the
                    // attribute, and then the child is the event's source.
                    if (child.isInherited(attribute)) {
                        child.fireStyleEvent(new StyleEvent(child, attribute,
                                                            e.oldValue,
                                                            e.newValue));
                    }
                }
            }
        }
    }
    
    /**
     * Equal objects already satisfy super.equals, so the superclass hash stays consistent with the
     * stricter equals.
     */
    public int hashCode() {
        return super.hashCode();
    }

    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof IlvMapCompositeStyle)) {
            return false;
        }

        IlvMapCompositeStyle other = (IlvMapCompositeStyle) obj;
        IlvMapStyle[] children1 = getChildren();
        IlvMapStyle[] children2 = other.getChildren();
        if (children1.length != children2.length) {
            return false;
        }
        // Children are compared in order, so the same children in another order are not equal.
        for (int i = 0; i < children1.length; i++) {
            if (!children1[i].equals(children2[i])) {
                return false;
            }
        }
        return true;
    }

}
