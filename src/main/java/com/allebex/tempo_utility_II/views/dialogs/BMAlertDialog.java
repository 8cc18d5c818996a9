/*
 * Wraps an AlertDialog.Builder so that a caller can set a title, a message and two buttons, show
 * the dialog, and then apply the app's font to the dialog's views.
 */
package com.allebex.tempo_utility_II.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.allebex.tempo_utility_II.StyleOverride;

/**
 * A yes/no alert with the app's font.
 */
public class BMAlertDialog {

    private final AlertDialog.Builder builder;
    /**
     * This stays null until show(), which is why applyFont must come after show().
     */
    private AlertDialog dialog;

    public BMAlertDialog(Context context, String title, String message) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public void show() {
        // builder.show() both creates and displays the dialog, and the returned instance is kept
        // for applyFont.
        dialog = builder.show();
    }

    /** Call after show: the dialog's views exist from then on. */
    public void applyFont(Context context, String fontName) {
        // The walk starts at the window's decor view, so the title, the message and the buttons
        // all get the font.
        StyleOverride.setDefaultFont(dialog.getWindow().getDecorView(), context, fontName);
    }
}
