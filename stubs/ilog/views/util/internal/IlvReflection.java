/*
 * Stand-in for the framework class ilog.views.util.internal.IlvReflection, which can't be had
 * here. Written from its callers in this project: reflection helpers.
 */
package ilog.views.util.internal;

import java.lang.reflect.Array;

public class IlvReflection {
    private IlvReflection() {
    }

    /** The class of arrays of <code>c</code> (String.class gives String[].class). */
    public static Class arrayType(Class c) {
        return Array.newInstance(c, 0).getClass();
    }
}
