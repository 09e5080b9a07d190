package ilog.views.maps.beans.editor;

import java.beans.PropertyEditorSupport;

/**
 * A property editor for an opacity (a float from 0, transparent, to 1, opaque), written as a
 * percentage: 0.5 is <code>50%</code>.
 */
public class IlvAlphaPropertyEditor extends PropertyEditorSupport {

    /**
     * Returns the opacity as a whole percentage, for example <code>50%</code>.
     */
    @Override
    public String getAsText() {
        return Math.round(((Number) getValue()).floatValue() * 100) + "%";
    }

    /**
     * Sets the opacity written as a percentage from 0 to 100, with or without the % sign.
     */
    @Override
    public void setAsText(String text) {
        float percent;
        try {
            percent = Float.parseFloat(text.replace("%", "").trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a percentage: " + text);
        }
        if (!(percent >= 0 && percent <= 100))
            throw new IllegalArgumentException("not between 0% and 100%: " + text);
        setValue(percent / 100);
    }

    @Override
    public String getJavaInitializationString() {
        return getValue() + "f";
    }
}
