/*
 * Provides the shared base for map rendering styles and, within the package, static helpers that
 * persist strokes and paints through the IlvInputStream and IlvOutputStream field format. Each
 * write helper picks one field key from the runtime type of the value, and the matching read
 * helper tries those keys in turn, catching IlvFieldNotFoundException to move on to the next. The
 * first key found in the stream therefore decides the type read back.
 */
package ilog.views.maps.rendering;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.util.java2d.IlvPattern;
import ilog.views.util.java2d.IlvTexture;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.IOException;

/**
 * Base class for map rendering styles.
 * <p>
 * A rendering style is an object used by a map renderer to specify how an object will be rendered.
 * It defines the rendering attributes to be used to render an object.
 */
public abstract class IlvMapRenderingStyle implements IlvPersistentObject {

    static void writeStroke(IlvOutputStream out, Stroke stroke)
        throws IOException {

        // A null stroke is recorded as an nstroke marker so the reader can tell it apart; any
        // stroke that is neither null nor persistent must be a BasicStroke, since it is cast.
        if (stroke == null) {
            out.write("nstroke", "__null");
        } else if (stroke instanceof IlvPersistentObject) {
            out.write("pstroke", (IlvPersistentObject) stroke);
        } else {
            out.write("stroke", (BasicStroke) stroke);
        }
    }

    static Stroke readStroke(IlvInputStream in) throws IlvReadFileException {
        Stroke stroke = null;
        try {
            // Order tried: plain stroke, then persistent stroke, then the null marker, which is
            // read only to consume it; if none is present the method returns null.
            stroke = in.readStroke("stroke");
        } catch (IlvFieldNotFoundException e) {
            try {
                stroke = (Stroke) in.readPersistentObject("pstroke");
            } catch (IlvFieldNotFoundException e2) {
                try {
                    in.readString("nstroke");
                } catch (IlvFieldNotFoundException e3) {
                    // Ignored
                }
            }
        }
        return stroke;
    }

    static void writePaint(IlvOutputStream out, Paint paint)
        throws IOException {
        // Color is tested first; a null paint or a type outside these five writes no field at all.
        if (paint instanceof Color) {
            out.write("fillColor", (Color) paint);
        } else if (paint instanceof IlvPersistentObject) {
            out.write("ppaint", (IlvPersistentObject) paint);
        } else if (paint instanceof GradientPaint) {
            out.write("gradient", (GradientPaint) paint);
        } else if (paint instanceof IlvPattern) {
            out.write("pattern", (IlvPattern) paint);
        } else if (paint instanceof IlvTexture) {
            out.write("texture", (IlvTexture) paint);
        }
    }

    static Paint readPaint(IlvInputStream in) throws IlvReadFileException {
        Paint paint = null;
        try {
            paint = in.readColor("fillColor");
        } catch (IlvFieldNotFoundException e) {
            try {
                paint = in.readGradient("gradient");
            } catch (IlvFieldNotFoundException e2) {
                try {
                    paint = in.readPattern("pattern");
                } catch (IlvFieldNotFoundException e3) {
                    try {
                        paint = in.readTexture("texture");
                    } catch (IlvFieldNotFoundException e4) {
                        // This last lookup is unguarded, so when none of the five keys is present
                        // its exception goes to the caller.
                        paint = (Paint) in.readPersistentObject("ppaint");
                    }
                }
            }
        }
        return paint;
    }

}
