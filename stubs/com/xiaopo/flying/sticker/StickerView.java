package com.xiaopo.flying.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

import k6.StickerIcon;
import k6.TextSticker;

public class StickerView extends FrameLayout {
    public StickerView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void a(TextSticker sticker) { }
    public void t() { }
    public void setIcons(List<StickerIcon> icons) { }
    public void setLocked(boolean locked) { }
    public void setConstrained(boolean constrained) { }
}
