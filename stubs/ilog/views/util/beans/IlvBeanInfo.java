/*
 * Stand-in for the framework class ilog.views.util.beans.IlvBeanInfo, which can't be had here.
 * Written from its callers in this project: helpers for bean infos that describe a bean and its
 * properties with name/value pairs and add them to those of the bean's superclass.
 */
package ilog.views.util.beans;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IlvBeanInfo extends SimpleBeanInfo {

    /**
     * The descriptor of <code>beanClass</code>. The pairs are attribute names and values:
     * "shortDescription" and "displayName" set those texts, any other name (e.g. "TOOLBAR",
     * "FOLDER", "resourceBundle") is stored as a named value.
     */
    public BeanDescriptor createBeanDescriptor(Class beanClass, Object[] pairs) {
        BeanDescriptor d = new BeanDescriptor(beanClass);
        apply(d, pairs);
        return d;
    }

    /**
     * The descriptor of the property <code>name</code> of <code>beanClass</code>, found with its
     * accessors by introspection. The pairs are as for {@link #createBeanDescriptor}, plus
     * "propertyEditorClass" (a Class).
     * @throws IllegalArgumentException if the bean has no such property.
     */
    public PropertyDescriptor createPropertyDescriptor(Class beanClass, String name,
                                                       Object[] pairs) {
        try {
            for (PropertyDescriptor p : Introspector.getBeanInfo(
                     beanClass, Introspector.IGNORE_ALL_BEANINFO).getPropertyDescriptors())
                if (p.getName().equals(name)) {
                    PropertyDescriptor d =
                        new PropertyDescriptor(name, p.getReadMethod(), p.getWriteMethod());
                    apply(d, pairs);
                    return d;
                }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("No property " + name + " in " + beanClass.getName());
    }

    private static void apply(FeatureDescriptor d, Object[] pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if ("shortDescription".equals(key))
                d.setShortDescription((String) value);
            else if ("displayName".equals(key))
                d.setDisplayName((String) value);
            else if ("propertyEditorClass".equals(key) && d instanceof PropertyDescriptor)
                ((PropertyDescriptor) d).setPropertyEditorClass((Class) value);
            else
                d.setValue(key, value);
        }
    }

    /** The bean info of the superclass of <code>beanClass</code>, in a one-element array. */
    public BeanInfo[] getSuperClassBeanInfo(Class beanClass) {
        try {
            return new BeanInfo[] { Introspector.getBeanInfo(beanClass.getSuperclass()) };
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The inherited descriptors (may be null) with the bean's own ones, an own descriptor
     * replacing an inherited one of the same name; sorted by name if <code>sort</code>.
     */
    public PropertyDescriptor[] mergePropertyDescriptors(Class beanClass,
                                                         PropertyDescriptor[] inherited,
                                                         PropertyDescriptor[] own,
                                                         boolean sort) {
        Map<String, PropertyDescriptor> all = new LinkedHashMap<String, PropertyDescriptor>();
        for (PropertyDescriptor[] list : new PropertyDescriptor[][] { inherited, own })
            if (list != null)
                for (PropertyDescriptor p : list)
                    all.put(p.getName(), p);
        List<PropertyDescriptor> result = new ArrayList<PropertyDescriptor>(all.values());
        if (sort)
            result.sort(Comparator.comparing(PropertyDescriptor::getName));
        return result.toArray(new PropertyDescriptor[result.size()]);
    }
}
