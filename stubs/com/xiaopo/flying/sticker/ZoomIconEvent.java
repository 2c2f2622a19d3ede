// Stands in for the sticker library's ZoomIconEvent: dragging the icon scales the sticker
// about its centre, so that its corner follows the finger.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onEvent(StickerView view, TextSticker sticker, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return;
        }
        float[] p = {sticker.getWidth() / 2f, sticker.getHeight() / 2f, sticker.getWidth(), sticker.getHeight()};
        sticker.matrix.mapPoints(p);
        float from = (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
        float to = Math.max(8, (float) Math.hypot(event.getX() - p[0], event.getY() - p[1]));
        // Scales only; the library's icon also rotates.
        sticker.matrix.postScale(to / from, to / from, p[0], p[1]);
    }
}
