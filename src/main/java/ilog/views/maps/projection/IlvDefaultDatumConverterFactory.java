package ilog.views.maps.projection;

/**
 * The IlvDefaultDatumConverterFactory class implements the IlvHorizontalDatumConverterFactory
 * interface. It provides a converter that uses the Molodensky coordinate transformation to convert between
 * IlvHorizontalShiftDatum instances.
 * @see IlvHorizontalDatumConverter
 * @see IlvMolodenskyConverter
 * @see IlvHorizontalShiftDatum
 */
class IlvDefaultDatumConverterFactory implements IlvHorizontalDatumConverterFactory
{
    /**
     * Created on first use and then shared by every factory and every datum pair.
     */
    private static IlvMolodenskyConverter molodenskyConverter = null;

    public IlvHorizontalDatumConverter getConverter(IlvHorizontalDatum from, IlvHorizontalDatum to)
        throws IlvProjectionException
    {
        // Both datums must be shift datums. Any other pair, including a null one, fails the
        // instanceof test and throws IlvUnsupportedProjectionFeature.
        if ((from instanceof IlvHorizontalShiftDatum) && (to instanceof IlvHorizontalShiftDatum)) {
            return getMolodenskyConverter();
        }
        throw new IlvUnsupportedProjectionFeature("Unknown datum type");
    }

    // Return unique instance of Molodensky converter.
    private static IlvMolodenskyConverter getMolodenskyConverter()
    {
        if (molodenskyConverter == null) {
            molodenskyConverter = new IlvMolodenskyConverter();
        }
        return molodenskyConverter;
    }
}
