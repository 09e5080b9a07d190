/*
 * Stand-in for the framework class ilog.views.sdm.renderer.IlvStyleSheetRenderer, which can't be
 * had here. Written from its callers in this project: the renderer applying the style sheets of
 * an engine, registered in IlvRendererUtil under the alias "StyleSheet".
 */
package ilog.views.sdm.renderer;

public class IlvStyleSheetRenderer extends IlvSDMRenderer {
}
