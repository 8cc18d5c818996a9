/*
 * Parses a raw BLE scan record around the manufacturer marker bytes FF 33 01 in one pass in the
 * constructor; the getters only return the results. The byte three places after the first marker
 * is the version, and it decides whether a name is read and where the reference date sits. Bytes
 * from the first marker up to the second become the manufacturer part, and the rest from the
 * second marker on become the scan response part. For some versions, a 32-bit reference date
 * number is read from the scan response part and kept as a decimal string.
 */
package com.allebex.tempo_utility_II.ble;

import com.allebex.tempo_utility_II.Log;

import java.io.UnsupportedEncodingException;

public final class ScanRecordParser
{
    private final byte[] manufacturerData;
    private final byte[] scanResponseData;

    private final byte[] deviceNameFromScan = new byte[8];

    private String referenceDate;

    private boolean nameFound = false;
    private String name;

    public ScanRecordParser(byte[] scanRecord) throws UnsupportedEncodingException {

        int indexFirstMfgMarker = 0;
        int indexSecondMfgMarker = 0;
        int version = 0;

        // Running up to length is harmless because isManufacturerID checks that all three bytes
        // fit. If no marker is found, the index stays 0, the same as a marker at offset 0.
        for (int run = 0; run <= scanRecord.length; ++run) {
            if (isManufacturerID(run, scanRecord)) {
                indexFirstMfgMarker = run;
                break;
            }
        }

        // The search starts one byte after the first marker, and the index stays 0 when no second
        // marker exists.
        for (int run = indexFirstMfgMarker + 1; run <= scanRecord.length; ++run) {
            if (isManufacturerID(run, scanRecord)) {
                indexSecondMfgMarker = run;
                break;
            }
        }

        // Example: with a marker at 5 in a 20-byte record, the version is the byte at 8. With no
        // marker found, the byte at 3 is read instead.
        if (indexFirstMfgMarker < scanRecord.length - 3) {
            version = scanRecord[indexFirstMfgMarker + 3] & 0xff;
        }

        // Only these version numbers carry a name in the advertisement
        switch (version) {
            case 23:
            case 22:
            case 13:
            case 32:
            case 42:
            case 52:
            case 62:
                name = parseName(scanRecord);
                break;
        }

        // With no second marker, the second index is 0, so the first is moved to 0 too.
        // manufacturerData then comes out empty and scanResponseData holds the whole record.
        if (indexFirstMfgMarker > indexSecondMfgMarker) {
            indexFirstMfgMarker = indexSecondMfgMarker;
        }

        // MANUFACTURER DATA
        manufacturerData = new byte[indexSecondMfgMarker - indexFirstMfgMarker];

        for (int run = 0; run < manufacturerData.length; ++run) {
            manufacturerData[run] = scanRecord[indexFirstMfgMarker + run];
        }

        // SCAN RESPONSE DATA
        scanResponseData = new byte[scanRecord.length - indexSecondMfgMarker];

        for (int run = 0; run < scanResponseData.length; ++run) {
            scanResponseData[run] = scanRecord[indexSecondMfgMarker + run];
        }

        // The reference date is a big-endian unsigned 32-bit number, so bytes 00 00 01 02 give 258.
        // Offsets depend on version, and each length check keeps the four reads in range.
        switch (version) {
            case 13:
            case 23:
            case 27:
                // Bytes 24 to 27 must exist, and otherwise referenceDate stays null.
                if (scanResponseData.length < 28) {
                    break;
                }
                int referenceDateNumber = (scanResponseData[24] & 0xff) << 24
                        | (scanResponseData[25] & 0xff) << 16
                        | (scanResponseData[26] & 0xff) << 8
                        | (scanResponseData[27] & 0xff);
                // Widening to long with the mask keeps the value unsigned, so bytes FF FF FF FF
                // give 4294967295 rather than -1.
                referenceDate = String.valueOf(referenceDateNumber & 0xffffffffL);
                Log.d("BMTempHumi", "referenceDateNumber" + referenceDate);
                break;

            case 32:
                if (scanResponseData.length < 12) {
                    break;
                }
                int referenceDateNumberML = (scanResponseData[8] & 0xff) << 24
                        | (scanResponseData[9] & 0xff) << 16
                        | (scanResponseData[10] & 0xff) << 8
                        | (scanResponseData[11] & 0xff);
                referenceDate = String.valueOf(referenceDateNumberML & 0xffffffffL);
                Log.d("BMMovelogger", "referenceDateNumber" + referenceDate);
                break;
        }

    }

    /**
     * Walks the AD structures, where each one is a length byte that counts the type byte plus the
     * payload, followed by the type byte and the payload. It returns the payload of the first 0x08
     * or 0x09 entry, decoded with the platform default charset. Example: bytes 05 09 followed by
     * four name bytes give a four-byte name. A zero length, or fewer than three bytes left, ends
     * the walk with null.
     */
    static String parseName(byte[] advData) {
        String name = null;
        int ptr = 0;
        while (ptr < advData.length - 2) {
            int length = advData[ptr++] & 0xFF;
            if (length == 0) {
                break;
            }
            int ad_type = advData[ptr++] & 0xFF;
            switch (ad_type) {
                case 0x08:  // Shortened local name
                case 0x09:  // Complete local name
                    // Returns null instead of reading past the end when the declared length runs
                    // beyond the array.
                    if (length - 1 > advData.length - ptr) {
                        return null;
                    }
                    final byte[] deviceName = new byte[length - 1];
                    for (int run = 0; run < deviceName.length; ++run) {
                        deviceName[run] = advData[ptr++];
                    }
                    name = new String(deviceName);
                    return name;
                default:
                    // Skips the payload, which is length minus the one type byte already consumed.
                    ptr += length - 1;
                    break;
            }
        }

        return null;
    }

    public final byte[] getManufacturerData() { return manufacturerData; }

    public final byte[] getScanResponseData() { return scanResponseData; }

    public final String getScannedName() { return name; }

    public final String getReferenceDate() { return referenceDate; }

    /**
     * True only when all three bytes fit in the array and read FF 33 01 in that order.
     */
    private static final boolean isManufacturerID(final int offset, final byte[] parsedScanRecord) {
        return offset + 2 < parsedScanRecord.length && (parsedScanRecord[offset] & 0xff) == 0xff
                && (parsedScanRecord[offset + 1] & 0xff) == 0x33 && (parsedScanRecord[offset + 2] & 0xff) == 0x01;
    }

}
