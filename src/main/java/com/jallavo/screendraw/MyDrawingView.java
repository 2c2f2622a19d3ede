/*
 * Records finger strokes, shapes, clears and pasted sticker images as a list of steps and paints
 * them onto one flattened bitmap, done, which onDraw shows with the live stroke on top. A touch
 * sequence builds the current step, which copies the brush, width, colour, opacity, colourful mode
 * and textures set at touch-down. On lift, add paints it into done and appends it. undo and redo
 * move steps between the two lists, and render replays every remaining step from a blank bitmap,
 * because done keeps no per-step layers.
 */
package com.jallavo.screendraw;

import android.content.Context;
import android.graphics.*;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;

import k5.BrushType;

/** The canvas over other apps: undo redraws the steps left. */
public class MyDrawingView extends View {
    private final ArrayList<Step> steps = new ArrayList<>();
    /**
     * Steps taken off by undo, with the last one undone at the end; every add empties this list.
     */
    private final ArrayList<Step> undone = new ArrayList<>();
    private BrushType type = new BrushType(BrushType.BrushStyle.SIMPLE);
    private Bitmap[] brushData;
    private float width;
    private int color = Color.RED;
    private int opacity = 255;
    private boolean colorful;
    /**
     * The flattened picture of all steps; it stays 1 by 1 until onSizeChanged gives it the view's
     * size.
     */
    private Bitmap done = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    private Step current;

    public MyDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStrokeWidth(2);
    }

    public BrushType createStyle(BrushType.BrushStyle style) {
        return new BrushType(style);
    }

    public void setStyle(BrushType type) {
        this.type = type;
    }

    public void setBrushData(Bitmap[] bitmaps) {
        brushData = bitmaps;
    }

    /** The size bar's width (0.1 to 10); 2.0 is 8 dp. */
    public void setStrokeWidth(float width) {
        // Converts the bar value to pixels: 2.0 × 4 = 8 dp, which is 24 px at density 3. Only
        // strokes started afterwards use the new width.
        this.width = width * 4 * getResources().getDisplayMetrics().density;
    }

    public void setPaintColor(int color) {
        this.color = color;
    }

    public int getPaintColor() {
        return color;
    }

    public void setColorfulMode(boolean colorful) {
        this.colorful = colorful;
    }

    public boolean getColorfulMode() {
        return colorful;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void undo() {
        if (!steps.isEmpty()) {
            // done cannot lose a single step in place, so render wipes it and replays the steps
            // that remain.
            undone.add(steps.remove(steps.size() - 1));
            render();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            steps.add(undone.remove(undone.size() - 1));
            render();
        }
    }

    public void clearDrawing() {
        if (!steps.isEmpty()) {
            // A clear step wipes everything drawn before it yet can still be undone; nothing is
            // added while there are no steps.
            add(new Step(null));
        }
    }

    /** Both windows fill the screen. */
    public void commitSticker(StickerView stickerView) {
        Step step = new Step(null);
        step.image = Bitmap.createBitmap(done.getWidth(), done.getHeight(), Bitmap.Config.ARGB_8888);
        stickerView.draw(new Canvas(step.image));
        add(step);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // createBitmap rejects a zero size, hence the minimum of 1; render then replays the steps
        // at the new size.
        done = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        render();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The eraser in progress clears only this layer.
        int layer = canvas.saveLayer(null, null);
        canvas.drawBitmap(done, 0, 0, null);
        if (current != null) {
            draw(canvas, current);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The Step reads the view's brush settings now, so changing them mid-stroke does
                // not alter this stroke.
                current = new Step(new Paint(Paint.ANTI_ALIAS_FLAG));
                current.path.moveTo(x, y);
                // Both corners start at the touch-down point; left and top stay there while right
                // and bottom follow the finger, and shapes span that box.
                current.ends.set(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current == null) {
                    return true;
                }
                // Points batched since the last event are added first, so fast strokes keep their
                // shape.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    current.path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                invalidate();
            default:
                return true;
        }
        current.path.lineTo(x, y);
        current.ends.right = x;
        current.ends.bottom = y;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            add(current);
            current = null;
        }
        invalidate();
        return true;
    }

    private void add(Step step) {
        undone.clear();
        steps.add(step);
        draw(new Canvas(done), step);
        invalidate();
    }

    private void render() {
        done.eraseColor(Color.TRANSPARENT);
        for (Step step : steps) {
            draw(new Canvas(done), step);
        }
        invalidate();
    }

    private static int hue(float distance, int alpha) {
        // The hue advances half a degree per pixel of path and wraps every 720 px: 100 px gives
        // 50°, 800 px gives 40°.
        return Color.HSVToColor(alpha, new float[]{distance / 2 % 360, 1, 1});
    }

    private void draw(Canvas canvas, Step s) {
        Paint paint = s.paint;
        RectF e = s.ends;
        RectF r = new RectF(e);
        // Shapes use the sorted box, so a drag up or left still has a positive width and height.
        r.sort();
        // w, three stroke widths, is the round-rectangle corner radius, the extra arrow-head
        // length and three times the stamp base.
        float w = paint == null ? 0 : paint.getStrokeWidth() * 3;
        if (s.image != null) {
            canvas.drawBitmap(s.image, 0, 0, null);
        } else if (paint == null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else if (s.type.isShape()) {
            // From the touch-down point to the last.
            if (s.colorful) {
                paint.setShader(new SweepGradient(r.centerX(), r.centerY(), new int[]{Color.RED, Color.YELLOW,
                        Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
            }
            switch (s.type.style) {
                case SHAPE_CIRCLE:
                    // The circle passes through the box's corners: a 30 by 40 box gives radius 25.
                    canvas.drawCircle(r.centerX(), r.centerY(), (float) Math.hypot(r.width(), r.height()) / 2, paint);
                    break;
                case SHAPE_RECTANGLE:
                    canvas.drawRect(r, paint);
                    break;
                case SHAPE_ROUND_RECTANGLE:
                    canvas.drawRoundRect(r, w, w, paint);
                    break;
                case SHAPE_OVAL:
                    canvas.drawOval(r, paint);
                    break;
                case SHAPE_ARROW:
                    // a points from the last touch back to the first, so the two barbs at a ± 0.5
                    // radians open back along the shaft, each w + 20 px long. The arrow case falls
                    // through, so the line below draws the shaft.
                    double a = Math.atan2(e.top - e.bottom, e.left - e.right);
                    for (double d = -0.5; d < 1; d++) {
                        canvas.drawLine(e.right, e.bottom, e.right + (w + 20) * (float) Math.cos(a + d),
                                e.bottom + (w + 20) * (float) Math.sin(a + d), paint);
                    }
                default:
                    canvas.drawLine(e.left, e.top, e.right, e.bottom, paint);
            }
        } else if (s.stamps == null && !s.colorful) {
            canvas.drawPath(s.path, paint);
        } else {
            // Colourful pieces or texture stamps along the stroke.
            PathMeasure measure = new PathMeasure(s.path, false);
            // size is stroke width × stampScale, so a 16 px crayon stroke gives 25.6 px stamps
            // every 6.4 px; an untextured colourful stroke has size 0 and uses the 2 px minimum
            // gap.
            float size = w / 3 * s.type.stampScale();
            float gap = Math.max(2, size / 4);
            float[] at = {e.left, e.top};
            // The stamp tint is the brush colour made opaque; the paint's own alpha still fades
            // each stamp.
            int rgb = paint.getColor() | 0xff000000;
            for (int k = 0; k * gap <= measure.getLength(); k++) {
                float d = k * gap;
                Path piece = new Path();
                measure.getSegment(d, d + gap, piece, true);
                measure.getPosTan(d, at, null);
                if (s.stamps == null) {
                    paint.setColor(hue(d, paint.getAlpha()));
                    canvas.drawPath(piece, paint);
                    continue;
                }
                // SRC_IN keeps each stamp's shape and recolours it with the tint, or with the hue
                // at this distance. Stamp k uses texture k mod count.
                paint.setColorFilter(new PorterDuffColorFilter(s.colorful ? hue(d, 255) : rgb, PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(s.stamps[k % s.stamps.length], null, new RectF(at[0] - size / 2,
                        at[1] - size / 2, at[0] + size / 2, at[1] + size / 2), paint);
            }
        }
    }

    /** A stroke or shape, a clear (no paint) or an image. */
    private class Step {
        /**
         * type and colorful are read from the view when the step is created, before the
         * constructor body runs.
         */
        BrushType type = MyDrawingView.this.type;
        Paint paint;
        boolean colorful = MyDrawingView.this.colorful;
        Path path = new Path();
        RectF ends = new RectF();
        Bitmap[] stamps;
        Bitmap image;

        Step(Paint paint) {
            this.paint = paint;
            if (paint == null) {
                return;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(width);
            paint.setColor(color);
            // Opacity scales the colour's own alpha: an opaque colour at opacity 128 gives alpha
            // 128.
            paint.setAlpha(Color.alpha(color) * opacity / 255);
            if (type.style == BrushType.BrushStyle.ERASER) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setStrokeWidth(width * 2);
            } else if (type.style == BrushType.BrushStyle.HIGHLIGHT) {
                // A highlighter is a third as opaque and three times as wide: alpha 255 becomes
                // 85.
                paint.setAlpha(paint.getAlpha() / 3);
                paint.setStrokeWidth(width * 3);
            }
            // Only textured styles take the textures, and only when some are loaded; otherwise
            // stamps stays null and the stroke is drawn as a plain path.
            if (type.stampScale() > 0 && brushData != null && brushData.length > 0) {
                stamps = brushData;
            }
        }
    }
}
