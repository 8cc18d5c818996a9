/*
 * Shows a no-button alert on the UI thread, has the chart activity build its chart on a worker
 * thread, then closes the alert once that call returns.
 */
package com.allebex.tempo_utility_II.async_tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.allebex.tempo_utility_II.ChartActivity;

@SuppressWarnings("UnusedAssignment")
public class ChartTask extends AsyncTask<Void, Integer, Void> {

    public static final String TAG = "Chart Async Task";

    private ChartActivity chart;

    public ChartTask(Context context, ChartActivity passedInChart) {
        chart = passedInChart;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        chart.showAlertNoButton("Populating graph, please wait...", "Graph");
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Runs on a worker thread, and the alert from onPreExecute stays on screen until this call
        // returns.
        chart.showChartForDevice();

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Runs on the UI thread after doInBackground finishes and closes the alert opened in
        // onPreExecute.
        chart.dismissAlertNoButton();
    }

}
