/*
 * Registry of predefined length units, filled by initUnits; getLinearUnit looks a unit up through
 * the inherited getUnit and returns it typed as IlvLinearUnit.
 */
package ilog.views.maps;

class _LinearUnitCollection extends _UnitCollection {
    
    public _LinearUnitCollection(){
        super();
    }
    
    /**
     * A null lookup result passes through the cast as null, but a unit of another kind found under
     * that name makes the cast fail.
     */
    public final IlvLinearUnit getLinearUnit(String unitName) {
	return (IlvLinearUnit) getUnit(unitName);
    }
    
    @Override
    final void initUnits() {
        //
        // Add predefined units.
        //
        add(IlvLinearUnit.METER);
        add(IlvLinearUnit.KILOMETER);
	// The first argument reads as meters per unit: 0.1 for a decimeter, 0.0254 for an inch.
	add(new IlvLinearUnit(0.1, "dm", "Decimeter"));
	add(new IlvLinearUnit(0.01, "cm", "Centimeter"));
	add(new IlvLinearUnit(0.001, "mm", "Millimeter"));
        add(IlvLinearUnit.KMI);
	add(new IlvLinearUnit(0.0254, "in", "International Inch"));
        add(IlvLinearUnit.FT);
	add(new IlvLinearUnit(0.9144, "yd", "International Yard"));
        add(IlvLinearUnit.MI);
	add(new IlvLinearUnit(1.8288, "fath", "International Fathom"));
	add(new IlvLinearUnit(20.1168, "ch", "International Chain"));
	add(new IlvLinearUnit(0.201168, "link", "International Link"));
	add(new IlvLinearUnit(0.025400050800101603, "us-in","U.S. Surveyor's Inch"));
	// Same factor and description as us-ft, added again so the spelled-out abbreviation survey ft
	// is found too; getLocalizedName strips its space when building the resource key.
	add(new IlvLinearUnit(0.304800609601219, "us-ft", "U.S. Surveyor's Foot"));
	add(new IlvLinearUnit(0.304800609601219, "survey ft", "U.S. Surveyor's Foot"));
	add(new IlvLinearUnit(0.914401828803658, "us-yd","U.S. Surveyor's Yard"));
	add(new IlvLinearUnit(20.11684023368047, "us-ch","U.S. Surveyor's Chain"));
	add(new IlvLinearUnit(1609.347218694437, "us-mi","U.S. Surveyor's Statute Mile"));
	add(new IlvLinearUnit(0.91439523, "ind-yd", "Indian Yard"));
	add(new IlvLinearUnit(0.30479841, "ind-ft", "Indian Foot"));
	add(new IlvLinearUnit(20.11669506, "ind-ch", "Indian Chain"));
    }
}
