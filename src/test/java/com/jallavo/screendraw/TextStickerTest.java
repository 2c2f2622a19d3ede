/*
 * Robolectric tests of text stickers. The text dialog places a sticker on the sticker layer, where
 * it can be dragged, flipped, scaled, deleted, cancelled or committed to the canvas. Native
 * graphics lets box() read real pixels, so the checks compare drawn regions rather than object
 * state.
 */
package com.jallavo.screendraw;

import static org.junit.Assert.*;

import android.app.*;
import android.graphics.*;
import android.view.*;
import android.widget.*;

import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TextStickerTest {
    private final FloatingService service = ServiceHost.start().get();
    private final View layer = ServiceHost.windows().get(1); // after the canvas
    private final StickerView stickerView = layer.findViewById(R.id.stickerView);

    /**
     * fontShown is the spinner position the dialog must open with, because the dialog keeps the
     * last font; the red swatch is clicked before the font is set.
     */
    void addText(int fontShown, int font, String text) { // font 4 also picks red
        service.floatingHead.findViewById(R.id.text_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner fonts = dialog.findViewById(R.id.spinner_text_style);
        assertEquals(fontShown, fonts.getSelectedItemPosition());
        if (font == 4) dialog.findViewById(R.id.ffff0000).performClick();
        fonts.setSelection(font);
        dialog.<EditText>findViewById(R.id.et_view).setText(text);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /** Bounds of v's pixels of colour c (any for 0). */
    Rect box(View v, int c) {
        int w = v.getWidth(), h = v.getHeight(), px[] = new int[w * h];
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        b.getPixels(px, 0, w, 0, 0, w, h);
        Rect r = new Rect();
        for (int i = 0; i < w * h; i++) {
            // The pixel at index i lies at column i % w and row i / w and widens r by one unit
            // square; r stays empty when nothing matches, and c = 0 cannot search for transparent
            // pixels.
            if (c == 0 ? px[i] != 0 : px[i] == c) r.union(i % w, i / w, i % w + 1, i / w + 1);
        }
        return r;
    }

    void drag(int x, int y, int dx, int dy) {
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            boolean down = a == MotionEvent.ACTION_DOWN;
            // A single move carries the whole offset, so the sticker moves by (dx, dy) in one
            // step.
            stickerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, down ? x : x + dx, down ? y : y + dy, 0));
        }
    }

    @Test
    public void textDialogToCanvas() {
        View canvas = service.drawingView;
        addText(0, 0, " ");
        // Text of only a space adds no sticker and leaves the layer hidden.
        assertTrue(!layer.isShown() && box(stickerView, 0).isEmpty());
        addText(0, 4, "Hi ");
        Rect r = box(stickerView, Color.RED);
        assertEquals(stickerView.getWidth() / 2, r.centerX(), 3);
        layer.findViewById(R.id.tvCancel).performClick();
        assertTrue(!layer.isShown() && box(canvas, 0).isEmpty());
        addText(4, 0, "Hi");
        Rect text = box(stickerView, Color.RED);
        // The spinner reopened on font 4; font 0 with one character fewer draws a box of another
        // width, still in red.
        assertNotEquals(r.width(), text.width());
        layer.findViewById(R.id.tvDone).performClick();
        assertEquals(text, box(canvas, Color.RED));
        // Grown by 2 px on each side, the red box must hold every painted pixel on the canvas.
        text.inset(-2, -2);
        assertTrue(text.contains(box(canvas, 0)) && box(stickerView, 0).isEmpty());
        service.floatingHead.findViewById(R.id.undo_btn).performClick();
        assertTrue(box(canvas, 0).isEmpty());
    }

    @Test
    public void iconsAndDrag() {
        addText(0, 0, "L");
        Rect all = box(stickerView, 0);
        drag(all.centerX(), all.centerY(), 30, 20);
        all.offset(30, 20);
        assertEquals(all, box(stickerView, 0));
        Rect text = box(stickerView, Color.BLACK);
        // Tapping just inside the top right corner hits the icon there and changes the text
        // pixels; dragging the bottom right corner outward scales the sticker by more than the
        // drag.
        drag(all.right - 2, all.top + 1, 0, 0);
        assertNotEquals(text, box(stickerView, Color.BLACK));
        drag(all.right - 2, all.bottom - 2, 20, 20);
        assertTrue(box(stickerView, 0).width() > all.width() + 20);
        // Constrained, a far drag to the left stops with the drawn box at the view's left edge;
        // the top left icon then deletes the sticker.
        drag(all.centerX(), all.centerY(), -999, 0);
        all = box(stickerView, 0);
        assertTrue(all.left == 0 && all.right > 0);
        drag(1, all.top + 1, 0, 0);
        assertTrue(box(stickerView, 0).isEmpty());
    }
}
