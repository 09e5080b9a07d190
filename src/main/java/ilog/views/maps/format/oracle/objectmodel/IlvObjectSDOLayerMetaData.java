package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.io.IOException;

/**
 * The metadata of an Oracle Spatial layer of the object model: owner,
 * table, geometry column, SRID and dimension elements.
 */
public class IlvObjectSDOLayerMetaData implements IlvPersistentObject {
    private String ownerName;
    private String tableName;
    private String geometryColumnName;
    private Long srid;
    private IlvObjectSDODimElement[] dimElements;
    /** The metadata table or view the layer was found in. */
    String metadataTableName;

    /** Creates the metadata of a layer. */
    public IlvObjectSDOLayerMetaData(String ownerName, String tableName, String geometryColumnName,
                                     Long srid, IlvObjectSDODimElement[] dimElements) {
        this.ownerName = ownerName;
        this.tableName = tableName;
        this.geometryColumnName = geometryColumnName;
        this.srid = srid;
        this.dimElements = dimElements;
    }

    /** Reads the metadata from a stream. */
    public IlvObjectSDOLayerMetaData(IlvInputStream in) throws IlvReadFileException {
        try {
            ownerName = in.readString("ownerName");
        } catch (IlvFieldNotFoundException e) {
            ownerName = null;
        }
        tableName = in.readString("tableName");
        geometryColumnName = in.readString("geometryColumnName");
        try {
            srid = Long.valueOf(in.readString("SRID"));
        } catch (IlvFieldNotFoundException e) {
            srid = null;
        }
        dimElements = new IlvObjectSDODimElement[in.readInt("dimCount")];
        for (int i = 0; i < dimElements.length; i++)
            dimElements[i] = (IlvObjectSDODimElement) in.readPersistentObject("dim" + i);
    }

    /** Writes the metadata. */
    public void write(IlvOutputStream out) throws IOException {
        if (ownerName != null)
            out.write("ownerName", ownerName);
        out.write("tableName", tableName);
        out.write("geometryColumnName", geometryColumnName);
        if (srid != null)
            out.write("SRID", srid.toString());
        out.write("dimCount", dimElements.length);
        for (int i = 0; i < dimElements.length; i++)
            out.write("dim" + i, dimElements[i]);
    }

    /** Returns the owner (schema) of the table, or null. */
    public String getOwnerName() {
        return ownerName;
    }

    /** Sets the owner (schema) of the table. */
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /** Returns the table name. */
    public String getTableName() {
        return tableName;
    }

    /** Returns the name of the geometry column. */
    public String getGeometryColumnName() {
        return geometryColumnName;
    }

    /** Sets the name of the geometry column. */
    public void setGeometryColumnName(String name) {
        geometryColumnName = name;
    }

    /** Returns the SRID of the layer, or null. */
    public Long getSRID() {
        return srid;
    }

    /** Returns the dimension elements (x first, then y). */
    public IlvObjectSDODimElement[] getDimElements() {
        return dimElements;
    }
}
