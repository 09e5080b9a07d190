package ilog.views.maps.beans.editor;

/**
 * Converts between the pixel index of a colour model and the text of the limit (or name) of the
 * interval it stands for, so that an editor can show and edit the limits of the model.
 */
public interface IlvColorIntervalLimitFormat {

    /**
     * Tells whether the limits can be changed.
     */
    boolean allowLimitChange();

    /**
     * Returns the text of the limit of the pixel.
     */
    String format(int pixel);

    /**
     * Returns the pixel whose limit has the text <code>format</code>.
     */
    int parse(String format);
}
