/*
 * Exercises the settings screens for a listed version-23 sensor. Each screen is built with the
 * DEVICE_ADDRESS and FROM extras, driven through its views, and closed through the home menu item
 * or the back key. It is then checked against the result intent, the stored preferences, the
 * settings table, and the BMDevice both as held and as rebuilt by reloaded. celsius sets the units
 * preference that the threshold and info screens display in, so each test that depends on units
 * sets it first. The command-list tests build CommandListActivity with a Version extra, press one
 * button, fill in and confirm the dialog it shows, and read the command returned in the result.
 */
package com.allebex.tempo_utility_II;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.allebex.tempo_utility_II.BMRangeSeekBar.BMRangeSeekBar;
import com.allebex.tempo_utility_II.devices.BMDevice;
import com.allebex.tempo_utility_II.devices.BMDeviceMap;
import com.allebex.tempo_utility_II.settings_activities.CalibrationActivity;
import com.allebex.tempo_utility_II.settings_activities.NameChangeActivity;
import com.allebex.tempo_utility_II.settings_activities.ThresholdsActivity;
import com.allebex.tempo_utility_II.sql.BMDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first commit's own screens, each opened for a listed 23 sensor as its parent opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private static final String ADDRESS = "D0:11:22:33:44:23";
    private SensorStandIn sensor;
    /**
     * The entry that TestSupport.listed created. Tests compare it with reloaded() to check both
     * the in-memory values and the saved ones.
     */
    private BMDevice device;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        sensor = new SensorStandIn(ADDRESS, 23, "Humi23", 22.4, 45.0, 0);
        device = TestSupport.listed(sensor);
    }

    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("DEVICE_ADDRESS", ADDRESS);
        intent.putExtra("FROM", "main");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void celsius(boolean celsius) {
        // Stored as 1 for Celsius and 0 otherwise.
        UserPreferences.putInt(UserPreferences.WHETHER_CELSIUS, celsius ? 1 : 0);
    }

    /** A device made afresh for the address reads what was saved. */
    private BMDevice reloaded() {
        return BMDeviceMap.INSTANCE.createBMDevice(RuntimeEnvironment.getApplication(), (byte) 23, sensor.device);
    }

    @Test
    public void unitsSwitchSavesCelsiusAndAsksForRefresh() {
        // The test starts in Fahrenheit, so checking the switch is a real change.
        celsius(false);
        SettingsActivity2 settings = open(SettingsActivity2.class);
        ((CompoundButton) settings.findViewById(R.id.switch_celsius)).setChecked(true);
        assertEquals("Currently Celsius", ((TextView) settings.findViewById(R.id.units_settings_summary)).getText().toString());
        // Leaving through the home item saves the choice and returns OK with REFRESH set to yes.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertEquals(1, UserPreferences.getInt(UserPreferences.WHETHER_CELSIUS, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("yes", shadowOf(settings).getResultIntent().getStringExtra("REFRESH"));
    }

    @Test
    public void aUnitsChangeStillAsksForRefreshAfterAChildsNoAndTheBackKey() {
        celsius(false);
        SettingsActivity2 settings = open(SettingsActivity2.class);
        ((CompoundButton) settings.findViewById(R.id.switch_celsius)).setChecked(true);
        settings.findViewById(R.id.general_settings_container).performClick();
        Intent child = shadowOf(settings).getNextStartedActivity();
        // A child screen answers REFRESH no. The earlier units change must still yield REFRESH yes
        // when the back key closes the screen, so a child's answer cannot clear a pending refresh.
        shadowOf(settings).receiveResult(child, Activity.RESULT_OK, new Intent().putExtra("FROM", "name").putExtra("REFRESH", "no"));
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("yes", shadowOf(settings).getResultIntent().getStringExtra("REFRESH"));
    }

    @Test
    public void displayNameChoicesAreSaved() {
        NameChangeActivity screen = open(NameChangeActivity.class);
        ((EditText) screen.findViewById(R.id.name_change)).setText("Kitchen");
        // One click saves the typed name as display_name, as local_name and as the preferred name.
        screen.findViewById(R.id.name_change_button).performClick();
        Cursor row = TestSupport.settings(ADDRESS);
        assertEquals("Kitchen", TestSupport.text(row, "display_name"));
        assertEquals("Kitchen", TestSupport.text(row, "local_name"));
        assertEquals("Kitchen", UserPreferences.getName());

        ((CompoundButton) screen.findViewById(R.id.chk_name_mac)).setChecked(true);
        // Checking the MAC option stores the address as the display name at once, with no further
        // click.
        assertEquals(ADDRESS, TestSupport.text(TestSupport.settings(ADDRESS), "display_name"));
        assertEquals(ADDRESS, UserPreferences.getName());

        ((CompoundButton) screen.findViewById(R.id.chk_name_device)).setChecked(true);
        row = TestSupport.settings(ADDRESS);
        // The device-name option restores the advertised name and stores which_name 0. A rebuilt
        // device reads that display name back.
        assertEquals("Humi23", TestSupport.text(row, "display_name"));
        assertEquals(0, row.getInt(row.getColumnIndexOrThrow("which_name")));
        assertEquals("Humi23", UserPreferences.getName());
        assertEquals("Humi23", reloaded().getDisplayName());
    }

    @Test
    public void calibrationOffsetsAreSavedForTheDevice() {
        celsius(true);
        CalibrationActivity screen = open(CalibrationActivity.class);
        // Each click moves an offset by a tenth: five up gives 0.5 ºC and two down gives -0.2 %
        // humidity, while pressure stays 0.
        for (int i = 0; i < 5; i++) screen.findViewById(R.id.temp_more_button).performClick();
        for (int i = 0; i < 2; i++) screen.findViewById(R.id.hum_less_button).performClick();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals("yes", shadowOf(screen).getResultIntent().getStringExtra("REFRESH"));
        assertArrayEquals(new float[]{0.5f, -0.2f, 0f}, device.getCalibration(23), 0.001f);
        // A device rebuilt for the address carries the same offsets, so they were saved and not
        // only set in memory.
        assertArrayEquals(new float[]{0.5f, -0.2f, 0f}, reloaded().getCalibration(23), 0.001f);

        SensorStandIn s27 = new SensorStandIn("D0:11:22:33:44:27", 27, "Peb27", 19.0, 50.0, 1013.2);
        BMDevice d27 = TestSupport.listed(s27);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalibrationActivity.class);
        intent.putExtra("DEVICE_ADDRESS", s27.device.getAddress());
        // This screen is opened without FROM, unlike open(), so the pressure check also covers
        // that intent.
        screen = Robolectric.buildActivity(CalibrationActivity.class, intent).setup().get();
        screen.findViewById(R.id.press_less_button).performClick();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals("pressure steps down by a tenth", -0.1f, d27.getCalibration(27)[2], 0.001f);
    }

    @Test
    public void thresholdsShownInFahrenheitAreSavedInCelsius() {
        celsius(false);
        ThresholdsActivity screen = open(ThresholdsActivity.class);
        BMRangeSeekBar temperature = screen.findViewById(R.id.temp_threshold);
        // With Fahrenheit chosen, the bar's upper end is 85 × 1.8 + 32 = 185.
        assertEquals(Integer.valueOf(185), temperature.getSelectedMaxValue());
        // The screen shows 86 ºF and 41 ºF, which are saved as (86 − 32) / 1.8 = 30 ºC and (41 −
        // 32) / 1.8 = 5 ºC. Humidity needs no conversion.
        temperature.setSelectedMaxValue(86);
        temperature.setSelectedMinValue(41);
        ((BMRangeSeekBar) screen.findViewById(R.id.hum_threshold)).setSelectedMaxValue(70);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        // The order is temperature high and low, then humidity high and low, then 85 and -40,
        // which the test leaves untouched.
        float[] expected = {30, 5, 70, 0, 85, -40};
        assertArrayEquals(expected, device.getThresholds(23), 0.001f);
        assertArrayEquals(expected, reloaded().getThresholds(23), 0.001f);
    }

    @Test
    public void infoShowsTheDownloadsMetaRowInTheChosenUnits() {
        celsius(false);
        BMDatabase db = BMDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.createTable(device.getDatabaseMetaOrSettingsTableCreationString(BMDevice.tableTypes.META));
        ContentValues meta = device.getMetaValues();
        // The meta row is keyed by the data table name that InfoActivity receives as
        // DATABASE_NAME.
        meta.put(BMDatabase.KEY_TABLE_NAME, device.getDataTableName());
        meta.put(BMDatabase.KEY_LOG_COUNT, 12);
        meta.put(BMDatabase.KEY_REFERENCEDATE, "1905041230");
        // The threshold is stored in Celsius. With Fahrenheit chosen, the info screen shows 30 ×
        // 1.8 + 32 = 86.0.
        meta.put(BMDatabase.KEY_THRESHOLD_TEMP_HIGH, 30.0);
        db.insertInitialValues(new com.allebex.tempo_utility_II.ble.Utility().utilityMetaTableName(ADDRESS, device.getDeviceReferenceDate()), meta);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class);
        intent.putExtra("DATABASE_NAME", device.getDataTableName());
        intent.putExtra("VERSION", 23);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        assertEquals("Device Name: Humi23", text(info, R.id.device_name));
        assertEquals("Log Count: 12", text(info, R.id.log_count));
        assertEquals("Reference Date: 19-May-04 12:30", text(info, R.id.reference_date));
        assertEquals("Temperature High Threshold: 86.0º F", text(info, R.id.temp_high_threshold));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the command list for a version, presses one button, types into its dialog and
     * confirms. The screen must finish with OK, and the "Command" extra is returned.
     */
    private String command(int version, int button, String typed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommandListActivity.class);
        intent.putExtra("Version", version);
        CommandListActivity commands = Robolectric.buildActivity(CommandListActivity.class, intent).setup().get();
        commands.findViewById(button).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_dialog_textentry)).setText(typed);
        dialog.findViewById(R.id.alert_dialog_confirm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(commands).getResultCode());
        return shadowOf(commands).getResultIntent().getStringExtra("Command");
    }

    @Test
    public void commandDialogsReturnTheirCommand() {
        assertEquals("*namKitchen", command(23, R.id.btn_rename, "Kitchen"));
        // A 23 passes an interval of 600 through unchanged.
        assertEquals("*lint600", command(23, R.id.btn_logging_interval, "600"));
        // For a 32, an entry of 50000 comes back as 43200.
        assertEquals("*lint43200", command(32, R.id.btn_logging_interval, "50000"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommandListActivity.class);
        intent.putExtra("Version", 23);
        CommandListActivity commands = Robolectric.buildActivity(CommandListActivity.class, intent).setup().get();
        commands.findViewById(R.id.btn_cancel_command_button).performClick();
        // Cancel finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(commands).getResultCode());
    }

    private static CommandListActivity commandList(int version) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommandListActivity.class);
        intent.putExtra("Version", version);
        return Robolectric.buildActivity(CommandListActivity.class, intent).setup().get();
    }

    private static android.app.AlertDialog dialog(CommandListActivity commands, int button) {
        commands.findViewById(button).performClick();
        // The latest dialog is the one the click just opened.
        return (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void radioDialogsSendTheLabelledOptionAndNoEarlierChoice() {
        CommandListActivity commands = commandList(42);
        android.app.AlertDialog frequency = dialog(commands, R.id.btn_set_advertising_frequency);
        // radio4 is shown for a version-42 list.
        assertEquals(android.view.View.VISIBLE, frequency.findViewById(R.id.radio4).getVisibility());
        frequency.findViewById(R.id.radio4).performClick();
        // An option picked and then cancelled must not carry over into later dialogs.
        frequency.findViewById(R.id.alert_dialog_cancel_btn).performClick();

        // Confirming the disable-button dialog with nothing picked leaves the list open, so the
        // earlier pick in the other dialog is not sent.
        dialog(commands, R.id.btn_disable_button).findViewById(R.id.alert_dialog_confirm_btn).performClick();
        assertFalse("no option picked in this dialog: nothing is sent", commands.isFinishing());

        frequency = dialog(commands, R.id.btn_set_advertising_frequency);
        // radio1's label and the command it produces both give 300 ms.
        assertEquals("300 ms (high frequency)", ((TextView) frequency.findViewById(R.id.radio1)).getText().toString());
        frequency.findViewById(R.id.radio1).performClick();
        frequency.findViewById(R.id.alert_dialog_confirm_btn).performClick();
        assertEquals("*sadv300", shadowOf(commands).getResultIntent().getStringExtra("Command"));
    }

    @Test
    public void emptyOrSignOnlyNumberEntriesSendNothing() {
        CommandListActivity commands = commandList(23);
        int[] buttons = {R.id.btn_logging_interval, R.id.btn_calibrate_temperature, R.id.btn_calibrate_humidity};
        // Empty text and a lone minus sign are both refused by each numeric entry.
        for (String typed : new String[]{"", "-"}) {
            for (int button : buttons) {
                android.app.AlertDialog entry = dialog(commands, button);
                ((EditText) entry.findViewById(R.id.alert_dialog_textentry)).setText(typed);
                entry.findViewById(R.id.alert_dialog_confirm_btn).performClick();
                // The dialog stays up and the list stays open. Dismissing the dialog makes the
                // next button's dialog the latest one.
                assertTrue(entry.isShowing());
                assertFalse(commands.isFinishing());
                entry.dismiss();
            }
        }
    }
}
