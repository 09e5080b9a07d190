package ilog.views.maps.srs.wkt;

import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.projection.IlvAlbersEqualAreaProjection;
import ilog.views.maps.projection.IlvAzimuthalEquidistantProjection;
import ilog.views.maps.projection.IlvCassiniProjection;
import ilog.views.maps.projection.IlvConicProjection;
import ilog.views.maps.projection.IlvCylindricalEqualAreaProjection;
import ilog.views.maps.projection.IlvEckert4Projection;
import ilog.views.maps.projection.IlvEckert6Projection;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvEquidistantCylindricalProjection;
import ilog.views.maps.projection.IlvFrenchLambertProjection;
import ilog.views.maps.projection.IlvGnomonicProjection;
import ilog.views.maps.projection.IlvLambertAzimuthalEqualAreaProjection;
import ilog.views.maps.projection.IlvLambertConformalConicProjection;
import ilog.views.maps.projection.IlvLambertEqualAreaConicProjection;
import ilog.views.maps.projection.IlvMercatorProjection;
import ilog.views.maps.projection.IlvMillerCylindricalProjection;
import ilog.views.maps.projection.IlvMollweideProjection;
import ilog.views.maps.projection.IlvObliqueMercatorProjection;
import ilog.views.maps.projection.IlvOrthographicProjection;
import ilog.views.maps.projection.IlvPolyconicProjection;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionDictionary;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.projection.IlvRobinsonProjection;
import ilog.views.maps.projection.IlvSinusoidalProjection;
import ilog.views.maps.projection.IlvStereographicProjection;
import ilog.views.maps.projection.IlvTransverseMercatorProjection;
import ilog.views.maps.projection.IlvUniversalPolarStereographicProjection;
import ilog.views.maps.projection.IlvUniversalTransverseMercatorProjection;
import ilog.views.maps.projection.IlvWagner4Projection;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class provides support to create projections from WKT definitions.
 */
public class IlvWKTProjectionFactory {

    /**
     * This is shared by all instances and created on first construction. fromName depends on it
     * being non-null, which the constructor ensures.
     */
    static IlvProjectionDictionary projectionDictionary = null;

    /**
     * Constructor.
     */
    public IlvWKTProjectionFactory() {

        // Only the first construction builds the dictionary; later instances reuse it.
        if (projectionDictionary == null)
            initProjectionDictionary();
    }

    /**
     * Creates a projection from the given name, using the specified geographic coordinate system, unit and parameters.
     *
     * @param projectionName The name of the projection.
     * @param geoCS          The geographic coordinate system.
     * @param unit           The unit.
     * @param parameters     The list of parameters.
     * @return The projection from a Well Known Text (WKT) projection name.
     * @throws IlvProjectionException Thrown when an error occurs.
     */
    public IlvProjection fromName(String projectionName,
                                  IlvGeographicCoordinateSystem geoCS,
                                  IlvLinearUnit unit,
                                  Properties parameters)
        throws IlvProjectionException {

        boolean southOriented = false;
        // Working on a copy lets each consumed key be removed without touching the caller's
        // Properties. Only direct entries are copied; defaults chained inside the Properties
        // object are not seen. Every value is cast to String and parsed with Double.parseDouble,
        // so a non-String value or a non-numeric string throws an unchecked exception.
        Hashtable params = new Hashtable(parameters);

        // This assumes the first axis of the geographic system is angular; any other unit fails
        // the cast. All angle parameters are converted from this unit, while offsets go through
        // the linear unit.
        IlvAngularUnit au = (IlvAngularUnit) geoCS.getUnit(0);

        // look up the projection in the projection dictionary
        IlvProjection proj = projectionDictionary.getProjection(projectionName);

        // The aliases are tried only when the dictionary does not know the name. Where
        // projectionName is rewritten, it becomes the canonical name that the parameter branches
        // below test. "Lambert Conformal Conic 1SP" keeps its own branch; "2SP", Gall and the
        // Belgian preset match no branch, so only the generic parameters reach them.
        if (proj == null) {
            if (projectionName.equalsIgnoreCase("Gall")) {
                proj = new IlvCylindricalEqualAreaProjection();
                ((IlvCylindricalEqualAreaProjection) proj).setLatitudeOfTrueScale(IlvAngularUnit.DEGREE
                    .toKernel(45.));
            } else if (projectionName.equalsIgnoreCase("Lambert Conformal Conic (Belgium 1972)") ||
                projectionName.equalsIgnoreCase("Lambert Conformal Conic 2SP Belgium")) {
                proj = IlvLambertConformalConicProjection.BELGIUM();
            } else if (projectionName.equalsIgnoreCase("Transverse Mercator Finnish KKJ")) {
                // The KKJ variant is treated as a plain Transverse Mercator, with no orientation
                // change.
                proj = new IlvTransverseMercatorProjection();
                projectionName = "Transverse Mercator";
            } else if (projectionName.equalsIgnoreCase("Transverse Mercator South Orientated")) {
                proj = new IlvTransverseMercatorProjection();
                projectionName = "Transverse Mercator";
                southOriented = true;
            } else if (projectionName.equalsIgnoreCase("Lambert Conformal Conic 1SP")) {
                proj = new IlvLambertConformalConicProjection();
            } else if (projectionName.equalsIgnoreCase("Lambert Conformal Conic 2SP")) {
                proj = new IlvLambertConformalConicProjection();
            } else if (projectionName.equalsIgnoreCase("Mercator 1SP")) {
                proj = new IlvMercatorProjection();
                projectionName = "Mercator";
            } else if (projectionName.equalsIgnoreCase("Cassini Soldner")) {
                proj = new IlvCassiniProjection();
                projectionName = "Cassini";
            } else if (projectionName.equalsIgnoreCase("Hotine Oblique Mercator")) {
                proj = new IlvObliqueMercatorProjection();
                projectionName = "Oblique Mercator";
            } else if (projectionName.equalsIgnoreCase("Polar Stereographic")) {
                proj = new IlvStereographicProjection();
                projectionName = "Stereographic";
            } else if (projectionName.equalsIgnoreCase("Oblique Stereographic")) {
                proj = new IlvStereographicProjection();
                projectionName = "Stereographic";
            }
        }

        // Handle projection specific parameters (standard parallels, scale factors, azimuth)
        if (projectionName.equalsIgnoreCase("Cylindrical Equal Area")) {
            // A parallel given here sets the latitude of true scale rather than a secant latitude,
            // and it is removed so that the conic step cannot pick it up.
            if (params.get("standard_parallel_1") != null) {
                String stdpstr = (String) params.get("standard_parallel_1");
                ((IlvCylindricalEqualAreaProjection) proj).setLatitudeOfTrueScale(au.toKernel(Double
                    .parseDouble(stdpstr)));
                params.remove("standard_parallel_1");
            }
        } else if (projectionName.equalsIgnoreCase("Equirectangular")) {
            if (params.get("standard_parallel_1") != null) {
                String stdpstr = (String) params.get("standard_parallel_1");
                ((IlvEquidistantCylindricalProjection) proj).setLatitudeOfTrueScale(au.toKernel(Double.parseDouble(stdpstr)));
                params.remove("standard_parallel_1");
            }
        } else if (projectionName.equalsIgnoreCase("Mercator")) {
            if (params.get("standard_parallel_1") != null) {
                String stdpstr = (String) params.get("standard_parallel_1");
                ((IlvMercatorProjection) proj).setLatitudeOfTrueScale(au.toKernel(Double.parseDouble(stdpstr)));
                params.remove("standard_parallel_1");
            }
        } else if (projectionName.equalsIgnoreCase("Stereographic")) {
            // Only the scale factor is specific to this name. The origin and offsets are applied
            // by the generic steps below.
            if (params.get("scale_factor") != null) {
                String stdpstr = (String) params.get("scale_factor");
                ((IlvStereographicProjection) proj).setScaleFactor(Double.parseDouble(stdpstr));
                params.remove("scale_factor");
            }
        } else if (projectionName.equalsIgnoreCase("Transverse Mercator")) {
            if (params.get("scale_factor") != null) {
                String stdpstr = (String) params.get("scale_factor");
                ((IlvTransverseMercatorProjection) proj).setScaleFactor(Double.parseDouble(stdpstr));
                params.remove("scale_factor");
            }
        } else if (projectionName.equalsIgnoreCase("Oblique Mercator")) {
            // we need to retrieve the azimuth information
            double centerLatitude = 0;
            double centerLongitude = 0;
            // The scale factor is a plain ratio, so unlike the angles it is not converted through
            // the angular unit.
            double scaleFactor = 1;
            double azimuthValue = Math.toRadians(45);
            // Each absent key keeps its default. setProjectionCenter and setScaleFactor are always
            // called, even when none of the four keys is given. The center coordinate takes
            // longitude as x and latitude as y.
            if (params.get("latitude_of_center") != null) {
                String str = (String) params.get("latitude_of_center");
                centerLatitude = au.toKernel(Double.parseDouble(str));
                params.remove("latitude_of_center");
            }
            if (params.get("longitude_of_center") != null) {
                String str = (String) params.get("longitude_of_center");
                centerLongitude = au.toKernel(Double.parseDouble(str));
                params.remove("longitude_of_center");
            }
            if (params.get("azimuth") != null) {
                String str = (String) params.get("azimuth");
                azimuthValue = au.toKernel(Double.parseDouble(str));
                params.remove("azimuth");
            }
            if (params.get("scale_factor") != null) {
                String str = (String) params.get("scale_factor");
                scaleFactor = Double.parseDouble(str);
                params.remove("scale_factor");
            }
            ((IlvObliqueMercatorProjection) proj).setProjectionCenter(new IlvCoordinate(centerLongitude, centerLatitude),
                                                                      azimuthValue);
            ((IlvObliqueMercatorProjection) proj).setScaleFactor(scaleFactor);
        } else if (projectionName.equalsIgnoreCase("Lambert Conformal Conic 1SP")) {
            // The single latitude_of_origin is used as both secant latitudes, set in one call.
            // It stays in params, so the generic step further down also makes it the central
            // parallel.
            if (params.get("latitude_of_origin") != null) {
                String latoristr = (String) params.get("latitude_of_origin");
                double lat0 = au.toKernel(Double.parseDouble(latoristr));
                ((IlvLambertConformalConicProjection) proj).setSecantLatitudes(new IlvCoordinate(lat0, lat0));
            }
            if (params.get("scale_factor") != null) {
                String str = (String) params.get("scale_factor");
                ((IlvLambertConformalConicProjection) proj).setScaleFactor(Double.parseDouble(str));
                params.remove("scale_factor");
            }
        }

        // This is reached only when neither the dictionary nor the alias list produced a
        // projection. It throws an unchecked IllegalArgumentException rather than the declared
        // IlvProjectionException.
        if (proj == null) {
            throw new IllegalArgumentException("Unknown projection " + projectionName);
        }

        // The unit is replaced only when the meters-per-unit values differ, so an equal unit keeps
        // the projection's own unit object.
        if (unit.getMetersPerUnit() != proj.getUnit().getMetersPerUnit()) {
            proj.setUnit(unit);
        }
        if (proj != null) {
            // set the ellipsoid and datum before the parameters
            if ((geoCS.getDatum() != null) && (geoCS.getDatum().getEllipsoid() != null)) {
                // Projections without ellipsoid support get the sphere derived from the datum's
                // ellipsoid instead.
                if (proj.isEllipsoidEnabled())
                    proj.setEllipsoid(geoCS.getDatum().getEllipsoid());
                else
                    proj.setEllipsoid(geoCS.getDatum().getEllipsoid().getASphere());
                proj.setDatum(geoCS.getDatum());
            } else {
                // No datum: use the default ellipsoid or sphere
                if (proj.isEllipsoidEnabled())
                    proj.setEllipsoid(IlvEllipsoid.WGS84);
                else
                    proj.setEllipsoid(IlvEllipsoid.SPHERE);
                // With no datum, any datum already on the projection is cleared, and only the
                // ellipsoid defaults apply.
                proj.setDatum(null);

            }

            if (params.get("central_meridian") != null) {
                String celmerstr = (String) params.get("central_meridian");
                proj.setCentralMeridian(au.toKernel(Double.parseDouble(celmerstr)));
                params.remove("central_meridian");
            }

            if (params.get("latitude_of_origin") != null) {
                String latoristr = (String) params.get("latitude_of_origin");
                proj.setCentralParallel(au.toKernel(Double.parseDouble(latoristr)));
                params.remove("latitude_of_origin");
            }

            if (params.get("false_easting") != null) {
                String fesstr = (String) params.get("false_easting");
                // False offsets are linear. A value of 500000 in a unit of 1000 meters per unit
                // converts to 500000 km in kernel terms, not 500000 m.
                proj.setFalseEasting(unit.toKernel(Double.parseDouble(fesstr)));
                params.remove("false_easting");
            }
            if (params.get("false_northing") != null) {
                String fnosstr = (String) params.get("false_northing");
                proj.setFalseNorthing(unit.toKernel(Double.parseDouble(fnosstr)));
                params.remove("false_northing");
            }

            if (proj instanceof IlvConicProjection) {
                IlvConicProjection cp = (IlvConicProjection) proj;

                // The step starts from the current secant latitudes, so giving one standard
                // parallel keeps the other. setSecantLatitudes is called only when at least one
                // key is present, once for both, as each of them is checked against the other.
                boolean changeSecantLatitude = false;

                double sec1 = cp.getSecantLatitude1();
                if (params.get("standard_parallel_1") != null) {
                    String stdp1str = (String) params.get("standard_parallel_1");
                    sec1 = au.toKernel(Double.parseDouble(stdp1str));
                    params.remove("standard_parallel_1");
                    changeSecantLatitude = true;
                }

                double sec2 = cp.getSecantLatitude2();
                if (params.get("standard_parallel_2") != null) {
                    String stdp2str = (String) params.get("standard_parallel_2");
                    sec2 = au.toKernel(Double.parseDouble(stdp2str));
                    params.remove("standard_parallel_2");
                    changeSecantLatitude = true;
                }
                if (changeSecantLatitude) {
                    ((IlvConicProjection) proj)
                        .setSecantLatitudes(new IlvCoordinate(sec1, sec2));
                }
            }

            // South orientated: reverse the false easting and northing.
            if (projectionName.equalsIgnoreCase("Transverse Mercator") && southOriented) {
                proj.setFalseEasting(-proj.getFalseEasting());
                proj.setFalseNorthing(-proj.getFalseNorthing());
            }

        }

        // proj cannot be null here, because the unknown-name case has already thrown.
        return proj;
    }

    /**
     * Returns the WKT name corresponding to the given projection, also modifying the <code>parameters</code>
     * properties to add the needed parameters for the projection. The properties can be accessed to retrieve the
     * parameter values afterwards. This method only handles the predefined projection classes; other projections
     * are not supported.
     * <p>
     * This method is provided for convenience and is equivalent to
     *
     * <pre>
     * wktName(projection, parameters, IlvLinearUnit.METER, IlvAngularUnit.DEGREE);
     * </pre>
     *
     * @param projection The projection.
     * @param parameters The parameters.
     * @return the name of the WKT projection matching the given projection
     */
    public String wktName(IlvProjection projection, Properties parameters) {

        // This uses meters and degrees as the output units.
        return wktName(projection, parameters, IlvLinearUnit.METER, IlvAngularUnit.DEGREE);

    }

    /**
     * Returns the WKT name corresponding to the given projection, also modifying the <code>parameters</code>
     * properties to add the needed parameters for the projection. The properties can be accessed to retrieve the
     * parameter values afterwards. This method only handles the predefined projection classes; other projections
     * are not supported.
     *
     * @param projection The specified projection.
     * @param parameters The specified parameters.
     * @param linearUnit The linear unit.
     * @param angularUnit The angular unit.
     * @return The name of the WKT projection matching the given projection.
     */
    public String wktName(IlvProjection projection, Properties parameters, IlvLinearUnit linearUnit, IlvAngularUnit angularUnit) {
        // The caller's Properties object is modified in place. Existing keys are overwritten only
        // when the same key is written; other keys remain.
        String projName = null;
        Class<?> projClass = projection.getClass();

        // Matching compares exact classes, so a subclass of any listed projection yields null and
        // no parameters.
        if (projClass == IlvAlbersEqualAreaProjection.class) {
            projName = "Albers Conical Equal Area";
        } else if (projClass == IlvAzimuthalEquidistantProjection.class) {
            projName = "Azimuthal Equidistant";
        } else if (projClass == IlvCassiniProjection.class) {
            // fromName maps "Cassini Soldner" to this same name.
            projName = "Cassini";
        } else if (projClass == IlvCylindricalEqualAreaProjection.class) {
            projName = "Cylindrical Equal Area";
            // Add parameter: standard_parallel_1
            parameters.setProperty("standard_parallel_1",
                                   String.valueOf(angularUnit
                                       .fromKernel(((IlvCylindricalEqualAreaProjection) projection)
                                           .getLatitudeOfTrueScale())));
        } else if (projClass == IlvEckert4Projection.class) {
            projName = "Eckert IV";
        } else if (projClass == IlvEckert6Projection.class) {
            projName = "Eckert VI";
        } else if (projClass == IlvEquidistantCylindricalProjection.class) {
            projName = "Equirectangular";
            // Add parameter: standard_parallel_1
            parameters.setProperty("standard_parallel_1",
                                   String.valueOf(angularUnit
                                       .fromKernel(((IlvEquidistantCylindricalProjection) projection)
                                           .getLatitudeOfTrueScale())));
        } else if (projClass == IlvFrenchLambertProjection.class) {
            projName = "French Lambert";
        } else if (projClass == IlvGnomonicProjection.class) {
            projName = "Gnomonic";
        } else if (projClass == IlvLambertAzimuthalEqualAreaProjection.class) {
            projName = "Lambert Azimuthal Equal Area";
        } else if (projClass == IlvLambertConformalConicProjection.class) {
            projName = "Lambert Conformal Conic";
        } else if (projClass == IlvLambertEqualAreaConicProjection.class) {
            projName = "Lambert Equal Area Conic";
        } else if (projClass == IlvMercatorProjection.class) {
            projName = "Mercator";
            // Add parameter: standard_parallel_1
            parameters.setProperty("standard_parallel_1",
                                   String.valueOf(angularUnit.fromKernel(((IlvMercatorProjection) projection)
                                       .getLatitudeOfTrueScale())));
        } else if (projClass == IlvMillerCylindricalProjection.class) {
            projName = "Miller Cylindrical";
        } else if (projClass == IlvMollweideProjection.class) {
            projName = "Mollweide";
        } else if (projClass == IlvObliqueMercatorProjection.class) {
            // This name is one of the aliases that fromName maps back to the oblique Mercator
            // projection.
            projName = "Hotine Oblique Mercator";
        } else if (projClass == IlvOrthographicProjection.class) {
            projName = "Orthographic";
        } else if (projClass == IlvPolyconicProjection.class) {
            projName = "Polyconic";
        } else if (projClass == IlvRobinsonProjection.class) {
            projName = "Robinson";
        } else if (projClass == IlvSinusoidalProjection.class) {
            projName = "Sinusoidal";
        } else if (projClass == IlvStereographicProjection.class) {
            projName = "Stereographic";
            IlvStereographicProjection proj = (IlvStereographicProjection) projection;
            // Add parameter: scale_factor
            parameters.setProperty("scale_factor",
                                   String.valueOf(proj.getScaleFactor()));
        } else if (projClass == IlvTransverseMercatorProjection.class) {
            projName = "Transverse Mercator";
            IlvTransverseMercatorProjection proj = (IlvTransverseMercatorProjection) projection;
            // Add parameter: scale_factor
            parameters.setProperty("scale_factor",
                                   String.valueOf(proj.getScaleFactor()));
        } else if (projClass == IlvUniversalPolarStereographicProjection.class) {
            projName = "Universal Polar Stereographic";
        } else if (projClass == IlvUniversalTransverseMercatorProjection.class) {
            projName = "Universal Transverse Mercator";
        } else if (projClass == IlvWagner4Projection.class) {
            projName = "Wagner IV";
        }
        if (projName != null) {
            // Exactly zero values are left out. Reading the result back through fromName then
            // leaves the projection's own default for that key.
            if (projection.getCentralMeridian() != 0.) {
                parameters.setProperty("central_meridian",
                                       String.valueOf(angularUnit.fromKernel(projection.getCentralMeridian())));
            }
            if (projection.getCentralParallel() != 0.) {
                parameters.setProperty("latitude_of_origin",
                                       String.valueOf(angularUnit.fromKernel(projection.getCentralParallel())));
            }
            if (projection.getFalseEasting() != 0.) {
                parameters.setProperty("false_easting",
                                       String.valueOf(linearUnit.fromKernel(projection.getFalseEasting())));
            }
            if (projection.getFalseNorthing() != 0.) {
                parameters.setProperty("false_northing",
                                       String.valueOf(linearUnit.fromKernel(projection.getFalseNorthing())));
            }
            // check if projection is conic
            if (projection instanceof IlvConicProjection) {
                // Both standard parallels are always written for conic projections, replacing any
                // value already in the Properties.
                IlvCoordinate secantLatitudes = ((IlvConicProjection) projection).getSecantLatitudes();
                parameters.setProperty("standard_parallel_1",
                                       String.valueOf(angularUnit.fromKernel(secantLatitudes.x)));
                parameters.setProperty("standard_parallel_2",
                                       String.valueOf(angularUnit.fromKernel(secantLatitudes.y)));
            }
            if (projection instanceof IlvObliqueMercatorProjection) {
                IlvObliqueMercatorProjection proj = (IlvObliqueMercatorProjection) projection;
                // With the azimuthal definition, the center keys replace central_meridian and
                // latitude_of_origin. Those were written above, which is why they are removed
                // afterwards. scale_factor is written either way.
                if (proj.isUsingAzimuthalDefinition()) {
                    parameters.setProperty("azimuth",
                                           String.valueOf(angularUnit.fromKernel(proj.getAzimuth())));
                    parameters.setProperty("latitude_of_center",
                                           String.valueOf(angularUnit.fromKernel(proj.getCentralParallel())));
                    parameters.setProperty("longitude_of_center",
                                           String.valueOf(angularUnit.fromKernel(proj.getAzimuthalMeridian())));
                    parameters.remove("central_meridian");
                    parameters.remove("latitude_of_origin");
                }
                parameters.setProperty("scale_factor",
                                       String.valueOf(proj.getScaleFactor()));
            }
        }
        return projName;
    }

    /**
     * Returns the WKT definition of the given projection. This method only handles the predefined projection
     * classes; other projections are not supported.
     * <p>
     * This method is provided for convenience and is equivalent to
     *
     * <pre>
     * toWKT(projection, includesParameters, IlvLinearUnit.METER, IlvAngularUnit.DEGREE);
     * </pre>
     *
     * @param projection The specified projection.
     * @param includesParameters Whether to include the parameters.
     * @return the WKT definition of the given projection
     * @see #wktName(IlvProjection, Properties)
     */
    public String toWKT(IlvProjection projection, boolean includesParameters) {

        // This uses meters and degrees as the output units.
        return toWKT(projection, includesParameters, IlvLinearUnit.METER, IlvAngularUnit.DEGREE);

    }

    /**
     * Returns the WKT definition of the given projection. This method only handles the predefined projection
     * classes; other projections are not supported.
     *
     * @param projection The specified projection.
     * @param includesParameters Whether to include the parameters.
     * @param linearUnit The linear unit.
     * @param angularUnit The angular unit.
     * @return the WKT definition of the given projection
     * @see #wktName(IlvProjection, Properties)
     */
    public String toWKT(IlvProjection projection, boolean includesParameters,
                        IlvLinearUnit linearUnit, IlvAngularUnit angularUnit) {
        Properties parameters = new Properties();
        StringBuffer sb = new StringBuffer("PROJECTION[\"");
        String name = wktName(projection, parameters, linearUnit, angularUnit);
        if (name != null) {
            sb.append(name);
            sb.append("\"]");

            if (includesParameters) {
                // Properties enumeration follows hash order, so the order of parameters in the
                // output is not fixed. For example: PROJECTION["Mercator"],
                // PARAMETER["standard_parallel_1", 0.0].
                for (Enumeration en = parameters.propertyNames(); en.hasMoreElements();) {
                    String key = (String) en.nextElement();
                    sb.append(", "
                              + formatParameter(key, parameters.getProperty(key)));
                }
            }
        } else {
            // Unsupported projection classes give null rather than a partial PROJECTION clause.
            return null;
        }
        return sb.toString();
    }

    /**
     * The name is quoted and the value is inserted as given. Values are the String.valueOf form of
     * a double, for example PARAMETER["scale_factor", 0.9996].
     */
    final String formatParameter(String name, String value) {
        return new StringBuffer().append("PARAMETER[\"")
            .append(name)
            .append("\", ")
            .append(value)
            .append("]")
            .toString();
    }

    /**
     * The names registered here resolve through the dictionary lookup at the start of fromName.
     * Any other name must come from the dictionary itself or from the alias list there.
     */
    static void initProjectionDictionary() {
        projectionDictionary = new IlvProjectionDictionary();
        projectionDictionary.registerProjection("Albers Conical Equal Area",
                                                IlvAlbersEqualAreaProjection.class);
        projectionDictionary.registerProjection("Equirectangular",
                                                IlvEquidistantCylindricalProjection.class);
    }

}
