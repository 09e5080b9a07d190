/*
 * Keeps, for a grid of tiles laid over a map extent, the ids of the features that touch each tile,
 * and writes or reads that grid as a binary file. A grid made with the first constructor is filled
 * in memory through add, then written by save or write. The file and URL constructors read only
 * the 40-byte header and leave positions null, so each getIdArray call reopens the source and
 * seeks to the entry of one tile. The file holds the header, then one 8-byte offset per tile in
 * row-major order, then, for each tile that has ids, a count followed by that many int ids.
 */
package ilog.views.maps.format.shapefile;

import ilog.views.maps.IlvCoordinate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Class holding a spatial index implementation. An index read from
 * a file or a URL is read only.
 *
 */
public class IlvShapeSpatialIndex {
    private int columnCount;
    private int rowCount;
    private IlvCoordinate origin;
    private double tileWidth;
    private double tileHeight;
    /**
     * Indexed as [col][row]. Null means the index was read from a file or URL and cannot be
     * changed; a null cell means no id was added for that tile.
     */
    private TilePositionInfo[][] positions = null;
    private String filename = null;
    private URL url;

    public IlvShapeSpatialIndex(int columnCount,
                                int rowCount,
                                IlvCoordinate origin,
                                double tileWidth,
                                double tileHeight){
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.origin = new IlvCoordinate(origin);
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        // Every cell starts null; add creates a cell the first time an id is added to it.
        positions = new TilePositionInfo[this.columnCount][this.rowCount];
    }

    public IlvShapeSpatialIndex(String ssxfile) throws IOException {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        DataInputStream dis = null;
        filename = ssxfile;
        fis = new FileInputStream(filename);
        try {
            bis = new BufferedInputStream(fis);
            dis = new DataInputStream(bis);

            // The header must be read in the order write emits it: two ints and then four doubles,
            // 40 bytes in all.
            columnCount = dis.readInt();
            rowCount = dis.readInt();
            origin = new IlvCoordinate();
            origin.x = dis.readDouble();
            origin.y = dis.readDouble();
            tileWidth = dis.readDouble();
            tileHeight = dis.readDouble();
        } finally {
            fis.close();
        }
        bis.close();
        dis.close();

        fis = null;
        bis = null;
        dis = null;
    }

    public IlvShapeSpatialIndex(URL ssxurl) throws IOException {
        this.url = ssxurl;
        BufferedInputStream bis = null;
        DataInputStream dis = null;

        bis = new BufferedInputStream(this.url.openStream());
        try {
            dis = new DataInputStream(bis);

            columnCount = dis.readInt();
            rowCount = dis.readInt();
            origin = new IlvCoordinate();
            origin.x = dis.readDouble();
            origin.y = dis.readDouble();
            tileWidth = dis.readDouble();
            tileHeight = dis.readDouble();
        } finally {
            bis.close();
        }
        dis.close();

        bis = null;
        dis = null;
    }

    /**
     * Returns null for a tile outside the grid, for a tile with no entry, and for a stored count
     * of zero; otherwise returns an array holding exactly the stored ids.
     */
    public int[] getIdArray(int col, int row) throws IOException {
        if (col < 0 || col >= columnCount)
            return null;
        if (row < 0 || row >= rowCount)
            return null;
        TilePositionInfo info = null;
        if (positions == null) {
            // The elements are not loaded in memory. They are read from the
            // content of the file
            final long HEADER_SIZE = 40;
            // The offset table is row-major, matching the loop order in write. With columnCount 4,
            // tile col 1, row 2 has its offset at 40 + (2*4+1)*8 = 112.
            final long POSITION = HEADER_SIZE + (row * columnCount + col) * 8;
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            DataInputStream dis = null;
            if (filename != null) {
                fis = new FileInputStream(filename);
                bis = new BufferedInputStream(fis);
                dis = new DataInputStream(bis);
            } else if (url != null) {
                bis = new BufferedInputStream(url.openStream());
                dis = new DataInputStream(bis);
            }
            // Skip the HEADER_SIZE : columnCount(int), rowCount(int),
            // origin(IlvCoordinate), tileWidth(double), tileHeight(double)
            try {
                // The stream is reopened at the start of the source on each call, so it must skip
                // forward to the offset entry of the tile.
                dis.skipBytes((int)POSITION);
                // Offsets count from the start of the file. No data block can begin at 0 because
                // the header sits there, so 0 marks a tile with no ids.
                long offset = dis.readLong();
                if (offset == 0L) {
                    // position empty or not yet assigned
                    if (fis != null)
                        fis.close();
                    bis.close();
                    dis.close();
                    return null;
                }
                // Reading the offset left the stream at POSITION + 8, so only the remaining
                // distance is skipped: for offset 296 and POSITION 112, that is 176 bytes.
                dis.skipBytes((int)(offset - (POSITION + 8)));
                info = new TilePositionInfo(dis);
            } finally {
                bis.close();
            }
            // close files
            if (fis != null)
                fis.close();
            bis.close();
            dis.close();
            dis = null;
            bis = null;
            fis = null;
        } else if (positions[col][row] == null) {
            return null;
        } else {
            info = positions[col][row];
        }
        // compact the array
        int size = info.getSize();
        int[] array = info.getArray();
        // An array built in memory has spare capacity left by doubling, so it is copied down to
        // size: 3 ids in a 10-slot array give a new 3-element array. When the lengths already
        // match, the held array itself is returned.
        if (size != array.length) {
            if (size == 0) {
                array = null;
            } else {
                int[] newarray = new int[size];
                System.arraycopy(array, 0, newarray, 0, size);
                array = newarray;
                newarray = null;
            }
        }
        info = null;
        return array;
    }

    /**
     * Works only on a grid built in memory. col and row must lie inside the grid, otherwise the
     * array access throws. An id added twice to a tile is stored twice.
     */
    public void add(int col, int row, int id) {
        if (positions == null)
            throw new UnsupportedOperationException("Read only spatial index");
        if (positions[col][row] == null) {
            positions[col][row] = new TilePositionInfo();
        }
        positions[col][row].add(id);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public IlvCoordinate getOrigin() {
        return origin;
    }

    public double getTileWidth() {
        return tileWidth;
    }

    public double getTileHeight() {
        return tileHeight;
    }

    public void write(DataOutput dos) throws IOException {
        //columnCount (int), rowCount(int), origin(IlvCoordinate), tileWidth (double),
        //tileHeight(double), positions (columnCount*rowCount elements)
        // [long offset, int count, count*int ids]
        final long HEADER_SIZE =
            4 * 2 /*colCount, rowCount*/
            + 8 * 4 /*origin, tileWidth, tileHeight*/;
        final long FIXEDELEMENT_SIZE = 8;
        // The first data block starts after the header and the whole offset table: with 4 columns
        // and 3 rows, it starts at 40 + 12*8 = 136.
        long position = HEADER_SIZE + columnCount * rowCount * FIXEDELEMENT_SIZE;
        dos.writeInt(columnCount);
        dos.writeInt(rowCount);
        dos.writeDouble(origin.x);
        dos.writeDouble(origin.y);
        dos.writeDouble(tileWidth);
        dos.writeDouble(tileHeight);
        for (int r=0; r<rowCount; r++) {
            for (int c=0; c<columnCount; c++) {
                if (positions[c][r] != null) {
                    // write position
                    int size = positions[c][r].getSize();
                    dos.writeLong(position);
                    // Each block takes 4 bytes for its count plus 4 per id, so a tile with 5 ids
                    // moves the next offset on by 24.
                    position += 4 /*count*/ + size * 4 /*size*/;
                } else {
                    dos.writeLong(0L);
                }

            }
        }
        // Blocks are written in the same row-major order used to compute the offsets, so each
        // offset points at its own block. Changing the order of only one of the two loops would
        // make the offsets point at the wrong data.
        for (int r=0; r<rowCount; r++) {
            for (int c=0; c<columnCount; c++) {
                if (positions[c][r] != null) {
                    positions[c][r].write(dos);
                }
            }
        }
    }

    public void save(String indexFileName) throws IOException {

        // The data stream is flushed before the file stream is closed, so bytes still in the
        // buffer reach the file.
        FileOutputStream fos = new FileOutputStream(indexFileName);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            write(dos);
            dos.flush();
        } finally {
            fos.close();
        }
        bos.close();
        dos.close();
        fos = null;
        bos = null;
        dos = null;
    }

    /**
     * A growable list of the ids for one tile. Its file form is the count followed by the ids.
     */
    static final class TilePositionInfo {
        private int[] ids;
        private int size;
        public TilePositionInfo() {
            size = 0;
            ids = new int[10];
        }

        /**
         * Add an id to the list of values
         * @param id the value
         */
        public void add(int id) {
            // Expand the array
            if (size + 1 >= ids.length) {
                // expand the table
                int[] oldtable = ids;
                // Capacity doubles when an add would fill the last slot. Starting from 10 slots,
                // the tenth id makes the array grow to 20, so at least one slot stays free after
                // each add.
                ids = new int[ids.length * 2];
                System.arraycopy(oldtable, 0, ids, 0, oldtable.length);
                oldtable = null;
            }
            ids[size] = id;
            size++;
        }

        /**
         * Get the number of values in the current array.
         * WARNING: the array returned by getArray() may be larger
         * than this number.
         * @return the number of values
         */
        public int getSize() {
            return size;
        }

        /**
         * Get the array holding the elements.
         * Warning: use the getSize() method instead of the array.length
         * @return the array.
         */
        public int[] getArray() {
            return ids;
        }

        public void write(DataOutput dos) throws IOException {
            // Only size ids are written and spare capacity is not, which matches the 4 + 4*size
            // bytes counted for the offsets in the outer write.
            dos.writeInt(size);
            for (int i=0; i < size; i++) {
                dos.writeInt(ids[i]);
            }
        }

        /**
         * Reads the count first and then that many ids. A count of zero or less reads no ids and
         * leaves the default 10 slots. For a count of 3000, the array grows from 1024 to 2048 to
         * 3000.
         */
        public TilePositionInfo(DataInput dis) throws IOException {
            size = dis.readInt();
            if (size > 0) {
                // The array grows with the values actually read, so that
                // a count larger than the file content cannot allocate
                // more memory than the data needs.
                ids = new int[Math.min(size, 1024)];
                for (int i=0; i < size; i++) {
                    if (i == ids.length) {
                        int[] oldtable = ids;
                        ids = new int[(int) Math.min((long) size,
                                                     2L * oldtable.length)];
                        System.arraycopy(oldtable, 0, ids, 0, oldtable.length);
                        oldtable = null;
                    }
                    ids[i] = dis.readInt();
                }
            } else {
                ids = new int[10];
            }
        }
    }
}
