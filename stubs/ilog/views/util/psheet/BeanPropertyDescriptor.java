/*
 * Stand-in for the framework class ilog.views.util.psheet.BeanPropertyDescriptor, which can't be
 * had here. Written from its callers in this project: a property sheet row backed by a
 * java.beans.PropertyDescriptor, read and written through its accessors.
 */
package ilog.views.util.psheet;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BeanPropertyDescriptor implements IlvPropertyDescriptor {
    private final PropertyDescriptor descriptor;

    /** Wraps <code>descriptor</code>. */
    public BeanPropertyDescriptor(PropertyDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /** The wrapped descriptor; changes to it (e.g. its display name) show in the sheet. */
    public PropertyDescriptor getPropertyDescriptor() {
        return descriptor;
    }

    public boolean isPublic() {
        return !descriptor.isHidden();
    }

    public String getName() {
        return descriptor.getName();
    }

    public String getDisplayName() {
        return descriptor.getDisplayName();
    }

    public String getShortDescription() {
        return descriptor.getShortDescription();
    }

    public Class getPropertyType() {
        return descriptor.getPropertyType();
    }

    public Class getPropertyEditorClass() {
        return descriptor.getPropertyEditorClass();
    }

    public void setPropertyEditorClass(Class c) {
        descriptor.setPropertyEditorClass(c);
    }

    /** The signature of the read method, or null. */
    public String getGetDocumentation() {
        Method m = descriptor.getReadMethod();
        return m == null ? null : m.toGenericString();
    }

    /** The signature of the write method, or null. */
    public String getSetDocumentation() {
        Method m = descriptor.getWriteMethod();
        return m == null ? null : m.toGenericString();
    }

    /** Calls the read method; an exception thrown by it is passed on unwrapped. */
    public Object get(Object bean) throws Exception {
        return invoke(descriptor.getReadMethod(), bean);
    }

    /** Calls the write method; an exception thrown by it is passed on unwrapped. */
    public void set(Object bean, Object value) throws Exception {
        invoke(descriptor.getWriteMethod(), bean, value);
    }

    private Object invoke(Method m, Object bean, Object... args) throws Exception {
        if (m == null)
            throw new IllegalStateException("property " + getName() + " can't be accessed");
        try {
            return m.invoke(bean, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof Exception ? (Exception) t : e;
        }
    }
}
