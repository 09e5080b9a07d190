/*
 * Stand-in for the framework class ilog.views.sdm.renderer.IlvSDMRenderer, which can't be had
 * here. Written from its callers in this project: a renderer of an SDM engine, configured by a
 * parameter (e.g. the URL of the data file a map renderer reads).
 */
package ilog.views.sdm.renderer;

public class IlvSDMRenderer {
    private String parameter;

    /** The parameter of this renderer, or null. */
    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
