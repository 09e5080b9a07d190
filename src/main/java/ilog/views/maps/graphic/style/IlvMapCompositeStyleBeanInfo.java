package ilog.views.maps.graphic.style;

/**
 * Bean info associated to <code>IlvMapCompositeStyle</code>.
 */
public class IlvMapCompositeStyleBeanInfo extends IlvMapStyleBeanInfo {}
