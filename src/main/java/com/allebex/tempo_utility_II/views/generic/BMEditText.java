package com.allebex.tempo_utility_II.views.generic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's EditText; the screens give it their font through StyleOverride.
 */
public class BMEditText extends EditText {

    public BMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
