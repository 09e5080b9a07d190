package ilog.views.maps.rendering;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvMapUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.io.IOException;

/**
 * A rendering style for points. A vector marker uses the marker type, size and colour; a font
 * marker draws the character of the font, filled and stroked with the paints, rotated and
 * optionally antialiased.
 */
public class IlvMapPointRenderingStyle extends IlvMapRenderingStyle {

    private int markerType = 1;
    private int markerSize = 2;
    private Color markerColor = Color.black;
    private Font font;
    private char theChar = 'a';
    private Paint fillPaint = Color.black;
    private Paint strokePaint;
    private double rotation;
    private boolean antialiasing;

    /**
     * Creates a style with a black marker of type 1 and size 2, and no font.
     */
    public IlvMapPointRenderingStyle() {
    }

    /**
     * Reads a style from a stream.
     */
    public IlvMapPointRenderingStyle(IlvInputStream in) throws IlvReadFileException {
        markerType = in.readInt("type");
        markerSize = in.readInt("size");
        markerColor = in.readColor("color");
        theChar = (char) in.readInt("char");
        rotation = in.readDouble("rotation");
        antialiasing = in.readBoolean("antialiasing");
        try {
            font = in.readFont("font");
        } catch (IlvFieldNotFoundException e) {
            font = null;
        }
        try {
            fillPaint = IlvMapUtil.readPaint(in, "fillPaint");
        } catch (IlvFieldNotFoundException e) {
            fillPaint = null;
        }
        try {
            strokePaint = IlvMapUtil.readPaint(in, "strokePaint");
        } catch (IlvFieldNotFoundException e) {
            strokePaint = null;
        }
    }

    /**
     * Writes this style; null font and paints are not written.
     */
    public void write(IlvOutputStream out) throws IOException {
        out.write("type", markerType);
        out.write("size", markerSize);
        out.write("color", markerColor);
        out.write("char", (int) theChar);
        out.write("rotation", rotation);
        out.write("antialiasing", antialiasing);
        if (font != null)
            out.write("font", font);
        if (fillPaint != null)
            IlvMapUtil.writePaint(out, fillPaint, "fillPaint");
        if (strokePaint != null)
            IlvMapUtil.writePaint(out, strokePaint, "strokePaint");
    }

    /** Returns the vector marker type. */
    public int getMarkerType() {
        return markerType;
    }

    /** Sets the vector marker type. */
    public void setMarkerType(int markerType) {
        this.markerType = markerType;
    }

    /** Returns the vector marker size. */
    public int getMarkerSize() {
        return markerSize;
    }

    /** Sets the vector marker size. */
    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }

    /** Returns the vector marker colour. */
    public Color getMarkerColor() {
        return markerColor;
    }

    /** Sets the vector marker colour. */
    public void setMarkerColor(Color markerColor) {
        this.markerColor = markerColor;
    }

    /** Returns the font of font markers, or null. */
    public Font getFont() {
        return font;
    }

    /** Sets the font of font markers. */
    public void setFont(Font font) {
        this.font = font;
    }

    /** Returns the character of font markers. */
    public char getChar() {
        return theChar;
    }

    /** Sets the character of font markers. */
    public void setChar(char c) {
        this.theChar = c;
    }

    /** Returns the fill paint of font markers. */
    public Paint getFillPaint() {
        return fillPaint;
    }

    /** Sets the fill paint of font markers. */
    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }

    /** Returns the outline paint of font markers, or null for no outline. */
    public Paint getStrokePaint() {
        return strokePaint;
    }

    /** Sets the outline paint of font markers. */
    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
    }

    /** Returns the rotation of font markers, in degrees. */
    public double getRotation() {
        return rotation;
    }

    /** Sets the rotation of font markers, in degrees. */
    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    /** Tells whether font markers are antialiased. */
    public boolean isAntialiasing() {
        return antialiasing;
    }

    /** Sets whether font markers are antialiased. */
    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }
}
