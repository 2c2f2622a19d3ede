// Stands in for the sticker library's icon event: it gets each touch event (down, move, up)
// that began on the icon, with the selected sticker.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onEvent(StickerView view, TextSticker sticker, MotionEvent event);
}
