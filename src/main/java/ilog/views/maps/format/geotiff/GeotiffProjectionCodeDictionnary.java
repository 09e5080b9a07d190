/*
 * Translates between integer projection codes and readable projection names, in both directions.
 * getProjectionLiteral maps a code to its name through a switch and returns null for any value
 * without a case. getProjectionId does the reverse by exact, case-sensitive string comparison. It
 * falls back to the user-defined key value from GeotiffKeyDirectoryTagValue when no name matches.
 * Each name that getProjectionLiteral returns maps back to the same code; for example 22 gives
 * "Polyconic", and "Polyconic" gives 22 again.
 */
package ilog.views.maps.format.geotiff;

/** This class is a dictionnary to get information from the geotiff projection code. */
class GeotiffProjectionCodeDictionnary
{
	/**
	 * The private constructor keeps the class static-only; it is used only through its constants
	 * and two lookup methods.
	 */
	private GeotiffProjectionCodeDictionnary(){}

	/**
	 * The CT_ codes run from 1 to 27. These are the values both lookup methods accept and produce,
	 * so changing one here changes both directions of the mapping.
	 */
	public static final int CT_TransverseMercator = 1;
	public static final int CT_TransvMercator_Modified_Alaska = 2;
	public static final int CT_ObliqueMercator = 3;
	public static final int CT_ObliqueMercator_Laborde = 4;
	public static final int CT_ObliqueMercator_Rosenmund = 5;
	public static final int CT_ObliqueMercator_Spherical = 6;
	public static final int CT_Mercator= 7;
	public static final int CT_LambertConfConic_2SP = 8;
	public static final int CT_LambertConfConic_Helmert = 9;
	public static final int CT_LambertAzimEqualArea= 10;
	public static final int CT_AlbersEqualArea = 11;
	public static final int CT_AzimuthalEquidistant = 12;
	public static final int CT_EquidistantConic= 13;
	public static final int CT_Stereographic = 14;
	public static final int CT_PolarStereographic = 15;
	public static final int CT_ObliqueStereographic = 16;
	public static final int CT_Equirectangular = 17;
	public static final int CT_CassiniSoldner= 18;
	public static final int CT_Gnomonic = 19;
	public static final int CT_MillerCylindrical = 20;
	public static final int CT_Orthographic = 21;
	public static final int CT_Polyconic = 22;
	public static final int CT_Robinson = 23;
	public static final int CT_Sinusoidal = 24;
	public static final int CT_VanDerGrinten = 25;
	public static final int CT_NewZealandMapGrid = 26;
	public static final int CT_TransvMercator_SouthOriented = 27;

	/**
	 * Returns the display name for a projection code. Zero, negative numbers and any code without
	 * a case below all return null, so callers must check before using the result.
	 */
	public static String getProjectionLiteral(int projCode){
		switch (projCode){
		case CT_TransverseMercator:					return "Transverse Mercator";
		case CT_TransvMercator_Modified_Alaska: 	return "Transverse Mercator Modified Alaska";
		case CT_ObliqueMercator: 					return "Oblique Mercator";
		case CT_ObliqueMercator_Laborde: 			return "Oblique Mercator Laborde";
		case CT_ObliqueMercator_Rosenmund: 			return "Oblique Mercator Rosenmund";
		case CT_ObliqueMercator_Spherical: 			return "Oblique Mercator Spherical";
		case CT_Mercator: 							return "Mercator";
		case CT_LambertConfConic_2SP: 				return "Lambert Conformal Conic 2SP";
		case CT_LambertConfConic_Helmert: 			return "Lambert Conformal Conic Helmert";
		case CT_LambertAzimEqualArea: 				return "Lambert Azimutal Equal Area";
		case CT_AlbersEqualArea: 		return "Albers Equal Area";
		case CT_AzimuthalEquidistant: 	return "Azimuthal Equidistant";
		case CT_EquidistantConic: 		return "Equidistant Conic";
		case CT_Stereographic: 			return "Stereographic";
		case CT_PolarStereographic: 	return "Polar Stereographic";
		case CT_ObliqueStereographic: 	return "Oblique Stereographic";
		case CT_Equirectangular: 		return "Equirectangular";
		case CT_CassiniSoldner: 		return "Cassini Soldner";
		case CT_Gnomonic: 				return "Gnomonic";
		case CT_MillerCylindrical: 		return "Miller Cylindrical";
		case CT_Orthographic: 			return "Orthographic";
		case CT_Polyconic: 				return "Polyconic";
		case CT_Robinson:				return "Robinson";
		case CT_Sinusoidal: 			return "Sinusoidal";
		case CT_TransvMercator_SouthOriented: 			return "Transverse Mercator South Oriented";
		}
		// Null here means "no known name", not an error; nothing is thrown for unknown codes.
		return null;

	}

	/**
	 * Matches the full name exactly with equals, so "mercator" or "Mercator " do not match. A null
	 * argument throws NullPointerException at the first comparison. Names are checked in a fixed
	 * order, but no two literals are equal, so the order never changes the result.
	 */
	public static int getProjectionId(String projTypeLiteral){
		if (projTypeLiteral.equals("Mercator"))
			return CT_Mercator;
		if (projTypeLiteral.equals("Transverse Mercator"))
			return CT_TransverseMercator;
		if (projTypeLiteral.equals("Transverse Mercator South Oriented"))
			return CT_TransvMercator_SouthOriented;
		if (projTypeLiteral.equals("Transverse Mercator Modified Alaska"))
			return CT_TransvMercator_Modified_Alaska;
		if (projTypeLiteral.equals("Stereographic"))
			return CT_Stereographic;
		if (projTypeLiteral.equals("Oblique Mercator"))
			return CT_ObliqueMercator;
		if (projTypeLiteral.equals("Oblique Mercator Laborde"))
			return CT_ObliqueMercator_Laborde;
		if (projTypeLiteral.equals("Oblique Mercator Rosenmund"))
			return CT_ObliqueMercator_Rosenmund;
		if (projTypeLiteral.equals("Oblique Mercator Spherical"))
			return CT_ObliqueMercator_Spherical;

		if (projTypeLiteral.equals("Lambert Conformal Conic 2SP"))
			return CT_LambertConfConic_2SP;
		if (projTypeLiteral.equals("Lambert Conformal Conic Helmert"))
			return CT_LambertConfConic_Helmert;
		if (projTypeLiteral.equals("Lambert Azimutal Equal Area"))
			return CT_LambertAzimEqualArea;

		if (projTypeLiteral.equals("Equirectangular"))
			return CT_Equirectangular;

		if (projTypeLiteral.equals("Albers Equal Area"))
			return CT_AlbersEqualArea;

		if (projTypeLiteral.equals("Azimuthal Equidistant"))
			return CT_AzimuthalEquidistant;

		if (projTypeLiteral.equals("Equidistant Conic"))
			return CT_EquidistantConic;

		if (projTypeLiteral.equals("Polar Stereographic"))
			return CT_PolarStereographic;

		if (projTypeLiteral.equals("Oblique Stereographic"))
			return CT_ObliqueStereographic;

		if (projTypeLiteral.equals("Cassini Soldner"))
			return CT_CassiniSoldner;

		if (projTypeLiteral.equals("Gnomonic"))
			return CT_Gnomonic;

		if (projTypeLiteral.equals("Miller Cylindrical"))
			return CT_MillerCylindrical;

		if (projTypeLiteral.equals("Orthographic"))
			return CT_Orthographic;

		if (projTypeLiteral.equals("Polyconic"))
			return CT_Polyconic;

		if (projTypeLiteral.equals("Robinson"))
			return CT_Robinson;

		if (projTypeLiteral.equals("Sinusoidal"))
			return CT_Sinusoidal;

		// Any unmatched name, including an empty string, is reported as a user-defined projection
		// rather than as an error. Callers therefore cannot tell an unknown name from a real
		// user-defined one by this value alone.
		return GeotiffKeyDirectoryTagValue.KvUserDefined;
	}



}
