package com.jallavo.screendraw.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar from min to max whose listener gets the same value as getCurrentProgress.
 */
public class CustomSeekBar extends SeekBar {

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setMin needs API level 26 or higher.
     */
    public void setMinProgress(int min) {
        setMin(min);
    }

    public void setMaxProgress(int max) {
        setMax(max);
    }

    /**
     * Progress is not offset by min, so it already lies between min and max.
     */
    public int getCurrentProgress() {
        return getProgress();
    }

    public void setCurrentProgress(int progress) {
        setProgress(progress);
    }
}
