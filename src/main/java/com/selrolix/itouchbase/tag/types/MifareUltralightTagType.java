/*
 * Mifare Ultralight implementation of TagType: getPrecode reads raw bytes through
 * MifareUltralightLib and leaves the |P...| framing to PrecodeUtil, while lock and verifyLock
 * delegate straight to the library.
 */
package com.selrolix.itouchbase.tag.types;

import android.nfc.Tag;

import com.selrolix.common.nfc.MifareUltralightLib;

import java.io.IOException;

public final class MifareUltralightTagType implements TagType {

    @Override
    public String getPrecode(Tag tag) {
        byte[] data = null;
        try {
            data = MifareUltralightLib.read(tag, 0x04, 8);
        }
        catch (IOException e) {
        }

        // A read IOException leaves data null, and PrecodeUtil returns null for that.
        return PrecodeUtil.getPrecode(data);
    }

    @Override
    public void lock(Tag tag) throws IOException {
        MifareUltralightLib.lock(tag);
    }

    @Override
    public boolean verifyLock(Tag tag) {
        return MifareUltralightLib.verifyLock(tag);
    }

}
