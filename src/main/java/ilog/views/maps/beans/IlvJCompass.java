package ilog.views.maps.beans;

import ilog.views.IlvManagerView;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * This class implements a compass that displays the north
 * for a given manager view. It can display both the cartographic north
 * and the geographic north.
 */
public class IlvJCompass extends JComponent {
    /**
     * Style-constant to draw a basic needle.
     */
    public static final int NEEDLE_STYLE_SIMPLE = 0;

    /**
     * Style-constant to draw a needle like a compass needle.
     */
    public static final int NEEDLE_STYLE_COMPASS = 1;

    /**
     * Style-constant to draw a needle looking like a cross.
     */
    public static final int NEEDLE_STYLE_CROSS = 2;

    /**
     * Style-constant to draw a needle looking like a nautical compass.
     */
    public static final int NEEDLE_STYLE_COMPASS_ROSE = 3;

    /**
     * The implementation.
     */
    private final IlvCompassImpl compassImpl = new IlvCompassImpl();

    /**
     * Changes the view displayed by the compass.
     * The previous view will be unregistered.
     * The view can be null.
     * @param view The new view.
     */
    public final void setView(IlvManagerView view) {
        // The listener is created on the first call, when it cannot yet be registered anywhere.
        // Later calls take the else branch and remove it from the previous view.
        if (compassImpl.transformerListener == null) {
            compassImpl.transformerListener = new TransformerListener() {
                    public void transformerChanged(TransformerChangedEvent e) {
                        // Norths are in radians, and 0.017453292519943295 is pi/180, so one
                        // degree. A transformer change that turns neither north by more than that
                        // causes no repaint.
                        compassImpl.computeNorths();
                        // repaint only when a north moved by more than one degree
                        if (Math.abs(compassImpl.cartographicNorth - compassImpl.lastCartographicNorth) >
                            0.017453292519943295 ||
                            Math.abs(compassImpl.geographicNorth - compassImpl.lastGeographicNorth) >
                            0.017453292519943295) {
                            IlvJCompass.this.repaint();
                            // The baseline moves only when a repaint happens, so small turns add
                            // up. Three turns of 0.4 degrees repaint on the third, because 1.2 is
                            // more than 1.
                            compassImpl.lastCartographicNorth = compassImpl.cartographicNorth;
                            compassImpl.lastGeographicNorth = compassImpl.geographicNorth;
                        }
                    }
                };
        } else if (compassImpl.view != null) {
            compassImpl.view.removeTransformerListener(compassImpl.transformerListener);
        }
        // The baselines are reset from the new view, so the one-degree test measures change within
        // that view and not against the old one.
        compassImpl.view = view;
        compassImpl.computeNorths();
        compassImpl.lastCartographicNorth = compassImpl.cartographicNorth;
        compassImpl.lastGeographicNorth = compassImpl.geographicNorth;
        // The listener is registered only after the norths are computed. A null view skips it and
        // leaves the compass detached.
        if (compassImpl.view != null) {
            compassImpl.view.addTransformerListener(compassImpl.transformerListener);
        }
        // Repaints unconditionally, since a view switch does not go through the one-degree test.
        repaint();
    }

    /**
     * Gets the view displayed by this compass.
     * @return The current view.
     */
    public final IlvManagerView getView() {
        return compassImpl.getView();
    }

    /*
     * Paints the compass.
     */
    @Override
    public void paint(Graphics g) {
        // The implementation keeps its own size field, so the current component size is handed
        // over before every paint.
        Dimension size = getSize();
        compassImpl.size = size;
        g.setColor(getBackground());
        g.fillRect(0, 0, size.width - 1, size.height - 1);
        compassImpl.paint(g);
    }

    /*
     * Draws the decorations.
     * @param g The Graphics used for painting.
     */
    protected void drawDecorations(Graphics g) {
        // The size is refreshed here too because these hooks can be called outside paint, where
        // the stored size may be out of date.
        compassImpl.size = getSize();
        compassImpl.drawDecorations(g);
    }

    /*
     * Draws the cartographic north.
     * @param g The Graphics used for painting.
     */
    protected void drawCartographicNorth(Graphics g) {
        compassImpl.size = getSize();
        compassImpl.drawCartographicNorth(g);
    }

    /*
     * Draws the geographic north.
     * @param g The Graphics used for painting.
     */
    protected void drawGeographicNorth(Graphics g) {
        compassImpl.size = getSize();
        compassImpl.drawGeographicNorth(g);
    }

    /*
     * Draw the needle shape at the specified angle.
     * @param styleNumber The shape of the needle, as defined by the constants in this class.
     * @param rad The angle to draw the needle, in radians.
     * @param outsideColor The border color.
     * @param insideColor The inside filling color.
     * @param width the overall width of the image.
     * @param height the overall height of the image.
     * @param g The Graphics used for painting.
     */
    protected void drawNeedle(int styleNumber,
                              double rad,
                              Color outsideColor,
                              Color insideColor,
                              int width,
                              int height,
                              Graphics g) {
        compassImpl.size = getSize();
        compassImpl.drawNeedle(styleNumber,
                               rad,
                               outsideColor,
                               insideColor,
                               width,
                               height,
                               g);
    }

    /**
     * Because of this override, a size given through setMinimumSize is not returned; the value
     * always comes from the implementation.
     */
    @Override
    public Dimension getMinimumSize() {
        return compassImpl.getMinimumSize();
    }

    /**
     * Likewise, setPreferredSize has no effect on what this returns.
     */
    @Override
    public Dimension getPreferredSize() {
        return compassImpl.getPreferredSize();
    }

    /**
     * Gets the current cartographic north, in radians.
     * @return The cartographic north.
     */
    public double getCartographicNorth() {
        // Holds the value from the last computeNorths run. That run happens on setView and on
        // every transformer change, even when no repaint follows.
        return compassImpl.cartographicNorth;
    }

    /**
     * Gets the geographic north, in radians.
     * @return The geographic north.
     */
    public double getGeographicNorth() {
        return compassImpl.geographicNorth;
    }

    /**
     * Sets the foreground color to use for decorations.
     * @param fg The new decorations foreground.
     */
    public void setDecorationForeground(Color fg) {
        // Each setter delegates and then repaints right away. The getters read the
        // implementation's fields, so both sides share one state.
        compassImpl.setDecorationForeground(fg);
        repaint();
    }

    /**
     * Gets the foreground color used for decorations.
     * @return The decorations foreground.
     */
    public Color getDecorationForeground() {
        return compassImpl.decorationForeground;
    }

    /**
     * Changes the background color to use for decorations.
     * @param bg The new decorations background.
     */
    public void setDecorationBackground(Color bg) {
        compassImpl.setDecorationBackground(bg);
        repaint();
    }

    /**
     * Gets the background color used for decorations.
     * @return The decorations background.
     */
    public Color getDecorationBackground() {
        return compassImpl.decorationBackground;
    }

    /**
     * Changes the foreground color to use for the cartographic north shape.
     * @param fg The new cartographic north foreground.
     */
    public void setCartographicForeground(Color fg) {
        compassImpl.setCartographicForeground(fg);
        repaint();
    }

    /**
     * Gets the foreground color used for the cartographic north shape.
     * @return The cartographic north foreground.
     */
    public Color getCartographicForeground() {
        return compassImpl.cartographicForeground;
    }

    /**
     * Changes the background color used for the cartographic needle.
     * @param bg The new cartographic background.
     */
    public void setCartographicBackground(Color bg) {
        compassImpl.setCartographicBackground(bg);
        repaint();
    }

    /**
     * Gets the background color used for the cartographic needle.
     * @return The cartographic background.
     */
    public Color getCartographicBackground() {
        return compassImpl.cartographicBackground;
    }

    /**
     * Changes the foreground color to use for the geographic north
     * shape.
     * @param fg The new geographic north foreground.
     */
    public void setGeographicForeground(Color fg) {
        compassImpl.setGeographicForeground(fg);
        repaint();
    }

    /**
     * Gets the foreground color used for the geographic north shape.
     * @return The geographic north foreground.
     */
    public Color getGeographicForeground() {
        return compassImpl.geographicForeground;
    }

    /**
     * Changes the background color to use for the geographic needle.
     * @param bg The new geographic background.
     */
    public void setGeographicBackground(Color bg) {
        compassImpl.setGeographicBackground(bg);
        repaint();
    }

    /**
     * Gets the background color used for the geographic needle.
     * @return The geographic background.
     */
    public Color getGeographicBackground() {
        return compassImpl.geographicBackground;
    }

    /**
     * Sets the style to use for the cartographic needle.
     * @param cartographicNeedleStyle The new cartographic needle style.
     * @see #NEEDLE_STYLE_SIMPLE
     * @see #NEEDLE_STYLE_COMPASS
     */
    public final void setCartographicNeedleStyle(int cartographicNeedleStyle) {
        // The int is passed through unchanged; the NEEDLE_STYLE_ constants 0 to 3 are the defined
        // styles.
        compassImpl.setCartographicNeedleStyle(cartographicNeedleStyle);
        repaint();
    }

    /**
     * Gets the current style used for the cartographic needle.
     * @return cartographicNeedleStyle
     * @see #NEEDLE_STYLE_SIMPLE
     * @see #NEEDLE_STYLE_COMPASS
     */
    public final int getCartographicNeedleStyle() {
        return compassImpl.cartographicNeedleStyle;
    }

    /**
     * Sets the style to use for the geographic needle.
     * @param geographicNeedleStyle The new geographic needle style.
     * @see #NEEDLE_STYLE_SIMPLE
     * @see #NEEDLE_STYLE_COMPASS
     */
    public final void setGeographicNeedleStyle(int geographicNeedleStyle) {
        compassImpl.setGeographicNeedleStyle(geographicNeedleStyle);
        repaint();
    }

    /**
     * Gets the current style used for the geographic needle.
     * @return geographicNeedleStyle
     * @see #NEEDLE_STYLE_SIMPLE
     * @see #NEEDLE_STYLE_COMPASS
     */
    public final int getGeographicNeedleStyle() {
        return compassImpl.geographicNeedleStyle;
    }
}
