/*
 * Stand-in for the framework class ilog.views.util.cssbeans.BeanState, which can't be had here.
 * Written from its callers in this project: remembers the property values a bean had before the
 * CSS engine changed them, so that the bean can be put back afterwards.
 */
package ilog.views.util.cssbeans;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Records original property values of customized beans and restores them.
 */
public class BeanState {
    /** One entry per recorded property: {target, descriptor, original value}. */
    private final List entries = new ArrayList();

    /** Creates an empty state. */
    public BeanState() {
    }

    /**
     * Records the current value of <code>property</code> on <code>target</code>, just before it
     * is changed. Only the first value since the last restore is kept.
     */
    public synchronized void updateState(Object target, PropertyDescriptor property, int depth) {
        Method getter = property.getReadMethod();
        if (target == null || getter == null || property.getWriteMethod() == null)
            return;
        for (Iterator i = entries.iterator(); i.hasNext();) {
            Object[] e = (Object[]) i.next();
            if (e[0] == target && e[1].equals(property))
                return;
        }
        try {
            entries.add(new Object[] { target, property, getter.invoke(target) });
        } catch (Exception e) {
            // a property that can't be read can't be restored either
        }
    }

    /**
     * Sets back the recorded values of <code>bean</code>. Unless <code>keep</code> is true, the
     * recorded values are then forgotten.
     */
    public synchronized void restoreBean(Object bean, boolean keep) {
        for (Iterator i = entries.iterator(); i.hasNext();) {
            Object[] e = (Object[]) i.next();
            if (e[0] != bean)
                continue;
            try {
                ((PropertyDescriptor) e[1]).getWriteMethod().invoke(bean, e[2]);
            } catch (Exception ex) {
                // leave the property as it is
            }
            if (!keep)
                i.remove();
        }
    }
}
