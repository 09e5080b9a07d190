/*
 * Stand-in for the framework class ilog.views.tiling.IlvTile, which can't be had here.
 * Written from its callers in this project: one cell (column, row) of a tiled layer. Its
 * loader adds graphics to it under keys; they go into the layer's manager, a key being shared
 * by the tiles of the layer that hold it. A tile locked by at least one view is loaded; once
 * unlocked it waits in the cache until released.
 */
package ilog.views.tiling;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvRect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IlvTile {
    private IlvTileController controller;
    int column;
    int row;
    private final Map<Object, IlvGraphic> objects = new LinkedHashMap<Object, IlvGraphic>();
    int lockCount;
    boolean loadRequested;
    private boolean loaded;

    /** Creates the tile (column, row) of <code>controller</code>. */
    protected IlvTile(IlvTileController controller, int column, int row) {
        this.controller = controller;
        this.column = column;
        this.row = row;
    }

    /** The controller this tile belongs to. */
    public IlvTileController getController() {
        return controller;
    }

    void setController(IlvTileController controller) {
        this.controller = controller;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /** Sets <code>rect</code> to the area of this tile in manager coordinates. */
    public void boundingBox(IlvRect rect) {
        IlvRect o = controller.getTileOrigin();
        rect.reshape(o.x + column * o.width, o.y + row * o.height, o.width, o.height);
    }

    /**
     * Adds a graphic to this tile under <code>key</code> (the graphic itself when null) and to
     * the tile's layer in the manager. When another tile of the layer holds <code>key</code>,
     * this tile shares the graphic it holds instead.
     */
    public synchronized void addObject(IlvGraphic graphic, Object key) {
        if (key == null)
            key = graphic;
        IlvGraphic held = controller == null ? graphic : controller.hold(this, key, graphic);
        objects.put(key, held);
        IlvManager manager = controller == null ? null : controller.getManager();
        if (manager != null && held == graphic)
            manager.addObject(graphic, controller.getLayer().getIndex(), true);
    }

    /**
     * Removes a graphic from this tile, and from its manager when no other tile of the layer
     * holds it.
     */
    public synchronized void removeObject(IlvGraphic graphic) {
        boolean last = true;
        Iterator<Map.Entry<Object, IlvGraphic>> it = objects.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Object, IlvGraphic> e = it.next();
            if (e.getValue() == graphic) {
                it.remove();
                if (controller != null && !controller.drop(this, e.getKey()))
                    last = false;
            }
        }
        IlvManager manager = controller == null ? null : controller.getManager();
        if (manager != null && last)
            manager.removeObject(graphic, true);
    }

    /**
     * The graphic added under <code>key</code> to this tile or to another tile of the layer, or
     * null. A graphic found in another tile is then held by this one too.
     */
    public synchronized IlvGraphic getObject(Object key) {
        IlvGraphic g = objects.get(key);
        if (g == null && controller != null && (g = controller.hold(this, key, null)) != null)
            objects.put(key, g);
        return g;
    }

    /** The graphics of this tile. */
    public synchronized List<IlvGraphic> getObjects() {
        return new ArrayList<IlvGraphic>(objects.values());
    }

    /** Called by a loader when all the graphics of this tile are in. */
    public void loadComplete() {
        loaded = true;
    }

    /** Whether the loader reported this tile complete since its last release. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Called when loading this tile failed; the tile is no longer considered loaded. */
    public void notifyError(Exception e) {
        loaded = false;
        System.err.println("Tile " + column + "," + row + " failed to load: " + e);
    }

    /** Drops every graphic left in the tile after its loader released it. */
    void clear() {
        for (IlvGraphic g : getObjects())
            removeObject(g);
        loaded = false;
        loadRequested = false;
    }
}
