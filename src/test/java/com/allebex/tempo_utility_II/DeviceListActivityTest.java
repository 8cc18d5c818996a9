/*
 * Checks the rows that DeviceListActivity builds as sensors advertise. Advertisements from
 * SensorStandIn, or raw scan records, are handed to the activity, the main looper is idled, and
 * each row's text is read through TestSupport.rowText. The first test relies on timing: a second
 * round of advertisements is sent only after sleeping past the three-second window, so the rows
 * show the new reading, log count, RSSI and a calibration set in between. The second test passes
 * hand-built records straight to addDevice, then reads the parsed values from the BMDeviceMap
 * entry.
 */
package com.allebex.tempo_utility_II;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.allebex.tempo_utility_II.devices.BMBaitsafe;
import com.allebex.tempo_utility_II.devices.BMDeviceMap;

import java.io.ByteArrayOutputStream;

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
        // The cast keeps the low 32 bits of a long above Integer.MAX_VALUE. The row assertion
        // below still expects a readable reference date.
        s13.referenceDate = (int) 2201011200L;
        SensorStandIn s23 = new SensorStandIn("D0:11:22:33:44:23", 23, "Humi23", 22.4, 45.0, 0);
        SensorStandIn s27 = new SensorStandIn("D0:11:22:33:44:27", 27, "Peb27", 19.0, 50.0, 1013.2);
        SensorStandIn unknown = new SensorStandIn("D0:11:22:33:44:99", 99, "Other", 20, 20, 0);
        // Two records make the 23's row show "Log Count: 2".
        s23.record(22.0, 44.0, 0).record(22.4, 45.0, 0);
        DeviceListActivity list = Robolectric.setupActivity(DeviceListActivity.class);
        // Every sensor advertises at -60 dBm before a single idle processes them all.
        for (SensorStandIn s : new SensorStandIn[]{s13, s23, s27, unknown}) {
            s.advertise(-60);
        }
        TestSupport.idle();
        ListView rows = list.findViewById(R.id.new_devices);
        // All four addresses get an adapter entry, including the unknown version 99, whose row
        // renders no text.
        assertEquals(4, rows.getAdapter().getCount());
        String row13 = TestSupport.rowText(rows, 0);
        // The 21.5 ºC reading appears as 21.5 × 1.8 + 32 = 70.7 ºF.
        assertTrue(row13, row13.contains("Temp13") && row13.contains("70.7ºF") && row13.contains("Battery: 90%")
                && row13.contains("Reference Date: 22-Jan-01 12:00"));
        String row23 = TestSupport.rowText(rows, 1);
        assertTrue(row23, row23.contains("Humi23") && row23.contains("Log Count: 2") && row23.contains("45.0%"));
        String row27 = TestSupport.rowText(rows, 2);
        assertTrue(row27, row27.contains("Peb27") && row27.contains("1013.2"));
        // Rows 1 and 2 are the 23 and the 27, the two sensors that report humidity and so carry a
        // dew line.
        for (int row = 1; row <= 2; row++) {
            TextView dewTrend = rows.getAdapter().getView(row, null, rows).findViewById(R.id.dew_line_bottom_value);
            assertEquals("the dew trend stands under the dew point", "STEADY", dewTrend.getText().toString());
        }
        assertEquals("an unknown version shows no row", "", TestSupport.rowText(rows, 3));

        // the device classes take a new advertisement after three seconds
        BMDeviceMap.INSTANCE.getBMDevice(s13.device.getAddress()).setCalibration(new float[]{0.5f}, 13);
        // The sleep runs 100 ms past the window, so the next advertisements are taken.
        Thread.sleep(3100);
        // A third record and a new reading of 25.0 ºC (77.0 ºF) at -55 dBm. The row count stays 4
        // because the addresses are already listed.
        s23.record(25.0, 50.0, 0).advertise(-55);
        s13.advertise(-60);
        TestSupport.idle();
        assertEquals(4, rows.getAdapter().getCount());
        assertTrue("the 13's calibration is applied", TestSupport.rowText(rows, 0).contains("71.6ºF"));
        row23 = TestSupport.rowText(rows, 1);
        assertTrue(row23, row23.contains("77.0ºF") && row23.contains("Log Count: 3") && row23.contains("RSSI: -55 dBm"));
    }

    /** One advertisement: manufacturer data, then the scan response, each behind the 0xFF 0x33 0x01 marker. */
    private static byte[] record(int... bytes) {
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so values such as 0xFF
        // can be passed as plain ints.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b : bytes) out.write(b);
        return out.toByteArray();
    }

    @Test
    public void motionAndButtonSensorsShowTheirAdvertisedCounts() {
        DeviceListActivity list = Robolectric.setupActivity(DeviceListActivity.class);
        SensorStandIn s33 = new SensorStandIn("D0:11:22:33:44:33", 33, "Bait33", 0, 0, 0);
        SensorStandIn s42 = new SensorStandIn("D0:11:22:33:44:42", 42, "Btn42", 0, 0, 0);
        // These hand-built records bypass advertise. The values checked below are read from the
        // BMBaitsafe that the map created for this address.
        list.addDevice(s33.device, -60, record(18, 0xFF, 0x33, 0x01, 33, 80, 0, 60, 0, 5, 0, 2, 0, 3, 0x9C, 0x40, 0, 1,
                13, 0xFF, 0x33, 0x01, 7, 9, 4, 0, 0, 0, 0, 6, 0xAA));
        list.addDevice(s42.device, -60, record(12, 0xFF, 0x33, 0x01, 42, 80, 0, 60, 0, 5, 0, 1,
                16, 0xFF, 0x33, 0x01, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 12, 0));
        TestSupport.idle();
        BMBaitsafe bait = (BMBaitsafe) BMDeviceMap.INSTANCE.getBMDevice(s33.device.getAddress());
        assertEquals(7, bait.getSensitivityThresholdOne());
        assertEquals(9, bait.getSensitivityThresholdTwo());
        assertEquals(40000, bait.getThresholdOneLastDetect());
        ListView rows = list.findViewById(R.id.new_devices);
        String row33 = TestSupport.rowText(rows, 0);
        assertTrue(row33, row33.contains("Button Press Count: 6"));
        String row42 = TestSupport.rowText(rows, 1);
        // The 42's row shows its current and total counts in " | "-separated cells.
        assertTrue(row42, row42.contains("Current | 5 | ") && row42.contains("Total | 12 | "));
    }
}
