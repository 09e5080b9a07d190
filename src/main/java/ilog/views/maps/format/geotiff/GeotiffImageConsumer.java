/*
 * Gathers the pixels an image producer delivers into one whole-image buffer and holds them back
 * until the image is reported finished. setDimensions must come before any setPixels call, because
 * each buffer is sized width*height when it is first created. Byte pixels under an IndexColorModel
 * are kept as raw indices, and that model is remembered for getColorModel. Every other pixel is
 * turned into an RGB int. Once imageComplete marks the image done, all further calls are ignored
 * and the getters return the filled buffers.
 */
package ilog.views.maps.format.geotiff;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

class GeotiffImageConsumer
implements ImageConsumer
{
	/**
	 * Only set by byte setPixels when an IndexColorModel arrives; setColorModel leaves it
	 * unchanged.
	 */
	ColorModel colorModel;

	private boolean done = false;

	private int[] intPixels = null;

	private byte[] bytePixels = null;

	private int width = -1;

	private int height = -1;

	public ColorModel getColorModel(){
		// With no index model seen, it falls back to 24-bit RGB with no alpha, matching the ints
		// written by getRGB.
		if (colorModel == null)
			colorModel = new DirectColorModel(24, 0x00ff0000, 0x0000ff00, 0x000000ff, 0);
		return colorModel;
	}

	public void setDimensions(int width, int height){
		if (done)
			return;
		if (width != this.width || height != this.height){
			this.width = width;
			this.height = height;
		}
	}

	public int[] getIntPixels(){
		// Returns null until imageComplete reports a finished frame, so callers cannot read a
		// half-filled image.
		return done ? intPixels : null;
	}

	public byte[] getBytePixels(){
		return done ? bytePixels : null;
	}

	public void setProperties(Hashtable props){
	}

	public void setColorModel(ColorModel model){
	}

	public void setHints(int hintflags){
	}

	public void setPixels(
			int x, int y, int w, int h,
			ColorModel model, byte pixels[], int off, int scansize){
		if (done)
			return;

		// The buffer choice is made once: if an int buffer already exists, later byte pixels are
		// converted to RGB ints, even under an index model.
		if (model instanceof IndexColorModel){
			if (bytePixels == null)
				bytePixels = new byte[width * height];
			colorModel = model;
		}else{
			if (intPixels == null)
				intPixels = new int[width * height];
		}

		for (int i = y; i < y + h; i++){
			for (int j = x; j < x + w; j++){
				int pos = i * width + j;

				int intval = 0;
				byte byteval = 0;

				// Index into the producer's block: off=0, scansize=10, x=2, y=3 and pixel (i=4,
				// j=5) give 10*1+3 = 13, stored at 4*width+5.
				int pos0 = off + scansize * (i - y) + (j - x);

				if (intPixels != null){
					byteval = pixels[pos0];
					intval = model.getRGB(byteval & 0xff);
					intPixels[pos] = intval;
				}
				else
					bytePixels[pos] = pixels[pos0];
			}
		}
	}

	public void setPixels(
			int x, int y, int w, int h,
			ColorModel model, int pixels[], int off, int scansize){

		if (done)
			return;

		if (intPixels == null)
			intPixels = new int[width * height];

		for (int i = y; i < y + h; i++){
			for (int j = x; j < x + w; j++){
				int pos = i * width + j;

				int intval = 0;
				intval = pixels[off + scansize * (i - y) + (j - x)];
				intval = model.getRGB(intval);

				intPixels[pos] = intval;
			}
		}
	}

	public void imageComplete(int status){
		if (done)
			return;
		// Both static and single-frame completion freeze the consumer. IMAGEERROR leaves done
		// false, and any other status is ignored.
		if (status == ImageConsumer.STATICIMAGEDONE)
			done = true;
		if (status == ImageConsumer.SINGLEFRAMEDONE)
			done = true;
		if (status == ImageConsumer.IMAGEERROR)
			done = false;
	}

	public boolean isDone(){
		return done;
	}
}
