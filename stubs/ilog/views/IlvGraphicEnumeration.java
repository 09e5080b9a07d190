/*
 * Stand-in for the framework interface ilog.views.IlvGraphicEnumeration, which can't be had here.
 * Written from its callers in this project: an enumeration of graphics.
 */
package ilog.views;

import java.util.Enumeration;

public interface IlvGraphicEnumeration extends Enumeration {
    /** Whether more graphics remain. */
    boolean hasMoreElements();

    /** The next graphic. */
    IlvGraphic nextElement();
}
