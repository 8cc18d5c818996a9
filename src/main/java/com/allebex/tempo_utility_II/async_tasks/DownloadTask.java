/*
 * Runs a device data download for a chart activity. On the UI thread it first closes the
 * activity's commencing-download dialog and shows the progress indicator. It then calls the
 * database download on a worker thread, passing the task itself, and stores the returned
 * DownloadState in the activity. setProgress sends values to the indicator through
 * publishProgress. setProgressMax stores a maximum that is applied with the next progress update.
 * When the download returns, the indicator is dismissed and the activity's finishDownload gets the
 * downloader.
 */
package com.allebex.tempo_utility_II.async_tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.allebex.tempo_utility_II.ChartActivity;
import com.allebex.tempo_utility_II.Log;
import com.allebex.tempo_utility_II.UartService;
import com.allebex.tempo_utility_II.devices.BMDevice;
import com.allebex.tempo_utility_II.sql.BMDatabase;
import com.allebex.tempo_utility_II.sql.downloading.BMDownloader;
import com.allebex.tempo_utility_II.views.dialogs.BMProgressIndicator;

import java.io.UnsupportedEncodingException;

@SuppressWarnings("SpellCheckingInspection")
public class DownloadTask extends AsyncTask<Void,Integer,Void> {

    public static final String TAG = "Download Async Task";

    ChartActivity hostActivity;
    BMDatabase database;
    private Context context;
    private BMDownloader downloader;
    private UartService mService;
    BMDevice mBMDevice;

    BMProgressIndicator indicator;
    private int progress;
    private int indicatorMax;
    private int initialProgressValue;

    /**
     * publishProgress schedules onProgressUpdate on the UI thread, so this can be called from the
     * worker thread while downloadData runs.
     */
    public void setProgress(Integer value){
        this.progress = value;
        publishProgress(value);
    }

    /**
     * The value is only stored, and the indicator picks it up on the next onProgressUpdate, so set
     * it before calling setProgress if the new maximum should show with that value.
     */
    public void setProgressMax(Integer value){
        this.indicatorMax = value;
    }

    public DownloadTask(Context context, BMDatabase db, BMDownloader downloader,
                        ChartActivity chartActivity, BMProgressIndicator progress, UartService service, BMDevice device) {
        this.context = context;
        this.downloader = downloader;
        this.hostActivity = chartActivity;
        this.indicator = progress;
        this.database = db;
        this.mService = service;
        this.mBMDevice = device;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (hostActivity.dialogCommencingDownload != null) {
            hostActivity.dialogCommencingDownload.dismiss();
        }

        // The context must be an Activity or this cast throws a ClassCastException. The dialog is
        // not shown while that activity is finishing.
        if(!((Activity)context).isFinishing()) {
            indicator.showProgressDialog();
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            // If UnsupportedEncodingException is thrown, state keeps its earlier value and
            // onPostExecute still runs, because the method returns normally after the catch.
            hostActivity.state = database.downloadData(this, mService, downloader, mBMDevice, indicator);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "Download method in main and in exception");
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // Only the first published value is used, and the maximum is applied on every update.
        indicator.setProgress(values[0]);
        indicator.setMax(indicatorMax);
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d(TAG, "in onPostExecute");
        super.onPostExecute(result);

        indicator.dismiss();

        hostActivity.finishDownload(downloader);
    }


}
