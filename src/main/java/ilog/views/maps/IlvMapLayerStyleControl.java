/*
 * Decides, separately for style events and named-property events, whether a layer's data must be
 * reloaded.
 */
package ilog.views.maps;

import ilog.views.event.NamedPropertyEvent;
import ilog.views.io.IlvPersistentObject;
import ilog.views.maps.graphic.style.StyleEvent;

public interface IlvMapLayerStyleControl extends IlvPersistentObject {
 
	boolean mustReload(StyleEvent evt);

	boolean mustReload(NamedPropertyEvent evt);

}
