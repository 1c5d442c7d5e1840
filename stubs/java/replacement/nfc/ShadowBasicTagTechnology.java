package replacement.nfc;

import android.nfc.tech.TagTechnology;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;

/**
 * Robolectric shadow, part of the NFC tag stand-in (see UltralightTag): connect and close of
 * every tag technology (they live in the package-private BasicTagTechnology, which Ndef,
 * NdefFormatable and MifareUltralight reach through bridge methods). connect finds the tag in the
 * field; the technology shadows then read and write its pages while connected.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowBasicTagTechnology {

    @RealObject
    private TagTechnology realTechnology;

    private boolean connected;

    @Implementation
    protected void connect() throws IOException {
        UltralightTag.inField(realTechnology.getTag());
        connected = true;
    }

    @Implementation
    protected void close() {
        connected = false;
    }

    /** The connected tag's stand-in; like the real checkConnected, a call before connect() fails. */
    UltralightTag connectedTag() throws IOException {
        if (!connected) {
            throw new IllegalStateException("Call connect() first!");
        }
        return UltralightTag.inField(realTechnology.getTag());
    }
}
