/*
 * Listens to CSS bean customization but acts at only one point: just before each property setter
 * runs, it hands the property value, its descriptor and the nesting depth to the BeanState given
 * at construction. The whole-bean hooks and the after-property hook do nothing, so every state
 * update comes from the before-property step.
 */
package ilog.views.maps;

import ilog.views.util.css.IlvCSSModel;
import ilog.views.util.css.model.BeanCustomizationListener;
import ilog.views.util.cssbeans.BeanState;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

final class MapBeanCustomizationListener implements BeanCustomizationListener {
    private BeanState beanState;

    public MapBeanCustomizationListener(BeanState beanState) { 
        this.beanState = beanState;
    }
 
    public void beforeBeanCustomized(IlvCSSModel model, Object bean, Object beanDesc) {
    }

    public void afterBeanPropertyCustomized(Object propertyValue,
                                               Method setter,
                                               Object[] arguments,
                                               PropertyDescriptor property,
                                               int depth) {
    }
    
    public void beforeBeanPropertyCustomized(Object propertyValue,
                                               Method setter,
                                               Object[] arguments,
                                               PropertyDescriptor property,
                                               int depth) {
        // Runs before the setter is invoked, so the state receives each value before the bean
        // itself changes.
        beanState.updateState(propertyValue, property, depth);
    }	
    
    public void afterBeanCustomized(IlvCSSModel model, Object bean, Object beanDesc) {
    }

}
