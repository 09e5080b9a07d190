/*
 * Opens the real rename dialog through editGroup, finds it on screen, reads its title, prompt and
 * starting text, answers it, and checks the group's new name in the model. The answer queue of
 * SymbologyTestActions is left empty, so askGroupName falls through to the dialog.
 */
package ilog.views.maps.symbology.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;
import ilog.views.sdm.IlvSDMModel;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

public class IlvAbstractGroupTreeViewActionsTest {
    /** Renaming a group asks the name in a dialog. Needs a display (xvfb-run): skipped headless. */
    @Test
    public void renameDialogShowsPromptAndTitle() throws Exception {
        // The dialog is a real window, so the test is skipped where none can be shown.
        assumeFalse(GraphicsEnvironment.isHeadless());
        final IlvSDMModel model = new IlvSDMModel();
        final Object group = SymbologyTestActions.add(model, GroupManagement.GROUPTAG, "Old", null);
        final SymbologyTestActions actions = new SymbologyTestActions();
        ExecutorService ex = Executors.newSingleThreadExecutor();
        // editGroup waits on the dialog, so it runs on a worker thread while this thread finds and
        // answers the dialog.
        Future<?> done = ex.submit(() -> actions.editGroup(model, group, (g, arg) -> { }));
        JDialog dialog = null;
        // Polls every 50 ms up to 200 times, about ten seconds; if no dialog appears it stays null
        // and the next step throws NullPointerException.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    dialog = (JDialog) w;
        }
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        String title = dialog.getTitle();
        Object message = pane.getMessage();
        Object initial = pane.getInitialSelectionValue();
        // Setting the input and then the OK value closes the dialog; done.get waits for editGroup
        // to return and rethrows any failure it raised.
        pane.setInputValue("New");
        pane.setValue(JOptionPane.OK_OPTION);
        done.get();
        ex.shutdown();
        assertEquals("Group", title);
        assertEquals("Group name:", message);
        assertEquals("Old", initial);
        assertEquals("New", GroupManagement.getName(model, group));
    }
}
