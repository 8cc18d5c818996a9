/*
 * Wraps a horizontal ProgressDialog that shows how far a log download has got out of a set
 * maximum. The constructor builds the dialog, setNegativeButton can add a Cancel button that
 * reports to the ChartActivity, and showProgressDialog displays it, restyles its text and title
 * divider and stops touches outside from cancelling it. Progress arrives either directly through
 * setProgress or through setProgressReferenceDate, which maps it into the upper half of the range.
 * dismiss closes the dialog and drops the reference, after which the null-checked methods do
 * nothing.
 */
package com.allebex.tempo_utility_II.views.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allebex.tempo_utility_II.ChartActivity;
import com.allebex.tempo_utility_II.StyleOverride;

/**
 * Horizontal progress dialog shown while a log is being downloaded
 */
public class BMProgressIndicator {

    /**
     * Context used for asset fonts and resource id lookups in applyFont and showProgressDialog.
     */
    Context context;
    private ProgressDialog progressDialog;
    /**
     * Kept so setProgressReferenceDate can compute its half-range offset and closing threshold, so
     * setMax must be called before that method.
     */
    private int max;

    /**
     * Activity told when the user presses Cancel.
     */
    ChartActivity chartActivity;

    public BMProgressIndicator(Context context,String title,String message,ChartActivity chartingActivity) {

        this.context = context;

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Downloading Log");

        progressDialog.setMessage(message);

        progressDialog.setIndeterminate(false);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        chartActivity = chartingActivity;
    }


  public void setNegativeButton ()
  {
      // The click handler only notifies the activity, which is responsible for stopping the
      // download.
      progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {

              chartActivity.downloadingCancelledByUser();

          }
      });

  }

  /**
   * Fires when the dialog is cancelled rather than dismissed, for example by the back key, since
   * outside touches are blocked once shown.
   */
  public void setOnCancelListener (DialogInterface.OnCancelListener onCancelListener)
  {

      progressDialog.setOnCancelListener(onCancelListener);

  }

    public void showProgressDialog()
    {
        progressDialog.show();
        //Path to font must be relative to the assets/fonts/ folder

        applyFont(context, "Montserrat-Regular.ttf");


        // The title divider has no public R constant, so its id is resolved by name at runtime
        // before tinting it with the app colour.
        int resourceId = progressDialog.getContext().getResources().getIdentifier( "android:id/titleDivider", null, null);

        View v2 =   progressDialog.findViewById(resourceId);

        v2.setBackgroundColor(Color.parseColor("#046E9A"));

        // Applied after show so the setting holds on the dialog that is actually displayed.
        preventCancelOnClickOutside ();


    }


    public void setProgress (int progress)
    {
        // After dismiss the field is null, so late progress updates are ignored here.
        if (progressDialog!=null)
      progressDialog.setProgress(progress);

    }

    public void setMax (int max)
    {
        this.max = max;

        progressDialog.setMax(this.max);

    }


    public void dismiss ()
    {
        if (progressDialog!=null) {
            progressDialog.dismiss();
            progressDialog = null;
        }



    }

    public void setProgressReferenceDate (int progress)
    {

        // Progress is placed in the upper half of the bar; with max 100 and progress 30 the bar
        // shows 80.
        int offsetProgress = (max/2) + progress;

        progressDialog.setProgress(offsetProgress);


        // Closes the dialog once within 2 of the maximum; with max 100 that happens at an offset
        // of 98 or more.
        if ((offsetProgress + 2) >= max)
            progressDialog.dismiss();

    }


    /**
     * Method to replace default fonts for alert message and buttons
     */
    public void applyFont(Context context, String typeFace) {
        // Title, message and buttons are looked up on the dialog, so this only works after show
        // has created its views.
        if (progressDialog != null) {
            Typeface type1;
            String fontPath = "fonts/Montserrat-Regular.ttf";


            type1 = Typeface.createFromAsset(context.getAssets(), fontPath);

            // The title view is framework-internal, so its id is resolved by name from the android
            // package.
            int fontResId = context.getResources().getIdentifier("alertTitle", "id", "android");

            TextView title1 = progressDialog.findViewById(fontResId);
            title1.setTypeface(type1);
            TextView alertTitle = progressDialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
            LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll2.setMargins(0, 0, 0 , 0);
            alertTitle.setLayoutParams(ll2);
            alertTitle.setTextSize(18);
            alertTitle.setTextColor(Color.BLACK);
            alertTitle.setPadding(0, 0, 0, 0);
            /**********Alert Dialog Message********/
            TextView textView = progressDialog.findViewById(android.R.id.message);
            textView.setPadding(30, 20, 20, 0);
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
           lp2.setMargins(0, 0, 0 ,0);
            textView.setLayoutParams(lp2);
            // getButton returns null for buttons never added, hence the checks before styling
            // them.
            Button btn_positive = progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button btn_negative = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            StyleOverride.setDefaultFont(textView, context, typeFace);
            textView.setTextSize(15);
            if (btn_positive != null) {
                StyleOverride.setDefaultFont(btn_positive, context, typeFace);
                btn_positive.setTextSize(17);
            }
            if (btn_negative != null) {
                StyleOverride.setDefaultFont(btn_negative, context, typeFace);
                btn_negative.setTextSize(17);
            }

        }
    }

   public void preventCancelOnClickOutside ()
   {

       // Only touches outside are blocked; back-key cancel still reaches the cancel listener.
       if (progressDialog!=null)
           progressDialog.setCanceledOnTouchOutside(false);

   }
}
