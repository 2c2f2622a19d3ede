/*
 * Robolectric tests of the brush dialog opened from the floating panel's draw button. They check
 * which brush and colour buttons show as pressed, the size label, and what the dialog reads from
 * and saves to shared preferences on open, close or cancel. Each test starts the service through
 * ServiceHost and then works on the latest dialog shown.
 */
package com.jallavo.screendraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import r5.BrushPrefs;

@RunWith(RobolectricTestRunner.class)
public class BrushDialogTest {
    /**
     * The preferences file the dialog reads and writes; tests seed it before open() and read it
     * back after the dialog closes.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("QuickDrawOnScreen", Context.MODE_PRIVATE);
    private FloatingService service;
    private Dialog dialog;

    private void open() {
        service = ServiceHost.start().get();
        service.floatingHead.findViewById(R.id.draw_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * A button counts as pressed when its drawable was created from the given resource id, for
     * example brush_pressed rather than brush.
     */
    private boolean pressed(int id, int drawable) {
        return shadowOf(((ImageButton) dialog.findViewById(id)).getDrawable()).getCreatedFromResId() == drawable;
    }

    private String size() {
        return ((TextView) dialog.findViewById(R.id.tvSize)).getText().toString();
    }

    @Test
    public void opensWithSavedStateAndEraserGivesWayAtStart() {
        // Current brush 0 with previous brush 14 makes the dialog switch to 14 at open; 14's
        // stored size of 4.5 is shown as 45, ten times the stored value.
        prefs.edit().putInt("CURRENT_BRUSH", 0).putInt("PREV_BRUSH", 14).putFloat(BrushPrefs.KEYS[14], 4.5f)
                .putInt("CURRENT_COLOR_F", 0xff123456).apply();
        open();
        assertEquals(14, prefs.getInt("CURRENT_BRUSH", -1));
        assertTrue(pressed(R.id.btn14, R.drawable.brush_pressed));
        assertTrue(pressed(R.id.btn0, R.drawable.brush));
        assertEquals("Size: 45", size());
        assertTrue(pressed(R.id.imgColorPicker, R.drawable.color_pressed_material));
        assertEquals(0xff123456, ((ColorDrawable) dialog.findViewById(R.id.imgColorPicker).getBackground()).getColor());
        assertEquals(0xff123456, service.drawingView.getPaintColor());
    }

    @Test
    public void eachBrushKeepsItsSizeClampedAndCloseSaves() {
        open();
        // With empty preferences brush 1 starts selected at shown size 20, so one plus gives 21;
        // brush 12 then shows its own size, 20.
        click(R.id.ibPlusSize);
        assertEquals("Size: 21", size());
        click(R.id.btn12);
        assertEquals("Size: 20", size());
        // 85 steps up from 20 would reach 105, but the size stops at 100, which is later stored as
        // 10.0.
        for (int i = 0; i < 85; i++) {
            click(R.id.ibPlusSize);
        }
        assertEquals("Size: 100", size());
        click(R.id.btn1);
        assertEquals("Size: 21", size());
        // 25 steps down from 21 would give -4; the size stops at 1, which is stored as 0.1.
        for (int i = 0; i < 25; i++) {
            click(R.id.ibMinusSize);
        }
        assertEquals("Size: 1", size());
        click(R.id.close_icon_button);
        assertFalse(dialog.isShowing());
        assertEquals(1, prefs.getInt("CURRENT_BRUSH", -1));
        assertEquals(10f, prefs.getFloat(BrushPrefs.KEYS[12], 0), 0);
        assertEquals(0.1f, prefs.getFloat(BrushPrefs.KEYS[1], 0), 0.001);
    }

    @Test
    public void restrictedBrushAsksForPermissionUntilGranted() {
        // Without overlay permission, brush 2 opens another dialog instead of being selected, and
        // brush 1 stays pressed.
        ShadowSettings.setCanDrawOverlays(false);
        open();
        click(R.id.btn2);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(pressed(R.id.btn1, R.drawable.brush_pressed));
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.btn2);
        assertTrue(pressed(R.id.btn2, R.drawable.brush_pressed));
        assertTrue(pressed(R.id.btn1, R.drawable.brush));
    }

    @Test
    public void swatchColorfulAndPickerColoursAreSavedOnCancel() {
        open();
        click(R.id.ff0000ff);
        assertEquals(0xff0000ff, service.drawingView.getPaintColor());
        click(R.id.ibColorfulMode);
        assertTrue(service.drawingView.getColorfulMode());
        click(R.id.btnColorPicker);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(service.drawingView.getColorfulMode());
        assertTrue(pressed(R.id.imgColorPicker, R.drawable.color_pressed_material));
        assertTrue(pressed(R.id.ibColorfulMode, R.drawable.color_material));
        click(R.id.btn3);
        assertFalse(service.drawingView.getColorfulMode());
        // Cancel saves just as close does; the looper must run because a dialog delivers its
        // cancel and dismiss callbacks as posted messages.
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(3, prefs.getInt("CURRENT_BRUSH", -1));
        assertFalse(prefs.getBoolean("COLORFUL_MODE", true));
        // The saved colour is still the swatch's, so accepting the picker here left the paint
        // colour as it was.
        assertEquals(0xff0000ff, prefs.getInt("CURRENT_COLOR_F", 0));
    }
}
