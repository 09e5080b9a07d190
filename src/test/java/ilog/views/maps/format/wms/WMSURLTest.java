package ilog.views.maps.format.wms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job: rebuild a WMS request URL after its query parameters are changed.
 */
public class WMSURLTest {
    @Test
    public void removesOnlyTheNamedParameterAndWritesAnEmptyValue() throws Exception {
        WMSURL url = new WMSURL("http://host/wms?STYLES&WIDTH=256&HEIGHT=256");
        url.removeParameter("width");
        assertEquals("256", url.getParameter("HEIGHT"));
        url.removeParameter("HEIGHT");
        assertEquals("http://host/wms?STYLES=", url.newURL().toString());
    }
}
