package ilog.views.maps.projection;

/**
 * BeanInfo for the geographic projection.
 * See {@link ilog.views.maps.projection.IlvGeographicProjection}.
 */
public class IlvGeographicProjectionBeanInfo 
    extends ilog.views.maps.projection.IlvProjectionBeanInfo
{
}
