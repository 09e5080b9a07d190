/*
 * Stand-in for the framework class ilog.views.internal.IlvJToolbarInteractorCommander, which
 * can't be had here. Written from its callers in this project: a toggle button of a view control
 * bar that installs its interactor on the bar's view. Selecting it deselects the other
 * commanders of the bar. Its icon is the resource named by the icon name, looked up next to
 * IlvJManagerViewControlBar (none when missing).
 */
package ilog.views.internal;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.swing.IlvJManagerViewControlBar;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class IlvJToolbarInteractorCommander extends JToggleButton {
    private final IlvJManagerViewControlBar bar;
    private IlvManagerViewInteractor interactor;
    private URL iconURL;

    /**
     * Creates the button of <code>interactor</code> in <code>bar</code>, showing the icon
     * resource <code>iconName</code>.
     */
    public IlvJToolbarInteractorCommander(IlvJManagerViewControlBar bar, String iconName,
                                          IlvManagerViewInteractor interactor) {
        this.bar = bar;
        this.interactor = interactor;
        setFocusable(false);
        if (iconName != null)
            setIconURL(IlvJManagerViewControlBar.class.getResource(iconName));
        addActionListener(e -> activate());
    }

    /** Deselects the other commanders of the bar and installs the interactor on the bar's view. */
    void activate() {
        for (Component c : bar.getComponents())
            if (c instanceof IlvJToolbarInteractorCommander && c != this)
                ((IlvJToolbarInteractorCommander) c).setSelected(false);
        setSelected(true);
        IlvManagerView view = bar.getView();
        if (view != null && interactor != null && view.getInteractor() != interactor)
            view.setInteractor(interactor);
    }

    public IlvManagerViewInteractor getInteractor() {
        return interactor;
    }

    /** Replaces the interactor; it is installed at once if this button is selected. */
    public void setInteractor(IlvManagerViewInteractor interactor) {
        this.interactor = interactor;
        if (isSelected())
            activate();
    }

    public URL getIconURL() {
        return iconURL;
    }

    /** Sets the URL of the icon; a non-null URL also loads the icon. */
    public void setIconURL(URL url) {
        iconURL = url;
        if (url != null)
            setIcon(new ImageIcon(url));
    }
}
