// Stands in for the sticker library's icon event: it gets each touch event (down, move, up)
// that began on the icon, with the selected sticker.
package k6;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public interface StickerIconEvent {
    void onEvent(StickerView view, TextSticker sticker, MotionEvent event);
}
