/*
 * Static access to one private SharedPreferences file named USER_PREFERENCES. init must run with a
 * context before any getter or setter, since each reads mSharedPrefs. Integers are stored either
 * by key or per version, with the version number appended to the key, and every write uses apply.
 * Radio button choices are stored as a Selected value's number and mapped back through
 * fromInteger.
 */
package com.allebex.tempo_utility_II;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class to get/store user preferences.
 *
 */
public class UserPreferences {

    /**
     * Shared by every method; set once by init and never replaced.
     */
    private static SharedPreferences mSharedPrefs;

    public static final String WHETHER_CELSIUS = "CELSIUS";

    //play with this on the settings page to choose which is 'selected'
    public enum Selected {
        RADIO_BUTTON_NONE(0),
        RADIO_BUTTON_ONE(1),
        RADIO_BUTTON_TWO(2),
        RADIO_BUTTON_THREE(3),
        RADIO_BUTTON_FOUR(4),
        RADIO_BUTTON_FIVE(5);

        private final int value;

        /**
         * Numbers outside 0 to 5 give null, so a stored value outside that range reads back as
         * null.
         */
        public static Selected fromInteger(int x) {
            switch (x) {
                case 0:
                    return RADIO_BUTTON_NONE;
                case 1:
                    return RADIO_BUTTON_ONE;
                case 2:
                    return RADIO_BUTTON_TWO;
                case 3:
                    return RADIO_BUTTON_THREE;
                case 4:
                    return RADIO_BUTTON_FOUR;
                case 5:
                    return RADIO_BUTTON_FIVE;
            }

            return null;
        }

        Selected(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static final String SETTINGS_NAME = "USER_PREFERENCES";


    /**
     * Caches the last value read; the setters write preferences but do not update these fields.
     */
    private Selected radioButtonDate;
    private Selected radioButtonGraph;

    public static void init(Context context) {
        // Later calls keep the first file opened, whatever context they pass.
        if (mSharedPrefs == null) {
            mSharedPrefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        }
    }

    public Selected getRadioButtonDate(int version) {
        // Example: version 2 reads key DateSettings2, defaulting to 4, which maps to
        // RADIO_BUTTON_FOUR.
        int num = getIntForVersion("DateSettings", version, 4);
        radioButtonDate = Selected.fromInteger(num);
        return radioButtonDate;
    }

    public Selected getRadioButtonGraph(int version) {
        // Defaults to 1, RADIO_BUTTON_ONE, when nothing is stored for this version.
        int num = getIntForVersion("GraphSettings", version, 1);
        radioButtonGraph = Selected.fromInteger(num);
        return radioButtonGraph;
    }

    public void setRadioButtonDate(Selected value, int version) {
        // value must be non-null, since its number is read before writing.
        putIntForVersion("DateSettings", version, value.getValue());
    }

    public void setRadioButtonGraph(Selected value, int version) {
        putIntForVersion("GraphSettings", version, value.getValue());
    }


    // 0 = false = Fahrenheit , 1 = true = Celsius
    public static int getInt(String key, int defaultValue){

        return mSharedPrefs.getInt(key, defaultValue);

    }

    /**
     * The Integer is unboxed for putInt, so a null value throws.
     */
    public static void putInt(String key, Integer value){

        SharedPreferences.Editor prefsEditor = mSharedPrefs.edit();
        // apply updates the in-memory preferences at once, so a getInt right after sees the new
        // value while the disk write happens later.
        prefsEditor.putInt(key, value).apply();

    }

    public static int getIntForVersion(String key, int version, int defaultValue) {
        // Example: key GraphSettings with version 3 becomes GraphSettings3.
        final String keyForVersion = key + String.valueOf(version);
        return mSharedPrefs.getInt(keyForVersion, defaultValue);
    }

    public static void putIntForVersion(String key, int version, Integer value) {
        final String keyForVersion = key + String.valueOf(version);
        SharedPreferences.Editor prefsEditor = mSharedPrefs.edit();
        prefsEditor.putInt(keyForVersion, value).apply();
    }

    public static void putName(String name) {
        SharedPreferences.Editor prefsEditor = mSharedPrefs.edit();
        prefsEditor.putString("name", name).apply();
    }

    public static String getName() {
        // With no name stored this returns the four-letter string "null", which is what the
        // settings title then shows.
        return mSharedPrefs.getString("name", "null");
    }


}
