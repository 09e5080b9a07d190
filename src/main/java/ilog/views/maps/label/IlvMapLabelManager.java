package ilog.views.maps.label;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.event.ManagerLayerEvent;
import ilog.views.event.ManagerLayerInsertedEvent;
import ilog.views.event.ManagerLayerListener;
import ilog.views.event.ManagerLayerMovedEvent;
import ilog.views.event.ManagerLayerRemovedEvent;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;
import ilog.views.graphic.IlvMarker;
import ilog.views.internal.impl.IlvUtility2D;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapInputStream;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.util.print.IlvPrintUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * An <code>IlvManagerLayer</code> for rendering text labels on map graphics.
 * <p>
 * The rendering of the labels is done in two steps:
 * <ol>
 * <li>The painting area is browsed and a list is made of all labels that should
 * be displayed.
 * <li>Each label is then taken in sequence and its exact location is computed
 * by reserving areas to indicate where it is displayed.
 * </ol>
 * <p>
 * Unless the manager is synchronous, these two steps run in a "compute
 * thread", and the computed labels are drawn in the repaint thread. Each
 * computation request is triggered by a timer after a delay, so that the labels
 * are not recomputed while the view keeps changing.
 */

public class IlvMapLabelManager extends IlvManagerLayer
        implements ActionListener {
    private static final long serialVersionUID = -8833490324864070900L;
    private boolean initialized;
    private Rectangle bounds;
    private IlvTransformer lastTransformer;
    private ArrayList activeLabels;
    private ArrayList computedLabels;
    private Timer refreshTimer;
    private boolean forceRefresh = false;
    private ComputeThread computeThread;
    private IlvMapLabelFactory labelFactory = null;
    private IlvLabelingAreas labelingAreas = null;
    private Vector forbiddenAreas = new Vector();
    private Boolean allowPointOverlap = null;
    private boolean forceAntialiasing = true;
    private BufferedImage tripleBuffer = null;
    private boolean tripleBufferValid = false;
    private Rectangle tripleBufferBounds = null;
    private boolean tripleBuffered = false;
    private Graphics2D tripleBufferGraphics = null;
    private ArrayList labeledLayers = new ArrayList();
    private boolean synchronous;
    private IlvManagerView managerView;
    private int refreshDelay;
    private IlvMapDefaultLabeler defaultLabeler;

    private static final class CollectObject implements IlvApplyObject {
        ArrayList graphics = new ArrayList(50);

        @Override
        public final void apply(IlvGraphic gr, Object arg) {
            graphics.add(gr);
        }

    };

    ManagerLayerListener removeSelfListener = new ManagerLayerListener() {

        public void layerInserted(ManagerLayerInsertedEvent e) {
            // Unregisters itself once this layer has been inserted into a manager.
            if (e.getLayer() == IlvMapLabelManager.this) {
                e.getManager()
                        .removeManagerLayerListener(removeSelfListener);
            }
        }

        public void layerRemoved(ManagerLayerRemovedEvent e) {
        }

        public void layerMoved(ManagerLayerMovedEvent e) {
        }

        public void layerChanged(ManagerLayerEvent e) {
        }
    };

    ManagerLayerListener skipCreationListener;

    int nbLabels = 0;

    void resetBounds() {

        bounds = null;
    }

    ArrayList getActiveLabels() {
        return activeLabels;
    }

    ArrayList getComputedLabels() {
        return computedLabels;
    }

    ComputeThread getComputeThread() {
        return computeThread;
    }

    IlvLabelingAreas getLabelingAreas() {
        return labelingAreas;
    }

    Graphics2D getTripleBufferGraphics() {
        return tripleBufferGraphics;
    }

    /**
     * Creates a new <code>IlvMapLabelManager</code>.
     * @param view the view where the labels are to be rendered.
     * @param factory the label factory that creates the labels from the graphic
     *            objects.
     * @param delay number of milliseconds before compute thread is fired
     */
    public IlvMapLabelManager(final IlvManagerView view,
                              IlvMapLabelFactory factory,
                              int delay) {
        initialize(view, factory, delay);
    }

    /**
     * Creates a new <code>IlvMapLabelManager</code>.
     */
    public IlvMapLabelManager() {
    }

    /**
     * Runs only once, and later calls are ignored. The timer, compute thread and transformer
     * listener are created only if the manager is asynchronous at this time.
     */
    void initialize(final IlvManagerView view,
                    IlvMapLabelFactory factory,
                    int delay) {
        if (initialized) {
            return;
        }
        labelFactory = factory;

        if (!isSynchronous()) {
            refreshTimer = new Timer(delay, this);
            refreshDelay = delay;
            // A one-shot timer: each restart delays a single pass.
            refreshTimer.setRepeats(false);
            computeThread = new ComputeThread();
            computeThread.setName("Labeler");
            // Labeling runs below normal thread priority.
            computeThread.setPriority(Thread.NORM_PRIORITY - 1);
            // A daemon thread: a label manager never disposed does not keep the program alive.
            computeThread.setDaemon(true);
            computeThread.start();
        }

        managerView = view;
        if (managerView != null) {
            if (!isSynchronous()) {
                managerView.addTransformerListener(transformerListener);
            }
        }
        initialized = true;

    }

    IlvManagerView getView() {
        return managerView;
    }

    ManagerLayerListener getSkipCreationListener() {
        if (skipCreationListener == null) {
            skipCreationListener = new ManagerLayerListener() {

                public void layerInserted(ManagerLayerInsertedEvent e) {
                    IlvManagerLayer layer = e.getLayer();
                    // Once this layer is inserted at a valid index, it is marked with the property
                    // and the listener removes itself. The listener is created once and then
                    // reused.
                    if (layer == IlvMapLabelManager.this
                        && layer.getIndex() != -1) {
                        layer
                                .setProperty("SkipMapLayerCreationPropertyName",
                                             new Object());
                        getManager()
                                .removeManagerLayerListener(skipCreationListener);
                    }
                }

                public void layerRemoved(ManagerLayerRemovedEvent e) {
                }

                public void layerMoved(ManagerLayerMovedEvent e) {
                }

                public void layerChanged(ManagerLayerEvent e) {
                }
            };
        }
        return skipCreationListener;
    }

    /**
     * Reads the object.
     * @param stream the stream specified when serializing the object.
     */
    public IlvMapLabelManager(IlvInputStream stream)
            throws IlvReadFileException {
        super(stream);
        if (stream instanceof IlvMapInputStream) {

            Boolean generatingImage = ((IlvMapInputStream) stream)
                    .isGeneratingImage();
            // While the stream is generating an image, labels are computed synchronously on the
            // painting thread instead of by the timer and the compute thread.
            if (generatingImage != null && generatingImage) {
                setSynchronous(true);
            }
        }
        setName("__IlvMapLabelManager");

    }

    /**
     * Writes nothing: the labels of this <code>IlvMapLabelManager</code> are
     * not saved.
     * @param stream the output stream.
     */
    @Override
    public void write(IlvOutputStream stream) throws IOException {
    }

    /**
     * Stops the asynchronous label engine.
     */
    public void stop() {
        // Synchronous managers have no timer or thread to stop.
        if (isSynchronous()) {
            return;
        }
        if (refreshTimer != null) {
            refreshTimer.stop();
            refreshTimer = null;
        }
        if (computeThread == null) {
            return;
        }
        computeThread.stopThread();
        computeThread.cancelWork();
        try {
            // Waits for the compute thread to exit. If the wait is interrupted, the reference is
            // kept.
            computeThread.join();
            computeThread = null;
        } catch (InterruptedException e) {

        }
    }

    /**
     * Re-starts the asynchronous label engine.
     */
    public void start() {
        // An engine already running is kept: a second thread would never be stopped.
        if (isSynchronous() || computeThread != null) {
            return;
        }
        refreshTimer = new Timer(refreshDelay, this);
        refreshTimer.setRepeats(false);
        computeThread = new ComputeThread();
        computeThread.setName("Labeler");
        computeThread.setPriority(Thread.NORM_PRIORITY - 1);
        computeThread.setDaemon(true);
        computeThread.start();
        if (managerView != null) {
            managerView.removeTransformerListener(transformerListener);
            managerView.addTransformerListener(transformerListener);
        }
        initialized = true;
    }

    /**
     * Disposes the resources used by this <code>IlvMapLabelManager</code>.
     */
    public void dispose() {
        if (refreshTimer != null) {
            refreshTimer.stop();
            refreshTimer = null;
        }
        if (computeThread != null) {
            // stopThread() also cancels, so a running pass ends at its next check before join
            // returns.
            computeThread.stopThread();
            try {
                computeThread.join();
                computeThread = null;
            } catch (InterruptedException e) {

            }
        }
        labelFactory = null;
        if (managerView != null) {
            managerView.removeTransformerListener(transformerListener);
        }
        labeledLayers.clear();
    }

    /**
     * Sets the delay between when a repaint request is first made and the
     * recomputing of the labels. This delay is useful for handling operations
     * such as panning and zooming: the labels should only be recomputed when
     * the view is stabilized.
     * @param delay The delay in milliseconds (1/1000 sec)
     * 
     */
    public void setRefreshDelay(int delay) {
        // Only the current timer changes. start() builds its timer from the delay given at
        // initialization.
        if (refreshTimer != null) {
            refreshTimer.setInitialDelay(delay);
        }
    }

    /**
     * Forces the re-creation of the labels.
     */
    public void forceLabelRefresh() {
        // The next drawLabels recomputes even if the view is unchanged, and the labels shown now
        // disappear at once.
        forceRefresh = true;
        if (activeLabels != null) {
            activeLabels.clear();
        }
    }

    /**
     * Retrieves the label factory associated with this
     * <code>IlvMapLabelManager</code>.
     */
    public IlvMapLabelFactory getLabelFactory() {
        return labelFactory;
    }

    /**
     * Set the label factory to be associated with this
     * <code>IlvMapLabelManager</code>. Note that it is necessary to force the
     * labels to be recreated by invoking the <code>forceLabelRefresh</code>
     * method and request a repaint after this call.
     */
    public void setLabelFactory(IlvMapLabelFactory factory) {
        labelFactory = factory;
    }

    /**
     * The action performed by the timer. This method is public only to conform
     * to the <code>ActionListener</code> interface.
     * @see javax.swing.Timer
     */
    public void actionPerformed(ActionEvent e) {
        // Runs on the Swing event thread when the delay elapses, and asks the compute thread for
        // one pass. The pass runs outside the lock, so this never waits for a running pass.
        synchronized (computeThread) {
            computeThread.requested = true;
            computeThread.notify();
        }
    }

    /**
     * Builds computedLabels for the current bounds. It starts from fresh labeling areas seeded
     * with the forbidden areas, then adds the labels of every labeled layer in list order. It runs
     * on the compute thread, or on the painting thread in synchronous mode.
     */
    void computeLabels(final IlvManagerView view) {
        if (bounds == null) {
            bounds = view.getBounds();
        }
        labelingAreas = new IlvLabelingAreas(bounds);
        for (int i = 0; i < forbiddenAreas.size(); i++) {
            labelingAreas.add((Rectangle2D) forbiddenAreas.elementAt(i));
        }
        nbLabels = 0;
        computedLabels = new java.util.ArrayList();
        IlvTransformer transformer = view.getTransformer();
        IlvManager manager = view.getManager();
        IlvRect bboxWorld = new IlvRect(bounds.x,
                                        bounds.y,
                                        bounds.width,
                                        bounds.height);
        IlvRect searchRect = new IlvRect(bboxWorld);
        // bboxWorld becomes the inverse-transformed box of the view area, in manager coordinates.
        // searchRect keeps the view coordinates.
        transformer.boundingBox(bboxWorld, true);

        // For all layers
        ArrayList clone;
        // The layer list is copied under its own lock, and the pass iterates over the copy.
        synchronized (labeledLayers) {
            clone = (ArrayList) labeledLayers.clone();
        }
        Iterator iter = clone.iterator();
        while (iter.hasNext()) {
            IlvMapLayer mapLayer = (IlvMapLayer) iter.next();

            IlvManagerLayer layer = mapLayer.getManagerLayer();
            if (layer == null) {
                continue;
            }
            int index = layer.getIndex();
            // In synchronous mode, layers are labeled whether or not they are visible in the view.
            if (isSynchronous() || manager.isVisible(view, index)) {

                // Graphics that should be labeled and labels for this layer
                LinkedHashSet tempAreaLabels = new LinkedHashSet();
                LinkedHashSet tempPtLabels = new LinkedHashSet();
                LinkedHashSet tempLineLabels = new LinkedHashSet();

                collector.graphics.clear();
                layer.mapIntersects(
                                    bboxWorld,
                                    searchRect,
                                    collector,
                                    null,
                                    transformer);

                boolean allowLabelPointOverlap;
                // A value set through setAllowLabelPointOverlap applies to all layers. While it is
                // unset, the label style of each layer decides.
                if (allowPointOverlap != null) {
                    allowLabelPointOverlap = allowPointOverlap.booleanValue();
                } else {
                    // Without a default labeler or a label style, points may be covered, as
                    // isAllowLabelPointOverlap reports.
                    IlvMapLayer labelLayer = defaultLabeler == null ? null
                            : defaultLabeler.getLabelLayer(mapLayer);
                    IlvMapLabelStyle labeledStyle = labelLayer == null ? null
                            : (IlvMapLabelStyle) labelLayer.getStyle();
                    allowLabelPointOverlap = labeledStyle == null
                            || labeledStyle.isAllowPointOverlap();
                }
                synchronized (managerView.getManager().getTreeLock()) {
                    if (computedLabels != null) {
                        int graphicsSize = collector.graphics.size();
                        for (int i = 0; i < graphicsSize; i++) {
                            IlvGraphic g = (IlvGraphic) collector.graphics
                                    .get(i);
                            // When points may not be covered, the marker's square is reserved
                            // before any label is placed. The square is centred on the marker's
                            // view position and is 2 × size wide. Example: a marker at (100, 50)
                            // with size 4 reserves (96, 46, 8, 8).
                            if (!allowLabelPointOverlap && g instanceof IlvMarker) {
                                IlvMarker marker = (IlvMarker) g;
                                IlvPoint pt = marker.getPoint();
                                transformer.apply(pt);
                                int size = marker.getSize();
                                getLabelingAreas().add(new Rectangle(pt
                                        .xFloor()
                                                                             - size,
                                                                     pt
                                                                             .yFloor()
                                                                             - size,
                                                                     2
                                                                             * size,
                                                                     2
                                                                             * size));
                            }

                            // create a label for this graphic object
                            IlvMapLabelingLabel[] label = getLabelFactory()
                                    .getGisLabel(g);

                            if (label != null) {
                                // nbLabels counts the graphics that produced a label array, not
                                // individual labels.
                                nbLabels++;
                                for (int j = 0; j < label.length; j++) {
                                    IlvMapLabelingLabel mapLabel = label[j];
                                    if (mapLabel != null) {
                                        // Labels without an owner layer are passed to the default
                                        // labeler together with their graphic.
                                        if (mapLabel.getOwnerLayer() == null
                                            && defaultLabeler != null) {
                                            defaultLabeler
                                                    .addLabelToList(null,
                                                                    mapLabel,
                                                                    g);
                                        }

                                        // reorder to show label correctly
                                        if (mapLabel instanceof IlvMapAreaLabel) {
                                            tempAreaLabels.add(mapLabel);
                                        } else if (mapLabel instanceof IlvMapPointLabel) {
                                            tempPtLabels.add(mapLabel);
                                        } else if (mapLabel instanceof IlvMapLineLabel) {
                                            tempLineLabels.add(mapLabel);
                                        } else if (!getComputedLabels()
                                                .contains(mapLabel)) {
                                            getComputedLabels().add(mapLabel);

                                        }
                                    }
                                }
                            }

                            // stop computing when the compute thread has
                            // been cancelled or stopped
                            if (nbLabels % 20 == 0
                                && Thread.currentThread() == getComputeThread()
                                && !getComputeThread()
                                        .shouldContinue()) {
                                break;
                            }
                        }
                        // Placement follows list order and earlier labels reserve space first.
                        // Within a layer, line labels are placed first, then point labels, then
                        // area labels. Other label kinds were added as they were found, ahead of
                        // all three. The sets keep one entry per label, in first-seen order.
                        computedLabels.addAll(tempLineLabels);
                        computedLabels.addAll(tempPtLabels);
                        computedLabels.addAll(tempAreaLabels);
                    }
                }
                collector.graphics.clear();
            }
        }
    }

    /**
     * Get the display label state for a layer.
     *
     *
     * @param mapLayer the map layer for which state should be queried
     *
     *
     * @return
     *   the display label state
     */

    public boolean isDisplayLabelsForLayer(IlvMapLayer mapLayer) {
        return labeledLayers.contains(mapLayer);
    }

    /**
     * Set the display labels state for a layer. The layer state can be used to
     * exclude particular layers from being labeled.
     *
     *
     * @param mapLayer the layer under consideration
     *
     * @param display the display state
     *
     */
    public void setDisplayLabelsForLayer(IlvMapLayer mapLayer,
                                         boolean display) {
        // Removing before adding keeps a single entry and moves the layer to the end, which places
        // its labels after those of the other labeled layers.
        synchronized (labeledLayers) {
            if (display) {
                labeledLayers.remove(mapLayer);
                labeledLayers.add(mapLayer);
            } else {

                labeledLayers.remove(mapLayer);
            }
        }
    }

    /**
     * Get the display labels state for a layer.
     *
     *
     * @param index the index of the layer for which state should be queried
     *
     * @return
     *   the display label state
     */
    public boolean isDisplayLabelsForLayer(int index) {
        IlvManagerLayer layer = getView().getManager().getManagerLayer(index);
        if (layer == null) {
            return false;
        }
        IlvMapLayer mapLayer = IlvMapLayer.get(layer);
        if (mapLayer == null) {
            return false;
        }

        return isDisplayLabelsForLayer(mapLayer);
    }

    /**
     * Places computedLabels in list order against the shared labeling areas, so earlier labels win
     * contested space.
     */
    void placeLabels(IlvManagerView view) {
        Object antialiasMode = null;
        Graphics2D graphics2D = (Graphics2D) view.getGraphics();
        if (graphics2D != null) {
            antialiasMode = graphics2D
                    .getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            if (isForceLabelAntialiasing()) {
                graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                            RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }
        synchronized (managerView.getManager().getTreeLock()) {
            if (computedLabels != null) {
                for (int i = 0; i < computedLabels.size(); i++) {

                    // stop placing when the compute thread has been
                    // cancelled or stopped
                    if (i % 20 == 0
                        && Thread.currentThread() == computeThread
                        && !computeThread.shouldContinue()) {
                        break;
                    }
                    IlvMapLabelingLabel label = (IlvMapLabelingLabel) computedLabels
                            .get(i);
                    // A label already in activeLabels is placed with visible set to false. When
                    // nothing is shown yet, all labels are placed as visible.
                    boolean visible = (activeLabels == null || !activeLabels
                            .contains(label));
                    label.placeLabels(view, labelingAreas, visible);
                }
                // The view's antialiasing hint is restored only when it had one.
                if (graphics2D != null && antialiasMode != null) {
                    graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                                antialiasMode);
                }
            }
        }
        if (graphics2D != null) {
            graphics2D.dispose();
        }

    }

    /**
     * With showNewLabels, the computed labels become the shown ones, and the buffer area follows
     * the bounds they were computed for. Otherwise the shown labels stay. Either way the computed
     * list is dropped and the buffer must be redrawn.
     */
    void swapLabels(boolean showNewLabels) {
        if (showNewLabels) {
            activeLabels = computedLabels;

            if (bounds != null) {
                tripleBufferBounds = bounds.getBounds();
            }
        }
        computedLabels = null;
        tripleBufferValid = false;

    }

    /**
     * Makes a rectangular screen area forbidden: no label is displayed in that
     * area of the view.
     * 
     */
    public void addForbiddenArea(Rectangle2D rect) {
        forbiddenAreas.add(rect);
    }

    /**
     * Clears the list of forbidden areas.
     * 
     */
    public void clearForbiddenAreas() {
        forbiddenAreas.clear();
    }

    /**
     * Allows or Disallows the display of labels over points.
     * @param b <code>true</code> to allow labels to overlap points.
     * 
     */
    public void setAllowLabelPointOverlap(boolean b) {
        allowPointOverlap = b;
    }

    /**
     * Determines whether labels can be displayed over points.
     * @see #setAllowLabelPointOverlap(boolean)
     * 
     */
    public boolean isAllowLabelPointOverlap() {
        // While unset, this reports true, even though computeLabels then leaves the decision to
        // each layer's label style.
        return allowPointOverlap == null ? true : allowPointOverlap
                .booleanValue();
    }

    /**
     * Allows or disallows the label rendering to be anti-aliased, regardless of
     * the view anti-aliasing mode. By default this value is set to true.
     * @param b <code>true</code> to force the anti-aliasing of the map labels.
     * 
     */
    public void setForceLabelAntialiasing(boolean b) {
        forceAntialiasing = b;
    }

    /**
     * Determines whether the labels are anti-aliased regardless of the view
     * anti-aliasing mode.
     * @see #setForceLabelAntialiasing(boolean)
     * 
     */
    public boolean isForceLabelAntialiasing() {
        return forceAntialiasing;
    }

    /**
     * Sets whether the labels are drawn through an off-screen image.
     * 
     * @param flag <code>true</code> to buffer the labels in an image.
     * 
     */
    public void setTripleBufferedLabels(boolean flag) {
        // Turning buffering off releases the image. Turning it on clears the buffer area, so the
        // buffer is used only after the next swap.
        if (flag != tripleBuffered) {
            tripleBuffered = flag;
            if (!tripleBuffered) {
                flushTripleBuffer();
            } else
            {
                tripleBufferBounds = null;
            }
        }
    }

    /**
     * Determines whether the labels are drawn through an off-screen image.
     * 
     * @return flag
     */
    public boolean isTripleBufferedLabels() {
        return tripleBuffered;
    }

    /**
     * Releases the off-screen image used to buffer the labels.
     * 
     */
    public void flushTripleBuffer() {
        if (tripleBuffer != null) {
            tripleBuffer.flush();
            tripleBufferGraphics.dispose();
        }
        tripleBuffer = null;
        tripleBufferBounds = null;
        tripleBufferGraphics = null;
        tripleBufferValid = false;
    }

    @Override
    protected void draw(Graphics g, IlvManagerView view) {

        if (isVisible() && isVisible(view)) {
            paintLabels(view, g);
        }

    }

    private CollectObject collector = new CollectObject();
    /**
     * Pan offset in view pixels, accumulated by transformerListener since the labels shown were
     * computed.
     */
    double offset[] = new double[2];
    /**
     * Returns true when newTr differs from oldTr by translation only, and fills offsetToFill with
     * the translation difference. Example: old x0=10, y0=5 and new x0=35, y0=5 with equal matrix
     * parts give an offset of (25, 0) and true. A null newTr counts as the identity. With a null
     * oldTr, the offset is the whole translation of newTr, and the result is whether newTr is
     * itself a pure translation.
     */
    boolean computeOffset(IlvTransformer oldTr,
                          IlvTransformer newTr,
                          double[] offsetToFill) {
        if (newTr == null) {
            newTr = new IlvTransformer();
        }
        if (oldTr == null) {
            if (offsetToFill != null) {
                offsetToFill[0] = newTr.getx0();
                offsetToFill[1] = newTr.gety0();
            }
            return newTr.isTranslation();
        }

        double oldTx = oldTr.getx0(), oldTy = oldTr.gety0();
        double oldm11 = oldTr.getx11(), oldm12 = oldTr.getx12();
        double oldm21 = oldTr.getx21(), oldm22 = oldTr.getx22();
        double tx = newTr.getx0(), ty = newTr.gety0();
        double m11 = newTr.getx11(), m12 = newTr.getx12();
        double m21 = newTr.getx21(), m22 = newTr.getx22();
        if (offsetToFill != null) {
            offsetToFill[0] = tx - oldTx;
            offsetToFill[1] = ty - oldTy;
        }
        // Equal matrices with an equal translation give false, because no movement is not a pan.
        return (m11 == oldm11 && m12 == oldm12 && m21 == oldm21
                && m22 == oldm22 && (tx != oldTx || ty != oldTy));
    }

    TransformerListener transformerListener = new TransformerListener() {

        public void transformerChanged(TransformerChangedEvent e) {

            double[] oldT = new double[2];
            // Only a pure pan, with the same linear part and a new translation, adds to the
            // offset. A zoom or rotation leaves the offset alone, and drawLabels discards the
            // labels instead.
            if (computeOffset(e.getOldValue(), e.getNewValue(), oldT)) {
                offset[0] += oldT[0];
                offset[1] += oldT[1];
            }

        }
    };

    /**
     * Paints the labels.
     * @param view the view showing the geographic information.
     * @param g the Graphics object.
     * 
     */
    public void paintLabels(IlvManagerView view, Graphics g) {
        drawLabels(view, g, null);
    }

    void drawLabels(IlvManagerView view,
                    Graphics g,
                    IlvManagerLayer currentMLayer) {

        if (view == null) {
            return;
        }
        // Determines origin and extents of the clip region.
        Rectangle r = view.getBounds();
        Rectangle cl = g.getClipBounds();
        Graphics2D g2D = (Graphics2D) g;
        Object printVal = g2D.getRenderingHint(IlvPrintUtil.KEY_PRINTING);
        if (printVal == IlvPrintUtil.VALUE_PRINT_ON && cl != null) {
            // when printing, the clip area is used instead of the view bounds
            r = cl;
        }
        // An empty area has nothing to label.
        if (r.getWidth() == 0 || r.getHeight() == 0) {
            return;
        }
        // A layer alpha other than 1 is applied to the composite for this call and reset to opaque
        // at the end.
        if (currentMLayer != null && currentMLayer.getAlpha() != 1.0f) {
            IlvUtility2D.SetAlphaComposite(g2D, currentMLayer.getAlpha());
        }
        Rectangle r2 = r;
        IlvTransformer transformer = view.getTransformer();
        if (forceRefresh || bounds == null || !bounds.equals(r2)
            || isTransformerChanged(transformer)) {
            // A pure pan keeps the current labels on screen, shifted by the accumulated offset,
            // until the delayed pass replaces them. Any other change, or a forced refresh, hides
            // them at once.
            if (computeOffset(lastTransformer, transformer, null)
                && !forceRefresh) {
                // do nothing
            } else {
                activeLabels = null;
                tripleBufferBounds = null;
            }
            bounds = r;
            lastTransformer = transformer;
            forceRefresh = false;
            // Any pass in progress was computed for the old view, so it is told to stop at its
            // next check.
            if (computeThread != null) {
                computeThread.cancelWork();
            }
            if (isSynchronous()) {
                // In synchronous mode all three stages run here, on the painting thread and under
                // the tree lock, and the result is shown in this same paint.
                synchronized (managerView.getManager().getTreeLock()) {
                    computeLabels(view);
                    placeLabels(view);
                    swapLabels(true);
                }
            } else {
                if (refreshTimer != null) {
                    // restart() on the one-shot timer pushes the pass back by the full delay on
                    // every change. Continuous panning or zooming therefore triggers a single pass
                    // once the view stays still.
                    refreshTimer.restart();
                }
            }

        }

        if (tripleBufferBounds != null && tripleBuffered) {
            if (!tripleBufferValid) {
                // The image is reused while it is at least as large as the label area and is
                // reallocated only when it is too small, so it never shrinks. Example: an 800x600
                // buffer stays for a 640x480 view, and a 1024x768 view gets a new one.
                if (tripleBuffer == null
                    || tripleBuffer.getWidth() < tripleBufferBounds
                            .getWidth()
                    || tripleBuffer.getHeight() < tripleBufferBounds
                            .getHeight()) {
                    if (tripleBuffer != null) {
                        tripleBuffer.flush();
                        tripleBufferGraphics.dispose();
                    }
                    tripleBuffer = new BufferedImage(
                            (int) tripleBufferBounds.getWidth(),
                            (int) tripleBufferBounds.getHeight(),
                            BufferedImage.TYPE_INT_ARGB);
                    tripleBufferGraphics = tripleBuffer.createGraphics();
                    // The background has zero alpha, so the clearRect below leaves the image fully
                    // transparent and only label pixels cover the map.
                    tripleBufferGraphics.setBackground(new Color(1.0f, 0.0f, 0.0f, 0.0f));
                }

                // initialize the rendering hints
                tripleBufferGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                                      RenderingHints.VALUE_ANTIALIAS_OFF);
                tripleBufferGraphics.clearRect(0,
                                               0,
                                               tripleBuffer.getWidth(),
                                               tripleBuffer.getHeight());
                if (isForceLabelAntialiasing()) {
                    tripleBufferGraphics
                            .setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                              RenderingHints.VALUE_ANTIALIAS_ON);
                } else {
                    tripleBufferGraphics
                            .setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                              g2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
                }

                boolean allLabelsRendered = true;
                // fill up the graphics of the stored labels.
                if (activeLabels != null) {
                    // take a copy of the transform of the buffer graphics
                    AffineTransform origTrans = getTripleBufferGraphics()
                            .getTransform();
                    // translate the buffer context such that label given world
                    // co-ordinates will be painted at screen co-ordinates
                    getTripleBufferGraphics().translate(-origTrans.getTranslateX(),
                                                        -origTrans
                                                                .getTranslateY());

                    for (int i = 0; i < activeLabels.size(); i++) {

                        IlvMapLabelingLabel l = (IlvMapLabelingLabel) activeLabels
                                .get(i);
                        // With a current layer, only the labels owned by that layer are drawn. A
                        // null layer draws all labels.
                        if (currentMLayer == null
                            || l.getOwnerLayer() == currentMLayer) {
                            l.setBuffered(true);
                            l.drawLabel(tripleBufferGraphics);
                        }

                        if (!l.isRenderComplete()) {
                            allLabelsRendered = false;
                        }
                    }
                }

                // If any label reports an incomplete rendering, the buffer stays invalid and is
                // rebuilt on the next paint. The buffered flags are cleared only once every label
                // is complete.
                if (allLabelsRendered)
                {
                    tripleBufferValid = true;

                    // clear the flags indicating they have been buffered.
                    for (int i = 0; i < activeLabels.size(); i++) {
                        ((IlvMapLabelingLabel) activeLabels.get(i))
                                .setBuffered(false);
                    }
                }
            }
            // The buffer is drawn at the pan offset truncated to whole pixels: an offset of 12.7
            // draws at 12.
            g2D.drawImage(tripleBuffer,
                          (int) offset[0],
                          (int) offset[1],
                          (ImageObserver) null);
        } else {
            Object antialiasMode = g2D
                    .getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            if (isForceLabelAntialiasing()) {
                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                     RenderingHints.VALUE_ANTIALIAS_ON);
            }
            // Unbuffered drawing shifts the graphics by the same truncated offset and shifts it
            // back below, so the caller's transform is left as it was.
            g2D.translate((int) offset[0], (int) offset[1]);
            if (activeLabels != null) {
                for (int i = 0; i < activeLabels.size(); i++) {
                    IlvMapLabelingLabel l = (IlvMapLabelingLabel) activeLabels
                            .get(i);
                    if (currentMLayer == null
                        || l.getOwnerLayer() == currentMLayer) {
                        l.drawLabel(g2D);
                    }
                }
            }
            g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                 antialiasMode);
            g2D.translate((int) -offset[0], (int) -offset[1]);
        }

        if (currentMLayer != null && currentMLayer.getAlpha() != 1.0f) {
            IlvUtility2D.SetAlphaComposite(g2D, 1.0f);
        }

    }

    private boolean isTransformerChanged(IlvTransformer transformer) {
        return !transformer.equals(lastTransformer);
    }

    boolean isInitialized() {
        return initialized;
    }

    private class ComputeThread extends Thread {

        ComputeThread() {
        }

        private volatile boolean cancelled = false;
        private volatile boolean stopped = false;
        /** Set when a pass is asked for, cleared when the pass starts. */
        boolean requested = false;

        public void cancelWork() {
            cancelled = true;
        }

        /**
         * Setting stopped and notifying wakes an idle thread so that the run loop can exit.
         */
        public void stopThread() {
            stopped = true;
            cancelWork();
            synchronized (this) {
                notify();
            }
        }

        public boolean shouldContinue() {
            return !cancelled && !stopped;
        }

        @Override
        public void run() {
            while (!stopped) {
                // Only the wait holds the lock; a request made during a pass is kept and starts
                // the next pass.
                synchronized (this) {
                    try {
                        while (!requested && !stopped) {
                            wait();
                        }
                    } catch (InterruptedException ex) {
                    } finally {
                        // Each wake starts with the cancel flag cleared, so a cancelWork() issued
                        // before the wake does not abort the new pass. Only the stopped flag
                        // survives a wake.
                        requested = false;
                        cancelled = false;
                    }
                }

                    // Each stage runs only if no cancel or stop arrived since the last check. A
                    // cancel between stages drops the whole pass.
                    if (shouldContinue()) {
                        computeLabels(managerView);
                    }

                    if (shouldContinue()) {
                        placeLabels(managerView);
                    }

                    if (shouldContinue()) {
                        swapLabels(true);
                        // The accumulated pan offset applied to the old labels. The new labels
                        // were computed for the current transformer, so the offset starts again at
                        // zero.
                        offset = new double[2];

                        managerView.invalidateTripleBuffer(false);

                        Runnable runnable = new Runnable() {

                            public void run() {
                                managerView.invalidateTripleBuffer(true);
                            }
                        };
                        SwingUtilities.invokeLater(runnable);
                    } else // need to clear
                    {
                        // An aborted pass keeps the labels already shown and drops the partial
                        // result. It clears bounds so that the next pass reads the view bounds
                        // again.
                        swapLabels(false);
                        resetBounds();
                    }
            }
        }
    }

    /**
     * If true, the label will be rendered by the thread sending a repaint on
     * the view. If false, the label manager layer uses a timer to displays the
     * labels asynchronously.
     * 
     */
    public boolean isSynchronous() {
        return synchronous;
    }

    /**
     * Set whether the display of the labels should be deferred.
     * @param synchronous if true, the label will be rendered by the thread
     *            sending a repaint on the view. If false, the label manager
     *            layer uses a timer to displays the labels asynchronously.
     * 
     */
    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    /**
     * <b> For internal use only. </b>
     * 
     */
    void setDefaultLabeler(IlvMapDefaultLabeler defaultLabeler) {
        this.defaultLabeler = defaultLabeler;
    }
}
