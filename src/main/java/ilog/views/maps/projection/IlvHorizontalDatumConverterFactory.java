package ilog.views.maps.projection;

/**
 * Gives the converter to use between two horizontal datums.
 * @see IlvHorizontalDatum#GetConverterFactory
 */
public interface IlvHorizontalDatumConverterFactory {
    /**
     * Returns a converter from one datum to another.
     * @exception IlvProjectionException If no converter handles these datums.
     */
    IlvHorizontalDatumConverter getConverter(IlvHorizontalDatum from, IlvHorizontalDatum to)
        throws IlvProjectionException;
}
