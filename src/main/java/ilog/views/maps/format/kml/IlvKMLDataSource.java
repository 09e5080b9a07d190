/*
 * Reads KML through an IlvKMLReader, built from a path or URL by the factory methods, and serves
 * it as a tilable data source whose default filter uses the "folder" attribute. The reader's
 * placemark map supplies the accepted codes, and tiled iterators derive from that reader.
 */
package ilog.views.maps.format.kml;

import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapReusableFeatureIterator;
import ilog.views.maps.format.IlvDefaultFeatureFilter;
import ilog.views.maps.format.IlvDefaultTilableDataSource;
import ilog.views.maps.format.IlvFeatureClassInformation;
import ilog.views.maps.format.IlvGeometryClassFilter;
import ilog.views.maps.tiling.IlvMapRegionOfInterestIterator;

import java.io.IOException;
import java.net.MalformedURLException;

public class IlvKMLDataSource extends IlvDefaultTilableDataSource {

	/**
	 * Unlike the other constructors, this one does not call initFeatureList: the accepted codes
	 * read are kept, only the folder names are taken from the file.
	 */
	public IlvKMLDataSource(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		nameMap = ((IlvKMLReader) featureIterator).getPlacemarkMap();
	}

	public IlvKMLDataSource(String url) throws MalformedURLException {
		super(url);
		initFeatureList();

	}

	public IlvKMLDataSource(java.net.URL url) throws IOException {
		super(url);
		initFeatureList();
	}

	protected void initFeatureList() {
		// The old map is emptied even when featureIterator is null, leaving no names and the
		// accepted codes unchanged.
		nameMap.clear();
		if (featureIterator != null) {

			nameMap = ((IlvKMLReader) featureIterator).getPlacemarkMap();
			// Each key of the reader's map becomes an accepted code, and an empty map gives an
			// empty array.
			setAcceptedCodeList((String[]) nameMap.keySet().toArray(
					new String[0]));
		}

	}

	protected IlvMapReusableFeatureIterator createFeatureIterator(String path)
			throws MalformedURLException {
		return new IlvKMLReader(path);
	}

	protected IlvMapReusableFeatureIterator createFeatureIterator(
			java.net.URL url) {
		return new IlvKMLReader(url);
	}

	protected IlvDefaultFeatureFilter createDefaultFilter() {
		return new IlvDefaultFeatureFilter("folder", this);
	}
	
	protected IlvMapRegionOfInterestIterator createTiledIterator(
            IlvFeatureClassInformation info,
			IlvGeometryClassFilter geometryClassFilter) {
		// The cast only holds for an IlvKMLReader, the type both factory methods create.
		return ((IlvKMLReader) getFeatureIterator()).deriveReader(info,
				geometryClassFilter);
	}
		
	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
	}
}
