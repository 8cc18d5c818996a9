/*
 * Button-device storage built on BMDatabase. addToValues copies only the button key into the
 * record, without scaling, and returns the record unchanged for any other key. Readings is a plain
 * holder for one stored row: its index, date stamp and button count.
 */
package com.allebex.tempo_utility_II.sql;

import android.content.ContentValues;
import android.content.Context;

import com.allebex.tempo_utility_II.devices.BMButton42;

//  Database for a Tempo-Button

public class BMButtonDatabase42 extends BMDatabase {

    private static final String LAST_DOWNLOAD_DATE="last_download_date";
    private static final String KEY_TIME="time";
    private static final String KEY_BUTTON="button";
    private BMButton42 mBMButton42;




    public BMButtonDatabase42(Context cxt) {
        super(cxt);

    }


    @Override
    public ContentValues addToValues(ContentValues newRecord, String key, double value) {


        // The match is exact and case-sensitive, so only the lowercase key button is stored.
        // Unlike the temperature tables, this value is not divided by 10.
        if (key.equals(KEY_BUTTON)) {
            newRecord.put(key, value);
        }
        return newRecord;
    }


    public static class Readings {
        int indexValue;
        String dateStamp;
        float  buttonCount;



        public int getIndexValue() {
            return indexValue;
        }

        public void setIndexValue(int value) {
            indexValue = value;
        }

        public float getButtonCountValue() {
            return buttonCount;
        }

        public void setButtonCountValue(float value) {
            buttonCount = value;
        }

        public String getDateStamp() {
            return dateStamp;
        }

        public void setDateStamp(String value) {
            dateStamp = value;
        }

    }


}
