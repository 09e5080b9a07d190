/*
 * Stand-in for the framework interface ilog.views.util.css.IlvCSSModel, which can't be had here.
 * Written from its callers in this project: the object model through which the CSS engine
 * (IlvBeansInterpretation) sees the nodes it matches selectors against.
 */
package ilog.views.util.css;

/**
 * Presents arbitrary node objects to the CSS engine.
 */
public interface IlvCSSModel {
    /** Returns the type of the node, matched by type selectors such as <code>ROAD</code>. */
    String getType(Object node);

    /** Returns the ID of the node, matched by <code>#id</code> selectors, or null. */
    String getID(Object node);

    /** Returns the CSS classes of the node, matched by <code>.class</code> and
        <code>:class</code> selectors, or null. */
    String[] getCSSclasses(Object node);

    /** Returns the value of an attribute of the node, or null when it has none. */
    String getAttribute(Object node, String name);
}
