/*
 * Extracts the code from tag bytes framed as |P<code>|, and returns null for any input that does
 * not fit that frame.
 */
package com.selrolix.itouchbase.tag.types;

import java.io.UnsupportedEncodingException;

final class PrecodeUtil {

    private PrecodeUtil() {
    }

    static String getPrecode(byte[] data) {

        // Four bytes is the shortest frame that can hold a code, as in |PX|.
        if (data == null || data.length < 4) {
            return null;
        }

        // The precode is framed as "|P<code>|"
        if (data[0] != '|') {
            return null;
        }
        if (data[1] != 'P') {
            return null;
        }

        // Scans from index 2 for the first closing bar and ignores any bytes after it. Example:
        // |PAB12|xx gives endIndex 6.
        int endIndex = -1;
        for (int i = 2; i < data.length; i++) {
            if (data[i] == '|') {
                endIndex = i;
                break;
            }
        }
        // -1 means there is no closing bar, and 2 means an empty code, as in |P|.
        if (endIndex <= 2) {
            return null;
        }

        // Copies the bytes between the P and the bar; for endIndex 6 that is 4 bytes, AB12.
        byte[] precode = new byte[endIndex - 2];
        System.arraycopy(data, 2, precode, 0, precode.length);

        try {
            return new String(precode, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

}
