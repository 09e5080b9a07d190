/*
 * Part of the stand-in for the framework package ilog.views, which can't be had here:
 * enumerates a snapshot of a list of graphics.
 */
package ilog.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class GraphicListEnumeration implements IlvGraphicEnumeration {
    private final List<IlvGraphic> graphics;
    private int next;

    GraphicListEnumeration(Collection<? extends IlvGraphic> graphics) {
        this.graphics = new ArrayList<IlvGraphic>(graphics);
    }

    public boolean hasMoreElements() {
        return next < graphics.size();
    }

    public IlvGraphic nextElement() {
        if (next >= graphics.size())
            throw new java.util.NoSuchElementException();
        return graphics.get(next++);
    }
}
