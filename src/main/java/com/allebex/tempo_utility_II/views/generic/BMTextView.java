package com.allebex.tempo_utility_II.views.generic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView; the screens give it their font through StyleOverride.
 */
public class BMTextView extends TextView {

    public BMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
