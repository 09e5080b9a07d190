package ilog.views.maps.projection;

/** 
 * BeanInfo for IlvEckert4Projection.
 */
public class IlvEckert4ProjectionBeanInfo extends IlvProjectionBeanInfo
{

}
