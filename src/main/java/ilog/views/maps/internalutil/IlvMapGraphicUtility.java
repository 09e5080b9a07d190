package ilog.views.maps.internalutil;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;
import ilog.views.util.java2d.IlvPattern;
import ilog.views.util.java2d.IlvTexture;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.io.IOException;

/**
 * Persistence of paints: a paint is written under its key followed by the
 * name of its kind, so each kind is read back with the matching method.
 */
public final class IlvMapGraphicUtility {

    private IlvMapGraphicUtility() {
    }

    /**
     * Reads a paint written by {@link #WritePaint}.
     * @exception IlvFieldNotFoundException If no paint was written under the key.
     */
    public static Paint ReadPaint(String key, IlvInputStream in) throws IlvReadFileException {
        try {
            return in.readColor(key + "Color");
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            return in.readGradient(key + "Gradient");
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            return in.readPattern(key + "Pattern");
        } catch (IlvFieldNotFoundException e) {
        }
        try {
            return in.readTexture(key + "Texture");
        } catch (IlvFieldNotFoundException e) {
        }
        return (Paint) in.readPersistentObject(key + "Paint");
    }

    /**
     * Writes a color, a gradient, a pattern, a texture or a persistent paint
     * under a key; other paints are not written.
     */
    public static void WritePaint(String key, IlvOutputStream out, Paint paint)
        throws IOException {
        if (paint instanceof Color)
            out.write(key + "Color", (Color) paint);
        else if (paint instanceof GradientPaint)
            out.write(key + "Gradient", (GradientPaint) paint);
        else if (paint instanceof IlvPattern)
            out.write(key + "Pattern", (IlvPattern) paint);
        else if (paint instanceof IlvTexture)
            out.write(key + "Texture", (IlvTexture) paint);
        else if (paint instanceof IlvPersistentObject)
            out.write(key + "Paint", (IlvPersistentObject) paint);
    }
}
