/*
 * Stand-in for the framework class ilog.views.sdm.renderer.maps.IlvMapStyleSheetRenderer, which
 * can't be had here. Written from its callers in this project (which load it by name and register
 * it under the alias of the style sheet renderer): the style sheet renderer of map engines.
 */
package ilog.views.sdm.renderer.maps;

import ilog.views.sdm.renderer.IlvStyleSheetRenderer;

public class IlvMapStyleSheetRenderer extends IlvStyleSheetRenderer {
}
