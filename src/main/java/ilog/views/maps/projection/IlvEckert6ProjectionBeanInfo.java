package ilog.views.maps.projection;

/** 
 * BeanInfo for IlvEckert6Projection.
 */
public class IlvEckert6ProjectionBeanInfo extends IlvProjectionBeanInfo
{

}
