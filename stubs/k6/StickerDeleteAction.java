// Stands in for the sticker library's delete action: a tap on the icon removes the sticker.
package k6;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;

public class StickerDeleteAction implements StickerIconEvent {
    @Override
    public void onEvent(StickerView view, TextSticker sticker, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            view.remove(sticker);
        }
    }
}
