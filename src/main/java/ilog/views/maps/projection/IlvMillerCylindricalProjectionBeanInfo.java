package ilog.views.maps.projection;

/**
 * This class provides explicit property descriptions for the
 * <code>IlvMillerCylindricalProjection</code> class.
 */
public class IlvMillerCylindricalProjectionBeanInfo extends IlvProjectionBeanInfo {
}
