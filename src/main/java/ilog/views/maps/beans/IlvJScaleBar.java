package ilog.views.maps.beans;

import ilog.views.IlvManagerView;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;
import ilog.views.maps.IlvLinearUnit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A Swing bean showing a scale bar for a manager view: a bar of five divisions whose length
 * is a round ground distance (1, 2, 2.5 or 5 times a power of ten) in the near unit, or in
 * the far unit once the length reaches the far limit. The bar follows the zoom of the view.
 */
public class IlvJScaleBar extends JComponent {

    /** The drawing and the scale computation. */
    final IlvScaleBarImpl impl = new IlvScaleBarImpl();

    /**
     * Creates a scale bar showing no view yet.
     */
    public IlvJScaleBar() {
        impl.transformerListener = new TransformerListener() {
                public void transformerChanged(TransformerChangedEvent e) {
                    impl.updateScale(getSize());
                    repaint();
                }
            };
        setForeground(Color.black);
        setBackground(Color.white);
        setFont(new Font(Font.DIALOG, Font.PLAIN, 11));
    }

    /**
     * Returns the view whose scale is shown.
     */
    public IlvManagerView getView() {
        return impl.view;
    }

    /**
     * Sets the view whose scale is shown (null for none); the bar follows its zoom.
     * @param view The view.
     */
    public void setView(IlvManagerView view) {
        if (impl.view != null)
            impl.view.removeTransformerListener(impl.transformerListener);
        impl.view = view;
        if (view != null)
            view.addTransformerListener(impl.transformerListener);
        impl.updateScale(getSize());
        repaint();
    }

    /**
     * Sets the unit of short distances.
     * @param unit The unit.
     */
    public void setNearUnit(IlvLinearUnit unit) {
        impl.setNearUnit(unit, getSize());
        repaint();
    }

    /** Returns the unit of short distances. */
    public IlvLinearUnit getNearUnit() {
        return impl.getNearUnit();
    }

    /**
     * Sets the unit of long distances.
     * @param unit The unit.
     */
    public void setFarUnit(IlvLinearUnit unit) {
        impl.setFarUnit(unit, getSize());
        repaint();
    }

    /** Returns the unit of long distances. */
    public IlvLinearUnit getFarUnit() {
        return impl.getFarUnit();
    }

    /**
     * Sets the length, in near units, from which the far unit is used.
     * @param limit The limit.
     */
    public void setFarLimit(double limit) {
        impl.setFarLimit(limit, getSize());
        repaint();
    }

    /** Returns the length, in near units, from which the far unit is used. */
    public double getFarLimit() {
        return impl.getFarLimit();
    }

    /**
     * Sets the style of the bar, from <code>SIMPLE_SCALE_CENTER</code> (0) to
     * <code>DOUBLE_SCALE_EMPTY</code> (7) of {@link IlvScaleBarImpl}.
     * @param style The style.
     */
    public void setScaleStyle(int style) {
        impl.setScaleStyle(style);
        repaint();
    }

    /** Returns the style of the bar. */
    public int getScaleStyle() {
        return impl.getScaleStyle();
    }

    /**
     * Sets the labels: 10 for a single label of the full length, 11 for "0", the first
     * division and the full length.
     * @param mode The text mode.
     */
    public void setScaleTextMode(int mode) {
        impl.setScaleTextMode(mode);
        repaint();
    }

    /** Returns the text mode. */
    public int getScaleTextMode() {
        return impl.getScaleTextMode();
    }

    /**
     * Sets the color of the alternate bands of the bar.
     * @param color The color.
     */
    public void setAlternateScaleColor(Color color) {
        impl.setAlternateScaleColor(color);
        repaint();
    }

    /** Returns the color of the alternate bands of the bar. */
    public Color getAlternateScaleColor() {
        return impl.getAlternateScaleColor();
    }

    @Override
    protected void paintComponent(Graphics g) {
        impl.updateScale(getSize());
        impl.paint(g, getSize(), getBackground(), getForeground(), getFontMetrics(getFont()));
    }

    @Override
    public Dimension getPreferredSize() {
        return isPreferredSizeSet() ? super.getPreferredSize()
            : impl.getPreferredSize(getFontMetrics(getFont()));
    }

    @Override
    public Dimension getMinimumSize() {
        return isMinimumSizeSet() ? super.getMinimumSize()
            : impl.getMinimumSize(getFontMetrics(getFont()));
    }
}
