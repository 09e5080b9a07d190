package ilog.views.maps.beans;

import javax.swing.tree.TreePath;

/**
 * A tree edition event. It is issued either during edition or when
 * the edition ends.
 */
public class TreeEditionEvent {

    /**
     * Event type to signify that tree edition has just started.
     **/
    public static final int START = 0;

    /**
     * Event type to signify that an item has been dragged.
     **/
    public static final int DRAG = 1;

    /**
     * Event type to signify that an item has just been dropped.
     **/
    public static final int END = 2;

    /**
     * Event type to signify that an check box item has changed state.
     **/
    public static final int CHECK_BOX = 3;


    /**
     * Which fields are set depends on the constructor. The others keep their defaults of null or
     * false.
     */
    private TreePath startPath;
    private TreePath endPath;
    private int type;
    private boolean selected;
    private Object value;

    /**
     * Creates an edition event. 
     * @param type the event type.
     * @param startPath the item being clicked or from which an item
     * is dropped in a {@link #END} event.
     * @param endPath the item on which an item is dropped in an {@link #END}
     * event.
     **/
    public TreeEditionEvent(int type,TreePath startPath,TreePath endPath) {
        // Events built this way have a null value and are never selected.
        this.type=type;
        this.startPath=startPath;
        this.endPath=endPath;
    }


    /**
     * Creates a check box (of radio button) event. 
     * @param type the event type (should be {@link #CHECK_BOX}.
     * @param startPath the path of the node changing state.
     * @param value the new value of the user objet
     * @param selected true (resp. false) if the check box is selected (resp.
     * not selected).
     **/
    public TreeEditionEvent(int type,TreePath startPath,Object value,boolean selected) {
        // Check-box events carry no end path, so getEndPath returns null.
        this.type=type;
        this.startPath=startPath;
        this.value=value;
        this.selected=selected;
    }


    /**
     * Returns the start path of the edition, if it applies.
     */
    public TreePath getStartPath() {
        return startPath;
    }

    /**
     * Returns the end path of the edition, if it is defined.
     */
    public TreePath getEndPath() {
        return endPath;
    }

    /**
     * Returns the event type, one of {@link #START},
     * {@link #DRAG}, {@link #END} and {@link #CHECK_BOX}.
     */
    public int getType () {
        return type;
    }


    /**
     * Returns <code>true</code> if the check box of radio box is selected.
     */
    public boolean isSelected() {
        // Always false for events built with the path-only constructor.
        return selected;
    }


    /**
     * Returns the new value to be represented by the associated component.
     */
    public Object getValue() {
        // Null for events built with the path-only constructor.
        return value;
    }

}
