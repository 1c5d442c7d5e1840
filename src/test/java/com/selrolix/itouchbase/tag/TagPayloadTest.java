package com.selrolix.itouchbase.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
}
