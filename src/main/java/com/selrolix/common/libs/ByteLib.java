/*
 * Converts short, int and long values to and from big-endian byte arrays, and provides array
 * helpers for reversing, filling, joining, padding, unpadding, splitting and comparing. Each
 * overload without an offset either allocates a new array or reads from index 0, then delegates to
 * the overload that takes an offset. Argument checks are delegated to Validate.
 */
package com.selrolix.common.libs;

import java.util.Arrays;

public final class ByteLib {
    
    private ByteLib() {
        
    }
    
    public static byte[] shortToBytes(short v) {
        byte[] result = new byte[2];
        shortToBytes(v, result, 0);
        return result;
    }
    
    /**
     * Writes big-endian, high byte first. Shifting v left by 8 (assigned back, so it is cut to 16
     * bits) moves the low byte into the high position, so the same (v >> 8) picks it up next. For
     * example, 0x1234 is written as 0x12 then 0x34. buf must hold offset and offset+1.
     */
    public static void shortToBytes(short v, byte[] buf, int offset) {
        buf[offset] = (byte)(v >> 8);
        v <<= 8;
        buf[offset  + 1] = (byte)(v >> 8);        
    }
    
    public static byte[] intToBytes(int v) {
        byte[] result = new byte[4];
        intToBytes(v, result, 0);
        return result;
    }

    /**
     * Uses the same shift-and-take scheme over four bytes: each step takes the current top byte,
     * then shifts the next byte up. For example, 0x01020304 is written as 01 02 03 04. buf must
     * hold offset through offset+3.
     */
    public static void intToBytes(int v, byte[] buf, int offset) {
        buf[offset] = (byte)(v >> 24);
        v <<= 8;
        buf[offset  + 1] = (byte)(v >> 24);
        v <<= 8;
        buf[offset  + 2] = (byte)(v >> 24);
        v <<= 8;
        buf[offset  + 3] = (byte)(v >> 24);        
    }
    
    public static byte[] longToBytes(long v) {
        byte[] result = new byte[8];
        longToBytes(v, result, 0);
        return result;
    }
    
    /**
     * Eight-byte version of the int scheme, taking bits 56..63 after each shift. buf must hold
     * offset through offset+7.
     */
    public static void longToBytes(long v, byte[] buf, int offset) {
        buf[offset] = (byte)(v >> 56);
        v <<= 8;
        buf[offset + 1] = (byte)(v >> 56);
        v <<= 8;
        buf[offset + 2] = (byte)(v >> 56);
        v <<= 8;
        buf[offset + 3] = (byte)(v >> 56);
        v <<= 8;
        buf[offset + 4] = (byte)(v >> 56);
        v <<= 8;
        buf[offset + 5] = (byte)(v >> 56);
        v <<= 8;
        buf[offset + 6] = (byte)(v >> 56);
        v <<= 8;
        buf[offset + 7] = (byte)(v >> 56);
    }

    public static short bytesToShort(byte[] buf) {
        return bytesToShort(buf, 0);
    }

    /**
     * Inverse of shortToBytes. The first byte is sign-extended, which gives the result its sign.
     * The second byte is masked with 0xFF so its extended sign bits cannot overwrite the high
     * byte; for example, {0x12, (byte)0x9A} gives 0x129A.
     */
    public static short bytesToShort(byte[] buf, int offset) {
        short result = 0;
        result |= ((short)buf[offset]) << 8;
        result |= ((short)buf[offset + 1]) & 0xFF;
        return result;
    }
    
    public static int bytesToInt(byte[] buf) {
        return ByteLib.bytesToInt(buf, 0);
    }
    
    /**
     * Widening a byte extends its sign, so every byte except the first is masked to its own 8-bit
     * slot before the OR. The unmasked top byte supplies the sign: {0xFF, 0, 0, 1} gives
     * -16777215.
     */
    public static int bytesToInt(byte[] buf, int offset) {
        int result = 0;
        result |= ((int)buf[offset]) << 24;
        result |= (((int)buf[offset + 1]) << 16) & 0xFF0000;
        result |= (((int)buf[offset + 2]) << 8) & 0xFF00;
        result |= ((int)buf[offset + 3]) & 0xFF;
        return result;
    }
    
    public static long bytesToLong(byte[] buf) {
        return ByteLib.bytesToLong(buf, 0);
    }
    
    /**
     * Long counterpart of bytesToInt with the same masking rule, reading eight bytes from offset.
     */
    public static long bytesToLong(byte[] buf, int offset) {
        long result = 0;
        result |= ((long)buf[offset]) << 56;
        result |= (((long)buf[offset + 1]) << 48) & 0xFF000000000000L;
        result |= (((long)buf[offset + 2]) << 40) & 0xFF0000000000L;
        result |= (((long)buf[offset + 3]) << 32) & 0xFF00000000L;
        result |= (((long)buf[offset + 4]) << 24) & 0xFF000000L;
        result |= (((long)buf[offset + 5]) << 16) & 0xFF0000L;
        result |= (((long)buf[offset + 6]) << 8) & 0xFF00L;
        result |= ((long)buf[offset + 7]) & 0xFFL;
        return result;
    }
    
    /**
     * Returns a reversed copy and leaves the input array unchanged.
     */
    public static byte[] revert(byte[] b) {
        Validate.notNull(b);
        byte[] result = Arrays.copyOf(b, b.length);
        ByteLib.revert(result, 0, result.length);
        return result;
    }
    
    /**
     * Reverses, in place, the length bytes that start at offset by swapping mirrored pairs toward
     * the middle. With an odd length the middle byte stays where it is, and a length of 0 changes
     * nothing.
     */
    public static void revert(byte[] b, int offset, int length) {
        Validate.notNull(b);
        Validate.isTrue(offset >= 0);
        Validate.isTrue(length >= 0);
        Validate.isTrue(offset + length <= b.length);
        int half = length / 2;
        for (int i = 0; i < half; ++i) {
            int x = offset + i;
            int y = offset + length - i - 1;
            byte temp = b[x];
            b[x] = b[y];
            b[y] = temp;
        }
    }
    
    /**
     * A count of 0 gives an empty array.
     */
    public static byte[] repeat(byte b, int count) {
        Validate.isTrue(count >= 0);
        byte[] result = new byte[count];
        Arrays.fill(result, b);
        return result;
    }
    
    /**
     * Joins the arrays in argument order. The first pass sizes the result and the second copies
     * into it, so {1,2}, {} and {3} give {1,2,3}.
     */
    public static byte[] union(byte[] ... a) {
        Validate.notNull(a);
        Validate.noNullElements(a);
        int count = 0;
        for (byte[] b : a) {
            count += b.length;
        }
        byte[] result = new byte[count];
        count = 0;
        for (byte[] b : a) {
            for (byte x : b) {
                result[count++] = x;
            }
        }
        return result;
    }
    
    /**
     * When length is not greater than b.length, b itself is returned, not a copy. Otherwise c
     * fills the front; for example, {7} padded to length 3 with 0 gives {0,0,7}.
     */
    public static byte[] paddingLeft(byte[] b, int length, byte c) {
        Validate.notNull(b);
        if (length <= b.length) {
            return b;
        }
        byte[] result = new byte[length];
        int delta = length - b.length;
        for (int i = 0; i < delta; ++i) {
            result[i] = c;
        }
        for (int i = delta; i < length; ++i) {
            result[i] = b[i - delta];
        }
        return result;
    }
    
    /**
     * Returns b itself under the same rule as paddingLeft; otherwise c is appended after the
     * copied bytes.
     */
    public static byte[] paddingRight(byte[] b, int length, byte c) {
        Validate.notNull(b);
        if (length <= b.length) {
            return b;
        }
        byte[] result = new byte[length];
        System.arraycopy(b, 0, result, 0, b.length);
        Arrays.fill(result, b.length, length, c);
        return result;
    }
    
    /**
     * Scans from the front, so n ends as the index of the last leading c. With no leading c, b
     * itself is returned; otherwise the result is a copy from n+1 on. For example, {0,0,5} with
     * c=0 gives {5}, and an array made only of c gives an empty array.
     */
    public static byte[] unpaddingLeft(byte[] b, byte c) {
        Validate.notNull(b);
        int i = 0;
        int n = -1;
        for (; i < b.length; ++i) {
            if (b[i] != c) {
                break;
            }
            n = i;
        }
        if (n == -1) {
            return b;
        }
        byte[] result = new byte[b.length - n - 1];
        System.arraycopy(b, n + 1, result, 0, result.length);
        return result;
    }
    
    /**
     * Mirror of unpaddingLeft: n ends at the first byte of the trailing run of c, which is also
     * the number of bytes to keep. For example, {5,0,0} with c=0 gives {5}.
     */
    public static byte[] unpaddingRight(byte[] b, byte c) {
        Validate.notNull(b);
        int i = b.length - 1;
        int n = -1;
        for (; i >= 0; --i) {
            if (b[i] != c) {
                break;
            }
            n = i;
        }
        if (n == -1) {
            return b;
        }
        byte[] result = new byte[n];
        System.arraycopy(b, 0, result, 0, result.length);
        return result;
    }
    
    /**
     * Cuts b into consecutive chunks of length bytes, where only the last chunk may be shorter.
     * The chunk count is the rounded-up b.length/length, and the last chunk's size is
     * (b.length-1)%length+1. For 10 bytes and length 4 that gives 3 chunks of 4, 4 and 2 bytes;
     * empty input gives no chunks.
     */
    public static byte[][] split(byte[] b, int length) {
        Validate.notNull(b);
        Validate.isTrue(length > 0);
        int size = b.length == 0 ? 0 : (b.length - 1) / length + 1;
        byte[][] result = new byte[size][];
        int count = 0;
        for (int i = 0; i < size; ++i) {
            byte[] v;
            if (i == size - 1) {
                v = new byte[(b.length - 1) % length + 1];
            } else {
                v = new byte[length];
            }
            result[i] = v;
            for (int j = 0; j < v.length; ++j) {
                v[j] = b[count++];
            }
        }
        return result;
    }

    public static boolean equals(byte[] b, byte c) {
        Validate.notNull(b);
        return ByteLib.equals(b, 0, b.length, c);
    }
    
    /**
     * True when every byte in the range equals c. A range that runs past the end returns false
     * instead of failing, and a zero length returns true.
     */
    public static boolean equals(byte[] b, int offset, int length, byte c) {
        Validate.notNull(b);
        Validate.isTrue(offset >= 0);
        Validate.isTrue(length >= 0);
        int limit = offset + length;
        if (limit > b.length) {
            return false;
        }
        Validate.isTrue(limit <= b.length);
        for (int i = offset; i < limit; ++i) {
            if (b[i] != c) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Two nulls are equal and a single null is not. Otherwise the lengths must match before the
     * byte-by-byte comparison.
     */
    public static boolean equals(byte[] b1, byte[] b2) {
        if (b1 == null) {
            return b2 == null;
        } 
        if (b2 == null) {
            return false;
        }
        if (b1.length != b2.length) {
            return false;
        }
        return equals(b1, 0, b2, 0, b1.length);
    }
    
    /**
     * Compares length bytes of the two ranges. Unlike the single-byte version, a range past the
     * end of either array is not answered with false but sent to Validate.
     */
    public static boolean equals(byte[] b1, int offset1, byte[] b2, int offset2, int length) {
        Validate.notNull(b1);
        Validate.isTrue(offset1 >= 0);
        Validate.notNull(b2);
        Validate.isTrue(offset2 >= 0);
        Validate.isTrue(length >= 0);
        Validate.isTrue(offset1 + length <= b1.length);
        Validate.isTrue(offset2 + length <= b2.length);
        for (int i = 0; i < length; ++i) {
            if (b1[offset1 + i] != b2[offset2 + i]) {
                return false;
            }
        }
        return true;
    }
}
