// Stands in for the sticker library's delete action: a tap on the icon removes the sticker.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class StickerDeleteAction implements StickerIconEvent {
    @Override
    public void onEvent(StickerView view, TextSticker sticker, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            view.remove(sticker);
        }
    }
}
