/*
 * Robolectric tests of the floating head icon, its panel and the trash target, driven by touches
 * on the icon window and by panel buttons. Positions are read from the WindowManager layout params
 * of the views that ServiceHost lists. The fields are built anew for each test, since JUnit
 * creates a new test instance for each method.
 */
package com.jallavo.screendraw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FloatingHeadTest {
    private final ServiceController<FloatingService> controller = ServiceHost.start();
    private final FloatingService service = controller.get();
    private final ImageView icon = window(0);

    /**
     * Counts i down as each ImageView window passes and returns the i-th one, or null when there
     * are fewer; 0 is the head icon and 1 the trash.
     */
    private static ImageView window(int i) {
        for (View v : ServiceHost.windows()) {
            if (v instanceof ImageView && i-- == 0) return (ImageView) v;
        }
        return null;
    }

    private static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static LayoutParams at(View v) {
        return (LayoutParams) v.getLayoutParams();
    }

    private void touch(int action, int x, int y) {
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Runs any work the touch posted, so its effects are in place before the assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tapTogglesPanel() {
        touch(MotionEvent.ACTION_DOWN, 9, 9);
        touch(MotionEvent.ACTION_UP, 9, 9);
        assertEquals(View.VISIBLE, service.floatingHead.getVisibility());
        assertEquals(R.drawable.ic_arrow_up, res(icon));
        touch(MotionEvent.ACTION_DOWN, 9, 9);
        touch(MotionEvent.ACTION_UP, 9, 9);
        assertEquals(View.GONE, service.floatingHead.getVisibility());
        assertEquals(R.drawable.ic_arrow_down, res(icon));
    }

    @Test
    public void visibilityHidesAndRestores() {
        // This indexes all windows, not only ImageViews: window 1 is the sticker layer, made
        // visible here so there is something to hide.
        View stickers = ServiceHost.windows().get(1);
        stickers.setVisibility(View.VISIBLE);
        View button = service.floatingHead.findViewById(R.id.visibility_btn);
        button.performClick();
        // With GONE = 8, INVISIBLE = 4 and VISIBLE = 0, the AND equals 8 only when both views are
        // GONE; below, the OR is 0 only when both are VISIBLE.
        assertEquals(View.GONE, service.drawingView.getVisibility() & stickers.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, service.drawingView.getVisibility() | stickers.getVisibility());
    }

    @Test
    public void stopRemovesWindowsAndReceivers() {
        service.floatingHead.findViewById(R.id.stopservice_btn).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertTrue(ServiceHost.windows().isEmpty());
        assertTrue(shadowOf(service.getApplication()).getRegisteredReceivers().isEmpty());
        // LocalBroadcastManager keeps its receivers in a private map keyed by receiver; it is read
        // by reflection to confirm the service's screenshot receiver is gone.
        Map<?, ?> local = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(service), "mReceivers");
        assertFalse(local.containsKey(ReflectionHelpers.getField(service, "screenshotEventReceiver")));
    }

    @Test
    public void releaseSnapsAndPanelFollows() {
        service.floatingHeadManager.setDragEnabled(true);
        touch(MotionEvent.ACTION_DOWN, 9, 9);
        touch(MotionEvent.ACTION_MOVE, 209, 109);
        touch(MotionEvent.ACTION_UP, 209, 109);
        // After a drag of 200 by 100, release puts the icon 5 px from the right edge of the 320 px
        // wide screen, and the panel below it.
        assertEquals(320 - icon.getWidth() - 5, at(icon).x);
        assertEquals(at(icon).x, service.floatingHeadParams.x);
        assertEquals(105 + icon.getHeight(), service.floatingHeadParams.y);
        // A configuration change lays the panel out again by another rule, which adds the icon's
        // padding and a 40 px gap.
        service.onConfigurationChanged(service.getResources().getConfiguration());
        assertEquals(at(icon).x + icon.getPaddingLeft(), service.floatingHeadParams.x);
        assertEquals(at(icon).y + icon.getHeight() + icon.getPaddingBottom() + 40, service.floatingHeadParams.y);
    }

    @Test
    public void dropOnTrashStopsService() {
        service.floatingHeadManager.setDragEnabled(true);
        // After this 20 px move, window 1 is the trash in its resting drawable.
        touch(MotionEvent.ACTION_DOWN, 0, -20);
        touch(MotionEvent.ACTION_MOVE, 0, 0);
        ImageView trash = window(1);
        assertEquals(R.drawable.ic_trash_fixed, res(trash));
        // the icon's centre over the trash
        int x = at(trash).x - at(icon).x, y = at(trash).y - at(icon).y;
        touch(MotionEvent.ACTION_MOVE, x, y);
        assertEquals(R.drawable.ic_trash_action, res(trash));
        touch(MotionEvent.ACTION_UP, x, y);
        assertNull(window(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
