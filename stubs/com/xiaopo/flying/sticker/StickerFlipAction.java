// Stands in for the sticker library's flip action: a tap on the icon mirrors the sticker.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class StickerFlipAction implements StickerIconEvent {
    @Override
    public void onEvent(StickerView view, TextSticker sticker, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            sticker.matrix.preScale(-1, 1, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        }
    }
}
