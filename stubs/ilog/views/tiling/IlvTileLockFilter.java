/*
 * Stand-in for the framework interface ilog.views.tiling.IlvTileLockFilter, which can't be had
 * here. Written from its callers in this project: decides whether a view may lock (and so
 * load) the tiles of a controller, e.g. only within a zoom range.
 */
package ilog.views.tiling;

import ilog.views.IlvManagerView;

public interface IlvTileLockFilter {
    /** Whether <code>view</code> may lock the tiles it shows in <code>controller</code>. */
    boolean isLockAllowed(IlvTileController controller, IlvManagerView view);

    /** Whether this filter is saved with its tiled layer. */
    boolean isPersistent();
}
