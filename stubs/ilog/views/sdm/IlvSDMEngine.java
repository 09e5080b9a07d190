/*
 * Stand-in for the framework class ilog.views.sdm.IlvSDMEngine, which can't be had here.
 * Written from its callers in this project: joins an SDM model (the data) to the grapher that
 * shows it, with the style sheets and pseudo classes that style it. This stand-in keeps the style
 * sheets and pseudo classes but draws nothing from them; its one renderer is the map renderer,
 * whose map file it reads into the grapher.
 */
package ilog.views.sdm;

import ilog.views.IlvGrapher;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.sdm.renderer.maps.IlvMapRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class IlvSDMEngine {
    private final IlvGrapher grapher;
    private IlvSDMModel model;
    private String[] pseudoClasses = new String[0];
    private String[] styleSheets = new String[0];

    /** Creates an engine showing <code>model</code> in <code>grapher</code>. */
    public IlvSDMEngine(IlvGrapher grapher, IlvSDMModel model) {
        this.grapher = grapher;
        this.model = model;
    }

    /** The grapher holding the graphics of the model (and the named properties of the map). */
    public IlvGrapher getGrapher() {
        return grapher;
    }

    public IlvSDMModel getModel() {
        return model;
    }

    /** Replaces the model of this engine. */
    public void setModel(IlvSDMModel model) {
        this.model = model;
    }

    /** The pseudo classes (e.g. "thin-client") the style sheets are matched with. */
    public String[] getPseudoClasses() {
        return pseudoClasses.clone();
    }

    public void setPseudoClasses(String[] pseudoClasses) {
        this.pseudoClasses = pseudoClasses.clone();
    }

    /**
     * Sets the style sheets (URLs or CSS text) of the engine, replacing the former ones. The two
     * flags of the framework's form are not used: this stand-in has no renderers to apply the
     * sheets to.
     */
    /** The style sheets of the engine. */
    public String[] getStyleSheets() {
        return styleSheets.clone();
    }

    public void setStyleSheets(String[] styleSheets, boolean unused1, boolean unused2) {
        this.styleSheets = styleSheets.clone();
    }

    /** Loads the data of the engine into its grapher: the file of its map renderer, if any. */
    public void loadData() throws IOException, IlvReadFileException {
        IlvMapRenderer map = IlvMapRenderer.getInstance(this);
        if (map == null || map.getParameter() == null)
            return;
        InputStream in = new URL(map.getParameter()).openStream();
        try {
            new IlvInputStream(in).read(grapher);
        } finally {
            in.close();
        }
    }
}
