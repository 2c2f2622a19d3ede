package k6;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;

public class TextSticker {
    public TextSticker(Context context) { }
    public void setDrawable(Drawable drawable) { }
    public void setText(String text) { }
    public void setTextColor(int color) { }
    public void setTypeface(Typeface typeface) { }
    public void setTextAlignment(Layout.Alignment alignment) { }
    public void updateLayout() { }
}
