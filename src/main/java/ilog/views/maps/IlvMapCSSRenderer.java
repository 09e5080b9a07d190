package ilog.views.maps;

import ilog.views.IlvGraphic;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.beans.editor.StringArrayEditor;
import ilog.views.maps.format.IlvMapDataPathManager;
import ilog.views.maps.geometry.IlvMapArea;
import ilog.views.maps.geometry.IlvMapCurve;
import ilog.views.maps.geometry.IlvMapGeometryCollection;
import ilog.views.maps.geometry.IlvMapImage;
import ilog.views.maps.geometry.IlvMapMultiPoint;
import ilog.views.maps.geometry.IlvMapPoint;
import ilog.views.maps.geometry.IlvMapRaster;
import ilog.views.maps.geometry.IlvMapText;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformation;
import ilog.views.maps.srs.coordtrans.IlvCoordinateTransformationException;
import ilog.views.util.beans.IlvCommonPropertyEditors;
import ilog.views.util.beans.IlvPropertyEditorManager;
import ilog.views.util.css.model.IlvBeansInterpretation;
import ilog.views.util.css.parser.DeclarationValue;
import ilog.views.util.cssbeans.BeanState;
import ilog.views.util.internal.IlvReflection;
import ilog.views.util.styling.IlvStylable;
import ilog.views.util.styling.IlvStylingException;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

/**
 * A feature renderer that uses a Cascading Style Sheet (CSS) to customize the
 * rendering of the features it handles. Features can be rendered using
 * different feature renderers depending on their attributes. Each feature
 * renderer can then be customized using a CSS stylesheet. 
 * <p>
 * A simple example is to render all the roads using the IlvMapCSSRenderer in
 * the {@link ilog.views.maps.defaultmodel.IlvDefaultMapLayer}. One can then
 * render all the highways using an {@link IlvMapLineFeatureRenderer} and all
 * the regional roads using an {@link IlvMapPointFeatureRenderer} loaded with
 * a symbol icon. In a simplified system, that could be achieved with the
 * following stylesheets (with  the ".symbol" files for the
 * {@link IlvMapPointFeatureRenderer} omitted for concision):
 * <pre>
 * // Highways only have the "highway" attribute set
 * ROAD[highway] {
 *  class:		ilog.maps.renderer.IlvMapLineFeatureRenderer;
 *  areaEdgeColor:	yellow;
 * }
 * // Regional roads have the "regionalHighway" attribute set to true
 * ROAD[regionalHighway=true] {
 *  class:		ilog.maps.renderer.IlvMapPointFeatureRenderer;
 *  symbolGraphic:	symbol.	gif;
 * }
 * </pre>
 * </p>
 * 
 * @see IlvDefaultMapLayer
 * @see IlvLayerStyle
 */
public class IlvMapCSSRenderer
	extends IlvDefaultFeatureRenderer
	implements IlvStylable
{

	/**
	 * The listener used to capture bean customization.
	 */
	private MapBeanCustomizationListener	customizationListener;

	/**
	 * Holds the property values a shared renderer had before CSS declarations changed them, so
	 * that dispatch can put the renderer back after each feature.
	 */
	private BeanState	beanState	= new BeanState();

	/**
	 * The CSS model used for the interpretation of the stylesheets.
	 */
	private CSSmodel			cssModel;

	/**
	 * The CSS interpretation used for customization of beans.
	 */
	private IlvBeansInterpretation	interpretation;

	/**
	 * The type for this renderer.
	 */
	private String				type;

	/**
	 * Memoizes instantiated objects for subsequent use.
	 */
	private HashMap				rendererCache;

	/**
	 * The debug level used when loading and parsing style sheets.
	 */
	private int					styleSheetDebugMask;

	/**
	 * The feature renderer set on this renderer.
	 */
	private IlvFeatureRenderer	renderer;

	/**
	 * The style sheets used to render this feature type with this feature
	 * renderer
	 */
	private String[]			styleSheets;

	static {
		// Runs once when the class loads, before any instance parses a style sheet, so that String
		// array values in declarations have an editor registered.
		IlvCommonPropertyEditors.initializePropertyEditors(true);
		IlvPropertyEditorManager.registerEditor(
			IlvReflection.arrayType(String.class), StringArrayEditor.class);
	}

	/**
	 * Constructs a new <code>IlvMapCSSRenderer</code> with a type and several
	 * style sheet URLs.
	 * @param type The type associated with the feature renderer.
	 * @param styleSheets The style sheets used to determined which {@link IlvMapFeatureRenderer}
	 * to use and how to customize them given the current feature.
	 */
	public IlvMapCSSRenderer(IlvFeatureRenderer renderer, String type,
			String[] styleSheets) throws FileNotFoundException, IOException,
			IlvStylingException
	{
		configure(renderer, type, styleSheets);
	}

	/**
	 * Constructor for Reading.
	 */
	public IlvMapCSSRenderer(IlvInputStream input)
			throws IlvReadFileException, FileNotFoundException, IOException,
			IlvStylingException
	{
		// Fields are read in the order write emits them: type, styleSheets, then the optional
		// renderer.
		super(input);
		String type = input.readString("type");
		String[] styleSheets = input.readStringArray("styleSheets");
		IlvFeatureRenderer renderer = null;
		try {
			// The renderer field is written only when a renderer is set and persistent, so a
			// missing field means no fixed renderer and CSS decides per feature.
			renderer = (IlvFeatureRenderer) input
					.readPersistentObject("renderer");
		} catch (IlvFieldNotFoundException e) {
			// the renderer may be null so it may not get read
		}
		configure(renderer, type, styleSheets);
	}

	@Override
	public void write(IlvOutputStream output) throws IOException {
		super.write(output);
		output.write("type", this.type);
		output.write("styleSheets", this.styleSheets);
		// Non-persistent renderers are dropped here, so a reread renderer falls back to CSS
		// "class" declarations or geometry defaults.
		if (this.renderer != null && this.renderer.isPersistent()) {
			output.write("renderer", this.renderer);

		}

	}

	private void configure(IlvFeatureRenderer renderer, String type,
			String[] styleSheets) throws FileNotFoundException, IOException,
			IlvStylingException
	{
		// A null array is rejected, but an empty one is accepted; getStyleSheet and setStyleSheet
		// then throw ArrayIndexOutOfBoundsException.
		if (styleSheets == null) {
			throw new IllegalArgumentException("No style sheet provided");
		}
		this.cssModel = new CSSmodel();
		this.interpretation = new IlvBeansInterpretation();
		this.type = type;
		this.renderer = renderer;
		// The listener is attached before any declaration is applied, so every customization,
		// including the one applied to this renderer below, is recorded in beanState.
		this.customizationListener = new MapBeanCustomizationListener(
			this.beanState);
		this.interpretation
			.addBeanCustomizationListener(this.customizationListener);

		// use CSS to configure the renderer
		setStyleSheets(styleSheets);
		// This node carries no feature, so only rules on the type itself match here; they
		// customize this renderer, not the per-feature renderers.
		Node typenode = new Node(this.type, null);
		typenode.setLabel("IlvMapCSSRenderer");
		applyDeclarations(typenode, this);
	}

	private void applyDeclarations(Node node, Object cssbean) {
		// apply the declarations
		interpretation.createBeanAndApplyDeclarations(cssModel, node, node,
			cssbean, true, null);
	}

	@Override
	protected IlvGraphic dispatch(IlvMapFeature feature,
			IlvCoordinateTransformation ct)
			throws IlvCoordinateTransformationException, IlvMapRenderException
	{
		IlvMapGeometry geometry = feature.getGeometry();
		// If the geometry is a collection, create a graphic for each geometry.
		if (geometry instanceof IlvMapGeometryCollection) {
			IlvMapGeometryCollection collection = (IlvMapGeometryCollection) geometry;
			int size = collection.getSubElementCount();
			// An empty collection renders nothing. A single element is rendered on its own,
			// without a wrapping set. The feature's geometry is swapped for each element and put
			// back afterwards.
			if (size == 0) {
				return null;
			} else if (size == 1) {
				feature.setGeometry(collection.getSubElement(0));
				try {
					return makeGraphic(feature, ct);
				} finally {
					feature.setGeometry(geometry);
				}
			} else {
				IlvGraphicSet bag = new IlvGraphicSet();
				try {
					for (int i = 0; i < size; ++i) {
						// Each element goes back through makeGraphic, so nested collections are
						// unfolded recursively.
						feature.setGeometry(collection.getSubElement(i));
						IlvGraphic g = makeGraphic(feature, ct);
						if (g != null) {
							// Elements that produce no graphic are skipped, so the returned set may be
							// empty.
							bag.addObject(g, false);
						}
					}
				} finally {
					feature.setGeometry(geometry);
				}
				return bag;
			}

		}
		// The node carries the feature so that attribute selectors such as ROAD[highway] can match
		// it.
		Node node = new Node(this.type, feature);
		IlvGraphic g = null;
		// A renderer given at construction always wins; the CSS "class" property is consulted only
		// when none was given.
		IlvFeatureRenderer r = this.renderer;
		if (r == null) {
			r = createRenderer(node);
		}

		if (r == null) {
			// These checks are not exclusive; if a geometry matches several types, the last
			// matching renderer is used.
			if (geometry instanceof IlvMapPoint)
				r = getPointRenderer();
			if (geometry instanceof IlvMapCurve)
				r = getCurveRenderer();
			if (geometry instanceof IlvMapArea)
				r = getAreaRenderer();
			if (geometry instanceof IlvMapImage)
				r = getImageRenderer();
			if (geometry instanceof IlvMapMultiPoint)
				r = getMultiPointRenderer();
			if (geometry instanceof IlvMapRaster)
				r = getRasterRenderer();
			if (geometry instanceof IlvMapText)
				r = getTextRenderer();
			// A null geometry yields no graphic rather than an "unknown geometry" error.
			if (geometry == null) {
				return null;
			}
			if (r == null) {
				throw new IlvMapRenderException("unknown geometry : "
						+ geometry);
			}
		}

		// Apply, render, restore: the renderer can be shared by every feature through the cache,
		// so without the restore one feature's declarations would carry over to the next.
		try {
			applyDeclarations(node, r);
			g = r.makeGraphic(feature, ct);
		} finally {
			beanState.restoreBean(r, false);
		}
		return g;
	}

	/**
	 * Get the renderer associated to the specified feature.
	 * @param feature The feature whose renderer needs to be determined.
	 * @return The renderer for this feature.
	 */
	public IlvFeatureRenderer getCustomizedRenderer(IlvMapFeature feature)
			throws IlvMapRenderException
	{
		// Unlike dispatch, declarations are not rolled back here, so the returned renderer keeps
		// this feature's customization until it is next customized.
		Node node = new Node(this.type, feature);
		IlvFeatureRenderer r = this.renderer;
		if (r == null) {
			r = createRenderer(node);
		}

		if (r == null) {
			IlvMapGeometry geometry = feature.getGeometry();
			if (geometry instanceof IlvMapPoint)
				r = getPointRenderer();
			if (geometry instanceof IlvMapCurve)
				r = getCurveRenderer();
			if (geometry instanceof IlvMapArea)
				r = getAreaRenderer();
			if (geometry instanceof IlvMapImage)
				r = getImageRenderer();
			if (geometry instanceof IlvMapMultiPoint)
				r = getMultiPointRenderer();
			if (geometry instanceof IlvMapRaster)
				r = getRasterRenderer();
			if (geometry instanceof IlvMapText)
				r = getTextRenderer();
			if (geometry == null) {
				return null;
			}
			if (r == null) {
				throw new IlvMapRenderException("unknown geometry : "
						+ geometry);
			}
		}
		applyDeclarations(node, r);
		return r;
	}

	/**
	 * Returns null when no "class" declaration matches, when creation fails, or when the bean is
	 * not an IlvFeatureRenderer; callers then fall back to the geometry defaults.
	 */
	private IlvFeatureRenderer createRenderer(Node node) {
		IlvFeatureRenderer fr = null;
		// If the CSS has a class property, instantiate a feature
		// renderer using the class name.
		DeclarationValue classNameValue = this.interpretation
				.getDeclarations(this.cssModel, node, node, null)
				.getDeclarationValue("class");
		if (classNameValue != null) {
			String className = classNameValue.getValueAsString();

			Object bean = null;
			// Instances are cached by class name, so all features resolving to the same class
			// share one bean.
			if (this.rendererCache != null) {
				// find the instance in the cache
				bean = this.rendererCache.get(className);
			}
			if (bean == null) {
				try {
					// create it
					bean = this.interpretation.createBean(this.cssModel, node,
							node, null);
					if (bean != null) {
						// put into the cache
						if (this.rendererCache == null) {
							// A created bean is cached even if it is not a renderer, so the same
							// bean is found again on later lookups.
							this.rendererCache = new HashMap<String, Object>();
						}
						this.rendererCache.put(className, bean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bean != null) {
				try {
					// A bean that is not a renderer fails this cast, and the method returns null.
					fr = (IlvFeatureRenderer) bean;
				} catch (ClassCastException e) {
					bean = null;
				}
			}
		}
		return fr;
	}

	@Override
	protected IlvGraphic makeGraphicFromCollection(IlvMapFeature f,
			IlvCoordinateTransformation ct)
			throws IlvCoordinateTransformationException, IlvMapRenderException
	{
		// Collections are routed through dispatch so that sub-geometries are also styled by CSS.
		return dispatch(f, ct);
	}

	@Override
	public IlvGraphic makeGraphic(IlvMapFeature f,
			IlvCoordinateTransformation ct) throws IlvMapRenderException,
			IlvCoordinateTransformationException {
		return dispatch(f, ct);
	}

	/**
	 * Indicates that this renderer is persistent.
	 * @return true always.
	 */
	@Override
	public boolean isPersistent() {
		return true;
	}

	// code needed to implement IlvStylable
	private static final String resolveStyleSheetPath(String styleSheetURL) {
		try {
			// first try resolving with localized data path
			String pathfile = IlvMapDataPathManager
					.ResolvePath(styleSheetURL);
			if (pathfile == null) {
				File file = new File(styleSheetURL);
				if (file.exists())
					pathfile = styleSheetURL;
			}
			if (pathfile != null)
				return pathfile;

			URL fileURL = IlvMapDataPathManager.ResolveURL(styleSheetURL);
			if (fileURL == null) {
				return null;
			}
			return fileURL.toString();
		} catch (Exception e) {
			// ignore
		}
		return null;
	}

	/**
	 * Sets the style sheets to use for this feature renderer. Each style sheet
	 * is a path to a file or a URL.
	 * @param styleSheets
	 *            An array of strings representing the paths or 
         URLs of style sheets to use.
	 */
	public synchronized void setStyleSheets(String[] styleSheets)
			throws IlvStylingException
	{
		// Every entry is resolved before any field changes, so one bad name leaves the previous
		// style sheets in place.
		String[] filePaths = new String[styleSheets.length];
		for (int i = 0; i < filePaths.length; i++) {
			filePaths[i] = resolveStyleSheetPath(styleSheets[i]);
			if (filePaths[i] == null) {
				throw new IlvStylingException("Bad file or URL name "
						+ styleSheets[i]);
			}
		}
		// The caller's unresolved names are kept, and these are what write persists; the
		// interpretation gets the resolved paths. The array is stored as passed, not copied.
		this.styleSheets = styleSheets;
		interpretation.setStyleSheets(filePaths);
	}

	/**
	 * Sets the style sheet to use for this feature renderer. The style sheet
	 * at the given index is replaced. This style sheet may be a path to a
	 * file or a URL.
	 * @param index
	 *            The index of the style sheet to replace in the 
         list of style sheets.
	 * @param styleSheet
	 *            A string representing the path 
         or URL of a style sheet.
	 */
	public synchronized void setStyleSheets(int index, String styleSheet)
			throws IlvStylingException
	{
		String filePath = resolveStyleSheetPath(styleSheet);
		if (filePath == null) {
			throw new IlvStylingException("Bad file or URL name "
					+ styleSheet);
		}
		// The index must lie within the current array, which is never grown. This stored array is
		// the one the caller passed in, so the caller sees this change too.
		this.styleSheets[index] = styleSheet;
		interpretation.setStyleSheets(index, filePath);
	}

	/**
	 * Returns the style sheet at the given index used by this feature renderer.
	 * @param index
	 *            The index within the style sheet number in the list.
	 * @return A string representing the path or URL 
         of the style sheet at the given index in the list.
	 */
	public synchronized String getStyleSheets(int index) {
		return styleSheets[index];
	}

	/**
	 * Returns the style sheets used by this feature renderer.
	 * @return An array of strings representing the paths or 
         URLs of style sheets used by this feature renderer.
	 */
	public synchronized String[] getStyleSheets() {
		// Returns the stored array itself, so changes to it bypass path resolution and the
		// interpretation.
		return styleSheets;
	}

	/**
	 * Sets the stylesheet debug mask for this feature renderer. The stylesheet
	 * debug mask defines the debug level used when loading or parsing style
	 * sheets.
	 * @param mask
	 *            the debug mask
	 */
	public synchronized void setStyleSheetDebugMask(int mask) {
		styleSheetDebugMask = mask;
		interpretation.setStyleSheetDebugMask(mask);
	}

	/**
	 * Returns the stylesheet debug mask for this feature renderer.
	 * @return the stylesheet debug mask
	 */
	public synchronized int getStyleSheetDebugMask() {
		return styleSheetDebugMask;
	}

	/**
	 * Sets the style sheet to use for this feature renderer. The style sheet
	 * is a path to a file or anURL. 
         If several style sheets have been set using the {@link #setStyleSheets(String[])} method
	 * then the style sheet used as first element of the array is replaced.
	 * @param styleSheet
	 *            The path or URL of a style sheet.
	 * @see #setStyleSheets(String[])
	 */
	public final void setStyleSheet(String styleSheet)
			throws IlvStylingException
	{
		// Replaces index 0 and throws ArrayIndexOutOfBoundsException when no style sheets are set.
		setStyleSheets(0, styleSheet);
	}

	/**
	 * Returns the first style sheet used by this feature renderer.
	 * @return A string representing the path or URL 
         of the style sheet used by this feature renderer.
	 * @see #getStyleSheets()
	 */
	public final String getStyleSheet() {
		return getStyleSheets(0);
	}

	/**
	 * Adds a property change listener that will be called
	 * when new declarations have been installed.
	 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener
	 * @param l The listener to add.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		interpretation.addPropertyChangeListener(l);
	}

	/**
	 * Remove a property change listener.
	 * @see java.beans.PropertyChangeSupport#removePropertyChangeListener
	 * @param l The listener to be removed.
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		interpretation.removePropertyChangeListener(l);
	}

}
