package replacement.nfc;

import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Robolectric shadow, part of the NFC tag stand-in (see UltralightTag): Ndef.writeNdefMessage
 * writes into the tag's data area. The message, size and writability read at discovery stay
 * Android's own (from the Tag's extras).
 */
@Implements(Ndef.class)
public class ShadowNdef extends ShadowBasicTagTechnology {

    @Implementation
    protected void writeNdefMessage(NdefMessage msg) throws IOException {
        connectedTag().writeNdef(msg);
    }
}
