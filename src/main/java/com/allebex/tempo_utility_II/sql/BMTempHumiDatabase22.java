/*
 * Extends BMDatabase with an addToValues that puts temperature, dew point and humidity into the
 * record after dividing each by 10 (e.g. 453 is stored as 45.3) and leaves the record unchanged
 * for any other key.
 */
package com.allebex.tempo_utility_II.sql;

import android.content.ContentValues;
import android.content.Context;

import com.allebex.tempo_utility_II.devices.BMTempHumi23;

//  Database for a TempHumi22

public class BMTempHumiDatabase22 extends BMDatabase {

    private static final String KEY_TEMP="Temperature";
    private static final String KEY_HUMI="Humidity";
    private static final String KEY_DEWP="Dewpoint";

    private BMTempHumi23 mBMTempHumi22;




    public BMTempHumiDatabase22(Context cxt) {
        super(cxt);

    }


    @Override
    public ContentValues addToValues(ContentValues newRecord, String key, double value) {


        if (key.equals(KEY_TEMP) || key.equals(KEY_DEWP) || key.equals(KEY_HUMI)) {
            newRecord.put(key, (value /(float)10)); /* readings arrive scaled by 10 */

        }
        return newRecord;
    }









}
