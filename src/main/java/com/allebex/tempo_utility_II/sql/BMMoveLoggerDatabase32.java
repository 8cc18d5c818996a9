/*
 * Move-logger storage built on BMDatabase. addToValues copies only the two channel keys into the
 * record, without scaling, and ignores every other key. Readings holds one row's index, date stamp
 * and the two channel values.
 */
package com.allebex.tempo_utility_II.sql;

import android.content.ContentValues;
import android.content.Context;

import com.allebex.tempo_utility_II.devices.BMMoveLogger32;

//  Database for a MoveLogger

public class BMMoveLoggerDatabase32 extends BMDatabase {


    private BMMoveLogger32 mBMMoveLogger32;
    private static final String LAST_DOWNLOAD_DATE = "last_download_date";
    private static final int deviceKeyNumber = 2;

    private static final String KEY_TIME = "Time";
    private static final String KEY_CHANNEL_ONE = "Channel_One";
    private static final String KEY_CHANNEL_TWO = "Channel_Two";


    public BMMoveLoggerDatabase32(Context cxt) {
        super(cxt);

    }

    @Override
    public ContentValues addToValues(ContentValues newRecord, String key, double value) {
        // Keys are compared case-sensitively, so only Channel_One and Channel_Two spelled exactly
        // are stored; a key such as channel_one is skipped.
        if (key.equals(KEY_CHANNEL_ONE)|| key.equals(KEY_CHANNEL_TWO)) {
            newRecord.put(key, value);
        }
        return newRecord;
    }


    public static class Readings {
        /**
         * The channels are kept as int, but their getters return float, which widens the stored
         * whole number.
         */
        int indexValue, channelOneValue, channelTwoValue;
        String dateStamp;

        public int getIndexValue() {
            return indexValue;
        }

        public void setIndexValue(int value) {
            indexValue = value;
        }

        public float getChannelOneValue() {
            return channelOneValue;
        }

        public void setChannelOneValue(int value) {
            channelOneValue = value;
        }

        public float getChannelTwoValue() {
            return channelTwoValue;
        }

        public void setChannelTwoValue(int value) {
            channelTwoValue = value;
        }




        public String getDateStamp() {
            return dateStamp;
        }

        public void setDateStamp(String value) {
            dateStamp = value;
        }

    }


}
