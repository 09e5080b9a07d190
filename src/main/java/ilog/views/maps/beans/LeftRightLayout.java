package ilog.views.maps.beans;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Much like a Grid Layout, but
 * every second cell will be aligned to the right. This allows to create
 * <I>left label + component</I> layouts.
 */
final class LeftRightLayout implements LayoutManager
{
    /**
     * Both gaps default to 5 pixels. The constructors and setters accept any value, including
     * negative ones.
     */
    private int verticalGap = 5;
    private int horizontalGap = 5;


    /**
     * Creates a left right layout manager.
     **/
    public LeftRightLayout() {
    }

    /**
     * Create a left right layout manager.
     * @param vgap the vertical space between the different rows of the layout.
     * @param hgap the horizontal space between the left and the right components of each row of the layout.
     */
    public LeftRightLayout(int vgap, int hgap) {
        verticalGap = vgap;
        horizontalGap = hgap;
    }


    /**
     * Returns the vertical gap between the components.
     *
     */
    public int getVerticalGap() {
        return verticalGap;
    }

    /**
     * Change the vertical gap of the layout. The gap is in pixels. See {@link #setHorizontalGap}
     * to understand what is the horizontal gap.
     *
     */
    public void setVerticalGap(int verticalGap) {
        this.verticalGap = verticalGap;
    }

 
    /**
     * Returns the horizontal gap between the left and right components.
     *
     */
    public int getHorizontalGap() {
        return horizontalGap;
    }


    /**
     * Changes the horizontal gap between the components. A horizontal gap is
     * the horizontal extra space between the left and right components.
     *
     */
    public void setHorizontalGap(int horizontalGap) {
        this.horizontalGap = horizontalGap;
    }


    /** This method has no effect since this layout is list based. */
    public void addLayoutComponent(String name, Component comp) {}


    /** This method has no effect since this layout is list based. */
    public void removeLayoutComponent(Component comp) {}


    /**
     * Visible components are paired in order: even positions go left, odd positions go right. The
     * width is the widest row, counting the horizontal gap only when the row has a right
     * component. The height is the sum of row heights with a vertical gap between rows.
     */
    public Dimension preferredLayoutSize(Container parent) {
        final Insets insets = parent.getInsets();
        final int componentCount = parent.getComponentCount();
        int preferredWidth  = 0;
        int preferredHeight = 0;

        final Component components[] = new Component[componentCount];
        int visibleCount = 0;
        for (int i = 0; i < componentCount; i++) {
            Component component = parent.getComponent(i);
            if (component.isVisible()) {
                components[visibleCount] = component;
                visibleCount++;
            }
        }

        // Each row contain either two components (one left and one right)
        // or only one component. So the number of rows is the number of
        // components divided by 2 and incremented.
        int rowCount = (visibleCount - 1) / 2 + 1;
        // Needed because Java truncates -1 / 2 to 0, which would otherwise give one row for no
        // components.
        if (visibleCount == 0)
            rowCount = 0;

        // Compute the dimensions of the grid and its component.
        for (int row = 0; row < rowCount; row++) {
            Dimension compSize     = null;
            Component leftComponent      = null;
            Dimension leftComponentSize  = null;
            Dimension rightComponentSize = null;
            Component rightComponent     = null;
            int width, height = 0;

            if (2 * row < visibleCount) {
                leftComponent     = components[2 * row];
                leftComponentSize = leftComponent.getPreferredSize();
            }

            if (2 * row + 1 < visibleCount) {
                rightComponent     = components[2 * row + 1];
                rightComponentSize = rightComponent.getPreferredSize();
            }

            // Now compute the grid dimensions.
            width = (leftComponentSize != null ? leftComponentSize.width : 0)
                + (rightComponentSize != null ? rightComponentSize.width : 0);

            if (rightComponent != null)
                // Add the horizontal gap.
                width += horizontalGap;

            if (preferredWidth < width)
                preferredWidth = width;

            height = 0;
            if (leftComponentSize != null &&
                (leftComponentSize.height > height))
                height = leftComponentSize.height;

            if (rightComponentSize != null &&
                (rightComponentSize.height > height))
                height = rightComponentSize.height;

            // Now compute the grid dimensions.
            if (row != 0)
                // Add the vertical gap.
                height += verticalGap;

            preferredHeight += height;
        }

        return new Dimension(insets.left + insets.right + preferredWidth,
                             insets.top + insets.bottom + preferredHeight);
    }

    public Dimension minimumLayoutSize(Container parent) {
        // Minimum equals preferred, so the container asks for every component at full size.
        return preferredLayoutSize(parent);
    }

    /**
     * Components keep their preferred sizes and are never stretched. The left one sits at the left
     * inset and the right one is right-aligned to the right inset, so they may overlap in a narrow
     * parent.
     */
    public void layoutContainer(Container parent) {
        final int parentWidth = parent.getSize().width;
        final Insets insets = parent.getInsets();
        int yPos = insets.top;
        int xPos = insets.left;
        final int componentCount = parent.getComponentCount();
        final Component components[] = new Component[componentCount];
        int visibleCount = 0;
        int i = 0;
        for (i = 0; i < componentCount; i++) {
            Component component = parent.getComponent(i);
            if (component.isVisible()) {
                components[visibleCount] = component;
                visibleCount++;
            }
        }

        // Each row contain either two components (one left and one right)
        // or only one component. So the number of rows is the number of
        // components divided by 2 and incremented.
        int rowCount = (visibleCount - 1) / 2 + 1;
        if (visibleCount == 0)
            rowCount = 0;

        // Compute the dimensions of the grid and its component.
        for (int row = 0; row < rowCount; row++) {
            Component leftComponent = null;
            Dimension leftComponentSize = null;
            Dimension rightComponentSize = null;
            Component rightComponent = null;

            if (2 * row < visibleCount) {
                leftComponent = components[2 * row];
                leftComponentSize = leftComponent.getPreferredSize();
            }

            if (2 * row + 1 < visibleCount) {
                rightComponent = components[2 * row + 1];
                rightComponentSize = rightComponent.getPreferredSize();
            }


            // First compute the height of the current row. Take for the
            // height the bigger height between the two components.
            int rowHeight = 0;
            // A row is as high as its taller component, and each component is centered vertically
            // within it.
            if (leftComponentSize != null)
                rowHeight = leftComponentSize.height;

            if (rightComponent != null &&
                rightComponentSize != null &&
                (rightComponentSize.height > rowHeight))
                rowHeight = rightComponentSize.height;

            if (leftComponent != null && leftComponentSize != null)
                leftComponent.setBounds(xPos,
                                        yPos + (rowHeight -
                                                leftComponentSize.height) / 2,
                                        leftComponentSize.width,
                                        leftComponentSize.height);

            if (rightComponent != null && rightComponentSize != null)
                rightComponent.setBounds(parentWidth - insets.right -
                                         rightComponentSize.width,
                                         yPos + (rowHeight -
                                                 rightComponentSize.height)/2,
                                         rightComponentSize.width,
                                         rightComponentSize.height);
            // The gap is added after every row, including the last. It only affects positions, not
            // the requested size.
            yPos = yPos + rowHeight + verticalGap;
        }
    }
}
