package com.allebex.tempo_utility_II.views.generic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button; the screens give it their font through StyleOverride.
 */
public class BMButton extends Button {

    public BMButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
