package k6;

import android.graphics.drawable.Drawable;

public class StickerIcon {
    public StickerIcon(Drawable drawable, int corner) { }
    public void setIconEvent(StickerIconEvent event) { }
}
