/*
 * Static helpers that run Oracle Spatial queries over JDBC, some through QueryHandler and some
 * through prepared statements. Most methods call IsUsing816 first. Its answer decides between a
 * per-schema SDO_GEOM_METADATA table and the USER_/ALL_SDO_GEOM_METADATA views, and between two
 * sets of element codes. Qualified names of the form OWNER.TABLE are split by getSchemaPrefix and
 * getUnqualifiedName; when there is no prefix, the connection user becomes the owner. Coordinate
 * systems looked up by SRID are built from WKT and kept in a shared static cache. getCS only reads
 * that cache, so findCoordinateSystem must have run for an SRID before getCS can return anything
 * but null.
 */
package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.IlvRect;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.format.IlvMapFormatException;
import ilog.views.maps.format.oracle.IlvSDOConnection;
import ilog.views.maps.format.oracle.IlvSDOException;
import ilog.views.maps.internalutil.QueryHandler;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.wkt.IlvWKTCoordinateSystemFactory;
import ilog.views.maps.srs.wkt.IlvWKTDatumFactory;
import ilog.views.maps.srs.wkt.IlvWKTProjectionFactory;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * <code>IlvObjectSDOUtil</code> is a utility class for the support of the
 * Oracle Spatial object model data format. It sits on top of the
 * <code>QueryHandler</code> class.
 */

public class IlvObjectSDOUtil {
    /**
     * Maps Long SRID values to coordinate systems. Only createCoordinateSystem writes it and only
     * getCS reads it; it is a plain HashMap shared by every caller.
     */
    static HashMap coordinateSystemCache = new HashMap(16);
    /**
     * Created lazily the first time either createCoordinateSystem or getCS runs.
     */
    static IlvWKTCoordinateSystemFactory wktCoordinateSystemFactory = null;

    private IlvObjectSDOUtil() {
    }

    /**
     * Parses the product version string: it takes the ten characters that start eight past
     * "Release" (the word plus one space) and splits them on dots. For example, "Release 8.1.7.0.0
     * - Production" gives "8.1.7.0.0 ", so major 8, minor 1, patch 7, and the result is true. Any
     * exception during parsing also returns true, so versions that cannot be read are treated as
     * 8.1.6 or later.
     */
    public static final boolean IsUsing816(Connection conn) throws SQLException {
	try {
	    String str = conn.getMetaData().getDatabaseProductVersion();
	    int index = str.indexOf("Release");
	    String version = str.substring(index + 8, index + 18);
	    version.trim();
	    StringTokenizer st = new StringTokenizer(version, ".");
	    String major = st.nextToken();
	    String minor = st.nextToken();
	    String patch = st.nextToken();
	    int major1 = Integer.parseInt(major);
	    int minor1 = Integer.parseInt(minor);
	    int patch1 = Integer.parseInt(patch);
	    boolean is816 = false;
	    // The version counts as recent when major is above 8, or when major, minor and patch are
	    // at least 8, 1 and 6 respectively.
	    if ((major1 >= 8 && minor1 >= 1 && patch1 >= 6) || major1 > 8)
		is816 = true;
	    return is816;
	}
	catch (Exception e) {
	    return true;
	}
    }

    /**
     * Builds an sdo_filter window query from the two corners and returns its open ResultSet, which
     * the caller must close. The ordinates are written as xmin, ymax, xmax, ymin in that order.
     */
    public static final ResultSet GetRequestFromRect(Connection conn,
						     String tableName,
						     String geometryColumName,
						     IlvCoordinate lowerLeft,
						     IlvCoordinate upperRight)
	throws SQLException {
	QueryHandler query = new QueryHandler(conn);

	// The unqualified table name prefixes the geometry column inside sdo_filter, so "SCOTT.ROADS"
	// yields ROADS.GEOM as the filter column.
	String outputTable = getUnqualifiedName(new String(tableName));

	// Different SDO_GEOMETRY type and element codes are used before and after 8.1.6.
	int elem_type = 3;
	int etype = 3;
	if (IlvObjectSDOUtil.IsUsing816(conn)){
	    elem_type = 2003;
	    etype = 1003;
	}
	double xmin = lowerLeft.x;
	double ymin = lowerLeft.y;
	double xmax = upperRight.x;
	double ymax = upperRight.y;
	// Stays the literal text NULL, spliced into the SQL, when the metadata has no row for the
	// layer or its SRID is 0.
	String srid = "NULL";
	PreparedStatement sridStmt = prepare(conn,
					     "select srid from all_sdo_geom_metadata where table_name=? and column_name=?\n",
					     new String[] {tableName, geometryColumName});
	ResultSet rs = sridStmt.executeQuery();
	if(rs.next() && rs.getInt(1) != 0)
	    srid = ""+rs.getInt(1);
	rs.close();
	sridStmt.close();

	ResultSet result = query.executeQuery
	    ("select * from " + tableName +
	       " where mdsys.sdo_filter(" + outputTable + "." + geometryColumName + ", " +
	       "mdsys.sdo_geometry(" + elem_type + ","+srid+ ",NULL,\n" +
	       "mdsys.sdo_elem_info_array(" +
	       "1," + etype + "," + "3" + "),\n" +
	       "mdsys.sdo_ordinate_array(" +
	       xmin + "," + ymax + "," + xmax + "," + ymin + ")), " +
	       "'querytype=window') = 'TRUE'\n");
	return result;
    }


    /**
     * Returns count(*) of the table. If the query yields no row, it throws an SQLException that
     * names the table, after disposing the handler and closing the result.
     */
    public static int	GetGeometriesCount	(Connection conn,
						 java.lang.String tableName) throws SQLException
    {
        QueryHandler query = new QueryHandler(conn);
	ResultSet result = query.executeQuery("select count(*) from " + tableName);

	int count = 0;
	if(result.next()){
	    count = result.getInt(1);
	}else{
	    query.dispose();
	    query = null;
	    result.close();
	    throw new SQLException("Table " + tableName + " does not exist.");
	}

	query.dispose();
	query = null;
	result.close();
	return count;

    }

    /**
     * Lists one name per metadata row. It runs two passes: a count query to size the array, then a
     * select that fills it. Before 8.1.6, tableName is used as the owner of SDO_GEOM_METADATA;
     * from 8.1.6 on it only feeds the existence check and readLayerMetaData. It returns null when
     * the metadata table is missing or the count gives no row. If withGeometryColumns is false, a
     * table with several geometry columns appears more than once.
     */
    public static final String[] GetAllLayers(Connection conn,
					      String tableName,
					      boolean withGeometryColumns)
	throws SQLException {
	QueryHandler query = new QueryHandler(conn);

	if(!CheckMetadataTableExistence(conn, tableName))
	    return null;

	boolean is816 = IsUsing816(conn);
	ResultSet result = null;

	// We get the number of rows in the MetaData table
	if (!is816){
	    result = query.executeQuery("select count(*) from " + tableName + ".SDO_GEOM_METADATA\n");
	}else{
	    result = query.executeQuery("select count(*) from USER_SDO_GEOM_METADATA\n");
	}

	int count = 0;
	if(result.next()){
	    count = result.getInt(1);
	}else{
	    query.dispose();
	    query = null;
	    result.close();
	    return null;
	}
	if (result != null)
	    result.close();
	result = null;
     	// Sized from the first query so that the second loop fills one slot per row read.
     	String[] layerNameList = new String[count];


	if (!is816){
	    result = query.executeQuery("select * from " + tableName + ".SDO_GEOM_METADATA\n");
	}else{
	    result = query.executeQuery("select * from USER_SDO_GEOM_METADATA\n");
	}

	int idx = 0;
	while(result.next()){
	    // we read the i'th row
	    IlvObjectSDOLayerMetaData mdt = readLayerMetaData(tableName, result);
	    if(withGeometryColumns)
		layerNameList[idx] = (mdt.getTableName() + "." + mdt.getGeometryColumnName());
	    else
		layerNameList[idx] = mdt.getTableName();
            idx++;
	}
	if (result != null)
	    result.close();
	result = null;
	query.dispose();
	query = null;
	return layerNameList;
    }

    /**
     * Uppercases both names with Locale.US before comparing them against the ALL_OBJECTS
     * dictionary. For example, "scott.roads" checks object ROADS owned by SCOTT, and a bare
     * "roads" checks it under the connection user. Any object with that name counts, and the
     * statement is closed in every case.
     */
    public static final boolean CheckTableExistence(IlvSDOConnection connection, String tableName)
	throws SQLException {

	String schemaName = getSchemaPrefix(tableName);
	if (schemaName == null)
	    schemaName = connection.getUser();
	String tblName = getUnqualifiedName(tableName);
	PreparedStatement stmt = prepare(connection.getConnection(),
					 "select count(*) from SYS.ALL_OBJECTS\n" +
					 "where (object_name = ? and owner = ?)\n",
					 new String[] {tblName.toUpperCase(Locale.US), schemaName.toUpperCase(Locale.US)});
	ResultSet result = null;

	boolean exists = false;
	try {
	    result = stmt.executeQuery();
	    if(result.next() && (result.getInt(1) != 0))
		exists = true;
	    if (result != null)
		result.close();
	    result = null;
	} finally {
	    stmt.close();
	}
	return exists;
    }

    /**
     * True only when the table exists, the metadata table exists for the owner, and at least one
     * metadata row names the table. From 8.1.6 on, the lookup goes through USER_SDO_GEOM_METADATA
     * whatever owner prefix the name carries.
     */
    public static final boolean CheckLayerExistence(IlvSDOConnection connection, String tableName)
	throws SQLException {

	String schemaName = getSchemaPrefix(tableName);
	if (schemaName == null)
	    schemaName = connection.getUser();
	String tblName = getUnqualifiedName(tableName);
	Connection conn = connection.getConnection();
	if(!CheckTableExistence(connection, tableName) ||
	   !CheckMetadataTableExistence(connection.getConnection(), schemaName))
	    return false;

	PreparedStatement stmt = null;
	ResultSet result = null;
	if (!IsUsing816(connection.getConnection())){
	    stmt = conn.prepareStatement("select * from " + schemaName.toUpperCase(Locale.US) + ".SDO_GEOM_METADATA" +
					 " where TABLE_NAME = ?\n");
	}else{
	    stmt = conn.prepareStatement("select * from USER_SDO_GEOM_METADATA" +
					 " where TABLE_NAME = ?\n");
	}
	boolean exists = false;
	try {
	    stmt.setString(1, tblName.toUpperCase(Locale.US));
	    result = stmt.executeQuery();
	    if(result.next())
		exists = true;
	    if (result != null)
		result.close();
	    result = null;
	} finally {
	    stmt.close();
	}
	return exists;
    }


    /**
     * Deletes the layer's metadata rows first, when a metadata table exists, and then drops
     * OWNER.TABLE and commits through the QueryHandler. The handler is disposed even if the drop
     * fails.
     */
    public static final void DropLayer(IlvSDOConnection connection, String tableName)
	throws SQLException {
	String schemaName = getSchemaPrefix(tableName);
	if (schemaName == null)
	    schemaName = connection.getUser();
	String tblName = getUnqualifiedName(tableName);
	Connection conn = connection.getConnection();

	QueryHandler query = new QueryHandler(conn);
	// If the metadata table exists, remove the layer's metadata entry
	ResultSet result = null;
	if (CheckMetadataTableExistence(connection.getConnection(), schemaName)){
	    PreparedStatement stmt = null;
	    if (!IsUsing816(connection.getConnection())){
		stmt = conn.prepareStatement("delete from " + schemaName.toUpperCase(Locale.US) +
					".SDO_GEOM_METADATA\n" +
					" where TABLE_NAME = ?\n");
	    }else{
		stmt = conn.prepareStatement("delete from USER_SDO_GEOM_METADATA where TABLE_NAME = ?\n");
	}
	try {
	    stmt.setString(1, tblName.toUpperCase(Locale.US));
	    stmt.executeUpdate();
	} finally {
	    stmt.close();
	}
	}
	try {
	    result = query.executeQuery("drop table " + schemaName.toUpperCase(Locale.US) + "." + tblName.toUpperCase(Locale.US) + "\n");

	    query.commit();
	} finally {
	    query.dispose();
	}
	result.close();
	result = null;
    }

    /**
     * From 8.1.6 on this always returns true without querying. Otherwise it looks for an
     * SDO_GEOM_METADATA object owned by tableName, which is used as a schema name here. A null
     * tableName matches any owner through like '%'.
     */
    public static final boolean CheckMetadataTableExistence(Connection connection, String tableName)
	throws SQLException {
	QueryHandler query = new QueryHandler(connection);

	if (IlvObjectSDOUtil.IsUsing816(connection))
	    return true;

	String schemaName = null;
	if(tableName != null)
	    schemaName = new String(tableName);

	String query1 = "select * from SYS.ALL_OBJECTS\n" +
	    "where (object_name = 'SDO_GEOM_METADATA' and owner ";
	if(schemaName != null)
	    query1 += " = ?)\n";
	else
	    query1 += " like '%')\n";

	PreparedStatement stmt = connection.prepareStatement(query1);
	try {
	    if(schemaName != null)
		stmt.setString(1, schemaName.toUpperCase(Locale.US));
	    ResultSet result = stmt.executeQuery();

	    if(!result.next()){
		query.dispose();
		query = null;
		result.close();
		result = null;
		return false;
	    }else{
		query.dispose();
		query = null;
		result.close();
		result = null;
		return true;
	    }
	} finally {
	    stmt.close();
	}
    }



    /**
     * Returns the layer's bounding box with y negated, so the rectangle's top edge is -maxy. A
     * geometry column whose name starts with GEORASTER always uses the metadata path, even if
     * useSDOTuneExtent is true.
     */
    public static final IlvRect GetLayerExtent(Connection conn,
					       String tableName,
					       String geometryColumns,
					       String xName,
					       String yName,
					       boolean useSDOTuneExtent) throws SQLException {
	IlvRect r = new IlvRect();



	if(geometryColumns.startsWith("GEORASTER"))
	    useSDOTuneExtent = false;

	// We use the sdo_tune.extent_of Oracle function to compute
	// the bounding box of the table. Otherwise, the settings
	// from the MD Tables are used.

	if(useSDOTuneExtent){

	    QueryHandler query = new QueryHandler(conn);
	    // SDO_TUNE.EXTENT_OF computes the extent from the data. A null geometry, such as an empty
	    // table, makes the method return null.
	    PreparedStatement stmt = prepare(conn,
					     "select SDO_TUNE.EXTENT_OF(?, ?) from dual\n",
					     new String[] {tableName, geometryColumns});
	    ResultSet result = stmt.executeQuery();
	    result.next();
	    Struct structGeometry = ((Struct) result.getObject(1));

	    if (structGeometry == null) {
		query.dispose();
		query = null;
		result.close();
		stmt.close();
		return null;
	    } else {
		// Attribute index 4 of the SDO_GEOMETRY struct is its ordinate array, read as minx, miny,
		// maxx, maxy.
		Array ordinatesArray = (Array)(structGeometry.getAttributes())[4];
		Number[] ordinates1 = null;

		try {
		    ordinates1 = (Number[])ordinatesArray.getArray();
		}
		catch (ClassCastException e) {
		    IlvMapFormatException ex = new IlvMapFormatException("Wrong SDO_ORDINATES");
		    result.close();
		    stmt.close();
		    throw new SQLException(ex.getMessage());
		}
		// The bounding box has been successfully computed.

		float minx = ordinates1[0].floatValue();
		float miny = ordinates1[1].floatValue();
		float maxx = ordinates1[2].floatValue();
		float maxy = ordinates1[3].floatValue();

		// For example, ordinates 10, 20, 30, 50 give the rectangle x 10, y -50, width 20, height
		// 30.
		r.reshape(minx, -maxy, Math.abs(maxx - minx), Math.abs(maxy - miny));
	    }
	    result.close();
	    stmt.close();
	    query.dispose();
	    query = null;
	}else{
	    // MD Tables contains the dimensions of the bounding
	    // box of the table containing the geometry of interest.

	    String schemaName = getSchemaPrefix(tableName);

	    // Here the box comes from the DIMINFO bounds stored in the metadata; if no metadata row is
	    // found, the method returns null.
	    IlvObjectSDOLayerMetaData m = GetLayerMetaData(conn,
							   getUnqualifiedName(tableName),
							   geometryColumns,
							   null,
							   schemaName);
	    if (m == null)
		return null;
	    IlvObjectSDODimElement[] d = m.getDimElements();

	    float minx = 0;
	    float miny = 0;
	    float dx = 0;
	    float dy = 0;


	    // We thus set the extent of the table
	    for(int i=0; i<d.length; i++){
		// A dimension is matched by name, ignoring case, when xName or yName is given; otherwise
		// by position 0 for x and 1 for y. For example, X bounds 0..100 and Y bounds -90..90 give
		// minx 0, dx 100, miny -90, dy 180. An axis that matches nothing keeps 0 for origin and
		// size.
		if( ((xName == null) && (i == 0)) ||
		    ((xName != null) && (d[i].getDimName().toUpperCase(Locale.US).
					 equals(xName.toUpperCase(Locale.US))))){
		    minx = (float) d[i].getLowerBound();
		    dx   = (float) (d[i].getUpperBound() - d[i].getLowerBound());
		}
		if( ((yName == null) && (i == 1)) ||
		    ((yName != null) && (d[i].getDimName().toUpperCase(Locale.US).
					 equals(yName.toUpperCase(Locale.US))))){
		    miny = - (float) d[i].getUpperBound();
		    dy   = (float) (d[i].getUpperBound() - d[i].getLowerBound());
		}
	    }
	    r.reshape(minx, miny, dx, dy);
	}

	return r;
    }


    /**
     * Returns metadata for the first matching row, or null when the metadata table or the row is
     * missing. Before 8.1.6 a null schema falls back to the JDBC user name; from 8.1.6 on it may
     * stay null, and the owner is then read from USER_USERS.
     */
    public static final IlvObjectSDOLayerMetaData GetLayerMetaData(Connection conn,
								   String tableName,
								   String columnName,
								   String mdName,
								   String schemaName)
	throws SQLException {
	QueryHandler query = new QueryHandler(conn);

	if (schemaName == null && !IsUsing816(conn))
	    schemaName = conn.getMetaData().getUserName();
	if(!CheckMetadataTableExistence(conn, schemaName))
	    return null;

	String mdTable;
	if (IsUsing816(conn)){
	    mdTable = "ALL_SDO_GEOM_METADATA";
	}else{
	    mdTable = schemaName.toUpperCase(Locale.US) + ".SDO_GEOM_METADATA";
	}

	// A non-null mdName replaces the table chosen by version, and either one is uppercased.
	if(mdName == null)
	    mdName = mdTable.toUpperCase(Locale.US);
	else
	    mdName = mdName.toUpperCase(Locale.US);
	// Get the specified row of the MetaData table
        ResultSet result = null;
	ArrayList values = new ArrayList(3);
	String query1 = "select * from " + mdName +
			" where TABLE_NAME = ? ";
	values.add(tableName.toUpperCase(Locale.US));
	if (columnName != null) {
	    query1 +=  "and COLUMN_NAME = ? ";
	    values.add(columnName.toUpperCase(Locale.US));
	}
	// The OWNER condition is added only for the ALL_ and DBA_ views. In the per-schema table the
	// owner is already implied by the table's schema.
	if ((schemaName != null) &&
	    (mdName.equals("ALL_SDO_GEOM_METADATA") || mdName.equals("DBA_SDO_GEOM_METADATA"))) {
	    query1 +=  "and OWNER = ? ";
	    values.add(schemaName.toUpperCase(Locale.US));
	}
	PreparedStatement stmt = prepare(conn, query1 + "\n",
					 (String[]) values.toArray(new String[values.size()]));
	result = stmt.executeQuery();


	// If no row was found, the layer is not described
	if(!result.next()){
	    result.close();
	    result = null;
	    stmt.close();
	    query.dispose();
	    query = null;
	    return null;
	}

	// The schema name becomes the first constructor argument of the returned metadata.
	IlvObjectSDOLayerMetaData m = readLayerMetaData(schemaName,result);
	if(columnName != null)
	    m.setGeometryColumnName(columnName.toUpperCase(Locale.US));

	if(schemaName == null){
	    ResultSet r =
		query.executeQuery("SELECT USERNAME FROM USER_USERS");
	    if(r.next())
		m.setOwnerName(r.getString(1));
	    r.close();
	}

	m.metadataTableName = mdName;

	query.dispose();
	query = null;
	if (result != null)
	    result.close();
	result = null;
	stmt.close();
	return m;
    }

    /**
     * Reads the current row of result, so the caller must already have positioned it with next().
     * Each DIMINFO struct supplies a name and three numbers: lower bound, upper bound and
     * tolerance. A cast failure is rethrown as a ClassCastException that gives the element index.
     */
    private final static IlvObjectSDOLayerMetaData readLayerMetaData(String mdName, ResultSet result) throws SQLException {
	String tableName = result.getString("TABLE_NAME");
	String geometryColumnName = result.getString("COLUMN_NAME");
	// Get the DIMINFO of the geometry specified by
	// geometryColumnName
	Array dimInfoArray = (Array) result.getObject("DIMINFO");
	// Get the metadata DIM_ELEMENTS
	Object[] elements = null;
	Long srid = null;
	// SRID is read only on 8.1.6 and later. A stored 0 becomes null, so callers cannot tell it
	// apart from a missing SRID.
	if(IsUsing816(result.getStatement().getConnection())){
	    long sridTemp = result.getLong("SRID");
	    if(sridTemp != 0)
		srid = new Long(sridTemp);
	}
	try {
	    elements = (Object[])dimInfoArray.getArray();
	}
	catch (ClassCastException e) {
	    throw new ClassCastException("Wrong SDO_DIM_ELEMENTS");
	}
	IlvObjectSDODimElement[] dimElements = new IlvObjectSDODimElement[elements.length];
	int i =0;
	try {
	    for (i = 0; i < elements.length; i++) {
		Object[] oneElement = ((Struct)elements[i]).getAttributes();
		dimElements[i] = new IlvObjectSDODimElement ((String)oneElement[0],
							     ((Number)oneElement[1]).doubleValue(),
							     ((Number)oneElement[2]).doubleValue(),
							     ((Number)oneElement[3]).doubleValue());
	    }
	}
	catch (ClassCastException e) {
	    throw new ClassCastException("Wrong SDO_DIM_ELEMENT at " + i);
	}

	return new IlvObjectSDOLayerMetaData(mdName, tableName, geometryColumnName, srid, dimElements);
    }

    /**
     * Binds each value as a string to placeholders 1..n in array order. The caller owns the
     * returned statement and must close it.
     */
    private static PreparedStatement prepare(Connection conn, String sql, String[] values)
	throws SQLException {
	PreparedStatement stmt = conn.prepareStatement(sql);
	for (int i = 0; i < values.length; i++)
	    stmt.setString(i + 1, values[i]);
	return stmt;
    }

    /** Returns the table part of <code>[OWNER.]TABLE</code>. */
    public final static String extractTableName(String layerName) {
	return getUnqualifiedName(layerName);
    }

    /** Returns the owner part of <code>OWNER.TABLE</code>, or null. */
    public final static String extractOwnerName(String layerName) {
	return getSchemaPrefix(layerName);
    }

    /**
     * Splits at the last dot. For example, "A.B.C" gives "A.B", while "T" and ".T" both give null
     * because the dot index is below 1.
     */
    final static String getSchemaPrefix(String s) {
	if (s == null)
	    return null;
	int index = s.lastIndexOf('.');
	if (index < 1)
	    return null;
	else
	    return s.substring(0, index);
    }
    /**
     * Keeps the text after the last dot. For example, "A.B.C" gives "C", ".T" gives "T", "T."
     * gives an empty string, and a name without a dot comes back unchanged.
     */
    final static String getUnqualifiedName(String s) {
	if (s == null)
	    return null;
	int index = s.lastIndexOf('.');
	if (index < 0)
	    return s;
	else
	    return s.substring(index + 1);
    }


    /**
     * A null WKT yields the shared WGS84 geographic system. The result always replaces any earlier
     * cache entry for the same SRID.
     */
    final static IlvCoordinateSystem createCoordinateSystem(long srid, String wkt) throws IlvProjectionException {
	if (wktCoordinateSystemFactory == null) {
	    wktCoordinateSystemFactory =
		new IlvWKTCoordinateSystemFactory(new IlvWKTProjectionFactory(),
						  new IlvWKTDatumFactory());
	}
	IlvCoordinateSystem r = null;
	if (wkt == null) {
	    // The context is Geodetic, WGS84
	    r = IlvGeographicCoordinateSystem.WGS84;
	} else {
	    r = wktCoordinateSystemFactory.fromWKT(wkt);
	}
	Long sridx = new Long(srid);
	coordinateSystemCache.put(sridx, r);
	return r;
    }

    /**
     * Always queries MDSYS.CS_SRS, even when the SRID is already cached, and refreshes the cache
     * through createCoordinateSystem. A missing row throws IlvSDOException, a null WKTEXT maps to
     * WGS84, and projection errors are rethrown as IlvSDOException with the same message.
     */
    public final static IlvCoordinateSystem findCoordinateSystem(long srid, Connection connection) throws IlvSDOException, SQLException {
	Statement stmt = null;

	stmt = connection.createStatement();
	String query = "select WKTEXT from MDSYS.CS_SRS where SRID = " + srid;
	String wkt = null;
	try {
	    ResultSet result = stmt.executeQuery(query);
	    if(result.next()) {
		wkt = result.getString(1);
	    } else {
		result.close();
		throw new IlvSDOException("Bad SRID " + srid + ". No corresponding SRS found in CS_SRS.");
	    }
	    result.close();
	} finally {
	    stmt.close();
	}
	try {
	    return createCoordinateSystem(srid, wkt);
	} catch (IlvProjectionException e) {
	    throw new IlvSDOException(e.getMessage());
	}
    }
    /**
     * Returns the IlvCoordinateSystem corresponding to the srid given in
     * parameters or null if the requested CS is not in the cache.
     */
    public final static IlvCoordinateSystem getCS(long csNumber) {
	// Never touches the database: it returns null until findCoordinateSystem or
	// createCoordinateSystem has stored the SRID.
	if (wktCoordinateSystemFactory == null) {
	    wktCoordinateSystemFactory =
		new IlvWKTCoordinateSystemFactory(new IlvWKTProjectionFactory(),
						  new IlvWKTDatumFactory());
	}
	Long srid = new Long(csNumber);
	Object object = coordinateSystemCache.get(srid);
	IlvCoordinateSystem cs = null;
	if( object != null)
	      cs = (IlvCoordinateSystem) object;
	return cs;
    }
}
