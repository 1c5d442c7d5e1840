package com.selrolix.itouchbase.tag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagPayloadTest {

    @Test
    public void payloadGivesCodeAndParameters() {
        PayloadParser plain = new PayloadParser("ASSET-01");
        assertTrue(plain.isValid());
        assertEquals("ASSET-01", plain.getCode());
        assertNull(plain.getParams());

        PayloadParser withParams = new PayloadParser("ASSET-01|k=v|floor=2");
        assertTrue(withParams.isValid());
        assertEquals("ASSET-01", withParams.getCode());
        assertEquals("2", withParams.getParams().get("floor"));
        assertEquals("v", withParams.getParams().get("k"));
    }

    @Test
    public void malformedPayloadsAreRefused() {
        assertFalse(new PayloadParser("").isValid());
        assertFalse(new PayloadParser("ASSET 01").isValid());
        assertFalse(new PayloadParser("ASSET|novalue").isValid());
        assertFalse(new PayloadParser("ASSET|k=1|k=2").isValid());
        assertFalse(new PayloadParser("|k=1").isValid());
    }

    @Test
    public void tagDataTravelsThroughAParcel() {
        TagData data = new TagData(new byte[]{4, (byte) 0xA1, 0x3F}, "cat", "ASSET-01", Collections.singletonMap("k", "v"));
        assertEquals("ASSET-01|k=v", data.getPayload());

        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TagData copy = TagData.CREATOR.createFromParcel(parcel);
        assertArrayEquals(data.getUid(), copy.getUid());
        assertEquals("ASSET-01", copy.getCode());
        assertEquals("v", copy.getParams().get("k"));
    }
}
