/*
 * Starts the app under Robolectric, its host here, from the manifest's launcher with Bluetooth on
 * and the sensor stand-ins advertising, and prints each row the list shows. Run it with
 *   mvn test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 * Give it other sensors or readings by editing the stand-ins below.
 */
package com.allebex.tempo_utility_II;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() {
        SensorStandIn[] sensors = {
                new SensorStandIn("D0:00:00:00:00:13", 13, "Tempo13", 21.5, 0, 0),
                new SensorStandIn("D0:00:00:00:00:23", 23, "Tempo23", 22.4, 45.0, 0).record(22.0, 44.0, 0),
                new SensorStandIn("D0:00:00:00:00:27", 27, "Pebble27", 19.0, 50.0, 1013.2),
        };
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity list = Robolectric.buildActivity(launcher, launch).setup().get();
        for (SensorStandIn sensor : sensors) {
            sensor.advertise(-60);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(R.id.new_devices);
        System.out.println(((TextView) list.findViewById(R.id.title_devices)).getText());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            System.out.println(TextOf.view(rows.getAdapter().getView(i, null, rows)));
        }
    }
}
