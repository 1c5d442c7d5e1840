package replacement.nfc;

import android.nfc.NdefMessage;
import android.nfc.tech.NdefFormatable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Robolectric shadow, part of the NFC tag stand-in (see UltralightTag): NdefFormatable.format
 * writes the capability container and the first message into a blank tag.
 */
@Implements(NdefFormatable.class)
public class ShadowNdefFormatable extends ShadowBasicTagTechnology {

    @Implementation
    protected void format(NdefMessage firstMessage) throws IOException {
        connectedTag().format(firstMessage);
    }
}
