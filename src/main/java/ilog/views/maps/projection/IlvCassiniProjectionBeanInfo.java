package ilog.views.maps.projection;

/**
 * The BeanInfo class associated with the {@link IlvCassiniProjection} class.
 */
public class IlvCassiniProjectionBeanInfo extends IlvProjectionBeanInfo {
    
}
