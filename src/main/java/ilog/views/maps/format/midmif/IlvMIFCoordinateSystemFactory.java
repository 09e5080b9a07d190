/*
 * Builds coordinate systems from the numeric parts of a MID/MIF coordinate-system description: a
 * type code, a datum code with optional custom shift values, a unit name and an array of
 * positional projection parameters. getCSFromMidMIF first resolves the datum, either through
 * getDatum or, for a custom datum, through getEllipsoid. It then looks up the unit by name and
 * switches on the type code to build either a geographic system or a projection filled from the
 * parameter array. A projection is then wrapped in a projected coordinate system. The datum and
 * ellipsoid tables are read once from class-path XML resources and cached in static fields,
 * guarded by the class lock. Type codes without a case yield null.
 */
package ilog.views.maps.format.midmif;

import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvUnit;
import ilog.views.maps.projection.IlvAlbersEqualAreaProjection;
import ilog.views.maps.projection.IlvAzimuthalEquidistantProjection;
import ilog.views.maps.projection.IlvBadProjectionParameter;
import ilog.views.maps.projection.IlvCollectionParseException;
import ilog.views.maps.projection.IlvConicProjection;
import ilog.views.maps.projection.IlvCylindricalEqualAreaProjection;
import ilog.views.maps.projection.IlvEckert4Projection;
import ilog.views.maps.projection.IlvEckert6Projection;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvEllipsoidCollection;
import ilog.views.maps.projection.IlvHorizontalDatum;
import ilog.views.maps.projection.IlvHorizontalDatumCollection;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvLambertAzimuthalEqualAreaProjection;
import ilog.views.maps.projection.IlvLambertConformalConicProjection;
import ilog.views.maps.projection.IlvMercatorProjection;
import ilog.views.maps.projection.IlvMillerCylindricalProjection;
import ilog.views.maps.projection.IlvMollweideProjection;
import ilog.views.maps.projection.IlvObliqueMercatorProjection;
import ilog.views.maps.projection.IlvPolyconicProjection;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvRobinsonProjection;
import ilog.views.maps.projection.IlvSinusoidalProjection;
import ilog.views.maps.projection.IlvStereographicProjection;
import ilog.views.maps.projection.IlvTransverseMercatorProjection;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvMeridian;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class creates coordinate systems from MID/MIF coordinate system definitions.
 */
public class IlvMIFCoordinateSystemFactory {

    /**
     * Holds no instance state; the datum and ellipsoid caches are static, so all instances share
     * one loaded copy of each.
     */
    public IlvMIFCoordinateSystemFactory() {
    }

    /**
     * Delegates with a null name. A geographic result then gets the name "Earth coordinate", while
     * a projected result is created with a null name.
     */
    public IlvCoordinateSystem getCSFromMidMIF(int csType, int datum,
                                        double[] datumParameters,
                                        String unitString, double[] extraParams)
        throws IlvBadProjectionParameter {

        return this.getCSFromMidMIF(null, csType, datum, datumParameters,
                                    unitString, extraParams);
    }

    /**
     * Parameter positions differ per type code, but extraParams[0] is always the central meridian
     * in degrees. Angles are converted with DEGREE.toKernel. Offsets are converted with the named
     * unit when one is given, and are used unchanged otherwise. Throws IlvBadProjectionParameter
     * when the unit kind does not suit the system: an angular unit is needed for a geographic
     * system and a linear unit for a projected one.
     */
    public IlvCoordinateSystem getCSFromMidMIF(String csName,
                                        int csType, int datum,
                                        double[] datumParameters,
                                        String unitString, double[] extraParams)
        throws IlvBadProjectionParameter {
        // A null extraParams counts as length 0. Every optional parameter check then fails, so a
        // null array behaves like an empty one and leaves the projection defaults in place.
        int extraParamsCount = 0;
        if (extraParams != null) {
            extraParamsCount = extraParams.length;
        }

        // datum
        IlvHorizontalDatum hDatum = null;
        // Codes 999 and 9999 mark a custom datum. datumParameters[0] is an ellipsoid code and [1]
        // to [3] are the three shift values, so the array must hold at least four entries. The
        // variable datum is reused to hold the ellipsoid code, not the datum code.
        if (datum == 999 || datum == 9999) {
            // custom datum: ellipsoid id followed by the shift parameters
            datum = (int)datumParameters[0];
            // The cast truncates the ellipsoid code, so a value of 28.9 looks up ellipsoid key
            // "28" in the MID/MIF ellipsoid collection.
            hDatum = new IlvHorizontalShiftDatum(null, null,
                                                 this.getEllipsoid(datum),
                                                 datumParameters[1],
                                                 datumParameters[2],
                                                 datumParameters[3]);
        } else {
            // A null datum from the collection is not an error here; both later construction paths
            // that take a datum substitute WGS84 for null.
            hDatum = this.getDatum(datum);
        }

        // unit
        IlvUnit unit = null;
        // With no unit name, unit stays null. The geographic case then falls back to degrees, and
        // the projected case keeps the projection's own unit.
        if (unitString != null) {
            unit = IlvUnit.GetRegisteredUnit(unitString);
        }

        // projection
        IlvProjection projection = null;
        // special case : the projection is already a geographic system
        IlvCoordinateSystem result = null;

        // Every projection case calls applyCentralMeridian first and then reads further values by
        // position. For the conic cases 3, 9 and 19, [1] is the origin latitude, [2] and [3] are
        // the secant latitudes, and [4] and [5] are the X and Y offsets. Cases 8, 20 and 24 put a
        // scale factor at [2] and the offsets at [3] and [4]. Cases 25 and 27 have no scale factor
        // and put the offsets at [2] and [3].
        switch(csType) {
        case 1 : {
            // A null unit is accepted here; only a non-null unit that is not angular is rejected.
            if (unit != null && !(unit instanceof IlvAngularUnit)) {
                throw new IlvBadProjectionParameter("Trying to use a linear unit with geographic coordinate system");
            }
            String name = csName;
            if (name == null) {
                name = "Earth coordinate";
            }
            // Uses WGS84 when no datum was resolved, always the Greenwich meridian, and degrees
            // when no unit was named.
            result = new IlvGeographicCoordinateSystem(name,
                                                       hDatum == null
                                                       ? IlvHorizontalShiftDatum.WGS84
                                                       : hDatum,
                                                       IlvMeridian.GREENWICH,
                                                       unit != null
                                                       ? (IlvAngularUnit) unit
                                                       : IlvAngularUnit.DEGREE,
                                                       null);
        }
            break;
        // Cylindrical equal area reads only [0] and, at [1], a latitude of true scale in degrees.
        case 2 : {
            projection = new IlvCylindricalEqualAreaProjection();
            this.applyCentralMeridian(projection, extraParams);
            if (extraParamsCount  > 1) {
                // Latitude of true scale.
                ((IlvCylindricalEqualAreaProjection)projection)
                    .setLatitudeOfTrueScale(IlvAngularUnit.DEGREE
                                            .toKernel(extraParams[1]));
            }
        }
            break;
        case 3 : {
            // Lambert conformal conic uses the conic layout. Each setter runs only when its
            // position exists, so with a three-element array the lower secant latitude and both
            // offsets keep their defaults.
            projection = new IlvLambertConformalConicProjection();
            this.applyCentralMeridian(projection, extraParams);

            // Latitude of the origin
            if (extraParamsCount  > 1) {
                projection.setCentralParallel(IlvAngularUnit.DEGREE
                                              .toKernel(extraParams[1]));
            }
            // Upper latitude
            if (extraParamsCount  > 2) {
                ((IlvConicProjection)projection)
                    .setSecantLatitude1(IlvAngularUnit.DEGREE
                                        .toKernel(extraParams[2]));
            }
            // Lower latitude
            if (extraParamsCount  > 3) {
                ((IlvConicProjection)projection)
                    .setSecantLatitude2(IlvAngularUnit.DEGREE
                                        .toKernel(extraParams[3]));
            }
            // X Offset
            if (extraParamsCount  > 4) {
                // Offsets are lengths, not angles. They go through the file unit's toKernel when a
                // unit is given, and are taken as-is otherwise.
                projection.setFalseEasting(unit != null
                                           ? unit.toKernel(extraParams[4])
                                           : extraParams[4]);
            }
            // Y Offset
            if (extraParamsCount  > 5) {
                projection
                    .setFalseNorthing(unit != null
                                      ? unit.toKernel(extraParams[5])
                                      : extraParams[5]);
            }
        }
            break;
        case 4 : {
            // Reads only [0] as the central meridian and [1] as the origin latitude; any further
            // values are ignored.
            projection = new IlvLambertAzimuthalEqualAreaProjection();
            this.applyCentralMeridian(projection, extraParams);
            // Latitude of the origin
            if (extraParamsCount  > 1) {
                projection.setCentralParallel(IlvAngularUnit.DEGREE
                                              .toKernel(extraParams[1]));
            }
        }
            break;
        case 5 : {
            // Same two-parameter layout as the Lambert azimuthal case: [0] is the central meridian
            // and [1] the origin latitude.
            projection = new IlvAzimuthalEquidistantProjection();
            this.applyCentralMeridian(projection, extraParams);
            // Latitude of the origin
            if (extraParamsCount  > 1) {
                projection.setCentralParallel(IlvAngularUnit.DEGREE
                                              .toKernel(extraParams[1]));
            }
        }
            break;
        case 7 : {
            // Oblique Mercator reuses [0] and [1]: first as central meridian and parallel, and
            // then, when [2] exists, as the longitude and latitude of the projection center. [3]
            // is the scale factor, and [4] and [5] are the offsets.
            projection = new IlvObliqueMercatorProjection();
            this.applyCentralMeridian(projection, extraParams);

            // Latitude of the origin
            if (extraParamsCount  > 1) {
                projection.setCentralParallel(IlvAngularUnit.DEGREE
                                              .toKernel(extraParams[1]));
            }
            // Center Point
            if (extraParamsCount  > 2) {
                // The center point is built as (x = [0], y = [1]) in kernel angle units. [2] is
                // converted as a degree angle and passed as the second argument of
                // setProjectionCenter.
                IlvCoordinate projectionOrigin =
                    new IlvCoordinate(IlvAngularUnit.DEGREE
                                      .toKernel(extraParams[0]),
                                      IlvAngularUnit.DEGREE
                                      .toKernel(extraParams[1]));
                ((IlvObliqueMercatorProjection)projection)
                    .setProjectionCenter(projectionOrigin,
                                         IlvAngularUnit.DEGREE
                                         .toKernel(extraParams[2]));

            }
            // Scale factor
            if (extraParamsCount  > 3) {
                ((IlvObliqueMercatorProjection)projection)
                    .setScaleFactor(extraParams[3]);
            }
            // X Offset
            if (extraParamsCount  > 4) {
                projection.setFalseEasting(unit != null
                                           ? unit.toKernel(extraParams[4])
                                           : extraParams[4]);
            }
            // Y Offset
            if (extraParamsCount  > 5) {
                projection
                    .setFalseNorthing(unit != null
                                      ? unit.toKernel(extraParams[5])
                                      : extraParams[5]);
            }
        }
            break;
        case 10 : {
            // Mercator reads only [0]; any later values in the array are ignored.
            projection = new IlvMercatorProjection();
            this.applyCentralMeridian(projection, extraParams);
        }
            break;
        case 8 : {
            // Transverse Mercator layout: [1] is the origin latitude, [2] the scale factor, and
            // [3] and [4] the offsets. With only two values the scale factor keeps the projection
            // default.
            projection = new IlvTransverseMercatorProjection();
            this.applyCentralMeridian(projection, extraParams);

            // Latitude of the origin
            if (extraParamsCount  > 1) {
                projection.setCentralParallel(IlvAngularUnit.DEGREE
                                              .toKernel(extraParams[1]));
            }
            // Scale factor
            if (extraParamsCount  > 2) {
                ((IlvTransverseMercatorProjection)projection)
                    .setScaleFactor(extraParams[2]);
            }
            // X Offset
            if (extraParamsCount  > 3) {
                projection.setFalseEasting(unit != null
                                           ? unit.toKernel(extraParams[3])
                                           : extraParams[3]);
            }
            // Y Offset
            if (extraParamsCount  > 4) {
                projection
                    .setFalseNorthing(unit != null
                                      ? unit.toKernel(extraParams[4])
                                      : extraParams[4]);
            }
        }
            break;
        case 11 : {
            // Cases 11 to 16 (Miller, Robinson, Mollweide, Eckert IV, Eckert VI, sinusoidal) read
            // only the central meridian at [0].
            projection = new IlvMillerCylindricalProjection();
            this.applyCentralMeridian(projection, extraParams);
        }
            break;
        case 12 : {
            projection = new IlvRobinsonProjection();
            this.applyCentralMeridian(projection, extraParams);
        }
            break;
        case 13 : {
            projection = new IlvMollweideProjection();
            this.applyCentralMeridian(projection, extraParams);
        }
            break;
        case 14 : {
            projection = new IlvEckert4Projection();
            this.applyCentralMeridian(projection, extraParams);
        }
            break;
        case 15 : {
            projection = new IlvEckert6Projection();
            this.applyCentralMeridian(projection, extraParams);
        }
            break;
        case 16 : {
            projection = new IlvSinusoidalProjection();
            this.applyCentralMeridian(projection, extraParams);
        }
            break;
        case 17 : {
            // This equal-area variant fixes the latitude of true scale at 45 degrees and never
            // reads [1]. That differs from case 2, where [1] supplies the latitude of true scale.
            projection = new IlvCylindricalEqualAreaProjection();
            ((IlvCylindricalEqualAreaProjection)projection)
                .setLatitudeOfTrueScale(IlvAngularUnit.DEGREE.toKernel(45.0));
            this.applyCentralMeridian(projection, extraParams);
        }
            break;
        case 19 : {
            // Starts from the preset Belgium Lambert projection. The supplied values override its
            // settings one position at a time, so a short array keeps the preset values for the
            // positions it lacks.
            projection = IlvLambertConformalConicProjection.BELGIUM();
            this.applyCentralMeridian(projection, extraParams);

            // Latitude of the origin
            if (extraParamsCount  > 1) {
                projection.setCentralParallel(IlvAngularUnit.DEGREE
                                              .toKernel(extraParams[1]));
            }
            // Upper latitude
            if (extraParamsCount  > 2) {
                ((IlvConicProjection)projection)
                    .setSecantLatitude1(IlvAngularUnit.DEGREE
                                        .toKernel(extraParams[2]));
            }
            // Lower latitude
            if (extraParamsCount  > 3) {
                ((IlvConicProjection)projection)
                    .setSecantLatitude2(IlvAngularUnit.DEGREE
                                        .toKernel(extraParams[3]));
            }
            // X Offset
            if (extraParamsCount  > 4) {
                projection.setFalseEasting(unit != null
                                           ? unit.toKernel(extraParams[4])
                                           : extraParams[4]);
            }
            // Y Offset
            if (extraParamsCount  > 5) {
                projection
                    .setFalseNorthing(unit != null
                                      ? unit.toKernel(extraParams[5])
                                      : extraParams[5]);
            }
        }
            break;
        case 20 : {
            // Stereographic uses the same positions as transverse Mercator: scale factor at [2]
            // and offsets at [3] and [4].
            projection = new IlvStereographicProjection();
            this.applyCentralMeridian(projection, extraParams);

            // Latitude of the origin
            if (extraParamsCount  > 1) {
                projection.setCentralParallel(IlvAngularUnit.DEGREE
                                              .toKernel(extraParams[1]));
            }
            // Scale factor
            if (extraParamsCount  > 2) {
                ((IlvStereographicProjection)projection)
                    .setScaleFactor(extraParams[2]);
            }
            // X Offset
            if (extraParamsCount  > 3) {
                projection.setFalseEasting(unit != null
                                           ? unit.toKernel(extraParams[3])
                                           : extraParams[3]);
            }
            // Y Offset
            if (extraParamsCount  > 4) {
                projection
                    .setFalseNorthing(unit != null
                                      ? unit.toKernel(extraParams[4])
                                      : extraParams[4]);
            }
        }
            break;
        case 24 : {
            // Code 24 builds the same transverse Mercator with the same parameter layout as code
            // 8.
            projection = new IlvTransverseMercatorProjection();
            this.applyCentralMeridian(projection, extraParams);

            // Latitude of the origin
            if (extraParamsCount  > 1) {
                projection.setCentralParallel(IlvAngularUnit.DEGREE
                                              .toKernel(extraParams[1]));
            }
            // Scale factor
            if (extraParamsCount  > 2) {
                ((IlvTransverseMercatorProjection)projection)
                    .setScaleFactor(extraParams[2]);
            }
            // X Offset
            if (extraParamsCount  > 3) {
                projection.setFalseEasting(unit != null
                                           ? unit.toKernel(extraParams[3])
                                           : extraParams[3]);
            }
            // Y Offset
            if (extraParamsCount  > 4) {
                projection
                    .setFalseNorthing(unit != null
                                      ? unit.toKernel(extraParams[4])
                                      : extraParams[4]);
            }
        }
            break;
        case 25 : {
            // Code 25 is transverse Mercator without a scale factor parameter. The offsets shift
            // down to [2] and [3], and the scale factor keeps its default.
            projection = new IlvTransverseMercatorProjection();
            this.applyCentralMeridian(projection, extraParams);

            // Latitude of the origin
            if (extraParamsCount  > 1) {
                projection.setCentralParallel(IlvAngularUnit.DEGREE
                                              .toKernel(extraParams[1]));
            }
            // X Offset
            if (extraParamsCount  > 2) {
                projection.setFalseEasting(unit != null
                                           ? unit.toKernel(extraParams[2])
                                           : extraParams[2]);
            }
            // Y Offset
            if (extraParamsCount  > 3) {
                projection
                    .setFalseNorthing(unit != null
                                      ? unit.toKernel(extraParams[3])
                                      : extraParams[3]);
            }
        }
            break;
        case 9 : {
            // Albers equal area follows the conic layout of case 3: origin latitude, two secant
            // latitudes, then the two offsets.
            projection = new IlvAlbersEqualAreaProjection();
            this.applyCentralMeridian(projection, extraParams);

            // Latitude of the origin
            if (extraParamsCount  > 1) {
                projection.setCentralParallel(IlvAngularUnit.DEGREE
                                              .toKernel(extraParams[1]));
            }
            // Upper latitude
            if (extraParamsCount  > 2) {
                ((IlvConicProjection)projection)
                    .setSecantLatitude1(IlvAngularUnit.DEGREE
                                        .toKernel(extraParams[2]));
            }
            // Lower latitude
            if (extraParamsCount  > 3) {
                ((IlvConicProjection)projection)
                    .setSecantLatitude2(IlvAngularUnit.DEGREE
                                        .toKernel(extraParams[3]));
            }
            // X Offset
            if (extraParamsCount  > 4) {
                projection.setFalseEasting(unit != null
                                           ? unit.toKernel(extraParams[4])
                                           : extraParams[4]);
            }
            // Y Offset
            if (extraParamsCount  > 5) {
                projection
                    .setFalseNorthing(unit != null
                                      ? unit.toKernel(extraParams[5])
                                      : extraParams[5]);
            }
        }
            break;
        case 27 : {
            // Polyconic has no secant latitudes and no scale factor: [1] is the origin latitude,
            // and [2] and [3] are the offsets.
            projection = new IlvPolyconicProjection();
            this.applyCentralMeridian(projection, extraParams);

            // Latitude of the origin
            if (extraParamsCount  > 1) {
                projection.setCentralParallel(IlvAngularUnit.DEGREE
                                              .toKernel(extraParams[1]));
            }
            // X Offset
            if (extraParamsCount  > 2) {
                projection.setFalseEasting(unit != null
                                           ? unit.toKernel(extraParams[2])
                                           : extraParams[2]);
            }
            // Y Offset
            if (extraParamsCount  > 3) {
                projection
                    .setFalseNorthing(unit != null
                                      ? unit.toKernel(extraParams[3])
                                      : extraParams[3]);
            }
        }
            break;
        // Codes with no case here, such as 6, 18, 21 to 23 and 26, return null. The datum and unit
        // have already been resolved by then, so a failure to load the datum table still surfaces
        // for these codes.
        default :
            return null;
        }

        // Reached with a projection only; the geographic case sets result directly and leaves
        // projection null.
        if (result == null && projection != null) {
            // We have a projection to apply
            if (unit != null && !(unit instanceof IlvLinearUnit)) {
                // A null unit passes. Only a unit that is not linear, such as degrees, is rejected
                // for a projected system.
                throw new IlvBadProjectionParameter("Trying to use an angular unit with projected coordinate system");
            }
            if (unit != null) {
                if (unit instanceof IlvLinearUnit) {
                    projection.setUnit((IlvLinearUnit)unit);
                }
                // With a unit, the projection's unit is set first, and the geographic base is
                // built explicitly. It uses the resolved datum or WGS84, Greenwich and radians,
                // and the result has axes named X and Y.
                result = new IlvProjectedCoordinateSystem(csName,
                                                          new IlvGeographicCoordinateSystem("Earth coordinate",
                                                                                            hDatum == null
                                                                                            ? IlvHorizontalShiftDatum.WGS84
                                                                                            : hDatum,
                                                                                            IlvMeridian.GREENWICH,
                                                                                            IlvAngularUnit.RADIAN,
                                                                                            null),
                                                          projection,
                                                          (IlvLinearUnit)unit,
                                                          "X", "Y");
            } else {
                // Without a unit, only the name and the projection are passed; hDatum is not used
                // on this path.
                result = new IlvProjectedCoordinateSystem(csName, projection);
            }
        }

        return result;
    }

    /**
     * The numeric code becomes its decimal string as the lookup key, so 33 looks up "33". The
     * first call triggers the one-time load of the datum table.
     */
    public IlvHorizontalDatum getDatum(int datum) {
        String datumID = String.valueOf(datum);
        return this.loadDatumCollection().getDatum(datumID);
    }

    /**
     * Null until the first successful load. It is read and written only inside the class-level
     * lock in loadDatumCollection.
     */
    private static IlvHorizontalDatumCollection datumCollection = null;

    /**
     * The class-level lock makes concurrent first callers parse the resource once. Datums are
     * resolved against the kernel ellipsoid collection, not the MID/MIF ellipsoid file. An I/O or
     * parse failure becomes a RuntimeException and leaves the field null, so the next call tries
     * again.
     */
    private static IlvHorizontalDatumCollection loadDatumCollection() {
        synchronized(IlvMIFCoordinateSystemFactory.class) {
            try {
                if (datumCollection == null) {
                    // A relative resource name is resolved against this class's package by
                    // Class.getResourceAsStream.
                    String resourceName = "datums_midmif.xml";
                    InputStream datumStream = IlvMIFCoordinateSystemFactory.class
                        .getResourceAsStream(resourceName);
                    // A missing resource is turned into an IOException so that it is reported
                    // through the same RuntimeException message as a read error.
                    if (datumStream == null) {
                        throw new IOException(IlvMIFCoordinateSystemFactory.class
                                              + ".getResourceAsStream("
                                              + resourceName
                                              + ") returns null");
                    }
                    // The field is assigned only once parsing has succeeded, so other callers
                    // never see a partly built collection.
                    datumCollection
                        = new IlvHorizontalDatumCollection(datumStream,
                                                           IlvEllipsoidCollection
                                                           .GetKernelCollection());
                    datumStream.close();
                }
            } catch(IOException e) {
                throw new RuntimeException("Cannot read mid/mif datum collection : "
                                           + e.getMessage());
            } catch(IlvCollectionParseException e) {
                throw new RuntimeException("Cannot get a mid/mif datum collection : "
                                           + e.getMessage());
            }
            // Returned inside the lock, so the caller reads the value set by whichever thread
            // loaded it.
            return datumCollection;
        }
    }

    /**
     * [0] is the central meridian in degrees. A null or empty array leaves the projection's default.
     */
    private static void applyCentralMeridian(IlvProjection projection,
                                             double[] parameters) {
        // Every projection case calls this, including case 7, which reads [0] again afterwards as
        // the longitude of its center point.
        if (parameters != null && parameters.length > 0) {
            projection.setCentralMeridian(IlvAngularUnit.DEGREE
                                          .toKernel(parameters[0]));
        }
    }

    /**
     * Ellipsoid table read from the MID/MIF ellipsoid resource. It is consulted only for the
     * custom datum codes 999 and 9999, and it is null until the first successful load.
     */
    private static IlvEllipsoidCollection ellipsoidCollection = null;

    /**
     * Uses the same lazy-load pattern as loadDatumCollection, under the same class lock, so the
     * two loads never run at the same time. The ellipsoid code is turned into a decimal string
     * key.
     */
    private IlvEllipsoid getEllipsoid(int e) {
        synchronized(IlvMIFCoordinateSystemFactory.class) {
            if (ellipsoidCollection == null) {
                try {
                    String resourceName = "ellipsoids_midmif.xml";
                    InputStream ellipsoidStream = IlvMIFCoordinateSystemFactory.class
                        .getResourceAsStream(resourceName);
                    if (ellipsoidStream == null) {
                        throw new IOException(IlvMIFCoordinateSystemFactory.class
                                              + ".getResourceAsStream("
                                              + resourceName
                                              + ") returns null");
                    }
                    ellipsoidCollection = new IlvEllipsoidCollection(ellipsoidStream);
                    ellipsoidStream.close();
                } catch(IOException exc) {
                    throw new RuntimeException("Cannot read mid/mif ellipsoid collection : " + exc.getMessage());
                } catch(IlvCollectionParseException exc) {
                    throw new RuntimeException("Cannot get a mid/mif ellipsoid collection : " + exc.getMessage());
                }
            }
        }
        // The lookup runs after the lock is released. By then the field has been assigned by a
        // successful load, or the RuntimeException above has already left the method.
        return ellipsoidCollection.getEllipsoid(String.valueOf(e));
    }

}
