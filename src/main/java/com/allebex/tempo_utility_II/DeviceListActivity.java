/*
 * Lists nearby sensors as the launcher screen. onResume starts a BLE scan through the shared
 * BMBluetooth instance when none is running and Bluetooth is on. The scan callback calls addDevice
 * for each advertisement. addDevice parses the record, keeps only records with the manufacturer
 * marker, and finds or creates the BMDevice for that address in BMDeviceMap. It then updates the
 * device from the record and, on the main thread, adds it to the shared list once and refreshes
 * the adapter. DeviceAdapter maps each device's version to one of four row layouts and holders and
 * lets the device fill its holder. Tapping a row stores the device name in UserPreferences and
 * opens ChartActivity with the address.
 */
package com.allebex.tempo_utility_II;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allebex.tempo_utility_II.ble.BMBluetooth;
import com.allebex.tempo_utility_II.ble.ScanRecordParser;
import com.allebex.tempo_utility_II.ble.Utility;
import com.allebex.tempo_utility_II.devices.BMDevice;
import com.allebex.tempo_utility_II.devices.BMDeviceMap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the sensors that advertise nearby, one row each, refreshed as their
 * advertisements arrive. Tapping a row opens its ChartActivity.
 */
public class DeviceListActivity extends Activity {

    public static final String TAG = "DeviceListActivity";

    /**
     * The same list object is held by DeviceAdapter. It is changed only inside addDevice's
     * main-thread runnable, so the adapter never sees it change mid-layout.
     */
    private final List<BMDevice> deviceList = new ArrayList<>();
    private DeviceAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are initialised before the click handler calls putName.
        UserPreferences.init(this);
        setContentView(R.layout.device_list);
        ((TextView) findViewById(R.id.title_devices)).setText("Nearby sensors");
        // The layout's empty view and cancel button are not used on this screen.
        findViewById(R.id.empty).setVisibility(View.GONE);
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);

        deviceAdapter = new DeviceAdapter(this, deviceList);
        ListView listView = findViewById(R.id.new_devices);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BMDevice device = deviceList.get(position);
                // ChartActivity reads this name back with UserPreferences.getName for its title.
                UserPreferences.putName(device.getDisplayName());
                Intent intent = new Intent(DeviceListActivity.this, ChartActivity.class);
                intent.putExtra("DEVICE_ADDRESS", device.getAddress());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanning flag lives in the shared BMBluetooth instance, so a scan already running is
        // not started twice.
        BMBluetooth bluetooth = BMBluetooth.getInstance(this);
        // With Bluetooth off there is no scanner; the scan starts on the next resume after it is on.
        if (!bluetooth.mScanning && bluetooth.mBluetoothAdapter.isEnabled()) {
            bluetooth.scanLeDeviceForList(true, this);
        }
        // Redraws every row from the current device objects when the screen returns.
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are matched in onOptionsItemSelected.
        menu.add(0, 1, 0, "Stored data");
        menu.add(0, 2, 0, "About");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any id other than 1 opens About.
        Class<?> screen = item.getItemId() == 1 ? StoredDataActivity.class : AboutActivity.class;
        startActivity(new Intent(this, screen));
        return true;
    }

    /**
     * Called by BMBluetooth's scan callback with each advertisement. Only records with the
     * manufacturer marker are kept; the version byte follows the marker.
     */
    public void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        ScanRecordParser parser;
        try {
            // A record that cannot be parsed is dropped silently.
            parser = new ScanRecordParser(scanRecord);
        } catch (UnsupportedEncodingException e) {
            return;
        }
        byte[] manufacturerData = parser.getManufacturerData();
        // The length check runs first, so reading index 3 below cannot go out of bounds. E.g.
        // three bytes of manufacturer data are rejected here.
        if (manufacturerData.length < 4 || !BMDevice.isBMDevice(manufacturerData)) {
            return;
        }
        // Looking up by address first makes repeated advertisements update one object. A new
        // device is created once, typed by the version byte at index 3.
        BMDevice bmDevice = BMDeviceMap.INSTANCE.getBMDevice(device.getAddress());
        if (bmDevice == null) {
            bmDevice = BMDeviceMap.INSTANCE.createBMDevice(this, manufacturerData[3], device);
        }
        bmDevice.updateWithInfo(device);
        // The name and reference date are overwritten only when this record carries them, so a
        // scan response without a name keeps the earlier one.
        if (parser.getScannedName() != null) {
            bmDevice.setName(parser.getScannedName());
        }
        if (parser.getReferenceDate() != null) {
            bmDevice.setDeviceReferenceDate(parser.getReferenceDate());
        }
        bmDevice.updateWithData(rssi, manufacturerData, parser.getScanResponseData());
        // Copied to a final local so the runnable can capture it.
        final BMDevice updated = bmDevice;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // BMDeviceMap returns one object per address, so this check keeps each sensor to a
                // single row while still refreshing it.
                if (!deviceList.contains(updated)) {
                    deviceList.add(updated);
                }
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads the list shared with the activity, so a notifyDataSetChanged after a change is enough
     * to show it.
     */
    public static class DeviceAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<BMDevice> deviceList;

        DeviceAdapter(Context context, List<BMDevice> deviceList) {
            this.deviceList = deviceList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the range of getItemViewType (0 to 3) and the four entries of the layouts
            // array in getView.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Version 13 maps to type 1, 22 and 23 to type 2, and 27 to type 3; every other
            // version maps to type 0. E.g. version 22 gets list_row_23 and a ViewHolder23.
            switch (deviceList.get(position).getVersion()) {
                case 13:
                    return 1;
                case 22:
                case 23:
                    return 2;
                case 27:
                    return 3;
                default:
                    return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BMDevice device = deviceList.get(position);
            int type = getItemViewType(position);
            // The holder is built only when a view is inflated. ListView recycles only views of
            // the same type, so the cast in the switch below fits the reused tag.
            if (convertView == null) {
                int[] layouts = {R.layout.list_row_0, R.layout.list_row_13, R.layout.list_row_23, R.layout.list_row_27};
                convertView = inflater.inflate(layouts[type], parent, false);
                Row holder = type == 0 ? new ViewHolder0(convertView) : type == 1 ? new ViewHolder13(convertView)
                        : type == 2 ? new ViewHolder23(convertView) : new ViewHolder27(convertView);
                convertView.setTag(holder);
            }
            // The holder's type was fixed when the view was inflated.
            Object holder = convertView.getTag();
            switch (type) {
                case 1:
                    device.updateViewHolder13((ViewHolder13) holder);
                    break;
                case 2:
                    device.updateViewHolder23((ViewHolder23) holder);
                    break;
                case 3:
                    device.updateViewHolder27((ViewHolder27) holder);
                    break;
                default:
                    device.updateViewHolderDefault((ViewHolder0) holder);
            }
            // Only rows with level lines (types 1 to 3) take the grey or clear background from
            // whetherGrey. Type 0 rows keep the layout's own background.
            if (holder instanceof Lines) {
                convertView.setBackgroundColor(((Lines) holder).whetherGrey ? Color.LTGRAY : Color.TRANSPARENT);
            }
            return convertView;
        }

        /** The texts every row shows. */
        public static class Row {
            /**
             * Fields that every row type fills; ids that a given layout lacks yield null from
             * findViewById.
             */
            public TextView tvName, tvAddress, tvBatt, tvRSSI, tvReferenceDate, tvGlobalLogCount,
                    tvLoggingInterval, tvLastDownload, tvLastSeen;

            Row(View row) {
                tvName = row.findViewById(R.id.deviceName);
                tvAddress = row.findViewById(R.id.deviceAddress);
                tvBatt = row.findViewById(R.id.batteryLevel);
                tvRSSI = row.findViewById(R.id.rssiStrength);
                tvReferenceDate = row.findViewById(R.id.referenceDate);
                tvGlobalLogCount = row.findViewById(R.id.global_log_count);
                tvLoggingInterval = row.findViewById(R.id.logging_interval);
                tvLastDownload = row.findViewById(R.id.lastDownloadDate);
                tvLastSeen = row.findViewById(R.id.last_seen);
            }
        }

        /** Rows with level lines: a line's scale runs from min to max over its width in pixels, set once per row view. */
        public static class Lines extends Row {
            public boolean whetherGrey;
            /**
             * tempRange is computed once when the holder is built (80 − (−40) = 120) and does not
             * follow later changes to minTemp or maxTemp.
             */
            public int minTemp = -40, maxTemp = 80, tempRange = maxTemp - minTemp;
            public float width, pxWidth, circleSizePixels;
            public int currentTextWidthPixels;
            public TextView tvTempLineLabel, tvTempLineTopValue, tvTempLineBottomValue;
            public RelativeLayout rlTempLineMarkerContainer;
            public View vTempLineLowerThreshold, vTempLineUpperThreshold, vTempLineMarker;

            Lines(View row) {
                super(row);
                tvTempLineLabel = row.findViewById(R.id.temp_line_label);
                tvTempLineTopValue = row.findViewById(R.id.temp_line_top_value);
                tvTempLineBottomValue = row.findViewById(R.id.temp_line_bottom_value);
                rlTempLineMarkerContainer = row.findViewById(R.id.temp_line_marker_container);
                vTempLineLowerThreshold = row.findViewById(R.id.temp_line_lower_threshold);
                vTempLineUpperThreshold = row.findViewById(R.id.temp_line_upper_threshold);
                vTempLineMarker = row.findViewById(R.id.temp_line_marker);
                Context context = row.getContext();
                // The widths are taken from the whole screen width, not from the row's measured
                // width. The line width is that width less 16 dp.
                pxWidth = context.getResources().getDisplayMetrics().widthPixels;
                width = pxWidth - Utility.convertDpToPixel(16, context);
                currentTextWidthPixels = (int) Utility.convertDpToPixel(60, context);
                circleSizePixels = Utility.convertDpToPixel(10, context);
            }
        }

        public static class ViewHolder13 extends Lines {
            ViewHolder13(View row) {
                super(row);
            }
        }

        public static class ViewHolder23 extends Lines {
            public TextView tvHumLineTopValue, tvHumLineBottomValue, tvDewLineLabel, tvDewLineTopValue, tvDewLineBottomValue;
            public RelativeLayout rlHumLineMarkerContainer, rlDewLineMarkerContainer;
            public View vHumLineLowerThreshold, vHumLineUpperThreshold, vHumLineMarker,
                    vDewLineLowerThreshold, vDewLineUpperThreshold, vDewLineMarker;

            ViewHolder23(View row) {
                super(row);
                tvHumLineTopValue = row.findViewById(R.id.hum_line_top_value);
                tvHumLineBottomValue = row.findViewById(R.id.hum_line_bottom_value);
                tvDewLineLabel = row.findViewById(R.id.dew_line_label);
                tvDewLineTopValue = row.findViewById(R.id.dew_line_top_value);
                tvDewLineBottomValue = row.findViewById(R.id.dew_line_bottom_value);
                rlHumLineMarkerContainer = row.findViewById(R.id.hum_line_marker_container);
                rlDewLineMarkerContainer = row.findViewById(R.id.dew_line_marker_container);
                vHumLineLowerThreshold = row.findViewById(R.id.hum_line_lower_threshold);
                vHumLineUpperThreshold = row.findViewById(R.id.hum_line_upper_threshold);
                vHumLineMarker = row.findViewById(R.id.hum_line_marker);
                vDewLineLowerThreshold = row.findViewById(R.id.dew_line_lower_threshold);
                vDewLineUpperThreshold = row.findViewById(R.id.dew_line_upper_threshold);
                vDewLineMarker = row.findViewById(R.id.dew_line_marker);
            }
        }

        /** The 23 row's lines and a pressure line. */
        public static class ViewHolder27 extends ViewHolder23 {
            /**
             * The pressure scale runs from 850 to 1100, so pressRange is 250 when the holder is
             * built.
             */
            public int minPress = 850, maxPress = 1100, pressRange = maxPress - minPress;
            public TextView tvPressLineLabel, tvPressLineTopValue, tvPressLineBottomValue;
            public RelativeLayout rlPressLineMarkerContainer;
            public View vPressLineLowerThreshold, vPressLineUpperThreshold, vPressLineMarker;

            ViewHolder27(View row) {
                super(row);
                tvPressLineLabel = row.findViewById(R.id.press_line_label);
                tvPressLineTopValue = row.findViewById(R.id.press_line_top_value);
                tvPressLineBottomValue = row.findViewById(R.id.press_line_bottom_value);
                rlPressLineMarkerContainer = row.findViewById(R.id.press_line_marker_container);
                vPressLineLowerThreshold = row.findViewById(R.id.press_line_lower_threshold);
                vPressLineUpperThreshold = row.findViewById(R.id.press_line_upper_threshold);
                vPressLineMarker = row.findViewById(R.id.press_line_marker);
            }
        }

        /**
         * One holder for all type-0 rows: it carries the boxes of several sensor kinds from
         * list_row_0, and the device's update method decides which of them to use.
         */
        public static class ViewHolder0 extends Row {
            public View rlMaster, rlThresholdOneBox, rlThresholdTwoBox, rlMasterContainer42, rlButtonPushbox,
                    rlButtonPushBoxTotal, rlOpenBox52, rlCloseBox52, rlLightBox62;
            public TextView tvMovementInterval, tvSensitivityLevelLabel, tvButtonPressCount,
                    tvThresholdOneLabelLineOne, tvThresholdOneLabelLineTwo, tvThresholdOneValue,
                    tvThresholdTwoLabelLineOne, tvThresholdTwoLabelLineTwo, tvThresholdTwoValue,
                    tvPushButtonLabel, tvPushButtonSubLabel, tvPushButtonValue, tvPushButtonLabelTotal, tvPushButtonSubLabelTotal,
                    tvPushButtonValueTotal, tvOpenLabel52, tvOpenValue52;

            ViewHolder0(View row) {
                super(row);
                // The row root itself, so the device can style the whole row through this field.
                rlMaster = row;
                rlThresholdOneBox = row.findViewById(R.id.threshold_one_box);
                rlThresholdTwoBox = row.findViewById(R.id.threshold_two_box);
                rlMasterContainer42 = row.findViewById(R.id.master_container_42);
                rlButtonPushbox = row.findViewById(R.id.button_push_box);
                rlButtonPushBoxTotal = row.findViewById(R.id.button_push_box_total);
                rlOpenBox52 = row.findViewById(R.id.open_box_52);
                rlCloseBox52 = row.findViewById(R.id.close_box_52);
                rlLightBox62 = row.findViewById(R.id.light_box_62);
                tvMovementInterval = row.findViewById(R.id.movement_interval);
                tvSensitivityLevelLabel = row.findViewById(R.id.sensitivity_label);
                tvButtonPressCount = row.findViewById(R.id.button_press_count);
                tvThresholdOneLabelLineOne = row.findViewById(R.id.thresholdOne_label_one);
                tvThresholdOneLabelLineTwo = row.findViewById(R.id.thresholdOne_label_two);
                tvThresholdOneValue = row.findViewById(R.id.thresholdOne_value);
                tvThresholdTwoLabelLineOne = row.findViewById(R.id.thresholdTwo_label_one);
                tvThresholdTwoLabelLineTwo = row.findViewById(R.id.thresholdTwo_label_two);
                tvThresholdTwoValue = row.findViewById(R.id.thresholdTwo_value);
                tvPushButtonLabel = row.findViewById(R.id.push_button_label);
                tvPushButtonSubLabel = row.findViewById(R.id.push_button_sub_label);
                tvPushButtonValue = row.findViewById(R.id.push_button_value);
                tvPushButtonLabelTotal = row.findViewById(R.id.push_button_label_total);
                tvPushButtonSubLabelTotal = row.findViewById(R.id.push_button_sub_label_total);
                tvPushButtonValueTotal = row.findViewById(R.id.push_button_value_total);
                tvOpenLabel52 = row.findViewById(R.id.open_label_52);
                tvOpenValue52 = row.findViewById(R.id.open_value_52);
            }
        }
    }
}
