package ilog.views.maps.projection;

/**
 * The BeanInfo class associated with the {@link IlvAzimuthalEquidistantProjection}
 * class.
 */
public class IlvAzimuthalEquidistantProjectionBeanInfo extends
        IlvProjectionBeanInfo {
    
}
