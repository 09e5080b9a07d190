/*
 * Stores layout parameters on a manager, writes the manager to an in-memory stream, reads it into
 * a new manager and compares the parameters found there with those stored, through their toString
 * text. A manager with none stored yields the defaults.
 */
package ilog.views.maps.labelling;

import static org.junit.Assert.assertEquals;

import ilog.views.IlvManager;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class IlvMapLayoutParametersTest {

    @Test
    public void parametersStoredOnAManagerComeBackFromItsFile() throws Exception {
        IlvMapLayoutParameters p = new IlvMapLayoutParameters();
        p.setLabelOffset(3);
        p.setMaxDistFromPath(45);
        p.setPreferredDirection(8);
        p.setObstacleShape(0);
        p.setUsingGraphicReference(false);
        IlvManager manager = new IlvManager();
        IlvMapLayoutParameters.PutParameters(manager, p);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, false);
        out.write(manager, true);
        // Flushing first makes sure all buffered output is in bytes before toByteArray copies it.
        out.flush();
        IlvManager read = new IlvManager();
        new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray())).read(read);

        // Equality goes by toString, so it only covers the fields that toString prints.
        assertEquals(p.toString(), IlvMapLayoutParameters.GetParameters(read).toString());
        // a manager with none gives the defaults
        assertEquals(new IlvMapLayoutParameters().toString(),
                     IlvMapLayoutParameters.GetParameters(new IlvManager()).toString());
    }
}
