package p5;

public interface FloatingHeadListener {
    /**
     * A touch on the floating icon ended at x, y; y is measured from the bottom of the screen.
     * isFinishing is true when the icon was dropped on the trash target.
     */
    void onTouchFinished(boolean isFinishing, int x, int y);

    /**
     * Follows onTouchFinished(true, ...) when the icon is dropped on the trash.
     */
    void onRemoveRequested();
}
