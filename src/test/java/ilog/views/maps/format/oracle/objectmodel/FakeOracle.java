/*
 * A JDBC connection faked by dynamic proxies. Every method that returns an interface gets a new
 * proxy on this same handler, so statements and result sets made from the connection all feed one
 * `sql` list. Boolean calls answer false, so `next()` finds no row.
 */
package ilog.views.maps.format.oracle.objectmodel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/** A JDBC connection without a server: it records the SQL it is given and returns no rows. */
class FakeOracle implements InvocationHandler {
    /**
     * This list collects the first String argument of every prepare* or execute* call, in call
     * order.
     */
    final List<String> sql = new ArrayList<String>();

    Connection connection() {
        return (Connection) make(Connection.class);
    }

    private Object make(Class type) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {type}, this);
    }

    public Object invoke(Object p, Method m, Object[] a) {
        if (a != null && a.length > 0 && a[0] instanceof String
            && (m.getName().startsWith("prepare") || m.getName().startsWith("execute")))
            sql.add((String) a[0]);
        // Any method with this name answers an Oracle version string.
        if (m.getName().equals("getDatabaseProductVersion"))
            return "Oracle Database 11g Release 11.2.0.1.0";
        Class r = m.getReturnType();
        if (r == boolean.class)
            return false;
        if (r == int.class)
            return 0;
        if (r == long.class)
            return 0L;
        if (r.isInterface())
            return make(r);
        // Any other return type, String included, gets null.
        return null;
    }
}
