package ilog.views.maps.beans;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.event.TransformerChangedEvent;
import ilog.views.event.TransformerListener;
import ilog.views.maps.IlvMapUtil;
import ilog.views.util.IlvImageUtil;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.text.internal.IlvDecimalFormatSymbolsFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The <code>IlvJMapScaleControl</code> class is a Swing panel that displays 
 * and/or edits the scale of a map for a given 
 * {@link ilog.views.IlvManagerView}.
 * <p>
 * The scale value is computed with the {@link
 * ilog.views.maps.IlvMapUtil#computeViewScale(ilog.views.IlvManagerView)} 
 * method.
 * <p>
 * By default, the scale is displayed in the format <code>1/dddddd</code>. 
 * To change the format, either call the 
 * {@link #setPrefix(java.lang.String)}, {@link #setSuffix(java.lang.String)}
 * and {@link #setScaleFormat(java.text.DecimalFormat)} methods, or override 
 * the {@link #showScale(double)} method.
 * <p>
 * To allow the user to edit and modify the view's scale, 
 * add this panel to a Swing container and call the 
 * {@link #setView(IlvManagerView)} and the
 * {@link #setAllowScaleEdition(boolean)} methods.
 * You can configure the panel such that a double-click 
 * on the text field or a click on the top-right button will set the text field 
 * in interactive mode.
 * The text can then be edited and changes applied by pressing a 
 * <b>Return</b>, or by losing the focus. 
 * To restrict the modifications, you can override the method 
 * <code>checkScale(double)</code>.
 * <p>
 * You can, of course, call the {@link #setEditable} method
 * to edit the field programmatically.
 * 
 * @see ilog.views.maps.IlvMapUtil#computeViewScale(ilog.views.IlvManagerView)
 */
public class IlvJMapScaleControl
    extends JPanel
{
    static JButton createButton(String iconPath, String key) {
        JButton result;
        try {
            Image image = IlvImageUtil.getImageFromFile(IlvJMapScaleControl.class, iconPath);
            result = new JButton(new ImageIcon(image));
        } catch (IOException e) {
            // If the icon cannot be loaded, a localized text label is used instead.
            result = new JButton(IlvMapUtil.getString(IlvJMapScaleControl.class, key));
        }
        // The tooltip key is the label key followed by "Tip".
        result.setToolTipText(IlvMapUtil.getString(IlvJMapScaleControl.class, key + "Tip"));
        result.setMargin(new Insets(0, 0, 0, 0));
        return result;
    }

    private final JButton setButton = createButton("/icons/edit_scale_icon.gif", //NOI18N
                                                   "IlvJMapScaleControl.setButtonLabel"); // NOI18N

    private final JTextField scaleField = new JTextField();

    private IlvManagerView view;
    private DecimalFormat scaleFormat;
    private String prefix = "1/";   //NOI18N
    private String suffix = null;
    private TransformerListener
    transformerListener =
            new TransformerListener() {
                    public void transformerChanged(TransformerChangedEvent e) {
                        // Ignores changes caused by this control's own zoom in applyScaleText.
                        // Every other transformer change refreshes the field.
                        if (!zooming && getView() != null) {
                            showScale(IlvMapUtil.computeViewScale(getView()));
                        }
                    }
            };
    /**
     * Returns the controlled view.
     */
    public IlvManagerView getView() {
        return view;
    }

    /**
     * Creates a new scale control.
     * <p>
     * The new scale control is not connected to any view. 
     * To connect it to a view, set the view using
     * the {@link #setView(IlvManagerView)} method.
     * 
     * @see #setView(IlvManagerView)
     */
    public IlvJMapScaleControl() {
        this(null);
    }

    /**
     * Returns the editable text field that contains the map scale value.
     */
    public JTextField getScaleField() {
        return scaleField;
    }

    /**
     * Gets the button that enables the edition mode.
     * <p>
     * To enable the edition mode, the {@link #setAllowScaleEdition(boolean)} 
     * method must have been called before with a <code>true</code> value.
     * Calling the {@link #setAllowScaleEdition(boolean)} method with a 
     * <code>false</code> value renders this button invisible.  
     * @see #getScaleField()
     * @see #setEditable(boolean)
     */
    public JButton getSetButton() {
        return setButton;
    }

    /**
     * Creates a new scale control for the given map view.
     * <p>
     * 
     * @param view The view for which the scale displayed by a
     * <code>IlvJMapScaleControl</code> bean 
     * is computed and displayed.
     * 
     * @see #setView(IlvManagerView)
     */
    public IlvJMapScaleControl(IlvManagerView view) {
        super(new BorderLayout());
        setBorder(BorderFactory.createEtchedBorder());

        scaleField.setBorder(UIManager.getBorder("Label.border")); //NOI18N
        scaleField.setFont(UIManager.getFont("Label.font")); //NOI18N
        // Also creates the lazy scale format, so that format groups digits by three from the
        // start.
        getScaleFormat().setGroupingSize(3);
        showScale(Double.NaN);
        // Starts read-only with the button enabled. setAllowScaleEdition then makes the button
        // visible.
        setEditable(false);
        setAllowScaleEdition(true);
        scaleField.addMouseListener(new DoubleClickListener());
        setButton.addActionListener(new SetEditableListener());
        
        ChangeScaleListener changeScaleListener = new ChangeScaleListener();
        scaleField.addActionListener(changeScaleListener);
        scaleField.addFocusListener(changeScaleListener);

        add(scaleField, BorderLayout.CENTER);
        add(setButton, BorderLayout.LINE_END);

        // Done last, once the field and its listeners exist, because it displays the scale and
        // registers the transformer listener.
        setView(view);
    }

    /**
     * Changes the view for which scales should be computed and modified.
     * <p>
     * The control's <code>TransformerListener</code> is removed from the 
     * previous view and added to the new view.
     */
    public void setView(IlvManagerView view) {
        // Detaches from the previous view first, so the control never listens to two views.
        if (getView() != null) {
            getView().removeTransformerListener(transformerListener);
        }
        this.view = view;
        if (getView() != null) {
            // Shows the new view's scale at once rather than waiting for its next transformer
            // change. A null view leaves the text as it was.
            showScale(IlvMapUtil.computeViewScale(getView()));
            getView().addTransformerListener(transformerListener);
        }
    }

    /**
     * Updates the scale text field to show the given scale.
     */
    void showScale(double scale) {
        String text;
        // Zero or NaN means there is no usable scale: only the prefix and suffix that are set are
        // shown. The constructor passes NaN before any view is set.
        if (scale != 0d && !Double.isNaN(scale)) {
            // Scales above 100 are cast to int, so no fraction appears on large denominators. For
            // example, 25000.7 is shown as 25000 with the format's grouping.
            if (scale > 100) text = getScaleFormat().format((int) scale);
            else text = getScaleFormat().format(scale);
            if (prefix != null) text = prefix + text;
            if (suffix != null) text += suffix;
        } else
            text = (prefix != null ? prefix : "") + (suffix != null ? suffix : "");
        scaleField.setText(text);
    }
    
    /**
     * Specifies whether the user may modify the map scale value.
     * <p>
     * The scale value is modified by calling the <code>View.zoom()</code> method.
     * @param enable Pass <code>true</code> to enable the editable mode and disable the 
     * button; otherwise, pass <code>false</code>.
     */
    public void setEditable(boolean enable) {
        scaleField.setEditable(enable);
        // Field editing and the button are mutually exclusive. The button is enabled only while
        // the field is read-only.
        setButton.setEnabled(!enable);
    }
    
    /**
     * Returns whether the user may modify the map scale value.
     * <p>
     * When the editable mode is enabled, the scale text field is active and the top-right 
     * button is disabled. The scale is modified when the user presses <b>Enter</b> 
     * or moves the focus elsewhere in the scale control.
     *
     * @return <code>true</code> if the editable mode is enabled; otherwise, <code>false</code>.
     *
     * @see IlvJMapScaleControl#setEditable
     */
    public boolean isEditable() {
        return scaleField.isEditable();
    }

    /**
     * Returns the prefix of the scale value.
     * <p>
     * A prefix is when the scale does not include a numerator part,
     * i.e. when the scale conveys only the denominator of the fraction.
     * <p>
     * By default, this method returns "1/". 
     * 
     * @see #setPrefix(java.lang.String)
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Sets the prefix of the scale field value.
     * <p>
     * A prefix is useful when the scale does not include a numerator part,
     * i.e. when the scale conveys only the denominator of the fraction.
     * 
     * @see #getPrefix()
     * @see #setScaleFormat(java.text.DecimalFormat)
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Returns the decimal format used to display the scale value.
     * <p>
     * This method returns the {@link java.text.DecimalFormat} instance 
     * returned by the <code>NumberFormat.getInstance()</code> method,
     * if it is an instance of the <code>DecimalFormat</code> class. 
     * Otherwise, it returns the <code>DecimalFormat</code> instance with 
     * format <code>00.000</code> and locale US.       
     * Thereafter, this method returns the same decimal format instance.
     * <p>
     * <strong>Warning!</strong>
     * The {@link #getPrefix()} value is not included in the decimal format 
     * and is removed from the scale text before parsing the scale value.
     * 
     * @see #setScaleFormat(java.text.DecimalFormat)
     * @see #setPrefix(java.lang.String)
     */
    public DecimalFormat getScaleFormat() {
        if (scaleFormat == null) {
            // Built once, on first use, from the current locale. Later calls return the same
            // instance until setScaleFormat replaces it.
            NumberFormat format = NumberFormat.getInstance(IlvLocaleUtil.getCurrentLocale());
            if (format instanceof DecimalFormat)
                scaleFormat = (DecimalFormat) format;
            else
                scaleFormat = new DecimalFormat("00.000", IlvDecimalFormatSymbolsFactory.createDecimalFormatSymbolsInstance(Locale.US)); //NOI18N
        }
        return scaleFormat;
    }

    /**
     * Sets the decimal format used to parse and format the scale value.
     * 
     * @see #getScaleFormat()
     */
    public void setScaleFormat(DecimalFormat scaleFormat) {
        this.scaleFormat = scaleFormat;
    }

    /**
     * Gets the suffix displayed after the map scale.
     * 
     * @see #setSuffix(java.lang.String)
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * Defines the suffix to displayed after the map scale.
     * <p>
     * The default suffix is the <code>null</code> string.
     * 
     * @see #getSuffix()
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
        
    /**
     * Applies a new scale string to the map view.
     * 
     * @param newScale The string containing the new scale value to use.
     * @return <code>true</code> if the scale was parsed and accepted; otherwise <code>false</code>.
     */
    boolean applyScaleText(String newScale) {
        if (newScale != null) {
            // Prefix and suffix are stripped only when present, so a bare number typed by the user
            // also parses.
            if (prefix != null && newScale.startsWith(prefix))
                newScale = newScale.substring(prefix.length());
            if (suffix != null && newScale.endsWith(suffix))
                newScale = newScale.substring(0, newScale.length() - suffix.length());
            double value;
            try {
                // DecimalFormat.parse reads the leading number and stops at the first character it
                // cannot use. It throws ParseException only when no number starts the string.
                value = getScaleFormat().parse(newScale).doubleValue();
            } catch (ParseException e) {
                return false;
            }
            if (value > 0d && checkScale(value)) {
                if (getView() != null) {
                    // Zooms at most twice. The second pass corrects whatever the first zoom left
                    // over, and it does nothing once the integer part of the view scale matches
                    // the requested value. For example, asking for 50000 from 100000 zooms by 2.
                    // If the view then reports 50012, the second pass zooms by 50012/50000.
                    for (int i = 0; i < 2; i++) {
                        double viewScale = IlvMapUtil.computeViewScale(view);
                        // Only integer parts are compared, so a difference below one unit never
                        // triggers a zoom.
                        if ((int) value != (int) viewScale) {
                            // Raised only around the programmatic zoom, so the transformer
                            // listener does not overwrite the field with intermediate scales. The
                            // final scale is shown once after the loop.
                            zooming = true;
                            Dimension dimension = getView().getSize();
                            // The scale is a denominator, so a larger value means zoomed further
                            // out and the factor is old over new. For example, going from 100000
                            // to 25000 gives 4, a fourfold zoom in.
                            double zoomFactor = viewScale / value;
                            // Zooms about the centre pixel of the view, so the centre of the map
                            // stays in place while the scale changes.
                            getView().zoom(new IlvPoint((float)Math.floor(dimension.width / 2.0f), 
                                                        (float)Math.floor(dimension.height / 2.0f)),
                                zoomFactor,
                                zoomFactor,
                                true);
                            zooming = false;
                        }
                    }
                }
                // Shows the scale the view actually reached, which can differ from the typed
                // value.
                showScale(IlvMapUtil.computeViewScale(getView()));
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the parsed and possibly modified scale value is valid.
     * <p>
     * The default implementation accepts all values.
     * 
     * @param  scale The scale value.
     * @return <code>true</code> if the scale value is correct 
     * and therefore can be applied to the map view; otherwise <code>false</code>.
     * Returning <code>false</code> results in the scale value not being changed
     * and the original scale displayed.
     */
    public boolean checkScale(double scale) { 
        if (scale == 0d) {
            scale = 1d;
        }
        return true;
    }

    /**
     * Detects a double-click on the scale text field.
     */
    private class DoubleClickListener
    extends MouseAdapter
    {
        /**
         * Sets the scale text field to the editable mode.
         */
        public void mouseClicked(MouseEvent e) {
            // Only a left double-click starts editing, and only while edition is allowed.
            if (isAllowScaleEdition() && SwingUtilities.isLeftMouseButton (e) && e.getClickCount () == 2)
                setEditable(true);
        }
    }

    
    /**
     * Applies the new scale string to the view.
     * This class listens to the actions and the focus of the text field.
     */
    private class ChangeScaleListener
    extends FocusAdapter
    implements ActionListener
    {
        /**
         * Applies the new scale string to the view,
         * when the <b>Return</b> key is pressed in the text field.
         * 
         * @see #setEditable(boolean)
         * @see #checkScale(double)
         * @see #applyScaleText(java.lang.String)
         */
        public void actionPerformed(ActionEvent e) {
            // A rejected or unparsable entry restores the view's current scale. Edit mode ends
            // either way.
            if (!applyScaleText(getScaleField().getText())) {
                showScale(IlvMapUtil.computeViewScale(getView()));
            }
            setEditable(false);
        }

        /**
         * Applies the new scale string to the view,
         * when the focus is lost in the scale text field.
         * @see #setEditable(boolean)
         * @see #checkScale(double)
         * @see #applyScaleText(java.lang.String)
         */
        public void focusLost(FocusEvent e) {
            // Applies only in edit mode, so focus leaving a read-only field never zooms.
            if (getScaleField().isEditable()) {
                if (!applyScaleText(getScaleField().getText())) {
                    showScale(IlvMapUtil.computeViewScale(getView()));
                }
                setEditable(false);
            } 
        }
    }

    /**
     * Sets the text field to editable mode when the button is clicked.
     */
    private class SetEditableListener
    implements ActionListener
    {
        public void actionPerformed(ActionEvent e) {
            setEditable(true);
        }
    }

    private boolean allowScaleEdition;
    /**
     * Returns whether the map scale can be modified by the user of the scale control.
     * @return <code>true</code> if the scale can be changed by the user;
     * <code>false</code> otherwise.
     * @see #setAllowScaleEdition(boolean)
     */
    public boolean isAllowScaleEdition() {
        return allowScaleEdition;
    }

    /**
     * Sets a flag indicating whether the map scale can be changed by the user of the scale control. 
     * If false, the button is not visible.
     * <p>
     * @param allowScaleEdition The flag set to <code>true</code> if the scale value
     * can be edited; otherwise <code>false</code>.
     * @see #isAllowScaleEdition()
     */
    public void setAllowScaleEdition(boolean allowScaleEdition) {
        this.allowScaleEdition = allowScaleEdition;
        setButton.setVisible(allowScaleEdition);
        // Turning edition off during an edit leaves edit mode and discards the typed text by
        // redisplaying the view's scale.
        if (!allowScaleEdition && scaleField.isEditable()) {
            setEditable(false);
            if (getView() != null) {
                showScale(IlvMapUtil.computeViewScale(getView()));
            }
        }
    }

    /**
     * Package-visible flag read by the transformer listener. It is true only during the zoom call
     * in applyScaleText.
     */
    boolean zooming;
}
