package ilog.views.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** A linear unit saved with a map and read back keeps its name, abbreviation and scale. */
public class IlvUnitPersistenceTest {

    private static IlvUnit roundTrip(IlvUnit unit, boolean binary) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        IlvOutputStream out = new IlvOutputStream(bytes, binary);
        out.write("unit", unit);
        out.flush();
        IlvInputStream in = new IlvInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return (IlvUnit) in.readPersistentObject("unit");
    }

    @Test
    public void surveyFootReadsBackEqual() throws Exception {
        // US survey foot: 1200/3937 m (NIST)
        IlvLinearUnit usft = new IlvLinearUnit(1200.0 / 3937.0, "us-ft", "US Survey Foot");
        for (boolean binary : new boolean[] {false, true}) {
            IlvLinearUnit read = (IlvLinearUnit) roundTrip(usft, binary);
            assertEquals(usft, read);
            assertEquals(0.3048006096, read.toMeters(1), 1e-10);
            assertEquals(3937.0, read.fromMeters(1200), 1e-9);
        }
    }

    @Test
    public void unnamedUnitKeepsNullNames() throws Exception {
        // write() leaves out null fields and the stream constructor tolerates their absence
        IlvLinearUnit read = (IlvLinearUnit) roundTrip(new IlvLinearUnit(2.0, null, null), false);
        assertNull(read.getName());
        assertNull(read.getAbbreviation());
        assertEquals(2.0, read.getMetersPerUnit(), 0);
    }
}
