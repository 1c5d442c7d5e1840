/*
 * Checked exception that MifareLib.getValue throws when a 16-byte value block fails its redundancy
 * checks. It keeps the rejected bytes and puts them in the message as hex.
 */
package com.selrolix.common.nfc;

import com.selrolix.common.libs.StringLib;

public final class InvalidValueBlockException extends Exception {
    
	private static final long serialVersionUID = 1L;
	private final byte[] blockBytes;
    
    public InvalidValueBlockException(byte[] blockBytes) {
    	super("Invalid value block \"" + StringLib.hex(blockBytes) + "\"");
        this.blockBytes = blockBytes;
    }
    
    public byte[] getBlockBytes() {
        return blockBytes;
    }
}
