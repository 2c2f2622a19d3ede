// Stands in for the sticker library's StickerView: a layer of stickers to drag, flip, scale and delete.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {
    private final List<TextSticker> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint();
    private final float iconRadius;
    private List<StickerIcon> icons = new ArrayList<>();
    private TextSticker current;
    private StickerIcon activeIcon;
    private boolean locked;
    private boolean constrained;
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconRadius = 14 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(Color.GRAY);
    }

    /** Adds the sticker in the middle of the view and selects it. */
    public void addSticker(TextSticker sticker) {
        // Unlike the library, which also scales a new sticker so it fills half the view in its
        // tighter dimension, this stub only centres it.
        sticker.matrix.setTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    /** Removes every sticker. */
    public void removeAllStickers() {
        stickers.clear();
        current = null;
        invalidate();
    }

    public void remove(TextSticker sticker) {
        // Unlike the library, whose remove also redraws the view and reports whether the sticker
        // was there, this stub neither invalidates nor returns a result.
        stickers.remove(sticker);
        if (current == sticker) {
            current = null;
        }
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons = icons;
    }

    /** A locked view ignores touches and draws no frame or icons. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (TextSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || current == null) {
            return;
        }
        RectF b = bounds(current);
        canvas.drawRect(b, framePaint);
        for (StickerIcon icon : icons) {
            float[] c = iconCentre(b, icon);
            icon.drawable.setBounds((int) (c[0] - iconRadius), (int) (c[1] - iconRadius),
                    (int) (c[0] + iconRadius), (int) (c[1] + iconRadius));
            icon.drawable.draw(canvas);
        }
    }

    /**
     * A touch that starts on an icon of the selected sticker goes to the icon's event; one that
     * starts on a sticker selects and drags it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            activeIcon = current == null ? null : iconAt(bounds(current), x, y);
            if (activeIcon == null) {
                current = stickerAt(x, y);
            }
        } else if (action == MotionEvent.ACTION_MOVE && activeIcon == null && current != null) {
            current.matrix.postTranslate(x - lastX, y - lastY);
        }
        if (activeIcon != null && current != null) {
            activeIcon.event.onEvent(this, current, event);
        }
        if (action == MotionEvent.ACTION_UP) {
            activeIcon = null;
        }
        if (constrained && current != null) {
            RectF b = bounds(current);
            current.matrix.postTranslate(Math.max(-b.left, Math.min(0, getWidth() - b.right)),
                    Math.max(-b.top, Math.min(0, getHeight() - b.bottom)));
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private static RectF bounds(TextSticker sticker) {
        RectF r = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());
        sticker.matrix.mapRect(r);
        return r;
    }

    private static float[] iconCentre(RectF b, StickerIcon icon) {
        return new float[]{icon.corner % 2 == 0 ? b.left : b.right, icon.corner < 2 ? b.top : b.bottom};
    }

    private StickerIcon iconAt(RectF b, float x, float y) {
        for (StickerIcon icon : icons) {
            float[] c = iconCentre(b, icon);
            if (Math.abs(x - c[0]) <= iconRadius && Math.abs(y - c[1]) <= iconRadius) {
                return icon;
            }
        }
        return null;
    }

    private TextSticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (bounds(stickers.get(i)).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }
}
