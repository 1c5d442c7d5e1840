/*
 * Gives the NFC search a tag UID only for tags that pass the shared analysis. Analysis can also
 * lock the tag, so a search read may write to it.
 */
package com.selrolix.itouchbase.youtouch;

import android.nfc.NdefMessage;
import android.nfc.Tag;

import com.selrolix.common.nfc.NfcLib;
import com.selrolix.common.nfc.search.StandardNfcSearchTagHandler;
import com.selrolix.itouchbase.tag.AnalyzeTagResult;

public final class YouTouchNfcSearchTagHandler<T> extends StandardNfcSearchTagHandler<T> {

    @Override
    public String getTagUid(Tag tag, NdefMessage[] ndefMessages) {

        AnalyzeTagResult analyzeTagResult = YouTouchLib.getAnalyzeTagResult(tag, ndefMessages);
        // Result 0 is accepted as well as valid tags, and in these cases the UID comes from the
        // analyzed tag data.
        if (YouTouchLib.isValidTag(analyzeTagResult) || analyzeTagResult.getResult() == 0) {
            String uid = NfcLib.getUid(analyzeTagResult.getTagData().getUid());
            return uid;
        }

        // Any other result returns null, so the tag yields no UID.
        return null;
    }
}
