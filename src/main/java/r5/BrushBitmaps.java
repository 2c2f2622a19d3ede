package r5;

import android.content.Context;
import android.graphics.Bitmap;

public class BrushBitmaps {
    public static Bitmap[] loadBitmaps(Context context, int set) { return null; }
    public static void clearCache() { }
}
