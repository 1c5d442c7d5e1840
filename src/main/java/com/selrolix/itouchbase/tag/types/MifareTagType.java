/*
 * Reads a precode from a Mifare Classic tag, and locks the tag or checks its lock, as the Mifare
 * Classic implementation of TagType. getPrecode picks the read key from the technologies the tag
 * reports, then decodes the bytes it reads as ASCII. lock and verifyLock both pass the same
 * YOUTOUCH_KEYB to MifareLib, so locking and checking always use one key.
 */
package com.selrolix.itouchbase.tag.types;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import com.selrolix.common.libs.ByteLib;
import com.selrolix.common.libs.StringLib;
import com.selrolix.common.nfc.MifareLib;
import com.selrolix.common.nfc.NfcLib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class MifareTagType implements TagType {

    /**
     * Shared by lock and verifyLock, so a tag locked by this class is checked with the same key
     * value.
     */
    private static final byte[] YOUTOUCH_KEYB = StringLib.hexToByte("36A53C20F3F0");

    @Override
    public String getPrecode(Tag tag) {
        byte[] data = null;
        try {
            // Tags that report NDEF are read with Android's public NFC Forum key A, and all others
            // with the factory default key A. The location read is the same in both branches.
            if (NfcLib.verifyTechs(tag, NfcLib.TECH_NDEF)) {
                data = MifareLib.readWithKeyA(tag, MifareClassic.KEY_NFC_FORUM, 0x0F, 0x02);
            } else {
                data = MifareLib.readWithKeyA(tag, MifareClassic.KEY_DEFAULT, 0x0F, 0x02);
            }
        }
        catch (IOException e) {
        }

        // A failed read leaves data null, so an I/O error comes back as a null precode rather than
        // an exception.
        if (data == null) {
            return null;
        }

        // Unlike the Ultralight path, there is no |P...| framing here: whatever remains after
        // unpaddingRight with a zero byte is the precode, and an empty remainder gives null.
        byte[] precode = ByteLib.unpaddingRight(data, (byte) 0x0);
        if (precode.length == 0) {
            return null;
        }

        try {
            return new String(precode, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public void lock(Tag tag) throws IOException {
        MifareLib.lockNdef(tag, YOUTOUCH_KEYB);
    }

    @Override
    public boolean verifyLock(Tag tag) {
        return MifareLib.verifyLockNdef(tag, YOUTOUCH_KEYB);
    }

}
