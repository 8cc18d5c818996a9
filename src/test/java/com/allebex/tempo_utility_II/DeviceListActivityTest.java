package com.allebex.tempo_utility_II;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void advertisedSensorsBecomeRowsThatRefresh() throws Exception {
        SensorStandIn s13 = new SensorStandIn("D0:11:22:33:44:13", 13, "Temp13", 21.5, 0, 0);
        SensorStandIn s23 = new SensorStandIn("D0:11:22:33:44:23", 23, "Humi23", 22.4, 45.0, 0);
        SensorStandIn s27 = new SensorStandIn("D0:11:22:33:44:27", 27, "Peb27", 19.0, 50.0, 1013.2);
        SensorStandIn unknown = new SensorStandIn("D0:11:22:33:44:99", 99, "Other", 20, 20, 0);
        s23.record(22.0, 44.0, 0).record(22.4, 45.0, 0);
        DeviceListActivity list = Robolectric.setupActivity(DeviceListActivity.class);
        for (SensorStandIn s : new SensorStandIn[]{s13, s23, s27, unknown}) {
            s.advertise(-60);
        }
        TestSupport.idle();
        ListView rows = list.findViewById(R.id.new_devices);
        assertEquals(4, rows.getAdapter().getCount());
        String row13 = TestSupport.rowText(rows, 0);
        assertTrue(row13, row13.contains("Temp13") && row13.contains("70.7ºF") && row13.contains("Battery: 90%"));
        String row23 = TestSupport.rowText(rows, 1);
        assertTrue(row23, row23.contains("Humi23") && row23.contains("Log Count: 2") && row23.contains("45.0%"));
        String row27 = TestSupport.rowText(rows, 2);
        assertTrue(row27, row27.contains("Peb27") && row27.contains("1013.2"));
        TextView dewTrend27 = rows.getAdapter().getView(2, null, rows).findViewById(R.id.dew_line_bottom_value);
        assertEquals("the dew trend stands under the dew point", "STEADY", dewTrend27.getText().toString());
        assertEquals("an unknown version shows no row", "", TestSupport.rowText(rows, 3));

        // the device classes take a new advertisement after three seconds
        Thread.sleep(3100);
        s23.record(25.0, 50.0, 0).advertise(-55);
        TestSupport.idle();
        assertEquals(4, rows.getAdapter().getCount());
        row23 = TestSupport.rowText(rows, 1);
        assertTrue(row23, row23.contains("77.0ºF") && row23.contains("Log Count: 3") && row23.contains("RSSI: -55 dBm"));
    }
}
