/*
 * Sends tile loading and release to the raster loader registered for each tile in a hashtable, and
 * does nothing for tiles without a loader. addLoader fills the table. write stores a count
 * followed by numbered tile and loader pairs, and the stream constructor reads them back in the
 * same key scheme.
 */
package ilog.views.maps.raster;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.tiling.IlvFreeTile;
import ilog.views.tiling.IlvTile;
import ilog.views.tiling.IlvTileLoader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class IlvMultiTileLoader implements IlvTileLoader, IlvPersistentObject {
  static final String SIZE_KEY = "size";
  static final String LOADER_KEY = "loader";
  static final String TILE_KEY = "tile";

  /**
   * Keys are free tiles and values are their loaders. Adding a second loader for the same tile
   * replaces the first, and Hashtable rejects null keys and values.
   */
  Hashtable loaders = new Hashtable();

  /**
   * Constructor for IlvMultiTileLoader.
   */
  public IlvMultiTileLoader() {
    super();
  }

  /**
   * Constructor for IlvMultiTileLoader.
   * @param istr the stream to read the tiles and their loaders from
   * @throws IlvReadFileException 
   */
  public IlvMultiTileLoader(IlvInputStream istr)
      throws IlvReadFileException {
    // Pair i is read under the keys "tile" plus i and "loader" plus i, for example tile0 and
    // loader0, matching write.
    int size = istr.readInt(SIZE_KEY);
    for (int i = 0; i < size; i++) {
      IlvFreeTile freeTile = (IlvFreeTile) istr.readPersistentObject(TILE_KEY + i);
      IlvRasterTileLoader loader = (IlvRasterTileLoader) istr.readPersistentObject(LOADER_KEY + i);
      loaders.put(freeTile, loader);
    }
  }

  public IlvRasterTileLoader getLoader(IlvTile tile) {
    return (IlvRasterTileLoader) loaders.get(tile);
  }

  @Override
  public void load(IlvTile tile)
      throws Exception {
    if (getLoader(tile) != null) {
      getLoader(tile).load(tile);
    }
  }

  @Override
  public void release(IlvTile tile) {
    if (getLoader(tile) != null) {
      getLoader(tile).release(tile);
    }
  }
  
  @Override
  public boolean isPersistent() {
    return true;
  }
  
  @Override
  public void write(IlvOutputStream ostr) throws IOException {
    int size = loaders.size();
    ostr.write(SIZE_KEY, size);
    Enumeration enumeration = loaders.keys();
    // Pairs are written in the hashtable's enumeration order, not insertion order. The index only
    // ties each tile to its loader.
    for (int i = 0; i < size; i++) {
      IlvFreeTile freeTile = (IlvFreeTile) enumeration.nextElement();
      ostr.write(TILE_KEY + i, freeTile);
      ostr.write(LOADER_KEY + i, getLoader(freeTile));
    }
  }

  public void addLoader(IlvRasterTileLoader loader, IlvFreeTile freeTile) {
    loaders.put(freeTile, loader);
  }

}
