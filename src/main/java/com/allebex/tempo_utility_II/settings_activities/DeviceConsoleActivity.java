/*
 * Lets the user type commands to the sensor and shows both the commands and the replies. Each send
 * echoes the command, clears the input and passes the text to Utility.sendCommand over the service
 * that BMBluetooth holds. Replies arrive through UartService.Listener on a Bluetooth thread and
 * are posted to the UI thread. On finish, the screen tells its caller whether anything was sent.
 */
package com.allebex.tempo_utility_II.settings_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allebex.tempo_utility_II.Log;
import com.allebex.tempo_utility_II.R;
import com.allebex.tempo_utility_II.StyleOverride;
import com.allebex.tempo_utility_II.UartService;
import com.allebex.tempo_utility_II.ble.BMBluetooth;
import com.allebex.tempo_utility_II.ble.Utility;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * A console to the connected sensor: each typed command is sent over the UART link, and the
 * sensor's replies are shown as they arrive.
 */
public class DeviceConsoleActivity extends Activity implements UartService.Listener {

    private static final String TAG = "DeviceConsoleActivity";

    private UartService mService;
    private TextView output;
    /**
     * Becomes "yes" once any command has been sent, and is returned as the REFRESH extra.
     */
    private String whetherToRefresh = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_console_layout);
        // Starting from the root view means every text view on the screen gets the font.
        StyleOverride.setDefaultFont(findViewById(android.R.id.content).getRootView(), this, "Montserrat-Regular.ttf");
        output = findViewById(R.id.console_output);
        final EditText input = findViewById(R.id.console_input);
        mService = BMBluetooth.getInstance(this).mService;
        // The registration is undone in onDestroy, so the service stops calling a destroyed
        // screen.
        mService.addListener(this);
        findViewById(R.id.console_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String command = input.getText().toString().trim();
                // Blank or whitespace-only input sends nothing and leaves REFRESH unchanged.
                if (command.isEmpty()) {
                    return;
                }
                output.append("> " + command + "\n");
                input.setText("");
                // This is set before the send is attempted, so even a send that throws still asks
                // the caller to refresh.
                whetherToRefresh = "yes";
                try {
                    Utility.sendCommand(mService, command);
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        mService.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The caller receives FROM "console" and REFRESH "yes" or "no", even when the user leaves
        // with Back.
        Intent result = new Intent();
        result.putExtra("FROM", "console");
        result.putExtra("REFRESH", whetherToRefresh);
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    public void onConnected() {}

    @Override
    public void onDisconnected() {}

    @Override
    public void onDataAvailable(byte[] value) {
        // Each notification is decoded as UTF-8 on its own, so a multi-byte character split across
        // two notifications would not decode cleanly.
        final String reply = new String(value, StandardCharsets.UTF_8);
        // Listener calls come on a Bluetooth thread, so the TextView is updated on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                output.append(reply + "\n");
            }
        });
    }
}
