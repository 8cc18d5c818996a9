/*
 * Shows one sensor, or one stored download, in one of two modes chosen by the FROM extra. In
 * stored mode it reads the version and address from the meta table, hides the controls that need a
 * sensor, and binds no service. In live mode it takes the BMDevice from BMDeviceMap and opens a
 * writable database. It then derives the table names from the address and reference date, and
 * binds UartService, which connects and reports back through the Listener methods. The buttons
 * drive the chart (through ChartTask), the table, the CSV export, the info screen, the command
 * results and the download (through DownloadTask and BMDownloader). onDataAvailable sends each
 * incoming line to the downloader while a download runs, and otherwise to the console and the
 * chart.
 */
package com.allebex.tempo_utility_II;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allebex.tempo_utility_II.async_tasks.ChartTask;
import com.allebex.tempo_utility_II.async_tasks.DownloadTask;
import com.allebex.tempo_utility_II.ble.BMBluetooth;
import com.allebex.tempo_utility_II.ble.Utility;
import com.allebex.tempo_utility_II.devices.BMDevice;
import com.allebex.tempo_utility_II.devices.BMDeviceMap;
import com.allebex.tempo_utility_II.sql.BMDatabase;
import com.allebex.tempo_utility_II.sql.downloading.BMDownloader;
import com.allebex.tempo_utility_II.sql.downloading.DownloadState;
import com.allebex.tempo_utility_II.views.dialogs.BMProgressIndicator;
import com.allebex.tempo_utility_II.views.graphs.BMLineChart;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The screen of one sensor (DEVICE_ADDRESS, from the list) or of one stored download
 * (DATABASE_NAME with FROM="stored"): its details, its commands and live burst over the UART link,
 * the log download, and the stored data as a chart, a table or a CSV export.
 */
public class ChartActivity extends Activity implements UartService.Listener {

    /**
     * Tag passed to Log.e when a command cannot be encoded in sendCommand.
     */
    public static final String TAG = "ChartActivity";
    /**
     * Request codes that onActivityResult uses to tell the command list's result from the settings
     * screen's result.
     */
    private static final int REQUEST_COMMAND = 5;
    private static final int REQUEST_SETTINGS = 6;

    /**
     * Outcome read by finishDownload. Until some other code sets it to SUCCESS or
     * FAILURE_DISCONNECT, finishDownload falls through to the "did not arrive whole" message.
     */
    public DownloadState state = DownloadState.FAILURE_NOT_DEFINED;
    /**
     * Shown by startDownload and kept in a public field; nothing in this class dismisses it.
     */
    public AlertDialog dialogCommencingDownload;
    /**
     * Holds only the most recent dialog from showAlertNoButton, so dismissAlertNoButton closes
     * that one alone.
     */
    private AlertDialog alertNoButton;

    /**
     * Set only in live mode and null for a stored download; the controls and callbacks that use it
     * are hidden or never registered in stored mode.
     */
    private BMDevice mBMDevice;
    private BMDatabase db;
    private BMLineChart chart;
    private ListView table;
    private TextView status;
    private TextView console;
    /**
     * Comes from the meta table in stored mode and from the DEVICE_ADDRESS extra in live mode; the
     * service connects to it.
     */
    private String address;
    /**
     * Data and meta table names that every database call on this screen is keyed by.
     */
    private String tableName;
    private String metaTableName;
    /**
     * Selects the series list, whether the series button shows, and the layout passed to each
     * database call.
     */
    private int version;
    private UartService mService;
    private BMDownloader downloader;

    /**
     * The listener is added before connect(address), so the connection events reach onConnected
     * and onDisconnected. The service is also handed to the BMBluetooth singleton for code that
     * reaches it from there.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((UartService.LocalBinder) binder).getService();
            BMBluetooth.getInstance(ChartActivity.this).mService = mService;
            mService.addListener(ChartActivity.this);
            mService.connect(address);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With mService null, onDestroy skips removeListener and unbindService.
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserPreferences.init(this);
        setContentView(R.layout.activity_chart);
        chart = findViewById(R.id.chart);
        table = findViewById(R.id.table);
        status = findViewById(R.id.chart_status);

        Bundle extras = getIntent().getExtras();
        // Calling equals on the literal keeps a missing FROM extra from throwing; a missing extra
        // selects the live branch.
        if ("stored".equals(extras.getString("FROM"))) {
            tableName = extras.getString("DATABASE_NAME");
            // Swaps the last three characters for "meta", e.g. "ABC_tbl" becomes "ABC_meta". A
            // name shorter than three characters throws here.
            metaTableName = tableName.substring(0, tableName.length() - 3) + "meta";
            db = BMDeviceMap.INSTANCE.createReadableBMDatabase(this, BMDatabase.getInstance(this).getDatabaseName());
            // This local array shadows the ListView field, so within this branch `table` means the
            // one-element name array passed to getCursorData.
            String[] table = new String[]{tableName};
            // Throws NumberFormatException if the stored version is not a whole number.
            version = Integer.parseInt(db.getCursorData(metaTableName, table, new String[]{BMDatabase.KEY_VERS}));
            address = db.getCursorData(metaTableName, table, new String[]{BMDatabase.KEY_ADDR});
            // With no sensor connection in stored mode, download, commands, settings and the live
            // details panel are hidden.
            for (int id : new int[]{R.id.btn_download, R.id.btn_commands, R.id.btn_settings, R.id.details_scroll}) {
                findViewById(id).setVisibility(View.GONE);
            }
        } else {
            address = extras.getString("DEVICE_ADDRESS");
            // A null device here throws at the next line, so the address must already be in
            // BMDeviceMap, as it is for rows of the device list.
            mBMDevice = BMDeviceMap.INSTANCE.getBMDevice(address);
            version = mBMDevice.getVersion();
            db = BMDeviceMap.INSTANCE.createWritableBMDatabase(this, mBMDevice, address);
            Utility utility = new Utility();
            // The table names depend on both address and reference date, so each reference date of
            // a sensor gets its own tables.
            tableName = utility.utilityDataTableName(address, mBMDevice.getDeviceReferenceDate());
            metaTableName = utility.utilityMetaTableName(address, mBMDevice.getDeviceReferenceDate());
            showDetails();
            bindService(new Intent(this, UartService.class), serviceConnection, BIND_AUTO_CREATE);
        }
        setTitle(UserPreferences.getName());
        // Only versions 22, 23 and 27 offer a series choice; for other versions the button is
        // hidden.
        if (version != 22 && version != 23 && version != 27) {
            findViewById(R.id.btn_series).setVisibility(View.GONE);
        }
        setUpButtons();
    }

    @Override
    protected void onDestroy() {
        if (mService != null) {
            mService.removeListener(this);
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    private void showDetails() {
        ViewGroup details = findViewById(R.id.details);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mBMDevice.updateViewGroupForDetails(details);
        mBMDevice.drawDisplayLinesAndDots(details, metrics.widthPixels / metrics.density, metrics.widthPixels, this);
    }

    private void setUpButtons() {
        findViewById(R.id.btn_graph).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { showGraph(); }
        });
        findViewById(R.id.btn_series).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Version 27 adds Pressure before "All", so "All" is index 4 there and index 3
                // otherwise.
                String[] series = version == 27
                        ? new String[]{"Temperature", "Humidity", "Dew point", "Pressure", "All"}
                        : new String[]{"Temperature", "Humidity", "Dew point", "All"};
                choose("Series", series, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog index is zero-based, so picking "Humidity" (which = 1) stores
                        // Selected.fromInteger(2).
                        new UserPreferences().setRadioButtonGraph(UserPreferences.Selected.fromInteger(which + 1), version);
                        dialog.dismiss();
                        showGraph();
                    }
                });
            }
        });
        findViewById(R.id.btn_range).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choose("Date range", new String[]{"Last day", "Last week", "Last month", "All"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new UserPreferences().setRadioButtonDate(UserPreferences.Selected.fromInteger(which + 1), version);
                        dialog.dismiss();
                        showGraph();
                    }
                });
            }
        });
        findViewById(R.id.btn_table).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasStoredData()) {
                    chart.setVisibility(View.GONE);
                    table.setVisibility(View.VISIBLE);
                    // Shows the table instead of the chart. The byte 0 is passed straight through
                    // to the database.
                    db.setUpTableForStoredData(ChartActivity.this, table, version, (byte) 0, tableName, address);
                }
            }
        });
        findViewById(R.id.btn_export).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasStoredData()) {
                    try {
                        // Writes tableName + ".csv" in the app's internal files directory. An
                        // IOException is shown in the status line instead of propagating.
                        File file = db.setUpExportForStoredData(ChartActivity.this,
                                new File(getFilesDir(), tableName + ".csv").getPath(), version, 0, tableName, metaTableName);
                        status.setText("Exported to " + file.getPath());
                    } catch (IOException e) {
                        status.setText("Export failed: " + e.getMessage());
                    }
                }
            }
        });
        findViewById(R.id.btn_info).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (hasStoredData()) {
                    Intent intent = new Intent(ChartActivity.this, InfoActivity.class);
                    intent.putExtra("DATABASE_NAME", tableName);
                    intent.putExtra("VERSION", version);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { startDownload(); }
        });
        findViewById(R.id.btn_commands).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ChartActivity.this, CommandListActivity.class);
                intent.putExtra("Version", version);
                startActivityForResult(intent, REQUEST_COMMAND);
            }
        });
        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ChartActivity.this, SettingsActivity2.class);
                intent.putExtra("DEVICE_ADDRESS", address);
                startActivityForResult(intent, REQUEST_SETTINGS);
            }
        });
    }

    private void choose(String title, String[] items, DialogInterface.OnClickListener listener) {
        // A checked index of -1 preselects nothing. A tap calls the listener at once, and each
        // caller dismisses the dialog itself.
        new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(items, -1, listener).show();
    }

    /**
     * Guards graph, table, export and info. It fails when there is no database or when the data
     * table is absent, e.g. before the first download.
     */
    private boolean hasStoredData() {
        if (db != null && db.checkTableExists(tableName)) {
            return true;
        }
        status.setText("No stored data: download the log first");
        return false;
    }

    private void showGraph() {
        if (hasStoredData()) {
            table.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
            // The activity is passed both as context and as the owner. The task later calls
            // showChartForDevice off the main thread.
            new ChartTask(this, this).execute();
        }
    }

    public void showAlertNoButton(String message, String title) {
        alertNoButton = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).show();
    }

    public void dismissAlertNoButton() {
        if (alertNoButton != null) {
            alertNoButton.dismiss();
        }
    }

    /** Runs on ChartTask's worker thread. */
    public void showChartForDevice() {
        db.setUpChartForStoredData(chart, version, tableName, address);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a result with no intent changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_COMMAND) {
            String command = data.getStringExtra("Command");
            // "console" is a reserved word from the command list: it opens the console and is not
            // sent to the sensor.
            if (command.equals("console")) {
                openConsole();
            } else {
                sendCommand(command);
            }
        } else if (requestCode == REQUEST_SETTINGS && "yes".equals(data.getStringExtra("REFRESH"))) {
            setTitle(UserPreferences.getName());
            showDetails();
        }
    }

    /** A command from the list or the console: sent to the sensor, then applied in the app. */
    private void sendCommand(String command) {
        try {
            // An encoding failure is only logged. The command is still applied in the app below,
            // even though the sensor never got it.
            Utility.sendCommand(mService, command);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        }
        mBMDevice.processCommand(command);
        mBMDevice.setupChart(chart, command);
        // "*bur" starts a live burst, so the chart replaces the table to show the incoming
        // readings.
        if (command.equals("*bur")) {
            table.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
        }
    }

    /** The command list's console, on this screen: typed commands, and the sensor's replies. */
    private void openConsole() {
        View view = getLayoutInflater().inflate(R.layout.device_console_layout, null);
        final EditText input = view.findViewById(R.id.console_input);
        // While this field is non-null, onDataAvailable echoes sensor replies into it. The dismiss
        // listener nulls it so replies stop going to a closed dialog.
        console = view.findViewById(R.id.console_output);
        view.findViewById(R.id.console_send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String command = input.getText().toString().trim();
                // Trimmed blank input is ignored; anything else is echoed with "> " and sent.
                if (!command.isEmpty()) {
                    console.append("> " + command + "\n");
                    input.setText("");
                    sendCommand(command);
                }
            }
        });
        new AlertDialog.Builder(this).setTitle("Command console").setView(view).setNegativeButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) { console = null; }
                }).show();
    }

    private void startDownload() {
        // An empty creation string marks a sensor type with no log table, so no download starts.
        if (mBMDevice.getDatabaseDataTableCreationString().isEmpty()) {
            status.setText("This sensor's log cannot be downloaded");
            return;
        }
        dialogCommencingDownload = new AlertDialog.Builder(this).setMessage("Starting download...").show();
        BMProgressIndicator indicator = new BMProgressIndicator(this, "Download", "Downloading the log...", this);
        indicator.setNegativeButton();
        // A fresh downloader per download. onDataAvailable, onDisconnected and
        // downloadingCancelledByUser all act on this field.
        downloader = new BMDownloader();
        new DownloadTask(this, db, downloader, this, indicator, mService, mBMDevice).execute();
    }

    public void downloadingCancelledByUser() {
        // Needs a prior startDownload, since the field is null until then.
        downloader.cancel();
    }

    public void finishDownload(BMDownloader downloader) {
        // The message depends only on the state field.
        if (state == DownloadState.SUCCESS) {
            status.setText("Download complete");
            showGraph();
        } else if (state == DownloadState.FAILURE_DISCONNECT) {
            status.setText("Download failed: the sensor disconnected");
        } else {
            status.setText("Download failed: the log did not arrive whole");
        }
    }

    @Override
    public void onConnected() {
        runOnUiThread(new Runnable() {
            public void run() { status.setText("Connected"); }
        });
    }

    @Override
    public void onDisconnected() {
        // A disconnection cancels any download in progress before the status is updated.
        if (downloader != null) {
            downloader.cancel();
        }
        runOnUiThread(new Runnable() {
            public void run() { status.setText("Disconnected"); }
        });
    }

    /** A line from the sensor: part of the log while downloading, else a burst reading. */
    @Override
    public void onDataAvailable(byte[] value) {
        // Each notification is decoded as UTF-8 text and treated as one line.
        final String line = new String(value, java.nio.charset.StandardCharsets.UTF_8);
        // While a download runs, every line goes to the downloader alone, not to the console or
        // the chart.
        if (downloader != null && downloader.isDownloading()) {
            downloader.addData(line);
            return;
        }
        // Posted to the main thread because the views may only be touched there.
        runOnUiThread(new Runnable() {
            public void run() {
                if (console != null) {
                    console.append(line + "\n");
                }
                mBMDevice.updateChart(chart, line);
            }
        });
    }
}
