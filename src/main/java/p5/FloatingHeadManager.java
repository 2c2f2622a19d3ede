package p5;

import android.content.Context;
import android.view.View;

public class FloatingHeadManager {
    public static class Params {
        public int x;
        public int y;
        public int margin;
    }
    public FloatingHeadManager(Context context, FloatingHeadListener listener) { }
    public void setAnchor(int anchor) { }
    public void setTrashIcon(int resId) { }
    public void setTrashActiveIcon(int resId) { }
    public void attach(View icon, Params params) { }
    public void setDragEnabled(boolean enabled) { }
    public void setPosition(int x, int y) { }
    public int getBottomOffset() { return 0; }
    public void setVisibility(int visibility) { }
    public void show() { }
    public void hide() { }
    public String describe() { return ""; }
    public void destroy() { }
}
