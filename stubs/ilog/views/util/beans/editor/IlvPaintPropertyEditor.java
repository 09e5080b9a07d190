/*
 * Stand-in for the framework class ilog.views.util.beans.editor.IlvPaintPropertyEditor, which
 * can't be had here. Written from its callers in this project: edits a Paint property. A colour
 * is written "#rrggbb" ("#aarrggbb" when not opaque); other paints have no text form. The value
 * is painted as a swatch and a colour chooser is the custom editor.
 */
package ilog.views.util.beans.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

import javax.swing.JColorChooser;

public class IlvPaintPropertyEditor extends PropertyEditorSupport {

    /** The colour as "#rrggbb" or "#aarrggbb"; null for another paint, "" for none. */
    public String getAsText() {
        Object value = getValue();
        if (value == null)
            return "";
        if (!(value instanceof Color))
            return null;
        Color c = (Color) value;
        return c.getAlpha() == 255 ? String.format("#%06x", c.getRGB() & 0xffffff)
                                   : String.format("#%08x", c.getRGB());
    }

    /**
     * Sets the colour written "#rrggbb", "#aarrggbb" or "r,g,b[,a]" (0-255); empty text for
     * none.
     */
    public void setAsText(String text) {
        String s = text == null ? "" : text.trim();
        if (s.isEmpty()) {
            setValue(null);
            return;
        }
        try {
            if (s.startsWith("#")) {
                long v = Long.parseLong(s.substring(1), 16);
                setValue(new Color((int) v, s.length() == 9));
                return;
            }
            String[] parts = s.split(",");
            if (parts.length == 3 || parts.length == 4) {
                int[] c = new int[4];
                c[3] = 255;
                for (int i = 0; i < parts.length; i++)
                    c[i] = Integer.parseInt(parts[i].trim());
                setValue(new Color(c[0], c[1], c[2], c[3]));
                return;
            }
        } catch (IllegalArgumentException e) {
            // reported below
        }
        throw new IllegalArgumentException("not a colour: " + text);
    }

    public boolean isPaintable() {
        return true;
    }

    /** Fills the box, inset by 2 pixels, with the paint and outlines it. */
    public void paintValue(Graphics g, Rectangle box) {
        Rectangle r = new Rectangle(box.x + 2, box.y + 2, box.width - 5, box.height - 5);
        if (getValue() instanceof Paint) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setPaint((Paint) getValue());
            g2.fill(r);
            g2.dispose();
        }
        g.setColor(Color.black);
        g.drawRect(r.x, r.y, r.width, r.height);
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    /** A colour chooser; the chosen colour becomes the value. */
    public Component getCustomEditor() {
        Color initial = getValue() instanceof Color ? (Color) getValue() : Color.black;
        final JColorChooser chooser = new JColorChooser(initial);
        chooser.getSelectionModel().addChangeListener(e -> setValue(chooser.getColor()));
        return chooser;
    }

    public String getJavaInitializationString() {
        if (!(getValue() instanceof Color))
            return "null";
        Color c = (Color) getValue();
        return "new java.awt.Color(" + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue()
            + ", " + c.getAlpha() + ")";
    }
}
