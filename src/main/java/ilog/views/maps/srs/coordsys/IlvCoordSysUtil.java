/*
 * Builds a unit array of the given length with every entry set to the same unit.
 */
package ilog.views.maps.srs.coordsys;

import ilog.views.maps.IlvUnit;

final class IlvCoordSysUtil {

    static IlvUnit[] createUnitArray(int dimension, IlvUnit unit) {
        IlvUnit[] tabResult = new IlvUnit[dimension];
        for (int i = 0; i < dimension; i++)
            tabResult[i] = unit;
        return tabResult;
    }

}
