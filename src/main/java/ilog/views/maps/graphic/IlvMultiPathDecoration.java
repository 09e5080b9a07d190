package ilog.views.maps.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvPersistentObject;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.IOException;
import java.util.Arrays;

/**
 * This class represents a compound path decoration that draws into one paint
 * pass a set of multiple path decorations.
 */
public class IlvMultiPathDecoration implements IlvPathDecoration, IlvPersistentObject {
	private IlvPathDecoration[] decorations;

	private boolean zoomable;

	private boolean clipped;

	/**
	 * Every field read that fails keeps its default: a count of 0 and false flags. A decoration
	 * that fails to read is left out.
	 */
	public IlvMultiPathDecoration(IlvInputStream stream) {
		int nbdecos = 0;
		try {
			nbdecos = stream.readInt("nbdecos");
		} catch (IlvReadFileException e) {
		}
		decorations = new IlvPathDecoration[nbdecos];
		int n = 0;
		for (int i = 0; i < nbdecos; i++) {
			try {
				if ((decorations[n] = (IlvPathDecoration) stream
						.readPersistentObject("decos" + i)) != null)
					n++;
			} catch (IlvReadFileException e) {
			}
		}
		decorations = Arrays.copyOf(decorations, n);
		try {
			zoomable = stream.readBoolean("zoomable");
		} catch (IlvReadFileException e) {
		}
		try {
			clipped = stream.readBoolean("clipped");
		} catch (IlvReadFileException e) {
		}
	}

	public void write(IlvOutputStream stream) throws IOException {
		stream.write("nbdecos", decorations.length);
		// Non-persistent decorations are skipped, but the count still includes them; the reader
		// leaves out the indexes that were not written.
		for (int i = 0; i < decorations.length; i++) {
			if (decorations[i] instanceof IlvPersistentObject) {
				stream.write("decos" + i,(IlvPersistentObject)decorations[i]);
			}
		}
		stream.write("zoomable", zoomable);
		stream.write("clipped", clipped);
	}

	public IlvMultiPathDecoration(IlvPathDecoration[] decos) {
		decorations = new IlvPathDecoration[decos.length];
		boolean z = false;
		boolean c = false;
		for (int i = 0; i < decos.length; i++) {
			IlvPathDecoration deco = decos[i];
			// Propagate
			z = !(!z && deco.isZoomable());
			// Clipped only when every decoration is a clipped one.
			c = (i == 0 || c) && (deco instanceof IlvClippedPathDecoration);
			decorations[i] = deco;
		}
		zoomable = !z;
		this.clipped = c;
	}

	/*
	 * @see ilog.views.maps.graphic.IlvPathDecoration#draw(java.awt.Graphics2D,
	 *      java.awt.Shape, ilog.views.IlvTransformer)
	 */
	public void draw(Graphics2D g, Shape shape, IlvTransformer transformer) {
		IlvPathDecoration[] td = decorations;
		int n = td.length;
		// When clipped, every entry is cast to IlvClippedPathDecoration.
		if (clipped) {
			for (int i = 0; i < n; i++) {
				IlvClippedPathDecoration.drawClipped((IlvClippedPathDecoration) td[i],
						g, shape, transformer);

			}
		} else {
			for (int i = 0; i < n; i++) {
				td[i].draw(g, shape, transformer);
			}
		}
	}

	/*
	 * @see ilog.views.maps.graphic.IlvPathDecoration#boundingBox(java.awt.Shape,
	 *      ilog.views.IlvRect, ilog.views.IlvTransformer)
	 */
	public IlvRect boundingBox(Shape shape, IlvRect bbox,
			IlvTransformer transformer) {
		IlvRect first = new IlvRect();
		// Needs at least one decoration. The result is the union of all decoration boxes; the bbox
		// argument is not filled.
		IlvRect tbbox = decorations[0].boundingBox(shape, first, transformer);
		for (int i = 1; i < decorations.length; i++) {
			IlvRect b = new IlvRect();
			tbbox.add(decorations[i].boundingBox(shape, b, transformer));
		}
		return tbbox;
	}

	/*
	 * @see ilog.views.maps.graphic.IlvPathDecoration#isZoomable()
	 */
	public boolean isZoomable() {
		return zoomable;
	}

	/*
	 * @see ilog.views.maps.graphic.IlvPathDecoration#equivalentWidth(ilog.views.IlvTransformer)
	 */
	public float equivalentWidth(IlvTransformer transformer) {
		// Reports the widest decoration, and needs at least one entry.
		float ew = decorations[0].equivalentWidth(transformer);
		for (int i = 1; i < decorations.length; i++) {
			float w2 = decorations[i].equivalentWidth(transformer);
			if (w2 > ew) {
				ew = w2;
			}
		}
		return ew;
	}
}
