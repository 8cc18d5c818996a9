/*
 * Lets the user pick a date and time and sends them to the sensor as one reference-date command.
 * The button builds the command from the two pickers, sends it through the service that
 * BMBluetooth holds, and then returns to the caller with a request to refresh.
 */
package com.allebex.tempo_utility_II.settings_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.allebex.tempo_utility_II.Log;
import com.allebex.tempo_utility_II.R;
import com.allebex.tempo_utility_II.StyleOverride;
import com.allebex.tempo_utility_II.ble.BMBluetooth;
import com.allebex.tempo_utility_II.ble.Utility;

import java.io.UnsupportedEncodingException;

/**
 * Sets the sensor's reference date, the date and time of its first log: sends "*d" followed by
 * yyMMddHHmm over the connected UART link.
 */
public class ReferenceDateSetActivity extends Activity {

    private static final String TAG = "ReferenceDateSetActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reference_date_layout);
        StyleOverride.setDefaultFont(findViewById(android.R.id.content).getRootView(), this, "Montserrat-Regular.ttf");
        final DatePicker datePicker = findViewById(R.id.reference_date_picker);
        final TimePicker timePicker = findViewById(R.id.reference_time_picker);
        // The hour is read with getHour(), which is always 0 to 23, so the 24-hour display matches
        // the value that is sent.
        timePicker.setIs24HourView(true);
        findViewById(R.id.reference_date_set_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year is reduced to two digits, and the month has 1 added because DatePicker
                // months start at 0, so the first month becomes "01". All five fields are
                // zero-padded, which makes the command "*d" plus exactly ten digits.
                String command = String.format("*d%02d%02d%02d%02d%02d", datePicker.getYear() % 100,
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
                try {
                    Utility.sendCommand(BMBluetooth.getInstance(ReferenceDateSetActivity.this).mService, command);
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getMessage());
                }
                // The result is set even when sending threw, so the caller always receives FROM
                // "reference_date" and REFRESH "yes".
                Intent result = new Intent();
                result.putExtra("FROM", "reference_date");
                result.putExtra("REFRESH", "yes");
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
