package r5;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The brush keys of the "QuickDrawOnScreen" prefs that FloatingService reads back.
 */
public class BrushPrefs {
    /** One stroke width key per brush number 0 to 17. */
    public static final String[] KEYS = new String[18];

    static {
        for (int i = 0; i < KEYS.length; i++) {
            KEYS[i] = "BRUSH_SIZE_" + i;
        }
    }

    /**
     * PREV_BRUSH keeps the last brush that was not the eraser (brush 0), which is what a start
     * restores in place of the eraser.
     */
    public static void save(Context context, int brush, float width, boolean colorful, int color) {
        SharedPreferences.Editor editor = context.getSharedPreferences("QuickDrawOnScreen", Context.MODE_PRIVATE).edit();
        editor.putInt("CURRENT_BRUSH", brush);
        if (brush != 0) {
            editor.putInt("PREV_BRUSH", brush);
        }
        // brush must be 0 to 17, or the KEYS lookup throws.
        editor.putFloat(KEYS[brush], width);
        editor.putBoolean("COLORFUL_MODE", colorful);
        editor.putInt("CURRENT_COLOR_F", color);
        // apply writes in the background and does not report failure.
        editor.apply();
    }
}
