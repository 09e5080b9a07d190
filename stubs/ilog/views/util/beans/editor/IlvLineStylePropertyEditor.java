/*
 * Stand-in for the framework class ilog.views.util.beans.editor.IlvLineStylePropertyEditor, which
 * can't be had here. Written from its callers in this project: edits the dash pattern of lines
 * (a float array of dash and gap lengths, null for a solid line) as a comma-separated text, and
 * paints a sample line.
 */
package ilog.views.util.beans.editor;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

public class IlvLineStylePropertyEditor extends PropertyEditorSupport {

    /** The lengths joined by ", ", empty for a solid line. */
    public String getAsText() {
        float[] dash = (float[]) getValue();
        if (dash == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dash.length; i++) {
            if (i > 0)
                sb.append(", ");
            float f = dash[i];
            sb.append(f == (int) f ? String.valueOf((int) f) : String.valueOf(f));
        }
        return sb.toString();
    }

    /** Sets the positive lengths written in <code>text</code>; empty text for a solid line. */
    public void setAsText(String text) {
        if (text == null || text.trim().isEmpty()) {
            setValue(null);
            return;
        }
        String[] parts = text.split(",");
        float[] dash = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                dash[i] = Float.parseFloat(parts[i].trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not a length: " + parts[i]);
            }
            if (!(dash[i] > 0))
                throw new IllegalArgumentException("not a positive length: " + parts[i]);
        }
        setValue(dash);
    }

    public boolean isPaintable() {
        return true;
    }

    /** Draws a horizontal line with the pattern across the middle of the box. */
    public void paintValue(Graphics g, Rectangle box) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
                                     (float[]) getValue(), 0));
        int y = box.y + box.height / 2;
        g2.drawLine(box.x + 2, y, box.x + box.width - 3, y);
        g2.dispose();
    }
}
