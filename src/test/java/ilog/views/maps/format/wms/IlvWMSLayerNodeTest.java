/*
 * Checks that getAvailableStyles returns the name entry of each style map given to addStyle, in
 * the order added, without the titles.
 */
package ilog.views.maps.format.wms;

import static org.junit.Assert.assertArrayEquals;

import java.util.HashMap;

import org.junit.Test;

/**
 * Job: list the styles a WMS layer offers by their names.
 */
public class IlvWMSLayerNodeTest {
    @Test
    public void availableStylesAreTheNamesOfTheStylesAdded() {
        IlvWMSLayerNode layer = new IlvWMSLayerNode();
        for (String name : new String[] { "default", "night" }) {
            HashMap<String, String> style = new HashMap<String, String>();
            style.put("name", name);
            style.put("title", name.toUpperCase());
            layer.addStyle(style);
        }
        assertArrayEquals(new String[] { "default", "night" }, layer.getAvailableStyles());
    }
}
