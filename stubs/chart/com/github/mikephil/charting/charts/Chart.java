/*
 * Stand-in for MPAndroidChart's Chart (no registry reachable here serves that library): a plain
 * View holding the touch settings that the app sets. It renders nothing itself; BMLineChart draws
 * its series as plain lines.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Chart extends View {

    private boolean touchEnabled, dragEnabled, pinchZoom, scaleXEnabled, scaleYEnabled;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }

    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }

    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }

    /** Drops all data; subclasses clear their own and this redraws. */
    public void clear() {
        invalidate();
    }
}
