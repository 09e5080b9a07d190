/*
 * Stand-in for the framework class ilog.views.diagrammer.IlvDiagrammerException, which can't be
 * had here. Written from its callers in this project: a failure of a diagrammer operation.
 */
package ilog.views.diagrammer;

public class IlvDiagrammerException extends Exception {
    public IlvDiagrammerException(String message) {
        super(message);
    }
}
