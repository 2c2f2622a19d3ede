/*
 * Decodes every asset file under brushes/<set> into a bitmap array and keeps it in a static map
 * keyed by set number. Later calls for the same set return that same array until clearCache.
 */
package r5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/** The textures of a set: the PNGs in assets/brushes/(set). */
public class BrushBitmaps {
    private static final HashMap<Integer, Bitmap[]> cache = new HashMap<>();

    public static Bitmap[] loadBitmaps(Context context, int set) {
        Bitmap[] bitmaps = cache.get(set);
        if (bitmaps == null) {
            try {
                String[] names = context.getAssets().list("brushes/" + set);
                bitmaps = new Bitmap[names.length];
                for (int i = 0; i < names.length; i++) {
                    InputStream in = context.getAssets().open("brushes/" + set + "/" + names[i]);
                    // decodeStream returns null for a file it cannot decode, which leaves a null
                    // entry.
                    bitmaps[i] = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (IOException e) {
                // Nothing is cached on failure, so the next call tries again.
                return null;
            }
            cache.put(set, bitmaps);
        }
        return bitmaps;
    }

    public static void clearCache() {
        cache.clear();
    }
}
