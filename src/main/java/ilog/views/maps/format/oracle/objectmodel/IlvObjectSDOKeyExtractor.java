package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.io.IlvPersistentObject;
import ilog.views.maps.format.oracle.IlvSDOException;

import java.sql.ResultSet;

/**
 * Extracts the identifier of a feature from the current row of a result set.
 */
public interface IlvObjectSDOKeyExtractor extends IlvPersistentObject {
    /** Returns the key of the current row. */
    Object extractKey(ResultSet resultSet) throws IlvSDOException;

    /** Whether the extractor is saved with its loader. */
    boolean isPersistent();
}
