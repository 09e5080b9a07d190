/*
 * Stand-in for the framework class ilog.views.util.swing.IlvJHiddenPrintWindowFactory, which
 * can't be had here. Written from its callers in this project: a container, never shown, that
 * holds a component with no parent so that it can be laid out and painted off screen.
 */
package ilog.views.util.swing;

import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JPanel;
import javax.swing.JWindow;

public class IlvJHiddenPrintWindowFactory {
    private IlvJHiddenPrintWindowFactory() {
    }

    /** A new hidden window (a plain panel where no window can be made, as when headless). */
    public static Container createHiddenPrintWindow() {
        if (GraphicsEnvironment.isHeadless())
            return new JPanel();
        return new JWindow();
    }
}
