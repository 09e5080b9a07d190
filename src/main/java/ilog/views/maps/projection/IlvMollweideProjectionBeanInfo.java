package ilog.views.maps.projection;

/**
 * This class provides explicit property descriptions for the
 * <code>IlvMollweideProjection</code> class.
 */
public class IlvMollweideProjectionBeanInfo extends IlvProjectionBeanInfo {
}
