/*
 * Opens the settings screens that talk over the UART link for a listed version-23 sensor, and
 * checks what reaches the sensor and what the screens return. setUp keeps an order: the device
 * list is up before the sensor advertises, so the device gets listed; the UART service is started
 * and the sensor screen opened for the address after that. open then starts each screen with
 * DEVICE_ADDRESS, as its parent would. Both tests read the sensor's commands list and the REFRESH
 * extra. The reference-date test also waits past the three-second advertisement window and checks
 * the list row.
 */
package com.allebex.tempo_utility_II;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.allebex.tempo_utility_II.settings_activities.DeviceConsoleActivity;
import com.allebex.tempo_utility_II.settings_activities.ReferenceDateSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens that talk to the sensor over its UART link, opened from its settings. */
@RunWith(RobolectricTestRunner.class)
public class LinkScreensTest {

    private static final String ADDRESS = "D0:11:22:33:44:23";
    private SensorStandIn sensor;
    /**
     * The list is kept so the reference-date test can read the sensor's row after a later
     * advertisement.
     */
    private DeviceListActivity list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        sensor = new SensorStandIn(ADDRESS, 23, "Humi23", 22.4, 45.0, 0);
        list = Robolectric.setupActivity(DeviceListActivity.class);
        sensor.advertise(-60);
        TestSupport.uartService();
        TestSupport.sensorScreen(ADDRESS);
    }

    private <T extends android.app.Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("DEVICE_ADDRESS", ADDRESS);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void consoleShowsTheSensorsReplyAndSendsNoEmptyCommand() {
        DeviceConsoleActivity console = open(DeviceConsoleActivity.class);
        EditText input = console.findViewById(R.id.console_input);
        // Whitespace alone must not be sent.
        input.setText("  ");
        console.findViewById(R.id.console_send).performClick();
        TestSupport.idle();
        assertTrue(sensor.commands.isEmpty());

        input.setText("*lint300");
        console.findViewById(R.id.console_send).performClick();
        TestSupport.idle();
        assertEquals("[*lint300]", sensor.commands.toString());
        String output = ((TextView) console.findViewById(R.id.console_output)).getText().toString();
        // The output holds both the echo of the sent command and the sensor's reply.
        assertTrue(output, output.contains("> *lint300") && output.contains("Interval 300s"));
        // Finishing leaves a result that asks the parent to refresh.
        console.finish();
        assertEquals("yes", shadowOf(console).getResultIntent().getStringExtra("REFRESH"));
    }

    @Test
    public void referenceDateReachesTheSensorAndItsNextAdvertisement() throws Exception {
        ReferenceDateSetActivity screen = open(ReferenceDateSetActivity.class);
        ((DatePicker) screen.findViewById(R.id.reference_date_picker)).updateDate(2019, 4, 4);
        TimePicker time = screen.findViewById(R.id.reference_time_picker);
        time.setHour(12);
        time.setMinute(30);
        screen.findViewById(R.id.reference_date_set_button).performClick();
        TestSupport.idle();
        // Date and time go to the sensor as a single *d command, and the screen asks for a
        // refresh.
        assertEquals("[*d1905041230]", sensor.commands.toString());
        assertEquals("yes", shadowOf(screen).getResultIntent().getStringExtra("REFRESH"));

        // Sleeping past the three-second window lets the next advertisement be taken, so the row
        // shows the new reference date.
        Thread.sleep(3100);
        sensor.advertise(-60);
        TestSupport.idle();
        String row = TestSupport.rowText((ListView) list.findViewById(R.id.new_devices), 0);
        assertTrue(row, row.contains("Reference Date: 19-May-04 12:30"));
    }
}
