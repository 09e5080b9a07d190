package ilog.views.maps.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.io.IOException;

/**
 * A label anchored to a reference: a graphic (the labelled object) and a reference point. It
 * draws its {@link IlvMapLabel}, which a labeler can move away from the reference point with
 * {@link #setLabelOffset}.
 */
public class IlvAnchoredLabel extends IlvGraphic {

    private final IlvMapLabel label;
    private final IlvGraphic reference;
    private final IlvPoint referencePoint;

    /**
     * Creates an anchored label.
     * @param label The label; it must not belong to another anchored label.
     * @param reference The labelled graphic, or null.
     * @param referencePoint The point the label refers to, copied.
     */
    public IlvAnchoredLabel(IlvMapLabel label, IlvGraphic reference, IlvPoint referencePoint) {
        this.label = label;
        this.reference = reference;
        this.referencePoint = new IlvPoint(referencePoint);
        label.anchoredLabel = this;
    }

    /**
     * Reads an anchored label written by {@link #write}, with its label (and the label's style).
     */
    public IlvAnchoredLabel(IlvInputStream stream) throws IlvReadFileException {
        super(stream);
        label = (IlvMapLabel) stream.readPersistentObject("label");
        reference = (IlvGraphic) stream.readPersistentObject("reference");
        referencePoint = stream.readPoint("referencePoint");
        label.anchoredLabel = this;
    }

    /** Writes the label, the labelled graphic and the reference point. */
    public void write(IlvOutputStream stream) throws IOException {
        super.write(stream);
        stream.write("label", label);
        stream.write("reference", reference);
        stream.write("referencePoint", referencePoint);
    }

    /**
     * Returns the anchored label holding <code>label</code>, or null.
     */
    public static IlvAnchoredLabel GetAnchoredLabel(IlvMapLabel label) {
        return label.anchoredLabel;
    }

    /** Returns the label. */
    public IlvMapLabel getLabel() {
        return label;
    }

    /** Returns the labelled graphic, or null. */
    public IlvGraphic getReference() {
        return reference;
    }

    /** Returns a copy of the reference point. */
    public IlvPoint getReferencePoint() {
        return new IlvPoint(referencePoint);
    }

    /**
     * Moves the label by an offset from its attached place, in view pixels.
     */
    public void setLabelOffset(float dx, float dy) {
        label.setOffset(dx, dy);
    }

    /** {@inheritDoc} */
    public IlvGraphic copy() {
        return new IlvAnchoredLabel(new IlvMapLabel(label), reference, referencePoint);
    }

    /** Returns the bounding box of the label. */
    public IlvRect boundingBox(IlvTransformer t) {
        return label.boundingBox(t);
    }

    /** Draws the label. */
    public void draw(Graphics dst, IlvTransformer t) {
        label.draw(dst, t);
    }

    /** Moves the label and the reference point. */
    public void applyTransform(IlvTransformer t) {
        label.applyTransform(t);
        t.apply(referencePoint);
    }
}
