package ilog.views.maps.projection;

/**
 * BeanInfo for the French Lambert projection.
 * See {@link ilog.views.maps.projection.IlvFrenchLambertProjection}.
 */
public class IlvFrenchLambertProjectionBeanInfo
    extends ilog.views.maps.projection.IlvProjectionBeanInfo
{
}
