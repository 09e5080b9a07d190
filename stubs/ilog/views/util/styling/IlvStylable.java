/*
 * Stand-in for the framework interface ilog.views.util.styling.IlvStylable, which can't be had
 * here. Written from its callers in this project: an object styled by cascading style sheets.
 */
package ilog.views.util.styling;

import java.beans.PropertyChangeListener;

public interface IlvStylable {
    /** Sets all the style sheets, in cascading order. */
    void setStyleSheets(String[] styleSheets) throws IlvStylingException;

    /** Sets the style sheet at <code>index</code>. */
    void setStyleSheets(int index, String styleSheet) throws IlvStylingException;

    /** The style sheets, in cascading order. */
    String[] getStyleSheets();

    /** The style sheet at <code>index</code>. */
    String getStyleSheets(int index);

    /** Sets the mask of the styling debug messages. */
    void setStyleSheetDebugMask(int mask);

    int getStyleSheetDebugMask();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
