package replacement.nfc;

import android.nfc.tech.MifareUltralight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Robolectric shadow, part of the NFC tag stand-in (see UltralightTag): MifareUltralight page
 * reads and writes on the tag's memory. get and getType stay Android's own (from the Tag's NfcA
 * and Ultralight extras).
 */
@Implements(MifareUltralight.class)
public class ShadowMifareUltralight extends ShadowBasicTagTechnology {

    @Implementation
    protected byte[] readPages(int pageOffset) throws IOException {
        return connectedTag().readPages(pageOffset);
    }

    @Implementation
    protected void writePage(int pageOffset, byte[] data) throws IOException {
        connectedTag().writePage(pageOffset, data);
    }
}
