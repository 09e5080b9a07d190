/*
 * Reads a map document from a stream, then rebuilds the map-layer structures around the manager it
 * filled. A map document can have a companion image file. The constructors either receive that
 * file, open it, or leave read to derive its name from the main file name. notifyMissingRasterData
 * sets a flag that read clears before the inherited read and reports as a warning after it. After
 * the read, each manager layer is tied to a map layer, data sources are either started or asked to
 * set up their backups, and labeling and the current theme are refreshed against a main view. The
 * nested checker reads a file's header to tell a text document from a binary one.
 */
package ilog.views.maps;

import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvNamedProperty;
import ilog.views.interactor.IlvManagerMagViewInteractor;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.beans.IlvMapLayerTreeModel;
import ilog.views.maps.datasource.IlvGraphicLayerDataSource;
import ilog.views.maps.datasource.IlvMapDataSource;
import ilog.views.maps.datasource.IlvMapDataSourceModel;
import ilog.views.maps.datasource.IlvMapDataSourceNode;
import ilog.views.maps.datasource.IlvMapDataSourceProperty;
import ilog.views.maps.label.IlvMapLabeler;
import ilog.views.maps.label.IlvMapLabelerProperty;
import ilog.views.maps.theme.IlvMapStyleController;
import ilog.views.maps.theme.IlvMapStyleControllerProperty;
import ilog.views.util.internal.IlvURLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IlvMapInputStream extends IlvInputStream {

	/**
	 * Random-access handle on the companion image file; set by the image-file and URL
	 * constructors, and null when neither supplied or managed to open one.
	 */
	RandomAccessFile imageFile;
	/**
	 * Path of the companion image file; given to one constructor or derived in read for the
	 * filename constructor, and null when no such file exists.
	 */
	private String imageFilename;
	/**
	 * Main file name; set only by the String constructor, and read derives the image file name
	 * from it.
	 */
	private String filename;
	/**
	 * True when a constructor already settled the image source, so read does not derive
	 * imageFilename from filename.
	 */
	boolean imageBacked = false;
	/**
	 * Set through notifyMissingRasterData and cleared at the start of each read.
	 */
	boolean missingRasterData = false;
	private final static String TEMP_FILE_PREFIX = "jlm";
	/**
	 * Stored inverted so that the default false means layers are rearranged.
	 */
	private boolean noAutoRearrange;
	/**
	 * Tri-state value: null until setGeneratingImage is called.
	 */
	private Boolean generatingImage;

	/**
	 * Takes an already open image file and marks the stream image-backed, so read leaves the image
	 * name alone.
	 */
	public IlvMapInputStream(InputStream inputStream,
			RandomAccessFile imageFile) {
		super(inputStream);
		this.imageFile = imageFile;
		imageBacked = true;
	}

	/**
	 * Deletes each file in the directory whose name starts with the temp prefix and ends with the
	 * image suffix, so temp copies from earlier URL reads do not pile up.
	 */
	private static void deleteTempImages(File directory) {
		File[] files = directory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().startsWith(TEMP_FILE_PREFIX)
						&& pathname.getName().endsWith(
								IlvMapOutputStream.getImageFileSuffix());
			}
		});
		// free memory before deleting the previous temp files
		IlvMapUtil.freeMemoryNow(null);
		for (int i=0; i<files.length; i++) {
		    // attempt to delete each previous temp image file
		    try {
                // A failure on one file is swallowed so the remaining files are still tried.
                files[i].delete();
            } catch (Throwable t) {
            }
		}
	}
	
	/**
	 * The image file name is the main name with its file suffix replaced by the image suffix, so
	 * "map.ivl" becomes "map.img". It is first opened as a local file; if that fails, it is
	 * fetched from the same location into a temp file.
	 */
	public IlvMapInputStream(URL url) throws IOException {
		super(url.openConnection().getInputStream());
		String filename;
		// A file URL becomes a local path so RandomAccessFile can open the image name directly;
		// for other URLs the open is tried on the external form, and the download path below
		// handles a failure.
		if ("file".equals(url.getProtocol())) { //$NON-NLS-1$
			filename = IlvURLUtil.convertFileURLToFilename(url);
		} else {
			filename = url.toExternalForm();
		}
		String imageFileName = IlvMapOutputStream.withImageFileSuffix(filename);
		try {
			this.imageFile = new RandomAccessFile(imageFileName, "r"); //$NON-NLS-1$
		} catch (Exception e) {
			// Try opening the image file URL at the same location as the main IVL file
			try {
				InputStream inputStream = new URL(imageFileName).openStream();
				try {
					// The temp name embeds the hash of the main file name after the jlm prefix;
					// deleteOnExit removes the file when the JVM ends.
					File tempFile = File.createTempFile(TEMP_FILE_PREFIX + filename.hashCode(), IlvMapOutputStream.getImageFileSuffix());
					// Any matching file in the temp directory is removed, this new one included,
					// and the FileOutputStream below creates it again.
					deleteTempImages(tempFile.getParentFile());
					tempFile.deleteOnExit();
					OutputStream outputStream = new FileOutputStream(tempFile);
					try {
						outputStream = new BufferedOutputStream(outputStream);
						// Copies the remote image in 8 KB chunks until read returns -1.
						byte[] byteBuffer = new byte[8192];
						int len;
						while ((len = inputStream.read(byteBuffer)) != -1) {
							outputStream.write(byteBuffer, 0, len);
						}
						outputStream.flush();
					} finally {
						outputStream.close();
					}
					// The downloaded copy is opened read-only, just like a local image.
					this.imageFile = new RandomAccessFile(tempFile, "r");
				} finally {
					inputStream.close();
				}
			} catch (Exception e2) {
			}
		}
		// If both attempts fail, imageFile stays null but the stream is still flagged
		// image-backed, so read will not derive an image name.
		imageBacked = true;
	}

	/**
	 * Records only the image file name; read keeps it because the stream is image-backed.
	 */
	public IlvMapInputStream(InputStream inputStream, String imageFilename) {
		super(inputStream);
		this.imageFilename = imageFilename;
		imageBacked = true;
	}

	/**
	 * Remembers the main name so read can derive the companion image name from it.
	 */
	public IlvMapInputStream(String filename) throws IOException {
		super(openStream(filename));
		this.filename = filename;
		imageBacked = false;
	}

	/**
	 * Treats the name as a URL first and falls back to a local file path when it is not a valid
	 * URL; for example, "maps/a.ivl" has no protocol, so it is opened with FileInputStream.
	 */
	private static InputStream openStream(String filename) throws IOException {
		InputStream inputStream = null;
		try {
			inputStream = new URL(filename).openStream();
		} catch (MalformedURLException e) {
			inputStream = new FileInputStream(filename);
		}
		return inputStream;
	}

	/**
	 * Returns true if the layers will be rearranged when reading the file
	 */
	public boolean isAutoRearrange() {
		return !noAutoRearrange;
	}

	/**
	 * Specifies whether IlvManagerLayers should be rearranged when reading the file
	 */
	public void setAutoRearrange(boolean autoRearrange) {
		this.noAutoRearrange = !autoRearrange;
	}

	/**
	 * Settles the image name, lets the inherited reader fill the bag, and then links layers and
	 * data sources when the bag is a manager.
	 */
	@Override
	public void read(IlvGraphicBag bag) throws IOException,
			IlvReadFileException {
		missingRasterData = false;
		String imageFilename = null;
		if (!imageBacked) {
			boolean isIVL = false;

			if (!isIVL) {
				isIVL = true;
			}
			if (isIVL) {
				// For example, "file:/data/map.ivl" becomes "file:/data/map" plus the image
				// suffix, and the file: prefix is then stripped so File can test whether it
				// exists.
				imageFilename = IlvMapOutputStream
						.withImageFileSuffix(filename);
				try {
					String prefix = "file:"; //$NON-NLS-1$
					if (imageFilename != null && imageFilename.startsWith(prefix)) {
						imageFilename = imageFilename.substring(prefix.length());
					}
					// A missing image file, or one the security manager forbids checking, leaves
					// imageFilename null.
					if (!(new File(imageFilename)).exists()) {
						imageFilename = null;
					}
				} catch (SecurityException e2) {
					imageFilename = null;
				}
			}
			this.imageFilename = imageFilename;
		}

		// The not-saved marker is removed before reading, so finding it afterwards means the file
		// itself carried it.
		if (bag instanceof IlvManager) {
			((IlvManager) bag).removeNamedProperty("ContentsNotSavedPropertyName"); //$NON-NLS-1$
		}
		super.read(bag);

		// The message passed to the logger is a resource-bundle key, not literal text.
		if (missingRasterData) {
			Logger logger = Logger.getLogger("ilog.views.maps", "ilog.views.maps.messages"); //$NON-NLS-1$ //$NON-NLS-2$
			logger.log(Level.WARNING, "IlvMapOutputStream.missingRasterData"); //$NON-NLS-1$
		}

		if (bag instanceof IlvManager) {

			IlvManager defaultManager = (IlvManager) bag;

			// Creates the tree model and registers it on the manager if the file did not bring
			// one.
			IlvMapLayerTreeModel mapLayerTreeModel = IlvMapLayerTreeProperty.GetMapLayerTreeModel(defaultManager);
			
			// Only turns rearranging off; a model that already has it off is not switched back on.
			if(noAutoRearrange) mapLayerTreeModel.setAutoRearrange(false);
			
			for (int i = 0; i < defaultManager.getLayersCount(); i++) {
				IlvManagerLayer layer = defaultManager.getManagerLayer(i);
				// A layer saved with a map-layer property is reattached to that map layer.
				IlvMapLayerProperty property = (IlvMapLayerProperty) layer.getNamedProperty(IlvMapLayerProperty.NAME);
				if(property != null){
					property.getMapLayer().insert(layer); 
				} else {
					
					// Layers carrying this property are left without a map layer.
					if(layer.getProperty("SkipMapLayerCreationPropertyName")!=null) continue;
	
					IlvMapDataSourceModel mapDataSourceModel = 
						IlvMapDataSourceProperty.GetMapDataSourceModel(defaultManager);
					IlvMapLayer mapLayer = new IlvMapLayer();
					// Each other layer gets a new top-level map layer and a graphic data source
					// holding the layer's current graphics, both named after the layer, so it
					// shows in the layer tree like loaded data.
					IlvGraphicLayerDataSource dataSource = new IlvGraphicLayerDataSource();
					IlvGraphicEnumeration en = layer.getElements();
					while (en.hasMoreElements()) {
						dataSource.add(en.nextElement());
					}
					mapLayer.setName(layer.getName());
					dataSource.setName(layer.getName());
					mapDataSourceModel.insert(dataSource);
					dataSource.setInsertionLayer(mapLayer);
					mapLayerTreeModel.addChild(null, mapLayer);
					mapLayer.insert(layer);
				}
			}
			
			// A missing version property is taken to mean a file in the older format.
			boolean oldImageDetected = defaultManager.getNamedProperty("VersionPropertyName") == null; //$NON-NLS-1$
			IlvNamedProperty contentNotSaved = defaultManager.getNamedProperty("ContentsNotSavedPropertyName"); //$NON-NLS-1$
			
			IlvMapDataSourceModel mapDataSourceModel = IlvMapDataSourceProperty.GetMapDataSourceModel(defaultManager);
			// Only a versioned file whose contents were not saved has its data sources started and
			// its layers rearranged; otherwise each data source just sets up its backup.
			if (!oldImageDetected && contentNotSaved != null) {
				mapDataSourceModel.start();
				mapLayerTreeModel.arrangeLayers();
			}
			else {
				Enumeration en = mapDataSourceModel.getEnumeration();
				while (en.hasMoreElements()) {
					IlvMapDataSourceNode mapDataSourceNode = (IlvMapDataSourceNode) (en.nextElement());
					Object mapDataSource = mapDataSourceNode.getUserObject();
					// Nodes whose user object is not a map data source are skipped.
					if (mapDataSource instanceof IlvMapDataSource) {
					    ((IlvMapDataSource) mapDataSource).initBackupDataSource();
					}
				}
			}

			// Picks the first view that is not an overview; if every view is an overview, the loop
			// ends on the last one, so view stays null only when the manager has no views.
			IlvManagerView view = null;
			for (Enumeration views = defaultManager.getViews(); views.hasMoreElements();) {
				view = (IlvManagerView) views.nextElement();
				if (!isOverviewView(view))
					break;
			}
			// Labeling and theme updates both need a view, so neither runs when there is none.
			if (view != null) {
				IlvMapLabelerProperty labelerProp = (IlvMapLabelerProperty) defaultManager.getNamedProperty("__IlvMapLabelerProperty"); //$NON-NLS-1$
				if (labelerProp != null) {
					IlvMapLabeler labeler = labelerProp.getMapLabeler();
					labeler.setView(view);
					labeler.performLabeling();
				}
				IlvMapStyleController controller = IlvMapStyleControllerProperty.GetMapStyleController(defaultManager);
				controller.setView(view);
				controller.updateCurrentTheme();
			}
		}

	}

	/**
	 * A view counts as an overview if it has the reserved name or if its interactor is an
	 * IlvManagerMagViewInteractor.
	 */
	static boolean isOverviewView(IlvManagerView view) {
		if ("__IlvMapsOverviewViewname".equals(view.getName())) //$NON-NLS-1$
			return true;
		if (view.getInteractor() instanceof IlvManagerMagViewInteractor)
			return true;
		return false;
	}

	public RandomAccessFile getImageRandomAccessFile() {
		return imageFile;
	}

	public String getImageFilename() {
		return imageFilename;
	}

	/**
	 * A flag set outside a read is cleared when the next read starts.
	 */
	public void notifyMissingRasterData() {
		missingRasterData = true;
	}

	// Internal
	public void setGeneratingImage(Boolean val) {
		this.generatingImage = val;
	}

	// Internal
	public Boolean isGeneratingImage() {
		return generatingImage;
	}

	/**
	 * Returns true if the file is an IVL file.
	 * 
	 * @param filename
	 *            the file
	 */
	public static boolean isIVL(String filename) {
		// checkFormat returns null when the file is unreadable or matches no header; TRUE and
		// FALSE both count as IVL.
		return new IVLChecker(filename).checkFormat() != null;
	}

	/**
	 * Returns true if the file is an IVL file.
	 * 
	 * @param url
	 *            the URL of the file
	 */
	public static boolean isIVL(URL url) {
		return new IVLChecker(url).checkFormat() != null;
	}

	/**
	 * checkFormat returns TRUE for a text header, FALSE for a binary header, and null when the
	 * source cannot be opened or matches neither.
	 */
	static class IVLChecker {
		String string;
		URL url;
		StreamTokenizer tokenizer;
		static final int MAGIC_NUMBER = 0x524B;

		IVLChecker(String string) {
			this.string = string;
		}

		IVLChecker(URL url) {
			this.url = url;
		}

		/**
		 * Expects the tokens '#', ILOG, Views, Java, a number, '#', Reader, ':' and a known reader
		 * class name, in that order; the first mismatch throws.
		 */
		void readTextHeader(StreamTokenizer st) throws IlvReadFileException,
				IOException {

			if (st.nextToken() != '#')
				throw new IlvReadFileException("# expected in header"); //$NON-NLS-1$
			if (st.nextToken() != StreamTokenizer.TT_WORD
					|| !st.sval.equals("ILOG")) //$NON-NLS-1$
				throw new IlvReadFileException("ILOG expected in header"); //$NON-NLS-1$
			if (st.nextToken() != StreamTokenizer.TT_WORD
					|| !st.sval.equals("Views")) //$NON-NLS-1$
				throw new IlvReadFileException("Views expected in header"); //$NON-NLS-1$
			if (st.nextToken() != StreamTokenizer.TT_WORD
					|| !st.sval.equals("Java")) //$NON-NLS-1$
				throw new IlvReadFileException("Java expected in header"); //$NON-NLS-1$
			// The version number is read but not checked.
			if (st.nextToken() != StreamTokenizer.TT_NUMBER)
				throw new IlvReadFileException("version expected in header"); //$NON-NLS-1$
			// version...
			if (st.nextToken() != '#')
				throw new IlvReadFileException("#Reader expected in header"); //$NON-NLS-1$
			if (st.nextToken() != StreamTokenizer.TT_WORD
					|| !st.sval.equals("Reader")) //$NON-NLS-1$
				throw new IlvReadFileException("#Reader expected in header"); //$NON-NLS-1$
			if (st.nextToken() != ':')
				throw new IlvReadFileException(": expected in header"); //$NON-NLS-1$
			if (st.nextToken() != StreamTokenizer.TT_WORD)
				throw new IlvReadFileException("Reader name expected in header"); //$NON-NLS-1$
			String readerName;
			if (!isKnownReader(readerName = st.sval))
				throw new IlvReadFileException(
						"Known Reader name expected in header " + readerName); //$NON-NLS-1$
		}

		/**
		 * Expects an int magic number, then a float that is read and ignored, then a UTF reader
		 * name that is checked the same way as in the text form.
		 */
		void readBinaryHeader(DataInputStream dis) throws IOException,
				IlvReadFileException {

			if (dis.readInt() != MAGIC_NUMBER)
				throw new IlvReadFileException("Magic Number Expected "); //$NON-NLS-1$
			dis.readFloat();
			String readerName;
			if (!isKnownReader(readerName = dis.readUTF()))
				throw new IlvReadFileException(
						"Known Reader name expected in header " + readerName); //$NON-NLS-1$
		}

		/**
		 * Accepts the manager and grapher reader class names, each in both the ilog.views and the
		 * ilog.views.io packages.
		 */
		boolean isKnownReader(String readerName) {
			if (readerName
					.equals("ilog.views.IlvGrapherReader")) //$NON-NLS-1$
				return true;
			if (readerName.equals("ilog.views.IlvManagerReader")) //$NON-NLS-1$
				return true;
			if (readerName
					.equals("ilog.views.io.IlvManagerReader")) //$NON-NLS-1$
				return true;
			if (readerName
					.equals("ilog.views.io.IlvGrapherReader")) //$NON-NLS-1$
				return true;
			return false;
		}

		Boolean checkFormat() {

			BufferedInputStream reader = null;
			if (string != null) {
				try {
					reader = new BufferedInputStream(new FileInputStream(string));
				} catch (FileNotFoundException e) {
					return null;
				}
			}

			if (url != null) {
				InputStream inputStream;
				try {
					inputStream = url.openStream();
				} catch (IOException e) {
					return null;
				}
				reader = new BufferedInputStream(inputStream);
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(
					reader));
			tokenizer = new StreamTokenizer(r);
			if (reader == null)
				return null;
			// first try to read as Text
			reader.mark(Integer.MAX_VALUE);
			// The text header is tried first; the mark lets a failed attempt reset to the start
			// for the binary attempt, however far the text reader has read ahead.
			try {
				readTextHeader(tokenizer);
				reader.close();
				return Boolean.TRUE;
			} catch (IlvReadFileException e) {
				// not a text header
				try {
					// After the reset, the binary attempt starts again from the first byte.
					reader.reset();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// try as BINARY
			DataInputStream dis = new DataInputStream(reader);
			try {
				readBinaryHeader(dis);
			} catch (IOException e) {
				return null;
			} catch (IlvReadFileException e) {
				return null;
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// FALSE marks a valid binary header; the finally block closes the stream in both
			// outcomes.
			return Boolean.FALSE;
		}
	}
}
