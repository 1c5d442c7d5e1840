package replacement.nfc;

import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for an NFC tag, here a MIFARE Ultralight or Ultralight C (NFC Forum Type 2),
 * for runs under Robolectric, which has no tag memory. It holds the tag's pages (4 bytes each):
 * pages 0-2 the UID and the lock bytes, page 3 the capability container, the data area from page
 * 4 (an NDEF message in a TLV), and on the C page 40 its second lock bytes. Lock bits and the
 * one-time page only ever gain bits, and a locked page refuses writes, as on the chip.
 * discover() makes the Tag and the intent the NFC service would deliver while the tag is in the
 * field; the shadows of this package (named in robolectric.properties) route connect, close and
 * the Ndef, NdefFormatable and MifareUltralight reads and writes the app calls to these pages.
 */
public final class UltralightTag {

    private static final int NDEF_MAGIC = 0xE1;
    private static final int NDEF_TLV = 0x03;
    private static final int TERMINATOR_TLV = 0xFE;

    /** The tags now in the field, by UID. */
    private static final Map<ByteBuffer, UltralightTag> FIELD = new HashMap<>();

    private final byte[] uid;
    private final boolean ultralightC;
    private final byte[] memory;

    /**
     * A blank tag (no capability container, so NdefFormatable) put in the field; a 7-byte UID
     * starting with 0x04 (NXP) is what Android needs to report it as MIFARE Ultralight.
     */
    public UltralightTag(byte[] uid, boolean ultralightC) {
        this.uid = uid.clone();
        this.ultralightC = ultralightC;
        this.memory = new byte[(ultralightC ? 48 : 16) * 4];
        System.arraycopy(uid, 0, memory, 0, 3);
        memory[3] = (byte) (0x88 ^ uid[0] ^ uid[1] ^ uid[2]);
        System.arraycopy(uid, 3, memory, 4, 4);
        memory[8] = (byte) (uid[3] ^ uid[4] ^ uid[5] ^ uid[6]);
        FIELD.put(ByteBuffer.wrap(this.uid), this);
    }

    /** The tag in the field with this Tag's UID, for the shadows. */
    static UltralightTag inField(Tag tag) throws TagLostException {
        UltralightTag standIn = FIELD.get(ByteBuffer.wrap(tag.getId()));
        if (standIn == null) {
            throw new TagLostException("Tag was lost.");
        }
        return standIn;
    }

    /**
     * The intent a tag discovery delivers (action e.g. NfcAdapter.ACTION_TAG_DISCOVERED for
     * foreground dispatch): EXTRA_TAG, EXTRA_ID and, when the tag holds one, EXTRA_NDEF_MESSAGES.
     */
    public Intent discover(String action) {
        NdefMessage message = readNdef();
        Intent intent = new Intent(action);
        intent.putExtra(NfcAdapter.EXTRA_TAG, getTag(message));
        intent.putExtra(NfcAdapter.EXTRA_ID, uid.clone());
        if (message != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        }
        return intent;
    }

    /**
     * The Tag as the NFC service reports it: NfcA (SAK 0), MifareUltralight, and Ndef with the
     * message, size and writability read at discovery, or NdefFormatable while the tag is blank.
     */
    private Tag getTag(NdefMessage message) {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0x00});
        Bundle ultralight = new Bundle();
        ultralight.putBoolean(MifareUltralight.EXTRA_IS_UL_C, ultralightC);
        Bundle ndef = new Bundle();
        int ndefTech = TagTechnology.NDEF_FORMATABLE;
        if ((memory[12] & 0xFF) == NDEF_MAGIC) {
            ndefTech = TagTechnology.NDEF;
            ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
            ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, dataSize() - 2);
            ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, isNdefWritable() ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
            ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        }
        return Tag.createMockTag(uid.clone(), new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_ULTRALIGHT, ndefTech},
                new Bundle[]{nfcA, ultralight, ndef}, 0);
    }

    private int pageCount() {
        return memory.length / 4;
    }

    /** Bytes of the data area: from page 4 up to the lock page (16 on the Ultralight, 40 on the C). */
    private int dataSize() {
        return ((ultralightC ? 40 : 16) - 4) * 4;
    }

    /** Page 2 bytes 2-3 lock pages 3-15 (bit n locks page n); the C's page 40 byte 0 locks 16-39 by 4. */
    private boolean isLocked(int page) {
        if (page < 2) {
            return true;
        }
        if (page >= 3 && page <= 15) {
            int lockBits = (memory[10] & 0xFF) | (memory[11] & 0xFF) << 8;
            return (lockBits >> page & 1) != 0;
        }
        if (ultralightC && page >= 16 && page <= 39) {
            int group = (page - 16) / 4;
            return (memory[160] >> (group < 3 ? group + 1 : group + 2) & 1) != 0;
        }
        return false;
    }

    private boolean isNdefWritable() {
        if (memory[15] != 0) {
            return false;
        }
        for (int page = 4; page < 4 + dataSize() / 4; page++) {
            if (isLocked(page)) {
                return false;
            }
        }
        return true;
    }

    /** READ: 4 pages from pageOffset, rolling over to page 0 past the end. */
    byte[] readPages(int pageOffset) throws IOException {
        if (pageOffset < 0 || pageOffset >= pageCount()) {
            throw new IOException("Transceive failed");
        }
        byte[] pages = new byte[16];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = memory[(pageOffset * 4 + i) % memory.length];
        }
        return pages;
    }

    /**
     * WRITE of one page. The UID bytes of page 2 stay, its lock bytes, the one-time page 3 and the
     * C's lock bytes on page 40 are ORed; a locked page refuses the write.
     */
    void writePage(int pageOffset, byte[] data) throws IOException {
        if (pageOffset < 0 || pageOffset >= pageCount() || data.length != 4 || isLocked(pageOffset)) {
            throw new IOException("Transceive failed");
        }
        int at = pageOffset * 4;
        for (int i = 0; i < 4; i++) {
            boolean oneTime = pageOffset == 3 || (pageOffset == 2 && i >= 2) || (pageOffset == 40 && i < 2);
            if (oneTime) {
                memory[at + i] |= data[i];
            } else if (pageOffset != 2 && pageOffset != 40) {
                memory[at + i] = data[i];
            }
        }
    }

    /** The NDEF message of the data area's first TLV, or null when the tag holds none. */
    private NdefMessage readNdef() {
        if ((memory[12] & 0xFF) != NDEF_MAGIC || memory[16] != NDEF_TLV || memory[17] == 0) {
            return null;
        }
        try {
            return new NdefMessage(Arrays.copyOfRange(memory, 18, 18 + (memory[17] & 0xFF)));
        } catch (FormatException e) {
            return null;
        }
    }

    /** Ndef.writeNdefMessage: the message goes into the data area as an NDEF TLV, page by page. */
    void writeNdef(NdefMessage message) throws IOException {
        if ((memory[12] & 0xFF) != NDEF_MAGIC || memory[15] != 0) {
            throw new IOException("Tag is not NDEF writable");
        }
        byte[] bytes = message.toByteArray();
        if (bytes.length + 2 > dataSize()) {
            throw new IOException("NDEF message does not fit the tag");
        }
        byte[] tlv = new byte[Math.min(dataSize(), (bytes.length + 3 + 3) / 4 * 4)];
        tlv[0] = NDEF_TLV;
        tlv[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, tlv, 2, bytes.length);
        if (bytes.length + 2 < tlv.length) {
            tlv[bytes.length + 2] = (byte) TERMINATOR_TLV;
        }
        for (int page = 0; page < tlv.length / 4; page++) {
            writePage(4 + page, Arrays.copyOfRange(tlv, page * 4, page * 4 + 4));
        }
    }

    /** NdefFormatable.format: writes the capability container (version 1.0, data size, read/write), then the message. */
    void format(NdefMessage firstMessage) throws IOException {
        if (memory[12] != 0) {
            throw new IOException("Tag is not formatable");
        }
        writePage(3, new byte[]{(byte) NDEF_MAGIC, 0x10, (byte) (dataSize() / 8), 0x00});
        writeNdef(firstMessage);
    }
}
