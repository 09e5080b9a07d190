package ilog.views.maps.format.image;

import ilog.views.IlvRect;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvCoordinate;
import ilog.views.maps.IlvFeatureRenderer;
import ilog.views.maps.IlvMapFeatureIterator;
import ilog.views.maps.format.IlvMapTileLoader;
import ilog.views.maps.internalutil.LODResolver;
import ilog.views.maps.rendering.IlvDefaultImageRenderer;
import ilog.views.tiling.IlvTile;
import ilog.views.util.text.internal.IlvDecimalFormatSymbolsFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * <code>IlvMapTileLoader</code> implementation
 * that loads images corresponding to the tiles requested.
 * <p>
 * The images to be loaded are determined by a pattern which is a
 * string containing the two tokens <code>%c</code> and <code>%r</code>,
 * in either order. The 'c' token is replaced with the column number of
 * the tile and the 'r' token with its row number. The token that comes
 * first is formatted with the column format, the second one with the
 * row format.
 * <p>
 * If the resulting name is a URL whose protocol is not <code>file</code>,
 * it is used as is. Otherwise the path is resolved against the document base.
 * If the image file is not found, no feature iterator is returned and the
 * tile is marked as loaded.
 *
 * @see IlvImageReader
 */
public class IlvImageTileLoader
    extends IlvMapTileLoader
{
    private IlvDefaultImageRenderer renderer;
    private String		pattern;
    private IlvRect		bounds = new IlvRect();
    private String		colFormat;
    private String		rowFormat;
    private DecimalFormat	colFormatter;
    private DecimalFormat	rowFormatter;
    private URL                 documentBase = null;

    /**
     * Constructor.
     * @param pattern Pattern of the filename.
     * @param colFormat	Format for the column number.
     * @param rowFormat	Format for the row number.
     */
    public IlvImageTileLoader(String pattern,
			      String colFormat,
			      String rowFormat)
    {
	this.pattern = pattern;
	this.colFormat = colFormat;
	this.rowFormat = rowFormat;
	this.colFormatter =
	    new DecimalFormat(this.colFormat,
			      IlvDecimalFormatSymbolsFactory.getDecimalFormatSymbolsInstance(Locale.US));
	this.rowFormatter =
	    new DecimalFormat(this.rowFormat,
			      IlvDecimalFormatSymbolsFactory.getDecimalFormatSymbolsInstance(Locale.US));
	renderer = null;

    }

    /**
     * Constructor.
     * @param is input stream to use to build the loader.
     * @throws IlvReadFileException if the construction fail.
     */
    public IlvImageTileLoader(IlvInputStream is)
	throws IlvReadFileException
    {
	super(is);
	documentBase = is.getDocumentBase();
	pattern =  is.readString("pattern");
	colFormat = is.readString("colFormat");
	rowFormat = is.readString("rowFormat");
	this.colFormatter =
	    new DecimalFormat(this.colFormat,
			      IlvDecimalFormatSymbolsFactory.getDecimalFormatSymbolsInstance(Locale.US));
	this.rowFormatter =
	    new DecimalFormat(this.rowFormat,
			      IlvDecimalFormatSymbolsFactory.getDecimalFormatSymbolsInstance(Locale.US));
    }


    /**
     * @return Returns the default feature renderer.
     */
    @Override
    public IlvFeatureRenderer getDefaultFeatureRenderer() {
        if (renderer == null) {
            renderer = new IlvDefaultImageRenderer();
        }
        return renderer;
    }

    @Override
    public IlvMapFeatureIterator getFeatureIterator(IlvTile tile)
	throws Exception
    {
	tile.boundingBox(bounds);

	// Tile bounds are in view coordinates, so y is negated before building the reader's corners.
	// For bounds (0, 10, 100, 50) this gives (0, -10) and (100, -60).
	IlvCoordinate lowerLeft = new IlvCoordinate(bounds.x, -bounds.y);
	IlvCoordinate upperRight = new IlvCoordinate(bounds.x+bounds.width,
					  -bounds.y-bounds.height);

	// A missing file is not an error: the tile is marked loaded and no iterator is returned. Other
	// exceptions reach the caller.
	try {
	    String filename = getFileName(tile);
	    if (filename == null){
		tile.loadComplete();
		return null;
	    }
	    IlvImageReader reader;
	    try {
		// Names that parse as URLs are read through the URL; anything else falls back to a plain
		// file name.
		URL url = new URL(filename);
		reader = new IlvImageReader(url,
					    lowerLeft,
					    upperRight);
	    } catch (MalformedURLException exc) {
		reader = new IlvImageReader(filename,
					    lowerLeft,
					    upperRight);
	    }
	    return reader;

	} catch (FileNotFoundException e) {
	    tile.loadComplete();
	    return null;
	}

    }

    /**
     * Only the pattern and the two formats are written, so the loader can be rebuilt from a
     * stream.
     */
    @Override
    public boolean isPersistent() { return true; }

    /**
     * Creates the filename corresponding to the specified tile.
     */
    protected String getFileName(IlvTile tile)
	throws ParseException
    {
	int row = tile.getRow();
	int column = tile.getColumn();

	int columnPos = -1;
	int rowPos = -1;

	String pattern = this.pattern;
	int end = pattern.length();
	int i = 0;
	try {
	    // The pattern must hold exactly one %c and one %r, in either order. Any other token, a
	    // repeated token, or a missing token raises ParseException.
	    int idx = pattern.indexOf('%');
	    if (idx == -1){
		throw new ParseException("Bad string : "+pattern,
					 end);
	    }
	    // A '%' at the very end makes charAt throw; the outer catch turns that into ParseException
	    // at the pattern's end.
	    char c = pattern.charAt(idx+1);
	    if (c == 'c'){
		columnPos = idx;
	    } else  if (c == 'r'){
		rowPos = idx;
	    } else {
		throw new ParseException("Bad string : "+pattern,
					 idx+1);
	    }
	    idx++;

	    idx = pattern.indexOf('%',idx);
	    if (idx == -1){
		throw new ParseException("Bad string : "+pattern,
					 end);
	    }
	    c = pattern.charAt(idx+1);
	    if (c == 'c'){
		if (columnPos != -1){
		    throw new ParseException("Bad string : "+pattern,
					     idx+1);
		}
		columnPos = idx;
	    } else  if (c == 'r'){
		if (rowPos != -1){
		    throw new ParseException("Bad string : "+pattern,
					     idx);
		}
		rowPos = idx;
	    } else {
		throw new ParseException("Bad string : "+pattern,
					 idx);
	    }
	    if (rowPos == -1 || columnPos == -1){
		throw new ParseException("Bad string : "+pattern,
					 idx);
	    }

	    NumberFormat col = colFormatter;
	    NumberFormat rowFmt = rowFormatter;

	    StringBuffer buffer = new StringBuffer(16);
	    // The column is written with the column formatter and the row with the row formatter,
	    // whichever comes first. With "tile_%c_%r.png", format "00", column 3 and row 7, the
	    // result is "tile_03_07.png".
	    if(columnPos < rowPos ){
		// i tracks the scan position. Each token is two characters long, so i skips 2 past it.
		buffer.append(pattern.substring(0,i=columnPos));
		buffer.append(col.format(column));
		i += 2;
		buffer.append(pattern.substring(i,i=rowPos));
		buffer.append(rowFmt.format(row));
		i += 2;
		buffer.append(pattern.substring(i,end));
	    } else {
		buffer.append(pattern.substring(0,i=rowPos));
		buffer.append(rowFmt.format(row));
		i += 2;
		buffer.append(pattern.substring(i,i=columnPos));
		buffer.append(col.format(column));
		i += 2;
		buffer.append(pattern.substring(i,end));
	    }
	    // A URL whose protocol is not file is returned unchanged. A file URL or a plain name is
	    // resolved against the document base.
	    try {
		URL url = new URL(buffer.toString());
		String protocol = url.getProtocol();
		if (!protocol.equals("file")){
		    return url.toString();
		}
	    } catch (MalformedURLException e){
		// Not a URL: resolved as a path below.
	    }
	    String path = LODResolver.ResolvePath(documentBase,
						  buffer.toString());
	    return path;
	} catch (IndexOutOfBoundsException e){
	    throw new ParseException("Bad string : "+pattern,
				     end);
	}

    }

    @Override
    public void write(IlvOutputStream os) throws IOException{
	super.write(os);
	os.write("pattern",pattern);
	os.write("colFormat",colFormat);
	os.write("rowFormat",rowFormat);
    }
}
