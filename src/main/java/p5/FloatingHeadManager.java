package p5;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import s5.OverlayHelper;

/**
 * Keeps the floating icon in its own overlay window, moves it by drag and drops it on a trash
 * target. The y of setPosition, getBottomOffset and the listener runs from the screen's bottom
 * to the icon's bottom edge.
 */
public class FloatingHeadManager {
    /** x, y: the icon's top-left corner, written back by attach; margin: how far past an edge. */
    public static class Params {
        public int x;
        public int y;
        public int margin;
    }

    private final FloatingHeadListener listener;
    private final WindowManager windowManager;
    /**
     * A touch must move farther than this before it counts as a drag.
     */
    private final int touchSlop;
    /** On release: 0 stays where dropped, 1 snaps to the nearer side edge, 2 left, 3 right. */
    private int anchor;
    private int trashIcon;
    private int trashActiveIcon;
    private boolean dragEnabled;
    private boolean panelShown;
    private View icon;
    private WindowManager.LayoutParams iconParams;
    private int margin;
    private float downX, downY;
    private int startX, startY;
    private boolean dragging;
    private ImageView trash;
    private final Rect trashRect = new Rect();

    public FloatingHeadManager(Context context, FloatingHeadListener listener) {
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void setTrashIcon(int resId) {
        trashIcon = resId;
    }

    public void setTrashActiveIcon(int resId) {
        trashActiveIcon = resId;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void attach(View view, Params params) {
        icon = view;
        margin = params.margin;
        // moveTo skips updateViewLayout while the icon has no parent, so it can run before
        // addView.
        iconParams = windowParams(OverlayHelper.OVERLAY_FLAGS);
        moveTo(params.x, params.y);
        // The clamped place is written back to the caller.
        params.x = iconParams.x;
        params.y = iconParams.y;
        icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touch(event);
                // Every event is consumed, so a tap's click is performed by touch itself.
                return true;
            }
        });
        windowManager.addView(icon, iconParams);
    }

    /** Moves the icon to x and to y from the bottom, then reports the place as a release does. */
    public void setPosition(int x, int y) {
        // This converts y from the bottom to the top edge: screen 2000, icon 100 and y 300 give
        // 1600.
        moveTo(x, screen().heightPixels - y - icon.getHeight());
        report();
    }

    public int getBottomOffset() {
        // The inverse of setPosition: a top of 1600 gives 300 again.
        return screen().heightPixels - iconParams.y - icon.getHeight();
    }

    public void setVisibility(int visibility) {
        icon.setVisibility(visibility);
    }

    public void show() {
        panelShown = true;
    }

    public void hide() {
        panelShown = false;
    }

    public String describe() {
        return "icon " + iconParams.x + "," + getBottomOffset() + " anchor " + anchor
                + (dragEnabled ? " drag" : " fixed") + (panelShown ? " panel shown" : " panel hidden")
                + (icon.getVisibility() == View.VISIBLE ? "" : " icon hidden");
    }

    public void destroy() {
        // The trash goes first. The icon is set to null, so a second destroy does nothing.
        removeTrash();
        if (icon != null) {
            windowManager.removeView(icon);
            icon = null;
        }
    }

    /** A touch without drag is a tap: it reports the place and performs the icon's click. */
    private void touch(MotionEvent event) {
        // On a down these use the previous down point; they are only read on move and up.
        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            startX = iconParams.x;
            startY = iconParams.y;
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // A drag starts only when dragging is enabled and the finger passes the slop.
            if (!dragging && dragEnabled && Math.hypot(dx, dy) > touchSlop) {
                dragging = true;
                showTrash();
            }
            if (dragging) {
                // The icon moves by the total offset from its start, so per-event rounding does
                // not add up.
                moveTo(startX + (int) dx, startY + (int) dy);
                trash.setImageResource(overTrash() ? trashActiveIcon : trashIcon);
            }
        } else if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            // Read before removeTrash, while the target is still in place.
            boolean drop = overTrash();
            removeTrash();
            if (drop) {
                // A drop on the trash neither snaps nor reports a place with false.
                listener.onTouchFinished(true, iconParams.x, getBottomOffset());
                listener.onRemoveRequested();
                return;
            }
            snap();
            report();
        } else if (action == MotionEvent.ACTION_UP) {
            report();
            icon.performClick();
        }
    }

    private WindowManager.LayoutParams windowParams(int flags) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, OverlayHelper.overlayType(), flags, PixelFormat.TRANSLUCENT);
        // With top-left gravity, x and y measure the window's top-left corner.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        return lp;
    }

    private DisplayMetrics screen() {
        DisplayMetrics dm = new DisplayMetrics();
        // Read anew on each call, so a rotation is picked up.
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /** Places the icon's top-left corner at x, y, kept within margin of the screen edges. */
    private void moveTo(int x, int y) {
        DisplayMetrics dm = screen();
        // Width 1080, icon 120 and margin 20 allow x from -20 to 980.
        iconParams.x = Math.max(-margin, Math.min(x, dm.widthPixels - icon.getWidth() + margin));
        iconParams.y = Math.max(-margin, Math.min(y, dm.heightPixels - icon.getHeight() + margin));
        if (icon.getParent() != null) {
            windowManager.updateViewLayout(icon, iconParams);
        }
    }

    private void snap() {
        int width = screen().widthPixels;
        int right = width - icon.getWidth() + margin;
        boolean toLeft = anchor == 2
                || anchor == 1 && iconParams.x + icon.getWidth() / 2 < width / 2;
        if (anchor != 0) {
            moveTo(toLeft ? -margin : right, iconParams.y);
        }
    }

    private void report() {
        listener.onTouchFinished(false, iconParams.x, getBottomOffset());
    }

    /** The trash target sits at the bottom centre while the icon is dragged. */
    private void showTrash() {
        trash = new ImageView(icon.getContext());
        trash.setImageResource(trashIcon);
        // Not touchable, so drag events keep going to the icon.
        WindowManager.LayoutParams lp = windowParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        int w = trash.getDrawable().getIntrinsicWidth(), h = trash.getDrawable().getIntrinsicHeight();
        DisplayMetrics dm = screen();
        lp.x = (dm.widthPixels - w) / 2;
        // One trash height is left between the target and the bottom edge.
        lp.y = dm.heightPixels - h * 2;
        // Uses the same top-left coordinates as iconParams.
        trashRect.set(lp.x, lp.y, lp.x + w, lp.y + h);
        windowManager.addView(trash, lp);
    }

    /** The icon is over the trash when its centre is inside the target. */
    private boolean overTrash() {
        return trashRect.contains(iconParams.x + icon.getWidth() / 2, iconParams.y + icon.getHeight() / 2);
    }

    private void removeTrash() {
        if (trash != null) {
            windowManager.removeView(trash);
            trash = null;
        }
    }
}
