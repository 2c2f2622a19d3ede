package com.jallavo.screendraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.xiaopo.flying.sticker.StickerView;

import k5.BrushType;

public class MyDrawingView extends View {
    public MyDrawingView(Context context, AttributeSet attrs) { super(context, attrs); }
    public BrushType createStyle(BrushType.BrushStyle style) { return new BrushType(style); }
    public void setStyle(BrushType type) { }
    public void setBrushData(Bitmap[] bitmaps) { }
    public void setStrokeWidth(float width) { }
    public void setPaintColor(int color) { }
    public int getPaintColor() { return 0; }
    public void setColorfulMode(boolean colorful) { }
    public boolean getColorfulMode() { return false; }
    public void setOpacity(int opacity) { }
    public void undo() { }
    public void redo() { }
    public void clearDrawing() { }
    public void commitSticker(StickerView stickerView) { }
}
