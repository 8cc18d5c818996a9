/*
 * Part of the start harness (stubs/): the visible texts of a view, as a person reads them.
 */
package com.allebex.tempo_utility_II;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class TextOf {

    static String view(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : text + " | ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(view(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
