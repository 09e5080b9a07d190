package ilog.views.maps.format.oracle;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.tiling.IlvTile;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Tile loader of an Oracle Spatial layer of the relational model
 * (tables <code>L_SDOLAYER</code>, <code>L_SDODIM</code>, <code>L_SDOGEOM</code>
 * and <code>L_SDOINDEX</code>). The tiles asked by the tile controller are
 * grouped by the layer's tile listener into one query on their SDO codes.
 */
public class IlvDefaultSDOTileLoader extends IlvSDOTileLoader {
    boolean loadAllowed = true;
    PreparedStatement tileStatement;
    int tilesPerQuery = 4;
    private String layerName;
    private double tileWidth;
    private double tileHeight;
    private int level = 1;
    private double xMin, yMin, xMax = 1, yMax = 1;

    /** Creates a loader of the layer <code>layerName</code> with the given tile size. */
    public IlvDefaultSDOTileLoader(IlvSDOConnection connection, String layerName,
                                   double tileWidth, double tileHeight) throws SQLException {
        super(connection);
        this.layerName = layerName;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        if (connection.getConnection() != null)
            readLayer(connection.getConnection());
    }

    /** Reads a loader from a stream. */
    public IlvDefaultSDOTileLoader(IlvInputStream in) throws IlvReadFileException {
        super(in);
        layerName = in.readString("layerName");
        tileWidth = in.readDouble("tileWidth");
        tileHeight = in.readDouble("tileHeight");
        tilesPerQuery = in.readInt("tilesPerQuery");
        try {
            if (getConnection().getConnection() != null)
                readLayer(getConnection().getConnection());
        } catch (SQLException e) {
            throw new IlvReadFileException(e.getMessage());
        }
    }

    @Override
    public void connectionRestored() throws SQLException {
        super.connectionRestored();
        readLayer(getConnection().getConnection());
    }

    // reads the extent of the layer and its tiling level
    private void readLayer(Connection con) throws SQLException {
        PreparedStatement st = con.prepareStatement(
            "select sdo_lb, sdo_ub from " + layerName + "_SDODIM order by sdo_dimnum");
        ResultSet rs;
        try {
            rs = st.executeQuery();
            if (rs.next()) {
                xMin = rs.getDouble(1);
                xMax = rs.getDouble(2);
            }
            if (rs.next()) {
                yMin = Math.min(rs.getDouble(1), rs.getDouble(2));
                yMax = Math.max(rs.getDouble(1), rs.getDouble(2));
            }
        } finally {
            st.close();
        }
        st = con.prepareStatement("select sdo_level from " + layerName + "_SDOLAYER");
        try {
            rs = st.executeQuery();
            if (rs.next())
                level = Math.max(1, rs.getInt(1));
        } finally {
            st.close();
        }
    }

    /** Prepares the query of the geometries of <code>tilesPerQuery</code> tile codes. */
    void prepareTileStatement() throws SQLException {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < tilesPerQuery; i++)
            codes.append(i == 0 ? "HEXTORAW(?)" : ", HEXTORAW(?)");
        String sql = "select * from " + layerName + "_SDOGEOM where sdo_gid in"
            + " (select sdo_gid from " + layerName + "_SDOINDEX where sdo_code in (" + codes
            + ")) order by sdo_gid, sdo_eseq, sdo_seq";
        if (IlvSDOUtil.SQLTracesEnabled())
            System.out.println("IlvSDOTrace> preparing " + sql);
        tileStatement = getConnection().getConnection().prepareStatement(sql);
    }

    /**
     * Returns the quadtree code, in hexadecimal, of the cell of the layer's
     * tiling level that holds the center of the tile: two bits a level,
     * x then y, high half = 1.
     */
    String getSDOCode(IlvTile tile) {
        IlvRect r = new IlvRect();
        tile.boundingBox(r);
        double x = r.x + r.width / 2, y = r.y + r.height / 2;
        double x0 = xMin, x1 = xMax, y0 = yMin, y1 = yMax;
        StringBuilder bits = new StringBuilder();
        for (int i = 0; i < level; i++) {
            double xm = (x0 + x1) / 2, ym = (y0 + y1) / 2;
            boolean right = x >= xm, top = y >= ym;
            bits.append(right ? '1' : '0').append(top ? '1' : '0');
            if (right) x0 = xm; else x1 = xm;
            if (top) y0 = ym; else y1 = ym;
        }
        while (bits.length() % 8 != 0)
            bits.append('0');
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bits.length(); i += 4)
            hex.append(Integer.toHexString(Integer.parseInt(bits.substring(i, i + 4), 2)));
        return hex.toString().toUpperCase();
    }

    @Override
    public IlvRect getTileOrigin() throws SQLException {
        return new IlvRect((float) xMin, (float) yMin, (float) tileWidth, (float) tileHeight);
    }

    @Override
    public ResultSet getResultSet(IlvTile tile) throws SQLException {
        if (tileStatement == null)
            prepareTileStatement();
        return tileStatement.executeQuery();
    }

    @Override
    public IlvRect getSize() throws SQLException {
        return new IlvRect((float) xMin, (float) yMin, (float) (xMax - xMin),
                           (float) (yMax - yMin));
    }

    /** Loads the features of the pending tile codes into <code>tile</code>. */
    @Override
    public void load(IlvTile tile) throws Exception {
        if (!loadAllowed)
            return;
        IlvFeatureRenderer renderer = ((IlvSDOLayer) tile.getController().getLayer())
            .getFeatureRenderer();
        IlvSDOFeatureIterator it = new IlvSDOFeatureIterator(getResultSet(tile));
        try {
            for (IlvMapFeature f = it.getNextFeature(); f != null; f = it.getNextFeature()) {
                if (f.getId() != null && tile.getObject(f.getId()) != null)
                    continue;
                IlvGraphic g = renderer.makeGraphic(f, null);
                if (g != null)
                    tile.addObject(g, f.getId());
            }
        } finally {
            it.dispose();
        }
        tile.loadComplete();
    }

    @Override
    public void write(IlvOutputStream out) throws IOException {
        super.write(out);
        out.write("layerName", layerName);
        out.write("tileWidth", tileWidth);
        out.write("tileHeight", tileHeight);
        out.write("tilesPerQuery", tilesPerQuery);
    }
}
