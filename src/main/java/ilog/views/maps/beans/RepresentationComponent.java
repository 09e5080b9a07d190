package ilog.views.maps.beans;

import ilog.views.IlvGraphic;
import ilog.views.IlvTransformer;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * An empty panel used by the legend editor to show the representation 
 * of a graphic object.
 */
class RepresentationComponent
    extends JComponent
{
    /** The transformer applied to the graphic. */
    protected IlvTransformer transformer;
    /** The width of the representation component, in pixels. */
    public static final int WIDTH = 30;
    /** The height of the representation component, in pixels. */
    public static final int HEIGHT = 20;
    /** The graphic object represented in this panel. */
    public IlvGraphic theGraphic;
   
    /**
     * Constructor for class RepresentationComponent.
     */
    public RepresentationComponent() {
        // Subclasses build their graphic in component coordinates, within 0..WIDTH and 0..HEIGHT,
        // and it is drawn through this transformer.
        transformer = new IlvTransformer();
        // Each subclass constructor must assign theGraphic, because paint draws it without
        // checking for null.
        theGraphic = null;
    }
    /**
     * Provides the fixed {@link #WIDTH} and {@link #HEIGHT}.
     * @return The preferred size.
     */
    @Override
    public final Dimension getPreferredSize() {
        // Fixed whatever the graphic, so every legend sample takes the same 30 x 20 area.
        return new Dimension(WIDTH, HEIGHT);
    }
    /**
     * Called to paint the component. Paints the graphic that this
     * component represents.
     * @param g The graphic context
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        theGraphic.draw(g, transformer);
    }
}
