package k5;

public class BrushType {
    public enum BrushStyle {
        ERASER, SIMPLE, HIGHLIGHT, PENCIL_BITMAP, CRAYON_BITMAP, BRUSH_BITMAP,
        SHAPE_LINE, SHAPE_CIRCLE, SHAPE_RECTANGLE, SHAPE_ROUND_RECTANGLE, SHAPE_OVAL, SHAPE_ARROW
    }

    public final BrushStyle style;

    public BrushType(BrushStyle style) {
        this.style = style;
    }
}
