package com.allebex.tempo_utility_II.BMRangeSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * The range seek bar of the threshold screens: whole-number values, with stringAppendix (the
 * unit) drawn after the selected range.
 */
public class BMRangeSeekBar extends RangeSeekBar<Integer> {

    public String stringAppendix = "";

    public BMRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getHeight() / 4f);
        canvas.drawText(getSelectedMinValue() + " - " + getSelectedMaxValue() + " " + stringAppendix,
                getPaddingLeft(), paint.getTextSize(), paint);
    }
}
