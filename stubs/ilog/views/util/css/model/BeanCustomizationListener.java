/*
 * Stand-in for the framework interface ilog.views.util.css.model.BeanCustomizationListener,
 * which can't be had here. Written from its callers in this project: told by
 * IlvBeansInterpretation before and after it sets the declared properties on a bean.
 */
package ilog.views.util.css.model;

import ilog.views.util.css.IlvCSSModel;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Listener of the customization of beans by style sheets.
 */
public interface BeanCustomizationListener {
    /** Called before the declarations matching <code>node</code> are applied to <code>bean</code>. */
    void beforeBeanCustomized(IlvCSSModel model, Object bean, Object node);

    /** Called after the declarations matching <code>node</code> were applied to <code>bean</code>. */
    void afterBeanCustomized(IlvCSSModel model, Object bean, Object node);

    /**
     * Called before a property is set. <code>target</code> is the object whose property is set
     * (the bean itself at depth 0), <code>arguments</code> the setter arguments.
     */
    void beforeBeanPropertyCustomized(Object target, Method setter, Object[] arguments,
                                      PropertyDescriptor property, int depth);

    /** Called after a property was set. */
    void afterBeanPropertyCustomized(Object target, Method setter, Object[] arguments,
                                     PropertyDescriptor property, int depth);
}
