/*
 * Drives ChartActivity under Robolectric against SensorStandIn sensors. Each test lists a sensor
 * through TestSupport, opens its screen, clicks buttons and answers dialogs, then checks the
 * views, the chart, the database tables or the exported CSV. The helpers keep a fixed order: open
 * lists the sensor before starting the screen, download waits first for the status text and then
 * for the latest dialog to close, and graph waits for its wait dialog the same way. setUp starts
 * the UART service and stores Celsius before every test, so every unit expectation holds unless a
 * test changes that preference.
 */
package com.allebex.tempo_utility_II;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.allebex.tempo_utility_II.ble.Utility;
import com.allebex.tempo_utility_II.devices.BMDevice;
import com.allebex.tempo_utility_II.devices.BMDeviceMap;
import com.allebex.tempo_utility_II.sql.BMDatabase;
import com.allebex.tempo_utility_II.sql.downloading.DownloadState;
import com.allebex.tempo_utility_II.views.graphs.BMLineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The sensor screen, as the list and the stored-data list open it, against the sensor stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

    /**
     * The database table names and the CSV meta row are derived from this address, so the
     * download, export and stored-data checks all go through this constant.
     */
    private static final String ADDRESS = "D0:11:22:33:44:23";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.uartService();
        // The preference store is initialised with the application before any value is written to
        // it.
        UserPreferences.init(RuntimeEnvironment.getApplication());
        // Celsius (1) is stored explicitly. The export test shows that an unset value means
        // Fahrenheit, so every ºC expectation in this class depends on this line.
        UserPreferences.putInt(UserPreferences.WHETHER_CELSIUS, 1);
    }

    /**
     * A version-23 sensor with four log records, from 21.0 ºC at 40 % up to 22.4 ºC at 45 %. The
     * last record equals the advertised reading, and the reference date fixes the first record's
     * timestamp in the download test.
     */
    private static SensorStandIn sensor23() {
        SensorStandIn sensor = new SensorStandIn(ADDRESS, 23, "Humi23", 22.4, 45.0, 0);
        sensor.referenceDate = 1905041230;
        return sensor.record(21.0, 40.0, 0).record(21.5, 42.0, 0).record(22.0, 44.0, 0).record(22.4, 45.0, 0);
    }

    /**
     * The sensor is listed first so that sensorScreen finds a device for the address.
     */
    private static ChartActivity open(SensorStandIn sensor) {
        TestSupport.listed(sensor);
        return TestSupport.sensorScreen(sensor.device.getAddress());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the final status text. Waiting for the prefix "Download" covers both "Download
     * complete" and "Download failed…". The helper then idles until the latest dialog closes, so
     * callers see a finished download and settled views.
     */
    private static String download(ChartActivity screen) throws InterruptedException {
        screen.findViewById(R.id.btn_download).performClick();
        TestSupport.idleUntil(() -> text(screen, R.id.chart_status).startsWith("Download"));
        AlertDialog graph = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.idleUntil(() -> !graph.isShowing());
        return text(screen, R.id.chart_status);
    }

    /**
     * Runs the click and idles once so the wait dialog it shows becomes the latest dialog. It then
     * idles until that dialog closes, which leaves the chart filled.
     */
    private static void graph(ChartActivity screen, Runnable click) throws InterruptedException {
        click.run();
        TestSupport.idle();
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.idleUntil(() -> !wait.isShowing());
    }

    /**
     * Goes through the command list as a user would. The started intent must carry Version 23, so
     * this helper fits only version-23 sensors. The command comes back as the "Command" extra of
     * an OK result.
     */
    private static void send(ChartActivity screen, String command) {
        screen.findViewById(R.id.btn_commands).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(23, started.getIntExtra("Version", 0));
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("Command", command));
        TestSupport.idle();
    }

    @Test
    public void detailsShowTheLatestAdvertisement() {
        ChartActivity screen = open(sensor23());
        assertEquals("22.4ºC", text(screen, R.id.temp_line_top_value));
        assertEquals("45.0%", text(screen, R.id.hum_line_top_value));
        assertEquals("DEWPOINT (º CELSIUS)", text(screen, R.id.dew_line_label));

        // For 19.0 ºC at 50 %, the dew point is asserted as 9.0 ºC. All four trends are expected
        // to read STEADY after this one advertisement.
        screen = open(new SensorStandIn("D0:11:22:33:44:27", 27, "Peb27", 19.0, 50.0, 1013.2));
        int[] values = {R.id.temp_line_top_value, R.id.hum_line_top_value, R.id.dew_line_top_value, R.id.press_line_top_value};
        int[] trends = {R.id.temp_line_bottom_value, R.id.hum_line_bottom_value, R.id.dew_line_bottom_value, R.id.press_line_bottom_value};
        String[] shown = {"19.0ºC", "50.0%", "9.0ºC", "1013.2"};
        for (int i = 0; i < 4; i++) {
            assertEquals(shown[i], text(screen, values[i]));
            assertEquals("STEADY", text(screen, trends[i]));
        }

        // The sensor's own Fahrenheit flag decides this display even though setUp stored Celsius:
        // 20.0 ºC shows as 20 × 1.8 + 32 = 68.0 ºF.
        SensorStandIn fahrenheit13 = new SensorStandIn("D0:11:22:33:44:13", 13, "Temp13", 20.0, 0, 0);
        fahrenheit13.fahrenheit = true;
        screen = open(fahrenheit13);
        assertEquals("Fahrenheit", text(screen, R.id.unitsForTempDeviceInfo));
        assertEquals("68.0ºF", text(screen, R.id.tempValue));
    }

    @Test
    public void aCommandReachesTheSensorAndRenamesTheDevice() {
        SensorStandIn sensor = sensor23();
        ChartActivity screen = open(sensor);
        // One command must reach the sensor, change the sensor's own name, and rename the
        // BMDeviceMap entry for the address.
        send(screen, "*namKitchen");
        assertEquals(Arrays.asList("*namKitchen"), sensor.commands);
        assertEquals("Kitchen", sensor.name);
        assertEquals("Kitchen", BMDeviceMap.INSTANCE.getBMDevice(ADDRESS).getName());
    }

    @Test
    public void aBurstTypedInTheCommandListsConsoleIsCharted() {
        SensorStandIn sensor = sensor23();
        ChartActivity screen = open(sensor);
        screen.findViewById(R.id.btn_commands).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The command list is built from the intent the chart screen started. Its console-button
        // result is fed back, so the chart screen opens its console dialog.
        CommandListActivity commands = Robolectric.buildActivity(CommandListActivity.class, started).setup().get();
        commands.findViewById(R.id.btn_command_console).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm_btn).performClick();
        shadowOf(screen).receiveResult(started, shadowOf(commands).getResultCode(), shadowOf(commands).getResultIntent());

        AlertDialog console = ShadowAlertDialog.getLatestAlertDialog();
        TextView input = console.findViewById(R.id.console_input);
        // Sent while the input is still empty, so nothing may reach the sensor.
        console.findViewById(R.id.console_send).performClick();
        assertTrue("an empty entry sends nothing", sensor.commands.isEmpty());
        // The surrounding spaces are trimmed before sending, so only "*bur" is recorded.
        input.setText(" *bur ");
        console.findViewById(R.id.console_send).performClick();
        TestSupport.idle();
        assertEquals(Arrays.asList("*bur"), sensor.commands);
        assertTrue(((TextView) console.findViewById(R.id.console_output)).getText().toString().contains("T22.6H45.2D"));
        BMLineChart chart = screen.findViewById(R.id.chart);
        // After the burst, the live chart holds 9 entries under the "Temperature (ºC)" and
        // "Humidity" labels.
        assertEquals(9, chart.getEntryCount());
        assertEquals(22.6f, chart.getEntry("Temperature (ºC)", 2).getY(), 0.001f);
        assertEquals(45.1f, chart.getEntry("Humidity", 1).getY(), 0.001f);
    }

    @Test
    public void aUnitsCommandAfterABurstKeepsThe27sSeries() {
        ChartActivity screen = open(new SensorStandIn("D0:11:22:33:44:27", 27, "Peb27", 19.0, 50.0, 1013.2));
        // Both commands go through the command list in turn. A units change sent after a burst
        // must leave the 9 burst entries in the chart.
        for (String command : new String[]{"*bur", "*unitsf"}) {
            screen.findViewById(R.id.btn_commands).performClick();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("Command", command));
            TestSupport.idle();
        }
        assertEquals(9, ((BMLineChart) screen.findViewById(R.id.chart)).getEntryCount());
    }

    @Test
    public void aDownloadedLogLandsInTheDataAndMetaTables() throws Exception {
        ChartActivity screen = open(sensor23());
        assertEquals("Download complete", download(screen));
        // state records the outcome separately from the status text, and both are checked.
        assertEquals(DownloadState.SUCCESS, screen.state);

        BMDatabase db = BMDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The log table name is built from the address and the reference-date string, the same
        // pair the sensor was given.
        String table = new Utility().utilityDataTableName(ADDRESS, "1905041230");
        Cursor rows = db.getDataCursor(table);
        assertEquals(4, rows.getCount());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MMM-dd HH:mm");
        // Column 1 holds the time text, and columns 2 to 4 hold temperature, humidity and dew
        // point.
        assertEquals("the first record is at the sensor's reference date", "2019-May-04 12:30", rows.getString(1));
        long previous = 0;
        // Each dew point follows from its temperature and humidity pair, e.g. 21.0 ºC at 40 %
        // gives 9.0.
        double[][] expected = {{21.0, 40.0, 9.0}, {21.5, 42.0, 9.9}, {22.0, 44.0, 10.8}, {22.4, 45.0, 11.4}};
        for (int i = 0; i < 4; i++, rows.moveToNext()) {
            assertArrayEquals(expected[i], new double[]{rows.getDouble(2), rows.getDouble(3), rows.getDouble(4)}, 0.001);
            long time = format.parse(rows.getString(1)).getTime();
            // Consecutive timestamps differ by 10 × 60 × 1000 = 600000 ms.
            if (i > 0) assertEquals("ten minutes apart", 600000, time - previous);
            previous = time;
        }
        // The meta table name swaps the _log suffix for _meta, and its row is keyed by the log
        // table name. The row's count must equal the 4 records.
        assertEquals("4", db.getCursorData(table.replace("_log", "_meta"), new String[]{table}, new String[]{"count"}));
    }

    @Test
    public void aDroppedLinkOrCancelEndsTheDownloadInFailure() throws Exception {
        SensorStandIn sensor = sensor23();
        // With the link set to drop after 2, the download must end as failed, both in the status
        // text and in state.
        sensor.dropLinkAfter = 2;
        ChartActivity screen = open(sensor);
        assertTrue(download(screen).startsWith("Download failed"));
        assertNotEquals(DownloadState.SUCCESS, screen.state);

        // With the sensor silent, the download can only end through the cancel below.
        sensor.silent = true;
        sensor.commands.clear(); // the cancel below waits for this download's own *logall
        // A fresh screen for the same address, so the status and state checked below belong to the
        // cancelled download.
        screen = TestSupport.sensorScreen(ADDRESS);
        screen.findViewById(R.id.btn_download).performClick();
        TestSupport.idleUntil(() -> sensor.commands.contains("*logall"));
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // The copy is needed because a lambda may only capture an effectively final local, and
        // screen is reassigned above.
        ChartActivity cancelled = screen;
        TestSupport.idleUntil(() -> text(cancelled, R.id.chart_status).startsWith("Download"));
        assertTrue(text(screen, R.id.chart_status).startsWith("Download failed"));
        assertNotEquals(DownloadState.SUCCESS, screen.state);
    }

    @Test
    public void storedDataIsChartedWithThresholdsAndThePickedSeries() throws Exception {
        ChartActivity screen = open(sensor23());
        download(screen);
        BMLineChart chart = screen.findViewById(R.id.chart);
        // Graphing stored data shows only the temperature series here. Its label uses a lower-case
        // c, unlike the live chart's "Temperature (ºC)".
        graph(screen, () -> screen.findViewById(R.id.btn_graph).performClick());
        assertArrayEquals(new String[]{"Temperature (ºc)"}, chart.getLabels());
        assertEquals(4, chart.getEntryCount());
        assertEquals(21.5f, chart.getEntry("Temperature (ºc)", 1).getY(), 0.001f);
        // No thresholds are set in this test, so the upper line reads 85.0 and the lower -40.0.
        // The minimum line is 21.0, the lowest of the four records.
        List<String> lines = chart.getLineLabels();
        assertTrue(lines.toString(), lines.contains("Upper Threshold 85.0") && lines.contains("Lower Threshold -40.0")
                && lines.contains("Minimum 21.0"));

        // Item 1 of the series dialog switches the chart to humidity, and index 3 is the fourth
        // record, 45.0.
        screen.findViewById(R.id.btn_series).performClick();
        AlertDialog series = ShadowAlertDialog.getLatestAlertDialog();
        graph(screen, () -> shadowOf(series.getListView()).performItemClick(1));
        assertArrayEquals(new String[]{"Humidity"}, chart.getLabels());
        assertEquals(45.0f, chart.getEntry("Humidity", 3).getY(), 0.001f);
    }

    @Test
    public void tableRowsAreCalibrated() throws Exception {
        SensorStandIn sensor = new SensorStandIn("D0:11:22:33:44:27", 27, "Peb27", 19.0, 50.0, 1013.2);
        sensor.referenceDate = 1905041230;
        sensor.record(19.0, 50.0, 1013.2);
        BMDevice device = TestSupport.listed(sensor);
        // In the table row, the first three offsets are added to temperature, humidity and
        // pressure: 19.0 → 19.5, 50.0 → 51.0 and 1013.2 → 1015.2 hPa. The fourth value has no
        // check here.
        device.setCalibration(new float[]{0.5f, 1.0f, 2.0f, -0.5f}, 27);
        ChartActivity screen = TestSupport.sensorScreen(sensor.device.getAddress());
        download(screen);
        screen.findViewById(R.id.btn_table).performClick();
        String row = TestSupport.rowText((ListView) screen.findViewById(R.id.table), 0);
        assertTrue(row, row.contains("19.5") && row.contains("51.0") && row.contains("1015.2 hPa"));
    }

    @Test
    public void exportWritesTheMetaHeaderAndCalibratedRows() throws Exception {
        ChartActivity screen = open(sensor23());
        download(screen);
        screen.findViewById(R.id.btn_export).performClick();
        // The status names the written file after "Exported to ", so stripping that prefix leaves
        // the path.
        String path = text(screen, R.id.chart_status).replace("Exported to ", "");
        List<String> csv = Files.readAllLines(Paths.get(path));
        assertTrue(csv.get(0), csv.get(0).contains("\"address\"") && csv.get(0).contains("\"Units\""));
        assertTrue(csv.get(1), csv.get(1).contains("\"" + ADDRESS + "\"") && csv.get(1).contains("\"Celsius\""));
        assertEquals("\"Log_Index\",\"Time\",\"Temperature (°C)\",\"Humidity\",\"Dewpoint (°C)\"", csv.get(2));
        // There are seven lines: the meta header, the meta row, the column header and the four
        // records. The last record has log index 3, counting from 0.
        assertEquals(7, csv.size());
        assertTrue(csv.get(6), csv.get(6).startsWith("\"3\",") && csv.get(6).endsWith(",\"22.4\",\"45.0\",\"11.4\""));

        // never set, the units preference means Fahrenheit for the meta row, the header and the rows alike
        RuntimeEnvironment.getApplication().getSharedPreferences(UserPreferences.SETTINGS_NAME, 0).edit()
                .remove(UserPreferences.WHETHER_CELSIUS).commit();
        // Exporting again rewrites the same path, now in Fahrenheit: 22.4 ºC → 72.3 ºF and a dew
        // point of 11.4 ºC → 52.5 ºF, while humidity stays 45.0.
        screen.findViewById(R.id.btn_export).performClick();
        csv = Files.readAllLines(Paths.get(path));
        assertTrue(csv.get(1), csv.get(1).contains("\"Fahrenheit\""));
        assertEquals("\"Log_Index\",\"Time\",\"Temperature (°F)\",\"Humidity\",\"Dewpoint (°F)\"", csv.get(2));
        assertTrue(csv.get(6), csv.get(6).endsWith(",\"72.3\",\"45.0\",\"52.5\""));
    }

    @Test
    public void aSensorWithoutALogTableAnswersGraphAndTableWithNoStoredData() {
        // A version-52 sensor that was never downloaded, so it has no log table.
        ChartActivity screen = open(new SensorStandIn("D0:11:22:33:44:52", 52, "Open52", 20, 0, 0));
        for (int button : new int[]{R.id.btn_graph, R.id.btn_table}) {
            ((TextView) screen.findViewById(R.id.chart_status)).setText("");
            screen.findViewById(button).performClick();
            assertEquals("No stored data: download the log first", text(screen, R.id.chart_status));
        }
    }

    @Test
    public void storedDownloadsAreListedOpenedAndDeleted() throws Exception {
        download(open(sensor23()));
        // This sensor has the same version and reference date but another address, so its download
        // adds a second table pair.
        SensorStandIn other = new SensorStandIn("D0:11:22:33:44:24", 23, "Other", 20, 40, 0);
        other.referenceDate = 1905041230;
        download(open(other.record(20, 40, 0)));

        StoredDataActivity stored = Robolectric.setupActivity(StoredDataActivity.class);
        ListView list = stored.findViewById(R.id.new_devices);
        assertEquals(2, list.getAdapter().getCount());
        // Item 0's table name is kept so it can be checked after the deletion.
        String table = (String) list.getAdapter().getItem(0);

        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(stored).getNextStartedActivity();
        assertEquals("stored", opened.getStringExtra("FROM"));
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, opened).setup().get();
        graph(chart, () -> chart.findViewById(R.id.btn_graph).performClick());
        assertTrue(((BMLineChart) chart.findViewById(R.id.chart)).getEntryCount() > 0);

        // The delete button is clicked on a view rendered from the adapter. Confirming drops both
        // the log table and its meta table, and the list shrinks to the other download.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        BMDatabase db = BMDatabase.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(db.checkTableExists(table));
        assertFalse(db.checkTableExists(table.replace("_log", "_meta")));
        assertEquals(1, list.getAdapter().getCount());
    }
}
