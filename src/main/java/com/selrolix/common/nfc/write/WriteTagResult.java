/*
 * Immutable outcome of a tag write, made of one of the int status constants below and an optional
 * tag analysis.
 */
package com.selrolix.common.nfc.write;

import com.selrolix.itouchbase.tag.AnalyzeTagResult;

import java.io.Serializable;

public class WriteTagResult implements Serializable {

    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;
    public static final int UNKNOWN_TAG = 1;
    public static final int YOUTOUCH_INVALID_FORMAT= 2;
    public static final int YOUTOUCH_UNLOCKED_TAG = 3;
    public static final int YOUTOUCH_VALID_TAG = 4;

    /**
     * Holds one of the status constants, and the analysis may be null, for example on FAILURE or
     * on a MIFARE Classic tag that the standard handler skips.
     */
    private final int result;
    private final AnalyzeTagResult analyzeTagResult;

    public WriteTagResult(int result, AnalyzeTagResult analyzeTagResult) {
        this.result = result;
        this.analyzeTagResult = analyzeTagResult;
    }

    public int getResult() {
        return result;
    }

    public AnalyzeTagResult getAnalyzeTagResult() {
        return analyzeTagResult;
    }
}
