/*
 * Stand-in for the framework class ilog.views.util.styling.IlvStylingException, which can't be
 * had here. Written from its callers in this project: a style sheet that can't be found or read.
 */
package ilog.views.util.styling;

public class IlvStylingException extends Exception {
    public IlvStylingException(String message) {
        super(message);
    }
}
