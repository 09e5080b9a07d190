/*
 * Stand-in for the framework class ilog.views.faces.dhtml.renderkit.IlvScriptDescriptor, which
 * can't be had here. Written from its callers in this project: lists the JavaScript files a
 * family of renderers needs in the page.
 */
package ilog.views.faces.dhtml.renderkit;

public class IlvScriptDescriptor {
    private final String[] scripts;

    /** Creates a descriptor of scripts, given by their paths in the web application. */
    public IlvScriptDescriptor(String[] scripts) {
        this.scripts = scripts.clone();
    }

    /** The paths of the scripts, in load order. */
    public String[] getScripts() {
        return scripts.clone();
    }
}
