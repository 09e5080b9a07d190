package ilog.views.maps.beans;

import ilog.views.IlvManagerViewInteractor;
import ilog.views.interactor.IlvMagnifyInteractor;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.internal.IlvJToolbarInteractorCommander;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.interactor.IlvContinuousZoomInteractor;
import ilog.views.maps.interactor.IlvManagerViewRotateInteractor;
import ilog.views.maps.interactor.IlvMapZoomInteractor;
import ilog.views.swing.IlvJManagerViewControlBar;

import java.net.URL;

import javax.swing.Icon;

/**
 * The <code>IlvJMapsManagerViewControlBar</code> class provides a control bar for views 
 * in map applications. 
 * <P>
 * This control bar extends the <code>{@link ilog.views.swing.IlvJManagerViewControlBar}</code> class as follows:
 * <UL>
 * <LI>it sets a default icon set for pan, fit to contents (show all), zoom in,
 * zoom out, zoom to view and select interactors.</LI>
 * <LI> it constructs a map zoom interactor {@link ilog.views.maps.interactor.IlvMapZoomInteractor}
 * for the zoom to view action.</LI>
 * <LI> it configures the select interactor {@link ilog.views.interactor.IlvSelectInteractor} with different 
 * settings than the superclass</LI>
 * <LI> it adds a new button for the map rotating interactor {@link ilog.views.maps.interactor.IlvManagerViewRotateInteractor}</LI>
 * <LI> it adds a new button for a continuous zoom interactor {@link ilog.views.maps.interactor.IlvContinuousZoomInteractor}</LI>
 * <LI> it adds a new button for the magnify interactor {@link ilog.views.interactor.IlvMagnifyInteractor}</LI>.
 * </UL>
 */
public class IlvJMapsManagerViewControlBar extends IlvJManagerViewControlBar {

    private IlvJToolbarInteractorCommander continuousZoomCommander = null;

    private IlvJToolbarInteractorCommander rotatorCommander = null;

    private IlvJToolbarInteractorCommander magnifyCommander = null;

    /**
     * Constructs a map view control bar.
     */
    public IlvJMapsManagerViewControlBar() {
        super();
        // Icons are set before any buttons are created. The URLs resolve relative to the package
        // of IlvJManagerViewControlBar, not this class.
        setIconURLs(this);
        // Replaces the superclass zoom-to-view interactor with a map-specific one.
        IlvMapZoomInteractor zoomViewInteractor = new IlvMapZoomInteractor();
        zoomViewInteractor.setPermanent(true);
        setZoomViewInteractor(zoomViewInteractor);
        
        // The cast assumes the superclass select interactor is an IlvSelectInteractor and fails
        // with ClassCastException otherwise.
        IlvSelectInteractor selectInteractor = (IlvSelectInteractor) getSelectInteractor();
        // These three settings differ from the superclass defaults for the select interactor.
        selectInteractor.setOpaqueDragSelection(true);
        selectInteractor.setOpaqueMove(true);
        selectInteractor.setOpaquePolyPointsEdition(true);


        // Runs after the superclass has built its own buttons, because the index used for the
        // continuous zoom button counts them.
        createButtons();
    }

    /**
     * Builds the three extra interactor buttons. Each commander is created here once and never
     * reassigned, so the accessors below never see null.
     */
    private void createButtons() {
        continuousZoomCommander = new IlvJToolbarInteractorCommander(this,
                                                                     getString("IlvJMapsManagerViewControlBar.NewZoomIcon"), //NOI18N
                                                                     new IlvContinuousZoomInteractor());
        continuousZoomCommander.setToolTipText(getString("IlvJMapsManagerViewControlBar.NewZoomTip")); //NOI18N
        IlvContinuousZoomInteractor zi
            = (IlvContinuousZoomInteractor)(continuousZoomCommander.getInteractor());
        zi.setPermanent(true);
        // Inserted at index 4 among the buttons the superclass already added, which assumes at
        // least four components exist. The other two buttons are appended at the end.
        add(continuousZoomCommander, 4);

        rotatorCommander = new IlvJToolbarInteractorCommander(this,
                                                              getString("IlvJMapsManagerViewControlBar.RotateInteractorIcon"), //NOI18N
                                                              new IlvManagerViewRotateInteractor());
        rotatorCommander.setToolTipText(getString("IlvJMapsManagerViewControlBar.RotateInteractorTip")); //NOI18N
        ((IlvManagerViewRotateInteractor)(rotatorCommander.getInteractor())).setMode(1);
        add(rotatorCommander);

        magnifyCommander = new IlvJToolbarInteractorCommander(this,
                                                              getString("IlvJMapsManagerViewControlBar.MagnifyInteractorIcon"), //NOI18N
                                                              new IlvMagnifyInteractor());
        magnifyCommander.setToolTipText(getString("IlvJMapsManagerViewControlBar.MagnifyInteractorTip")); //NOI18N
        ((IlvMagnifyInteractor)(magnifyCommander.getInteractor())).setMode(
            (short) 1);
        ((IlvMagnifyInteractor)(magnifyCommander.getInteractor())).setSize(200);
        ((IlvMagnifyInteractor)(magnifyCommander.getInteractor())).setFactor(4.0f);
        ((IlvMagnifyInteractor)(magnifyCommander.getInteractor())).setPermanent(true);
        add(magnifyCommander);
    }

    /**
     * Resource strings, including the icon names passed to the commanders, are looked up relative
     * to this class.
     */
    private String getString(String key) {
        return IlvMapUtil.getString(IlvJMapsManagerViewControlBar.class, key);
    }

    private static void setIconURLs(IlvJManagerViewControlBar controlBar) {
        controlBar.setPanIconURL(IlvJManagerViewControlBar.class.getResource("pan.png")); //NOI18N
        controlBar.setSelectIconURL(IlvJManagerViewControlBar.class.getResource("select.png")); //NOI18N
        controlBar.setZoomInIconURL(IlvJManagerViewControlBar.class.getResource("zoom.png")); //NOI18N
        controlBar.setFitToContentsIconURL(IlvJManagerViewControlBar.class.getResource("showall.png")); //NOI18N
        controlBar.setZoomOutIconURL(IlvJManagerViewControlBar.class.getResource("unzoom.png")); //NOI18N
        controlBar.setZoomViewIconURL(IlvJManagerViewControlBar.class.getResource("zoombox.png")); //NOI18N
    }

    // ----------------------------------------------------------------------
    // Rotator button

    /**
     * Enables or removes the map rotate button.
     *  Makes the rotate button visible if <code>v</code> is 
     *  <code>true</code>; otherwise, makes it invisible.
     *  @param v The visibility status.
     *  @see #isRotatorButtonAvailable
     */
    public void setRotatorButtonAvailable(boolean v) {
        // Visibility is the only state changed here. The commander and its interactor are kept, so
        // the button can be shown again.
        rotatorCommander.setVisible(v);
    }

    /**
     * Returns <code>true</code> is the map rotator button is visible; otherwise <code>false</code>.
     *  @see #setRotatorButtonAvailable(boolean)
     */
    public boolean isRotatorButtonAvailable() {
        return rotatorCommander.isVisible();
    }

    /** 
     * Sets the tooltip text displayed when the mouse lingers on the rotator button.
     */
    public void setRotatorToolTipText(String text) {
        rotatorCommander.setToolTipText(text);
    }

    /**
     * Returns the tooltip text displayed when the mouse lingers on the rotator button.
     */
    public String getRotatorToolTipText() {
        return rotatorCommander.getToolTipText();
    }

    /**
     * Sets the icon URL for the rotator button.
     */
    public void setRotatorIconURL(URL iconURL) {
        rotatorCommander.setIconURL(iconURL);
    }

    /**
     * Returns the icon URL for the rotator button.
     */
    public URL getRotatorIconURL() {
        return rotatorCommander.getIconURL();
    }

    /**
     * Sets the Icon for the rotator button.
     */
    public void setRotatorIcon(Icon icon) {
        rotatorCommander.setIcon(icon);
        // The URL is cleared after an explicit icon is set, so the URL property no longer names an
        // image other than the one shown.
        rotatorCommander.setIconURL(null);
    }

    /**
     * Returns the Icon for the rotator button.
     */
    public Icon getRotatorIcon() {
        return rotatorCommander.getIcon();
    }

    /**
     * Replaces the interactor behind the rotate button. The mode set in createButtons applies only
     * to the default interactor.
     */
    public void setRotatorInteractor(IlvManagerViewInteractor interactor) {
        rotatorCommander.setInteractor(interactor);
    }

    public IlvManagerViewInteractor getRotatorInteractor() {
        return rotatorCommander.getInteractor();
    }

    // ----------------------------------------------------------------------
    // Continuous zoom button

    /**
     * Enables or removes the map continuous zoom button.
     * Makes the continuous zoom button visible if <code>v</code> is 
     * <code>true</code>; otherwise, makes it invisible.
     * @param v The visibility status.
     * @see #isContinuousZoomButtonAvailable
     */
    public void setContinuousZoomButtonAvailable(boolean v) {
        continuousZoomCommander.setVisible(v);
    }

    /**
     * Returns <code>true</code> is the continuous zoom button is visible; otherwise, <code>false</code>.
     * @see #setContinuousZoomButtonAvailable(boolean)
     */
    public boolean isContinuousZoomButtonAvailable() {
        return continuousZoomCommander.isVisible();
    }

    /**
     * Sets the tooltip text displayed when the mouse lingers on the continuous zoom button.
     */
    public void setContinuousZoomToolTipText(String text) {
        continuousZoomCommander.setToolTipText(text);
    }

    /**
     * Returns the tooltip text displayed when the mouse lingers on the continuous zoom button.
     */
    public String getContinuousZoomToolTipText() {
        return continuousZoomCommander.getToolTipText();
    }

    /**
     * Sets the icon URL for the continuous zoom button.
     */
    public void setContinuousZoomIconURL(URL iconURL) {
        continuousZoomCommander.setIconURL(iconURL);
    }

    /**
     * Returns the icon URL for the continuous zoom button.
     */
    public URL getContinuousZoomIconURL() {
        return continuousZoomCommander.getIconURL();
    }

    /**
     * Sets the icon for the continuous zoom button.
     */
    public void setContinuousZoomIcon(Icon icon) {
        continuousZoomCommander.setIcon(icon);
        // The URL is cleared after an explicit icon is set, so the URL property no longer names an
        // image other than the one shown.
        continuousZoomCommander.setIconURL(null);
    }

    /**
     * Returns the icon for the continuous zoom button.
     */
    public Icon getContinuousZoomIcon() {
        return continuousZoomCommander.getIcon();
    }

    /**
     * Replaces the interactor behind the continuous zoom button. The permanent flag set in
     * createButtons applies only to the default one.
     */
    public void setContinuousZoomInteractor(IlvManagerViewInteractor interactor) {
        continuousZoomCommander.setInteractor(interactor);
    }

    public IlvManagerViewInteractor getContinuousZoomInteractor() {
        return continuousZoomCommander.getInteractor();
    }

    // ----------------------------------------------------------------------
    // Magnify button

    /**
     * Enables or removes the magnify button.
     *  Shows the magnify button if <code>v</code> is 
     *  <code>true</code>; otherwise, hides it.
     *  @param v The visibility status.
     *  @see #isMagnifyButtonAvailable
     */
    public void setMagnifyButtonAvailable(boolean v) {
        magnifyCommander.setVisible(v);
    }

    /**
     * Returns <code>true</code> is the magnify interactor button is visible; 
     * otherwise <code>false</code>.
     *  @see #setMagnifyButtonAvailable(boolean)
     */
    public boolean isMagnifyButtonAvailable() {
        return magnifyCommander.isVisible();
    }

    /**
     * Sets the tooltip text displayed when the mouse lingers on the magnify button.
     */
    public void setMagnifyToolTipText(String text) {
        magnifyCommander.setToolTipText(text);
    }

    /**
     * Returns the tooltip text displayed when the mouse lingers on the magnify button.
     */
    public String getMagnifyToolTipText() {
        return magnifyCommander.getToolTipText();
    }

    /**
     * Sets the icon URL for the magnify button.
     */
    public void setMagnifyIconURL(URL iconURL) {
        magnifyCommander.setIconURL(iconURL);
    }

    /**
     * Returns the icon URL for the magnify button.
     */
    public URL getMagnifyIconURL() {
        return magnifyCommander.getIconURL();
    }

    /**
     * Sets the icon for the magnify button.
     */
    public void setMagnifyIcon(Icon icon) {
        magnifyCommander.setIcon(icon);
        // The URL is cleared after an explicit icon is set, so the URL property no longer names an
        // image other than the one shown.
        magnifyCommander.setIconURL(null);
    }

    /**
     * Returns the icon for the magnify button.
     */
    public Icon getMagnifyIcon() {
        return magnifyCommander.getIcon();
    }

    /**
     * Replaces the interactor behind the magnify button. Mode, size, factor and permanent set in
     * createButtons apply only to the default one.
     */
    public void setMagnifyInteractor(IlvManagerViewInteractor interactor) {
        magnifyCommander.setInteractor(interactor);
    }

    public IlvManagerViewInteractor getMagnifyInteractor() {
        return magnifyCommander.getInteractor();
    }

}
