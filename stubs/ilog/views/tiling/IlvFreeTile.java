/*
 * Stand-in for the framework class ilog.views.tiling.IlvFreeTile, which can't be had here.
 * Written from its callers in this project: a tile with its own corners, not a cell of the
 * layer's grid; it is added to a controller with IlvTileController.addTile and is saved
 * with the loaders that refer to it.
 */
package ilog.views.tiling;

import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.geom.Point2D;
import java.io.IOException;

public class IlvFreeTile extends IlvTile implements IlvPersistentObject {
    private double x1, y1, x2, y2;

    /** A tile between the upper-left and lower-right corners, in manager coordinates. */
    public IlvFreeTile(Point2D upperLeft, Point2D lowerRight, IlvTileController controller) {
        this(upperLeft, lowerRight, controller, 0, 0);
    }

    /** Same, giving the tile a column and row number. */
    public IlvFreeTile(Point2D upperLeft, Point2D lowerRight, IlvTileController controller,
                       int column, int row) {
        super(controller, column, row);
        x1 = upperLeft.getX();
        y1 = upperLeft.getY();
        x2 = lowerRight.getX();
        y2 = lowerRight.getY();
    }

    /** Reads a tile written by {@link #write}; it has no controller until added to one. */
    public IlvFreeTile(IlvInputStream stream) throws IlvReadFileException {
        super(null, stream.readInt("column"), stream.readInt("row"));
        x1 = stream.readDouble("x1");
        y1 = stream.readDouble("y1");
        x2 = stream.readDouble("x2");
        y2 = stream.readDouble("y2");
    }

    public void write(IlvOutputStream stream) throws IOException {
        stream.write("column", getColumn());
        stream.write("row", getRow());
        stream.write("x1", x1);
        stream.write("y1", y1);
        stream.write("x2", x2);
        stream.write("y2", y2);
    }

    /** Sets the two points to the upper-left and lower-right corners of this tile. */
    public void boundingPoints(Point2D.Double upperLeft, Point2D.Double lowerRight) {
        upperLeft.setLocation(x1, y1);
        lowerRight.setLocation(x2, y2);
    }

    @Override
    public void boundingBox(IlvRect rect) {
        rect.setRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }
}
