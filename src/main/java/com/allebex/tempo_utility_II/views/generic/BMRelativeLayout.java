/*
 * RelativeLayout subclass with no added behaviour, offering only the constructor used for XML
 * inflation.
 */
package com.allebex.tempo_utility_II.views.generic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BMRelativeLayout extends RelativeLayout
{


    public BMRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
}
