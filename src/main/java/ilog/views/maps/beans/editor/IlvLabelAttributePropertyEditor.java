package ilog.views.maps.beans.editor;

import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvMapUtil;
import ilog.views.maps.graphic.style.IlvMapStyle;
import ilog.views.util.beans.editor.IlvInternationalizedPropertyEditor;

/**
 * The editor of the label attribute of a map style: the name of the feature attribute whose
 * values label the graphics of the layer, chosen among the attributes the style describes, or
 * {@link #NO_LABELING}. A style without attributes offers only {@link #NO_LABEL_AVAILABLE}.
 * <p>
 * The two sentinel values are stored in styles and files as they are; they are shown with the
 * messages <code>IlvLabelAttributePropertyEditor.NoLabeling</code> and
 * <code>IlvLabelAttributePropertyEditor.NoLabelAvailable</code>.
 */
public class IlvLabelAttributePropertyEditor extends IlvInternationalizedPropertyEditor {

    /** The label attribute of a layer that is not labelled. */
    public static final String NO_LABELING = "__IlvNoLabeling";

    /** The label attribute of a layer whose features have no attribute to label with. */
    public static final String NO_LABEL_AVAILABLE = "__IlvNoLabelAvailable";

    private String[] attributeNames = new String[0];

    /**
     * Takes the attribute names offered from the attribute info of the edited style; other
     * targets offer none. Called by the map style property sheet.
     */
    public void setTarget(Object target) {
        IlvAttributeInfoProperty info =
            target instanceof IlvMapStyle ? ((IlvMapStyle) target).getAttributeInfo() : null;
        int count = info == null ? 0 : info.getAttributesCount();
        attributeNames = new String[count];
        for (int i = 0; i < count; i++)
            attributeNames[i] = info.getAttributeName(i);
    }

    /** The attribute name, a sentinel, or "" for none. */
    @Override
    public String getAsText() {
        return getValue() == null ? "" : (String) getValue();
    }

    /** The attribute name, or the message of a sentinel; no value shows as no labelling. */
    @Override
    public String getAsLocalizedText() {
        Object value = getValue();
        if (value == null || NO_LABELING.equals(value))
            return text("NoLabeling");
        if (NO_LABEL_AVAILABLE.equals(value))
            return text("NoLabelAvailable");
        return (String) value;
    }

    /** Sets an attribute name, a sentinel or the message of a sentinel. */
    @Override
    public void setAsText(String text) {
        if (text == null || text.isEmpty() || text.equals(text("NoLabeling")))
            setValue(NO_LABELING);
        else if (text.equals(text("NoLabelAvailable")))
            setValue(NO_LABEL_AVAILABLE);
        else
            setValue(text);
    }

    /** No labelling and the attribute names, or only "no label available" without attributes. */
    @Override
    public String[] getTags() {
        if (attributeNames.length == 0)
            return new String[] { text("NoLabelAvailable") };
        String[] tags = new String[attributeNames.length + 1];
        tags[0] = text("NoLabeling");
        System.arraycopy(attributeNames, 0, tags, 1, attributeNames.length);
        return tags;
    }

    private static String text(String key) {
        return IlvMapUtil.getString(IlvLabelAttributePropertyEditor.class,
                                    "IlvLabelAttributePropertyEditor." + key);
    }
}
