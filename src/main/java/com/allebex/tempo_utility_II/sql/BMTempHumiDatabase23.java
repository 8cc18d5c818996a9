/*
 * Storage for the temperature-humidity device built on BMDatabase. addToValues puts temperature,
 * dew point and humidity into the record divided by 10 and ignores other keys, the same as
 * BMTempHumiDatabase22. Readings holds one stored row's index, date stamp and the three values,
 * plus the device key number.
 */
package com.allebex.tempo_utility_II.sql;

import android.content.ContentValues;
import android.content.Context;

import com.allebex.tempo_utility_II.devices.BMTempHumi23;

//  Database for a TempHumi

public class BMTempHumiDatabase23 extends BMDatabase {

 private static final String LAST_DOWNLOAD_DATE="last_download_date";
    /**
     * Exposed through Readings.getDeviceKeyNumber; the static nested class can read this private
     * static field directly.
     */
    private static final int deviceKeyNumber = 3;

 private static final String KEY_TIME="Time";
 private static final String KEY_TEMP="Temperature";
 private static final String KEY_HUMI="Humidity";
 private static final String KEY_DEWP="Dewpoint";
 private BMTempHumi23 mBMTempHumi23;




 public BMTempHumiDatabase23(Context cxt) {
  super(cxt);

 }


 @Override
 public ContentValues addToValues(ContentValues newRecord, String key, double value) {


  if (key.equals(KEY_TEMP) || key.equals(KEY_DEWP) || key.equals(KEY_HUMI)) {
   // The division is done in double, so a humidity of 562 is stored as 56.2.
   newRecord.put(key, (value /(float)10)); /* readings arrive scaled by 10 */
  }
  return newRecord;
 }









 public static class Readings {
  int indexValue;
  String dateStamp;
  float  temperatureValue, humidityValue, dewpointValue;

  public int getIndexValue() {
   return indexValue;
  }

  public void setIndexValue(int value) {
   indexValue = value;
  }

  public float getTemparatureValue() {
   return temperatureValue;
  }

  public void setTemperatureValue(float value) {
   temperatureValue = value;
  }

  public float getHumidityValue() {
   return humidityValue;
  }

  public void setHumidityValue(float value) {
   humidityValue = value;
  }

  public float getDewpointValue() {
   return dewpointValue;
  }

  public void setDewpointValue(float value) {
   dewpointValue = value;
  }

  public String getDateStamp() {
   return dateStamp;
  }

  public void setDateStamp(String value) {
   dateStamp = value;
  }

  public int getDeviceKeyNumber() {
   // Every Readings instance returns the same class-wide value, 3.
   return deviceKeyNumber;
  }
 }


}
