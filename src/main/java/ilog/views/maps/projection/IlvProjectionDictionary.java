package ilog.views.maps.projection;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps projection names (as used in WKT) to projection classes. It knows the
 * names of the projections of this package by default. Lookups ignore case and
 * treat '_' as a space.
 */
public class IlvProjectionDictionary {

    private Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

    /**
     * Creates a dictionary holding the projections of this package.
     */
    public IlvProjectionDictionary() {
        registerProjection("Albers Conical Equal Area", IlvAlbersEqualAreaProjection.class);
        registerProjection("Azimuthal Equidistant", IlvAzimuthalEquidistantProjection.class);
        registerProjection("Cassini", IlvCassiniProjection.class);
        registerProjection("Cylindrical Equal Area", IlvCylindricalEqualAreaProjection.class);
        registerProjection("Eckert IV", IlvEckert4Projection.class);
        registerProjection("Eckert VI", IlvEckert6Projection.class);
        registerProjection("Equirectangular", IlvEquidistantCylindricalProjection.class);
        registerProjection("French Lambert", IlvFrenchLambertProjection.class);
        registerProjection("Gnomonic", IlvGnomonicProjection.class);
        registerProjection("Lambert Azimuthal Equal Area",
                           IlvLambertAzimuthalEqualAreaProjection.class);
        registerProjection("Lambert Conformal Conic", IlvLambertConformalConicProjection.class);
        registerProjection("Lambert Equal Area Conic", IlvLambertEqualAreaConicProjection.class);
        registerProjection("Mercator", IlvMercatorProjection.class);
        registerProjection("Miller Cylindrical", IlvMillerCylindricalProjection.class);
        registerProjection("Mollweide", IlvMollweideProjection.class);
        registerProjection("Oblique Mercator", IlvObliqueMercatorProjection.class);
        registerProjection("Orthographic", IlvOrthographicProjection.class);
        registerProjection("Polyconic", IlvPolyconicProjection.class);
        registerProjection("Robinson", IlvRobinsonProjection.class);
        registerProjection("Sinusoidal", IlvSinusoidalProjection.class);
        registerProjection("Stereographic", IlvStereographicProjection.class);
        registerProjection("Transverse Mercator", IlvTransverseMercatorProjection.class);
        registerProjection("Universal Polar Stereographic",
                           IlvUniversalPolarStereographicProjection.class);
        registerProjection("Universal Transverse Mercator",
                           IlvUniversalTransverseMercatorProjection.class);
        registerProjection("Wagner IV", IlvWagner4Projection.class);
    }

    /**
     * Registers a projection class (with a public no-argument constructor) under a name.
     */
    public void registerProjection(String name, Class cls) {
        classes.put(normalize(name), cls);
    }

    /**
     * Returns a new projection of the class registered under a name, or null.
     */
    public IlvProjection getProjection(String name) {
        Class<?> cls = classes.get(normalize(name));
        if (cls == null)
            return null;
        try {
            return (IlvProjection) cls.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + cls.getName() + ": " + e);
        }
    }

    private static String normalize(String name) {
        return name.trim().replace('_', ' ').toLowerCase();
    }
}
