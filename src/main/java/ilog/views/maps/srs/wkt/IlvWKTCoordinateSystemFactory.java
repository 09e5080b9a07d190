/*
 * Parses OGC WKT text into a coordinate system in two stages. A recursive-descent Parser first
 * turns the text into a tree of Node elements, then fromWKT picks a builder from the top keyword.
 * The projected, geographic and datum helpers read child elements by keyword. Projections and
 * named datums come from the two injected factories. Units that match a known constant within a
 * relative 1e-12 reuse it; any other factor gives a new unit.
 */
package ilog.views.maps.srs.wkt;

import ilog.views.maps.IlvAngularUnit;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.projection.IlvEllipsoid;
import ilog.views.maps.projection.IlvHorizontalDatum;
import ilog.views.maps.projection.IlvHorizontalShiftDatum;
import ilog.views.maps.projection.IlvProjection;
import ilog.views.maps.projection.IlvProjectionException;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeocentricCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvGeographicCoordinateSystem;
import ilog.views.maps.srs.coordsys.IlvMeridian;
import ilog.views.maps.srs.coordsys.IlvProjectedCoordinateSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Builds a coordinate system from its OGC WKT text: <code>PROJCS</code>,
 * <code>GEOGCS</code> or <code>GEOCCS</code>.
 */
public class IlvWKTCoordinateSystemFactory {

    private IlvWKTProjectionFactory projectionFactory;
    private IlvWKTDatumFactory datumFactory;

    /**
     * Creates a factory.
     * @param projectionFactory The factory making the projections.
     * @param datumFactory The factory making the datums.
     */
    public IlvWKTCoordinateSystemFactory(IlvWKTProjectionFactory projectionFactory,
                                         IlvWKTDatumFactory datumFactory) {
        this.projectionFactory = projectionFactory;
        this.datumFactory = datumFactory;
    }

    /**
     * Parses a WKT coordinate system.
     * @param wkt The text.
     * @return The coordinate system.
     * @exception IlvProjectionException If the text is not a valid coordinate system.
     */
    public IlvCoordinateSystem fromWKT(String wkt) throws IlvProjectionException {
        Parser p = new Parser(wkt);
        Node n = p.node();
        p.skipBlanks();
        // The whole text must be consumed, so "GEOGCS[...] extra" is rejected even though the
        // element itself parsed.
        if (p.pos != wkt.length())
            throw new IlvProjectionException("Unexpected text after WKT at " + p.pos);
        // Badly shaped elements surface as RuntimeExceptions from Node, such as ClassCastException
        // for a wrong argument type, IndexOutOfBoundsException for a missing argument, or
        // IllegalArgumentException from child. They are rewrapped here as IlvProjectionException;
        // the IlvProjectionException thrown by projected passes through unchanged.
        try {
            if (n.keyword.equals("PROJCS"))
                return projected(n);
            if (n.keyword.equals("GEOGCS"))
                return geographic(n);
            if (n.keyword.equals("GEOCCS"))
                return new IlvGeocentricCoordinateSystem(n.text(0), linearUnit(n.child("UNIT")),
                                                         datum(n.child("DATUM")));
        } catch (RuntimeException e) {
            throw new IlvProjectionException("Bad WKT " + n.keyword + ": " + e.getMessage());
        }
        // Keywords are upper-cased by the parser, so "geogcs[...]" matches too; anything else,
        // such as VERT_CS, ends here.
        throw new IlvProjectionException("Unknown WKT coordinate system " + n.keyword);
    }

    private IlvCoordinateSystem projected(Node n) throws IlvProjectionException {
        IlvGeographicCoordinateSystem gcs = geographic(n.child("GEOGCS"));
        IlvLinearUnit unit = linearUnit(n.child("UNIT"));
        Properties params = new Properties();
        // Each PARAMETER becomes a lower-cased name mapped to the decimal string of its value,
        // e.g. PARAMETER["False_Easting",500000] gives "false_easting" = "500000.0".
        for (Node c : n.children)
            if (c.keyword.equals("PARAMETER"))
                params.setProperty(c.text(0).toLowerCase(), String.valueOf(c.number(1)));
        // Underscores become spaces before the name lookup, so "Transverse_Mercator" is looked up
        // as "Transverse Mercator".
        String name = n.child("PROJECTION").text(0).replace('_', ' ');
        IlvProjection proj = projectionFactory.fromName(name, gcs, unit, params);
        return new IlvProjectedCoordinateSystem(n.text(0), gcs, proj, unit, "X", "Y");
    }

    private IlvGeographicCoordinateSystem geographic(Node n) {
        IlvAngularUnit unit = angularUnit(n.child("UNIT"));
        Node pm = n.child("PRIMEM");
        // The PRIMEM longitude is taken in the angular unit of the enclosing GEOGCS.
        IlvMeridian meridian = new IlvMeridian(pm.text(0), pm.number(1), unit);
        return new IlvGeographicCoordinateSystem(n.text(0), datum(n.child("DATUM")), meridian,
                                                 unit, null);
    }

    private IlvHorizontalDatum datum(Node n) {
        Node s = n.child("SPHEROID");
        // An inverse flattening of 0 marks a sphere, so 0 is passed instead of computing 1 / 0.
        double invf = s.number(2);
        IlvEllipsoid ell = new IlvEllipsoid(s.number(1),
                                            invf == 0 ? 0 : IlvEllipsoid.ESFromFlattening(1 / invf),
                                            null, s.text(0));
        // The shift to WGS 84 is in TOWGS84[dx, dy, dz, ...] or, as Oracle writes it, in the
        // numbers following the SPHEROID.
        Node shift = n.find("TOWGS84");
        int first = 0;
        if (shift == null) {
            shift = n;
            // Without TOWGS84, the shift is looked for in the DATUM arguments right after the
            // SPHEROID, e.g. DATUM["D", SPHEROID[...], 1, 2, 3] gives first = 2.
            first = n.args.indexOf(s) + 1;
        }
        // Only the first of the three shift values is type-checked; a non-number in the next two
        // makes number throw, which fromWKT rewraps.
        if (shift.args.size() >= first + 3 && shift.args.get(first) instanceof Double)
            return new IlvHorizontalShiftDatum(n.text(0), null, ell, shift.number(first),
                                               shift.number(first + 1), shift.number(first + 2));
        // With no shift in the text, the datum factory is asked by name, and a zero-shift datum is
        // the last resort.
        IlvHorizontalDatum datum = datumFactory.fromName(n.text(0), ell);
        return datum != null ? datum : new IlvHorizontalShiftDatum(n.text(0), null, ell, 0, 0, 0);
    }

    private static IlvAngularUnit angularUnit(Node n) {
        // The UNIT number is radians per unit, e.g. 0.017453292519943295 is within 1e-12 of DEGREE
        // and returns that constant.
        double f = n.number(1);
        IlvAngularUnit[] known = {IlvAngularUnit.DEGREE, IlvAngularUnit.RADIAN, IlvAngularUnit.GRAD};
        for (IlvAngularUnit u : known)
            if (Math.abs(u.getRadiansPerUnit() / f - 1) < 1e-12)
                return u;
        // An unmatched factor yields a new unit whose two names are both the WKT unit name.
        return new IlvAngularUnit(f, n.text(0), n.text(0));
    }

    private static IlvLinearUnit linearUnit(Node n) {
        // Here the UNIT number is meters per unit, e.g. 0.3048 matches FT.
        double f = n.number(1);
        IlvLinearUnit[] known = {IlvLinearUnit.METER, IlvLinearUnit.KILOMETER, IlvLinearUnit.FT};
        for (IlvLinearUnit u : known)
            if (Math.abs(u.getMetersPerUnit() / f - 1) < 1e-12)
                return u;
        return new IlvLinearUnit(f, n.text(0), n.text(0));
    }

    /** A WKT element: KEYWORD[arg, ...], an argument being a String, a Double or a Node. */
    private static class Node {
        String keyword;
        /**
         * args keeps every argument in text order, nested elements included, so positional indexes
         * count nodes; children holds only the nodes, for keyword lookup.
         */
        List<Object> args = new ArrayList<Object>();
        List<Node> children = new ArrayList<Node>();

        String text(int i) {
            return (String) args.get(i);
        }

        double number(int i) {
            return ((Double) args.get(i)).doubleValue();
        }

        /**
         * Returns the first child with that keyword, or null; child turns the null into an
         * IllegalArgumentException.
         */
        Node find(String key) {
            for (Node c : children)
                if (c.keyword.equals(key))
                    return c;
            return null;
        }

        Node child(String key) {
            Node c = find(key);
            if (c == null)
                throw new IllegalArgumentException("no " + key + " in " + keyword);
            return c;
        }
    }

    private static class Parser {
        String s;
        /**
         * Index of the next unread character, advanced by every parsing method; error messages
         * report it.
         */
        int pos;

        Parser(String s) {
            this.s = s;
        }

        void skipBlanks() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
                pos++;
        }

        IlvProjectionException error(String what) {
            return new IlvProjectionException("WKT: " + what + " expected at " + pos);
        }

        String word() throws IlvProjectionException {
            skipBlanks();
            int start = pos;
            // Keywords and bare words are made of letters, digits and underscores only.
            while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos))
                                        || s.charAt(pos) == '_'))
                pos++;
            if (pos == start)
                throw error("keyword");
            return s.substring(start, pos);
        }

        /**
         * Either bracket opens an element; the bracket is only checked, not consumed.
         */
        boolean opening() {
            skipBlanks();
            return pos < s.length() && (s.charAt(pos) == '[' || s.charAt(pos) == '(');
        }

        Node node() throws IlvProjectionException {
            String keyword = word();
            if (!opening())
                throw error("'['");
            return node(keyword);
        }

        Node node(String keyword) throws IlvProjectionException {
            Node n = new Node();
            n.keyword = keyword.toUpperCase();
            // The caller has left pos on the opening bracket, which this skips.
            pos++;
            while (true) {
                skipBlanks();
                if (pos >= s.length())
                    throw error("']'");
                char c = s.charAt(pos);
                if (c == '"') {
                    // Quoted strings have no escapes: the text runs to the next quote.
                    int end = s.indexOf('"', pos + 1);
                    if (end < 0)
                        throw error("'\"'");
                    n.args.add(s.substring(pos + 1, end));
                    pos = end + 1;
                } else if (Character.isLetter(c)) {
                    // a nested element, or a bare word such as NORTH in AXIS
                    String word = word();
                    // A word followed by a bracket is a nested element; otherwise it is kept as a
                    // plain String argument.
                    if (opening()) {
                        Node child = node(word);
                        n.args.add(child);
                        n.children.add(child);
                    } else {
                        n.args.add(word);
                    }
                } else {
                    int begin = pos;
                    // Consumes number characters such as "-1.5e3". An empty or malformed run fails
                    // Double.valueOf, and pos is reset so the error points at the token start.
                    while (pos < s.length() && "+-.0123456789eE".indexOf(s.charAt(pos)) >= 0)
                        pos++;
                    try {
                        n.args.add(Double.valueOf(s.substring(begin, pos)));
                    } catch (NumberFormatException e) {
                        pos = begin;
                        throw error("value");
                    }
                }
                skipBlanks();
                if (pos < s.length() && s.charAt(pos) == ',') {
                    pos++;
                } else if (pos < s.length() && (s.charAt(pos) == ']' || s.charAt(pos) == ')')) {
                    pos++;
                    return n;
                } else {
                    throw error("',' or ']'");
                }
            }
        }
    }
}
