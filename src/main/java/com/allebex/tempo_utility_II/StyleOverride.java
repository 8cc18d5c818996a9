/*
 * Gives a view and everything under it the app's font or text colour by walking the view tree
 * depth first: a TextView, and so each Button and EditText, takes the change directly, and a
 * ViewGroup passes it on to each child in turn. The background colour is the exception and is set
 * on the given view alone.
 */
package com.allebex.tempo_utility_II;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app's font and colours to a view and every TextView (buttons included) under it.
 */
public final class StyleOverride {

    /** Typeface from assets/fonts/&lt;fontName&gt;. */
    public static void setDefaultFont(View view, Context context, String fontName) {
        // The font file is read from the app's assets under "fonts/", so passing
        // "Montserrat-Regular.ttf" loads "fonts/Montserrat-Regular.ttf"; this happens again on
        // every recursive call.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        // Views that are neither a TextView nor a ViewGroup are left unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setDefaultFont(group.getChildAt(i), context, fontName);
            }
        }
    }

    public static void setDefaultTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setDefaultTextColor(group.getChildAt(i), color);
            }
        }
    }

    public static void setDefaultBackgroundColor(View view, int color) {
        // Not recursive: children keep their own backgrounds.
        view.setBackgroundColor(color);
    }
}
