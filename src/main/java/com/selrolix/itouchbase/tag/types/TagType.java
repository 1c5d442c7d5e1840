/*
 * Contract for each tag technology: read the precode, lock the tag, and report whether it is
 * locked; both implementations return null when no precode can be read.
 */
package com.selrolix.itouchbase.tag.types;

import android.nfc.Tag;

import java.io.IOException;

public interface TagType {

    String getPrecode(Tag tag);

    void lock(Tag tag) throws IOException;

    boolean verifyLock(Tag tag);

}
