/*
 * Stores map features in the tables of an Oracle SDO layer through two prepared PL/SQL calls.
 * SDO_GEOM.INIT_ELEMENT allocates an element sequence number for the current geometry id, and
 * SDO_GEOM.ADD_NODES appends up to 125 coordinate pairs to that element. One constructor attaches
 * to an existing layer; the other first creates the _SDOLAYER, _SDODIM and _SDOGEOM tables and
 * fills the dimension and layer rows, and both constructors prepare the two statements last.
 * writeFeature splits each geometry into elements of type 1 (point), 2 (line) or 3 (polygon ring)
 * under one shared id, which then advances by one. Only writeFeatureIterator and populateIndexes
 * commit; populateIndexes also builds the _SDOINDEX table when it is absent.
 */
package ilog.views.maps.format.oracle;

import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapMultiArea;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.internalutil.QueryHandler;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * IlvSDOWriter is a low-level writer that stores map features in the
 * tables of an Oracle SDO layer.
 */
public class IlvSDOWriter {
    /**
     * SDO_GID given to every element of the next feature written; writeFeature increments it once
     * per feature, not once per element.
     */
    private int geometryId = 0;
    /**
     * Prefix of every SDO table name, and the layer argument spliced into the PL/SQL calls and
     * dictionary queries.
     */
    private String layerName = "";
    /**
     * Compared with the owner column of the SYS dictionary views in countGeometryColumns and
     * populateIndexes.
     */
    private String ownerName = "";
    private QueryHandler queryHandler = null;
    /**
     * Reused for every element: parameter 1 is the INTEGER out value (the element sequence) and
     * parameter 2 is the geometry id.
     */
    private CallableStatement initElementStatement = null;
    /**
     * Parameters 1 to 3 take gid, eseq and etype, and parameters 4 to 253 take 125 x,y pairs; the
     * write methods bind every one of them, using null for unused slots, before each execute.
     */
    private CallableStatement addNodesStatement = null;

    // ---------------------------------------------------------------------------
    /*!
    * Writes into an existing Oracle layer.
    * This constructor is used to modify a pre-existing layer. It is assumed
    * that the correct SDO tables exist.
    * @param connection The JDBC connection holding the database connection.
    * @param layerName The name of the layer.
    * @param id The starting id of the next feature to insert.
    * @param owner The Oracle system name.
    */
    public IlvSDOWriter(Connection connection, String layerName, int id,
                        String owner) throws SQLException {
        // No tables are created here. The owner is upper-cased with a fixed locale so the result
        // does not depend on the default locale, and it must not be null.
        queryHandler = new QueryHandler(connection);
        this.geometryId = id;
        this.layerName = layerName;
        this.ownerName = owner.toUpperCase(Locale.US);
        prepareStatements();
    }
    // ---------------------------------------------------------------------------
    /**
     * Creates the required SDO tables of a new Oracle layer.
     *
     * @param connection The JDBC connection holding the database connection.
     * @param layerName The name of the layer.
     * @param dimensions The number of coordinate pairs per row of the
     *                   geometry table.
     * @param minimum The minimum coordinates.
     * @param maximum The maximum coordinates.
     */
    public IlvSDOWriter(Connection connection, String layerName,
                        int dimensions, IlvCoordinate minimum,
                        IlvCoordinate maximum) throws SQLException {
        if (connection == null) {
            throw new IllegalArgumentException(
                    "The connection parameter is not connected.");
        }
        queryHandler = new QueryHandler(connection);
        // Ids of a newly created layer start at 1.
        geometryId = 1;
        this.layerName = layerName;

        // Figure out the oracle system name
        ResultSet rset = executeQuery("SELECT USERNAME FROM USER_USERS");
        rset.next();
        ownerName = rset.getString(1);
        rset.close();

        // Tables and their dimension and layer rows are created before the two statements are
        // prepared.
        createTables(dimensions, minimum, maximum);
        prepareStatements();
    }

    // ---------------------------------------------------------------------------
    private void prepareStatements() throws SQLException {
        // Build the prepared statements
        initElementStatement = queryHandler.prepareStoredProcedure(
	    "begin "
	    + " ? := SDO_GEOM.INIT_ELEMENT("
	    + "'" + layerName + "', ?); end;");

        // 124 pairs of placeholders plus a final pair make 250 coordinate parameters, so each
        // ADD_NODES call holds 125 points after the three leading gid, eseq and etype parameters.
        StringBuffer paramsBuf = new StringBuffer(1024);
        for (int i = 0; i < 124; i++) paramsBuf.append("?, ?, ");
        paramsBuf.append("?, ?");
        addNodesStatement = queryHandler.prepareStoredProcedure(
            "begin "
	    + " SDO_GEOM.ADD_NODES("
	    + "'" + layerName + "', ?, ?, ?, "
	    + paramsBuf.toString() + "); end;");
    }
    // ---------------------------------------------------------------------------

    public String getOwnerName() {
        return ownerName;
    }

    public String getLayerName() {
        return layerName;
    }

    public java.sql.Connection getConnection() {
        return queryHandler.getConnection();
    }

    private void insertLayerEntry(int dimensions) throws SQLException {
        // Counts the coordinate columns of _SDOGEOM, so the geometry table must already exist.
        final int ordCnt = countGeometryColumns();
        ResultSet rset = null;

        // Deleting first keeps the layer table at one row, so a later call, such as the one from
        // populateIndexes, replaces the earlier entry.
        executeQuery("delete from " + layerName + "_SDOLAYER").close();

        // The row holds sdo_ordcnt, then the given value in sdo_level, then a null sdo_numtiles.
        executeQuery("begin\n"
                     + "\tinsert into "
                     + layerName
                     + "_SDOLAYER values ("
                     + ordCnt
                     + ", "
                     + dimensions
                     + ", NULL);\nend ;\n").close();
        commit();
    }

    private void insertDimensions(IlvCoordinate minimum,
                                  IlvCoordinate maximum) throws SQLException {
        // Row 1 describes the X axis from minimum.x to maximum.x with a tolerance of 0.00005; row
        // 2 names the Y axis with the same tolerance.
        executeQuery("insert into "
                     + layerName
                     + "_SDODIM values ("
                     + "1, "
                     + minimum.x
                     + ", "
                     + maximum.x
                     + ", 0.00005, 'X')\n").close();
        ResultSet rset = executeQuery("insert into "
                     + layerName
                     + "_SDODIM values ("
                     + "2, "
                     + maximum.y
                     + ", "
                     + minimum.y
                     + ", 0.00005, 'Y')\n");
        commit();
        rset.close();
    }

    private void writeLineString(IlvMapLineString lineString)
    throws SQLException {
        // A line string is stored as a single element of type 2.
        final int  gtype = 0;
        writeLinePoints(gtype + 2, lineString);
    }

    private void writePolygon(IlvMapPolygon polygon) throws SQLException {
        final int  gtype = 0;
        // Each ring, exterior first, becomes its own element of type 3 under the same geometry id.
        int etype = gtype + 3;
        final int rings = polygon.getInteriorRingCount();
        IlvMapLineString ipatch = (IlvMapLineString)
                                  polygon.getExteriorRing().getOutline();

        // k counts the interior rings written. With 2 interior rings the loop writes the exterior,
        // then rings 0 and 1, and breaks when k reaches 2; a null interior outline also ends it.
        // Every outline must be an IlvMapLineString or the cast fails.
        int k = -1;
        do {
            writeLinePoints(etype, ipatch);
            if (++k >= rings) {
                break;
            }
            ipatch = (IlvMapLineString)
                     polygon.getInteriorRing(k).getOutline();
        } while (ipatch != null);
    }

    private void writePoint(IlvMapPoint point) throws SQLException {
        writeSinglePoint(point.getPoint());
    }

    private void writeSinglePoint(IlvCoordinate point) throws SQLException {
        // A point is one element of type 1 holding a single node.
        initElementStatement.registerOutParameter(1, java.sql.Types.INTEGER);
        initElementStatement.setInt(2, geometryId);
        initElementStatement.execute();
        final int eseq = initElementStatement.getInt(1);

        addNodesStatement.setInt(1, geometryId);
        addNodesStatement.setInt(2, eseq);
        addNodesStatement.setInt(3, 1);

        // Set the coordinates
        int count = 6;	// Start at 6
        // The point fills parameters 4 and 5, and the loop binds null to the remaining 124 pairs,
        // parameters 6 through 253, so every placeholder is set.
        addNodesStatement.setDouble(4, point.x);
        addNodesStatement.setDouble(5, point.y);

        // Fill the unused node parameters with nulls
        for (int i = 2; i <= 125; i++) {
            addNodesStatement.setNull(count, java.sql.Types.DOUBLE);
            addNodesStatement.setNull(count + 1, java.sql.Types.DOUBLE);
            count += 2;
        }
        addNodesStatement.execute();
    }

    private void writeLinePoints(int etype, IlvMapLineString lineString)
    throws SQLException {
        // Each ADD_NODES call carries at most 125 points; longer lines are sent in several calls
        // on the same element.
        int nCnt = lineString.getPointCount();
        initElementStatement.registerOutParameter(1, java.sql.Types.INTEGER);
        initElementStatement.setInt(2, geometryId);
        initElementStatement.execute();
        final int eseq = initElementStatement.getInt(1);

        addNodesStatement.setInt(1, geometryId);
        addNodesStatement.setInt(2, eseq);
        addNodesStatement.setInt(3, etype);

        // Set the coordinates
        int count = 4;	// Start at 4
        int j = 0;
        // Every 125th point fills parameter 253, so the batch is executed and binding restarts at
        // parameter 4, with the three leading parameters bound again.
        for (j = 1; j <= nCnt; j++) {
            IlvCoordinate point = lineString.getPoint(j - 1);
            addNodesStatement.setDouble(count, point.x);
            addNodesStatement.setDouble(count + 1, point.y);
            count += 2;
            if (j % 125 == 0) {
                addNodesStatement.execute();
                addNodesStatement.setInt(1, geometryId);
                addNodesStatement.setInt(2, eseq);
                addNodesStatement.setInt(3, etype);
                count = 4;
            }
        }
        // Do 1 final insert_value
        if (nCnt == 0 || nCnt % 125 != 0) {
            for (int i = nCnt % 125 + 1; i <= 125; i++) {
                addNodesStatement.setNull(count, java.sql.Types.DOUBLE);
                addNodesStatement.setNull(count + 1, java.sql.Types.DOUBLE);
                count += 2;
            }
            addNodesStatement.execute();
        }
    }

    /*!
     * Writes the given feature.
     * This method does not commit the changes.
     * @param feature The feature to write.
     */
    public void writeFeature(IlvMapFeature feature) throws Exception {
        // Every part of a multi-geometry shares the current geometry id and gets its own elements.
        // Any other geometry type throws before anything is written and without advancing the id.
        final IlvMapGeometry shape = feature.getGeometry();
        if (shape instanceof IlvMapPoint) {
            writePoint((IlvMapPoint)shape);
        } else if (shape instanceof IlvMapLineString) {
            writeLineString((IlvMapLineString)shape);
        } else if (shape instanceof IlvMapPolygon) {
            writePolygon((IlvMapPolygon)shape);
        } else if (shape instanceof IlvMapMultiPoint) {
            IlvMapMultiPoint points = (IlvMapMultiPoint)shape;
            for (int i = 0; i < points.getPointCount(); i++) {
                writeSinglePoint(points.getPoint(i));
            }
        } else if (shape instanceof IlvMapMultiCurve) {
            IlvMapMultiCurve multicurve = (IlvMapMultiCurve)shape;
            for (int i = 0; i < multicurve.getCardinal(); i++) {
                writeLineString((IlvMapLineString)multicurve.getCurve(i));
            }
        } else if (shape instanceof IlvMapMultiArea) {
            IlvMapMultiArea multipolygon = (IlvMapMultiArea)shape;
            for (int i = 0; i < multipolygon.getCardinal(); i++) {
                writePolygon((IlvMapPolygon)multipolygon.getArea(i));
            }
        } else {
            throw new IlvMapFormatException("Can't save " +
                                            shape.getClass().getName() +
                                            " geometries. " +
                                            "Only Points, LineStrings " +
                                            "and Polygons are supported");
        }

        // Runs only after every part has been written; an exception from a write leaves the id
        // unchanged.
        geometryId++;
    }

    /**
     * Writes all features provided by the feature iterator and commits them.
     * The feature iterator has to be closed after.
     * The method is equivalent to calling <code>writeFeature</code> for each
     * feature accessed by calling <code>getNextFeature</code> on the feature
     * iterator.
     * @param fi The feature iterator to write.
     */
    public int writeFeatureIterator(IlvMapFeatureIterator fi) throws Exception {
        // A null iterator writes nothing and commits nothing.
        if (fi == null) {
            return 0;
        }
        int featureNb = 0;
        IlvMapFeature mapFeature = fi.getNextFeature();
        while (mapFeature != null){
            writeFeature(mapFeature);
            featureNb++;
            mapFeature = fi.getNextFeature();
        }
        // One commit covers all the features; if a write throws, the features written before it
        // are left uncommitted.
        commit();
        return featureNb;
    }

    /*!
    * Creates the indexing table of the layer, with raw columns sized from
    * the SDO code size.
    */
    private void createIndexTable() throws SQLException {
        // The code size reported for the layer, plus one, sizes all four RAW columns; a code size
        // of 8 gives RAW(9).
        final String codeSizeSql = "select SDO_ADMIN.SDO_CODE_SIZE('" +
                                   layerName + "') from dual\n";
        int codeSize = 0;

        ResultSet rset = executeQuery(codeSizeSql);
        rset.next();
        codeSize = rset.getInt(1) + 1;
        rset.close();

        final String sindexSql = "create table "
                                 + layerName
                                 + "_SDOINDEX\n(\n"
                                 + "sdo_gid   NUMBER(10),\n"
                                 + "sdo_groupcode   RAW("
                                 + codeSize
                                 + "),\n"
                                 + "sdo_code   RAW("
                                 + codeSize
                                 + "),\n"
                                 + "sdo_maxcode   RAW("
                                 + codeSize
                                 + "),\n"
                                 + "sdo_meta   RAW("
                                 + codeSize
                                 + ")\n"
                                 + ")";
        executeQuery(sindexSql).close();
    }
    // ---------------------------------------------------------------------------
    private void createTables(int dimensions, IlvCoordinate minimum,
                              IlvCoordinate maximum) throws SQLException {
        String geomSql = "";

        final String sqlLayer = "create table "
                                + layerName
                                + "_SDOLAYER\n"
                                + "(\n"
                                + "sdo_ordcnt   NUMBER(4),\n"
                                + "sdo_level    NUMBER(4),\n"
                                + "sdo_numtiles    NUMBER\n)";
        executeQuery(sqlLayer).close();

        final String sqlDim = "create table "
                              + layerName
                              + "_SDODIM\n(\n"
                              + "sdo_dimnum   NUMBER(4),\n"
                              + "sdo_lb   NUMBER,\n"
                              + "sdo_ub   NUMBER,\n"
                              + "sdo_tolerance NUMBER(10,10),\n"
                              + "sdo_dimname   VARCHAR2(10)\n)\n";
        executeQuery(sqlDim).close();

        String optionalCols = "";
        // For dimensions = 3 this adds SDO_X1, SDO_Y1, SDO_X2 and SDO_Y2, and the statement ends
        // with SDO_X3 and SDO_Y3, so the table has 4 reference columns and 6 coordinate columns.
        for (int i = 1; i < dimensions; i++) {
            optionalCols = optionalCols
                           + "SDO_X" + i + "     NUMBER,\nSDO_Y" + i
                           + "     NUMBER,\n";
        }
        geomSql = "create table "
                  + layerName
                  + "_SDOGEOM\n"
                  + "(\n"
                  + "sdo_gid    NUMBER(10),\n"
                  + "sdo_eseq   NUMBER(10),\n"
                  + "sdo_etype  NUMBER(4),\n"
                  + "sdo_seq    NUMBER(10),\n"
                  + optionalCols
                  + "SDO_X" + dimensions + "     NUMBER,\nSDO_Y"
                  + dimensions + "     NUMBER\n)";

        executeQuery(geomSql).close();

        // Indexes SDO_GID, the column that all elements of one feature share.
        final String sqlIndex = "create index "
                                + layerName
                                + "_INDEX on "
                                + layerName
                                + "_SDOGEOM"
                                + " (SDO_GID)\n";
        executeQuery(sqlIndex).close();

        // Must follow the creation of _SDOGEOM because insertLayerEntry counts its columns; level
        // 0 is stored until populateIndexes rewrites the row.
        insertDimensions(minimum, maximum);
        insertLayerEntry(0);
    }

    /*!
    * Populates the indexes of the Oracle SDO layer.
    */
    public void populateIndexes(int indexingLevel) throws SQLException {
        // must already be an entry in the SDOLayer table for indexing to work
        ResultSet rset = null;

        // Looks in the dictionary for an _SDOINDEX table owned by ownerName; a count of 0 means it
        // must be created.
        final String sqlCountIndex = "select count(*) from SYS.ALL_OBJECTS\n"
                                     + "\twhere (object_name = '"
                                     + layerName
                                     + "_SDOINDEX"
                                     + "' and\n\t\tobject_type = 'TABLE' and\n"
                                     + "\t\towner = '"
                                     + ownerName
                                     + "')\n";
        rset = executeQuery(sqlCountIndex);

        rset.next();
        final int indexCount = rset.getInt(1);
        rset.close();
        if (indexCount == 0) {
            createIndexTable();
        }

        // Replaces the layer row with the requested level before populate_index runs.
        insertLayerEntry(indexingLevel);

        final String sqlIndexPopulate = "begin\n"
                                        + "\tsdo_admin.populate_index('"
                                        + layerName
                                        + "');\nend;\n";
        executeQuery(sqlIndexPopulate).close();
        commit();
    }
    // ---------------------------------------------------------------------------
    /*!
    * Returns the number of columns that contain geometry information
    * @return The number of columns that contain geometry information
    * @exception SQLException
    */
    private int countGeometryColumns() throws SQLException {
        try {
            final String sqlColSelect = "select count(*) from SYS.ALL_TAB_COLUMNS"
                                        + "\n"
                                        + "\twhere (table_name = '"
                                        + layerName
                                        + "_SDOGEOM"
                                        + "' and owner = '"
                                        + ownerName
                                        + "')\n";

            final ResultSet rset = executeQuery(sqlColSelect);
            rset.next();
            // Subtracts the four reference columns sdo_gid, sdo_eseq, sdo_etype and sdo_seq; with
            // dimensions 2 the table has 8 columns, which gives 4.
            final int returnCount = rset.getInt(1) - 4;
            // First 4 columns are the reference
            rset.close();
            return returnCount;
        } catch (SQLException e) {
            throw(e);
        }
    }
    // ---------------------------------------------------------------------------
    final ResultSet executeQuery(String sql) throws SQLException {
        // Every statement here, including DDL and PL/SQL blocks, goes through
        // QueryHandler.executeQuery, and the callers close the returned result set.
        return queryHandler.executeQuery(sql);
    }
    // ---------------------------------------------------------------------------

    final void commit() throws SQLException {
        queryHandler.commit();
    }

}
