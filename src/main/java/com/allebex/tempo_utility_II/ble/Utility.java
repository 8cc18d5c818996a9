/*
 * Gathers helpers for dp and pixel conversion, hex dumps, Fahrenheit conversion, key formatting
 * and sending UART commands as UTF-8 bytes. It also unpacks yyMMddHHmm date numbers, builds
 * per-device table names from a Bluetooth address and words log intervals in seconds. The static
 * methods keep no state. The instance methods either hold screen sizes set by the caller or
 * overwrite referenceDateString on each date conversion.
 */
package com.allebex.tempo_utility_II.ble;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.allebex.tempo_utility_II.UartService;
import com.allebex.tempo_utility_II.sql.BMDatabase;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Utility
{
    /**
     * These four screen sizes are set only through the setters, and each starts null, so unboxing
     * a getter result before it is set throws.
     */
    private Float screenWidthDP;
    private Float screenHeightDP;

    private Float screenWidthPixels;
    private Float screenHeightPixels;

    String referenceDateString;

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the dp-to-pixel scale, so at 480 dpi 10 dp gives 30 pixels.
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of convertDpToPixel: at 480 dpi, 30 pixels gives 10 dp.
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Transforms a byte array to a String as hex
     * @param data The byte array to be transformed.
     * @return A String representation
     */
    public static final String bytesAsHexString(final byte[] data)
    {
        final StringBuilder stringBuilder = new StringBuilder(data.length);

        for (byte byteChar : data)
            stringBuilder.append(String.format("%02X", byteChar)).append(" ");

        return stringBuilder.toString();
    }

    // Converts the temperature to the given unit.
    public static final String convertValueTo(final String value, final String units)
    {
        String convertedValue;

        if (value == null) {

            convertedValue = null;
        }
        else {
            // A value that is not numeric throws NumberFormatException.
            float val = new Float(value).floatValue();

            // Only the last character of units is checked. Example: "25" with a unit ending in F
            // gives 25 × 1.8 + 32 = 77, returned as "77.0". Any other last character leaves the
            // value unchanged, and empty units throw StringIndexOutOfBoundsException.
            switch (units.charAt(units.length() - 1)) {
                case 'F':       // converts to Fahrenheit
                    val = val * (9f/5f) + 32;
                    break;
            }

            // Formatting uses the default locale, so the decimal separator may be a comma.
            convertedValue = String.format("%.1f", val);
        }

        return(convertedValue);
    }

    /**
     * Return a pretty format string (trim, replace _ with space, and lower with capital)
     * @param msg The String to be transformed.
     * @return A transformed String
     */
    public static final String formatKey(final String msg)
    {
        // lowercase and trim en clean string.
        // upper case first letters, lowercase all other letters, replace underscores by space
        final char[] chars = msg.trim().replace("_", " ").toLowerCase().toCharArray();

        // Example: " LOG_INTERVAL " becomes "log interval" and then "Log Interval". A string that
        // is empty after trimming makes chars[0] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == ' ') {
                chars[i + 1] = Character.toUpperCase(chars[i + 1]);
            }
        }

        chars[0]= Character.toUpperCase(chars[0]);

        return new String(chars);
    }

    /**
     * Writes a formatted command string to the UART Service
     * @param mService The service to be used
     * @param message The command to be written.
     * @throws UnsupportedEncodingException When a unknown string encoding is discovered
     */
    public static final void sendCommand(UartService mService, String message) throws UnsupportedEncodingException
    {
        // The whole command is passed to the service as its UTF-8 bytes in a single write call.
        mService.writeRXCharacteristic(message.getBytes("UTF-8"));
    }

    // Method to Reverse number to time and date and assign to string.
    public String convertNumberIntoDate (String referenceDateNumber) {

        // The field is reset on each call, so "null" is what comes back when the number has more
        // than 10 digits, is zero, or fails to parse.
        referenceDateString = "null";

        // Only the exact string "0" gets this text, and "00" goes on to return "null".
        // Long.parseLong below throws NumberFormatException for non-digit input.
        if (referenceDateNumber.equals("0")) {
            return "No Date Set";
        }

        else {

            long numberPassedIn = Long.parseLong(referenceDateNumber);

            SimpleDateFormat df = new SimpleDateFormat("yy/MM/dd HH:mm");
            SimpleDateFormat outputTime = new SimpleDateFormat("yy-MMM-dd HH:mm");

            if (referenceDateNumber.length() <= 10 && !(numberPassedIn == 0)) {

                // Two decimal digits at a time are taken for each field. Example: 2403151430 gives
                // minutes 30, hours 14, days 15, months 3 and years 24. That builds "24/3/15
                // 14:30", which is printed as "24-Mar-15 14:30" with a locale-dependent month
                // name. SimpleDateFormat is lenient by default, so a month of 13 rolls into the
                // next year rather than failing.
                long minutes = numberPassedIn % 100;
                long hours = ((numberPassedIn / 100) % 100);
                long days = (numberPassedIn / 10000) % 100;
                long months = ((numberPassedIn / 1000000)) % 100;
                long years = ((numberPassedIn / 100000000)) % 100;
                String dateString = String.valueOf(years) + "/" + String.valueOf(months) + "/" + String.valueOf(days) + " " + String.valueOf(hours) + ":" + String.valueOf(minutes);

                try {
                    Date dateRef = df.parse(dateString);
                    referenceDateString = outputTime.format(dateRef);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }

        return referenceDateString;
    }

    // Returns today's date in number
    public String getNowDateIntoNumber() {

        // Produces the same yyMMddHHmm packing that convertNumberIntoDate unpacks, in the default
        // time zone.
        Timestamp now = BMDatabase.TIMESTAMP_NOW();
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmm");
        return df.format(now);
    }

    public String getDateInString () {

        SimpleDateFormat outputTime = new SimpleDateFormat("yy-MMM-dd HH:mm:ss");
        return outputTime.format(new Date());
    }

    // DATABASE INTERFACE CALL METHODS
    public String utilityDataTableName (String address, String referenceDateSelected){

        // Colons are stripped so the address is usable in a table name. Example:
        // "AA:BB:CC:DD:EE:FF" with "2403151430" gives "AABBCCDDEEFF_2403151430_log".
        address = address.replace(":", "");
        return address+ "_" + referenceDateSelected + "_log";
    }

    public String utilityMetaTableName (String address, String referenceDateSelected){

        address = address.replace(":", "");
        // This is the same naming as the data table, ending in _meta, so the log and meta tables
        // for one reference date share a prefix.
        return address + "_" + referenceDateSelected + "_meta";
    }

    public String utilitySettingsTableName (String address){

        address = address.replace(":", "");
        // There is one settings table per device, with no reference date in the name.
        return address + "_settings";
    }

    public String formattedLogInterval (int logInterval) {

        // Splits the seconds into whole hours, minutes and seconds. Example: 3725 gives 1, 2 and
        // 5, and the text "1 hour 2 mins 5 secs". Zero or a negative interval gives an empty
        // string.
        int hours = logInterval / 3600;
        int minutes = (logInterval - hours * 3600) / 60;
        int seconds = logInterval - hours * 3600 - minutes * 60;

        String logIntervalText = "";

        if (hours > 0) {
            if (hours >= 2) {
                logIntervalText = logIntervalText + hours + " hours";
            } else {
                logIntervalText = logIntervalText + hours + " hour";
            }
        }

        if (minutes > 0) {
            if (hours > 0) {
                logIntervalText = logIntervalText + " ";
            }
            // Full words are used only when minutes is the sole unit, so 120 gives "2 minutes" and
            // 90 gives "1 min 30 secs".
            if (hours <= 0 && seconds <= 0) {
                if (minutes >= 2) {
                    logIntervalText = logIntervalText + minutes + " minutes";
                } else {
                    logIntervalText = logIntervalText + minutes + " minute";
                }
            } else {
                if (minutes >= 2) {
                    logIntervalText = logIntervalText + minutes + " mins";
                } else {
                    logIntervalText = logIntervalText + minutes + " min";
                }
            }
        }
        if (seconds > 0) {
            if (minutes > 0 || hours > 0) {
                logIntervalText = logIntervalText + " ";
            }
            // Seconds get the full word only when they are the only unit, so 45 gives "45 seconds"
            // and 3601 gives "1 hour 1 sec".
            if (hours <= 0 && minutes <= 0) {
                if (seconds >= 2) {
                    logIntervalText = logIntervalText + seconds + " seconds";
                } else {
                    logIntervalText = logIntervalText + seconds + " second";
                }
            } else {
                if (seconds >= 2) {
                    logIntervalText = logIntervalText + seconds + " secs";
                } else {
                    logIntervalText = logIntervalText + seconds + " sec";
                }
            }
        }
        return logIntervalText;
    }

    public Float getScreenWidthDP() {
        return screenWidthDP;
    }

    public Float getSreenHeightDP() {
        return screenHeightDP;
    }

    public void setScreenWidthDP(Float widthDP) {
        this.screenWidthDP = widthDP;
    }

    public void setScreenHeightDP(Float heightDP) {
        this.screenHeightDP = heightDP;
    }

    public Float getScreenWidthPixels() {
        return screenWidthPixels;
    }

    public void setScreenWidthPixels(Float screenWidthPixels) {
        this.screenWidthPixels = screenWidthPixels;
    }

    public Float getScreenHeightPixels() {
        return screenHeightPixels;
    }

    public void setScreenHeightPixels(Float screenHeightPixels) {
        this.screenHeightPixels = screenHeightPixels;
    }

}
