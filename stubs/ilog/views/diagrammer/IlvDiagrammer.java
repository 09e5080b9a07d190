/*
 * Stand-in for the framework class ilog.views.diagrammer.IlvDiagrammer, which can't be had here.
 * Written from its callers in this project: a container holding an SDM engine, its grapher and the
 * view showing it. Its data file is read with IlvInputStream into the grapher, after the layers
 * already there; this stand-in has no renderers, so the style sheet is only kept.
 */
package ilog.views.diagrammer;

import ilog.views.IlvGrapher;
import ilog.views.diagrammer.project.IlvDiagrammerProject;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.IlvSDMView;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JPanel;

public class IlvDiagrammer extends JPanel {
    private final IlvSDMEngine engine = new IlvSDMEngine(new IlvGrapher(), new IlvSDMModel());
    private final IlvSDMView view = new IlvSDMView();
    private IlvDiagrammerProject project;
    private URL dataFile;
    private URL styleSheet;

    /** Creates a diagrammer with an empty grapher shown in its view. */
    public IlvDiagrammer() {
        super(new BorderLayout());
        view.setManager(engine.getGrapher());
        add(view, BorderLayout.CENTER);
    }

    public IlvSDMEngine getEngine() {
        return engine;
    }

    public IlvSDMView getView() {
        return view;
    }

    public IlvDiagrammerProject getProject() {
        return project;
    }

    public void setProject(IlvDiagrammerProject project) {
        this.project = project;
    }

    public URL getDataFile() {
        return dataFile;
    }

    /** Reads the data file into the grapher; null only forgets the current file. */
    public void setDataFile(URL url) throws IOException, IlvDiagrammerException {
        dataFile = url;
        if (url == null)
            return;
        InputStream in = url.openStream();
        try {
            new IlvInputStream(in).read(engine.getGrapher());
        } catch (IlvReadFileException e) {
            throw new IlvDiagrammerException("cannot read " + url + ": " + e.getMessage());
        } finally {
            in.close();
        }
    }

    public URL getStyleSheet() {
        return styleSheet;
    }

    /** Keeps the style sheet URL (null for none) in the engine. */
    public void setStyleSheet(URL url) throws IOException, IlvDiagrammerException {
        styleSheet = url;
        engine.setStyleSheets(url == null ? new String[0] : new String[]{url.toString()},
                              false, false);
    }
}
