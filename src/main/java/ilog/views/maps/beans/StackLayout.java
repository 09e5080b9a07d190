package ilog.views.maps.beans;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** 
 * This layout manager put all the component on top one another,
 * with an optional gap between the components.
 */
final class StackLayout implements LayoutManager {

    /**
     * Don't make any attempt at the setWidth the components. Honor
     * their preferred width.
     */
    public static final int WIDTH_POLICY_NONE = 0;
    /**
     * Give all the components the maximum width between all. Whist this
     * sets a size for every component that may be higher than the
     * preferred size for some component, this keeps the components
     * aligned with each other.
     */
    public static final int WIDTH_POLICY_CONSTANT = 1;
    /**
     * Give the entire parent width to each component.
     */
    public static final int WIDTH_POLICY_MAXIMIZE = 2;
 

    /**
     * By default every component gets the whole parent width.
     */
    private int widthPolicy = WIDTH_POLICY_MAXIMIZE;
    private int verticalGap = 5;

    /**
     * Creates a stack layout manager. The components will be
     * given the same width.
     **/
    public StackLayout() {}
    

    /**
     * Creates a stack layout manager.
     * @param widthPolicy One of {@link #WIDTH_POLICY_NONE},
     * {@link #WIDTH_POLICY_CONSTANT} or {@link #WIDTH_POLICY_MAXIMIZE}.
     * They control how components' width is set.
     **/
    public StackLayout(int widthPolicy) {
        this.widthPolicy = widthPolicy;
    }

    /**
     * Creates a stack layout manager with a prescribed gap between the components.
     * @param widthPolicy One of {@link #WIDTH_POLICY_NONE},
     * {@link #WIDTH_POLICY_CONSTANT} or {@link #WIDTH_POLICY_MAXIMIZE}.
     * They control how components' width is set.
     * @param gap the vertical gap between the compoenents in pixels.
     **/
    public StackLayout(int widthPolicy, int gap) {
        this.widthPolicy = widthPolicy;
        this.verticalGap = gap;
    }
    
    /**
     * Returns the width policy for the components
     */
    public int getWidthPolicy() {
        return widthPolicy;
    }
 

    /**
     * Changes the width policy for the components.
     * @param widthPolicy One of {@link #WIDTH_POLICY_NONE},
     * {@link #WIDTH_POLICY_CONSTANT} or {@link #WIDTH_POLICY_MAXIMIZE}.
     * They control how components' width is set.
     */
    public void setWidthPolicy(int widthPolicy) {
        this.widthPolicy=widthPolicy;
    }
    
    /**
     * Returns the vertical gap between the components.
     */
    public int getVerticalGap() {
        return verticalGap;
    }
 

    /**
     * Changes the vertical gap between the components.
     * @param gap the vertical gap in pixels.
     */
    public void setVerticalGap(int gap) {
        verticalGap=gap;
    }

    /** This method has no effect since this layout is list based. */
    public void addLayoutComponent(String name, Component comp) {}


    /** This method has no effect since this layout is list based. */
    public void removeLayoutComponent(Component comp) {}

    /**
     * The width is the widest visible component and the height is the sum of their heights. Insets
     * are added to both.
     */
    public Dimension preferredLayoutSize(Container parent) {
        Insets insets=parent.getInsets();
        int nbc=parent.getComponentCount();
        int pw=0,ph=0,nv=0;
        for (int i=0;i<nbc;i++) {
            Component component=parent.getComponent(i);
            if (!component.isVisible())
                continue;
            Dimension d = component.getPreferredSize();
            if (pw<d.width) pw=d.width;
            ph+=d.height;
            if (nv++!=0) ph+=verticalGap;
        }
        return new Dimension(insets.left+insets.right+pw,ph+insets.top+insets.bottom);
    }
    
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        int width=0;
        // The width is chosen once per layout. Constant and unknown policies use the widest
        // preferred width, less the left and right insets. Maximize uses the full parent
        // width, less the left and right insets.
        switch (widthPolicy) {
        case WIDTH_POLICY_NONE: break;
        case WIDTH_POLICY_MAXIMIZE:
            width=parent.getSize().width;
            break;
        case WIDTH_POLICY_CONSTANT:
        default:
            width=preferredLayoutSize(parent).width;
            break;
        }
        Insets insets=parent.getInsets();
        width-=insets.left+insets.right;
        int x=insets.left;
        int y=insets.top;
        int nbc=parent.getComponentCount();
        // Components are stacked from the last one to the first, so the last added ends up at the
        // top. Each keeps its preferred height.
        for (int i=nbc-1;i>=0;i--) {
            Component component=parent.getComponent(i);
            if (!component.isVisible())
                continue;
            Dimension d = component.getPreferredSize();
            int w;
            switch (widthPolicy) {
            case WIDTH_POLICY_NONE:
                w=d.width;
                break;
            case WIDTH_POLICY_CONSTANT:
            case WIDTH_POLICY_MAXIMIZE:
            default:
                w=width;
                break;
            }
            component.setBounds(x,y,w,d.height);
            y+=d.height+verticalGap;
        }
    }

}
