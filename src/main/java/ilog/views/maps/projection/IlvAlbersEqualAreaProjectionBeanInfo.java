package ilog.views.maps.projection;

/**
 * BeanInfo class for a IlvAlbersEqualAreaProjection bean.
 */
public class IlvAlbersEqualAreaProjectionBeanInfo extends IlvProjectionBeanInfo {

}
