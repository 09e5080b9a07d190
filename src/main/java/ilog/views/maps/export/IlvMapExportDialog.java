/*
 * Lets the user pick a vector exporter, a raster exporter, a longitude/latitude region and a set
 * of layers from the view's layer tree, then hands them to an IlvMapExportManager. The content
 * pane is a JOptionPane, and a property listener on it handles the Export and Cancel buttons:
 * Export calls exportSelectedLayers and hides the dialog only when that returns true, while Cancel
 * hides it. Each time the dialog is shown, the option pane's value is reset to a sentinel string
 * so that pressing the same button again fires a new change. Exporters enter the two combos only
 * through the register methods. The tree model is re-read from the manager on every setVisible
 * call, and selecting a node also selects every node below it.
 */
package ilog.views.maps.export;

import ilog.views.IlvManagerView;
import ilog.views.maps.IlvDisplayPreferences;
import ilog.views.maps.IlvDisplayPreferencesProperty;
import ilog.views.maps.IlvMapLayerTreeProperty;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.beans.IlvMapLayer;
import ilog.views.maps.beans.IlvMapLayerTreeModel;
import ilog.views.maps.beans.IlvMapLayerTreeNode;
import ilog.views.maps.beans.editor.IlvCoordinatePanelFactory;
import ilog.views.maps.export.IlvMapExportManager.IlvMapExporter;
import ilog.views.util.swing.IlvJComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Dialog GUI to enable the user to export map layers using format specific
 * {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter}.
 */
public class IlvMapExportDialog
    extends JDialog
{

    /**
     * Localized button labels for the option pane. The listener compares the pane's value against
     * these exact strings.
     */
    private static final String exportOption =
        IlvMapUtil.getString(IlvMapExportDialog.class,
                             "IlvMapExportDialog.ExportOption");

    private static final String cancelOption =
        IlvMapUtil.getString(IlvMapExportDialog.class,
                             "IlvMapExportDialog.CancelOption");

    /**
     * Never shown as a button. It is a sentinel value written into the option pane so that the
     * next press of Export or Cancel is seen as a change.
     */
    private static final String resetOption =
        IlvMapUtil.getString(IlvMapExportDialog.class,
                             "IlvMapExportDialog.ResetOption");

    /**
     * The first entry of both combos. Selections are compared to this same instance with == and
     * !=, so the comparison is by identity.
     */
    private static final String doNotExportOption =
        IlvMapUtil.getString(IlvMapExportDialog.class,
                             "IlvMapExportDialog.DoNotExportOption");

    private IlvManagerView view;

    /**
     * Created lazily on the first export and then kept, so exporter and region settings are
     * overwritten on each export rather than rebuilt.
     */
    private IlvMapExportManager exportManager;

    private JPanel mainPanel;

    /**
     * Holds the region in radians; exportSelectedLayers reads it as longitude for x and latitude
     * for y.
     */
    private IlvCoordinatePanelFactory.CoordRectangleInputPanel coordPanel;

    /**
     * Items are doNotExportOption followed by registered IlvMapExporter instances, which the combo
     * displays through their toString.
     */
    private JComboBox vectorialExporterCombo = new IlvJComboBox();
    private JComboBox rasterExporterCombo = new IlvJComboBox();

    private JTree layerTree = null;

    /**
     * Constructor for the IlvMapExportDialog class.
     * @param view The view that contains the layers to export.
     * @throws HeadlessException In case of initialization of a dialog even
     * though the environment can't support a display, or is headless.
     */
    public IlvMapExportDialog(IlvManagerView view)
        throws HeadlessException {
        // Uses the frame that contains the view as the owner, so the dialog is tied to that
        // window.
        super(JOptionPane.getFrameForComponent(view));

        this.view = view;
        buildUI();
        // The message is the panel built by buildUI. With the custom String options, the pane's
        // value becomes the label of the button that was pressed.
        final JOptionPane optionPane = new JOptionPane(mainPanel,
                                                       JOptionPane.PLAIN_MESSAGE,
                                                       JOptionPane.OK_CANCEL_OPTION,
                                                       null,
                                                       new String[] {
            exportOption, cancelOption});
        setContentPane(optionPane);
        // Handle closing the window 
        addWindowListener(new WindowAdapter() {

            // Close requests are routed through the overridden setVisible, because the default
            // close operation is set to do nothing.
            public void windowClosing(WindowEvent we) {
                setVisible(false);
                super.windowClosing(we);
            }

        });
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {

            /*
             * Handle OK and Cancel buttons.
             */

            public void propertyChange(PropertyChangeEvent e) {
                String prop = e.getPropertyName();
                // The isVisible guard ignores the reset fired by setVisible(true) before the
                // dialog appears.
                if (isVisible() && (e.getSource() == optionPane)
                    && (prop.equals(JOptionPane.VALUE_PROPERTY))) {
                    int value = 0;
                    // If the export fails, setVisible(true) runs, which resets the value to
                    // resetOption and leaves the dialog open for another try.
                    if (optionPane.getValue().equals(exportOption)) {
                        boolean ok = exportSelectedLayers();
                        // By the time control returns here, a failed export has already reset the
                        // value to resetOption, so the dialog is not hidden a second time.
                        if (!optionPane.getValue().equals(resetOption)) {
                            setVisible(!ok);
                        }
                    } else {
                        // A reset fired while the dialog is already visible lands in this branch;
                        // the check keeps it from closing the dialog.
                        if (!optionPane.getValue().equals(resetOption)) {
                            setVisible(false);
                        }
                    }
                }
            }

        });

        String title =
            IlvMapUtil.getString(IlvMapExportDialog.class,
                                 "IlvMapExportDialog.Title");
        setTitle(title);
        // Closing is left to the window listener above, so every hide goes through setVisible.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        this.pack();
    }

    /**
     * Builds the north section (region panel, vector exporter row, raster exporter row) and a
     * scrollable layer tree in the center, then loads the tree.
     */
    private void buildUI() {

        mainPanel = new JPanel(new BorderLayout(5, 5));

        JPanel northPanel = new JPanel(new BorderLayout(5, 5));
        IlvDisplayPreferences preferences =
            IlvDisplayPreferencesProperty.GetDisplayPreferences(view.getManager());
        this.coordPanel =
                IlvCoordinatePanelFactory.createCoordRectangleInputPanel(view,
                                               preferences.getCoordinateFormatter());
        // These limits are in radians: latitude runs from -π/2 to π/2 and longitude from -π to π.
        this.coordPanel.setLatLonMax(Math.PI / 2, Math.PI);
        this.coordPanel.setLatLonMin(-Math.PI / 2, -Math.PI);

        // Combo to choose vectorial exporter
        vectorialExporterCombo.addItem(doNotExportOption);

        // Combo to choose raster exporter
        rasterExporterCombo.addItem(doNotExportOption);

        // Settings button to configure the vectorial exporter
        final JButton vectorialButton =
            new JButton(IlvMapUtil.getString(IlvMapExportDialog.class,
                                             "IlvMapExportDialog.VectorialSettingsButton"));
        // The button starts disabled because the combo's initial selection is doNotExportOption;
        // the item listener below then tracks the selection.
        vectorialButton.setEnabled(false);
        Dimension dim = vectorialButton.getPreferredSize();
        // Makes the button 3 pixels shorter than its preferred height, probably so it sits in line
        // with the combo. The raster button gets the same change.
        dim.setSize(dim.getWidth(), dim.getHeight() - 3);
        vectorialButton.setPreferredSize(dim);
        vectorialExporterCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                vectorialButton.setEnabled(vectorialExporterCombo.getSelectedItem() != doNotExportOption);
            }

        });
        vectorialButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // This cast is safe only because the button is enabled only when the selection is
                // not the sentinel string.
                IlvMapExporter exporter =
                    (IlvMapExporter)vectorialExporterCombo.getSelectedItem();
                exporter.showConfigurationDialog(IlvMapExportDialog.this);
            }

        });

        // Settings button to configure the raster exporter
        final JButton rasterButton =
            new JButton(IlvMapUtil.getString(IlvMapExportDialog.class,
                                             "IlvMapExportDialog.RasterSettingsButton"));
        rasterButton.setEnabled(false);
        dim = rasterButton.getPreferredSize();
        dim.setSize(dim.getWidth(), dim.getHeight() - 3);
        rasterButton.setPreferredSize(dim);
        rasterButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                IlvMapExporter exporter =
                    (IlvMapExporter)rasterExporterCombo.getSelectedItem();
                exporter.showConfigurationDialog(IlvMapExportDialog.this);
            }

        });
        rasterExporterCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                rasterButton.setEnabled(rasterExporterCombo.getSelectedItem() != doNotExportOption);
            }

        });

        // Exporter chooser for vectorial files
        String vectorialLabelText =
            IlvMapUtil.getString(IlvMapExportDialog.class,
                                 "IlvMapExportDialog.VectorExporterLabel");

        JPanel vecExporterPanel = new JPanel(new BorderLayout(5, 5));
        vecExporterPanel.add(new JLabel(vectorialLabelText), BorderLayout.LINE_START);
        vecExporterPanel.add(vectorialExporterCombo, BorderLayout.CENTER);
        vecExporterPanel.add(vectorialButton, BorderLayout.LINE_END);

        // Exporter chooser for raster format
        String rasterLabelText =
            IlvMapUtil.getString(IlvMapExportDialog.class,
                                 "IlvMapExportDialog.RasterExporterLabel");

        JPanel rasExporterPanel = new JPanel(new BorderLayout(5, 5));
        rasExporterPanel.add(new JLabel(rasterLabelText), BorderLayout.LINE_START);
        rasExporterPanel.add(rasterExporterCombo, BorderLayout.CENTER);
        rasExporterPanel.add(rasterButton, BorderLayout.LINE_END);

        northPanel.add(coordPanel, BorderLayout.NORTH);
        northPanel.add(vecExporterPanel, BorderLayout.CENTER);
        northPanel.add(rasExporterPanel, BorderLayout.SOUTH);
        mainPanel.add(northPanel, BorderLayout.NORTH);

        // Starts with JTree's default model; refreshLayerTree swaps in the manager's layer tree
        // model at the end of buildUI.
        layerTree = new JTree();
        layerTree.setEditable(false);
        layerTree.setRootVisible(false);
        // Set up the DefaultTreeCellRenderer here

        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        Font font = layerTree.getFont();
        // The cells use a font one point smaller than the tree's font and have no icons.
        renderer.setFont(new Font(font.getFamily(),
                                  font.getStyle(),
                                  font.getSize()-1));
        renderer.setLeafIcon(null);
        renderer.setClosedIcon(null);
        renderer.setOpenIcon(null);

        layerTree.setCellRenderer(renderer);

        // Selecting or deselecting a node applies the same to all its children
        DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel(){

            // Walks the subtree under treePath and adds or removes each path. The isPathSelected
            // checks skip paths that are already in the wanted state, which ends the mutual
            // recursion with addSelectionPath and removeSelectionPath.
            void setSelectionRecursive(TreePath treePath, boolean selected){
                if (selected){
                    if (!isPathSelected(treePath)){
                        addSelectionPath(treePath);
                    }
                } else {
                    if (isPathSelected(treePath)){
                        removeSelectionPath(treePath);
                    }
                }
                // The model's nodes must implement TreeNode for this cast and the child walk to
                // work.
                TreeNode node = (TreeNode) treePath.getLastPathComponent();
                for (int i=0; i<node.getChildCount(); i++){
                    setSelectionRecursive(treePath.pathByAddingChild(node.getChildAt(i)), selected);
                }
            }
            
            public void addSelectionPath(TreePath treePath) {
                super.addSelectionPath(treePath);
                setSelectionRecursive(treePath, true);
            }

            // Replaces the whole selection with this path, then adds all of its descendants. A
            // plain click therefore selects a layer group together with every layer under it.
            public void setSelectionPath(TreePath treePath) {
                super.setSelectionPath(treePath);
                setSelectionRecursive(treePath, true);
            }


            public void removeSelectionPath(TreePath treePath){
                super.removeSelectionPath(treePath);
                setSelectionRecursive(treePath, false);
            }
        };

        layerTree.setSelectionModel(selectionModel);
        // Discontiguous mode lets the recursive additions keep separate subtrees selected at once.
        layerTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        JScrollPane scrollPane = new JScrollPane(layerTree);
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        refreshLayerTree();
    }

    // Refresh the tree layers from the application model and expand it
    private void refreshLayerTree() {
        // Takes the layer tree model stored on the view's manager, so the tree mirrors the
        // application's layer hierarchy.
        IlvMapLayerTreeModel internalModel =
            IlvMapLayerTreeProperty.GetMapLayerTreeModel(view.getManager());
        // JTree.setModel clears the selection, so the model is replaced only when it has changed;
        // this keeps the user's choices between showings.
        if (layerTree.getModel() != internalModel) {
            layerTree.setModel(internalModel);
        }
        // Starts at the hidden root so that every level is expanded.
        setTreeExpanded(layerTree, new TreePath(layerTree.getModel().getRoot()), true);
    }

    /**
     * Depth-first: all children are expanded or collapsed before their parent. For a path
     * root→A→B, B's path is handled first, then A's, then the root's.
     */
    private void setTreeExpanded(JTree tree,
                                 TreePath parent,
                                 boolean expand) {
        TreeNode node = (TreeNode)parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                TreeNode n = (TreeNode)e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                setTreeExpanded(tree, path, expand);
            }
        }
        if (expand) {
            tree.expandPath(parent);
        } else {
            tree.collapsePath(parent);
        }
    }

    /**
     * Copies the combo choices and region into exportManager and runs the export on the selected
     * layers. It returns false, after showing an error, when no exporter is chosen or no layer is
     * selected, and true once exportMapLayers returns.
     */
    private boolean exportSelectedLayers() {
        if (exportManager == null) {
            exportManager = new IlvMapExportManager();
        }

        boolean ok = false;
        // The sentinel string maps to a null exporter, so the manager skips that kind of geometry.
        // ok becomes true if at least one of the two combos names an exporter.
        if (vectorialExporterCombo.getSelectedItem() == doNotExportOption) {
            exportManager.setVectorialExporter(null);
        } else {
            exportManager.setVectorialExporter((IlvMapExportManager.IlvMapExporter)vectorialExporterCombo.getSelectedItem());
            ok = true;
        }

        if (rasterExporterCombo.getSelectedItem() == doNotExportOption) {
            exportManager.setRasterExporter(null);
        } else {
            exportManager.setRasterExporter((IlvMapExportManager.IlvMapExporter)rasterExporterCombo.getSelectedItem());
            ok = true;
        }

        // The region is set before the checks below, so it is stored even when the export is
        // refused.
        exportManager.setExportRegion(coordPanel.getLonMin(),
                                      coordPanel.getLatMin(),
                                      coordPanel.getLonMax(),
                                      coordPanel.getLatMax());
        if (!ok) {
            JOptionPane.showMessageDialog(IlvMapExportDialog.this,
                                          IlvMapUtil.getString(IlvMapExportDialog.class,
                                                               "IlvMapExportDialog.NoExporter"),
                                          IlvMapUtil.getString(IlvMapExportDialog.class,
                                                               "IlvMapExportDialog.ErrorTitle"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        ArrayList layerList = new ArrayList();
        // Because of the recursive selection model, these paths already include every descendant
        // of each selected group.
        TreePath[] paths = layerTree.getSelectionPaths();
        if (paths == null || paths.length == 0) {
            JOptionPane.showMessageDialog(IlvMapExportDialog.this,
                                          IlvMapUtil.getString(IlvMapExportDialog.class,
                                                               "IlvMapExportDialog.NoLayer"),
                                          IlvMapUtil.getString(IlvMapExportDialog.class,
                                                               "IlvMapExportDialog.ErrorTitle"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            for (int i = 0; i < paths.length; i++) {
                TreePath treePath = paths[i];
                // Every tree node must be an IlvMapLayerTreeNode. Its user object is the layer
                // passed to the manager.
                IlvMapLayerTreeNode treeNode =
                    (IlvMapLayerTreeNode)treePath.getPathComponent(treePath.getPathCount() - 1);
                // Two nodes with the same user object yield a single layer entry.
                if (!layerList.contains(treeNode.getUserObject())) {
                    layerList.add(treeNode.getUserObject());
                }
            }
        }
        // The typed toArray needs each user object to be an IlvMapLayer.
        IlvMapLayer[] layers = (IlvMapLayer[])layerList.toArray(new IlvMapLayer[0]);
        exportManager.exportMapLayers(layers);
        return true;
    }

    /**
     * Add a Vector {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter}
     * @param vectorExporter the {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter}
     * instance to declare.
     */
    public void registerVectorExporter(IlvMapExporter vectorExporter) {
        // The sentinel string was added first, so it stays the first item and the default
        // selection.
        this.vectorialExporterCombo.addItem(vectorExporter);
    }

    /**
     * Add a Raster {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter}
     * @param rasterExporter the {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter}
     * instance to declare.
     */
    public void registerRasterExporter(IlvMapExporter rasterExporter) {
        this.rasterExporterCombo.addItem(rasterExporter);
    }

    /**
     * Remove a Vector {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter}
     * @param vectorExporter the {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter}
     * instance to remove.
     */
    public void unregisterVectorExporter(IlvMapExporter vectorExporter) {
        // JComboBox.removeItem matches items with equals; if the removed exporter was selected,
        // the selection moves to another item.
        this.vectorialExporterCombo.removeItem(vectorExporter);
    }

    /**
     * Remove a Raster {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter}
     * @param rasterExporter the {@link ilog.views.maps.export.IlvMapExportManager.IlvMapExporter}
     * instance to remove.
     */
    public void unregisterRasterExporter(IlvMapExporter rasterExporter) {
        this.rasterExporterCombo.removeItem(rasterExporter);
    }

    /**
     * The content pane is the JOptionPane set in the constructor, and this cast depends on that.
     */
    private void resetOptionPane() {
        ((JOptionPane)getContentPane()).setValue(resetOption);
    }

    /**
     * Show and refresh the dialog.
     * @see javax.swing.JDialog#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        // The reset runs before the dialog appears. The listener ignores it while the dialog is
        // hidden, and when the dialog is already showing the resetOption check keeps it from
        // closing.
        if (visible) {
            resetOptionPane();
        }
        // The tree is refreshed on both show and hide, so layers added to the manager in the
        // meantime appear the next time the dialog opens.
        refreshLayerTree();
        super.setVisible(visible);
    }

}
