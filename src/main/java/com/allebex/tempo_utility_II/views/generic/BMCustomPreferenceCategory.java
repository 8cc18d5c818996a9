/*
 * Preference category header that reuses the framework's row view but, each time the row is bound,
 * doubles its top spacing, fixes its bottom padding and pins the title to the bottom. The four
 * constructors only pass their arguments to PreferenceCategory so it can be inflated from XML or
 * built in code.
 */
package com.allebex.tempo_utility_II.views.generic;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * This class allows us to override layout of the preference category objects
 */
public class BMCustomPreferenceCategory extends PreferenceCategory {

    public BMCustomPreferenceCategory(Context context, AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BMCustomPreferenceCategory(Context context, AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BMCustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BMCustomPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Passes straight through, so all layout changes happen in getView.
        return super.onCreateView(parent);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view=super.getView(convertView, parent);

        // Top padding is doubled and bottom set to 10 pixels; a row with top padding 8 ends up
        // with 16.
        view.setPadding(view.getPaddingLeft(),view.getPaddingTop()*2,view.getPaddingRight(),10);
        TextView titleView = view.findViewById(android.R.id.title);
        // Bottom gravity keeps the title close to the preferences listed beneath it.
        titleView.setGravity(Gravity.BOTTOM);
        return(view);
    }
}
