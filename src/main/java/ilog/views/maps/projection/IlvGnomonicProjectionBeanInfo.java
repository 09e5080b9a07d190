package ilog.views.maps.projection;

/**
 * BeanInfo for the gnomonic projection.
 * See {@link ilog.views.maps.projection.IlvGnomonicProjection}.
 */
public class IlvGnomonicProjectionBeanInfo 
    extends ilog.views.maps.projection.IlvProjectionBeanInfo
{
}
