/*
 * Stores readings downloaded from Bluetooth loggers in SQLite and reads them back for list views,
 * line charts and CSV export, as a single SQLiteOpenHelper shared through getInstance. On the
 * write path, downloadData makes sure a per-device data table exists, blocks until a BMDownloader
 * has finished, checks the shape of its sample arrays against the device keys, then inserts one
 * converted row per sample in a single transaction and rebuilds the meta table. The read paths set
 * focussedDataTable and loop over this object, whose Iterable<Cursor> walks that table one row at
 * a time. Calibration, threshold and meta lookups leave their result in the shared mCursor field,
 * which the caller reads and closes straight away. Device version numbers (13, 17, 22, 23, 27, 32,
 * 42) pick both the column set and the column positions used everywhere.
 */
package com.allebex.tempo_utility_II.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.widget.ListView;

import au.com.bytecode.opencsv.CSVWriter;

import com.allebex.tempo_utility_II.CustomAdapter13;
import com.allebex.tempo_utility_II.CustomAdapter23;
import com.allebex.tempo_utility_II.CustomAdapter27;
import com.allebex.tempo_utility_II.CustomAdapter32;
import com.allebex.tempo_utility_II.CustomAdapter42;
import com.allebex.tempo_utility_II.Log;
import com.allebex.tempo_utility_II.UartService;
import com.allebex.tempo_utility_II.UserPreferences;
import com.allebex.tempo_utility_II.async_tasks.DownloadTask;
import com.allebex.tempo_utility_II.ble.Utility;
import com.allebex.tempo_utility_II.devices.BMDevice;
import com.allebex.tempo_utility_II.sql.downloading.BMDownloader;
import com.allebex.tempo_utility_II.sql.downloading.DownloadState;
import com.allebex.tempo_utility_II.views.dialogs.BMProgressIndicator;
import com.allebex.tempo_utility_II.views.graphs.BMLineChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/** 
 * BMDatabase sets and retrieves data from the storage database.
**/

public class BMDatabase extends SQLiteOpenHelper implements Iterable<Cursor> {

	private static final String TAG = "BMDatabase";

	/**
	 * Bound to the main looper in the constructor. runOnUiThread and the chart code post Runnables
	 * through it, so chart labels and entries are applied on the UI thread in the order they were
	 * posted.
	 */
	private final Handler handler;

	/**
	 * Incremented once per inserted row and passed to the download task as its progress. Nothing
	 * in this class resets it, so the value keeps adding up across downloads for as long as the
	 * singleton lives.
	 */
	private int progressCounter;
	/**
	 * Directory that holds the database file, always ending in a separator. It is set in the
	 * constructor, and writeToSD uses it to find the file to copy.
	 */
	private String DB_PATH;
	protected static final String DATABASE_NAME = "BMTempoDB";
	/**
	 * When this number rises, SQLite calls onUpgrade, which drops every table. All stored logs are
	 * then gone and must be downloaded again.
	 */
	protected static final int DATABASE_VERSION = 14;
	/**
	 * Set by downloadData to the device being downloaded. That method reads its meta values and
	 * address from it and writes the last download date back to it.
	 */
	private BMDevice bmDevice;
	/**
	 * Seconds between samples. downloadData copies it from the device and uses it to space the row
	 * timestamps. getDateRangeForDisplay falls back to it when the stored interval is zero.
	 */
	private int loggingInterval;
	/**
	 * Names the table that iterator() queries. Every for-each over this object reads whatever
	 * table is named here when the loop starts, so it must be set before looping.
	 */
	public String focussedDataTable;

	//META TABLE COLUMN HEADINGS
	public static final String KEY_THRESHOLD_TEMP_HIGH = "threshold_temp_high";
	public static final String KEY_THRESHOLD_TEMP_LOW = "threshold_temp_low";
	public static final String KEY_THRESHOLD_DEW_LOW = "threshold_dew_low";
	public static final String KEY_THRESHOLD_DEW_HIGH = "threshold_dew_high";
	public static final String KEY_THRESHOLD_PRESS_LOW = "threshold_press_low";
	public static final String KEY_THRESHOLD_PRESS_HIGH = "threshold_press_high";
	public static final String KEY_THRESHOLD_HUM_LOW = "threshold_hum_low";
	public static final String KEY_THRESHOLD_HUM_HIGH = "threshold_hum_high";
	/**
	 * Meta rows are found by this column: getMetaDataForStoredData and getCursorData both filter
	 * on it, and downloadData writes the data table's name into it.
	 */
	public static final String KEY_TABLE_NAME = "data_table_name";
	public static final String KEY_LAST_DOWNLOAD = "last_download";
	public static final String KEY_CALIBRATION_DEW = "calibration_dew";
	public static final String KEY_CALIBRATION_HUM = "calibration_hum";
	public static final String KEY_CALIBRATION_PRESS = "calibration_press";
	public static final String KEY_CALIBRATION_TEMP = "calibration_temp";
	public static final String KEY_LOG_COUNT = "count";
	public static final String KEY_REFERENCEDATE = "reference_date";
	public static final String KEY_LOG_INTERVAL = "logging_interval";
	public static final String KEY_LAST_POINTER = "last_pointer";
	public static final String KEY_MODE = "mode";
	public static final String KEY_THRESHOLDS = "thresholds";

	//DATA TABLE COLUMN HEADINGS
	public static final String KEY_INDEX = "Log_Index";	
	/**
	 * Display and chart code read data rows by position, not by these names: column 0 is the
	 * index, column 1 the time string, and readings start at column 2.
	 */
	public static final String KEY_TIME = "Time";
	public static final String KEY_TEMP = "Temperature";
	public static final String KEY_HUMI = "Humidity";
	public static final String KEY_PRESS = "Pressure";
	public static final String KEY_DEWP = "Dewpoint";

	//SETTINGS TABLE COLUMNS
	public static final String KEY_ADDR = "address";
	public static final String KEY_NAME = "name";
	public static final String KEY_DISPLAYNAME = "display_name";
	public static final String KEY_LOCALNAME = "local_name";
	public static final String KEY_DEVICENAME = "device_name";
	public static final String KEY_VERS = "version";
	public static final String KEY_WHICHNAME = "which_name";
	/**
	 * onUpgrade drops this table by name before it drops every other table listed in
	 * sqlite_master.
	 */
	public static final String TABLE_INFO = "info";
	public static final String TABLE_DATA = "data";
	public static final String TABLE_DATA_META = "data_meta";


	//INSTANCING
	private static BMDatabase sInstance;
	/**
	 * The context given to the constructor; getInstance always passes the application context.
	 * isInFahrenheit uses it to initialise UserPreferences.
	 */
	private Context mContext;
	/**
	 * Shared result slot. getDeviceInfo, getThresholds, getCalibration, getMetaData and
	 * getStoredLoggingInterval assign it, and callers read it straight after the call. Each call
	 * replaces the reference, so read and close it before making the next one.
	 */
	public Cursor mCursor;
	/**
	 * Filled by getMetaDataForStoredData, which leaves it on the first matching meta row.
	 * closeSCursorFromOutside closes it.
	 */
	public Cursor sCursor;
	/**
	 * Handle opened by getDeviceInfo and getMetaDataForStoredData and left open so their cursors
	 * stay readable. The caller closes it with closeDBFromOutside once finished.
	 */
	public SQLiteDatabase dbForeign;


	public int getLoggingInterval() {
		return loggingInterval;
	}
	public void setLoggingInterval(int loggingInterval) {
		this.loggingInterval = loggingInterval;
	}

	//GET INSTANCE
	public static synchronized BMDatabase getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BMDatabase(context.getApplicationContext());
		}
		return sInstance;
	}

    //The database path is derived from the files directory on API 17 and above, and from the package name below that.

	public BMDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		if (Build.VERSION.SDK_INT >= 17) 
		{
			// getFilesDir ends in "files", so replacing that with "databases" gives the sibling
			// directory where SQLiteOpenHelper keeps the file. For example, .../app/files becomes
			// .../app/databases/.
			DB_PATH = context.getFilesDir().getAbsolutePath().replace("files", "databases")+ File.separator;
		}

		else
		{
			DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";

		}
		// The main looper ties every posted Runnable to the UI thread, whichever thread built the
		// helper.
		handler = new Handler(context.getMainLooper());
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No tables are created here. Every table is created on demand through createTable, using
		// a string supplied by the device object, so a new or upgraded database starts empty.
		Log.d(TAG,"onCreate - "+getClass().getSimpleName());
	}

	/**
	 * Overload that takes a boxed Integer. Unboxing throws NullPointerException if it is passed
	 * null.
	 */
	public void setLoggingInterval(Integer loggingInterval) {
		this.loggingInterval = loggingInterval;
	}

	/**
	 * Looks the name up in sqlite_master, where indexes and triggers carry their table's tbl_name
	 * too. That is why the count can be above one, and any positive count means the table exists.
	 * Opens and closes its own handle.
	 */
	public boolean checkTableExists(String tableName)
	{

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db
				.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { String.valueOf(tableName) });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				Log.d(TAG,"Checking if table "+tableName+" exists and it does!");
				Log.d(TAG,"Number of entries existing is "+cursor.getCount());
				cursor.close();
				db.close();
				return true;
			}

		}
		// Reached when no sqlite_master row matched.
		cursor.close();
		db.close();
		Log.d(TAG,"Checking if table "+tableName+" exits and it does NOT");
		return false;
	}

	/**
	 * Leaves the meta row whose data_table_name equals dataTable in sCursor, on its first row, and
	 * keeps dbForeign open. The caller reads sCursor and then calls closeSCursorFromOutside and
	 * closeDBFromOutside.
	 */
	public void getMetaDataForStoredData(String metaTable, String dataTable) {
		dbForeign = getReadableDatabase();
		sCursor = null;
		sCursor = dbForeign.query(metaTable, null, KEY_TABLE_NAME
				+ " = ?", new String[] { dataTable },
				null, null, null);
		if (sCursor != null){
			sCursor.moveToFirst();
			Log.d(TAG,"Cursor contents is "+DatabaseUtils.dumpCursorToString(sCursor));
			Log.d(TAG,"Cursor count is "+ sCursor.getCount());
		
		}
		
	}
	
	/**
	 * Needs an earlier getMetaDataForStoredData call. Before that, sCursor is null and this throws
	 * NullPointerException.
	 */
	public void closeSCursorFromOutside (){
		sCursor.close();
	}
	
	/**
	 * Runs the given DDL as it is. execSQL throws SQLException for invalid SQL, so a bad creation
	 * string ends the caller's flow with an exception.
	 */
	public void createTable (String creationString){
		Log.d(TAG,"Attempting to create table and the creation string is "+creationString);
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(creationString);
		db.close();		
	}


	/**
	 * Selects every column of the rows whose address column matches, leaves them in mCursor and
	 * keeps dbForeign open until closeDBFromOutside is called.
	 */
	public void getDeviceInfo(String tableName, String address) {
		dbForeign = getReadableDatabase();
		mCursor = null;
		mCursor = dbForeign.query(tableName, null,KEY_ADDR + " = ?", new String[] { address },
				null, null, null);
		if (mCursor == null) 
		{
			Log.d(TAG,"In getDeviceInfo and cursor is null");
		}
		int cursorCount = mCursor.getCount();
		Log.d(TAG,"Cursor count is "+cursorCount);	
		// moveToFirst returns false when no row matched. The cursor then stays before the first
		// row, and any column read on it fails.
		mCursor.moveToFirst();
		Log.d(TAG,"Cursor contents is "+DatabaseUtils.dumpCursorToString(mCursor));
		
			
	}
	
	/**
	 * Pairs with getDeviceInfo and getMetaDataForStoredData. Calling it before either has run
	 * throws, because dbForeign is still null.
	 */
	public void closeDBFromOutside (){
		dbForeign.close();
	}

	

	/**
	 * Does nothing when the table is absent. db.insert reports a failed insert by returning -1
	 * rather than throwing, and that value is not looked at here.
	 */
	public void insertInitialValues(String tableName, ContentValues initialValues) 
	{
		if (checkTableExists(tableName)){
			SQLiteDatabase db = getWritableDatabase();
			if (db.isOpen())
			{
				db.insert(tableName, null, initialValues);
			}
			db.close();
		}
	}

	/**
	 * Changes every row whose address column equals address. If no row matches, nothing is written
	 * and no row is added.
	 */
	public void updateValues(String tableName, ContentValues updatedValues, String address)
	{
		if (checkTableExists(tableName)){
			SQLiteDatabase db = getWritableDatabase();
			if (db.isOpen())
			{
				db.update(tableName, updatedValues, KEY_ADDR+" = ?", new String[] {address});
			
			}
			db.close();
		}
	}

	/**
	 * Returns the name of every table containing "_log" anywhere in it, in sqlite_master order. A
	 * name such as x_log_y also qualifies. The list is a raw ArrayList that holds Strings.
	 */
	public ArrayList searchForDataTables ()
	{	
		ArrayList<String> dbList = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		mCursor = null;
		mCursor = db.rawQuery( "SELECT name FROM sqlite_master WHERE type='table'", null);
		if (mCursor.moveToFirst()) {
			while ((mCursor.isAfterLast() == false))
			{
				// contains rather than endsWith, so the match is on the substring alone.
				if (mCursor.getString(0).contains("_log"))
				{
					Log.d(TAG, "Found a log table and it is :"+mCursor.getString(0));
					dbList.add(mCursor.getString(0));
				}
				else
				{
					Log.d(TAG, "Did not find a log table but found this instead :"+mCursor.getString(0));
				}
				mCursor.moveToNext();
			}
		}
		Log.d(TAG,"Finished");	
		mCursor.close();
		db.close();
		return dbList;
	}


	/**
	 * Unlike clearTable, the name goes into the SQL unquoted, so it must be a plain SQL
	 * identifier. IF EXISTS makes dropping a missing table do nothing.
	 */
	public void dropTable(String tableName) 
	{	
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		Log.d(TAG,"Dropping table "+tableName);
		db.close();
	}


	/**
	 * Returns a new string without its last four characters and leaves the argument unchanged.
	 * Throws StringIndexOutOfBoundsException for strings shorter than four characters.
	 */
	private static String removeLast4Chars(String str) {
		return str.substring(0, str.length()-4);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change wipes the database: the info table first, then every table
		// sqlite_master lists, then onCreate, which creates nothing.
		Log.d(TAG,"onUpgrade - "+getClass().getSimpleName()+" from v"+oldVersion+" to v"+newVersion);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INFO);

		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		if (c.moveToFirst()) {
			while ((c.isAfterLast() == false))
			{
				// The single quotes let table names with unusual characters through; SQLite reads
				// a quoted string in this position as the table name.
				db.execSQL("DROP TABLE IF EXISTS '" + c.getString(0) + "'");
				c.moveToNext();	
			}
		}
		onCreate(db);
	}

	/**
	 * Only the four measurement keys are stored, divided by 10 because the device sends tenths, so
	 * a raw 235 becomes 23.5. Any other key, such as a channel or button column, is left out of
	 * values, and that column gets its default on insert.
	 */
	public ContentValues addToValues(ContentValues values, String key, double data) {
		if (key.equals(KEY_TEMP)||key.equals(KEY_DEWP)||key.equals(KEY_HUMI)||key.equals(KEY_PRESS)) {
			values.put(key, data/10);
		}
		return values;
	}

	/**
	 * Only logs. dumpCursorToString prints the whole table, and it runs once per row, so n rows
	 * produce n full dumps. displayAsTable calls this on the meta table for version 23.
	 */
	public void cursorTest(String tableName){
		if (checkTableExists(tableName)){
			SQLiteDatabase db = getReadableDatabase();
			Log.d(TAG,"About to test the cusor and the tableName is "+tableName);
			Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
			Log.d(TAG,"Performing cursor count and result is "+cursor.getCount());
			if (cursor.moveToFirst()) {
				while ((cursor.isAfterLast() == false))
				{
					Log.d(TAG,"Cursor contents is "+DatabaseUtils.dumpCursorToString(cursor));
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
		}	
		else{
			Log.d(TAG,"About to test the cursor and the tableName "+tableName+" does NOT exist!");
		}
	}

	/**
	 * Formats the current time to whole seconds and parses it back, so the nanosecond part is zero
	 * and toString ends in ".0". Uses the default time zone and locale.
	 */
	public static final Timestamp TIMESTAMP_NOW() 
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return Timestamp.valueOf(dateFormat.format(date));
	}
	//This is the main method and does all of the major work when it comes to downloading.
	//The main points are as follows. We take the device passed in and check to see
	//how many keys are in use. If the number is wrong, it returns a download failed status.

    //Using a downloader class, we get the most recent data from the device and then cycle through and convert the data to readable forms and store it in the database.

    //We check to see if various tables and necessary resources exist in this code. If they don't, they are created.

	public final DownloadState downloadData(final DownloadTask task, UartService uartService, BMDownloader downloader, 
			BMDevice device,BMProgressIndicator mProgressIndicator) throws UnsupportedEncodingException
			{
		// Stays at FAILURE_NOT_DEFINED unless a later branch sets another state. The two shape
		// checks below return this state directly.
		DownloadState done = DownloadState.FAILURE_NOT_DEFINED;
		// A device with no keys has no column layout, so the download is refused before any table
		// is touched.
		if (device.getDeviceKeys().length < 1)
		{
			done = DownloadState.FAILURE_NOT_DEFINED;
		}

		else
		{
			
			bmDevice = device;
			Log.d(TAG,"Keys length is : "+device.getDeviceKeys().length);
			for (int i = 0; i < device.getDeviceKeys().length;i++)
			{
				Log.d(TAG,"Key "+i+" for this device is "+device.getDeviceKeys()[i]);
			}
			
			
			Log.d(TAG,"Reference Date is: "+device.getDeviceReferenceDate());


			
			// Cached in the field so getTimeStampForRecord's interval and the fallback
			// reference-date arithmetic below use the same value.
			loggingInterval = device.getloggingInterval();
			// Row timestamps use a four-digit year, a month abbreviation in the default locale and
			// minute precision. The chart code cuts off the first five characters, the year and
			// its dash, leaving month, day and time as the axis label.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm");
			Calendar cal = Calendar.getInstance();
			Utility util = new Utility();
			// Both names depend on the address and the reference date, so a new reference date on
			// the device leads to a new pair of tables while older ones stay in place.
			String dataTableName = util.utilityDataTableName(device.getAddress(), device.getDeviceReferenceDate());
			String metaTableName = util.utilityMetaTableName(device.getAddress(), device.getDeviceReferenceDate());
			String settingsTableName = util.utilitySettingsTableName(device.getAddress());

			// Creates the data table if it is missing. If it exists and the device asks for a
			// clear, it is dropped and rebuilt so only the fresh download is stored.
			if (!checkTableExists(dataTableName)) 
			{
				createTable(device.getDatabaseDataTableCreationString());
				Log.d(TAG,"Checked, there is no table called "+dataTableName);
				
			}
			else if (device.getClearDataFlag())
			{
				dropTable(dataTableName);
				createTable(device.getDatabaseDataTableCreationString());
			}
			// If the table still does not exist after creation, the result is reported as
			// FAILURE_DISCONNECT.
			if (!checkTableExists(dataTableName)) {
				done = DownloadState.FAILURE_DISCONNECT;
			}
			else 
			{
				// The task is attached and the downloader's buffers are cleared before any command
				// goes out, so progress and data belong to this download alone.
				downloader.setDownloadTask(task);
				downloader.clear();
				if (device.getClearDataFlag()){
					Utility.sendCommand(uartService, "*logall");
					Log.d(TAG, "Trying to pass command *logall");
				}
				while(downloader.isDownloading()) {};
				if (downloader.isdownloadFailure()) 
				{
					Log.d(TAG,"The downloader is returning a failure back to the BMDatabase and so the database is not being populated");
					done = DownloadState.FAILURE_NOT_DEFINED;
				} 
				else 
				{	
					Log.d(TAG, "The downloader is returning that there is NOT a failure");
					// Laid out by series, then sample: data[k][i] is sample i of key k, and
					// data[0].length is the number of samples.
					double[][] data = downloader.getData();
					Log.d(TAG,"Data length is : "+ data.length);
					
					// Version 27 must deliver one series fewer than it has keys, because its
					// dewpoint is worked out below from temperature and humidity. Every other
					// version needs exactly one series per key, or the download fails before
					// anything is written.
					switch (device.getVersion()) 
					{
					case 27:
						if (data.length != (device.getDeviceKeys().length - 1)) 
						{
							return DownloadState.FAILURE_NOT_DEFINED;
						}
						break;
					default:
						if (data.length != device.getDeviceKeys().length) 
						{
							return DownloadState.FAILURE_NOT_DEFINED;
						}
						break;
					}
					// Return values are not used here. getLastPointer is called again when the
					// meta row is built.
					downloader.getLastPointer();

					downloader.getMode();
					SQLiteDatabase db = getWritableDatabase();
					int logCount = 0;
					Timestamp now = TIMESTAMP_NOW();
					String downloadDate = now.toString();
					removeLast4Chars(downloadDate);
					SimpleDateFormat shortFormat = new SimpleDateFormat("yy-MMM-dd HH:mm");
					// Two-digit year, month abbreviation and minutes. The same text goes into
					// last_download in the meta table and the settings table, and onto the device
					// object.
					String dateOfDownloadForSQL = shortFormat.format(now);
					Date referenceDateDate;

					// A reference date is used only when it is not "null", "0" or a "No Date Set"
					// marker. It is then parsed as yyMMddHHmm: two digits each for year, month,
					// day, hour and minute.
					if ((!device.getDeviceReferenceDate().equals("null") && !device.getDeviceReferenceDate().contains("No Date Set")&&!device.getDeviceReferenceDate().equals("0"))){
						try 
						{
							referenceDateDate = new SimpleDateFormat("yyMMddHHmm").parse(device.getDeviceReferenceDate());
						}
						catch (ParseException e) 
						{
							e.printStackTrace();
							cal.setTime(new Date());
							// With no usable reference date, the first sample is placed
							// interval*count-1 seconds before now. With a 60 s interval and 10
							// samples that is 599 s back, so the last sample lands 59 s before
							// now.
							cal.add(Calendar.SECOND, -((bmDevice.getloggingInterval()*data[0].length) - 1));
							referenceDateDate = cal.getTime();
						}
					}
					else 
					{
						cal.setTime(new Date());

						Log.d(TAG,"Checking logging interval "+bmDevice.getloggingInterval());
						Log.d(TAG,"Checking data count "+data[0].length);

						cal.add(Calendar.SECOND, -((this.getLoggingInterval()*data[0].length)-1));
						referenceDateDate = cal.getTime();
					}

					// All rows are inserted inside one transaction, so they are committed together
					// when it ends.
					db.beginTransaction();
					for (int i = 0; i < data[0].length; i++) 
					{
						logCount++;
						ContentValues values = new ContentValues();
						int interval = this.getLoggingInterval();
						// Each row's time is worked out from the reference date and the row's
						// position, not from the previous row. See getTimeStampForRecord.
						String timeStampForRecord = getTimeStampForRecord(interval,i,referenceDateDate,cal,dateFormat);

						Log.d(TAG,"TimeStamp for Record: "+timeStampForRecord);
						Log.d(TAG,"Index value for populating database is "+i);

						// Log_Index is the sample's position in this download, starting at 0. The
						// chart code compares it with recordsFrom to pick the rows it shows.
						values.put(KEY_INDEX, i);
						values.put(KEY_TIME, timeStampForRecord);

						switch (device.getVersion()) 
						{
						case 27:

							Log.d(TAG,"The DeviceKeys being returned are "+Arrays.toString(device.getDeviceKeys()));

							// Version 27 series come in the order temperature, humidity, pressure,
							// all in tenths.
							double temperature = data[0][i];
							double humidity = data[1][i];
							double pressure = data[2][i];

							// Constants
							double const_b = 18.678;
							double const_c = 257.14;// degC
							double y;
							double dewPoint;
							double T_dp;

							// Magnus-type dewpoint worked in degrees C. For temperature 200 and
							// humidity 500 (20.0 °C, 50.0 %): ln(0.5) = -0.693 and
							// 18.678*20/277.14 = 1.348, so y = 0.655 and T_dp =
							// 257.14*0.655/18.023 = 9.34.
							y = Math.log(humidity / 10 / 100) + (const_b * (temperature/10)) / ((const_c) + (temperature/10));
							T_dp = const_c * y / (const_b - y);
							// Kept in tenths so addToValues can divide it like the other readings:
							// 9.34 becomes the int 93 and is stored as 9.3. A humidity of 0 makes
							// the log negative infinity, T_dp becomes NaN, and the int cast turns
							// that into 0.
							dewPoint = (int) (10 * T_dp);
					


							values = addToValues(values, KEY_TEMP, temperature);
							values = addToValues(values, KEY_HUMI, humidity);
							values = addToValues(values, KEY_PRESS, pressure);
							values = addToValues(values, KEY_DEWP, dewPoint);
							Log.d(TAG, "Adding values to database :"+ values);
							if (db.isOpen())
							{
								// Plain insert: if the creation string declares a unique key, a
								// repeated value makes this return -1 instead of replacing the row
								// as the default branch does.
								db.insert(dataTableName, null, values);
							}
							progressCounter++;
							task.setProgress(progressCounter);
							break;
						default:
							// Series j is paired with key j, so the downloader must return its
							// series in the same order as getDeviceKeys.
							for (int j = 0; j<device.getDeviceKeys().length; j++)
							{

								values = addToValues(values, device.getDeviceKeys()[j], data[j][i]);
							}
							if (db.isOpen())
							{
								// CONFLICT_REPLACE overwrites the existing row when a unique
								// column in the table's creation string repeats, and returns the
								// new row id or -1.
								long returnValue = db.insertWithOnConflict(dataTableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
								Log.d(TAG,"Adding values to table "+dataTableName+" and values are "+values);
								Log.d(TAG,"Return value is "+returnValue);
							}
							progressCounter++;
							task.setProgress(progressCounter);
							break;
						} 
					} 
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					// Counts every row in the table. If the table was not cleared, that includes
					// rows kept from earlier downloads.
					int dataCount = getDataCount(dataTableName);

					//SETTINGS TABLE
					ContentValues settingValues = new ContentValues();

					//META TABLE
					ContentValues metaValues = bmDevice.getMetaValues();

					metaValues.put(KEY_LAST_POINTER, downloader.getLastPointer());
					metaValues.put(KEY_TABLE_NAME, dataTableName);
					metaValues.put(KEY_LOG_COUNT, dataCount);
					metaValues.put(KEY_REFERENCEDATE, device.getDeviceReferenceDate());
					metaValues.put(KEY_LOG_INTERVAL, loggingInterval);
					metaValues.put(KEY_LAST_DOWNLOAD, dateOfDownloadForSQL);
					settingValues.put(KEY_LAST_DOWNLOAD, dateOfDownloadForSQL);
					// The meta Time column holds the full Timestamp text, seconds included.
					metaValues.put(KEY_TIME, downloadDate);



					// The meta table is rebuilt on every download, so it only ever holds the
					// latest download's single row.
					if (!this.checkTableExists(metaTableName))   
					{
						this.createTable(device.getDatabaseMetaOrSettingsTableCreationString(BMDevice.tableTypes.META));
						Log.d(TAG,"Checked, there is no table called "+dataTableName);

					}
					else
					{
						this.dropTable(metaTableName);
						this.createTable(device.getDatabaseMetaOrSettingsTableCreationString(BMDevice.tableTypes.META));
					}

					// A meta table that still does not exist is reported as FAILURE_DISCONNECT.
					// The data rows inserted above stay in place either way.
					if (!this.checkTableExists(metaTableName)){
						done = DownloadState.FAILURE_DISCONNECT;
					}
					else
					{
						db = getWritableDatabase();
						if (db.isOpen())
						{
							db.insert(metaTableName, null, metaValues);
							// The settings row is matched by address. If the device has no row
							// there, nothing is updated.
							db.update(settingsTableName, settingValues,KEY_ADDR+" = ?", new String[] {bmDevice.getAddress()});

						}
						db.close();

						try 
						{
							// The database file is copied to external storage after each
							// successful download. An IOException from the copy is only printed
							// and does not change the SUCCESS result.
							writeToSD();
						} 
						catch (IOException e) {
							e.printStackTrace();
						}


						bmDevice.setLastDownloadDate(dateOfDownloadForSQL);
						done = DownloadState.SUCCESS;

					}
				}
			}
		}
		return done;

			}
	/**
	 * Resets the shared calendar to the reference date every time, so each record is offset from
	 * the reference itself. An interval of 300 and record 4 give the reference plus 1200 s,
	 * formatted to the minute.
	 */
	private String getTimeStampForRecord(int loggingInterval, int recordNumber, Date referenceDate, Calendar cal, SimpleDateFormat dateFormat){
		cal.setTime(referenceDate);
		cal.add(Calendar.SECOND, loggingInterval * recordNumber);
		Date timeStampDate = cal.getTime();
		return dateFormat.format(timeStampDate);
	}

	/*
	 * This method will return a String containing all active thresholds
	 */
	private final String getThresholdsAsString (BMDownloader downloader, byte mode)
	{
		// The thresholds and thresholdTypes arrays are read side by side, so thresholdTypes must
		// be at least as long as thresholds.
		String thresholdsString = "";
		short[] thresholds = downloader.getThresholds();
		int[] thresholdTypes = downloader.getThresholdTypes();
		for (int i = 0; i < thresholds.length; i++) {
			double value = thresholds[i];
			int type = thresholdTypes[i];
			// The cases fall through on purpose. Type 0 is skipped. Types 1 and 3 are multiplied
			// by 1.8 and offset by 32 when mode is 100 or more, then go on to type 2's divide by
			// 10. Any other type is appended raw. A raw 455 of type 2 becomes "45.5".
			switch (type) {
			case 0: continue;
			case 1:
			case 3: if (mode >= 100) value = 1.8 * value + 32;
			case 2: value /= 10;
			default: 
				thresholdsString += value + ",";
				break;
			}
		}
		// Trim final comma
		if (thresholdsString.length() != 0) {
			thresholdsString = thresholdsString.substring(0, thresholdsString.length() - 1);
		}
		return thresholdsString;
	}
	/**
	 * Waits on this object's monitor in slices of up to 10 seconds until the downloader stops.
	 * completedDownload wakes it sooner through notifyAll; the timeout makes it check again even
	 * if no notify arrives.
	 */
	private final synchronized void waitForDownload(BMDownloader downloader) {
		while(downloader.isDownloading()) {
			try {
				this.wait(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Synchronized because notifyAll needs this object's monitor, the same one waitForDownload
	 * waits on.
	 */
	public final synchronized void completedDownload() {
		this.notifyAll();
	}
	public final int getDataCount(String tableName) {
		SQLiteDatabase db = getReadableDatabase();		
		// queryNumEntries runs a SELECT COUNT(*). The long result is narrowed to int.
		long count = DatabaseUtils.queryNumEntries(db, tableName);
		db.close();
		return (int) count;
	}
	public final Cursor getCursor(String table, String primaryKey, String primaryValue, String[] labels) 
	{
		SQLiteDatabase db = getReadableDatabase();
		// primaryKey is pasted into the SQL and must be a column name; only the value is bound as
		// an argument.
		Cursor cursor = db.query(table, labels, primaryKey + "=?", new String[] { primaryValue }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		db.close();
		return cursor;
	}
	public final Cursor getDataCursor(String table) 
	{
		SQLiteDatabase db = getReadableDatabase();

		// The table name goes into the SQL unquoted, so it must be a plain identifier.
		Cursor cursor = db.rawQuery("SELECT * FROM "+table,null);
		
		Log.d(TAG,"cursor count is "+cursor.getCount());
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		else
		{
			cursor.close();
		}
		db.close();
		return cursor;
	}
	/**
	 * Returns every column of the table, on its first row, and leaves the handle open for the
	 * caller. export uses it for both the meta values (first row only) and the data column names.
	 */
	public final Cursor getCursorHead(String table) 
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursorHeader = db.query(table, new String[]{"*"},
				null, null, null, null, null, null);
		if (cursorHeader != null) cursorHeader.moveToFirst();

		return cursorHeader;
	}
	/**
	 * Drops the table entirely instead of deleting its rows. The quoted name accepts names that
	 * dropTable's unquoted form would reject.
	 */
	public final void clearTable(String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS '" + tableName + "'");
		db.close();
	}
	@Override
	public final String getDatabaseName() {
		return DATABASE_NAME;
	}
	//Method to return a single value column from a database.
	public String getCursorData(String table, String[] tableName, String[] columnHeading)
	{
		// Looks up the meta row whose data_table_name equals tableName[0] and returns its first
		// requested column as text. Both arrays must be non-empty because element 0 of each is
		// read.
		Log.v(TAG,"Attempting to getCursorData - table is "+table+" tableName is"+tableName[0]+" and column heading is "+columnHeading[0]);
		SQLiteDatabase db = getReadableDatabase();
		String cursorValue="";
		Cursor cursor = db.query(table, columnHeading,KEY_TABLE_NAME + "=?", tableName, null, null, null);
		if (cursor.getCount()>0)
		{	cursor.moveToFirst();
		Log.v(TAG,"Cursor Object "+DatabaseUtils.dumpCursorToString(cursor));
		cursor.moveToFirst();
		int columnType = cursor.getType(0);
		// Integers come back through getInt and strings as stored. Null, float and blob values,
		// like a missing row, all give the text "null".
		switch (columnType){
		case Cursor.FIELD_TYPE_INTEGER:
			Integer cursorIntReturnValue = cursor.getInt(0);
			cursorValue=String.valueOf(cursorIntReturnValue);
			cursor.close();
			break;
		case Cursor.FIELD_TYPE_STRING:
			cursorValue=cursor.getString(0);
			cursor.close();
			break;
		default:
			cursorValue = "null";
			cursor.close();
			break;		
		}
		}
		else
		{
			cursorValue="null";
		}
		return cursorValue;
	}
	/**
	 * Reads logging_interval from the first row of the given meta table. If the table has no rows,
	 * it uses 3600 s. displayStoredDataAsChart passes the result to getDateRangeForDisplay.
	 */
	public int getStoredLoggingInterval(String table){
		SQLiteDatabase db = getReadableDatabase();
		mCursor = null;

		mCursor = db.query(table, new String[]{(KEY_LOG_INTERVAL)},
				null, null, null, null, null);
		int storedLoggingInterval;
		if (mCursor.getCount()>0)
		{
			mCursor.moveToFirst();
			Log.v(TAG,"Getting Logging Interval "+DatabaseUtils.dumpCursorToString(mCursor));
			storedLoggingInterval = mCursor.getInt(0);
			mCursor.close();
		}
		else
		{
			Log.v(TAG,"Could not find Logging Interval !!  Using default instead ! ");
			storedLoggingInterval = 3600;
		}
		db.close();
		return storedLoggingInterval;
	}

	//This method returns a cursor over the thresholds for the various devices based on the version which is input.
	public Cursor getThresholds (String tableName, int version, String address) {
		// The columns depend on the version: 13 gets temperature only, 23 adds humidity and
		// dewpoint, 27 adds pressure as well. Callers must pass 13, 23 or 27; any other value
		// leaves mCursor null, and the getCount call below throws.
		SQLiteDatabase db = getReadableDatabase();
		mCursor = null;
		switch (version) {

		case 13:

			mCursor = db.query(tableName, new String[]{KEY_THRESHOLD_TEMP_LOW, KEY_THRESHOLD_TEMP_HIGH},
					KEY_ADDR + "= ?", new String[] { address }, null, null, null);
			break;
		case 23:
			mCursor = db.query(tableName, new String[]{KEY_THRESHOLD_TEMP_LOW, KEY_THRESHOLD_TEMP_HIGH,
					KEY_THRESHOLD_HUM_LOW, KEY_THRESHOLD_HUM_HIGH, KEY_THRESHOLD_DEW_LOW, KEY_THRESHOLD_DEW_HIGH},
					KEY_ADDR + "= ?", new String[] { address }, null, null, null);
			break;
		case 27:
			mCursor = db.query(tableName, new String[]{KEY_THRESHOLD_TEMP_LOW, KEY_THRESHOLD_TEMP_HIGH,
					KEY_THRESHOLD_HUM_LOW, KEY_THRESHOLD_HUM_HIGH, KEY_THRESHOLD_PRESS_LOW, KEY_THRESHOLD_PRESS_HIGH, KEY_THRESHOLD_DEW_LOW, KEY_THRESHOLD_DEW_HIGH},
					KEY_ADDR + "= ?", new String[] { address }, null, null, null);
			break;


		}
		// The cursor stays open in mCursor, on its first row when there is one, for the caller to
		// read and close.
		if (mCursor.getCount()>0)
		{
			mCursor.moveToFirst();
			Log.v(TAG,"Cursor Object "+DatabaseUtils.dumpCursorToString(mCursor));
		}
		return mCursor;
	}
	//This method returns a cursor over the calibrations for the various devices based on the version which is input.
	public Cursor getCalibration (String tableName, int version, String address) {
		// Same version rule as getThresholds: only 13, 23 and 27 select columns. The meta table
		// needs an address column for the filter to match.
		SQLiteDatabase db = getReadableDatabase();
		mCursor = null;
		switch (version) {

		case 13:

			mCursor = db.query(tableName, new String[]{KEY_CALIBRATION_TEMP},
					KEY_ADDR + "= ?", new String[] { address }, null, null, null);
			break;
		case 23:
			mCursor = db.query(tableName, new String[]{KEY_CALIBRATION_TEMP, KEY_CALIBRATION_HUM, KEY_CALIBRATION_DEW},
					KEY_ADDR + "= ?", new String[] { address }, null, null, null);
			break;
		case 27:
			mCursor = db.query(tableName, new String[]{KEY_CALIBRATION_TEMP, 
					KEY_CALIBRATION_HUM, KEY_CALIBRATION_PRESS, KEY_CALIBRATION_DEW},KEY_ADDR + "= ?", new String[] { address }, null, null, null);
			break;
		}
		if (mCursor.getCount()>0)
		{
			mCursor.moveToFirst();
			Log.v(TAG,"Cursor Object "+DatabaseUtils.dumpCursorToString(mCursor));
		}
		return mCursor;
	}

	public boolean getMetaData (String table){
		// Returns whether the table has any rows at all, and leaves all of them in mCursor on the
		// first row.
		SQLiteDatabase db = getReadableDatabase();
		mCursor = null;
		boolean metaDataPresent = false;
		mCursor = db.query(table, null,
				null, null, null, null, null);
		if (mCursor.getCount()>0)
		{
			mCursor.moveToFirst();
			Log.v(TAG,"Cursor Object "+DatabaseUtils.dumpCursorToString(mCursor));
			metaDataPresent=true;
		}
		return metaDataPresent;
	}

	private void runOnUiThread(Runnable runnable)
	{
		// Queues the task on the main looper and returns at once; it does not wait for the task to
		// run.
		handler.post(runnable);
	}

	/**
	 * Fills the list view from the data table, adding each channel's calibration offset to every
	 * reading and handing the thresholds to the version's adapter. The meta table name is made by
	 * swapping the last three characters for "meta", so "abc_log" becomes "abc_meta". The
	 * calibration and threshold cursors are read at once, so the meta row must exist or the column
	 * reads fail.
	 */
	protected void displayAsTable(Context c, ListView lv, Integer version, String units, String tableName, String address) {
		// Must be set before the for-each loops below, because each loop queries whichever table
		// is named here.
		focussedDataTable=tableName;
		String metaTableName = tableName.substring(0,tableName.length() - 3) + "meta";

		switch (version)
		{
		case 13:
		{
			this.getCalibration(metaTableName, 13, address);
			float tempCalibration = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_TEMP));
			mCursor.close();
			this.getThresholds(metaTableName, 13, address);
			int[] thresholds = new int[2];
			thresholds[0] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_TEMP_LOW));
			thresholds[1] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_TEMP_HIGH));
			mCursor.close();
			ArrayList<BMTempDatabase13.Readings> listOfReadings = new ArrayList<BMTempDatabase13.Readings>();
			// Each step hands back the same cursor, moved one row on, so values are copied into a
			// new Readings object inside the loop body.
			for (Cursor cursor: this) 
			{		
				BMTempDatabase13.Readings readingsFromDatabase = new BMTempDatabase13.Readings();
				readingsFromDatabase.setIndexValue(cursor.getInt(0));
				readingsFromDatabase.setDateStamp(cursor.getString(1));
				readingsFromDatabase.setTemperatureValue(cursor.getFloat(2)+tempCalibration);
				listOfReadings.add(readingsFromDatabase);
			}
			// Reversed so the last stored row is shown first.
			Collections.reverse(listOfReadings);
			CustomAdapter13 readingsAdapter = new CustomAdapter13(c, listOfReadings, units, thresholds);
			lv.setAdapter(readingsAdapter);
		}
		break;

		case 23:
		{
			// Only logs the meta table's contents before the lookups.
			this.cursorTest(metaTableName);
			this.getCalibration(metaTableName, 23, address);
			float[] calibrations= new float[3];
			// Offsets are kept in data-column order: temperature, humidity, dewpoint, matching
			// columns 2, 3 and 4 read below.
			calibrations[0] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_TEMP));
			calibrations[1] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_HUM));
			calibrations[2] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_DEW));

			mCursor.close();
			this.getThresholds(metaTableName, 23, address);
			int[] thresholds = new int[6];
			thresholds[0] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_TEMP_LOW));
			thresholds[1] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_TEMP_HIGH));
			thresholds[2] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_HUM_LOW));
			thresholds[3] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_HUM_HIGH));
			thresholds[4] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_DEW_LOW));
			thresholds[5] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_DEW_HIGH));
			mCursor.close();
			ArrayList<BMTempHumiDatabase23.Readings> listOfReadings = new ArrayList<BMTempHumiDatabase23.Readings>();
			for (Cursor cursor: this) 
			{			
				BMTempHumiDatabase23.Readings readingsFromDatabase = new BMTempHumiDatabase23.Readings();
				readingsFromDatabase.setIndexValue(cursor.getInt(0));
				readingsFromDatabase.setDateStamp(cursor.getString(1));
				readingsFromDatabase.setTemperatureValue(cursor.getFloat(2)+calibrations[0]);
				readingsFromDatabase.setHumidityValue(cursor.getFloat(3)+calibrations[1]);		
				readingsFromDatabase.setDewpointValue(cursor.getFloat(4)+calibrations[2]);

				listOfReadings.add(readingsFromDatabase);
				
			}
			Collections.reverse(listOfReadings);
			CustomAdapter23 readingsAdapter = new CustomAdapter23(c, listOfReadings, units, thresholds);
			lv.setAdapter(readingsAdapter);
		}
		break;

		case 27:
		{
			this.getCalibration(metaTableName, 27, address);
			float[] calibrations= new float[4];
			// Offsets are kept in the order temperature, humidity, pressure, dewpoint, matching
			// columns 2 to 5 read below.
			calibrations[0] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_TEMP));
			calibrations[1] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_HUM));
			calibrations[2] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_PRESS));
			calibrations[3] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_DEW));
			mCursor.close();
			this.getThresholds(metaTableName, 27, address);
			int[] thresholds = new int[8];
			thresholds[0] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_TEMP_LOW));
			thresholds[1] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_TEMP_HIGH));
			thresholds[2] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_HUM_LOW));
			thresholds[3] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_HUM_HIGH));
			thresholds[4] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_DEW_LOW));
			thresholds[5] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_DEW_HIGH));
			thresholds[6] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_PRESS_LOW));
			thresholds[7] = mCursor.getInt(mCursor.getColumnIndex(KEY_THRESHOLD_PRESS_HIGH));
			mCursor.close();
			ArrayList<BMPebbleDatabase27.Readings> listOfReadings = new ArrayList<BMPebbleDatabase27.Readings>();
			for (Cursor cursor: this) 
			{
				BMPebbleDatabase27.Readings readingsFromDatabase = new BMPebbleDatabase27.Readings();
				readingsFromDatabase.setIndexValue(cursor.getInt(0));
				readingsFromDatabase.setDateStamp(cursor.getString(1));
				readingsFromDatabase.setTemperatureValue(cursor.getFloat(2)+calibrations[0]);
				readingsFromDatabase.setHumidityValue(cursor.getFloat(3)+calibrations[1]);
				readingsFromDatabase.setPressureValue(cursor.getFloat(4)+calibrations[2]);
				readingsFromDatabase.setDewpointValue(cursor.getFloat(5)+calibrations[3]);
				listOfReadings.add(readingsFromDatabase);
			}
			// Unlike versions 13 and 23, this list is not reversed, so rows show in stored order.
			CustomAdapter27 readingsAdapter = new CustomAdapter27(c, listOfReadings, units, thresholds);
			lv.setAdapter(readingsAdapter);

		}
		break;

		case 32: 
		{
			// Versions 32 and 42 have no calibration or threshold lookup. Their columns 2 and on
			// are copied as they are.
			ArrayList<BMMoveLoggerDatabase32.Readings> listOfReadings = new ArrayList<BMMoveLoggerDatabase32.Readings>();
			for (Cursor cursor: this) 
			{
				BMMoveLoggerDatabase32.Readings readingsFromDatabase = new BMMoveLoggerDatabase32.Readings();
				readingsFromDatabase.setIndexValue(cursor.getInt(0));
				readingsFromDatabase.setDateStamp(cursor.getString(1));
				readingsFromDatabase.setChannelOneValue(cursor.getInt(2));
				readingsFromDatabase.setChannelTwoValue(cursor.getInt(3));
				listOfReadings.add(readingsFromDatabase);
			}
			Collections.reverse(listOfReadings);
			CustomAdapter32 readingsAdapter = new CustomAdapter32(c, listOfReadings, units);
			lv.setAdapter(readingsAdapter);
			break;
		}
		case 42:
		{
			ArrayList<BMButtonDatabase42.Readings> listOfReadings = new ArrayList<BMButtonDatabase42.Readings>();
			for (Cursor cursor: this) 
			{

				BMButtonDatabase42.Readings readingsFromDatabase = new BMButtonDatabase42.Readings();
				readingsFromDatabase.setIndexValue(cursor.getInt(0));
				readingsFromDatabase.setDateStamp(cursor.getString(1));
				readingsFromDatabase.setButtonCountValue(cursor.getFloat(2));
				listOfReadings.add(readingsFromDatabase);

			}
			CustomAdapter42 readingsAdapter = new CustomAdapter42(c, listOfReadings, units);
			lv.setAdapter(readingsAdapter);
			Collections.reverse(listOfReadings);
			break;
		}
		// Any other version leaves the list view as it was.
		default:
			break;
		}
	}


	/**
	 * Writes a CSV file with the meta table's column names and first-row values, then the data
	 * column names, then one line per data row. Calibration offsets are added to readings, and
	 * temperature-like columns are converted through Utility.convertValueTo. Returns the File for
	 * the given path.
	 */
	protected File export(Context c, String filenameAndPath, Integer version, String units,String[] tempKeys, String[] keys, String tableName, String metaTableName) throws IOException 
	{

		File f = new File(filenameAndPath);
		// createNewFile returns false if the file already exists. The FileOutputStream below then
		// cuts it back to empty in either case.
		f.createNewFile();
		List<String> tempList = Arrays.asList(tempKeys);

		// UTF-8 byte order mark
		OutputStream fo = new FileOutputStream(filenameAndPath);
		// Written to the raw stream before the writer wraps it, so these bytes come before all CSV
		// text.
		fo.write(0xef);
		fo.write(0xbb);
		fo.write(0xbf);

		Utility utility = new Utility();
		CSVWriter writerMeta;
		// The writer wraps fo, so closing the writer at the end also flushes and closes the file.
		writerMeta = new CSVWriter(new PrintWriter(new OutputStreamWriter(fo,"UTF-8")), ',');

		// Only the first meta row is exported, because nothing moves this cursor past the row
		// getCursorHead leaves it on.
		Cursor cursorHead = this.getCursorHead(metaTableName);
		String[] head = new String[cursorHead.getColumnCount()];
		String[] data = new String[cursorHead.getColumnCount()];
		float dataToConvert;
		// Indexes 0 to 3 hold the temperature, humidity, dewpoint and pressure offsets, in the
		// order the data loop below uses them.
		float[] calibrations = new float[4];
		for (int i = 0; i < cursorHead.getColumnCount(); i++)
		{
			head[i] = cursorHead.getColumnName(i);
			
			if (head[i].equals("calibration_temp")) {
				// Compares against the "ºF" text that setUpExportForStoredData passes in.
				// getTempUnits returns a different degree character, so the two strings do not
				// match each other.
				if (units.equals("ºF")) {
					// An offset is a difference, so its Fahrenheit form is scaled by 1.8 without
					// adding 32: a 0.5 °C offset shows as 0.9. The unscaled value is kept to add
					// to the readings below.
					dataToConvert=(float) (cursorHead.getFloat(i)*1.8);	
				}
				else{
					dataToConvert=cursorHead.getFloat(i);
				}
				
				calibrations[0] = cursorHead.getFloat(i);
				data[i] = String.format("%.1f", dataToConvert);
				
				
			} else if (head[i].equals("calibration_dew")) {
				if (units.equals("ºF")) {
					dataToConvert=(float) (cursorHead.getFloat(i)*1.8);	
				}
				else{
					dataToConvert=cursorHead.getFloat(i);
				}
				calibrations[2] = cursorHead.getFloat(i);
				data[i] = String.format("%.1f", dataToConvert);
				
				
			} else if (head[i].equals("calibration_hum")) {
				dataToConvert=cursorHead.getFloat(i);
				calibrations[1] = cursorHead.getFloat(i);
				data[i] = String.format("%.1f", dataToConvert);
				
			}
			else if (head[i].equals("calibration_press")) {
				dataToConvert=cursorHead.getFloat(i);
				calibrations[3] = cursorHead.getFloat(i);
				data[i] = String.format("%.1f", dataToConvert);
				
			}
			else if ((head[i].equals("threshold_temp_high")||(head[i].equals("threshold_temp_low")))||((head[i].equals("threshold_dew_high")||(head[i].equals("threshold_dew_low"))))) 
			{
				if (units.equals("ºF")) {
					// Thresholds are absolute temperatures and get the full 1.8x+32: 25 becomes
					// 77.0. Humidity and pressure thresholds fall through to the last branch and
					// are written as stored.
					dataToConvert = (float) (cursorHead.getFloat(i)*1.8+32);	
					data[i] = String.format("%.1f", dataToConvert);
				}
				else{
					data[i] = cursorHead.getString(i);
				}
			}
			else if (head[i].equals("mode"))
			{
				// The stored mode value is not exported. The column is renamed Units and filled
				// from the units argument instead.
				head[i] = "Units";
				if (units.equals("ºF")) {
					data[i] = "Fahrenheit";
				}
				else
				{
					data[i] = "Celsius";
				}

			}
			else{
				data[i] = cursorHead.getString(i);
			}	
		}
		writerMeta.writeNext(head);
		writerMeta.writeNext(data);
		for (int i = 0; i < cursorHead.getColumnCount(); i++)
		{
			head[i] = "";
			data[i] = "";
		}
		cursorHead.close();
		
		Cursor cursorHeadData = this.getCursorHead(tableName);
		head = new String[cursorHeadData.getColumnCount()];
		// Sized to the data table's columns and reused for every row; each writeNext writes the
		// line out at once.
		data = new String[head.length];
		for (int i = 0; i < cursorHeadData.getColumnCount(); i++)
		{
			head[i] = cursorHeadData.getColumnName(i);
			
			if (tempList.contains(head[i])) 
			{
				// Temperature-like columns get a unit suffix, for example "Temperature (°F)".
				head[i] = head[i]+" ("+getTempUnits()+")";
			}
		
		}
		writerMeta.writeNext(head);
		cursorHeadData.close();
		// Set before the for-each so the loop walks the data table, not whatever was focused
		// before.
		focussedDataTable = tableName;
		for (Cursor cursor : this) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				if (cursor.getColumnName(i).equals(KEY_TEMP))
				{
					// The raw Celsius offset is added before any unit conversion below.
					float dataHolder = cursor.getFloat(i)+calibrations[0];
					data[i] = String.format("%.1f", dataHolder);
				}
				
				else if (cursor.getColumnName(i).equals(KEY_HUMI)) 
				{
					float dataHolder = cursor.getFloat(i)+calibrations[1];
					data[i] = String.format("%.1f", dataHolder);
				}
				else if (cursor.getColumnName(i).equals(KEY_DEWP)) 
				{
					float dataHolder = cursor.getFloat(i)+calibrations[2];
					data[i] = String.format("%.1f", dataHolder);
				}
				else if (cursor.getColumnName(i).equals(KEY_PRESS)) 
				{
					float dataHolder = cursor.getFloat(i)+calibrations[3];
					data[i] = String.format("%.1f", dataHolder);
				}
				else{
					data[i] = cursor.getString(i);
				}

				// Column 0 (the index) is left as it is. The temperature-like columns are then
				// converted by position: column 2 for version 13, columns 2 and 4 for 23, and
				// columns 2 and 5 for 27.
				if (i!=0)
				{
					switch (version) {
					case 13:
						if (i==2){
							data[i] = utility.convertValueTo(data[i], this.getTempUnits());
						}
						break;
					case 23:
						if (i==2||i==4){
							data[i] = utility.convertValueTo(data[i], this.getTempUnits());
						}
						break;
					case 27:
						if (i==2||i==5){
							data[i] = utility.convertValueTo(data[i], this.getTempUnits());
						}
						break;
					}
					Log.d(TAG,"Cursor iteration and data is "+data[i]);


				}
			}

			writerMeta.writeNext(data);
		}
		writerMeta.close();
		
		
		return f;
	}
	
	/**
	 * A stored 0, which is also the default when the preference is unset, means Fahrenheit; any
	 * other value means Celsius.
	 */
	protected final boolean isInFahrenheit() {
		UserPreferences.init(mContext); 
		int value = UserPreferences.getInt("CELSIUS", 0);		
		return (value == 0);	
	}

	protected final String getTempUnits() {
		return (isInFahrenheit() ? "°F" : "°C");
	}

	@Override
	public Iterator<Cursor> iterator() {
		// Each call runs a new query, so every for-each sees the table named in focussedDataTable
		// at the moment the loop starts.
		return new BMDatabaseIterator();
	}

	/**
	 * One cursor walks all the rows. hasNext peeks by moving forward and back, and next moves
	 * forward and returns that same cursor object. Running the loop to the end closes the cursor;
	 * leaving it early means the cursor stays open until finalize.
	 */
	private final class BMDatabaseIterator implements Iterator<Cursor> {

		private SQLiteDatabase db = getReadableDatabase();
		/**
		 * Field initialisers run before the constructor body, so the query has already been made
		 * when the constructor positions the cursor.
		 */
		private Cursor cursor = db.query(focussedDataTable, new String[]{"*"}, null, null, null, null, null, null);


		public BMDatabaseIterator() 
		{
			// moveToFirst followed by moveToPrevious leaves the cursor at position -1 whether or
			// not the table has rows. On an empty table, the first hasNext returns false.
			if (cursor != null) cursor.moveToFirst();
			// Step back before the first row so the first next() lands on it
			cursor.moveToPrevious();
		}
		@Override
		public void finalize()
		{
			cursor.close();
		}
		@Override
		public boolean hasNext() {
			// On the last row, moveToNext goes past the end and returns false, and moveToPrevious
			// puts the cursor back, so next() is not affected by the peek.
			boolean hasNext = cursor.moveToNext();
			cursor.moveToPrevious();
			// The loop ends here, so the cursor is closed now rather than at finalization.
			if (!hasNext) cursor.close();
			return hasNext;
		}
		@Override
		public Cursor next() {
			cursor.moveToNext();
			return cursor;
		}
		@Override
		public void remove() {
		}
	}

	/**
	 * Plots the tail of a stored data table. Each selected reading gets its calibration added,
	 * temperature keys are converted when the preference is Fahrenheit, and every point is posted
	 * to the UI thread at x = Log_Index minus recordsFrom. With exactly one key it also adds
	 * average, minimum and maximum lines (when more than three points were plotted) and the stored
	 * thresholds. The caller's keys and tempKeys arrays are rewritten in place with unit suffixes.
	 */
	public boolean displayStoredDataAsChart (final BMLineChart lineChart, final String[] keys, final String[] tempKeys, final int[] colours,  final int version, int indexPosition, String tableName, String address)
	{

		int recordsFrom = 0;
		String metaTableName = tableName.substring(0,tableName.length() - 3) + "meta";
		// Despite its name, this holds the stored logging interval in seconds, which is the first
		// thing getDateRangeForDisplay takes.
		int recordCount =  this.getStoredLoggingInterval(metaTableName);
		recordsFrom = getDateRangeForDisplay(recordCount,version,getDataCount(tableName));
		// Arrays.asList returns a view backed by tempKeys, so when tempKeys is rewritten below,
		// this list changes with it. Later contains checks therefore compare formatted names with
		// formatted names.
		final List<String> tempList = Arrays.asList(tempKeys);
		List<String> pressureList = Arrays.asList("Pressure");
		Boolean pressureFlag = false;
		int whetherMetric = UserPreferences.getInt("CELSIUS", 0);
		Boolean isFahrenheit;
		if (whetherMetric == 0) {
			isFahrenheit = true;
		} else {
			isFahrenheit = false;
		}
		final String tempUnitString;
		if (isFahrenheit) {
			tempUnitString = "ºF";
		} else {
			tempUnitString = "ºC";
		}

		// Starting points for the running minimum and maximum; the first plotted value replaces
		// each of them.
		float min = 100000;
		float max = -100000;
		float total = 0;
		int count = 0;
		// Must come before the for-each loops below, which query this table.
		focussedDataTable = tableName;
		switch(version)
		{

		case 13:
		{
			this.getCalibration(metaTableName, 13, address);
			// Version 13 selects a single calibration column, so position 0 is the temperature
			// offset.
			float tempCalibration = mCursor.getFloat(0);
			mCursor.close();
			this.getThresholds(metaTableName, 13, address);
			float[] thresholds = new float[2];
			thresholds[0] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_TEMP_LOW));
			thresholds[1] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_TEMP_HIGH));
			mCursor.close();

			for (int i = 0; i < keys.length; i++) 
			{
				// Runs while tempKeys are still raw, so raw keys are matched against raw names
				// here.
				if (tempList.contains(keys[i])) 
				{
					keys[i] = keys[i]+" ("+tempUnitString+")";
				}
				keys[i] = (Utility.formatKey(keys[i]));
				
			}	
			for (int i = 0; i < tempKeys.length; i++) 
			{

				tempKeys[i] = tempKeys[i]+" ("+tempUnitString+")"; 
				tempKeys[i] = (Utility.formatKey(tempKeys[i]));	
			}

			lineChart.init("",5);
			// keys is captured by reference, so the label task sees the suffixed names written
			// above, even though it runs later.
			Runnable myRunnable13labels = new Runnable(){
				@Override
				public void run() {
					lineChart.setLabels(keys, colours);	
				}
			};
			lineChart.removeThresholdLines();
			handler.post(myRunnable13labels);
			for (Cursor cursor : this) {
				int index = cursor.getInt(0);
				Log.d("Iterating Cursor", "Index is : " + index);

				// Rows before recordsFrom are skipped, so only the chosen date range is plotted.
				if (index >= recordsFrom) 
				{
					String longDate = cursor.getString(1);
					// Cuts the year and dash off the stored "yyyy-MMM-dd HH:mm" time, leaving
					// month, day and time.
					final String date = longDate.substring(5);
					final int indexCount = index-recordsFrom;
					for (int i = 0; i < keys.length; i++) 
					{
						// Version 13 adds the temperature offset to every key and reads key i from
						// column i+2.
						String value = Float.toString(Float.parseFloat(cursor.getString(i+2))+tempCalibration);
						final String key = keys[i];
						if (isFahrenheit)
						{
							if (tempList.contains(key))
							{
								value = Utility.convertValueTo(value, tempUnitString);
							}
						}
						float val;
						// A null from convertValueTo is plotted as 0 and still counts toward the
						// average, minimum and maximum.
						if (value != null) 
						{
							val = new Float(value);
						} 
						else 
						{
							val = 0;
						}
						count++;
						total+=val;
						if (val < min) 
						{
							min = val;
						}
						if (val > max) 
						{
							max = val;
						}					
						final float entryVal = val;
						Runnable myRunnable13Entry = new Runnable(){
							@Override
							public void run() {
								Log.d("Adding Entry", "Index is : " + indexCount);

								lineChart.addEntry(key, new Entry(indexCount, entryVal));
							}
						};
						// Entries are queued for the UI thread and are added after this method
						// returns; addDateStamp below runs at once on the calling thread.
						handler.post(myRunnable13Entry);
					}
					lineChart.addDateStamp(indexCount, date);
				}

			}
			// Metric and threshold lines are drawn only for one series, because total, min and max
			// pool every value of every key.
			if (keys.length == 1) 
			{
				float avg = (total/count); 
				if (count > 3) 
				{
					int color = colours[0];
					lineChart.addMetricLine(avg, "Average " + String.format(Locale.US, "%.1f", avg), color);
					lineChart.addMetricLine(min, "Minimum " + String.format(Locale.US, "%.1f", min), color);
					lineChart.addMetricLine(max, "Maximum " + String.format(Locale.US, "%.1f", max), color);
				}

				float lowThreshold = thresholds[0];
				float highThreshold = thresholds[1];
				
				if (isFahrenheit) 
				{
					if (tempList.contains(keys[0])) 
					{
						// Thresholds are stored in Celsius, so 20 becomes 68.0 under 1.8x+32.
						highThreshold = (float) (highThreshold * 1.8 + 32);
						lowThreshold = (float) (lowThreshold * 1.8 + 32);			
						lineChart.addThresholdLine(highThreshold, "Upper Threshold " + String.format(Locale.US, "%.1f", highThreshold));
						lineChart.addThresholdLine(lowThreshold, "Lower Threshold " + String.format(Locale.US, "%.1f", lowThreshold));
					}
				}
				else
				{
					if (tempList.contains(keys[0])) 
					{
						lineChart.addThresholdLine(highThreshold, "Upper Threshold " + String.format(Locale.US, "%.1f", highThreshold));
						lineChart.addThresholdLine(lowThreshold, "Lower Threshold " + String.format(Locale.US, "%.1f", lowThreshold));
					} 
				}
			}

		}
		break;
		// Versions 22, 17 and 32 share version 23's path and read the meta table with version 23's
		// column set.
		case 22:
		case 17:
		case 32:
		case 23: {

			float[] calibrationArray = new float[3];
			this.getCalibration(metaTableName, 23, address);
			calibrationArray[0] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_TEMP));
			calibrationArray[1] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_HUM));
			calibrationArray[2] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_DEW));
			mCursor.close();
			this.getThresholds(metaTableName, 23, address);
			float[][] thresholdArray = new float[3][2];
			thresholdArray[0][0] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_TEMP_LOW));
			thresholdArray[0][1] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_TEMP_HIGH));
			thresholdArray[1][0] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_HUM_LOW));
			thresholdArray[1][1] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_HUM_HIGH));
			thresholdArray[2][0] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_DEW_LOW));
			thresholdArray[2][1] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_DEW_HIGH));
			mCursor.close();

			for (int i = 0; i < keys.length; i++) 
			{
				if (tempList.contains(keys[i])) 
				{
					keys[i] = keys[i]+" ("+tempUnitString+")";
				}
				keys[i] = (Utility.formatKey(keys[i]));
			}
			for (int i = 0; i < tempKeys.length; i++) 
			{

				tempKeys[i] = tempKeys[i]+" ("+tempUnitString+")"; 
				tempKeys[i] = (Utility.formatKey(tempKeys[i]));	
			}
			lineChart.init("", 3);

			Runnable myRunnable23labels = new Runnable(){
				@Override
				public void run() {

					lineChart.setLabels(keys, colours);
				}
			};

			lineChart.removeThresholdLines();
			handler.post(myRunnable23labels);
			for (Cursor cursor : this) {
				final int index = cursor.getInt(0);
				Log.d("Iterating Cursor", "Index is : " + index);
				if (index >= recordsFrom) {
					String longDate = cursor.getString(1);
					final String date = longDate.substring(5);
					final int indexCount = index - recordsFrom;

					for (int i = 0; i < keys.length; i++) {
						// indexPosition shifts both the column and the offset. With dewpoint alone
						// (indexPosition 2), column 4 is read and calibrationArray[2] added; with
						// all three keys, indexPosition is 0 and columns 2 to 4 are read.
						String value = Float.toString(Float.parseFloat(cursor.getString(i + 2+indexPosition))+calibrationArray[i+indexPosition]);
						final String key = keys[i];
						if (isFahrenheit) 
							if (tempList.contains(key)) 
							{
								value = Utility.convertValueTo(value, tempUnitString);
							}

						float val;
						if (value != null) 
						{
							val = new Float(value);
						} 
						else 
						{
							val = 0;
						}
						count++;
						total+=val;
						if (val < min) {
							min = val;
						}
						if (val > max) {
							max = val;
						}					
						final float entryVal = val;
						Runnable myRunnable23Entry = new Runnable(){
							@Override
							public void run() {
								Log.d("Adding Entry", "Index is : " + index);
								lineChart.addEntry(key, new Entry(indexCount, entryVal));
							}
						};
						handler.post(myRunnable23Entry);
					}
					lineChart.addDateStamp(indexCount, date);

				}
			}
			if (keys.length == 1) 
			{
				float avg = (total/count); 

				int color = colours[0];
				if (count > 3) 
				{
					lineChart.addMetricLine(avg, "Average " + String.format(Locale.US, "%.1f", avg), color);
					lineChart.addMetricLine(min, "Minimum " + String.format(Locale.US, "%.1f", min), color);

					lineChart.addMetricLine(max, "Maximum " + String.format(Locale.US, "%.1f", max), color);
				}

				// The threshold row follows indexPosition: 0 temperature, 1 humidity, 2 dewpoint.
				float lowThreshold = thresholdArray[indexPosition][0];
				float highThreshold = thresholdArray[indexPosition][1];
				if (isFahrenheit) 
				{
					if (tempList.contains(keys[0])) 
					{
						highThreshold = (float) (highThreshold * 1.8 + 32);
						lowThreshold = (float) (lowThreshold * 1.8 + 32);			
						lineChart.addThresholdLine(highThreshold, "Upper Threshold " + String.format(Locale.US, "%.1f", highThreshold));
						lineChart.addThresholdLine(lowThreshold, "Lower Threshold " + String.format(Locale.US, "%.1f", lowThreshold));
					}
					else
					{
						// Thresholds that are not temperatures are drawn as stored, in either unit
						// setting.
						lineChart.addThresholdLine(highThreshold, "Upper Threshold " + String.format(Locale.US, "%.1f", highThreshold));
						lineChart.addThresholdLine(lowThreshold, "Lower Threshold " + String.format(Locale.US, "%.1f", lowThreshold));
					}
				}
				else
				{
					if (tempList.contains(keys[0])) 
					{
						lineChart.addThresholdLine(highThreshold, "Upper Threshold " + String.format(Locale.US, "%.1f", highThreshold));
						lineChart.addThresholdLine(lowThreshold, "Lower Threshold " + String.format(Locale.US, "%.1f", lowThreshold));
					}
					else
					{
						lineChart.addThresholdLine(highThreshold, "Upper Threshold " + String.format(Locale.US, "%.1f", highThreshold));
						lineChart.addThresholdLine(lowThreshold, "Lower Threshold " + String.format(Locale.US, "%.1f", lowThreshold));
					}
				}

			}

		} break;
		case 27: 
		{
		
			float[] calibrationArray = new float[4];
			this.getCalibration(metaTableName, 27, address);
			calibrationArray[0] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_TEMP));
			calibrationArray[1] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_HUM));
			calibrationArray[2] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_PRESS));
			calibrationArray[3] = mCursor.getFloat(mCursor.getColumnIndex(KEY_CALIBRATION_DEW));
			mCursor.close();
			this.getThresholds(metaTableName, 27, address);
			// The rows are temperature, humidity, pressure, dewpoint, so indexPosition 2 picks
			// pressure and 3 picks dewpoint, matching the positions setUpChartForStoredData sets
			// for version 27.
			float[][] thresholdArray = new float[4][2];
			thresholdArray[0][0] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_TEMP_LOW));
			thresholdArray[0][1] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_TEMP_HIGH));
			thresholdArray[1][0] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_HUM_LOW));
			thresholdArray[1][1] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_HUM_HIGH));
			thresholdArray[2][0] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_PRESS_LOW));
			thresholdArray[2][1] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_PRESS_HIGH));
			thresholdArray[3][0] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_DEW_LOW));
			thresholdArray[3][1] = mCursor.getFloat(mCursor.getColumnIndex(KEY_THRESHOLD_DEW_HIGH));
			mCursor.close();
			for (int i = 0; i < keys.length; i++) 
			{
				if (tempList.contains(keys[i])) 
				{
					keys[i] = keys[i]+" ("+tempUnitString+")";
				}
				keys[i] = (Utility.formatKey(keys[i]));
				
			}
			for (int i = 0; i < tempKeys.length; i++) 
			{

				tempKeys[i] = tempKeys[i]+" ("+tempUnitString+")"; 
				tempKeys[i] = (Utility.formatKey(tempKeys[i]));	
			}


			lineChart.init("", 5);
			Runnable myRunnable27labels = new Runnable(){
				@Override
				public void run() {
					lineChart.setLabels(keys, colours);
				}
			};
			lineChart.removeThresholdLines();
			handler.post(myRunnable27labels);

			for (Cursor cursor : this) {
				int index = cursor.getInt(0);
				Log.d("Iterating Cursor", "Index is : " + index);
				if (index >= recordsFrom) {
					String longDate = cursor.getString(1);
					final String date = longDate.substring(5);
					final int indexCount = index - recordsFrom;
					for (int i = 0; i < keys.length; i++) 
					{	
						// Column i+2+indexPosition lines up with
						// calibrationArray[i+indexPosition]. Dewpoint alone (indexPosition 3)
						// reads column 5 with the dewpoint offset.
						String value = Float.toString(Float.parseFloat(cursor.getString(i + 2+indexPosition))+calibrationArray[i+indexPosition]);
						final String key = keys[i];
						if (isFahrenheit) 
							if (tempList.contains(key)) 
							{
								value = Utility.convertValueTo(value, tempUnitString);
							}

						float val;

						if (value != null) 
						{
							val = new Float(value);

						} 
						else 
						{
							val = 0;
						}
						count++;
						total+=val;
						if (val < min) 
						{
							min = val;
						}
						if (val > max) 
						{
							max = val;
						}					
						final float entryVal = val;
						Runnable myRunnable27Entry = new Runnable(){
							@Override
							public void run() {
								Log.d("Adding Entry", "Index is : " + indexCount);

								lineChart.addEntry(key, new Entry(indexCount, entryVal));
							}
						};
						handler.post(myRunnable27Entry);
					}
					lineChart.addDateStamp(indexCount, date);
				}
			}
			if (keys.length == 1) 
			{
				float avg = (total/count); 
				if (count > 3) 
				{
					int color = colours[0];
					lineChart.addMetricLine(avg, "Average " + String.format(Locale.US, "%.1f", avg), color);
					lineChart.addMetricLine(min, "Minimum " + String.format(Locale.US, "%.1f", min), color);
					lineChart.addMetricLine(max, "Maximum " + String.format(Locale.US, "%.1f", max), color);
				}
				float lowThreshold = thresholdArray[indexPosition][0];
				float highThreshold = thresholdArray[indexPosition][1];
				if (isFahrenheit) 
				{
					if (tempList.contains(keys[0])) 
					{
						highThreshold = (float) (highThreshold * 1.8 + 32);
						lowThreshold = (float) (lowThreshold * 1.8 + 32);			
						lineChart.addThresholdLine(highThreshold, "Upper Threshold " + String.format(Locale.US, "%.1f", highThreshold));
						lineChart.addThresholdLine(lowThreshold, "Lower Threshold " + String.format(Locale.US, "%.1f", lowThreshold));
					}
					else
					{
						lineChart.addThresholdLine(highThreshold, "Upper Threshold " + String.format(Locale.US, "%.1f", highThreshold));
						lineChart.addThresholdLine(lowThreshold, "Lower Threshold " + String.format(Locale.US, "%.1f", lowThreshold));
					}
				}
				else
				{
					if (tempList.contains(keys[0])) 
					{
						lineChart.addThresholdLine(highThreshold, "Upper Threshold " + String.format(Locale.US, "%.1f", highThreshold));
						lineChart.addThresholdLine(lowThreshold, "Lower Threshold " + String.format(Locale.US, "%.1f", lowThreshold));
					}
					else
					{
						lineChart.addThresholdLine(highThreshold, "Upper Threshold " + String.format(Locale.US, "%.1f", highThreshold));
						lineChart.addThresholdLine(lowThreshold, "Lower Threshold " + String.format(Locale.US, "%.1f", lowThreshold));
					}
				}

			}

		}
		break;

		case 42: 
		{
			// Version 42 has no calibration or threshold lookup and no date-range filter.
			lineChart.init("", 4);
			Runnable myRunnable42labels = new Runnable(){
				@Override
				public void run() {
					lineChart.setLabels(keys, colours);
				}
			};		
			handler.post(myRunnable42labels);
			for (Cursor cursor : this) 
			{
				for (int i = 0; i < keys.length; i++)
				{
					
					final String key = keys[i];
					if (i == keys.length -1)
					{
						String value = cursor.getString(i+2);
						final float interimVal = new Float(value);
						Runnable myRunnable42Entry = new Runnable(){
							@Override
							public void run() {
								int entriesPerKey = lineChart.getEntryCount()/keys.length;
							}
						};
						handler.post(myRunnable42Entry);

					}
				}


			} 
			break;
		}
		}

		lineChart.setPinchZoom(true);
		lineChart.setScaleXEnabled(true);
		// Vertical scaling is off, so pinch zoom only stretches the time axis and the y range
		// stays fixed.
		lineChart.setScaleYEnabled(false);
		lineChart.setHorizontalScrollBarEnabled(true);
		lineChart.enableScroll();


		lineChart.setTouchEnabled(true); 
		lineChart.setDragEnabled(true);

		// Returns true no matter what was plotted.
		return true;
	}

	public boolean setUpChartForStoredData(Chart chart, final Integer version, String tableName, String address)
	{
		// The graph radio-button choice read from this instance decides which series are plotted.
		UserPreferences prefs= new UserPreferences();
		int indexPosition = 0;
		boolean result = false;
		final BMLineChart lineChart = (BMLineChart) chart;
		// Posted through the same handler before any label or entry task that
		// displayStoredDataAsChart posts, so the clear runs before them in queue order.
		Runnable myRunnable22Clear = new Runnable() {
			public void run() {
				lineChart.clear();
			}
		};
		runOnUiThread(myRunnable22Clear);
		// Versions with no case here (including 17) leave result false and draw nothing.
		switch (version)
		{
		case 13:
			result = displayStoredDataAsChart(lineChart, new String[]{KEY_TEMP}, new String[]{KEY_TEMP}, new int[]{Color.RED},version, indexPosition,tableName,address); 
			break;
		case 22:
		case 23:
		{
			String[] keysArray;
			int[] colorArray;
			switch (prefs.getRadioButtonGraph(version)) 
			{
			// indexPosition is the chosen series' offset from column 2. For version 23,
			// temperature, humidity and dewpoint are 0, 1 and 2.
			case RADIO_BUTTON_ONE:
				keysArray = new String[]{KEY_TEMP};
				colorArray = new int[]{Color.RED};
				indexPosition = 0;
				break;
			case RADIO_BUTTON_TWO:
				keysArray = new String[]{KEY_HUMI};
				colorArray = new int[]{Color.BLUE};
				indexPosition = 1;	
				break;
			case RADIO_BUTTON_THREE:
				keysArray = new String[]{KEY_DEWP};
				colorArray = new int[]{Color.GREEN};	
				indexPosition = 2;
				break;
			default:	
				keysArray = new String[]{KEY_TEMP, KEY_HUMI, KEY_DEWP};
				colorArray = new int[]{Color.RED, Color.BLUE, Color.GREEN};		
				indexPosition = 0;
			}
			result = displayStoredDataAsChart(lineChart, keysArray, new String[]{KEY_TEMP, KEY_DEWP}, colorArray, version,indexPosition, tableName,address); 
		} break;		
		case 27: {

			String[] keysArray;
			int[] colorArray;
			switch (prefs.getRadioButtonGraph(version)) 
			{
			case RADIO_BUTTON_ONE:
				keysArray = new String[]{KEY_TEMP};
				colorArray = new int[]{Color.RED};
				indexPosition = 0;
				break;
			case RADIO_BUTTON_TWO:
				keysArray = new String[]{KEY_HUMI};
				colorArray = new int[]{Color.BLUE};
				indexPosition = 1;	
				break;
			case RADIO_BUTTON_THREE:
				keysArray = new String[]{KEY_DEWP};
				colorArray = new int[]{Color.GREEN};	
				// Version 27 stores pressure before dewpoint, so dewpoint is offset 3 and pressure
				// is offset 2.
				indexPosition = 3;
				break;
			case RADIO_BUTTON_FOUR:
				keysArray = new String[]{KEY_PRESS};
				colorArray = new int[]{Color.MAGENTA};	
				indexPosition = 2;
				break;
			default:	
				keysArray = new String[]{KEY_TEMP, KEY_HUMI, KEY_PRESS, KEY_DEWP};
				colorArray = new int[]{Color.RED, Color.BLUE, Color.MAGENTA, Color.GREEN};		
				indexPosition = 0;
			}
			result = displayStoredDataAsChart(lineChart, keysArray, new String[]{KEY_TEMP, KEY_DEWP}, colorArray, version,indexPosition, tableName,address);
		} break;
		case 32:
			// Version 32 goes down version 23's chart path, which also reads calibration and
			// thresholds from the meta table.
			result = displayStoredDataAsChart(lineChart, new String[]{"Channel_One", "Channel_Two"}, new String[]{}, new int[]{Color.RED, Color.BLUE}, version, indexPosition, tableName, address);
			break;
		case 42:
		{
			String[] keysArray;
			int[] colorArray;
			keysArray = new String[]{"Button"};


			colorArray = new int[]{Color.GREEN};
			indexPosition = 0;

			result = displayStoredDataAsChart(lineChart, keysArray, new String[]{}, colorArray, version, indexPosition, tableName, address);
		}
		}
		return result;
	}
	public void setUpTableForStoredData(Context c, ListView lv, Integer version,Byte units, String tableName, String address)
	{
		String unitsOfMeasure = "";
		// A stored 0 selects ºF, the same rule isInFahrenheit uses.
		int whetherMetric = UserPreferences.getInt("CELSIUS", 0);

		if (whetherMetric == 0)
		{
			unitsOfMeasure = "ºF";
		}
		else
		{
			unitsOfMeasure = "ºC";
		}


		displayAsTable(c, lv, version, unitsOfMeasure,tableName, address);
	}

	public File setUpExportForStoredData (Context c, String filenameAndPath, Integer version,Integer mode, String tableName, String metaTableName) throws IOException
	{
		String unitsOfMeasure = "";
		int whetherMetric = UserPreferences.getInt("CELSIUS", 0);

		if (whetherMetric == 0)
		{
			unitsOfMeasure = "ºF";
		}
		else
		{
			unitsOfMeasure = "ºC";
		}
		// Returned unchanged for any version without a case below: a File for the relative path
		// "empty", with nothing written to it.
		File exportFile = new File("empty");

		switch (version)
		{
		case 13:
			exportFile = this.export(c, filenameAndPath, version,unitsOfMeasure, new String[]{KEY_TEMP}, new String[]{KEY_TEMP}, tableName, metaTableName);
			break;
		case 22:
		case 23:
			// tempKeys names the columns that get a unit suffix in the header; keys lists every
			// exported reading.
			exportFile = export(c, filenameAndPath, version,unitsOfMeasure, new String[]{KEY_TEMP, KEY_DEWP}, new String[]{KEY_TEMP, KEY_HUMI, KEY_DEWP}, tableName, metaTableName);
			break;
		case 27:
			exportFile = export(c, filenameAndPath, version,unitsOfMeasure, new String[]{KEY_TEMP,KEY_DEWP}, new String[]{KEY_TEMP, KEY_HUMI, KEY_PRESS, KEY_DEWP}, tableName, metaTableName);
			break;
		case 32:
			exportFile = this.export(c, filenameAndPath, version,unitsOfMeasure, new String[]{}, new String[]{"Channel_One", "Channel_Two"}, tableName, metaTableName);
			break;
		case 42:
			exportFile = this.export(c, filenameAndPath, version,unitsOfMeasure, new String[]{}, new String[]{"Button"}, tableName, metaTableName);
			break;
		}
		return exportFile;
	}

	/**
	 * Turns a display range into the first Log_Index to show. With a 300 s interval a day is
	 * 86400/300 = 288 samples, so 1000 rows give 712. A week is 2016 samples, more than the rows,
	 * so the result is clamped to 0. Any other radio choice returns 0, which shows every row.
	 */
	private int getDateRangeForDisplay (int trueLoggingInterval, int version, int recordCount){
		Log.d("Working out date range", "Logging interval is : "+trueLoggingInterval);
		Log.d("Working out date range", "Version is : "+version);
		Log.d("Working out date range", "Data count : "+recordCount);
		UserPreferences prefs= new UserPreferences();
		int recordsFrom = 0;
		// A zero stored interval falls back to the current field value, and then to 3600 s, so the
		// divisions below never divide by zero.
		if (trueLoggingInterval==0){
			trueLoggingInterval = this.getLoggingInterval();
		}
		if (trueLoggingInterval==0){
			trueLoggingInterval=3600;
		}
			final int aDayInSeconds = 86400;
			final int aWeekInSeconds = aDayInSeconds*7;
			// A month is treated as exactly four weeks, 2419200 s.
			final int aMonthInSeconds = aWeekInSeconds*4;
			switch (prefs.getRadioButtonDate(version))
			{
			case RADIO_BUTTON_ONE:
				recordsFrom = recordCount - (aDayInSeconds/trueLoggingInterval);
				if (recordsFrom < 0) 
				{
					recordsFrom = 0;
				}
				break;
			case RADIO_BUTTON_TWO:
				recordsFrom = recordCount - (aWeekInSeconds/trueLoggingInterval);
				if (recordsFrom < 0) 
				{
					recordsFrom = 0;
				} 
				break;
			case RADIO_BUTTON_THREE:
				recordsFrom = recordCount - (aMonthInSeconds/trueLoggingInterval);
				if (recordsFrom < 0) 
				{
					recordsFrom = 0;
				} 
				break;
			}
		
		return recordsFrom;
	}
	
	 /**
	  * Copies the database file to the root of external storage as backupname.db, overwriting any
	  * earlier copy. Nothing is copied when the storage is not writable or the database file does
	  * not exist yet.
	  */
	 private void writeToSD() throws IOException {

	        File sd = Environment.getExternalStorageDirectory();

	        if (sd.canWrite()) {

	            // Same name as DATABASE_NAME, so this points at the helper's own file inside
	            // DB_PATH.
	            String  currentDBPath = "BMTempoDB";

	            String backupDBPath = "backupname.db";
	            File currentDB = new File(DB_PATH, currentDBPath);
	            File backupDB = new File(sd, backupDBPath);


	            if (currentDB.exists()) {

	                FileChannel src = new FileInputStream(currentDB).getChannel();

	                FileChannel dst = new FileOutputStream(backupDB).getChannel();

	                // A single transfer of src.size() bytes into position 0 of the backup file.
	                dst.transferFrom(src, 0, src.size());

	                src.close();

	                dst.close();

	            }

	        }

	    }
}
