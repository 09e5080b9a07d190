/*
 * Stand-in for the framework class ilog.views.util.beans.IlvCommonPropertyEditors, which can't be
 * had here. Written from its callers in this project: registers the editors that turn style sheet
 * text into colors, paints, characters and fonts.
 */
package ilog.views.util.beans;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.StringTokenizer;

/**
 * The common property editors.
 */
public class IlvCommonPropertyEditors {
    private static boolean initialized;

    /**
     * Registers the common editors with {@link IlvPropertyEditorManager}; when
     * <code>force</code> is false, only once.
     */
    public static synchronized void initializePropertyEditors(boolean force) {
        if (initialized && !force)
            return;
        initialized = true;
        IlvPropertyEditorManager.registerEditor(Color.class, ColorEditor.class);
        IlvPropertyEditorManager.registerEditor(Paint.class, ColorEditor.class);
        IlvPropertyEditorManager.registerEditor(Character.TYPE, CharEditor.class);
        IlvPropertyEditorManager.registerEditor(Character.class, CharEditor.class);
        IlvPropertyEditorManager.registerEditor(Font.class, FontEditor.class);
    }

    /** Colors as a name of a java.awt.Color constant, <code>#rrggbb</code> or <code>r,g,b</code>. */
    public static class ColorEditor extends PropertyEditorSupport {
        @Override
        public void setAsText(String text) {
            String t = text.trim();
            if (t.startsWith("#")) {
                setValue(new Color(Integer.parseInt(t.substring(1), 16)));
                return;
            }
            if (t.indexOf(',') >= 0) {
                StringTokenizer st = new StringTokenizer(t, ", ");
                int[] c = new int[] { 0, 0, 0, 255 };
                for (int i = 0; i < 4 && st.hasMoreTokens(); i++)
                    c[i] = Integer.parseInt(st.nextToken());
                setValue(new Color(c[0], c[1], c[2], c[3]));
                return;
            }
            for (Field f : Color.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == Color.class
                    && f.getName().equalsIgnoreCase(t)) {
                    try {
                        setValue(f.get(null));
                        return;
                    } catch (IllegalAccessException e) {
                        break;
                    }
                }
            }
            throw new IllegalArgumentException("not a color: " + text);
        }
    }

    /** A character as itself or as a decimal code point. */
    public static class CharEditor extends PropertyEditorSupport {
        @Override
        public void setAsText(String text) {
            if (text.length() > 1 && Character.isDigit(text.charAt(0)))
                setValue(Character.valueOf((char) Integer.parseInt(text)));
            else if (text.length() == 1)
                setValue(Character.valueOf(text.charAt(0)));
            else
                throw new IllegalArgumentException("not a character: " + text);
        }
    }

    /** A font as accepted by {@link Font#decode(String)}, e.g. <code>Dialog-BOLD-12</code>. */
    public static class FontEditor extends PropertyEditorSupport {
        @Override
        public void setAsText(String text) {
            setValue(Font.decode(text));
        }
    }
}
