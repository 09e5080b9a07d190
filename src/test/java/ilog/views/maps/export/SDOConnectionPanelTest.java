package ilog.views.maps.export;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import ilog.views.maps.format.oracle.IlvSDOConnection;

import org.junit.Test;

public class SDOConnectionPanelTest {

    /** Connecting with saved settings that fail leaves the panel unconnected, with the error shown. */
    @Test
    public void failedConnectionIsReported() {
        SDOConnectionPanel panel = new SDOConnectionPanel();
        panel.makeConnection(new IlvSDOConnection("jdbc:nowhere:x", "u", "p"));
        assertFalse(panel.isConnected());
        assertNotEquals("Connected", panel.getStatus());
    }
}
