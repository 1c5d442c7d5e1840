/*
 * Static helpers for Android's MifareUltralight technology: classify a tag as Ultralight or
 * Ultralight C, read a run of 4-byte pages, write lock bytes, and check them. read and lock
 * connect, do their work, and close in a finally block that swallows close errors. verifyLock
 * instead turns any IOException into false. lock and verifyLock use the same positions: bytes 2
 * and 3 of page 2 on both types, plus bytes 0 and 1 of page 40 on Ultralight C.
 */
package com.selrolix.common.nfc;

import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;

import com.selrolix.common.libs.ByteLib;
import com.selrolix.common.libs.Validate;

import java.io.IOException;

public final class MifareUltralightLib {
    
    /**
     * Codes returned by getType; any other reported type, or a tag without MifareUltralight, gives
     * TYPE_UNKNOWN.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_ULTRALIGHT = 1;
    public static final int TYPE_ULTRALIGHT_C = 2;
    
    private MifareUltralightLib() {
    
    }
    
    public static int getType(Tag tag) {
        Validate.notNull(tag);
        MifareUltralight mifareUltralight = MifareUltralight.get(tag);
        if (mifareUltralight == null) {
            return TYPE_UNKNOWN;
        }
        switch (mifareUltralight.getType()) {
            case MifareUltralight.TYPE_ULTRALIGHT:
                return TYPE_ULTRALIGHT;
            case MifareUltralight.TYPE_ULTRALIGHT_C:
                return TYPE_ULTRALIGHT_C;
        }
        return TYPE_UNKNOWN;
    }
    
    /**
     * Returns exactly numPages * 4 bytes, starting at initPage.
     */
    public static byte[] read(Tag tag, final int initPage, final int numPages) throws IOException {
        Validate.notNull(tag);
        Validate.isTrue(initPage >= 0);
        Validate.isTrue(numPages >= 1);
        MifareUltralight mifareUltralight = MifareUltralight.get(tag);
        if (mifareUltralight == null) {
            throw new IOException();
        }
        mifareUltralight.connect();
        byte[] result = null;
        try {
            // each readPages call returns 4 pages
            final int numRead = (((numPages - 1) / MifareUltralight.PAGE_SIZE) + 1);
            // numRead rounds numPages up to whole reads, and PAGE_SIZE (4) serves as both pages
            // per readPages call and bytes per page. Example: numPages 6 gives (5/4)+1 = 2 reads,
            // at initPage and initPage+4, into a 24-byte result.
            result = new byte[numPages * MifareUltralight.PAGE_SIZE];
            for (int i = 0; i < numRead; i++) {
                final int currentPage = initPage + (i * MifareUltralight.PAGE_SIZE);
                final byte[] pageData = mifareUltralight.readPages(currentPage);
                // Each read yields 16 bytes, and the copy stops at result.length. In the 6-page
                // example, the second read copies only its first 8 bytes.
                final int offset = i * (MifareUltralight.PAGE_SIZE * 4);
                for (int j = 0; j < (MifareUltralight.PAGE_SIZE * 4); j++) {
                    // check if we reached the end
                    if (offset + j == result.length) {
                        break;
                    }
                    result[offset + j] = pageData[j];
                }
            }
        } finally {
            try {
                mifareUltralight.close();
            } catch (IOException e) {
                // ignored
            }
        }
        return result;
    }
    
    /**
     * Throws IOException before connecting if the tag lacks MifareUltralight or its type is
     * unknown.
     */
    public static void lock(Tag tag) throws IOException {
        Validate.notNull(tag);
        MifareUltralight mifareUltralight = MifareUltralight.get(tag);
        if (mifareUltralight == null) {
            throw new IOException();
        }
        int type = getType(tag);
        if (type == TYPE_UNKNOWN) {
            throw new IOException();
        }
        mifareUltralight.connect();
        try {
            // lock page 2
            mifareUltralight.writePage(2, ByteLib.intToBytes(0x0000FFFF));
            // Page 2 is written with ByteLib.intToBytes(0x0000FFFF). verifyLock later requires
            // bytes 2 and 3 of page 2, and on Ultralight C bytes 0 and 1 of page 40, to read 0xFF.
            if (type == TYPE_ULTRALIGHT_C) {
                // lock page 40
                mifareUltralight.writePage(40, ByteLib.intToBytes(0xFFFF0000));
            }
        } finally {
            try {
                mifareUltralight.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
    
    /**
     * Returns true only when every checked lock byte reads back as 0xFF. A missing technology, an
     * unknown type, or any IOException gives false.
     */
    public static boolean verifyLock(Tag tag) {
        Validate.notNull(tag);
        MifareUltralight mifareUltralight = MifareUltralight.get(tag);
        if (mifareUltralight == null) {
            return false;
        }
        int type = getType(tag);
        if (type == TYPE_UNKNOWN) {
            return false;
        }
        byte page2ByteInit = 0;
        byte page2ByteEnd = 0;
        byte page40ByteInit = 0;
        byte page40ByteEnd = 0;
        try {
            mifareUltralight.connect();
            // read page 2
            byte[] page2Data = mifareUltralight.readPages(2);
            // readPages(2) returns pages 2..5; only bytes 2 and 3, which belong to page 2, are
            // used.
            page2ByteInit = page2Data[2];
            page2ByteEnd = page2Data[3];
            if (type == TYPE_ULTRALIGHT_C) {
                // read page 40
                byte[] page40Data = mifareUltralight.readPages(40);
                page40ByteInit = page40Data[0];
                page40ByteEnd = page40Data[1];
            } else {
                // Plain Ultralight has no page 40 check, so these bytes are preset to 0xFF (-1)
                // and page 2 alone decides the result.
                page40ByteInit = -1;
                page40ByteEnd = -1;
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                mifareUltralight.close();
            } catch (Exception e) {
                // nothing
            }
        }
        if (page2ByteInit == (byte) 0xFF && page2ByteEnd == (byte) 0xFF &&
                page40ByteInit == (byte) 0xFF && page40ByteEnd == (byte) 0xFF) {
            return true;
        }
        return false;
        
    }
}
