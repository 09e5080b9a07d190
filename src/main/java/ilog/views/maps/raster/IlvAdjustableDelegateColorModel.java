package ilog.views.maps.raster;

import ilog.views.io.IlvFieldNotFoundException;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;

/**
* A Color model that enables to simultaneously adjust brightness, 
* contrast and saturation.
*/
public class IlvAdjustableDelegateColorModel extends ColorModel implements IlvPersistentObject {
  /**
   * These codes are stored under the colorModelType key, so their values must stay stable for
   * files to read back.
   */
  private static final int DIRECT_TYPE     = 0;
  private static final int INDEX_TYPE      = 1;
  private static final int OTHER_TYPE      = 2;
  private static final int PERSISTENT_TYPE = 3;

  private static final String COLOR_ARRAY_KEY = "colorArray";
  private static final String COLOR_MODEL_TYPE_KEY = "colorModelType";
  private static final String PERSISTENT_COLOR_MODEL_KEY =
    "persistentColorModel";
  private static final String BRIGHTNESS_KEY = "brightness";
  private static final String SATURATION_KEY = "saturation";
  private static final String CONTRAST_KEY = "contrast";
  private static final String TRANSPARENT_PIXEL_KEY = "tp";

  private double brightness = 1;
  private double saturation = 1;
  private double contrast = 1;

  /**
   * Not persisted. Zero disables the shading ranges in getRGB.
   */
  private transient int shadeRange;
  private int transparentPixel = -1;

  private ColorModel delegateModel;


  /**
   * True only when all three factors are exactly 1, and getRGB then returns the delegate colour
   * unchanged.
   */
  boolean identity = true;

  // The factor to use for darkening or brightening shades
  private static final double SHADE_FACTOR = 0.92;

  /**
   * Constructor using a color model as a parameter.
   * @param colorModel the color model to be adjusted 
   */
  public IlvAdjustableDelegateColorModel(ColorModel colorModel) {
    // The pixel size is taken once from the first delegate, and setColorModel does not update it.
    super(colorModel.getPixelSize());
    delegateModel = colorModel;
  }

  /**
   * @return the brightness property value
   */
  public double getBrightness() {
    return brightness;
  }

  /**
   * Sets the brightness adjustment value.
   * @param brightness <li>&lt; 1   = darkening 
   *                   <li>&gt; 1   = lightening 
   *                   <li> == 0.0 -&gt; black 
   *                   <li> == 1.0 -&gt; no change 
   */
  public void setBrightness(double brightness) {
    this.brightness = brightness;
    updateIdentity();
  }
  
  /**
   * @return the saturation property value
   */
  public double getSaturation() {
    return saturation;
  }

  /**
   * @return the pixel index specified to be transparent for this color model
   */
  public int getTransparentPixel() {
    return transparentPixel;
  }

  /**
   * Sets the pixel index specified to be transparent for this color model
   * @param pixel
   */
  public void setTransparentPixel(int pixel) {
    this.transparentPixel = pixel;
  }

  /**
   * Sets the saturation adjustment value.
   */
  public void setSaturation(double saturation) {
    this.saturation = saturation;
    updateIdentity();
  }

  /**
   * Returns the contrast adjustment value.
   * @return the contrast property value
   */
  public double getContrast() {
    return contrast;
  }

  /**
   * Sets the contrast adjustment value.
   * @param contrast <li>&lt; 1.0 -&gt; decrease 
   *                 <li>&gt; 1.0 -&gt; increase

   */
  public void setContrast(double contrast) {
    this.contrast = contrast;
    updateIdentity();
  }

  /**
   * Sets the color model.
   * @param cm the color model to be adjusted
   */

  public void setColorModel(ColorModel cm) {
    delegateModel = cm;
  } //setColorModel()

  /**
   * Sets the identity property.
   */
  private void updateIdentity() {
    identity = (brightness == 1 && saturation == 1 && contrast == 1);
  }

  /**
   * Returns the RGB value for the given pixel.
   */

  @Override
  public int getRGB(int pixel) {
    boolean darkShading = false;
    boolean brightShading = false;

    // A pixel at or above shadeRange is a darkened copy of pixel - shadeRange. A pixel at or above
    // 2 * shadeRange is a brightened copy of pixel - 2 * shadeRange. For example, with range 256,
    // pixel 300 is a dark shade of 44 and pixel 600 is a bright shade of 88.
    if (shadeRange != 0) {
      if (pixel >= shadeRange) {
        darkShading = true;
        pixel -= shadeRange;
      }
      if (pixel >= shadeRange) {
        darkShading = false;
        brightShading = true;
        pixel -= shadeRange;
      }
    }
    // Tested after the shade offset is removed, so the shaded copies of the transparent pixel are
    // transparent too.
    if (pixel == transparentPixel)
      return 0;
    
    int rgb = delegateModel.getRGB(pixel);

    if (!identity) {
      int alpha = rgb & 0xff000000;
      int r = (rgb & 0xff0000) >> 16;
      int g = (rgb & 0xff00) >> 8;
      int b = rgb & 0xff;

      // First, apply contrast.
      r = 128 + (int)((r - 128) * (contrast));
      g = 128 + (int)((g - 128) * (contrast));
      b = 128 + (int)((b - 128) * (contrast));
      r = Math.max(0, Math.min(255, r));
      g = Math.max(0, Math.min(255, g));
      b = Math.max(0, Math.min(255, b));
      
      // Then, apply brightness and saturation. 
      float[] hsb = new float[3];
      Color.RGBtoHSB(r, g, b, hsb);
      // Brightness and saturation scale the HSB components, capped at 1. Alpha is kept from the
      // delegate.
      hsb[2] = Math.min(1.0F, hsb[2] * (float)brightness);
      hsb[1] = Math.min(1.0F, hsb[1] * (float)saturation);
      rgb = alpha | (Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0x00ffffff);
    }
    // Shading runs after the adjustments, and at most one of the two flags is set.
    if (brightShading) {
      rgb = brightShade(rgb);
    }
    if (darkShading) {
      rgb = darkShade(rgb);
    }
    return rgb;
  }

  /**
   * Divides each channel by 0.92, so 100 becomes 108 and values cap at 255. Channels from 1 to 11
   * are first raised to 12 and pure black becomes (12,12,12), so dark colours still visibly
   * brighten.
   */
  public int brightShade(int rgb) {
    int alpha = rgb & 0xff000000;
    int r = (rgb & 0xff0000) >> 16;
    int g = (rgb & 0xff00) >> 8;
    int b = rgb & 0xff;
    final int s = 12;
    if (r == 0 && g == 0 && b == 0) {
      return alpha | (((s << 16) | (s << 8) | s)&0x00ffffff);
    }
    if (r > 0 && r < s) {
      r = s;
    }
    if (g > 0 && g < s) {
      g = s;
    }
    if (b > 0 && b < s) {
      b = s;
    }
    return alpha |
           (((Math.min((int)(r / SHADE_FACTOR), 255) << 16) |
             (Math.min((int)(g / SHADE_FACTOR), 255) << 8) |
             Math.min((int)(b / SHADE_FACTOR), 255))&0x00ffffff);
  }

  /**
   * Multiplies each channel by 0.92 and truncates, so 200 becomes 184.
   */
  public int darkShade(int rgb) {
    int alpha = rgb & 0xff000000;
    int r = Math.max((int)(((rgb & 0xff0000) >> 16) * SHADE_FACTOR), 0);
    int g = Math.max((int)(((rgb & 0xff00) >> 8) * SHADE_FACTOR), 0);
    int b = Math.max((int)((rgb & 0xff) * SHADE_FACTOR), 0);
    return alpha | ( ((r << 16) | (g << 8) | b) & 0x00ffffff);
  }


  @Override
  public int getAlpha(int pixel) {
    // The per-channel getters use the raw delegate values and ignore the adjustments and shade
    // ranges. Only the transparent pixel is forced to 0.
    if (pixel == transparentPixel)
      return 0;
    return delegateModel.getAlpha(pixel);
  }

  @Override
  public int getBlue(int pixel) {
    if (pixel == transparentPixel)
      return 0;
    return delegateModel.getBlue(pixel);
  }

  @Override
  public int getGreen(int pixel) {
    if (pixel == transparentPixel)
      return 0;
    return delegateModel.getGreen(pixel);
  }

  @Override
  public int getRed(int pixel) {
    if (pixel == transparentPixel)
      return 0;
    return delegateModel.getRed(pixel);
  }

  /**
   * Reads the specific color model.
   * @throws IlvReadFileException 
   */
  public static ColorModel readColorModel(IlvInputStream istr)
                        throws IlvReadFileException {
    // Mirrors writeColorModel. OTHER_TYPE and unknown codes give null, and the stream constructor
    // then fails when it asks that null model for its pixel size.
    int type = istr.readInt(COLOR_MODEL_TYPE_KEY);
    if (type == INDEX_TYPE) {
      Color[] colors = istr.readColorArray(COLOR_ARRAY_KEY);
      byte[] r = new byte[colors.length];
      byte[] g = new byte[colors.length];
      byte[] b = new byte[colors.length];
      byte[] a = new byte[colors.length];
      for (int i = 0; i < colors.length; i++) {
        r[i] = (byte)colors[i].getRed();
        g[i] = (byte)colors[i].getGreen();
        b[i] = (byte)colors[i].getBlue();
        a[i] = (byte)colors[i].getAlpha();
      }
      // Always built with 8 bits per pixel, whatever the original model used.
      return new IndexColorModel(8, colors.length, r, g, b, a);
    }
    else if (type == DIRECT_TYPE) {
      // The five values use the type key with suffixes 1 to 5, in the order writeColorModel writes
      // them.
      int pixelBits = istr.readInt(COLOR_MODEL_TYPE_KEY + "1");
      int rmask = istr.readInt(COLOR_MODEL_TYPE_KEY + "2");
      int gmask = istr.readInt(COLOR_MODEL_TYPE_KEY + "3");
      int bmask = istr.readInt(COLOR_MODEL_TYPE_KEY + "4");
      int amask = istr.readInt(COLOR_MODEL_TYPE_KEY + "5");
      return new DirectColorModel(pixelBits, rmask, gmask, bmask, amask);
    }
    else if (type == PERSISTENT_TYPE) {
      return (ColorModel)istr.readPersistentObject(PERSISTENT_COLOR_MODEL_KEY);
    }
    else {
      return null;
    }

  }

  /**
   * Reads the color model and its adjustments from the specified stream.
   */
  public IlvAdjustableDelegateColorModel(IlvInputStream istr)
                      throws IlvReadFileException {
    // Read order must match write().
    this(readColorModel(istr));

    setBrightness(istr.readDouble(BRIGHTNESS_KEY));
    setSaturation(istr.readDouble(SATURATION_KEY));
    setTransparentPixel(istr.readInt(TRANSPARENT_PIXEL_KEY));
    try {
      setContrast(istr.readDouble(CONTRAST_KEY));
    } catch (IlvFieldNotFoundException e) {
      // older files: contrast 1
    }
  }
  
  @Override
  public void write(IlvOutputStream ostr) throws IOException {
    writeColorModel(delegateModel, ostr);
    ostr.write(BRIGHTNESS_KEY, getBrightness());
    ostr.write(SATURATION_KEY, getSaturation());
    ostr.write(TRANSPARENT_PIXEL_KEY, getTransparentPixel());
    ostr.write(CONTRAST_KEY, getContrast());
  }
  
  /**
  * Writes the underlying color model to the specified
  * output stream. Only index, direct and persistent color
  * models are written in full.
  *
  * @param colorModel The color model to write.   
  *
  */
  public static void writeColorModel(ColorModel colorModel,
                                     IlvOutputStream ostr)
                                     throws IOException {
    if (colorModel instanceof IndexColorModel) {
      ostr.write(COLOR_MODEL_TYPE_KEY, INDEX_TYPE);
      IndexColorModel cm = (IndexColorModel) colorModel;
      Color[] colors = new Color[cm.getMapSize()];
      byte[] r = new byte[colors.length];
      byte[] g = new byte[colors.length];
      byte[] b = new byte[colors.length];
      byte[] a = new byte[colors.length];
      cm.getReds(r);
      cm.getGreens(g);
      cm.getBlues(b);
      cm.getAlphas(a);
      for (int i=0; i< colors.length; i++) {
        // The masks undo Java's signed bytes, so byte -1 becomes 255.
        colors[i] = new Color(r[i] & 0xff,
                              g[i] & 0xff,
                              b[i] & 0xff,
                              a[i] & 0xff);
      }
      ostr.write(COLOR_ARRAY_KEY, colors);
    }
    else if (colorModel instanceof DirectColorModel) {
      ostr.write(COLOR_MODEL_TYPE_KEY, DIRECT_TYPE);
      DirectColorModel cm = (DirectColorModel) colorModel;
      ostr.write(COLOR_MODEL_TYPE_KEY + "1", cm.getPixelSize());
      ostr.write(COLOR_MODEL_TYPE_KEY + "2", cm.getRedMask());
      ostr.write(COLOR_MODEL_TYPE_KEY + "3", cm.getGreenMask());
      ostr.write(COLOR_MODEL_TYPE_KEY + "4", cm.getBlueMask());
      ostr.write(COLOR_MODEL_TYPE_KEY + "5", cm.getAlphaMask());
    }
    else if (colorModel instanceof IlvPersistentObject) {
      ostr.write(COLOR_MODEL_TYPE_KEY, PERSISTENT_TYPE);
      ostr.write(PERSISTENT_COLOR_MODEL_KEY, (IlvPersistentObject)colorModel);
    }
    else {
      ostr.write(COLOR_MODEL_TYPE_KEY, OTHER_TYPE);
    }
  }

   /**
    * @return the delegate color model
    */
   public ColorModel getColorModel() {
    return delegateModel;
   }

  /**
   * A range of 0 turns shading off.
   */
  void setShadeRange(int range) {
    shadeRange = range;
  }
  

}
