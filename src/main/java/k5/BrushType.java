package k5;

/** What MyDrawingView.createStyle returns and setStyle takes. */
public class BrushType {
    public enum BrushStyle {
        ERASER, SIMPLE, HIGHLIGHT, PENCIL_BITMAP, CRAYON_BITMAP, BRUSH_BITMAP,
        SHAPE_LINE, SHAPE_CIRCLE, SHAPE_RECTANGLE, SHAPE_ROUND_RECTANGLE, SHAPE_OVAL, SHAPE_ARROW
    }

    private static final float[] STAMP = {0, 0, 0, 1.2f, 1.6f, 2.2f};

    public final BrushStyle style;

    public BrushType(BrushStyle style) {
        this.style = style;
    }

    public boolean isShape() {
        // STAMP has one entry per non-shape style, so SHAPE_LINE and later count as shapes.
        // Reordering the enum changes this.
        return style.ordinal() >= STAMP.length;
    }

    /** Texture stamp size in stroke widths; 0 for untextured styles. */
    public float stampScale() {
        // PENCIL_BITMAP gives 1.2, CRAYON_BITMAP 1.6 and BRUSH_BITMAP 2.2.
        return isShape() ? 0 : STAMP[style.ordinal()];
    }
}
