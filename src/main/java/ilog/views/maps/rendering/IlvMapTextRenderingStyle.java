package ilog.views.maps.rendering;

import ilog.views.IlvToolkit;
import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvScaleController;
import ilog.views.maps.internalutil.IlvMapGraphicUtility;
import ilog.views.maps.projection.IlvProjectionUtil;
import ilog.views.maps.srs.coordsys.IlvCoordinateSystem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.io.IOException;

/**
 * A class to describe the way text (labels) should be rendered in maps.
 * <p>
 * This class is designated to store the style (font, color, etc.) used to render labels
 * in maps.
 *
 */
public class IlvMapTextRenderingStyle extends IlvMapRenderingStyle {

    /**
     * backgroundPaint, strokePaint and framePaint may be null. write skips null paints, and the
     * stream constructor restores a missing paint as null.
     */
    private Paint backgroundPaint = null;
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint framePaint = null;
    private int alignment;
    private float interline;
    private Font font;
    private int attachment;
    private boolean antialiasing;
    private float scale;
    private int maximumHeight;
    private int minimumHeight;
    private int innerMargin;
    private double angle;

    /**
     * Constructs a default text rendering style.
     */
    public IlvMapTextRenderingStyle() {
        // antialiasing stays false and angle stays 0 through the field defaults, because this
        // constructor does not set them.
        strokePaint = null;
        fillPaint = Color.black;
        framePaint = null;
        alignment = 2;
        interline = 1;
        font = IlvToolkit.defaultFont;
        attachment = 16;
        scale = 0.000001f; // default scale is the same as 1:1000000 scale
        // Integer.MAX_VALUE and 0 put no practical bound on the label height in either direction.
        maximumHeight = Integer.MAX_VALUE;
        minimumHeight = 0;
        innerMargin = 0;
    }

    /**
     * Constructs a text rendering style by reading it from an input stream.
     * 
     * @param in The IlvInputStream to read from.
     * @exception IlvReadFileException Thrown if it could not read from the stream.
     */
    public IlvMapTextRenderingStyle(IlvInputStream in) throws IlvReadFileException
    {
        // Each paint is optional in the stream, and a missing field yields null, the same way
        // write records a null paint. A style that was written without a fill paint reads back
        // with null, not the black default.
        try {
            backgroundPaint = IlvMapGraphicUtility.ReadPaint("background", in);
        } catch (IlvFieldNotFoundException e) { 
            backgroundPaint = null;
        }
        try {
            strokePaint = IlvMapGraphicUtility.ReadPaint("stroke", in);
        } catch (IlvFieldNotFoundException e) {
            strokePaint = null;
        }
        try {
            fillPaint = IlvMapGraphicUtility.ReadPaint("fill", in);
        } catch (IlvFieldNotFoundException e) {
            fillPaint = null;
        }
        try {
            framePaint = IlvMapGraphicUtility.ReadPaint("frame", in);
        } catch (IlvFieldNotFoundException e) {
            framePaint = null;
        }

        // These fields are required. A missing one is not caught here, so the whole read fails.
        alignment = in.readInt("alignment");
        interline = in.readFloat("interline");
        font = in.readFont("font");
        attachment = in.readInt("attachment");
        antialiasing = in.readBoolean("antialiasing");
        scale = in.readFloat("scale");
        maximumHeight = in.readInt("maximumHeight");
        minimumHeight = in.readInt("minimumHeight");
        innerMargin = in.readInt("innerMargin");
        try {
            angle = in.readDouble("angle");
        } catch (IlvFieldNotFoundException e) {
            // saved without an angle: 0
        }
    }
    
    /**
     * Writes this style to an output stream.
     * 
     * @param out The IlvOutputStream to write to.
     * @exception IOException Thrown if it could not write to the stream.
     */
    public void write(IlvOutputStream out) throws IOException {
        // A null paint writes no field, which matches the optional paint reads in the stream
        // constructor.
        if (backgroundPaint != null) {
            IlvMapGraphicUtility.WritePaint("background", out, backgroundPaint);
        }
        if (strokePaint != null) {
            IlvMapGraphicUtility.WritePaint("stroke", out, strokePaint);
        }
        if (fillPaint != null) {
            IlvMapGraphicUtility.WritePaint("fill", out, fillPaint);
        }
        if (framePaint != null) {
            IlvMapGraphicUtility.WritePaint("frame", out, framePaint);
        }
        // These fields are always written. They must stay in step with the required reads in the
        // stream constructor.
        out.write("alignment", alignment);
        out.write("interline", interline);
        out.write("font", font);
        out.write("attachment", attachment);
        out.write("antialiasing", antialiasing);
        out.write("scale", scale);
        out.write("maximumHeight", maximumHeight);
        out.write("minimumHeight", minimumHeight);
        out.write("innerMargin", innerMargin);
        out.write("angle", angle);
    }

    /**
     * Sets the background paint. The default is null.
     * @param p The new background paint.
     */
    public void setBackgroundPaint(Paint p) {
        backgroundPaint = p;
    }

    /**
     * Gets the background paint.
     * @return The background paint.
     */
    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    /**
     * Sets the fill paint. The default is black.
     * @param p The new fill paint.
     */
    public void setFillPaint(Paint p) {
        fillPaint = p;
    }

    /**
     * Gets the fill paint.
     * @return The fill paint.
     */
    public Paint getFillPaint() {
        return fillPaint;
    }

    /**
     * Sets the stroke paint. The default is null.
     * @param p The new stroke paint.
     */
    public void setStrokePaint(Paint p) {
        strokePaint = p;
    }

    /**
     * Gets the stroke paint.
     * @return The stroke paint.
     * @see #setStrokePaint
     */
    public Paint getStrokePaint() {
        return strokePaint;
    }

    /**
     * Sets the frame paint. The default is null.
     * @param p The new frame paint.
     */
    public void setFramePaint(Paint p) {
        framePaint = p;
    }

    /**
     * Gets the frame paint.
     * @return The frame paint.
     */
    public Paint getFramePaint() {
        return framePaint;
    }

    /**
     * Sets the alignment for the multiple line case.
     * @param alignment This field can be one of three values:
     * LEFT, CENTER or RIGHT.
     * @see ilog.views.maps.graphic.IlvMapLabel
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Gets the alignment of the label.
     * @return The alignment in the multiple line case.
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * Sets the font of the label.
     * @param font The new font.
     */
    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * Gets the font of the label.
     * @return The font.
     */
    public Font getFont() {
        return font;
    }

    /**
     * Sets the interline value.
     * @param interline The interline value.
     */
    public void setInterline(float interline) {
        this.interline = interline;
    }

    /**
     * Gets the interline value.
     * @return The inter-line value.
     */
    public float getInterline() {
        return interline;
    }

    /**
     * Sets the attachment of the text line with respect to its anchor point.
     * @param attachment The attachment constant of the text.
     */
    public void setAttachment(int attachment) {
        this.attachment = attachment;
    }

    /**
     * Returns the attachment of the text line, i.e. its location with respect to its anchor point.
     * @return The text attachment.
     */
    public int getAttachment() {
        return attachment;
    }

    /**
     * Sets the maximum label's height. 
     * 
     * @param maximumHeight The maximum label's height.
     */
    public void setMaximumHeight(int maximumHeight) {
        // The value is stored as given. Nothing here checks it against minimumHeight.
        this.maximumHeight = maximumHeight;
    }

    /**
     * Returns the maximum label's height. 
     *
     * @return The maximum label's height.
     */
    public int getMaximumHeight() {
        return maximumHeight;
    }

   /**
     * Sets the minimum label's height. 
     *
     * @param minimumHeight The minimum label's height.
     */
    public void setMinimumHeight(int minimumHeight) {
        this.minimumHeight = minimumHeight;
    }

    /**
     * Returns the minimum label's height. 
     *
     * @return The minimum label's height.
     */
    public int getMinimumHeight() {
        return minimumHeight;
    }

    /**
     * Sets the scale at which the font is drawn.
     * 
     * @param scale The scale for the font used to draw the text.
     */
    public void setScale(float scale) {
        // A scale of zero or less is stored, but it makes getScaleFactor return 1.0.
        this.scale = scale;
    }

    /**
     * Returns the scale at which the font is drawn.
     * 
     * @return The scale.
     */
    public float getScale() {
        return scale;
    }

    /**
     * Return the scale factor in the given coordinate system's measure unit.
     * @param csys The coordinate system in use.
     * @return The scale factor for the given coordinate system.
     */
    public double getScaleFactor(IlvCoordinateSystem csys) {
	// A scale of zero or less, a null coordinate system, or a system with no linear unit yields
	// the neutral factor 1.0.
	if (scale <= 0)
	    return 1.0; 
	if (csys == null)
	    return 1.0; 
	IlvLinearUnit unit = IlvProjectionUtil.GetLinearUnit(csys);
	if (unit == null)
	    return 1.0;
        // One point is 1/72 inch, which is
        // 25.4 * 1/72, i.e. 0.3527 millimeters.
	final double pointSizeMeters = 0.00035277777777777776;

	// The first factor is the ground length of one point at this scale, in csys units. The second
	// factor is pixels per point. With scale 0.000001, a metre-based system and 0.25 mm pixels:
	// 0.00035278 / 0.000001 = 352.78 m, times 0.35278 / 0.25 = 1.411, gives about 497.8.
	return unit.fromMeters(pointSizeMeters / scale) * (1000 * pointSizeMeters / IlvScaleController.GetScreenPixelSizeMM());
    }

    /**
     * Activates or desactivates antialiasing.
     * @param val If true, antialiasing is activated.
     */
    public void setAntialiasing(boolean val) {
        this.antialiasing = val;
    }

    /**
     * Returns whether the antialiasing feature is activated.
     * @return true if the antialiasing feature is activated.
     */
    public boolean isAntialiasing() {
        return antialiasing;
    } 

    /**
     * Returns the inner margin of the label.
     * @return The margin of this label.
     */
    public int getInnerMargin() {
	return innerMargin;
    }
       
    /**
     * Sets the space between the frame and the text drawing position.
     * @param innerMargin The space between the frame and the text drawing position.
     * The default value is 0.
     */    
    public void setInnerMargin(int innerMargin) {
	this.innerMargin = innerMargin;
    }

    /**
     * Sets the text angle. This angle is specified in degrees.
     * @param angle The text angle (degree).
     */
    public void setAngle(double angle) {
	this.angle = angle;
    }
    
    /**
     * Returns the text angle. This angle is specified in degrees.
     * @return The text angle (degree).
     */
    public double getAngle() {
	return angle;
    }
}
