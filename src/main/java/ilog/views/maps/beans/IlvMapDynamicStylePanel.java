/*
 * Shows which dynamic style (theme) a selected map layer uses at the view's current scale, and
 * lets the user add or remove a theme at that scale. Selecting a node in the layer tree and
 * changing the view transformer both end in refresh. Refresh asks the manager's style controller
 * for the theme and style at the reciprocal of the view scale, applies that style to the layer,
 * and updates the label, the delete button and the layer tree panel. A strip above the buttons
 * draws the layer's themes as bands along a power-scaled axis, marks the current view scale, and
 * zooms the view when clicked. setView must run before anything reaches getStyleController,
 * because that method needs a manager from the view.
 */
package ilog.views.maps.beans;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.maps.theme.DynamicStyleEvent;
import ilog.views.maps.theme.DynamicStyleListener;
import ilog.views.maps.theme.IlvMapDynamicStyle;
import ilog.views.maps.theme.IlvMapStyleController;
import ilog.views.maps.theme.IlvMapStyleControllerProperty;
import ilog.views.util.IlvImageUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class IlvMapDynamicStylePanel
        extends JPanel
        implements TransformerListener, TreeSelectionListener, DynamicStyleListener {

    /**
     * Shows the active theme's name, or the localized default-theme text when no theme applies.
     */
    private JLabel themeNameLabel;

    private JButton registerButton;
    private JButton deleteButton;

    private ThemesDisplay themesDisplay;

    /**
     * The view whose transformer changes trigger refresh; getManager and the style controller both
     * depend on it.
     */
    private IlvManagerView view;
    /**
     * Set only from tree selections whose node holds an IlvMapLayer; null disables the panel.
     */
    private IlvMapLayer selectedLayer;
    private IlvMapDynamicStyle currentTheme;
    private IlvLayerTreePanel layerTreePanel;
    /**
     * Ends of the strip's axis, passed to ThemesDisplay once at construction: 1/minScale is 1e9
     * and 1/maxScale is 1, which the 0.1 power maps to about 7.94 and 1.
     */
    private float minScale = 1e-9f;
    private float maxScale = 1f;

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    @Override
    public void setEnabled(boolean flag) {
        // Enabling also gives the strip the current style controller, so enabling with true needs
        // a view; with false the controller is not touched, which lets the constructor call this
        // first.
        super.setEnabled(flag);
        themeNameLabel.setEnabled(flag);
        deleteButton.setEnabled(flag);
        registerButton.setEnabled(flag);
        themesDisplay.setEnabled(flag);
        if (flag) {
            themesDisplay.setStyleController(getStyleController());
        }
    }

    void refresh() {
        IlvMapLayer layer = selectedLayer;
        // The controller is queried with the reciprocal of computeViewScale, while the strip is
        // given the same reciprocal and inverts it back.
        double scale = 1.0 / IlvMapUtil.computeViewScale(getView());
        IlvMapStyleController controller = getStyleController();
        if (layer != null) {
            setCurrentTheme(controller.getTheme(layer, scale));
        } else {
            setCurrentTheme(null);
        }
        themesDisplay.setScale(scale);
        String name;
        if (getCurrentTheme() == null) {
            name =
                    IlvMapUtil.getString(IlvLayerTreePanel.class, "IlvLayerTreePanel.DefaultTheme");
        } else {
            name = getCurrentTheme().getName();
        }
        themeNameLabel.setText(name);
        deleteButton.setEnabled(getCurrentTheme() != null);
        if (layer != null) {
            // The controller's style for this scale replaces the layer's style only when it is a
            // different object, which avoids resetting a style that is already in place.
            IlvMapStyle style = controller.getStyle(layer, scale);
            if (style != null) {
                if (style != layer.getStyle()) {
                    layer.setStyle(style);
                }
                if (layerTreePanel != null) {
                    layerTreePanel.setCurrentStyle(style);
                }
            }
        }
        if (layerTreePanel != null) {
            layerTreePanel.invalidate();
            layerTreePanel.repaint();
        }
    }

    void setCurrentTheme(IlvMapDynamicStyle theme) {
        currentTheme = theme;
    }

    IlvMapDynamicStyle getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Sets the {@code IlvManagerView} associated to this component.
     *
     * @param view The manager view.
     */
    public void setView(IlvManagerView view) {
        // Detaching from the old view keeps a replaced view from still driving refresh on this
        // panel.
        if (this.view != null) {
            this.view.removeTransformerListener(this);
        }
        this.view = view;
        if (this.view != null) {
            // Binding the controller to the new view keeps its scale lookups in step with this
            // panel.
            getStyleController().setView(view);
            view.addTransformerListener(this);
        }
    }

    /**
     * Gets the view associated to this component.
     *
     * @return The active view.
     */
    public IlvManagerView getView() {
        return view;
    }

    IlvManager getManager() {
        return getView().getManager();
    }

    /**
     * The controller comes from a manager property and is rebound when it points at a different
     * view. getManager dereferences the view, so a view must be set before this runs.
     */
    IlvMapStyleController getStyleController() {
        IlvMapStyleController controller = IlvMapStyleControllerProperty.GetMapStyleController(
                getManager());
        if (controller.getView() != getView()) {
            controller.setView(view);
        }
        return controller;
    }

    IlvMapStyle getLayerStyle() {
        if (layerTreePanel != null) {
            return layerTreePanel.getCurrentStyle();
        }
        return null;
    }

    public IlvMapLayer getSelectedLayer() {
        return selectedLayer;
    }

    void registerTheme() {
        // Registering is a no-op unless the layer tree panel currently exposes a style.
        if (getLayerStyle() != null) {
            IlvMapStyleController controller = getStyleController();
            double viewScale = IlvMapUtil.computeViewScale(getView());
            // The theme is stored at 1/viewScale and named with the localized prefix plus the
            // formatted scale; for example, a view scale of 25000 yields a name ending in a "1/"
            // form of 25000.
            controller.addTheme(1.0 / viewScale, getSelectedLayer(),
                    IlvMapUtil.getString(IlvLayerTreePanel.class,
                            "IlvLayerTreePanel.StyleAtScale") + IlvMapStyleController.formatScale("1/", viewScale));
            refresh();
        }

    }

    void deleteTheme() {
        IlvMapStyleController controller = getStyleController();
        double scale = 1.0 / IlvMapUtil.computeViewScale(getView());
        // Only the theme active at the current scale is removed; if none applies, nothing changes
        // and no redraw happens.
        IlvMapDynamicStyle theme = controller.getTheme(getSelectedLayer(), scale);
        if (theme != null) {
            controller.removeTheme(getSelectedLayer(), theme);
            refresh();
            // The redraw follows refresh so that the layer is painted with the style refresh has
            // just applied.
            getManager().reDraw();
        }

    }

    @Override
    public void transformerChanged(TransformerChangedEvent e) {
        refresh();
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Without a view there is no scale or style controller to show.
        if (getView() == null) {
            return;
        }
        // A null lead path clears the layer; a last component that is not a DefaultMutableTreeNode
        // leaves the previous layer selected.
        TreePath path = e.getNewLeadSelectionPath();
        IlvManager manager = getManager();
        if (path == null) {
            selectedLayer = null;
        } else {
            Object object = path.getLastPathComponent();
            if (object instanceof DefaultMutableTreeNode) {
                object = ((DefaultMutableTreeNode) object).getUserObject();
                if (object instanceof IlvMapLayer) {
                    selectedLayer = (IlvMapLayer) object;
                } else {
                    selectedLayer = null;
                }
            }
            manager.reDraw();
        }

        // Enabling comes before refresh so that the strip already holds the controller when it
        // repaints with the new layer.
        setEnabled(selectedLayer != null);
        refresh();
        themesDisplay.setLayer(selectedLayer);
    }

    @Override
    public void dynamicStyleChanged(DynamicStyleEvent e) {
    }

    static Icon plusIcon;
    static Icon minusIcon;

    static {
        // MediaTracker needs a component, so an empty anonymous one is used here.
        final MediaTracker mediaTracker = new MediaTracker(new Component() {
        });
        try {
            final Image plusImage = IlvImageUtil.getImageFromFile(
                    IlvMapDynamicStylePanel.class,
                    "plus.gif");
            final Image minusImage = IlvImageUtil.getImageFromFile(
                    IlvMapDynamicStylePanel.class,
                    "minus.gif");

            mediaTracker.addImage(plusImage, 0);
            mediaTracker.addImage(minusImage, 1);

            // Waiting for both images means their sizes are known when the constructor sizes its
            // buttons from these icons.
            mediaTracker.waitForID(0);
            mediaTracker.waitForID(1);
            plusIcon = new Icon() {
                // An empty component acts as the image observer for the size queries; both images
                // are fully loaded by then, so the sizes are already final.
                Component c = new Component() {
                };

                @Override
                public int getIconHeight() {
                    return plusImage.getHeight(c);
                }

                @Override
                public int getIconWidth() {
                    return plusImage.getWidth(c);
                }

                @Override
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    g.drawImage(plusImage, x, y, c);
                }
            };
            minusIcon = new Icon() {
                Component c = new Component() {
                };

                @Override
                public int getIconHeight() {
                    return minusImage.getHeight(c);
                }

                @Override
                public int getIconWidth() {
                    return minusImage.getWidth(c);
                }

                @Override
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    g.drawImage(minusImage, x, y, c);
                }
            };
        } catch (IOException ioex) {
            ioex.printStackTrace();
        } catch (InterruptedException iex) {
            iex.printStackTrace();
            // Restores the interrupt flag that waitForID cleared when it threw.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A strip that draws the layer's themes as bands between minScale and maxScale, with a marker
     * at the view scale, a tooltip for the hovered scale and zoom-on-click.
     */
    static class ThemesDisplay
            extends
            JPanel {

        IlvMapStyleController styleController;

        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            // The height is fixed at 20 pixels, and the width comes from the layout.
            return new Dimension(size.width, 20);
        }

        @Override
        public Dimension getMinimumSize() {
            Dimension size = super.getMinimumSize();
            return new Dimension(size.width, Math.min(20, size.height));
        }

        float minScale;
        float maxScale;
        IlvMapLayer layer;
        double scale;
        /**
         * Positions use value^0.1, so nine decades fit in the range 1 to about 7.94; a denominator
         * of 1e5 maps to about 3.16, which lands about 31% across the strip.
         */
        double exponent = 0.1;

        ThemesDisplay(float minScale, float maxScale) {
            this.minScale = minScale;
            this.maxScale = maxScale;

            ToolTipManager.sharedInstance().registerComponent(this);

            setBorder(
                    BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                    BorderFactory.createEmptyBorder(0, 2, 0, 2)));

            this.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (layer != null && styleController != null) {
                        if (styleController.getView() != null) {
                            // The clicked x is turned into a rounded scale on the same axis as
                            // computeViewScale.
                            double scale = getScaleAtX(e.getX(), true);
                            // Zoom toward the clicked scale, re-checking the view scale up to nSteps times
                            final int nSteps = 3;
                            for (int i = 0; i < nSteps; i++) {
                                double viewScale = IlvMapUtil.computeViewScale(styleController.getView());
                                // The integer casts ignore differences below 1, so an
                                // almost-reached target stops further zooming.
                                if ((int) (scale) != (int) (viewScale)) {
                                    Dimension size = styleController.getView().getSize();
                                    // The factor is current over target; for example, a view at
                                    // 100000 with a click on 25000 zooms by 4 about the view
                                    // center.
                                    double factor = viewScale / scale;
                                    styleController.getView().zoom(
                                            new IlvPoint((float) Math.floor(size.width / 2),
                                            (float) Math.floor(size.height / 2)),
                                            factor, factor, true);
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public String getToolTipText(MouseEvent e) {
            if (layer != null && styleController != null) {
                double scale = getScaleAtX(e.getX(), true);
                // The controller takes reciprocals, so the hovered scale is inverted before the
                // lookup.
                IlvMapDynamicStyle theme = styleController.getTheme(layer, 1.0 / scale);

                String name;
                if (theme == null) {
                    name =
                            IlvMapUtil.getString(IlvLayerTreePanel.class,
                                    "IlvLayerTreePanel.DefaultTheme");
                } else {
                    name = theme.getName();
                }
                String stringScale = IlvMapStyleController.formatScale("1/", scale);
                // The HTML tooltip has two rows: the formatted scale, then the theme name.
                return "<HTML><TABLE><TR><TD>" + stringScale
                        + "</TD></TR><TR><TD>" + name + "</TD></TR></HTML>";
            } else {
                return super.getToolTipText(e);
            }
        }

        void setScale(double scale) {
            // The caller passes a reciprocal, so inverting it restores the computeViewScale value
            // before it is mapped onto the axis.
            this.scale = toLogScale(1.0 / scale);
            repaint();
        }

        void setStyleController(IlvMapStyleController controller) {
            styleController = controller;
        }

        void setLayer(IlvMapLayer layer) {
            this.layer = layer;
            repaint();
        }

        double toLogScale(double scale) {
            return Math.pow(scale, exponent);
        }

        double fromLogScale(double scale) {
            return Math.pow(scale, 1.0 / exponent);
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            Insets insets = getInsets();
            int iw = getWidth() - insets.left - insets.right;
            // min is the mapped value for 1/minScale, the right end of the strip; max is the
            // mapped value for 1/maxScale, the left end; x = iw * (v - max) / (min - max).
            double min = toLogScale(1.0 / minScale);
            double max = toLogScale(1.0 / maxScale);
            int small = 3;
            int x1, x2, y1, y2;
            x1 = insets.left;
            y1 = insets.top;
            y2 = getHeight() - insets.bottom;
            Color previousColor = g.getColor();

            // Display layer styles
            // % style1     style2  style3   style4   ...
            // +-----------+-------+-------+--------+--------+
            // |           |       |       |        |        |
            // +-----------+-------+-------+--------+--------+
            int count = 0;
            if (layer != null && styleController != null) {
                IlvMapDynamicStyle[] styles = styleController.getThemes(layer);
                if (styles.length != 0) {
                    // Themes are walked from the last array entry to the first, and each band runs
                    // from the previous band's right edge to the x of its own scale.
                    for (count = 0; count < styles.length; count++) {
                        // getScale is inverted before mapping, because addTheme stored the
                        // reciprocal of the view scale; adding 0.5 before the int cast rounds to
                        // the nearest pixel.
                        x2 = ((int) (iw * (toLogScale(1.0 / styles[styles.length - 1 - count].getScale()) - max) / (min - max) + 0.5)) + insets.left;
                        g.setColor(getBandColor(count));
                        g.fillRect(x1, y1 + small, x2 - x1,
                                y2 - y1 - 2 * small);
                        g.setColor(Color.darkGray);
                        g.drawRect(x1, y1 + small, x2 - x1,
                                y2 - y1 - 2 * small);
                        x1 = x2;
                    }
                }
            }

            // Paint last (default) level style
            x2 = iw + insets.left;
            // The trailing band fills the remaining width and takes the next color in the sequence
            // after the theme bands.
            g.setColor(getBandColor(count));
            g.fillRect(x1, y1 + small, x2 - x1, y2 - y1 - 2 * small);
            g.setColor(Color.darkGray);
            g.drawRect(x1, y1 + small, x2 - x1, y2 - y1 - 2 * small);

            // Draw the marker representing the current view scale
            g.setColor(Color.blue.darker());
            // The marker uses the value stored by setScale and the same mapping as the bands.
            x2 = ((int) (iw * (scale - max) / (min - max) + 0.5)) + insets.left;

            // A small downward triangle at the top and an upward one at the bottom bracket a
            // vertical line, all inset by small pixels.
            g.drawPolygon(new int[] {x2 - small, x2 + small, x2},
                    new int[] {y1, y1, y1 + small}, 3);

            g.drawLine(x2, y1 + small, x2, y2 - small);
            g.drawPolygon(new int[] {x2 - small, x2 + small, x2},
                    new int[] {y2, y2, y2 - small}, 3);
            g.setColor(previousColor);
        }
        static final Color[] colors = new Color[] {Color.white, Color.yellow};

        private Color getBandColor(int count) {
            // The first band is light gray, then yellow and white alternate (count 1 is yellow,
            // count 2 is white); disabled strips darken every color.
            Color color = (count == 0) ? Color.lightGray : colors[count % colors.length];
            if (!isEnabled()) {
                color = color.darker();
            }
            return color;
        }

        double getScaleAtX(int x, boolean round) {
            Insets insets = getInsets();
            int iw = getWidth() - insets.left - insets.right;
            double min = toLogScale(1.0 / minScale);
            double max = toLogScale(1.0 / maxScale);
            // The inverse of the paint mapping: x at the left inset gives 1, and x at the full
            // inner width gives 1/minScale.
            double scale = fromLogScale((min - max) * (x - insets.left) / iw + max);

            if (round) {
                // Rounding keeps the power of ten and snaps the mantissa down to 1, 2.5, 5 or 7.5;
                // for example, 34000 gives e=4 and m=3.4, so the result is 25000.
                double e = Math.log(scale) / Math.log(10);
                double m = Math.pow(10, e - Math.floor(e));
                e = Math.floor(e);
                scale = 1.0;
                // The loop rebuilds 10^e by repeated multiplication and does not run when e is
                // zero or negative.
                for (int i = 0; i < e; i++) {
                    scale = 10 * scale;
                }
                if (m > 7.5) {
                    scale = 7.5 * scale;
                } else if (m > 5) {
                    scale = 5.0 * scale;
                } else if (m > 2.5) {
                    scale = 2.5 * scale;
                }
            }
            return scale;
        }
    }

    /**
     * Constructs a new instance of the {@code IlvMapDynamicStylePanel}
     * component. The given {@code layerTreePanel} is used
     * by the IlvMapDynamicStylePanel to dialog
     * with the component.
     *
     * @param layerTreePanel the component associated to the IlvMapDynamicStylePanel.
     */
    public IlvMapDynamicStylePanel(IlvLayerTreePanel layerTreePanel) {
        setBorder(
                new TitledBorder(IlvMapUtil.getString(getClass(),
                        "IlvLayerTreePanel.ThemeSetting")));
        // The strip goes north, and below it a row with the register button on the left, the theme
        // name in the center and the delete button on the right.
        setLayout(new BorderLayout(0, 1));
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        registerButton = new JButton(plusIcon);
        // Each button is fixed at its icon size plus 2 pixels in every size property, so the
        // layout neither stretches nor shrinks it.
        Dimension dim = new Dimension(registerButton.getIcon().getIconWidth() + 2,
                registerButton.getIcon().getIconHeight() + 2);
        registerButton.setPreferredSize(dim);
        registerButton.setSize(dim);
        registerButton.setMinimumSize(dim);
        registerButton.setMaximumSize(dim);
        registerButton.setToolTipText(IlvMapUtil.getString(IlvMapDynamicStylePanel.class,
                "IlvMapThemePanel.RegisterTheme"));

        panel.add(registerButton, BorderLayout.BEFORE_LINE_BEGINS);

        themeNameLabel = new JLabel();
        themeNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        themeNameLabel.setToolTipText(IlvMapUtil.getString(IlvMapDynamicStylePanel.class,
                "IlvMapThemePanel.ThemeName"));
        panel.add(themeNameLabel, BorderLayout.CENTER);

        deleteButton = new JButton(minusIcon);
        dim = new Dimension(deleteButton.getIcon().getIconWidth() + 2,
                deleteButton.getIcon().getIconHeight() + 2);
        deleteButton.setPreferredSize(dim);
        deleteButton.setSize(dim);
        deleteButton.setMinimumSize(dim);
        deleteButton.setMaximumSize(dim);
        deleteButton.setToolTipText(IlvMapUtil.getString(IlvMapDynamicStylePanel.class,
                "IlvMapThemePanel.DeleteTheme"));
        panel.add(deleteButton, BorderLayout.AFTER_LINE_ENDS);
        add(panel, BorderLayout.CENTER);

        // The strip captures the scale range here, so it does not follow later changes to minScale
        // or maxScale.
        themesDisplay = new ThemesDisplay(getMinScale(), getMaxScale());
        add(themesDisplay, BorderLayout.NORTH);

        // The overridden setEnabled touches the label, the buttons and the strip, so it must come
        // after all of them are created.
        setEnabled(false);
        registerButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                registerTheme();
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                deleteTheme();
            }
        });

        // Listening to the layer tree's selection is what feeds valueChanged; with no layer tree
        // panel or no tree, the panel only changes through setView and transformer events.
        this.layerTreePanel = layerTreePanel;
        if (layerTreePanel != null) {
            JTree tree = layerTreePanel.getLayerTree();
            if (tree != null) {
                tree.addTreeSelectionListener(this);
            }
        }
    }
}
