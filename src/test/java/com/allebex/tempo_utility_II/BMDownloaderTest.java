/*
 * Feeds BMDownloader a sequence of log lines and checks the state it ends in. One test reads a
 * complete log: header, two thresholds and three records. The other covers lines that break the
 * framing, and shows that clear() resets a failure but not a cancel that came before it.
 */
package com.allebex.tempo_utility_II;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allebex.tempo_utility_II.async_tasks.DownloadTask;
import com.allebex.tempo_utility_II.sql.downloading.BMDownloader;
import com.allebex.tempo_utility_II.views.dialogs.BMProgressIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The framing BMDownloader reads after *logall, and how a log that breaks it ends. */
@RunWith(RobolectricTestRunner.class)
public class BMDownloaderTest {

    private final BMDownloader downloader = new BMDownloader();

    @Before
    public void setUp() {
        // addData reports progress through its DownloadTask, so the downloader gets a real task
        // with a progress indicator.
        BMProgressIndicator indicator = new BMProgressIndicator(RuntimeEnvironment.getApplication(), "", "", null);
        downloader.setDownloadTask(new DownloadTask(null, null, downloader, null, indicator, null, null));
        // clear() begins the download; without it, addData would ignore every line.
        downloader.clear();
    }

    @Test
    public void aWholeLogIsDataByKeyWithItsHeaderAndThresholds() {
        // The header declares 2 keys, 3 records, last pointer 7 and mode 100, and is followed by
        // alarm types 1 and 2 with thresholds 300 and 650.
        for (String line : new String[]{"H2,3,7,100", "A1,300", "A2,650", "D215,400", "D220,410"}) {
            downloader.addData(line);
        }
        // Only two of the three declared records have arrived, so the download is still open.
        assertTrue("two of three records", downloader.isDownloading());
        downloader.addData("D-5,420");
        assertFalse(downloader.isDownloading());
        assertFalse(downloader.isdownloadFailure());
        // getData returns values by key, then by record: key 0 holds the first value of each D
        // line, including the negative -5.
        assertArrayEquals(new double[]{215, 220, -5}, downloader.getData()[0], 0);
        assertArrayEquals(new double[]{400, 410, 420}, downloader.getData()[1], 0);
        assertEquals(7, downloader.getLastPointer());
        assertEquals(100, downloader.getMode());
        assertArrayEquals(new int[]{1, 2}, downloader.getThresholdTypes());
        assertArrayEquals(new short[]{300, 650}, downloader.getThresholds());
    }

    @Test
    public void malformedLinesEndTheDownloadAsAFailure() {
        // The four failing logs are: a record before any header, where keys is still -1; a record
        // with one value when the header gave two keys; an unknown line type "X"; and the value
        // "21x", which does not parse as a number.
        for (String[] log : new String[][]{{"D215,400"}, {"H2,3,7,0", "D215"}, {"H2,3,7,0", "X"}, {"H2,3,7,0", "D21x,4"}}) {
            downloader.clear();
            for (String line : log) downloader.addData(line);
            assertFalse(String.join(" ", log), downloader.isDownloading());
            assertTrue(String.join(" ", log), downloader.isdownloadFailure());
        }
        // A clear() with no cancel before it clears the failure flag and starts downloading again.
        downloader.clear();
        assertTrue("a fresh download clears the failure", downloader.isDownloading() && !downloader.isdownloadFailure());

        // A cancel before clear() sets cancelled, and clear() keeps that flag, so the new download
        // begins already failed and not downloading.
        downloader.cancel();
        downloader.clear();
        assertTrue("a cancel made while the download starts stands", !downloader.isDownloading() && downloader.isdownloadFailure());
    }
}
