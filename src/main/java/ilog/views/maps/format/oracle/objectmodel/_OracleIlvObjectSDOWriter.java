/*
 * Writes map features as rows of an Oracle table through two prepared INSERT statements whose
 * geometry column is built with MDSYS.SDO_GEOMETRY. writeFeature rebuilds the statements when the
 * attribute setting changes, then calls writeGeometry. writeGeometry resets the shared element
 * state and calls dispatchGeometry, which walks the geometry tree, appends SDO element-info
 * triplets and x,y ordinates to two growable buffers, and widens the min/max bounds. A point is
 * bound as an SDO_POINT_TYPE struct on the point statement; any other geometry is bound as two
 * arrays trimmed from the buffers on the complex statement. Attribute values follow the geometry
 * parameters, and the chosen statement runs once per feature.
 */
package ilog.views.maps.format.oracle.objectmodel;

import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvAttributeProperty;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.IlvMapFeature;
import ilog.views.maps.IlvMapGeometry;
import ilog.views.maps.attribute.IlvBooleanAttribute;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.geometry.IlvMapArcSegment;
import ilog.views.maps.geometry.IlvMapArcString;
import ilog.views.maps.geometry.IlvMapArea;
import ilog.views.maps.geometry.IlvMapCircle;
import ilog.views.maps.geometry.IlvMapCircularRing;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapCurveString;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapLineString;
import ilog.views.maps.geometry.IlvMapLinearSegment;
import ilog.views.maps.geometry.IlvMapMultiArea;
import ilog.views.maps.geometry.IlvMapMultiCurve;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapPolygon;
import ilog.views.maps.geometry.IlvMapRingInterface;
import ilog.views.maps.geometry.IlvMapSegment;
import ilog.views.maps.geometry.IlvMapSegmentRing;
import ilog.views.maps.geometry.IlvMapSegmentString;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

/**
 * Buffers, counters and statements are reused from feature to feature, and the counters are only
 * cleared at the end of writeGeometry, so one instance writes one feature at a time.
 */
final class _OracleIlvObjectSDOWriter extends _IlvObjectSDOWriter {

	/**
	 * Looked up once in the constructor and reused to build every STRUCT and ARRAY value.
	 */
	final StructDescriptor pointDescriptor;
	final ArrayDescriptor elemInfoDescriptor;
	final ArrayDescriptor ordinateDescriptor;
	/**
	 * Set by addPointStruct during dispatch and bound by writeGeometry right after, so it holds
	 * the struct of the most recent point written.
	 */
	STRUCT pointStruct;
	/**
	 * Growable buffer of SDO triplets (starting offset, element type, interpretation). Only the
	 * first elemCount entries are valid, and the capacity doubles when full.
	 */
	int[] elemInfo = new int[8];
	/**
	 * Growable x,y buffer with room for 16 points at first. Only the first ordinateCount entries
	 * are valid.
	 */
	double[] ordinates = new double[16 * 2];
	int elemCount;
	int ordinateCount;
	/**
	 * Built by prepareStatements, and closed and replaced each time the attribute column list is
	 * rebuilt.
	 */
	OraclePreparedStatement pointStatement;
	OraclePreparedStatement complexStatement;

	public _OracleIlvObjectSDOWriter(Connection connection, String schemaName,
			String tableName, String geometryColumn, String authority,
			boolean oracle816, IlvAttributeInfoProperty info, IlvCoordinate min, IlvCoordinate max) throws SQLException {
		// The superclass constructor runs first because prepareStatements reads the inherited
		// connection, schemaName, tableName and geometryColumn fields.
		super(connection, schemaName, tableName, geometryColumn, authority,
				oracle816, info, min, max);
		// Each descriptor resolves a named Oracle object type over this connection, so the
		// constructor fails with an SQLException if the type cannot be resolved.
		pointDescriptor = StructDescriptor.createDescriptor("MDSYS.SDO_POINT_TYPE", connection);
		elemInfoDescriptor = ArrayDescriptor.createDescriptor("MDSYS.SDO_ELEM_INFO_ARRAY", connection);
		ordinateDescriptor = ArrayDescriptor.createDescriptor("MDSYS.SDO_ORDINATE_ARRAY", connection);
		prepareStatements(info);
	}

	/**
	 * Builds both INSERT texts from the same column list, so the two statements are always rebuilt
	 * together. With attributes NAME and POP on table S.T and column GEOM, the point text becomes
	 * insert into S.T (GEOM,NAME,POP) values (MDSYS.SDO_GEOMETRY(?, ?, ?, NULL, NULL), ?, ?). A
	 * null info gives count zero and a geometry-only insert.
	 */
	private final void prepareStatements(IlvAttributeInfoProperty attrInfo) throws SQLException {
	    int count = 0;
	    if (attrInfo != null) {
	    	count = attrInfo.getAttributesCount();
	    }
	    
		// Schema, table and column names are joined into the SQL text as they are, without
		// quoting.
		String pointQuery = "insert into " + schemaName + "." + tableName + " (" + geometryColumn;
		String complexQuery = "insert into " + schemaName + "." + tableName + " (" + geometryColumn;
		if (attrInfo != null) {
			for (int i = 0; i < count; i++) {
				pointQuery = pointQuery + "," + attrInfo.getAttributeName(i);
				complexQuery = complexQuery + "," + attrInfo.getAttributeName(i);
			}
		}
		// The point form fills the third SDO_GEOMETRY argument and leaves the element-info and
		// ordinate arguments NULL; the complex form does the reverse.
		pointQuery = pointQuery + ") values (MDSYS.SDO_GEOMETRY(?, ?, ?, NULL, NULL)";
		complexQuery = complexQuery + ") values (MDSYS.SDO_GEOMETRY(?, ?, NULL, ?, ?)";
		
		for (int i = 0; i < count; i++) {
			pointQuery = pointQuery + ", ?";
			complexQuery = complexQuery + ", ?";
		}
		pointQuery = pointQuery + ")";
		complexQuery = complexQuery + ")";
		
		// Closing the previous statements first means a rebuild does not leave them open alongside
		// the new ones.
		if (pointStatement != null) pointStatement.close();
		if (complexStatement != null) complexStatement.close();
		pointStatement = (OraclePreparedStatement)connection.prepareStatement(pointQuery);
		complexStatement = (OraclePreparedStatement)connection.prepareStatement(complexQuery);
	}

	/**
	 * Binds one attribute value according to its declared class. isAssignableFrom is true when
	 * type is the named attribute class or one of its supertypes, so the first matching branch is
	 * taken. A type that matches none of the four branches leaves the parameter unbound. A null
	 * attribute binds SQL NULL, using LONGVARCHAR for strings and NUMERIC for the other three.
	 */
	private final static void setAttributeValue(PreparedStatement pStatement,
			int index, Class type, IlvFeatureAttribute featureAttribute, boolean checkStrings) 
			throws ClassNotFoundException, SQLException {

		if (type.isAssignableFrom(Class.forName("ilog.views.maps.attribute.IlvStringAttribute"))) {
			String val = null, value;
			value = featureAttribute == null ? null : ((IlvStringAttribute) featureAttribute).getString();
			if (value != null) {
			    // With checkStrings, each single quote is doubled, so it's becomes it''s. This is
			    // only needed when the value is placed in SQL text rather than bound as a
			    // parameter.
			    if (checkStrings) {
			    	StringBuffer buffer = new StringBuffer(value.length());

			    	// double every quote contained in the string
			    	int i, nb = value.length();

			    	for (i = 0; i < nb; i++) {
			    		if (value.charAt(i) == '\'')
			    			buffer.append("''");
			    		else
			    			buffer.append(value.substring(i, i + 1));
			    	}

			    	val = buffer.toString();
			    	buffer = null;
			    } else {
			    	val = value;
			    }
			 
			}
			// An empty string still goes through setString; only a null value becomes SQL NULL.
			if (val != null) {
				pStatement.setString(index, val);
			}
			else {
				pStatement.setNull(index, Types.LONGVARCHAR);
			}
		} else if (type.isAssignableFrom(Class.forName("ilog.views.maps.attribute.IlvIntegerAttribute"))) {
			if (featureAttribute != null) {
				pStatement.setInt(index, 
								 ((IlvIntegerAttribute)featureAttribute).getValue());
			} else {
				pStatement.setNull(index, Types.NUMERIC);
			}
		} else if (type.isAssignableFrom(Class.forName("ilog.views.maps.attribute.IlvDoubleAttribute"))) {
			if (featureAttribute != null) {
				pStatement.setDouble(index, 
								 ((IlvDoubleAttribute)featureAttribute).getValue());
			} else {
				pStatement.setNull(index, Types.NUMERIC);
			}
		} else if (type.isAssignableFrom(Class.forName("ilog.views.maps.attribute.IlvBooleanAttribute"))) {
			if (featureAttribute != null) {
				pStatement.setBoolean(index, 
								 ((IlvBooleanAttribute)featureAttribute).getValue());
			} else {
				pStatement.setNull(index, Types.NUMERIC);
			}
		}
	}

	/**
	 * Keeps the statements in step with the attribute flag. Switching it off rebuilds them with no
	 * attribute columns; switching it on rebuilds them from this feature's attribute info. If the
	 * flag is switched on but the feature has no info, the new flag is kept and the previous
	 * statements stay in place.
	 */
	@Override
	public void writeFeature(IlvMapFeature feature, boolean createAttributeStatement, Long id) throws SQLException, ClassNotFoundException {

		boolean isPoint;
		int index, nb;

		if (includeAttributes != createAttributeStatement) {
		    includeAttributes = createAttributeStatement;
		    
		    if (!includeAttributes) {
		    	prepareStatements((IlvAttributeInfoProperty)null);
		    } else {
		    	// The cast assumes the feature's attributes are an IlvAttributeProperty; any other
		    	// non-null value throws ClassCastException.
		    	IlvAttributeProperty ilvAttr = (IlvAttributeProperty) feature.getAttributes();
		    	IlvAttributeInfoProperty info = null;
		    	if (ilvAttr != null) {
		    		info = ilvAttr.getInfo();
		    		if (info != null) {
		    			prepareStatements(info);
		    		}
		    	}
		    }
		}

		// The geometry is bound first because its return value decides which statement and which
		// parameter offset the attributes go to.
		isPoint = writeGeometry(feature, id);

		if (includeAttributes) {
			IlvFeatureAttributeProperty attrProp =
					feature.getAttributes();
			if (attrProp != null) {
				IlvAttributeInfoProperty  info = ((IlvAttributeProperty) attrProp).getInfo();
				if (info != null) {
					nb = info.getAttributesCount();
					// Each attribute value goes after the geometry placeholders. The point
					// statement binds three of them (gtype, id, point struct) and the complex
					// statement four (gtype, id, elem info, ordinates), so attribute i lands at
					// parameter i+4 or i+5. A bound string is not part of the SQL text, so its
					// quotes are kept as they are.
					for (index = 0; index < nb; index++)
						setAttributeValue(isPoint ? pointStatement : complexStatement,
								isPoint ? (index + 4) : (index + 5), info.getAttributeClass(index),
										attrProp.getAttribute(index), false);
				}
			}

		}

		// One row is inserted per call, and no commit is issued here.
		if (isPoint)
			pointStatement.execute();
		else
			complexStatement.execute();
	}

	/**
	 * Returns true when the feature went to the point statement. Element state is reset before
	 * dispatch, with offset 1 because SDO ordinate offsets count from one. Both buffers are
	 * cleared on either path so the next feature starts empty.
	 */
	private final boolean writeGeometry(IlvMapFeature feature, Long id) throws ClassNotFoundException, SQLException {

		IlvMapGeometry geom;

		geom = feature.getGeometry();

		elementInfo.geomType = 0;
		elementInfo.startingOffset = 1;

		dispatchGeometry(geom, elementInfo);

		if (geom instanceof IlvMapPoint) {

			// The second SDO_GEOMETRY argument receives id, or SQL NULL when no id is given.
			pointStatement.setInt(1, elementInfo.geomType);

			if (id != null) {
				pointStatement.setLong(2, id.longValue());
			} else {
				pointStatement.setNull(2, Types.NUMERIC);
			}

			pointStatement.setSTRUCT(3, pointStruct);

			elemCount =0;
			ordinateCount = 0;

			return true;
		}

		complexStatement.setInt(1, elementInfo.geomType);

		if (id != null) {
			complexStatement.setLong(2, id.longValue());
		} else {
			complexStatement.setNull(2, Types.NUMERIC);
		}

		// An ARRAY takes its length from the Java array and the buffers are larger than their
		// content, so only the filled part is copied. A 3-point line gives elem {1,2,1} and 6
		// ordinates taken from a 32-slot buffer.
		int[] elem = new int[elemCount];
		System.arraycopy(elemInfo, 0, elem, 0, elemCount);
		ARRAY elemArray = new ARRAY(elemInfoDescriptor, connection, elem);

		complexStatement.setARRAY(3, elemArray);

		double[] ord = new double[ordinateCount];
		System.arraycopy(ordinates, 0, ord, 0, ordinateCount);
		ARRAY ordArray = new ARRAY(ordinateDescriptor, connection, ord);
		complexStatement.setARRAY(4, ordArray);

		elemCount =0;
		ordinateCount = 0;

		return false;
	}

	/**
	 * Appends one value, doubling the capacity first when the array is full. The ninth value turns
	 * the 8-slot array into a 16-slot one and copies the old eight across.
	 */
	private final void addElementInfo(int value) {
		int nLen = elemInfo.length;

		if (nLen <= elemCount) {
			int length = elemInfo.length;
			int[] temp = elemInfo;
			elemInfo = new int[length * 2];
			System.arraycopy(temp, 0, elemInfo, 0, length);
		}

		elemInfo[elemCount++] = value;

	}

	/**
	 * Same doubling as addElementInfo: the 33rd ordinate grows the buffer from 32 slots to 64.
	 */
	private final void addOrdinate(double value) {
		int nLen = ordinates.length;

		if (nLen <= ordinateCount) {
			int length = ordinates.length;
			double[] temp = ordinates;
			ordinates = new double[length * 2];
			System.arraycopy(temp, 0, ordinates, 0, length);
		}

		ordinates[ordinateCount++] = value;
	}

	//Here we check the geometry type and dispatch it.
	private final void dispatchGeometry(IlvMapGeometry geom, _DoubleInt elements) throws SQLException {

		// With isOracle816 the gtype uses the four-digit form with a leading dimension of 2;
		// otherwise it uses the single-digit type. Each geometry goes to the first branch whose
		// class it is an instance of.
		if (geom instanceof IlvMapPoint) {
			elements.geomType = isOracle816 ? 2001 : 1;
			addPointStruct((IlvMapPoint) geom, elements);
		} else if (geom instanceof IlvMapLineString) {
			elements.geomType = isOracle816 ? 2002 : 2;
			addLineStringElements((IlvMapLineString) geom, elements);
		} else if(geom instanceof IlvMapPolygon) {
			elements.geomType = isOracle816 ? 2003 : 3;
			addPolygonElements((IlvMapPolygon) geom, elements);
		} else if (geom instanceof IlvMapMultiPoint) {
			elements.geomType = isOracle816 ? 2005 : 5; 
			addMultiPointElements((IlvMapMultiPoint) geom, elements);
		} else if(geom instanceof IlvMapArcString) {
			// Arc strings and curve strings are reported as line types (2002 or 2); their arcs
			// show only in the element-info interpretation.
			elements.geomType = isOracle816 ? 2002 : 2;
			addArcStringElements((IlvMapArcString) geom, elements); 
		} else if (geom instanceof IlvMapCurveString) {
			elements.geomType = isOracle816 ? 2002 : 2;
			addCurveString((IlvMapCurveString)geom, elements); 
		} else if(geom instanceof IlvMapCircle) {
			// A lone circle is written as a polygon whose single ring is a circle given by three
			// points.
			elements.geomType = isOracle816 ? 2003 : 3;
			addCircleElements((IlvMapCircle) geom, elements, true);
		} else if(geom instanceof IlvMapMultiCurve) {
			elements.geomType = isOracle816 ? 2006 : 6;
			addMultiCurveElements((IlvMapMultiCurve) geom, elements);
		} else if(geom instanceof IlvMapMultiArea) {
			// A multi-area gets gtype 2007 (or 7) only when no polygon has an interior ring; a
			// single polygon with a hole switches the whole feature to 2004 (or 4). Each area is
			// cast to IlvMapPolygon here, before addMultiAreaElements checks its class.
			IlvMapMultiArea area = (IlvMapMultiArea)geom;
			int nbGeoms = area.getCardinal();
			boolean needGeomType7 = true;
			for (int i = 0; i < nbGeoms; i++) {
				if (((IlvMapPolygon)area.getArea(i)).getInteriorRingCount() > 0) {
					elements.geomType = isOracle816 ? 2004 : 4;
					needGeomType7 = false;
					break;
				}
			}
			
			if (needGeomType7)
				elements.geomType = isOracle816 ? 2007 : 7;
			
			addMultiAreaElements((IlvMapMultiArea)geom, elements);
		} else if (geom instanceof IlvMapGeometryCollection) {
			elements.geomType = isOracle816 ? 2004 : 4; 
			addCollectionElements((IlvMapGeometryCollection) geom, elements);
		} else {
			// A geometry of any other class, or a null geometry, stops the write with
			// IllegalArgumentException before anything is bound.
			throw new IllegalArgumentException("Unknown geometry " + geom);
		}
	}


	/**
	 * Appends the points of a line and widens the bounds. With addStart false, point 0 is skipped
	 * because the caller has already written it as the end of the previous segment, so a shared
	 * vertex appears only once in the ordinates.
	 */
	private final void addLineStringCoordinates(IlvMapLineString string, boolean addStart) {
		double x,y;

		int nbPts = string.getPointCount();
		
		for (int i = addStart ? 0 : 1; i < nbPts; i++) {
			x = string.getPoint(i).x;
			y = string.getPoint(i).y;

			addOrdinate(x);
			addOrdinate(y);
			
			// Bounds are kept in the inherited minX, maxX, minY and maxY fields.
			if (x > maxX)
				maxX = x;
			else if (x < minX)
				minX = x;
			if (y > maxY)
				maxY = y;
			else if (y < minY)
				minY = y;
		}

	}

	/**
	 * Same steps as addLineStringCoordinates, applied to a multi-point; its only caller passes
	 * addStart true.
	 */
	private final void addMultiPointCoordinates(IlvMapMultiPoint string , boolean addStart) {

		double x,y;

		int nbPts = string.getPointCount();

		for (int i = addStart ? 0 : 1; i < nbPts; i++) {
			x = string.getPoint(i).x;
			y = string.getPoint(i).y;

			addOrdinate(x);
			addOrdinate(y);
			
			if (x > maxX)
				maxX = x;
			else if (x < minX)
				minX = x;
			if (y > maxY)
				maxY = y;
			else if (y < minY)
				minY = y;
		}

	}


	/**
	 * Single-point form of the append-and-bound step, used by most of the writers below.
	 */
	private final void addCoordinate(IlvCoordinate pt) {
		double x,y;
		x = pt.x;
		y = pt.y;

		addOrdinate(x);
		addOrdinate(y);
		
		if (x > maxX)
			maxX = x;
		else if (x < minX)
			minX = x;
		if (y > maxY)
			maxY = y;
		else if (y < minY)
			minY = y;
	}


	/**
	 * Writes the members of a compound line after the shared start point. Each member gets its own
	 * triplet, whose offset points at the member's first vertex, which is also the previous
	 * member's end point. The offset then moves to that member's last vertex. Example from offset
	 * 1: the start point takes ordinates 1-2, a 3-point line member gets triplet 1,2,1 and moves
	 * the offset to 5, and the caller's final +2 steps past that vertex to 7.
	 */
	private final int addCurveStringSegments(IlvMapCurveString string,
			_DoubleInt elements) {
		IlvCoordinate pt = null;
		IlvMapSegment element;
		IlvMapLineString line = null;
		IlvMapArcSegment aSeg;
		IlvMapArcString arc;
		int nbLines = 0;
		int nbSegments = string.getSegmentCount();

		addCoordinate(string.getStartPoint());

		for (int j = 0; j < nbSegments; j++) {

			element = string.getSegment(j);

			if (element instanceof IlvMapLineString)  {
				line = (IlvMapLineString) element;
				// Add the coordinates
				addLineStringCoordinates(line, false);
				// Add one 2,1 element info entry for the line string
				addElementInfo(elements.startingOffset);

				addElementInfo(2);
				addElementInfo(1);

				elements.startingOffset += (line.getSegmentCount() * 2);
				nbLines++;
			} else if (element instanceof IlvMapLinearSegment) {
				// A linear segment adds only its end point, plus one 2,1 triplet, and moves the
				// offset by 2.
				pt = ((IlvMapLinearSegment) element).getEndPoint();
				addCoordinate(pt);

				addElementInfo(elements.startingOffset);

				addElementInfo(2);
				addElementInfo(1);

				elements.startingOffset += 2;
				nbLines++;
			} else if (element instanceof IlvMapArcSegment) {

				// An arc segment adds its middle and end points, which with the shared start make
				// three points, plus a 2,2 triplet; the offset moves by 4.
				aSeg = (IlvMapArcSegment) element;

				addCoordinate(aSeg.getIntermediatePoint());

				addCoordinate(aSeg.getEndPoint());

				addElementInfo(elements.startingOffset);

				addElementInfo(2);
				addElementInfo(2);

				elements.startingOffset += 4;
				nbLines++;
			} else if (element instanceof IlvMapArcString) {
				arc = (IlvMapArcString) element;

				// Passing null elements stops addArcStringCoordinates from writing its own
				// triplet; the triplet is written just below instead.
				addArcStringCoordinates(arc, null, false);

				addElementInfo(elements.startingOffset);
				addElementInfo(2);
				addElementInfo(2);

				elements.startingOffset += (arc.getSegmentCount() * 4);
				nbLines++;
			} else
				throw new IllegalArgumentException("UNKNOWN GEOMETRY " + element.getClass().getName());

		}

		return nbLines;
	}

	/**
	 * Appends an arc string's points: the start point if requested, then the middle and end point
	 * of each arc. With non-null elements it also writes a 2,2 triplet and moves the offset by 4
	 * per arc, leaving the start point's 2 ordinates for the caller to add. An arc string with no
	 * segments writes nothing.
	 */
	private final void addArcStringCoordinates(IlvMapArcString string ,
			_DoubleInt elements, boolean addstart) {

		IlvMapArcSegment aSeg;
		int nbArcs;

		if  (string.getSegmentCount() > 0) {
			if (addstart) {
				addCoordinate(string.getStartPoint());
			}
			nbArcs = string.getSegmentCount();
			for (int j = 0; j < nbArcs; j++) {
				aSeg = string.getArcSegment(j);

				addCoordinate(aSeg.getIntermediatePoint());
				addCoordinate(aSeg.getEndPoint());
			}
			if (elements != null) {
				addElementInfo(elements.startingOffset);

				addElementInfo(2);
				addElementInfo(2);

				elements.startingOffset += (string.getSegmentCount() * 4);
			}
		}
	}

	/**
	 * Writes either one line member of a multi-curve or one polygon ring. firstPart selects ring
	 * element types (3 or 5 in the older form, 1003/2003 or 1005/2005 with ordered rings) instead
	 * of the line types 2 and 4. exteriorRing chooses between exterior and interior.
	 */
	private final void addSegmentElements(IlvMapSegment seg, _DoubleInt elements,
			boolean firstPart, boolean exteriorRing ) {
		IlvMapLineString line;
		IlvMapArcString arc;
		IlvMapCurveString string;
	 	int nbSegments;

		//if it is a simple line
	 	if (seg instanceof IlvMapLineString) {
			line = (IlvMapLineString) seg;

			// Add the coordinates
			addLineStringCoordinates(line, true);
			// Add the element info entry: ring type when it is a ring, 2,1 otherwise
			if (firstPart) {

				int ringType = 3;// for non-Oracle816
		 		if (isOracle816 && usingOrderedRings) {
		 			if (exteriorRing) {
		 				ringType = 1003;
		 			} else {
		 				ringType = 2003;
		 			}	 		
		 		}
		
				addElementInfo(elements.startingOffset);
				addElementInfo(ringType);
				addElementInfo(1);
			} else {
				addElementInfo(elements.startingOffset);
				addElementInfo(2);
				addElementInfo(1);
			}
			// Every point, including the start, was written, so the offset moves by twice the
			// point count: a 5-point ring from offset 1 moves the offset to 11.
			elements.startingOffset += (line.getPointCount() * 2);
		} else if (seg instanceof IlvMapArcString) {
			arc = (IlvMapArcString) seg;
			// Add the element info entry: ring type when it is a ring, 2,2 otherwise
			if (firstPart) {

				int ringType = 3;// for non-Oracle816
		 		if (isOracle816 && usingOrderedRings) {
		 			if (exteriorRing) {
		 				ringType = 1003;
		 			} else {
		 				ringType = 2003;
		 			}
		 		}

				addElementInfo(elements.startingOffset);
				addElementInfo(ringType);
				addElementInfo(2);
			} else {
				addElementInfo(elements.startingOffset);
				addElementInfo(2);
				addElementInfo(2);

			}
			//Add the arc string coordinates.
			addArcStringCoordinates(arc, null, true);

			// The start point plus two points per arc: a two-arc string from offset 1 moves the
			// offset to 11.
			elements.startingOffset += 2 + arc.getSegmentCount() * 4;            	

		} else	if (seg instanceof IlvMapCurveString) {

			string = (IlvMapCurveString) seg;
			nbSegments = string.getSegmentCount();
						
			// Add the compound element header followed by its segments
			if (firstPart) {

				int ringType = 5;//non Oracle816
				if (isOracle816 && usingOrderedRings) {
		 			if (exteriorRing) {
		 				ringType = 1005;
		 			} else {
		 				ringType = 2005;
		 			}
		 		}
				addElementInfo(elements.startingOffset);

				addElementInfo(ringType);
				// For a compound element, the interpretation is the number of members, each of
				// which follows as its own triplet.
				addElementInfo(nbSegments);
			} else {

				addElementInfo(elements.startingOffset);
				addElementInfo(4);
				addElementInfo(nbSegments);
			}

			addCurveStringSegments(string, elements);

			elements.startingOffset += 2;
		} 
	}

	/**
	 * Writes each member of a collection into the same element and ordinate buffers. Points are
	 * written inline as a 1,1 triplet with one coordinate, so no point struct is built for them.
	 */
	private final void addCollectionElements(IlvMapGeometryCollection coll, _DoubleInt elements )
			throws SQLException {
		IlvMapGeometry geom;

		int nbElements = coll.getSubElementCount();

		for (int i = 0; i < nbElements; i++) {
			geom = coll.getSubElement(i);

			if (geom instanceof IlvMapPoint)   {

				addElementInfo(elements.startingOffset);
				addElementInfo(1);
				addElementInfo(1);

				addCoordinate(((IlvMapPoint) geom).getPoint());
				elements.startingOffset += 2;
			} else {
				// a member must not change the collection's type
				int collectionType = elements.geomType;
				dispatchGeometry(geom, elements);
				elements.geomType = collectionType;
			}
		}

	}

	/**
	 * Each polygon is appended with the same triplets as a single polygon, and any other area type
	 * stops the write.
	 */
	private final void addMultiAreaElements(IlvMapMultiArea multiArea, _DoubleInt elements ) {

		int nbAreas = multiArea.getCardinal();
		for (int i = 0; i < nbAreas; i++) {
			IlvMapArea area = multiArea.getArea(i);
			if (area instanceof IlvMapPolygon) {
				IlvMapPolygon polygon = (IlvMapPolygon) area;
				addPolygonElements(polygon, elements);
			} else {
				throw new IllegalArgumentException(
				"Not a polygon geometry " + area);
			}

		}
	}

	//here we write the element array for a polygon
	private final void addPolygonElements(IlvMapPolygon polygon, _DoubleInt elements) {

		IlvMapRingInterface ring = null;
		IlvMapSegmentString segmentString = null;
		IlvMapCircle circle = null;

		// Pass 0 handles the exterior ring and pass i handles interior ring i-1, so ringCount
		// interior rings give ringCount+1 passes. A null ring ends the loop early.
		int ringCount = polygon.getInteriorRingCount();

		for (int i = 0; i < ringCount + 1; i++) {

			if (i == 0) {
				ring = polygon.getExteriorRing();
			} else {
				ring = polygon.getInteriorRing(i - 1);
			}

			if (ring == null)
				break;  

			if (ring instanceof IlvMapSegmentRing) {

				// A segment ring's outline is written as a ring part, marked exterior only on the
				// first pass.
				segmentString = (IlvMapSegmentString) ring.getOutline();
				addSegmentElements(segmentString, elements ,true , i == 0 ? true : false);

			} else if (ring instanceof IlvMapCircularRing) {

				circle = (IlvMapCircle) ring.getOutline();

				// A circular ring writes its triplet here with interpretation 4, then calls
				// addCircleElements for the three points alone.
				addElementInfo(elements.startingOffset);
				if (isOracle816 && usingOrderedRings) {
					if (i == 0) {
						addElementInfo(1003);
						addElementInfo(4);
					}
					else {
						addElementInfo(2003);
						addElementInfo(4);
					}
				} else {
					addElementInfo(3);
					addElementInfo(4);
				}

				addCircleElements(circle, elements, false);
			} else
				throw new IllegalArgumentException("Unknown ring");        

		}
	}

	/**
	 * Each curve is written as a line part (firstPart false), so the exteriorRing argument has no
	 * effect here.
	 */
	private final void addMultiCurveElements(IlvMapMultiCurve multiCurve, _DoubleInt elements) {

		IlvMapCurve curve = null;

		int nbSegments = multiCurve.getCardinal();

		for (int i = 0; i < nbSegments; i++) {

			curve = multiCurve.getCurve(i);

			if (curve instanceof IlvMapSegment) {

				addSegmentElements((IlvMapSegment) curve, elements, false, true);
			} else
				throw new IllegalArgumentException("Not an IlvMapSegment");
		}
	}

	// add the element, type, and interpretation info to the element array
	// add the coordinates to the ordinate array.
	private final void addLineStringElements(IlvMapLineString line,_DoubleInt elements) {

		// A plain line string is a single 2,1 triplet; 4 points from offset 1 leave the offset at
		// 9.
		addElementInfo(elements.startingOffset);

		addElementInfo(2);
		addElementInfo(1);

		addLineStringCoordinates(line, true);
		elements.startingOffset += (line.getPointCount() * 2);
	}


	/**
	 * An empty arc string is refused here, because addArcStringCoordinates would write neither
	 * points nor a triplet for it.
	 */
	private final void addArcStringElements(IlvMapArcString arc, _DoubleInt elements) {

		int nbSegments = arc.getSegmentCount();

		if (nbSegments == 0)
			throw new IllegalArgumentException("The arc string has no segments");

		addArcStringCoordinates(arc, elements, true);
		// addArcStringCoordinates moved the offset only for the arcs' points, so the start point's
		// two ordinates are added here.
		elements.startingOffset += 2;

	}

	/**
	 * A curve string is one compound line: a triplet of type 4 whose interpretation is the member
	 * count, followed by the members' own triplets.
	 */
	private final void addCurveString(IlvMapCurveString string, _DoubleInt elements) {

		int nbLines = string.getSegmentCount();

		if (nbLines == 0) {
			throw new IllegalArgumentException("The curve string has no segments");
		}

		addElementInfo(elements.startingOffset);

		addElementInfo(4);
		addElementInfo(nbLines);

		addCurveStringSegments(string, elements);

		// Steps past the last vertex, where the member triplets left the offset.
		elements.startingOffset += 2;
	}

	// Add the circle element info (type and interpretation 4)
	// and three points on the circle to the ordinates.
	// withInfo: write the element description; a ring has written its own
	private final void addCircleElements(IlvMapCircle circle , _DoubleInt elements, boolean withInfo) {

		IlvCoordinate pt1;
		IlvCoordinate pt;
		IlvCoordinate cPoint;
		double radius;

		// A lone circle gets an exterior ring type: 1003 with ordered rings, 3 otherwise.
		if (withInfo) {
			addElementInfo(elements.startingOffset);
			addElementInfo(isOracle816 && usingOrderedRings ? 1003 : 3);
			addElementInfo(4);
		}

		// The three points lie to the right of, to the left of and above the centre. Centre (10,5)
		// with radius 2 gives (12,5), (8,5) and (10,7).
		cPoint = circle.getCenter();
		radius = circle.getRadius();

		// first point on the right 
		pt = new IlvCoordinate( cPoint.x, cPoint.y);
		pt.x += radius;
		pt1 = new IlvCoordinate(pt.x , pt.y);
		addCoordinate(pt1);

		// second point on the left
		pt.x -= (2 * radius);
		pt1 = new IlvCoordinate(pt.x , pt.y);
		addCoordinate(pt1);	        	

		// third point on the top
		pt.x += radius;
		pt.y += radius;
		pt1 = new IlvCoordinate(pt.x, pt.y);
		addCoordinate(pt1);

		// Three points take six ordinates.
		elements.startingOffset += 6;

		pt = null;
		cPoint = null;
		pt1 = null;

	}


	// Add element info for the multi point (the offset, the 1, and the point count).
	// add the coordinates.
	private final void addMultiPointElements(IlvMapMultiPoint m_point, _DoubleInt elements){

		// The interpretation is the point count, so 3 points from offset 1 give triplet 1,1,3 and
		// leave the offset at 7.
		addElementInfo(elements.startingOffset);

		addElementInfo(1);
		addElementInfo(m_point.getPointCount());

		addMultiPointCoordinates(m_point, true);

		elements.startingOffset += (m_point.getPointCount() * 2);
	}

	/**
	 * Builds the struct for the point-only form from x and y, with the third member left null.
	 * Nothing is added to the element or ordinate buffers; only the bounds are widened.
	 */
	private final void addPointStruct(IlvMapPoint ptGeom, _DoubleInt elements)
			throws SQLException {
		IlvCoordinate center = ptGeom.getPoint();

		Object[] attributes = new Object[3];

		double x,y;

		x = center.x;
		y = center.y;

		attributes[0] = new Double(x);
		attributes[1] = new Double(y);

		attributes[2] = null;

		// writeGeometry binds pointStruct as soon as dispatch returns.
		pointStruct = new STRUCT(pointDescriptor, connection, attributes);

		if (x > maxX)
			maxX = x;
		else if (x < minX)
			minX = x;
		if (y > maxY)
			maxY = y;
		else if (y < minY)
			minY = y;

	}
}
