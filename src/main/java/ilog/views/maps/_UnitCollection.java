/*
 * Keeps a list of measurement units that starts with a fixed set of linear and angular units and
 * can be extended with add. Callers can enumerate the units in the order they were added or look
 * one up by abbreviation, ignoring case. Lookup scans from the front and returns the first match.
 * A unit added later whose abbreviation is already present is therefore never returned by getUnit.
 */
package ilog.views.maps;

import java.util.Enumeration;
import java.util.Vector;

class _UnitCollection
{
    /**
     * The backing list shared by add, getUnits and getUnit. Insertion order sets both the
     * enumeration order and which entry wins a lookup.
     */
    Vector units = new Vector();
    
    public _UnitCollection() {
        this.initUnits();
    }
    
    public final void add(final IlvUnit ilvUnit) {
        this.units.addElement(ilvUnit);
    }
    
    public final Enumeration getUnits() {
        return this.units.elements();
    }
    
    /**
     * Linear search, so "CM" finds the "cm" entry. A null or unknown abbreviation matches nothing,
     * because equalsIgnoreCase is false for null, and the method returns null.
     */
    public final IlvUnit getUnit(final String s) {
        final Enumeration elements = this.units.elements();
        while (elements.hasMoreElements()) {
            final IlvUnit ilvUnit;
            if ((ilvUnit = (IlvUnit)elements.nextElement()).getAbbreviation()
                    .equalsIgnoreCase(s)) {
                return ilvUnit;
            }
        }
        return null;
    }
    
    /**
     * Called from the constructor, so every new collection starts with these entries, in this
     * order. "us-ft" and "survey ft" are both registered with the same factor and name, so either
     * abbreviation finds an equivalent foot.
     */
    void initUnits() {
        this.add(IlvLinearUnit.METER);
        this.add(IlvLinearUnit.KILOMETER);
        this.add(new IlvLinearUnit(0.1, "dm", "Decimeter"));
        this.add(new IlvLinearUnit(0.01, "cm", "Centimeter"));
        this.add(new IlvLinearUnit(0.001, "mm", "Millimeter"));
        this.add(IlvLinearUnit.KMI);
        this.add(new IlvLinearUnit(0.0254, "in", "International Inch"));
        this.add(IlvLinearUnit.FT);
        this.add(new IlvLinearUnit(0.9144, "yd", "International Yard"));
        this.add(IlvLinearUnit.MI);
        this.add(new IlvLinearUnit(1.8288, "fath", "International Fathom"));
        this.add(new IlvLinearUnit(20.1168, "ch", "International Chain"));
        this.add(new IlvLinearUnit(0.201168, "link", "International Link"));
        this.add(new IlvLinearUnit(0.025400050800101603, "us-in", "U.S. Surveyor's Inch"));
        this.add(new IlvLinearUnit(0.304800609601219, "us-ft", "U.S. Surveyor's Foot"));
        this.add(new IlvLinearUnit(0.304800609601219, "survey ft", "U.S. Surveyor's Foot"));
        this.add(new IlvLinearUnit(0.914401828803658, "us-yd", "U.S. Surveyor's Yard"));
        this.add(new IlvLinearUnit(20.11684023368047, "us-ch", "U.S. Surveyor's Chain"));
        this.add(new IlvLinearUnit(1609.347218694437, "us-mi", "U.S. Surveyor's Statute Mile"));
        this.add(new IlvLinearUnit(0.91439523, "ind-yd", "Indian Yard"));
        this.add(new IlvLinearUnit(0.30479841, "ind-ft", "Indian Foot"));
        this.add(new IlvLinearUnit(20.11669506, "ind-ch", "Indian Chain"));
        this.add(IlvAngularUnit.RADIAN);
        this.add(IlvAngularUnit.DEGREE);
        this.add(IlvAngularUnit.GRAD);
    }
}
