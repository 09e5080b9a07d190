package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinateSystemProperty;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapRenderException;
import ilog.views.maps.format.oracle.IlvSDOConnection;
import ilog.views.maps.format.oracle.IlvSDOException;
import ilog.views.maps.format.oracle.IlvSDOLayer;
import ilog.views.maps.format.oracle.IlvSDOTileLoader;
import ilog.views.maps.format.oracle.IlvSDOUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.tiling.IlvTile;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This tile loader loads a set of features contained in an Oracle
 * Spatial layer.
 * <p>
 * Filtering of the features is performed using the
 * {@link #getResultSet(IlvTile)}
 * method that performs a <i>sdo_filter</i> (by default) on the layer using a query window
 * made of the tiles to load.
 * <p>
 * The features returned by the {@link #getResultSet(IlvTile)} call are retrieved in the
 * {@link IlvObjectSDOFeatureIterator} class.
 * <p>
 * Specific filters can be set along with the underlying select statement.
 * The {@link #setRequestParameters(String,String,String,String,String,int)} method
 * allows to change the filter conditions and the transfer characteristics.
 * The {@link #getRequestParameters()} method returns the current filter settings.
 * <a name="Persistency"></a>
 * <h3>Persistency</h3>
 * <p>
 * This class is saved through the {@link #write(ilog.views.io.IlvOutputStream)} method and
 * read back by the constructor:
 * <p>
 * <code>public IlvDefaultObjectSDOTileLoader(IlvInputStream input)</code>
 * <p>
 * The key extractor is only saved if it is persistent. When reading, if no key extractor
 * can be read, the constructor {@link #IlvDefaultObjectSDOTileLoader(IlvInputStream)}
 * tries to create an {@link IlvDefaultObjectSDOKeyExtractor} from a saved column name,
 * and otherwise leaves the key extractor null.
 */
public class IlvDefaultObjectSDOTileLoader
    extends IlvSDOTileLoader
{
    /**
     * The x and y come from the layer's dimension bounds, or from the corner of size when those
     * cannot be used. Width and height are the tile size. write() reads the tile size from this
     * rectangle.
     */
    private IlvRect tileOrigin;
    /**
     * The transient fields are not persisted. They are rebuilt from the connection, or when the
     * statement is prepared again.
     */
    transient IlvObjectSDOLayerMetaData layerMetaData = null;
    private String ownerName = null;
    private String xDimensionName;
    private String yDimensionName;
    /**
     * This is set by buildSelectQuery; getResultSet runs it as it is.
     */
    transient CallableStatement statement = null;
    private String layerName;
    // the extent of the layer
    private IlvRect size;
    double tileWidth = 0;
    double tileHeight = 0;
    private IlvObjectSDOKeyExtractor keyExtractor;
    private String geometryColumnName;
    private boolean is816 = false;
    private transient IlvObjectSDOFeatureIterator featureIterator = null;
    boolean copyAttributes = false;
    boolean clippingRequest = false;
    /**
     * load returns at once while this is false. Nothing in this class sets it.
     */
    transient boolean ready = false;
    /**
     * This is the number of query rectangles packed into one statement. Each rectangle adds one
     * element triple and four ordinate placeholders.
     */
    short tileGroupingCount = 4;
    int fetchSize = 10;
    /**
     * Both fields are read only when clippingRequest is true. clipBounds is a coarse first test; a
     * graphic must also meet one of clipRects to be added.
     */
    final transient ArrayList clipRects = new ArrayList(32); // rectangles in which to perform the
    // rejection

    // same as above used for early rejection of shapes
    final transient IlvRect clipBounds = new IlvRect();
    /**
     * These defaults are also used by the stream constructor when a field is missing.
     */
    private String selectClause = "*";
    private String fromClause = null;
    private String whereClause = null;
    private String spatialOperator = "sdo_filter";
    private String spatialOperatorParams = "querytype=window";
    private IlvCoordinateSystem defaultCoordinateSystem = null;

    /**
     * Constructs a new tile loader on the layer with given
     * name and using the given tile size.
     * @param connection the SDO connection object used to access the database.
     * @param layerName the name of the Oracle Spatial layer for which features are loaded.
     * The layer name is expected to be SQL-compliant.
     * @param tileWidth the width of tiles.
     * @param tileHeight the height of tiles.
     * @param idColumnName The name of column representing the id. Can be null.
     * @throws SQLException when an underlying exception occurs.
     **/
    public IlvDefaultObjectSDOTileLoader(IlvSDOConnection connection,
                                         String layerName,
                                         double tileWidth,
                                         double tileHeight,
                                         String idColumnName)
        throws SQLException {

        // The name may carry an owner prefix, so owner and table are split apart before the
        // metadata is fetched. The dimensions are assumed to be "X" and "Y", and the size is
        // computed from the layer extent.
        this(connection,
             IlvObjectSDOUtil.GetLayerMetaData(connection.getConnection(),
                                               IlvObjectSDOUtil.extractTableName(layerName),
                                               null,
                                               null,
                                               IlvObjectSDOUtil.extractOwnerName(layerName)
                                               ),
             tileWidth,
             tileHeight,
             "X",
             "Y",
             idColumnName != null ? new IlvDefaultObjectSDOKeyExtractor(idColumnName) : null,
             null);
    }

    /**
     * Constructs a new tile loader on the specified layer and using the given tile size.
     * <p>
     * Geometry is retrieved using the <i>LayerMetaData</i>.
     * @param connection the SDO connection object used to access the database.
     * @param layerMetaData the meta-data for the layer.
     * @param tileWidth the width of tiles.
     * @param tileHeight the height of tiles.
     * @param xDimensionName the name of the first dimension's column.
     * @param yDimensionName the name of the second dimension's column.
     * @param keyExtractor the key extractor for shapes in the layer to be able to reference the
     * shapes of the layer once they have been added to the tile.
     * @param size An <code>IlvRect</code> indicating the area that layer features will occupy. This
     * parameter is optional. If set to <code>null</code>, the layer size is computed
     * using the layer's extent.
     * @throws SQLException if an underlying exception occurs.
     */
    public IlvDefaultObjectSDOTileLoader(IlvSDOConnection connection,
                                         IlvObjectSDOLayerMetaData layerMetaData,
                                         double tileWidth,
                                         double tileHeight,
                                         String xDimensionName,
                                         String yDimensionName,
                                         IlvObjectSDOKeyExtractor keyExtractor,
                                         IlvRect size)
        throws SQLException {

        super(connection);
        this.layerMetaData = layerMetaData;
        this.geometryColumnName = layerMetaData.getGeometryColumnName();
        this.xDimensionName = xDimensionName;
        this.yDimensionName = yDimensionName;
        // The owner.table form lets connectionRestored split it again with extractTableName and
        // extractOwnerName.
        layerName = layerMetaData.getOwnerName() != null
            ? layerMetaData.getOwnerName() + "." + layerMetaData.getTableName()
            : layerMetaData.getTableName();
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.keyExtractor = keyExtractor;

        // Is the database using version 8.1.6?
        is816 = IlvObjectSDOUtil.IsUsing816(connection.getConnection());

        // A caller-supplied size is kept as the layer extent. Otherwise initExtents queries it.
        if (size != null) {
            this.size = size;
        }

        // This must come last: it needs the metadata, the dimension names, the tile size and the
        // connection set up by super.
        initExtents();
    }

    /**
     * Specifies if clipping should be used or not for the feature loaded.
     * Default is false.
     */
    public void setClippingRequest(boolean clippingRequest) {

        this.clippingRequest = clippingRequest;
    }

    /**
     * Returns whether clipping should be used or not for the feature loaded.
     */
    public boolean isClippingRequest() {

        return clippingRequest;
    }

    /**
     * Returns the name of the layer loaded by the tile loader.
     */
    public String getLayerName() {

        return layerName;
    }

    /**
     * Returns the meta-data object for the layer loaded by the tile loader.
     */
    public IlvObjectSDOLayerMetaData getLayerMetaData() {

        return layerMetaData;
    }

    /**
     * The tile origin comes from the dimension bounds when possible. Any failure there falls back
     * to the corner of size, and tileOrigin is null when size is null too. The layer extent is
     * queried only when size is still null.
     */
    private void initExtents()
        throws SQLException {

        // the size of the layer may have been given
        // in the constructor
        if (size == null) {
            size = IlvObjectSDOUtil.GetLayerExtent(getConnection().getConnection(),
                                                   layerName,
                                                   geometryColumnName,
                                                   xDimensionName,
                                                   yDimensionName,
                                                   false);
        }

        IlvRect newTileOrigin = null;
        try {
            newTileOrigin = computeTileOrigin(layerMetaData,
                                              xDimensionName,
                                              yDimensionName,
                                              tileWidth,
                                              tileHeight);
        }
        catch (Exception e) {

        }

        if (newTileOrigin != null) {
            tileOrigin = newTileOrigin;
        }
        else {
            if (size != null) {
                tileOrigin = new IlvRect();
                // For example, size at (100, 200) with 50 x 25 tiles gives the origin rectangle
                // (100, 200, 50, 25).
                tileOrigin.reshape(size.x, size.y, (float)tileWidth, (float)tileHeight);
            }
            else tileOrigin = null;
        }
    }

    /**
     * Called when the connection has been restored.
     */
    @Override
    public void connectionRestored()
        throws SQLException {

        super.connectionRestored();

        // A loader read in the older stream format has no metadata, so it is fetched here once a
        // connection exists.
        if (layerMetaData == null) {
            layerMetaData =
                IlvObjectSDOUtil.GetLayerMetaData(getConnection().getConnection(),
                                                  IlvObjectSDOUtil.extractTableName(layerName),
                                                  geometryColumnName,
                                                  ownerName,
                                                  IlvObjectSDOUtil.extractOwnerName(layerName)
                                                  );
        }
        // This recomputes the tile origin. A size already set, whether read from a stream or given
        // to the constructor, is kept.
        initExtents();
    }

    /**
     * Returns the origin of this tile pattern, with the tile size specified
     * in the constructor.
     */
    @Override
    public IlvRect getTileOrigin()
        throws SQLException {

        return tileOrigin;
    }

    /**
     * This sets the number of consecutive tile grouped in one request.
     * <p>
     * Values lower than or equal to 1 are replaced by 1.
     */
    public void setTileGroupingCount(short v)
        throws SQLException {

        // The count is at least 1, so the query always holds at least one rectangle. The statement
        // is rebuilt because the number of placeholders depends on it.
        if (v <= 1) {
            tileGroupingCount = 1;
        }
        else {
            tileGroupingCount = v;
        }
        buildSelectQuery();

    }

    /**
     * Returns the number of consecutive tiles loaded by a
     * single SQL request.
     */
    public short getTileGroupingCount() {

        return tileGroupingCount;
    }

    /**
     * Sets the parameters for the select SQL statement.
     * A <code>null</code> parameter keeps the current value.
     * <p>
     *	These parameters let you specify:
     *	<ul>
     *    <li> the <i>SELECT</i> component of the statement:
     *	  <ul>
     *	    <li> the parameter <code>select</code>:
     *		Indicates to use columns or
     *			expressions that work on the columns. By default,
     *			<code>"*"</code> is used.
     *	  </ul>
     *    <li> the <i>FROM</i> component of the statement:
     *	  <ul>
     *	    <li> the parameter <code>from</code>: indicates to
     *	use alternate tables or views. If no from clause is set, the layer's name
     *	is used.
     *	  </ul>
     *    <li> the <i>WHERE</i> component of the statement:
     *	  <ul>
     *	    <li> the parameter <code>where</code>: indicates to
     *			use additional non-spatial filters. When using this parameter a <i>AND</i> is
     *			automtically added following the above <i>WHERE</i> parameters.
     *	  </ul>
     *    <li> the optimization <i>operator</i> for the spatial
     *		interactions with the given query area:
     *	  <ul>
     *	    <li> the parameter <code>operator</code>: indicates to
     *			specify an optimizer operator other than the default <i>SDO_FILTER</i>.
     *	    <li> the optional <code>operatorParams</code>: indicates to
     *			specify the parameters to pass to the spatial operator other than the
     *			default <i>querytype=WINDOW</i>.
     *	  </ul>
     *	    <li> the optional <i>FETCH_SIZE</i> parameter:
     *	  <ul>
     *	    <li> the parameter <code>fetchSize</code>:
     *			is passed to the <i>DB</i> driver to reduce the number of transfers of data.
     *			A 0 or negative value keeps the current fetch size.
     *	  </ul>
     *	</ul>
     * The optional where clause is joined to the spatial predicate:
     * <pre>
     * select <i>select</i> from <i>from</i> where <i>where</i> and
     *        mdsys.<i>operator</i>(..., '<i>operatorParams</i>') = 'TRUE'
     * </pre>
     *
     * @param select      SELECT clause of the statement
     * @param from        FROM clause of the statement
     * @param where       Optional WHERE clause of the statement
     * @param operator    spatial optimizer operator.
     * @param operatorParams The parameters to pass to the spatial optimizer operator.
     * @param fetchSize   The number of database rows to fetch at a time
     */
    public void setRequestParameters(String select,
                                     String from,
                                     String where,
                                     String operator,
                                     String operatorParams,
                                     int fetchSize)
        throws SQLException {

        // Each null argument leaves its clause unchanged. An empty FROM clause is replaced by the
        // layer name when the query is built.
        if (select != null) {
            selectClause = new String(select);
        }

        if (from != null) {
            fromClause = new String(from);
        }

        if (where != null) {
            whereClause = new String(where);
        }

        if (operator != null) {
            spatialOperator = new String(operator);
        }

        if (operatorParams != null) {
            spatialOperatorParams = new String(operatorParams);
        }

        // The fetch size is applied when the statement is prepared, so it takes effect through the
        // rebuild below.
        if (fetchSize > 0) {
            this.fetchSize = fetchSize;
        }

        // the statement needs to be rebuilt
        buildSelectQuery();
    }

    /** Returns the parameters
     * that comprise the select statement:
     * <p><ol>
     * <li> String selectClause
     * <li> String fromClause
     * <li> String whereClause
     * <li> String spatialOperator
     * <li> String spatialOperatorParams
     * </ol>
     */
    public String[] getRequestParameters() {

        // The order is select, from, where, operator, operator parameters. The fetch size is not
        // included.
        String[] params = new String[5];
        params[0] = new String(selectClause);
        params[1] = fromClause;
        params[2] = whereClause;
        params[3] = new String(spatialOperator);
        params[4] = new String(spatialOperatorParams);

        return params;
    }

    /** Returns the number of rows fetched by the underlying statement.
     */
    public final int getFetchSize() {

        return this.fetchSize;
    }

    // creates the prepared statement used in subsequent
    // getResultSet(IlvTile) calls.
    final void buildSelectQuery()
        throws SQLException {

        // The upper-cased layer name qualifies the geometry column in the spatial predicate, and
        // it is the default FROM clause.
        String str = layerName.toUpperCase(Locale.US);
        // elementType fills the type slot of the query geometry, and interpretation fills the
        // middle of every element triple. The values are 3 and 3, or 2003 and 1003 when is816 is
        // set.
        int elementType = 3;
        int interpretation = 3;
        if (is816) {
            elementType = 2003;
            interpretation = 1003;
        }

        StringBuffer buff = new StringBuffer(1024);

        // if a from clause has been set clause then use it in priority
        if ((fromClause == null) || (fromClause.length() == 0)) {
            fromClause = new String(str);
        }

        buff.append("select " + selectClause + " from " + fromClause + " where ");

        // The user WHERE clause comes first, joined to the spatial predicate with "and".
        if (whereClause != null && whereClause.length() > 0) {

            // the where clause is joined to the spatial predicate with AND
            buff.append(
                whereClause +
                " and mdsys." +
                spatialOperator +
                "(" +
                str +
                "." +
                layerMetaData.getGeometryColumnName().toUpperCase(Locale.US) +
                ", mdsys.sdo_geometry(" +
                elementType +
                "," +
                (layerMetaData.getSRID() == null ? "NULL" : layerMetaData.getSRID().toString()) +
                ",NULL,\n" +
                "mdsys.sdo_elem_info_array(");
        }
        else {

            buff.append(
                "mdsys." +
                spatialOperator +
                "(" +
                str +
                "." +
                layerMetaData.getGeometryColumnName().toUpperCase(Locale.US) +
                ", mdsys.sdo_geometry(" +
                elementType +
                "," +
                (layerMetaData.getSRID() == null ? "NULL" : layerMetaData.getSRID().toString()) +
                ",NULL,\n" +
                "mdsys.sdo_elem_info_array(");
        }

        // STARTING ELEMENT; ETYPE; 3 ;
        int k = 0;
        int i = 1;
        while (k < tileGroupingCount) {
            buff.append((i) + "," + interpretation + "," + 3);
            if (k < tileGroupingCount - 1) {
                buff.append(",");
            }
            i = i + 4;
            k++;
        }

        // 'start' 'end'
        k = 0;
        i = 1;
        buff.append("),\n mdsys.sdo_ordinate_array(");
        // This writes four "?" per rectangle, so a count of 4 gives 16 parameters. All of them
        // must be bound before the query runs.
        while (k < tileGroupingCount) {
            buff.append("?,?,?,?");
            if (k < tileGroupingCount - 1) {
                buff.append(", ");
            }
            i = i + 4;
            k++;
        }

        k = 0;

        // The operator parameters are put in single quotes, and the operator result must equal
        // 'TRUE'.
        buff.append(")), '" + spatialOperatorParams + "') = 'TRUE'");

        // The new statement replaces the one held in the statement field.
        prepareStatement(buff.toString());
        buff = null;
    }

    /**
     * Returns the result set to be used to create the features.
     * This result set comes from an optimized select using spatial
     * predicates limiting the subsets of features
     * contained in the active area delimited by the tile upon which the loader executes.
     * <p>
     * This method provides to inherited class a way to access the
     * optimized select statement performed without to have to
     * provide a new parameter at the <code>getFeatureIterator</code> method.
     */
    @Override
    public ResultSet getResultSet(IlvTile tile)
        throws SQLException {

        // The prepared statement runs with whatever parameters are bound at that moment. The tile
        // argument is not read here.
        return statement.executeQuery();
    }

    /**
     * Returns the size of the layer corresponding to this tile loader.
     */
    @Override
    public IlvRect getSize()
        throws SQLException {

        return new IlvRect(size);
    }

    /**
     * Returns a feature iterator on the provided result set.
     */
    public IlvObjectSDOFeatureIterator getFeatureIterator(ResultSet resultSet,
                                                          String geomColumnName,
                                                          IlvObjectSDOKeyExtractor extractor,
                                                          String xName,
                                                          String yName)
        throws SQLException {

        // The iterator is built once and then reused. Later calls only swap the result set, so the
        // geometry column, extractor and dimension names from the first call stay in effect. The
        // coordinate system is set only at creation, and only when the layer has an SRID.
        if (featureIterator == null) {
            featureIterator = new IlvObjectSDOFeatureIterator(resultSet,
                                                              geomColumnName,
                                                              extractor,
                                                              xName,
                                                              yName
                                                              );
            Long srid = layerMetaData.getSRID();
            try {
                if (srid != null) {
                    featureIterator.
                        setCoordinateSystem(IlvObjectSDOUtil.findCoordinateSystem(srid,
                                                                                  statement.
                                                                                  getConnection()));
                }
            }
            catch (IlvSDOException e) {
                // Only the message of the IlvSDOException is carried over into the SQLException.
                throw new SQLException(e.getMessage());
            }
        }
        else {
            featureIterator.setResultSet(resultSet);
        }
        return featureIterator;
    }

    /**
     * Called synchronously, the load method loads the shape contained
     * in the Oracle spatial layer for the specified tile.
     * <p>
     * The graphic objects are created by the feature renderer of the layer.
     * If the feature renderer throws an <code>IlvMapRenderException</code>,
     * the exception is printed.
     * @param tile the tile to load.
     * @throws Exception Thrown if an underlying exception occurs.
     */
    @Override
    public void load(IlvTile tile)
        throws Exception {

        // Until ready is true, no query runs and loadComplete is not called.
        if (!ready) {
            return;
        }

        ResultSet resultSet = getResultSet(tile);

        IlvFeatureRenderer featureRenderer = ((IlvSDOLayer)tile.getController().getLayer()
                                              ).getFeatureRenderer();
        IlvCoordinateSystem objectsCS = IlvCoordinateSystemProperty.GetCoordinateSystem(tile.
            getController().getManager());

        IlvMapFeature feature = null;
        boolean objectsTransformReady = false;
        IlvCoordinateTransformation transformation = null;
        IlvObjectSDOFeatureIterator dbIterator = getFeatureIterator(resultSet,
            geometryColumnName,
            keyExtractor,
            xDimensionName,
            yDimensionName);

        IlvGraphic newGraphic = null;
        Object id = null;

        // Check if the attributes need to be cloned.
        boolean copyAttributes = this.copyAttributes;
        boolean clip = clippingRequest;

        boolean skipped = false;
        // The feature id is checked before the feature is built, so features already in the tile
        // are never rendered again. A null id never counts as present.
        do {
            // Only checks if an id exists on the iterator with the ID extraction method
            id = dbIterator.getNextFeatureId();
            if (id != null && tile.getObject(id) != null) {
                // the object is already in the tile:
                // skips the feature and ask next
                featureIterator.skipNextFeature();
                // continue jumps to the loop test, and skipped keeps the loop going even though
                // feature may still be null from an earlier pass.
                skipped = true;
                continue;
            }
            if (skipped) {
                skipped = false;
            }

            // here, computes the feature
            feature = dbIterator.getNextFeature();

            if (feature == null) {
                break; // the iterator is over
            }

            // The transformation is built once per load from the first feature's coordinate
            // system, falling back to the default one. Every later feature in the load uses the
            // same transformation.
            if (!objectsTransformReady) {
                IlvCoordinateSystem objectsDataCS = feature.getCoordinateSystem();
                if (objectsDataCS == null) {
                    objectsDataCS = defaultCoordinateSystem;
                }
                transformation =
                    IlvCoordinateTransformation.CreateTransformation(objectsDataCS, objectsCS);

                objectsTransformReady = true;
            }

            // Create graphic
            newGraphic = null;
            // A render failure is printed and a transformation failure is ignored. In both cases
            // the feature gets no graphic and the loop moves on.
            try {
                newGraphic = featureRenderer.makeGraphic(feature, transformation);
            }
            catch (IlvMapRenderException e) {
                System.out.println(e);
            }
            catch (IlvCoordinateTransformationException e) {
            }

            if (newGraphic != null) {

                // Clones attributes.
                if (copyAttributes) {
                    // When attributes are copied, the graphic receives a copy of the attribute
                    // property, not the feature's own object.
                    IlvFeatureAttributeProperty attrProp = feature.getAttributes();
                    if (attrProp != null) {
                        newGraphic.setNamedProperty(attrProp.copy());
                    }
                }

                // Filters out graphics outside the clip region.
                if (clip) {
                    // A graphic is added at most once, at the first clip rectangle it meets. With
                    // clipping on and clipRects empty, nothing is added.
                    IlvRect rec = newGraphic.boundingBox();
                    if (clipBounds.intersects(rec)) {
                        int rectSize = clipRects.size();
                        for (int j = 0; j < rectSize; j++) {
                            if (((IlvRect)clipRects.get(j)).intersects(rec)) {
                                tile.addObject(newGraphic, id);
                                break;
                            }
                        }
                    }
                }
                else {
                    tile.addObject(newGraphic, id);
                }
            }

        }
        while (feature != null || skipped); // last move was ok or need to display an object

        // loadComplete is called even when no graphic was added.
        dbIterator.dispose(); // never needed anymore
        tile.loadComplete();
    }

    // called to compute the origin of tile pattern
    private static IlvRect computeTileOrigin(IlvObjectSDOLayerMetaData layerMetaData,
                                             String xDimensionName,
                                             String yDimensionName,
                                             double tileWidth,
                                             double tileHeight) {

        // A null dimension name selects the first element for x and the second for y. Names are
        // compared upper-cased in the US locale, and a later matching element overrides an earlier
        // one.
        if (layerMetaData == null) {
            return null;
        }

        boolean xFound = false;
        boolean yFound = false;
        float xMin = 0;
        float yMin = 0;
        IlvObjectSDODimElement[] elems = layerMetaData.getDimElements();
        for (int i = 0; i < elems.length; i++) {
            if ((xDimensionName == null && i == 0) ||
                (xDimensionName != null && elems[i].getDimName().toUpperCase(Locale.US).
                 equals(xDimensionName.toUpperCase(Locale.US)))) {
                xFound = true;
                xMin = (float)elems[i].getLowerBound();
            }
            if ((yDimensionName == null && i == 1) ||
                (yDimensionName != null && elems[i].getDimName().toUpperCase(Locale.US).
                 equals(yDimensionName.toUpperCase(Locale.US)))) {
                yFound = true;
                // The y origin is the negated upper bound. For example, Y bounds [0, 500] give
                // yMin = -500, and X [-180, 180] with Y [-90, 90] and 10 x 10 tiles give (-180,
                // -90, 10, 10).
                yMin = -(float)elems[i].getUpperBound();
            }
        }
        if (xFound && yFound) {
            return new IlvRect(xMin, yMin, (float)tileWidth, (float)tileHeight);
        }
        else {
            // initExtents catches this exception and falls back on size.
            throw new IllegalArgumentException("Cannot find some coordinate columns");
        }

    }

    // called when the statement is created, for example when the layer
    // is added to the graph.
    private void prepareStatement(String sqlString)
        throws SQLException {

        Connection connection = getConnection().getConnection();
        if (IlvSDOUtil.SQLTracesEnabled()) {
            System.out.print("IlvSDOTrace> preparing \n:");
            System.out.println(sqlString);
        }
        // Each call creates a new statement with the current fetch size. Changing fetchSize later
        // has no effect until the query is rebuilt.
        if (statement != null) {
            statement.close();
        }
        statement = connection.prepareCall(sqlString);
        statement.setFetchSize(fetchSize);
    }

    @Override
    public void write(IlvOutputStream out)
        throws IOException {

        // The field names written here are the ones read by the stream constructor. Optional
        // fields are left out when null or empty, and the reader then applies its defaults.
        super.write(out);
        out.write("LayerMetaData", layerMetaData);
        out.write("size", size);
        if (xDimensionName != null) {
            out.write("xDimensionName", xDimensionName);
        }
        if (yDimensionName != null) {
            out.write("yDimensionName", yDimensionName);
        }
        // The tile size is taken from tileOrigin, which must be set by then, and it is stored as
        // floats.
        out.write("tileWidth", tileOrigin.width);
        out.write("tileHeight", tileOrigin.height);
        out.write("tilesGrouped", tileGroupingCount);

        out.write("is816", is816);
        out.write("fetchSize", fetchSize);
        out.write("clipRequest", clippingRequest);

        if (selectClause != null && selectClause.length() > 0) {
            out.write("selectClause", selectClause);
        }
        if (fromClause != null && fromClause.length() > 0) {
            out.write("fromClause", fromClause);
        }
        if (whereClause != null && whereClause.length() > 0) {
            out.write("whereClause", whereClause);
        }
        if (spatialOperator != null && spatialOperator.length() > 0) {
            out.write("spatialOperator", spatialOperator);
        }
        if (spatialOperatorParams != null && spatialOperatorParams.length() > 0) {
            out.write("spatialOperatorParams", spatialOperatorParams);
        }

        // A non-persistent extractor is not written. On reading, the loader then falls back to a
        // saved column name, or to no extractor.
        if (keyExtractor != null && keyExtractor.isPersistent()) {
            out.write("keyExtractor", keyExtractor);
        }
    }

    /**
     * Constructs a tile loader and initializes its content from the specified
     * input stream.
     * @param in an object input stream.
     * @exception IlvReadFileException when an underlying exception occurs.
     */
    public IlvDefaultObjectSDOTileLoader(IlvInputStream in)
        throws IlvReadFileException {

        super(in);
        try {
            layerMetaData = (IlvObjectSDOLayerMetaData)in.readPersistentObject("LayerMetaData");
            // With a null owner, layerName is just the table name, with no dot.
            layerName = layerMetaData.getOwnerName();
            if (layerName != null) {
                layerName = layerName + "." + layerMetaData.getTableName();
            }
            else {
                layerName = layerMetaData.getTableName();
            }
            geometryColumnName = layerMetaData.getGeometryColumnName();
        }
        catch (IlvFieldNotFoundException e) {
            // older format without layer meta-data
            String owner = in.readString("ownerName");
            String tableName = in.readString("tableName");

            layerName = owner + "." + tableName;

            try {
                geometryColumnName = in.readString("geometryColumnName");
            }
            catch (IlvFieldNotFoundException ex) {
            }
        }
        // The size field is required; every later field except those in try blocks is also
        // required.
        size = in.readRect("size");

        try {
            xDimensionName = in.readString("xDimensionName");
        }
        catch (IlvFieldNotFoundException e) {
            xDimensionName = null;
        }
        try {
            yDimensionName = in.readString("yDimensionName");
        }
        catch (IlvFieldNotFoundException e) {
            yDimensionName = null;
        }

        // The tile size was written as floats and is widened back to double here.
        tileWidth = in.readFloat("tileWidth");
        tileHeight = in.readFloat("tileHeight");

        try {
            initExtents();
        }
        catch (SQLException se) {
            throw new IlvReadFileException(se.getMessage());
        }

        tileGroupingCount = in.readShort("tilesGrouped");
        is816 = in.readBoolean("is816");

        try {
            fetchSize = in.readInt("fetchSize");
        }
        catch (IlvFieldNotFoundException fe) {
            fetchSize = 10;
        }
        clippingRequest = in.readBoolean("clipRequest");

        try {
            selectClause = in.readString("selectClause");
        }
        catch (IlvFieldNotFoundException fe) {
            selectClause = "*";
        }

        try {
            fromClause = in.readString("fromClause");
        }
        catch (IlvFieldNotFoundException fe) {
            // A missing FROM clause defaults to the layer name, the same value buildSelectQuery
            // would use.
            fromClause = new String(layerName);
        }

        try {
            whereClause = in.readString("whereClause");
        }
        catch (IlvFieldNotFoundException fe) {
            // An empty WHERE clause is treated by buildSelectQuery the same way as null.
            whereClause = "";
        }

        try {
            spatialOperator = in.readString("spatialOperator");
        }
        catch (IlvFieldNotFoundException fe) {
            spatialOperator = "sdo_filter";
        }

        try {
            spatialOperatorParams = in.readString("spatialOperatorParams");
        }
        catch (IlvFieldNotFoundException fe) {
            spatialOperatorParams = "querytype=window";
        }

        // A missing extractor, or a stored object that is not an extractor, leaves this null.
        keyExtractor = null;
        try {
            keyExtractor =
                (IlvObjectSDOKeyExtractor)in.readPersistentObject("keyExtractor");
        }
        catch (IlvFieldNotFoundException fnfe) {}
        catch (ClassCastException fe) {
        } // if this error occurs the user will have to provide a key extractor

        // Try to look for a IlvDefaultObjectSDOKeyExtractor
        if (keyExtractor == null) {
            // This reads the field name that IlvDefaultObjectSDOKeyExtractor.write uses, which
            // gives a default extractor when one can be built.
            try {
                String columnName = in.readString("keyExtractorColumnString");
                keyExtractor = new IlvDefaultObjectSDOKeyExtractor(columnName);
            }
            catch (IlvFieldNotFoundException fnfe) {}
        }
    }

    /**
     * Returns the default coordinate systems that will be used by the tile loader for the
     * transformation if no coordinate system is found in the SDO layer.
     */
    public IlvCoordinateSystem getDefaultCoordinateSystem() {

        return defaultCoordinateSystem;
    }

    /**
     * Sets the default coordinate systems that will be used by the tile loader for the
     * transformation if no coordinate system is found in the SDO layer.
     */
    public void setDefaultCoordinateSystem(IlvCoordinateSystem defaultCoordinateSystem) {

        this.defaultCoordinateSystem = defaultCoordinateSystem;
    }

}
