package ilog.views.maps.beans;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.event.TransformerListener;
import ilog.views.maps.IlvLinearUnit;
import ilog.views.maps.IlvUnit;
import ilog.views.util.IlvLocaleUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.NumberFormat;

/**
 * Draws a scale bar showing the current scale of a manager view.
 */
final class IlvScaleBarImpl
{
    /**
     * Style for representing this bar. A horizontal line in the middle of
     * the bar with a tick at each end of the five divisions.
     *
     */
    public static final int SIMPLE_SCALE_CENTER = 0;
    /**
     * Style for representing this bar. Five filled bands alternating the
     * foreground color and the alternate color, starting with the foreground
     * color.
     *
     */
    public static final int DASH_SCALE_EVEN = 1;
    /**
     * Style for representing this bar. Two rows of half height of five
     * filled bands alternating the foreground color and the alternate color,
     * the second row being shifted by one band.
     *
     */
    public static final int DOUBLE_DASH_SCALE_EVEN = 2;
    /**
     * Style for representing this bar. Five filled bands alternating the
     * foreground color and the alternate color, starting with the alternate
     * color.
     *
     */
    public static final int DASH_SCALE_ODD = 3;
    /**
     * Style for representing this bar. Two rows of half height of five
     * filled bands alternating the alternate color and the foreground color,
     * the second row being shifted by one band.
     *
     */
    public static final int DOUBLE_DASH_SCALE_ODD = 4;
    /**
     * Style for representing this bar. A horizontal line at the bottom of
     * the bar with a tick at each end of the five divisions.
     *
     */
    public static final int SIMPLE_SCALE_BOTTOM = 5;
    /**
     * Style for representing this bar. Draw an empty band.
     *
     */
    public static final int SCALE_EMPTY = 6;
    /**
     * Style for representing this bar. Draw an empty double band.
     *
     */
    public static final int DOUBLE_SCALE_EMPTY = 7;

    /**
     * Text mode for drawing labels. Draw a single label showing the full
     * length of the scale.
     *
     */
    public static final int UNIQUE_LABEL = 10;
    /**
     * Text mode for drawing labels. Draw up to three labels: "0", the length
     * of the first division and the full length of the scale.
     *
     */
    public static final int THREE_LABELS = 11;

    /**
     * When null, updateScale returns at once and paint spreads the five divisions over the width
     * inside the margins instead of using a computed scale.
     */
    IlvManagerView view = null;

    int scaleStyle = DASH_SCALE_EVEN;
    int scaleTextMode = UNIQUE_LABEL;

    /**
     * Margins, spacing and bar height are in pixels. The setters ignore negative margins and
     * spacing, and ignore a bar height of zero or less, keeping the previous value.
     */
    int marginWidth   = 2;
    int marginHeight  = 4;
    int textSpacing   = 2;
    int scaleHeight   = 4;

    boolean enabled = false;

    // The graphic that will be used to draw the scale. When set to null,
    // the bar is drawn according to the scale style.
    IlvGraphic graphic = null;
    /**
     * Reused on every paint: it is recomputed to map the graphic's bounding box onto the bar
     * rectangle.
     */
    IlvTransformer transformer = new IlvTransformer();


    /**
     * Drives the whole layout: five bands, six ticks, and a first-division label worth scaleValue
     * / 5.
     */
    final static int DIVISION_COUNT = 5;
    // The color to use for alternate bands within the bar.
    Color alternateScaleColor = Color.yellow;

    // ----- Metric units ------

    /** The unit currently used for the labels.
         @see #nearUnit
         @see #farUnit */
    IlvLinearUnit currentUnit = null;

    /** The scale unit for short distances.
         @see #farUnit */
    IlvLinearUnit nearUnit = IlvLinearUnit.METER;

    /** The scale unit for long distances.
         @see #nearUnit */
    IlvLinearUnit farUnit = IlvLinearUnit.KILOMETER;

    /** The distance, in the near unit, that triggers using the {@link #farUnit far unit}.
     @see #currentUnit */
    double farLimit = 100000;

    /**
     * The decimal exponent used to choose the number of fraction digits of
     * the labels.
     */
    int decimalExponent = 0;

    // Computed by updateScale: the scale length in the current unit and the
    // number of pixels per unit.
    double scaleValue      = -1;
    /**
     * A negative scaleValue means the scale has not been computed yet. paint calls updateScale
     * while it stays negative.
     */
    double pixelsPerUnit   = 0;


    TransformerListener transformerListener = null;

    /**
     * Created on the first paint that uses a graphic, then reshaped in place on each later paint.
     */
    IlvRect scaleBounds = null;


    public IlvScaleBarImpl() {
    }


    // ---- The scalecomputation ----
    // This object is used to compute the scale of the map.
    IlvMapScaleComputation scaleComputation = new IlvMapScaleComputation();


    /**
     * Return the IlvMapScaleComputation object to use to compute the current scale value.
     *
     */
    public IlvMapScaleComputation getScaleComputation() {
        return scaleComputation;
    }


    /**
     * Set the IlvMapScaleComputation object to use to compute the current scale value.
     *
     */
    public void setScaleComputation(IlvMapScaleComputation scaleComputation) {
        // updateScale uses this object as is. Setting it does not recompute the current scale.
        this.scaleComputation = scaleComputation;
    }


    /**
     * Return the associated {@link ilog.views.IlvManagerView} object.
     * @return The associated IlvManagerView object.
     */
    public IlvManagerView getView() {
        return view;
    }

    /**
     * Set a graphic to use to draw the scale.
     *
     */
    public void setGraphic(IlvGraphic graphic) {
        this.graphic = graphic;
    }

    /**
     * Return the graphic to draw the scale.
     *
     */
    public IlvGraphic getGraphic() {
        return graphic;
    }

    /**
     * Change the style for drawing the scale bar.
     * The default is {@link #DASH_SCALE_EVEN}.
     * When a graphic object has been set, then the scale style is not used (see {@link #setGraphic}).
     *
     */
    public void setScaleStyle(int scaleStyle) {
        this.scaleStyle = scaleStyle;
    }


    /**
     * Return the style be used to draw the scale bar.
     * @see #setScaleStyle
     *
     */
    public int getScaleStyle() {
        return scaleStyle;
    }


    /**
     * Set the mode to use for drawing/computing the labels under the
     * graphic bar. When the mode changes a repaint is necessary.
     *
     */
    public void setScaleTextMode(int scaleTextMode) {
        this.scaleTextMode = scaleTextMode;
    }


    /**
     * Return the mode to use to draw labels under the graphic bar.
     * @see #setScaleTextMode(int)
     *
     */
    public int getScaleTextMode() {
        return scaleTextMode;
    }


    /**
     * Set the width of the margin in number of pixels. The default
     * width is 2.
     *
     */
    public void setMarginWidth(int marginWidth) {
        // A negative width is ignored rather than clamped, so the previous margin stays.
        if (marginWidth >= 0)
            this.marginWidth = marginWidth;
    }


    /**
     * Returns the width of the margin in number of pixels.
     *
     */
    public int getMarginWidth() {
        return marginWidth;
    }


    /**
     * Set the height of the margin in number of pixels.
     *
     */
    public void setMarginHeight(int marginHeight) {
        if (marginHeight >= 0)
            this.marginHeight = marginHeight;
    }


    /**
     * Returns the height of the margin in number of pixels.
     *
     */
    public int getMarginHeight() {
        return marginHeight;
    }


    /**
     * Set the vertical spacing between the labels (top) and the graphic bar (bottom).
     * The value is in pixels.
     *
     */
    public void setTextSpacing(int textSpacing) {
        if (textSpacing >= 0)
            this.textSpacing = textSpacing;
    }


    /**
     * Get the vertical spacing between the labels (top) and the graphic bar (bottom).
     * @see #setTextSpacing
     *
     */
    public int getTextSpacing() {
        return textSpacing;
    }


    /**
     * Set the height of the scale graphics in pixels.
     *
     */
    public void setScaleHeight(int scaleHeight) {
        // Zero is rejected too, so the bar always keeps at least one pixel of height.
        if (scaleHeight > 0) {
            this.scaleHeight = scaleHeight;
        }
    }


    /** Returns the height of the scale graphics in pixels. */
    public int getScaleHeight() {
        return scaleHeight;
    }


    /**
     * Sets the color to use for alternate bars within the scale bar.
     *
     */
    public void setAlternateScaleColor(Color alternateScaleColor) {
        this.alternateScaleColor = alternateScaleColor;
    }


    /**
     * Returns the color used for alternate bars in the scale bar.
     *
     */
    public Color getAlternateScaleColor() {
        return alternateScaleColor;
    }


    /**
     * Changes the trigger distance for switching to the large scale unit.
     * The default value is 100000. The scale is then recomputed.
     * @param limit Next use the {@link #farUnit far scale unit}
     * when the scale gets larger than
     * <I>limit</I>, expressed in the near unit. If <code>limit</code> is less
     * than zero, the limit is left unchanged.
     * @param size the current size of the graphic bar.
     */
    public void setFarLimit(double limit, Dimension size) {
        // The scale is recomputed even when the limit was rejected.
        if (limit >= 0)
            farLimit = limit;
        updateScale(size);
    }


    /**
     * Retrieve the length at which it becomes more readable to use the
     * {@link #farUnit far scale unit} instead of the
     * {@link #nearUnit near scale unit}.
     * The initial value is 100000.
     * @return The trigger distance for switching to the large scale unit.
     */
    public double getFarLimit() {
        return farLimit;
    }

    /**
     * Changes the linear scale unit for short distances.
     * The default unit is {@link IlvLinearUnit#METER METER}.
     * @param nearUnit The new measurement unit for distances less than
     * {@link #farLimit}.
     * @param size the size of the area where the scale will be drawn.
     */
    public void setNearUnit(IlvLinearUnit nearUnit, Dimension size) {
        // With a null near unit, updateScale skips unit conversion. The length then stays in
        // meters and currentUnit keeps its last value.
        this.nearUnit = nearUnit;
        updateScale(size);
    }

    /**
     * Returns the measurement unit for short distances.
     * @return The unit used for lengths less than {@link #farLimit}.
     */
    public IlvLinearUnit getNearUnit() {
        return nearUnit;
    }

    /**
     * Sets the linear scale unit for long distances.
     * The default unit is {@link IlvLinearUnit#KILOMETER KILOMETER}.
     * @param farUnit The new measurement unit for distances longer than
     * {@link #farLimit}. When no unit is given and the scale becomes longer
     * than {@link #farLimit}, switch back to the {@link #nearUnit}.
     * @param size the size of the drawing area where the scale will be displayed.
     */
    public void setFarUnit(IlvLinearUnit farUnit, Dimension size) {
        // With a null far unit, the near unit is used whatever the length.
        this.farUnit = farUnit;
        updateScale(size);
    }

    /**
     * Returns the measurement unit for large distances.
     * When a distance larger than {@link #farLimit} is reached, the view
     * distances are represented in this unit.
     * @return The unit used for lengths of at least {@link #farLimit}.
     */
    public IlvLinearUnit getFarUnit() {
        return farUnit;
    }


    /**
     * Compute and return the preferred size of this scale, given a font metrics object.
     * @param fontMetrics the font metrics for the font you want to use to
     * draw the labels.
     *
     */
    public Dimension getPreferredSize(FontMetrics fontMetrics) {
        int textHeight = 0;

        if (fontMetrics != null)
            textHeight = fontMetrics.getHeight();

        // Each division is five times the bar height wide. With the defaults (margins 2 and 4, bar
        // height 4, spacing 2) and a 15-pixel font, the result is 4 + 5*4*5 = 104 wide and 8 + 4 +
        // 2 + 15 = 29 high.
        final int width  = (marginWidth * 2) + (DIVISION_COUNT * scaleHeight * 5);
        final int height = (marginHeight * 2) + scaleHeight +
            textSpacing + textHeight;

        return new Dimension(width, height);
    }


    /**
     * Compute and return the minimum size of this scale, given a font metrics object.
     * @param fontMetrics the font metrics for the font you want to use to
     * draw the labels.
     *
     */
    public Dimension getMinimumSize (FontMetrics fontMetrics) {
        int textHeight = 0;

        if ( fontMetrics != null)
            textHeight = fontMetrics.getHeight();

        // Same height as the preferred size, but each division is only as wide as the bar is high.
        // With the defaults that gives 4 + 5*4 = 24 pixels.
        final int width  = (marginWidth * 2) + (DIVISION_COUNT * scaleHeight);
        final int height = (marginHeight * 2) + scaleHeight + textSpacing +
            textHeight;

        return new Dimension(width, height);
    }


    /**
     * Draws the scale.
     * @param g the graphic context used for painting.
     * @param size the size of the graphic bar.
     * @param background the background color to use.
     * @param foreground the foreground color to use.
     * @param fontMetrics the font metrics for computing the suitable scale
     * font size.
     *
     */
    public void paint(Graphics     g,
                      Dimension    size,
                      Color        background,
                      Color        foreground,
                      FontMetrics  fontMetrics ) {

        Dimension currentSize = size;

        // An empty or degenerate area draws nothing, not even the background.
        if (currentSize.width <= 0 || currentSize.height <= 0) {
            return;
        }

        // Erase background.
        g.setColor(background);
        // The fill and the lowered 3D border both use the background color.
        g.fillRect(0, 0, currentSize.width - 1, currentSize.height - 1);
        g.draw3DRect(0, 0, currentSize.width - 1, currentSize.height - 1, false);

        double scaleWidth;
        int scaleX     = marginWidth;

        // The bar top sits below the label baseline, which is at marginHeight + font height, plus
        // the text spacing.
        int scaleY = textSpacing + fontMetrics.getHeight() + marginHeight;


        if (view != null) {
            // Refresh the scale ratio.
            if (scaleValue < 0) {
                // Computed lazily on the first paint with a view. The test below is repeated
                // because updateScale can return early and leave the value at -1.
                updateScale(currentSize);
            }

            // Nothing can be drawn without a computed scale.
            if (scaleValue < 0) {
                return;
            }
        }

        // Compute the graphic band size.
        int scaleHeight = getScaleHeight();
        int barHeight = scaleHeight;
        // The pixel length of the scale. It is negative when there is no view, and it is not used
        // below.
        scaleWidth = scaleValue * pixelsPerUnit;

        // First, compute the available width and the position to draw the bar
        // and then correct it so the cursor is on the exact position.
        double divisionLength = 0;
        int    bandWidth = (currentSize.width - 2 * marginWidth);

        // Compute the length of each division to correctly center the band.
        if (view != null) {
            // For example, a scale value of 50 at 2 pixels per unit gives 10 * 2 = 20 pixels per
            // division and 100 pixels in all.
            divisionLength = (scaleValue / DIVISION_COUNT) * pixelsPerUnit;
        }
        else {
            // Integer division truncates. A 100-pixel-wide area with margins of 2 gives 96 / 5 =
            // 19 pixels per division and a 95-pixel bar.
            divisionLength = ( (currentSize.width -
                                2 * marginWidth) / DIVISION_COUNT);
        }

        final double scaleActualLength = divisionLength * DIVISION_COUNT;
        // Rounded to whole pixels for centering. With a band width of 120 and a rounded length of
        // 100, bandX = 2 + 10 = 12.
        final int roundedLength        = (int) Math.rint(scaleActualLength);

        // Center the band.
        final int bandX = scaleX + (bandWidth - roundedLength) / 2;

        // When a graphic is set, it replaces the styled bar. Its bounding box is stretched onto
        // the unrounded bar length at bandX.
        IlvGraphic g2 = getGraphic();

        // First draw the graphic.
        if (g2 != null) {
            IlvRect bbox = g2.boundingBox();
            // Now compute the transformer to draw in the new area.
            if (scaleBounds == null)
                scaleBounds = new IlvRect();
            // The width is the unrounded length, so the graphic ends exactly at the scale length,
            // not at a whole pixel.
            scaleBounds.reshape(bandX, scaleY, (float)scaleActualLength, scaleHeight);
            IlvTransformer.computeTransformer(bbox,
                                              scaleBounds,
                                              transformer);
            g2.draw(g, transformer);
        }

        // No graphic bar, draw the horizontal bar.
        if (g2 == null) {
            // Draw the graphic now, according to the selected style.
            switch(scaleStyle) {
            // The drawing helpers receive the uncentered origin and band width. Each one recenters
            // the bar itself, the same way bandX is computed.
            case SIMPLE_SCALE_CENTER:
                drawTickedLine(scaleX, scaleY,
                               bandWidth, barHeight,
                               divisionLength, g, false, foreground);
                break;
            case SIMPLE_SCALE_BOTTOM:
                drawTickedLine(scaleX, scaleY,
                               bandWidth, barHeight,
                               divisionLength, g, true, foreground);
                break;
            // Two half-height rows. The second starts half the bar height lower, and parity 1
            // shifts its colors by one band to form a checkerboard.
            case DOUBLE_DASH_SCALE_ODD:
                drawAlternatingBar(scaleX, scaleY, bandWidth, barHeight/2,
                                   divisionLength, 0, g, Boolean.TRUE,
                                   foreground);
                drawAlternatingBar(scaleX, scaleY+this.scaleHeight/2,
                                   bandWidth, barHeight/2, divisionLength, 1,
                                   g, Boolean.TRUE, foreground);
                break;
            case DASH_SCALE_ODD:
                drawAlternatingBar(scaleX, scaleY,
                                   bandWidth, barHeight,
                                   divisionLength, 0, g, Boolean.TRUE, foreground);
                break;
            case DOUBLE_DASH_SCALE_EVEN:
                drawAlternatingBar(scaleX, scaleY,
                                   bandWidth, barHeight/2,
                                   divisionLength, 0,
                                   g, Boolean.FALSE, foreground);
                drawAlternatingBar(scaleX, scaleY+this.scaleHeight/2,
                                   bandWidth, barHeight/2,
                                   divisionLength, 1,
                                   g, Boolean.FALSE, foreground);
                break;
            case DASH_SCALE_EVEN:
                drawAlternatingBar(scaleX, scaleY,
                                   bandWidth, barHeight,
                                   divisionLength, 0,
                                   g, Boolean.FALSE, foreground);
                break;
            case SCALE_EMPTY:
                drawAlternatingBar(scaleX, scaleY,
                                   bandWidth, barHeight,
                                   divisionLength, 0, g, null, foreground);
                break;
            case DOUBLE_SCALE_EMPTY:
                drawAlternatingBar(scaleX, scaleY,
                                   bandWidth, barHeight/2,
                                   divisionLength, 0, g, null, foreground);
                drawAlternatingBar(scaleX, scaleY+this.scaleHeight/2,
                                   bandWidth, barHeight/2,
                                   divisionLength, 1, g, null, foreground);
                break;
            // Unknown style values fall back to the centered ticked line.
            default:
                drawTickedLine(scaleX, scaleY,
                               bandWidth, barHeight,
                               divisionLength, g, false, foreground);
                break;
            }
        }

        // Render the scale labels.
        // In unique mode, draw a single label with the full length.
        // In three labels mode, draw "0", the first division length and
        // the full length.
        switch(scaleTextMode){
        // Any text mode other than these two draws no labels.
        case UNIQUE_LABEL:
            drawLabels(g, true, foreground, fontMetrics, size);
            break;
        case THREE_LABELS:
            drawLabels(g, false, foreground, fontMetrics, size);
            break;
        }
    }

    /**
     * Draw a horizontal line with a tick at each end of the divisions.
     **/
    private void drawTickedLine(int         xpos,
                                int         ypos,
                                int         width,
                                int         barHeight,
                                double      currentDivisionLength,
                                Graphics    g,
                                boolean     top,
                                Color   foreground) {
        int x1          = 0;
        int x2          = 0;
        int y1          = 0;
        int y2          = 0;

        // First, compute the available width and the position to draw the bar
        // and then correct it so the cursor is on the exact position.
        final double scaleActualLength = currentDivisionLength * DIVISION_COUNT;
        // Rounded once so the line ends exactly where the last tick lands.
        final int roundedLength        = (int) Math.rint(scaleActualLength);

        // First adjust each division position.
        x1 = xpos + (width - roundedLength) / 2;
        x2 = x1 + roundedLength;
        y1 = ypos;

        // When top is false the line runs through the middle of the bar. When true it runs along
        // the bottom edge.
        if (!top) {
            // Draw the line in the middle of the graphic bar.
            y1 += barHeight / 2;
            y2 = y1;
        }
        else {
            y1 += barHeight;
            y2 = y1;
        }

        // Brush for painting the large band.
        g.setColor(foreground);
        // Draw the band.
        g.drawLine(x1, y1, x2, y2);

        // And finally draw each tick.
        // Now use [x?,y?] as current drawing position.
        y1 = ypos;
        y2 = y1 + barHeight;

        // Draw each division at the correct position.
        for (int index=0; index<=DIVISION_COUNT; index++) {
            // Each tick is placed by rounding its cumulative offset, so rounding errors never add
            // up. With divisions of 19.4 pixels, the ticks fall at 0, 19, 39, 58, 78 and 97.
            final int newTick = x1 +
                       (int) Math.rint(index * currentDivisionLength);
            g.drawLine(newTick, y1, newTick, y2);
        }
    }

    /**
     * Draw a bar made of bands alternating the foreground color and the
     * alternate color.
     * @param xpos the absolute left position where to draw the graphic, in pixels.
     * @param ypos the absolute top position where to draw the graphic, in pixels.
     * @param width the total length of the graphic.
     * @param barHeight the height of the graphic.
     * @param currentDivisionLength the length of each division, in pixels.
     * @param parity the offset of the color alternation, used to shift the
     * colors by one band.
     * @param g the graphic context used for painting.
     * @param fillMode the fill mode to use to render the graphic.
     * When set to <code>TRUE</code>, the bands are filled starting with the
     * alternate color; when set to <code>FALSE</code>, the bands are filled
     * starting with the foreground color.
     * Finally, when set to <code>null</code>, only the outlines of the bands
     * are drawn.
     * @param foreground the foreground color.
     **/
    private void drawAlternatingBar(int xpos, int ypos, int width,
                                    int barHeight, double currentDivisionLength,
                                    int parity, Graphics g,
                                    Boolean fillMode,
                                    Color foreground) {
        // First, compute the available width and the position to draw the bar
        // and then correct it so the cursor is on the exact position.
        final double scaleActualLength = currentDivisionLength * DIVISION_COUNT;
        // Centering matches paint, so the bands line up with a graphic or with labels placed from
        // the same width.
        final int roundedLength        = (int) Math.rint(scaleActualLength);

        // First adjust each division position.
        xpos += (width - roundedLength) / 2;

        // Draw each division at the correct position.
        for (int index=0; index<DIVISION_COUNT; index++) {
            // Both edges come from rounded cumulative offsets, so neighbouring bands share an edge
            // with no gap or overlap.
            int newXpos      = xpos + (int) Math.rint(index *
                                                      currentDivisionLength);
            int newXposPlus1 = xpos + (int) Math.rint((index+1) *
                                                      currentDivisionLength);

            // Choose the band color depending on its position and on the
            // fill mode.
            if (((index + parity) % 2) == 0) {
                if (fillMode != null && fillMode) {
                    g.setColor(alternateScaleColor);
                } else {
                    g.setColor(foreground);
                }
            } else {
                if (fillMode != null && fillMode) {
                    g.setColor(foreground);
                } else {
                    g.setColor(alternateScaleColor);
                }
            }

            // In outline mode (null fill) the color chosen above is overridden: every band is
            // outlined in the foreground color.
            if (fillMode != null)
                g.fillRect(newXpos, ypos, newXposPlus1 - newXpos, barHeight);
            else {
                g.setColor(foreground);
                g.drawRect(newXpos, ypos, newXposPlus1 - newXpos, barHeight);
            }
        }
    }


    /**
     * Recomputes the scale for the area where it is drawn.
     * @param width the new view component width (not used).
     * @param height the new view component height (not used).
     * @param size the size of the area where the scale will be drawn.
     *
     */
    public void setSize(int width, int height, Dimension size) {
        // Only size is used. width and height are ignored.
        updateScale(size);
    }


    /**
     * Draw the descriptions for the sub scales.  Try to write in the entire
     * width of the scale, adjust the strings so that it leaves an empty place between
     * two consecutive strings.
     */
    private void drawLabels(Graphics    g,
                            boolean     unique,
                            Color   foreground,
                            FontMetrics fontMetrics,
                            Dimension   scaleSize) {

        // W         = total size for writing.

        final int W = scaleSize.width -  2 * marginWidth;

        int    zeroPixelX  = 0,
               firstPixelX = 0,
               centerPixelX = 0,
               pixelY      = 0;

        String currentLabel = "";

        // The number of fraction digits depends on the decimal exponent of
        // the scale.
        NumberFormat numberFormat = NumberFormat.getInstance(IlvLocaleUtil.getCurrentLocale());
        // Make sure the scale is readable.
        if (decimalExponent >= 0)
            numberFormat.setMaximumFractionDigits(0);
        else
            numberFormat.setMaximumFractionDigits(-decimalExponent);

        if (view != null) {
            // Try to draw the text on the most suitable Y position, according
            // to the margins.
            if (unique) {
                // The unit abbreviation is appended directly after the number, with no separator.
                currentLabel    = numberFormat.format(scaleValue);
                if (currentUnit != null)
                    currentLabel += ((IlvUnit)currentUnit).getAbbreviation();

                final int textWidth = fontMetrics.stringWidth(currentLabel);
                pixelY              = marginHeight +
                                      fontMetrics.getHeight();
                // The single label is centered within the width inside the margins. pixelY is its
                // baseline.
                firstPixelX         = marginWidth + (W - textWidth) / 2;

                g.setColor(foreground);
                g.drawString(currentLabel, firstPixelX, pixelY);
            }
            else {
                // Draw three labels ("0", first division, full).
                // A label is only drawn when it starts after the end of
                // the "0" label.
                final double    scaleActualValue = scaleValue * pixelsPerUnit + 0.5;
                boolean         zeroDrawn        = false;
                final float     safeSpace        = 0;
                final int       zeroLabelWidth   = fontMetrics.stringWidth("0");
                // The center of the label area, shifted left by half the width of "0". Every
                // three-label position is derived from it.
                final int       scaleCenter      = marginWidth +
                                                     (W - zeroLabelWidth) / 2;

                pixelY       = marginHeight + fontMetrics.getHeight();

                // ---- First place the "0" label ----
                // Start drawing the labels so that the first label is at the
                // beginning of the scale.
                final float zeroLabelX = scaleCenter - (float)scaleActualValue / 2
                                                     - zeroLabelWidth / 2.0f;
                zeroPixelX = (int) zeroLabelX;
                final float zeroLabelEnd = zeroLabelX + zeroLabelWidth;

                currentLabel = numberFormat.format(scaleValue/DIVISION_COUNT);
                final int measuredWidth  = fontMetrics.stringWidth(currentLabel);
                final float firstStringMinSpotX = scaleCenter  - (float)scaleActualValue / 2
                                                               - measuredWidth / 2.0f;
                final float firstStringWidth = (float)(scaleValue * pixelsPerUnit )/ DIVISION_COUNT + 0.5f;
                // Moves the label one division to the right. With a label 12 wide and 16-pixel
                // divisions: 49 - 40.25 - 6 + 16.5 = 19.25.
                final float firstLabelX = firstStringMinSpotX + firstStringWidth;
                firstPixelX = (int) firstLabelX;

                // "0" and the first-division label are drawn only when the latter starts past the
                // end of "0". Otherwise both are skipped here.
                if (firstLabelX > zeroLabelEnd) {
                    // The label 1/5 can be drawn, draw it.
                    g.setColor(foreground);
                    g.drawString("0", zeroPixelX, pixelY);
                    zeroDrawn = true;

                    g.setColor(foreground);
                    g.drawString(currentLabel, firstPixelX, pixelY);
                }

                // ---- Draw the last label (the full length) ----
                currentLabel = numberFormat.format(scaleValue);
                if (currentUnit != null)
                    currentLabel += ((IlvUnit)currentUnit).getAbbreviation();
                // Determine the transformed pixel length of the current
                // scale value.
                float lastPixelX = scaleCenter  + (float)(scaleValue *
                                                      pixelsPerUnit/2 + 0.5);
                final int rightSizeOfLabel = fontMetrics.stringWidth(
                                                               currentLabel);
                lastPixelX   = lastPixelX - rightSizeOfLabel;

                // The full-length label is dropped if it would start before "0" ends. "0" is drawn
                // here only if the first-division test did not draw it.
                if (lastPixelX > zeroLabelEnd) {
                    // The labels can be drawn, draw them.
                    g.setColor(foreground);
                    if (!zeroDrawn)
                        g.drawString("0", zeroPixelX, pixelY);

                    g.drawString(currentLabel, (int) lastPixelX, pixelY);
                }
            }
            // With a view, the title below is never built.
            return;
        }

        // Without a view, only the default title is built; it is not drawn.
        currentLabel = "Scale";

        if (nearUnit != null) {
            currentLabel += " (" +
                    ((IlvUnit) nearUnit).getAbbreviation();
            if (farUnit != null) {
                currentLabel += " / " +
                ((IlvUnit) farUnit).getAbbreviation();
            }
            currentLabel += ")";
        }

    }

    /** Compute the scale value and the number of pixels per unit from the
        view and the size of the drawing area.
    * @param size the size of the area where the scale is drawn.
    */
    void updateScale(Dimension size) {
        // We must compute the view scale.
        if (view == null){
            // Without a view, every computed value keeps its previous state, so scaleValue stays
            // -1 until a view exists.
            return;
        }

        // The scale is measured over the width inside the margins, the same width the bar is drawn
        // in.
        int viewWidth =
            // Compute a simple ratio using the current view width.
            (size.width - 2 * marginWidth);

        // Ensure the widths are not too short.
        if (viewWidth <= 0) {
            // Non-positive widths return early and keep the previous scale, unit and exponent.
            return;
        }

        if (view.getSize().width <= 0){
            return;
        }
        // The number of meters covered by the usable width.
        double scaleLength = getScaleComputation().computeMetersPerPixel(view) * viewWidth;

        if (nearUnit != null) {
            double linearScaleLength = nearUnit.fromMeters(scaleLength);
            // The limit is compared in near units. With the defaults, 150000 m is at least 100000,
            // so it becomes 150 km.
            if (linearScaleLength >= farLimit && farUnit != null) {
                linearScaleLength = farUnit.fromMeters(scaleLength);
                currentUnit = farUnit;
            }
            else {
                currentUnit = nearUnit;
            }
            scaleLength = linearScaleLength;
        }

        // Pixels per unit of the chosen unit. A value of 0.5 means one pixel covers two units.
        pixelsPerUnit = viewWidth / scaleLength;

        // The decimal exponent of the length: 137 gives exponent 2, scale 100 and decimalExponent
        // 1.
        final double exponent = Math.floor(Math.log(scaleLength)/Math.log(10));
        double scale = Math.pow(10, exponent);

        decimalExponent = ((int) exponent) - 1;

        double possibleValues[] = new double[4];

        // Candidate lengths, from the largest to the smallest.
        possibleValues[0] = 50 * scale;
        possibleValues[1] = 25 * scale;
        possibleValues[2] = 20 * scale;
        possibleValues[3] = 10 * scale;

        int index = 0;
        // For a positive length, scale <= length < 10 * scale, so the first pass always fails and
        // the loop retries once with 5, 2.5, 2 and 1 times scale. 137 ends at 100, 420 at 250 and
        // 3.7 at 2.5, each with decimalExponent lowered by one.
        while(possibleValues[index] > scaleLength) {
            index++;
            // No possible value, retry with candidates ten times smaller.
            if (index >= possibleValues.length) {
                index = 0;
                for (int i=0; i<possibleValues.length; i++) {
                    possibleValues[i] *= 0.1;
                }
                decimalExponent -= 1;
            }
        }

        // The chosen value never exceeds the measured length, so the bar fits in the usable width.
        scaleValue = possibleValues[index];
    }


    /**
     * Returns the current scale value, in the current unit.
     * @return The current scale value.
     **/
    double getScaleValue() {
        return scaleValue;
    }

}
