package com.allebex.tempo_utility_II.devices;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allebex.tempo_utility_II.DeviceListActivity;
import com.allebex.tempo_utility_II.Log;
import com.allebex.tempo_utility_II.R;
import com.allebex.tempo_utility_II.ble.Utility;
import com.allebex.tempo_utility_II.views.graphs.BMLineChart;
import com.github.mikephil.charting.charts.Chart;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device record filled from two BLE packets: the advertisement bytes (tBuf) and the scan response
 * bytes (sBuf). All fields keep their last decoded values until updateWithData runs again.
 */
public class BMMoveLogger32 extends BMDevice {

	private int deviceKeyNumber = 2;

	/* values from the advertisement data */
	private int battery;
	private int loggingInterval;
	private int globalLogCount;

	private int thresholdOneMovementCount;
	private int thresholdOneLastDetect;

	private int thresholdOneLastDetectRate;
	private int thresholdTwoLastDetectRate;

	private int thresholdTwoMovementCount;
	private int thresholdTwoLastDetect;

	private int sensitivityThresholdOne;
	private int sensitivityThresholdTwo;

	private int movementTimeInterval;

	private int forceLevel;

	//received as a number and recoded into string with date dividor
	private int referenceDateRawNumber;

	// values from the scan response data
	private int buttonPressCount;

	private int totalThresholdOneEvents;
	private int totalThresholdTwoEvents;

	private int lastButtonDetected;

	private int deviceMode;



	/**
	 * Gets the battery level
	 * @return		the battery level
	 */
	public int getBatteryLevel(){
		return battery;
	}

	/**
	 * Gets the logging interval
	 * @return		the logging interval
	 */
	public int getLoggingInterval(){
		return loggingInterval;
	}

	/**
	 * Gets the global log count
	 * @return		the global log count
	 */
	public int getGlobalLogCount(){
		return globalLogCount;
	}



	/**
	 * Gets the counts captured at the moment since last Logged interval beyond Threshold One
	 * @return		the counts captured at the moment since last logged interval
	 */
	public int getThresholdOneMovementCount(){
		return thresholdOneMovementCount;
	}

	/**
	 * Gets the amount of times this value was captured prior to the last logged interval
	 * @return		how many logs older was this last logged event
	 */
	public int getThresholdOneLastDetect(){
		return thresholdOneLastDetect;
	}

	/**
	 * Gets the magnitude of the logged event
	 * @return		the magnitude of the last logged event beyond Threshold One
	 */
	public int getThresholdOneLastDetectRate(){
		return thresholdOneLastDetectRate;
	}


	/**
	 * Gets the counts captured at the moment since last Logged interval beyond Threshond Two
	 * @return		the counts captured at the moment since last logged interval
	 */
	public int getThresholdTwoMovementCount(){
		return thresholdTwoMovementCount;
	}

	/**
	 * Gets the amount of times this value was captured prior to the last logged interval
	 * @return		how many logs older was this last logged event
	 */
	public int getThresholdTwoLastDetect(){
		return thresholdTwoLastDetect;
	}

	/**
	 * Gets the magnitude of the logged event
	 * @return		the magnitude of the last logged event beyond Threshold Two
	 */
	public int getThresholdTwoLastDetectRate(){
		return thresholdTwoLastDetectRate;
	}


	/**
	 * Gets the sensitivity Level One
	 * @return		the sensitivity of Threshold One
	 */
	public int getSensitivityThresholdOne(){
		return sensitivityThresholdOne;
	}

	/**
	 * Gets the Sensitivity level Two
	 * @return		the sensitivity of Threshold Two
	 */
	public int getSensitivityThresholdTwo(){
		return sensitivityThresholdTwo;
	}

	/**
	 * Gets the G Force level
	 * @return		the raw force level
	 */
	public int getForceLevel(){
		return forceLevel;
	}


	/**
	 * Gets the time interval for measuring thresholds
	 * @return		the measurement interval
	 */
	public int getMovementTimeInterval(){
		return movementTimeInterval;
	}

	/**
	 * Converts referenceDate in raw integer format to string
	 * @return		the reference date as a string
	 */
	public String getReferenceDate(){
		String returnedData = "";
		Utility dateUtility = new Utility();
		returnedData = dateUtility.convertNumberIntoDate(String.valueOf(referenceDateRawNumber & 0xffffffffL));
		return returnedData;
	}


	/**
	 * counts the number of times the button was pressed during the logging interval
	 * @return		the button press count
	 */
	public int getButtonPressCount(){
		return buttonPressCount;
	}


	public int getTotalThresholdOneEvents(){
		return totalThresholdOneEvents;
	}

	public int getTotalThresholdTwoEvents(){
		return totalThresholdTwoEvents;
	}

	public int getLastButtonDetected(){
		return lastButtonDetected;
	}

	public int getDeviceMode(){
		return deviceMode;
	}

	/**
	 * Codes 1, 2 and 3 map to 4G, 8G and 16G. Every other code, including 0 and negatives, shows
	 * as 2G.
	 */
	public String getForceLevelForDisplay(int numberForForce){
		String returnedDisplayValue = "";


		switch(numberForForce) {
			case 1: returnedDisplayValue = "4G";
				break;
			case 2: returnedDisplayValue = "8G";
				break;
			case 3: returnedDisplayValue = "16G";
				break;
			default: returnedDisplayValue = "2G";
				break;
		}

		return returnedDisplayValue;
	}


	/**
	 * Gets Keynumber value
	 * @return		the device key number
	 */
	public int getDeviceKeyNumber(){
		return deviceKeyNumber;
	}


	private long timeOne;

    /*
		Constructor
	 */

	public BMMoveLogger32(Context context, BluetoothDevice device, byte version){
		super(context, device, version);

	}


	public int getWhichName(){return 0;}

	/* no-op for this device */
	public void setWhichName(int nameSelection){ }
	public void setCalibration(float[] v, int c){ }
	public void setThresholds(float[] t, int n){ }
	public void setLastDownloadDate(String s){ }
	/**
	 * Calibration and threshold values are not kept for this device. Both getters return a
	 * one-element array holding 0.
	 */
	public float[] getCalibration(int whichChannel){return new float[] {0.0f};}
	public float[] getThresholds(int whichChannel){return new float[] {0.0f};}

	public String getLocalName(){return ""; }

	public void setLocalName(String n){}


	public long getLastSeenTime(){
		return timeOne;
	}

	/**
	 * No metadata is stored for this device, so the ContentValues is always empty.
	 */
	public ContentValues getMetaValues(){
		return new ContentValues();
	}


	/**
	 * Needs tBuf of at least 17 bytes and sBuf of at least 24 bytes, or an
	 * ArrayIndexOutOfBoundsException is thrown part way through, leaving some fields updated and
	 * some not.
	 */
	public void updateWithData(int rssi, byte[] tBuf, byte[] sBuf){
		super.updateWithData(rssi);
		timeOne = System.currentTimeMillis();


		// Read as a signed byte, so a raw value above 127 arrives negative.
		// updateViewHolderDefault shows any level outside 0..100 as 100%.
		battery = tBuf[4];

		loggingInterval = convertToUInt16(tBuf[5], tBuf[6]);

		globalLogCount = convertToUInt16(tBuf[7], tBuf[8]);
		// Copies the count into the inherited logCount, which the device list shows through
		// getLogCount().
		logCount = globalLogCount; //sets the device logCount to this value

		thresholdOneMovementCount = convertToUInt16(tBuf[9], tBuf[10]);

		thresholdTwoMovementCount = convertToUInt16(tBuf[11], tBuf[12]);

		thresholdOneLastDetect = convertToUInt16(tBuf[13], tBuf[14]);

		thresholdTwoLastDetect = convertToUInt16(tBuf[15], tBuf[16]);

		sensitivityThresholdOne = convertToUInt8(sBuf[4]);

		// Threshold Two's sensitivity comes from sBuf[3], before Threshold One's at sBuf[4].
		sensitivityThresholdTwo = convertToUInt8(sBuf[3]);

		forceLevel = convertToUInt8(sBuf[5]);

		movementTimeInterval = convertToUInt16(sBuf[6], sBuf[7]);

		//generate date
		referenceDateRawNumber =  (sBuf[8] & 0xff) << 24 | (sBuf[9] & 0xff) << 16 | (sBuf[10] & 0xff) << 8 | (sBuf[11] & 0xff);

		Log.d("BMMovelogger", "referenceDateNumber" + referenceDateRawNumber);


		buttonPressCount = convertToUInt8(sBuf[12]);

		thresholdOneLastDetectRate = convertToUInt16(sBuf[13], sBuf[14]);

		thresholdTwoLastDetectRate = convertToUInt16(sBuf[15], sBuf[16]);

		totalThresholdOneEvents = convertToUInt16(sBuf[17], sBuf[18]);

		totalThresholdTwoEvents = convertToUInt16(sBuf[19], sBuf[20]);

		lastButtonDetected = convertToUInt16(sBuf[21], sBuf[22]);

		deviceMode = convertToUInt8(sBuf[23]);


	}


	public void updateViewGroup(ViewGroup vg){

	}


	/**
	 * Every listed view id must exist in vg, or setText throws a NullPointerException.
	 */
	public void updateViewGroupForDetails(ViewGroup vg){

		TextView tvName = vg.findViewById(R.id.deviceName);
		TextView tvAddress = vg.findViewById(R.id.deviceAddress);
		TextView tvBattery = vg.findViewById(R.id.batteryLevel);
		TextView tvRSSI = vg.findViewById(R.id.rssiStrength);

		TextView tvReferenceDate = vg.findViewById(R.id.referenceDate);

		TextView tvLastDownLoadDate = vg.findViewById(R.id.lastDownloadDate);

		TextView tvVersion = vg.findViewById(R.id.versionNumber);
		TextView tvMeasurementTime = vg.findViewById(R.id.measurement_time);
		TextView tvLoggingInterval = vg.findViewById(R.id.logging_interval_v32_main);
		TextView tvForce = vg.findViewById(R.id.force);
		TextView tvNumberOfLogs = vg.findViewById(R.id.number_of_logs);
		TextView tvLEDIndicatorObject = vg.findViewById(R.id.deviceMode);
		TextView tvChannelOneMovementRate = vg.findViewById(R.id.channel_one_movement_rate_value);
		TextView tvChnnelOneSensitivity = vg.findViewById(R.id.channel_one_sensitivity_value);
		TextView tvChnnelTwoMovementRate = vg.findViewById(R.id.channel_two_movement_rate_value);
		TextView tvChnnelTwoSensitivity = vg.findViewById(R.id.channel_two_sensitivity_value);
		TextView tvThresholdOneMovementRate = vg.findViewById(R.id.thresholdOne_movementRate_value);
		TextView tvThresholdOneLoggingInterval = vg.findViewById(R.id.thresholdOne_loggingInterval_value);
		TextView tvThresholdOneApproxAgo = vg.findViewById(R.id.thresholdOne_approx_ago_value);
		TextView tvThresholdTwoMovementRate = vg.findViewById(R.id.thresholdTwo_movementRate_value);
		TextView tvThresholdTwoLoggingInterval = vg.findViewById(R.id.thresholdTwo_loggingInterval_value);
		TextView tvThresholdTwoApproxAgo = vg.findViewById(R.id.thresholdTwo_approx_ago_value);

		TextView tvThresholdOneEverLoggedEvent = vg.findViewById(R.id.thresholdOne_loggedEventsNo_value);
		TextView tvThresholdTwoEverLoggedEvent = vg.findViewById(R.id.thresholdTwo_loggedEventsNo_value);


		tvName.setText(getName());
		tvAddress.setText("Device ID: " + getAddress());
		tvBattery.setText("Battery: " + getBatteryLevel() + "%");
		tvRSSI.setText("Signal: " + getRSSI() + "dB");

		tvVersion.setText("Version: " + getVersion());


		//Situations when LED is on
		if ((deviceMode == 1) || (deviceMode == 101)){
			tvLEDIndicatorObject.setText("LED: On");
		}else{
			tvLEDIndicatorObject.setText("LED: Off");
		}

		tvReferenceDate.setText("Reference Date : " + getReferenceDate());

		//not shown for this device
		tvLastDownLoadDate.setVisibility(View.GONE);

		tvMeasurementTime.setText("Measurement Interval: " + getMovementTimeInterval() + "s");
		tvLoggingInterval.setText("Logging Interval: " + getLoggingInterval() + "s");
		tvForce.setText("Force Level: " + getForceLevelForDisplay(getForceLevel()));
		tvNumberOfLogs.setText("Number of Logs: " + getGlobalLogCount());
		tvChannelOneMovementRate.setText("" + getThresholdOneMovementCount());
		tvChnnelOneSensitivity.setText("" + getSensitivityThresholdOne());
		tvChnnelTwoMovementRate.setText("" + getThresholdTwoMovementCount());
		tvChnnelTwoSensitivity.setText("" + getSensitivityThresholdTwo());

		tvThresholdOneMovementRate.setText("" + getThresholdOneLastDetectRate());
		tvThresholdOneLoggingInterval.setText("" + getThresholdOneLastDetect());
		// Approximate age of the last Threshold One event, counted back from the current global
		// log count.
		tvThresholdOneApproxAgo.setText("" + convertIntervalToDate(getThresholdOneLastDetect(), getGlobalLogCount(), getLoggingInterval()));
		tvThresholdTwoMovementRate.setText("" + getThresholdTwoLastDetectRate());
		tvThresholdTwoLoggingInterval.setText("" + getThresholdTwoLastDetect());
		tvThresholdTwoApproxAgo.setText("" + convertIntervalToDate(getThresholdTwoLastDetect(), getGlobalLogCount(), getLoggingInterval()));


		tvThresholdOneEverLoggedEvent.setText("" + getTotalThresholdOneEvents());
		tvThresholdTwoEverLoggedEvent.setText("" + getTotalThresholdTwoEvents());

	}


	public void drawDisplayLinesAndDots(ViewGroup vg, float widthDP, float widthPixels, Context cntx){

	}

	/**
	 * Only acts for a BMLineChart and the "*bur" command, with three series X, Y and Z drawn red,
	 * blue and black. A null command throws a NullPointerException.
	 */
	public void setupChart(Chart chart, String command) {

		if (chart instanceof BMLineChart && command.equals("*bur")) {
			BMLineChart mChart = (BMLineChart) chart;
			mChart.init("", 5);

			mChart.setLabels(new String[]{"X", "Y", "Z"}, new int[]{
					Color.RED,
					Color.BLUE,
					Color.BLACK});

		}
	}

	/**
	 * Text that is not a single complete "x<int>y<int>z<int>" line is ignored. For example,
	 * "x12y-3z40" gives 12, -3 and 40.
	 */
	public void updateChart(Chart chart, String text) {
		if (chart instanceof BMLineChart == false)
			return;

		BMLineChart lineChart = (BMLineChart) chart;

		Matcher matcher = burst_pattern.matcher(text);
		if (matcher.matches() == false)
			return;

		int[] xyz = new int[3];
		for (int i = 0; i < xyz.length; i++)
			xyz[i] = new Integer(matcher.group(i + 1).trim()).intValue();

		int nlines = xyz.length;
		int ndata = lineChart.getEntryCount() / nlines;
	}

	/**
	 * Used with matches(), so the whole text must fit. Each axis is an optionally negative decimal
	 * integer.
	 */
	private static final Pattern burst_pattern = Pattern.compile("x(-?[0-9]+)y(-?[0-9]+)z(-?[0-9]+)");

	/**
	 * Makes possible to name a database table according to the device address and the reference date of that particular session
	 * @return string with name of the table
	 */
	public String getDataTableName(){
		String dataTableName = "";

		Utility utility = new Utility();

		dataTableName = utility.utilityDataTableName(address, deviceReferenceDate);

		return dataTableName;
	}

	/**
	 * Elapsed seconds = (totalLogSize - lastDetectLogNumber) * loggingInterval, split into days,
	 * hours, minutes and seconds. For example, 100 logs, last detect 90, interval 60 s gives 600
	 * s, which is "D:0 H:0 M:10 S:0". 90061 s gives "D:1 H:1 M:1 S:1". A last detect above the
	 * total gives negative parts.
	 */
	public String convertIntervalToDate(int lastDetectLogNumber, int totalLogSize, int loggingInterval){

		//formats the time by days, hours, minutes and seconds
		int numberOfSecondsSinceSomthingWasDetected = 0;

		numberOfSecondsSinceSomthingWasDetected = (totalLogSize - lastDetectLogNumber) * loggingInterval;

		int numberOfDays = (int)TimeUnit.SECONDS.toDays(numberOfSecondsSinceSomthingWasDetected);
		long numberOfHours = TimeUnit.SECONDS.toHours(numberOfSecondsSinceSomthingWasDetected) - (numberOfDays *24);
		// Each unit subtracts the next larger unit's whole count, so every part stays below its
		// base (24, 60, 60).
		long numberOfMinutes = TimeUnit.SECONDS.toMinutes(numberOfSecondsSinceSomthingWasDetected) - (TimeUnit.SECONDS.toHours(numberOfSecondsSinceSomthingWasDetected) * 60);
		long numberOfSeconds = TimeUnit.SECONDS.toSeconds(numberOfSecondsSinceSomthingWasDetected) - (TimeUnit.SECONDS.toMinutes(numberOfSecondsSinceSomthingWasDetected) *60);

		return "D:" + numberOfDays + " H:" + numberOfHours  + " M:" + numberOfMinutes  + " S:" + numberOfSeconds;
	}

	/**
	 * Both creation strings are always empty for this device.
	 */
	public String getDatabaseDataTableCreationString() {
		return "";
	}

	public String getDatabaseMetaOrSettingsTableCreationString(tableTypes whichTableType) {
		return "";
	}

	/**
	 * Visibility of each box is set explicitly, shown or gone, so nothing depends on the state a
	 * previous row left in this holder.
	 */
	public void updateViewHolderDefault(DeviceListActivity.DeviceAdapter.ViewHolder0 vh){

		Utility utilityButton = new Utility();

		vh.tvName.setText(getName());
		vh.tvAddress.setText(getAddress());

		//Checks and sets the battery level
		int bat = getBatteryLevel();
		// Out-of-range readings, such as a negative value from the signed battery byte, are shown
		// as 100%.
		if ((bat >= 0) && (bat <= 100)) {
			vh.tvBatt.setText("Battery: " + bat + "%");
		} else {
			vh.tvBatt.setText("Battery: 100%");
		}


		vh.tvRSSI.setText("RSSI: " + getRSSI() + " dBm");
		vh.tvReferenceDate.setText("Reference Date: " + getReferenceDate());
		vh.tvGlobalLogCount.setText("Log Count: " + getLogCount());
		vh.tvLoggingInterval.setText("Logging Interval: " + utilityButton.formattedLogInterval(getLoggingInterval()));
		vh.tvLastDownload.setText("Last Download: ");
		vh.tvLastSeen.setText("Last Seen: ");
		vh.tvButtonPressCount.setText("Button Press Count: " + getButtonPressCount());
		vh.tvButtonPressCount.setVisibility(View.VISIBLE);

		//hides and shows elements
		vh.tvMovementInterval.setVisibility(View.GONE);
		vh.tvSensitivityLevelLabel.setVisibility(View.GONE);

		//show THRESHOLD ONE
		vh.rlThresholdOneBox.setVisibility(View.VISIBLE);
		// The "CHANNEL ONE" and "CHANNEL TWO" boxes show the movement counts since the last logged
		// interval.
		vh.tvThresholdOneLabelLineOne.setText("CHANNEL");
		vh.tvThresholdOneLabelLineTwo.setText("ONE");
		vh.tvThresholdOneValue.setText("" + getThresholdOneMovementCount());

		//show THRESHOLD TWO
		vh.rlThresholdTwoBox.setVisibility(View.VISIBLE);
		vh.tvThresholdTwoLabelLineOne.setText("CHANNEL");
		vh.tvThresholdTwoLabelLineTwo.setText("TWO");
		vh.tvThresholdTwoValue.setText("" + getThresholdTwoMovementCount());


		//hide CONTACT42
		vh.rlMasterContainer42.setVisibility(View.GONE);

		//hide OPENBOX52
		vh.rlOpenBox52.setVisibility(View.GONE);

		//hide CLOSEBOX52
		vh.rlCloseBox52.setVisibility(View.GONE);

		//hide Light Detect logging box
		vh.rlLightBox62.setVisibility(View.GONE);

	}

	public void updateViewHolder13(DeviceListActivity.DeviceAdapter.ViewHolder13 vh){

	}

	public void updateViewHolder23(DeviceListActivity.DeviceAdapter.ViewHolder23 vh){

	}

	public void updateViewHolder27(DeviceListActivity.DeviceAdapter.ViewHolder27 vh){

	}



}
