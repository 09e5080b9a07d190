/*
 * Checks that units looked up by name in the unit registry convert values to and from their base
 * quantity and report localized names. Linear units convert through meters, and angular units
 * through the kernel value, which the degree case shows to be radians.
 */
package ilog.views.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Locale;

import org.junit.Test;

public class IlvUnitTest {

    @Test
    public void registeredUnitsConvertAndHaveNames() {
        // 1 international foot = 0.3048 m; 1 US survey foot = 1200/3937 m
        IlvLinearUnit ft = (IlvLinearUnit) IlvUnit.GetRegisteredUnit("FT");
        assertSame(IlvLinearUnit.FT, ft);
        // 304.8 m divided by 0.3048 m per foot gives 1000 feet, checked to within 1e-9.
        assertEquals(1000, ft.fromMeters(304.8), 1e-9);
        IlvLinearUnit survey = (IlvLinearUnit) IlvUnit.GetRegisteredUnit("survey ft");
        assertEquals(1200.0 / 3937, survey.toMeters(1), 1e-15);
        // A name that is not registered gives null rather than an exception.
        assertNull(IlvUnit.GetRegisteredUnit("parsec"));

        IlvAngularUnit deg = (IlvAngularUnit) IlvUnit.GetRegisteredUnit("deg");
        assertEquals(Math.PI, deg.toKernel(180), 1e-15);
        // Half a turn, π radians, is 200 grads, since a full turn is 400.
        assertEquals(200, IlvAngularUnit.GRAD.fromKernel(Math.PI), 1e-12);

        assertEquals("U.S. Surveyor's Foot", survey.getLocalizedName(Locale.US));
        assertEquals("Kilometer", IlvLinearUnit.KILOMETER.getLocalizedName(Locale.US));
        assertEquals("Degree", deg.getLocalizedName(Locale.US));
    }
}
