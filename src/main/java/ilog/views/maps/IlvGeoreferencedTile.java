/*
 * Lets a tile report its georeferenced bounds by filling a caller-supplied rectangle.
 */
package ilog.views.maps;

import ilog.views.IlvRect;

public interface IlvGeoreferencedTile {

    void getGeoreferencedBounds(IlvRect r);
}
