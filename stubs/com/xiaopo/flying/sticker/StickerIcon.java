// Stands in for the sticker library's StickerIcon: a drawable at one corner of the selected sticker.
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

public class StickerIcon {
    public final Drawable drawable;
    /** 0 top left, 1 top right, 2 bottom left, 3 bottom right. */
    public final int corner;
    public StickerIconEvent event;

    public StickerIcon(Drawable drawable, int corner) {
        this.drawable = drawable;
        this.corner = corner;
    }

    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }
}
