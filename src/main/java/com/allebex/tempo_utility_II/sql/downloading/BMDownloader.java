package com.allebex.tempo_utility_II.sql.downloading;

import com.allebex.tempo_utility_II.async_tasks.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the log that a sensor sends after "*logall", one text line per UART notification:
 *   H&lt;keys&gt;,&lt;records&gt;,&lt;lastPointer&gt;,&lt;mode&gt;   the header
 *   A&lt;type&gt;,&lt;threshold&gt;                        zero or more alarm thresholds, in tenths
 *   D&lt;value&gt;,&lt;value&gt;,...                       a record: one value per key, in tenths
 * The log is complete after &lt;records&gt; D lines. Any other line while downloading is malformed.
 */
public class BMDownloader {

    private volatile boolean downloading;
    private volatile boolean downloadFailure;
    private volatile boolean cancelled;
    private DownloadTask task;
    private int keys;
    private int records;
    private int lastPointer;
    private int mode;
    private final List<double[]> log = new ArrayList<>();
    private final List<Short> thresholds = new ArrayList<>();
    private final List<Integer> thresholdTypes = new ArrayList<>();

    public void setDownloadTask(DownloadTask task) {
        this.task = task;
    }

    /**
     * A fresh download: downloading from here until the log is complete or fails. A cancel that
     * came before this (the user's, while the download was still starting) stands.
     */
    public synchronized void clear() {
        log.clear();
        thresholds.clear();
        thresholdTypes.clear();
        keys = -1;
        downloadFailure = cancelled;
        downloading = !cancelled;
    }

    /** Ends the download as a failure: the link dropped or the user cancelled. */
    public synchronized void cancel() {
        cancelled = true;
        downloadFailure = true;
        downloading = false;
    }

    /** Takes one line that arrived over the link; ignored while not downloading. */
    public synchronized void addData(String line) {
        if (!downloading) {
            return;
        }
        try {
            String[] fields = line.trim().substring(1).split(",");
            switch (line.charAt(0)) {
                case 'H':
                    keys = Integer.parseInt(fields[0]);
                    records = Integer.parseInt(fields[1]);
                    lastPointer = Integer.parseInt(fields[2]);
                    mode = Integer.parseInt(fields[3]);
                    task.setProgressMax(records);
                    break;
                case 'A':
                    thresholdTypes.add(Integer.parseInt(fields[0]));
                    thresholds.add(Short.parseShort(fields[1]));
                    break;
                case 'D':
                    if (keys < 0 || fields.length != keys) {
                        throw new IllegalArgumentException(line);
                    }
                    double[] record = new double[keys];
                    for (int i = 0; i < keys; i++) {
                        record[i] = Double.parseDouble(fields[i]);
                    }
                    log.add(record);
                    task.setProgress(log.size());
                    break;
                default:
                    throw new IllegalArgumentException(line);
            }
        } catch (RuntimeException malformed) {
            downloadFailure = true;
            downloading = false;
            return;
        }
        if (keys >= 0 && log.size() == records) {
            downloading = false;
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isdownloadFailure() {
        return downloadFailure;
    }

    /** The log as data[key][record], in the sensor's raw tenths. */
    public synchronized double[][] getData() {
        double[][] data = new double[Math.max(keys, 0)][log.size()];
        for (int r = 0; r < log.size(); r++) {
            for (int k = 0; k < keys; k++) {
                data[k][r] = log.get(r)[k];
            }
        }
        return data;
    }

    public int getLastPointer() {
        return lastPointer;
    }

    public int getMode() {
        return mode;
    }

    public synchronized short[] getThresholds() {
        short[] values = new short[thresholds.size()];
        for (int i = 0; i < values.length; i++) values[i] = thresholds.get(i);
        return values;
    }

    public synchronized int[] getThresholdTypes() {
        int[] types = new int[thresholdTypes.size()];
        for (int i = 0; i < types.length; i++) types[i] = thresholdTypes.get(i);
        return types;
    }
}
