package ilog.views.maps.format.oracle;

import ilog.jlm.Jlm;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvDefaultFeatureRenderer;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.IlvMapsProduct;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.internalutil.QueryHandler;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Locale;

/**
 * This class utilizes a JDBC {@link java.sql.ResultSet}
 * and  builds many instances of {@link ilog.views.maps.IlvMapFeature}.
 * This is a generic iterator that allows the building of features from any result set
 * containing an SDO geometry.
 * <br>The prefix to use for X and Y SDO columns can be specified in the constructor.
 * @see ilog.views.maps.format.oracle.objectmodel.IlvObjectSDOFeatureIterator
 */
public class IlvSDOFeatureIterator implements IlvMapFeatureIterator
{
    private static boolean licenseChecked;
    private static final Runnable licenseResetCallback = new Runnable() {
            public void run() {
                licenseChecked = false;
            }
    };

    private ResultSet resultSet = null;
    private boolean hasPendingRow = false;
    private boolean hasMoreRows = true;
    private String xColumnPrefix = "";
    private String yColumnPrefix = "";
    private int ordinateCount = 0;
    private IlvCoordinateSystem coordinateSystem = null;

    private final static String DEFAULT_X_PREFIX = "SDO_X";
    private final static String DEFAULT_Y_PREFIX = "SDO_Y";

    IlvMapFeature feature = new IlvMapFeature();
    // Reused geometries
    IlvMapLineString lineString = new IlvMapLineString();
    IlvMapSegmentRing segmentRing = new IlvMapSegmentRing(lineString);
    IlvMapPoint point = new IlvMapPoint();
    IlvMapPolygon polygon = new IlvMapPolygon(segmentRing);

    private IlvCoordinate[] coordinateBuffer = null;
    private int coordinateIndex = 0;

    /**
     * Returns <code>true</code> if a coordinate system is set.
     * @see ilog.views.maps.IlvMapFeatureIterator#isGeoreferenced()
     */
    public boolean isGeoreferenced() {
        return coordinateSystem != null;
    }

    /**
     * Returns the default renderer for this feature iterator.
     * This method returns a new {@link ilog.views.maps.IlvDefaultFeatureRenderer}.
     * @return The default renderer for this feature iterator.
     */
    public IlvFeatureRenderer getDefaultFeatureRenderer() {
        return new IlvDefaultFeatureRenderer();
    }

    /**
     * @see ilog.views.maps.IlvMapFeatureIterator#getCoordinateSystem()
     */
    public IlvCoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    /**
     * Sets the coordinate system of this iteration.
     * @param coordinateSystem The iteration's coordinate
     * system.
     */
    public void setCoordinateSystem(IlvCoordinateSystem coordinateSystem) {
       this.coordinateSystem = coordinateSystem;
    }

    /**
     * @see ilog.views.maps.IlvMapFeatureIterator#getUpperLeftCorner()
     */
    public IlvCoordinate getUpperLeftCorner() {
        return null;
    }

    /**
     * @see ilog.views.maps.IlvMapFeatureIterator#getLowerRightCorner()
     */
    public IlvCoordinate getLowerRightCorner() {
        return null;
    }

    /**
     * Returns <code>true</code> if this
     * {@link ilog.views.maps.IlvMapFeatureIterator}
     * loads attributes, <code>false</code> otherwise.
     * @return <code>true</code> if this
     * {@link ilog.views.maps.IlvMapFeatureIterator}
     * loads attributes, <code>false</code> otherwise.
     */
    public boolean isLoadingAttributes() {
        return false;
    }

    /** Constructs an IlvSDOFeatureIterator. */
    IlvSDOFeatureIterator(ResultSet rs,
                          String xPrefix,
                          String yPrefix) throws SQLException
    {
        resultSet = rs;
        xColumnPrefix = xPrefix;
        yColumnPrefix = yPrefix;

        // check that the library is allowed to run
        if (!licenseChecked) {
            Jlm.fireBooleanPropertyChanged("Module-Maps", IlvMapsProduct.class,
                                           IlvMapsProduct.getReleaseDate(),
                                           licenseResetCallback);
            licenseChecked = true;
        }

        ordinateCount = countOrdinateColumns();
        ensureCoordinateCapacity(256);
    }

    /**
     * Constructs an IlvSDOFeatureIterator from a JDBC {@link java.sql.ResultSet}.
     * @param rs The result set.
     */
    public IlvSDOFeatureIterator(ResultSet rs) throws SQLException
    {
        this(rs, DEFAULT_X_PREFIX, DEFAULT_Y_PREFIX);
        ensureCoordinateCapacity(256);
    }

    /**
     * Constructs an IlvSDOFeatureIterator from
     * a JDBC {@link java.sql.Connection} and a SQL query.
     * @param con The database connection.
     * @param query The SQL query.
     */
    public IlvSDOFeatureIterator(Connection con,
                                 String query) throws SQLException
    {
        this(new QueryHandler(con).executeQuery(query), DEFAULT_X_PREFIX, DEFAULT_Y_PREFIX);
        ensureCoordinateCapacity(256);
    }

    void reset(ResultSet rs) throws SQLException
    {
        resultSet = rs;
        ordinateCount = countOrdinateColumns();
        hasPendingRow = false;
        hasMoreRows = true;
    }

    /**
     * Just releases the underlying {@link java.sql.ResultSet}.
     * @see ilog.views.maps.IlvMapFeatureIterator#dispose()
     */
    public void dispose()
    {
        try {
            if (resultSet != null) {
                resultSet.close();
                resultSet = null;
            }
        } catch (Exception e) {}
        /* Note: the connection must be closed by the user. */
    }
    
    /**
     * Fills and returns the same instance of {@link ilog.views.maps.IlvMapFeature}
     * each time that it is called.
     * After all elements have been retrieved, the method
     * returns <code>null</code>.
     */
    public IlvMapFeature getNextFeature() throws IOException
    {
        feature.setCoordinateSystem(coordinateSystem);
        int currentGeometryType = 0;

        try {
            // Read one row to retrieve geometry type
            if (!hasPendingRow) {
                hasMoreRows = resultSet.next();
            }
            if (!hasMoreRows) {
                return null;
            }
            hasPendingRow = false;

            IlvCoordinate coord = nextCoordinate(0, 0);

            int geometryType = resultSet.getInt(3); // 3 = ETYPE column
            int currentId = resultSet.getInt(1);  // 1 = GID column
            feature.setId(new Integer(currentId));

            if (geometryType == 1) {
                // point
                hasPendingRow = false;
                feature.setGeometry(point);
                coord.x = resultSet.getDouble(xColumnPrefix + "1");
                coord.y = resultSet.getDouble(yColumnPrefix + "1");
                point.setPoint(coord);
            } else if (geometryType == 2) {
                // line
                hasPendingRow = false;
                lineString.removeAll();
                feature.setGeometry(lineString);
                do {
                    if (currentId != resultSet.getInt(1))
                        break; // we come to next feature
                    readPoints(lineString);
                    hasMoreRows = resultSet.next();
                    hasPendingRow = true;
                } while (hasMoreRows) ;
            } else if (geometryType == 3) {
                // polygon
                hasPendingRow = false;
                polygon.removeInteriorRings();
                feature.setGeometry(polygon);
                lineString.removeAll();
                int ringType = resultSet.getInt(2); // 2 = ESEQ column
                boolean isExteriorRingDefined = false;
                do {
                    if (currentId != resultSet.getInt(1))
                        break; // we come to next feature
                    if (ringType != resultSet.getInt(2)) {
                        // we read another ring
                        if (ringType == 0)
                        {
                            isExteriorRingDefined = true;
                            polygon.setExteriorRing(segmentRing);
                        }
                        else
                            polygon.addInteriorRing(segmentRing);
                        lineString = new IlvMapLineString();
                        segmentRing = new IlvMapSegmentRing(lineString);
                    }
                    ringType = resultSet.getInt(2); // 2 = ESEQ column
                    readPoints(lineString);
                    segmentRing.setOutline(lineString);
                    hasMoreRows = resultSet.next();
                    hasPendingRow = true;
                } while (hasMoreRows) ;
                if (!isExteriorRingDefined)
                    polygon.setExteriorRing(segmentRing);
                else
                    polygon.addInteriorRing(segmentRing);
            }
        } catch (SQLException e) {
            hasMoreRows = false;
            this.dispose();
            throw new IlvSDOException(e);
        }
        return feature;
    }

    private final IlvCoordinate nextCoordinate(double x, double y) {
        coordinateIndex++;
        ensureCoordinateCapacity(coordinateIndex);
        IlvCoordinate ret = coordinateBuffer[coordinateIndex];
        ret.x = x;
        ret.y = y;
        return ret;
    }

    private void readPoints(IlvMapLineString lineString) throws SQLException {
        double x1;
        int nbColumns = ordinateCount;
        for (int i = 1; i <= nbColumns; i++) {
            x1 = resultSet.getDouble(xColumnPrefix + i);
            if (resultSet.wasNull())
                break;
            lineString.addPoint(nextCoordinate(x1, resultSet.getDouble(yColumnPrefix + i)));
        }
    }

    private int countOrdinateColumns() throws SQLException {
        int count = 0;
        int nbSdoColumns = 0;
        ResultSetMetaData meta = resultSet.getMetaData();
        int columnCount = meta.getColumnCount();
        String xPrefix = xColumnPrefix.toLowerCase(Locale.US);
        for (int i = 1; i <= columnCount; i++) {
            String colName = meta.getColumnName(i).toLowerCase(Locale.US);
            if (colName.startsWith(xPrefix)) {
                count++;
            }
            if (colName.equals("sdo_gid")) {
                nbSdoColumns += 1;
            }
            if (colName.equals("sdo_eseq")) {
                nbSdoColumns += 1;
            }
            if (colName.equals("sdo_etype")) {
                nbSdoColumns += 1;
            }
            if (colName.equals("sdo_seq")) {
                nbSdoColumns += 1;
            }
        }
        if ((nbSdoColumns != 4) || (count == 0))
            throw new IllegalArgumentException("The Result Set is not an SDO layer");
        return count;
    }
    
    private final void ensureCoordinateCapacity(int targetCapacity) {
        if (coordinateBuffer == null) {
            coordinateBuffer = new IlvCoordinate[targetCapacity];
            for (int i = 0; i < targetCapacity; i++) {
                coordinateBuffer[i] = new IlvCoordinate();
            }
            return;
        }
        if (coordinateBuffer.length > targetCapacity) return;
        IlvCoordinate[] current = coordinateBuffer;
        if (current.length*2 > targetCapacity)
            coordinateBuffer = new IlvCoordinate[current.length*2];
        else
            coordinateBuffer = new IlvCoordinate[targetCapacity];
        System.arraycopy(current, 0, coordinateBuffer, 0, current.length);
        for (int i = current.length; i < coordinateBuffer.length; i++)
            coordinateBuffer[i] = new IlvCoordinate();
    }
}
