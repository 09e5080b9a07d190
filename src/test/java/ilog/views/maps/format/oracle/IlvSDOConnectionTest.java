package ilog.views.maps.format.oracle;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;

import org.junit.Test;

public class IlvSDOConnectionTest {

    /** Without a connection the user is unknown (it threw NullPointerException). */
    @Test
    public void userWithoutConnection() {
        assertNull(new IlvSDOConnection("jdbc:oracle:thin:@h:1521:x", null, null).getUser());
    }

    /** The relational reader begins behind the licence check, which refuses. */
    @Test
    public void licenceCheckRefuses() throws Exception {
        ResultSet rs = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ResultSet.class}, (p, m, a) -> null);
        try {
            new IlvSDOFeatureIterator(rs);
            fail("licence check passed");
        } catch (SecurityException expected) {
        }
    }
}
