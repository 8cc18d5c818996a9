package com.allebex.tempo_utility_II.async_tasks;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.AsyncTask;

import com.allebex.tempo_utility_II.DeviceListActivity;
import com.allebex.tempo_utility_II.Log;

public class ListTask extends AsyncTask<Void,Integer,Boolean> {

    public static final String TAG = "ListTask";

    private Context context;
    private ScanResult result;
    DeviceListActivity callingListActivity;

    Boolean deviceFound;

    public ListTask(ScanResult resultPassedIn, DeviceListActivity listing) {
        this.context = context;
        this.result = resultPassedIn;
        callingListActivity = listing;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // keyAt(0) is the manufacturer ID of the first manufacturer-specific entry. 0x0133 matches
        // the 0x33 0x01 bytes that ScanRecordParser looks for.
        // An advertisement without manufacturer-specific data has no first entry to compare.
        if (result.getScanRecord().getManufacturerSpecificData().size() > 0
                && result.getScanRecord().getManufacturerSpecificData().keyAt(0) == 0x0133) {
            Log.d(TAG, "Found Blue Maestro device");
            result.getScanRecord().getBytes();
            Log.d(TAG, "Scanning and going to add device.");
        }

        // The result is true whether or not the ID matched.
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(Boolean result) {

        if(result == false) {

        }

        super.onPostExecute(result);
    }

}
