package com.allebex.tempo_utility_II.views.graphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's line chart: one series per label, x labels (date stamps), and horizontal metric and
 * threshold lines. BMDatabase fills it partly from ChartTask's worker thread and partly through
 * the UI thread, so every member that touches the data is synchronized. clear() drops the series
 * only, and init() the date stamps and metric lines, so a clear posted to the UI thread cannot
 * wipe lines that the worker thread has added after it.
 */
public class BMLineChart extends Chart {

    private static final class Line {
        final float value;
        final String label;
        final int colour;

        Line(float value, String label, int colour) {
            this.value = value;
            this.label = label;
            this.colour = colour;
        }
    }

    private final Map<String, List<Entry>> series = new LinkedHashMap<>();
    private final Map<String, Integer> colours = new LinkedHashMap<>();
    private final SparseArray<String> dateStamps = new SparseArray<>();
    private final List<Line> metricLines = new ArrayList<>();
    private final List<Line> thresholdLines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String description = "";
    private int labelCount;
    private boolean scrollEnabled;

    public BMLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts a new chart: its description and how many x labels to show. */
    public synchronized void init(String description, int labelCount) {
        this.description = description;
        this.labelCount = labelCount;
        dateStamps.clear();
        metricLines.clear();
        postInvalidate();
    }

    /** Starts the series afresh, one per label, drawn in the colour at the same index. */
    public synchronized void setLabels(String[] labels, int[] lineColours) {
        series.clear();
        colours.clear();
        for (int i = 0; i < labels.length; i++) {
            series.put(labels[i], new ArrayList<Entry>());
            colours.put(labels[i], lineColours[i]);
        }
        postInvalidate();
    }

    public synchronized void addEntry(String label, Entry entry) {
        List<Entry> entries = series.get(label);
        if (entries != null) {
            entries.add(entry);
            postInvalidate();
        }
    }

    /** The entry at index in the series of label, or null. */
    public synchronized Entry getEntry(String label, int index) {
        List<Entry> entries = series.get(label);
        return entries == null || index >= entries.size() ? null : entries.get(index);
    }

    /** Entries over all series. */
    public synchronized int getEntryCount() {
        int count = 0;
        for (List<Entry> entries : series.values()) {
            count += entries.size();
        }
        return count;
    }

    public synchronized String[] getLabels() {
        return series.keySet().toArray(new String[0]);
    }

    public synchronized void addDateStamp(int index, String date) {
        dateStamps.put(index, date);
    }

    public synchronized void addMetricLine(float value, String label, int colour) {
        metricLines.add(new Line(value, label, colour));
        postInvalidate();
    }

    public synchronized void addThresholdLine(float value, String label) {
        thresholdLines.add(new Line(value, label, Color.RED));
        postInvalidate();
    }

    public synchronized void removeThresholdLines() {
        thresholdLines.clear();
        postInvalidate();
    }

    /** Labels of the metric lines, then of the threshold lines. */
    public synchronized List<String> getLineLabels() {
        List<String> labels = new ArrayList<>();
        for (Line line : metricLines) labels.add(line.label);
        for (Line line : thresholdLines) labels.add(line.label);
        return labels;
    }

    public synchronized void enableScroll() {
        scrollEnabled = true;
    }

    @Override
    public synchronized void clear() {
        series.clear();
        colours.clear();
        super.clear();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE, maxX = 1;
        for (List<Entry> entries : series.values()) {
            for (Entry e : entries) {
                min = Math.min(min, e.getY());
                max = Math.max(max, e.getY());
                maxX = Math.max(maxX, e.getX());
            }
        }
        List<Line> lines = new ArrayList<>(metricLines);
        lines.addAll(thresholdLines);
        for (Line line : lines) {
            min = Math.min(min, line.value);
            max = Math.max(max, line.value);
        }
        if (min > max) {
            return;
        }
        float range = max > min ? max - min : 1;
        float w = getWidth(), h = getHeight();
        paint.setStrokeWidth(2);
        for (Map.Entry<String, List<Entry>> s : series.entrySet()) {
            paint.setColor(colours.get(s.getKey()));
            Entry previous = null;
            for (Entry e : s.getValue()) {
                if (previous != null) {
                    canvas.drawLine(w * previous.getX() / maxX, h - h * (previous.getY() - min) / range,
                            w * e.getX() / maxX, h - h * (e.getY() - min) / range, paint);
                }
                previous = e;
            }
        }
        for (Line line : lines) {
            float y = h - h * (line.value - min) / range;
            paint.setColor(line.colour);
            canvas.drawLine(0, y, w, y, paint);
            canvas.drawText(line.label, 4, y - 4, paint);
        }
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < dateStamps.size() && labelCount > 0; i += Math.max(1, dateStamps.size() / labelCount)) {
            canvas.drawText(dateStamps.valueAt(i), w * dateStamps.keyAt(i) / maxX, h - 2, paint);
        }
        canvas.drawText(description, 4, 12, paint);
    }
}
