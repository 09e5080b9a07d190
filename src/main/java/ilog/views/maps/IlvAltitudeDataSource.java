package ilog.views.maps;

/**
 * Marks a feature attribute that provides altitudes, so that a raster whose
 * attributes hold one is known to carry elevation data.
 */
public interface IlvAltitudeDataSource {
}
