/*
 * Static helpers around Android's MifareClassic technology: classify a tag, read and write 16-byte
 * blocks, build and check value blocks and sector trailers, adjust or copy values, and change or
 * verify key B on every sector. The read, write, backup and increment operations share one order
 * of steps. Each gets the MifareClassic, connects, authenticates the sector with key A or key B,
 * and addresses a block as sectorToBlock(sector) plus an offset inside that sector. Each then
 * closes in a finally block that swallows close errors, so the caller sees the original exception.
 * Each public KeyA/KeyB pair only validates its arguments and passes the key in the matching slot,
 * with the other slot null. The value-block and access-bit helpers only manipulate bytes and do no
 * tag I/O.
 */
package com.selrolix.common.nfc;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import com.selrolix.common.libs.ByteLib;
import com.selrolix.common.libs.StringLib;
import com.selrolix.common.libs.Validate;

import java.io.IOException;
import java.util.Arrays;

public final class MifareLib {
    
    /**
     * Codes returned by getType; TYPE_UNKNOWN covers tags without MifareClassic and Classic tags
     * of any size not listed below.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_MIFARE_MINI = 1;
    public static final int TYPE_MIFARE_1K = 2;
    public static final int TYPE_MIFARE_2K = 3;
    public static final int TYPE_MIFARE_4K = 4;
    
    private final static byte[] MIFARE_TRANSPORT_ACCESS_BYTES = StringLib.hexToByte("FF078069FFFFFFFFFFFF");
    
    private MifareLib() {
    
    }
    
    /**
     * Maps MifareClassic.getSize() in bytes to a local code: 320 to mini, 1024 to 1K, 2048 to 2K,
     * 4096 to 4K. A missing technology, a type other than TYPE_CLASSIC, or any other size gives
     * TYPE_UNKNOWN. No connection is opened.
     */
    public static int getType(Tag tag) {
        Validate.notNull(tag);
        MifareClassic mifare = MifareClassic.get(tag);
        if (mifare == null) {
            return TYPE_UNKNOWN;
        }
        if (mifare.getType() == MifareClassic.TYPE_CLASSIC) {
            switch (mifare.getSize()) {
                case 320:
                    return TYPE_MIFARE_MINI;
                case 1024:
                    return TYPE_MIFARE_1K;
                case 2048:
                    return TYPE_MIFARE_2K;
                case 4096:
                    return TYPE_MIFARE_4K;
            }
        }
        return TYPE_UNKNOWN;
    }
    
    /**
     * The key must be 6 bytes, and block is an offset inside the sector, not an absolute block
     * number.
     */
    public static byte[] readWithKeyA(Tag tag, byte[] key, int sector, int block) throws IOException {
        Validate.notNull(tag);
        Validate.notNull(key);
        Validate.isTrue(key.length == 6);
        Validate.isTrue(sector >= 0);
        Validate.isTrue(block >= 0);
        return read(tag, key, null, sector, block);
    }
    
    public static byte[] readWithKeyB(Tag tag, byte[] key, int sector, int block) throws IOException {
        Validate.notNull(tag);
        Validate.notNull(key);
        Validate.isTrue(key.length == 6);
        Validate.isTrue(sector >= 0);
        Validate.isTrue(block >= 0);
        return read(tag, null, key, sector, block);
    }
    
    /**
     * A non-null keyA selects key A authentication; otherwise keyB is used. The public wrappers
     * always pass exactly one non-null key. Example: sector 2, block 1 reads absolute block
     * sectorToBlock(2)+1, which is 9 when sectors have 4 blocks.
     */
    private static byte[] read(Tag tag, byte[] keyA, byte[] keyB, int sector, int block) throws IOException {
        MifareClassic mifare = MifareClassic.get(tag);
        if (mifare == null) {
            // A tag that does not expose MifareClassic is reported as an IOException with no
            // message.
            throw new IOException();
        } else {
            mifare.connect();
            try {
                if (keyA != null) {
                    mifare.authenticateSectorWithKeyA(sector, keyA);
                } else {
                    mifare.authenticateSectorWithKeyB(sector, keyB);
                }
                byte[] data = mifare.readBlock((mifare.sectorToBlock(sector)) + block);
                return data;
            } finally {
                try {
                    mifare.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
    
    /**
     * data must be exactly 16 bytes, the size of one MIFARE Classic block.
     */
    public static void writeWithKeyA(Tag tag, byte[] key, int sector, int block, byte[] data) throws IOException {
        Validate.notNull(tag);
        Validate.notNull(key);
        Validate.isTrue(key.length == 6);
        Validate.isTrue(sector >= 0);
        Validate.isTrue(block >= 0);
        Validate.notNull(data);
        Validate.isTrue(data.length == 16);
        write(tag, key, null, sector, block, data);
    }
    
    public static void writeWithKeyB(Tag tag, byte[] key, int sector, int block, byte[] data) throws IOException {
        Validate.notNull(tag);
        Validate.notNull(key);
        Validate.isTrue(key.length == 6);
        Validate.isTrue(sector >= 0);
        Validate.isTrue(block >= 0);
        Validate.notNull(data);
        Validate.isTrue(data.length == 16);
        write(tag, null, key, sector, block, data);
    }
    
    private static void write(Tag tag, byte[] keyA, byte[] keyB, int sector, int block, byte[] data) throws IOException {
        MifareClassic mifare = MifareClassic.get(tag);
        if (mifare == null) {
            throw new IOException();
        } else {
            mifare.connect();
            try {
                if (keyA != null) {
                    mifare.authenticateSectorWithKeyA(sector, keyA);
                } else {
                    mifare.authenticateSectorWithKeyB(sector, keyB);
                }
                // An offset that points at the sector's last block writes that sector's trailer.
                mifare.writeBlock((mifare.sectorToBlock(sector)) + block, data);
            } finally {
                try {
                    mifare.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
    
    /**
     * Builds the layout that getValueBlockData checks. Bytes 0..3 hold the value, 4..7 its bitwise
     * complement and 8..11 the value again. Bytes 12..15 hold address, complemented address,
     * address, complemented address. Example: address 0x05 gives bytes 12..15 = 05 FA 05 FA.
     */
    public static byte[] createValueBlock(int value, byte address) {
        byte[] valueBlock = new byte[16];
        
        // Each int is written by intToBytes and then reversed in place. getValueBlockData reverses
        // the same ranges before bytesToInt, so the two methods stay inverse to each other.
        ByteLib.intToBytes(value, valueBlock, 0);
        ByteLib.revert(valueBlock, 0, 4);
        
        ByteLib.intToBytes(~value, valueBlock, 4);
        ByteLib.revert(valueBlock, 4, 4);
        
        ByteLib.intToBytes(value, valueBlock, 8);
        ByteLib.revert(valueBlock, 8, 4);
        
        byte add0 = address;
        // ~add0 is taken on the sign-extended int, and the cast keeps the low 8 bits, so 0x05
        // becomes 0xFA.
        byte add1 = (byte) (~add0 & 0xFF);
        valueBlock[12] = add0;
        valueBlock[13] = add1;
        valueBlock[14] = add0;
        valueBlock[15] = add1;
        
        return valueBlock;
    }
    
    /**
     * Joins key A (6 bytes), the 3 encoded access bytes, the user byte and key B (6 bytes) into 16
     * bytes. accessBits is checked again in encodeMifareAccessBit: 4 entries, each 0..7.
     */
    public static byte[] createTrailerBlock(byte[] keyA, byte[] keyB, byte[] accessBits, byte userByte) {
        Validate.notNull(keyA);
        Validate.notNull(keyB);
        Validate.notNull(accessBits);
        Validate.isTrue(keyA.length == 6);
        Validate.isTrue(keyB.length == 6);
        
        return ByteLib.union(keyA, encodeMifareAccessBit(accessBits), new byte[]{userByte}, keyB);
    }
    
    // packs the access conditions of the 4 blocks into the 3 access bytes of a sector trailer
    public static byte[] encodeMifareAccessBit(byte[] accessBits) {
        Validate.notNull(accessBits);
        Validate.isTrue(accessBits.length == 4);
        for (int i = 0; i < accessBits.length; i++) {
            Validate.isTrue(accessBits[i] >= 0 && accessBits[i] <= 7);
        }
        // The inner loop takes bits from the least significant end of each entry. So c[block][0]
        // holds bit 2, c[block][1] bit 1 and c[block][2] bit 0, and notC holds each of these bits
        // inverted.
        int[][] c = new int[4][3];
        int[][] notC = new int[4][3];
        for (int block = 0; block < 4; block++) {
            int currentAccessBit = accessBits[block];
            for (int bit = 2; bit >= 0; bit--) {
                final int value = currentAccessBit & 1;
                c[block][bit] = value;
                notC[block][bit] = (value == 0) ? 1 : 0;
                currentAccessBit = currentAccessBit >> 1;
            }
        }
        // Byte 6 holds inverted index-1 bits in the high nibble and inverted index-0 bits in the
        // low. Byte 7 holds index-0 bits high and inverted index-2 bits low. Byte 8 holds index-2
        // bits high and index-1 bits low. In each nibble, block 3 is the most significant bit.
        // Example: {0,0,0,1} encodes to FF 07 80.
        byte b6 = getByte(notC[3][1], notC[2][1], notC[1][1], notC[0][1],
                notC[3][0], notC[2][0], notC[1][0], notC[0][0]);
        byte b7 = getByte(c[3][0], c[2][0], c[1][0], c[0][0],
                notC[3][2], notC[2][2], notC[1][2], notC[0][2]);
        byte b8 = getByte(c[3][2], c[2][2], c[1][2], c[0][2],
                c[3][1], c[2][1], c[1][1], c[0][1]);
        
        return new byte[]{b6, b7, b8};
    }
    
    // unpacks the 3 access bytes of a sector trailer into the access conditions of the 4 blocks
    public static byte[] decodeMifareAccessBit(byte[] accessBytes) {
        Validate.notNull(accessBytes);
        Validate.isTrue(accessBytes.length == 3);
        final int numBlocks = 4;
        // right[i][j] is bit j of accessBytes[i], with 0 the least significant. A negative byte is
        // sign-extended before shifting, but only its low 8 bits are taken, so the result is
        // unaffected.
        int[][] right = new int[accessBytes.length][8];
        for (int i = 0; i < 3; i++) {
            // trasform to bit
            int currentAccessBit = accessBytes[i];
            for (int j = 0; j < 8; j++) {
                int temp = (currentAccessBit & 1);
                right[i][j] = temp;
                currentAccessBit = currentAccessBit >> 1;
            }
        }
        // this is the real decoding
        byte[] accessBits = new byte[numBlocks];
        // Only the non-inverted bits are read: accessBits[k] takes bit (4+k) of byte 1 as bit 2,
        // bit k of byte 2 as bit 1, and bit (4+k) of byte 2 as bit 0. Byte 0 and the low nibble of
        // byte 1 are never consulted. This mirrors encodeMifareAccessBit, so FF 07 80 decodes to
        // {0,0,0,1}.
        accessBits[0] = getByte(right[1][4], right[2][0], right[2][4]);
        accessBits[1] = getByte(right[1][5], right[2][1], right[2][5]);
        accessBits[2] = getByte(right[1][6], right[2][2], right[2][6]);
        accessBits[3] = getByte(right[1][7], right[2][3], right[2][7]);
        
        return accessBits;
    }
    
    /**
     * Packs three 0/1 ints into the low three bits, with the first argument most significant.
     */
    private static byte getByte(int b2, int b1, int b0) {
        return (byte) ((b2 << 2) | (b1 << 1) | b0);
    }
    
    /**
     * Same packing for eight bits; after the cast, a set b7 makes the byte negative.
     */
    private static byte getByte(int b7, int b6, int b5, int b4, int b3, int b2, int b1, int b0) {
        return (byte) ((b7 << 7) | (b6 << 6) | (b5 << 5) | (b4 << 4) | (b3 << 3) | (b2 << 2) | (b1 << 1) | b0);
    }
    
    /**
     * Returns only the stored value; the address that getValueBlockData also returns is dropped.
     * Any failed redundancy check becomes an InvalidValueBlockException that carries the bytes as
     * passed in.
     */
    public static int getValue(byte[] valueBlock) throws InvalidValueBlockException {
        Validate.notNull(valueBlock);
        Validate.isTrue(valueBlock.length == 16);
        
        int[] valueBlkData = getValueBlockData(valueBlock);
        if (valueBlkData == null) {
            throw new InvalidValueBlockException(valueBlock);
        }
        
        return valueBlkData[0];
    }
    
    private static int[] getValueBlockData(byte[] valueBlock) {
        // Works on a copy because ByteLib.revert reverses in place. Without it, the caller's block
        // would come back with its int fields reversed.
        byte[] temp = Arrays.copyOf(valueBlock, 16);
        
        ByteLib.revert(temp, 0, 4);
        int value1 = ByteLib.bytesToInt(temp, 0);
        
        ByteLib.revert(temp, 4, 4);
        int value2 = ByteLib.bytesToInt(temp, 4);
        
        // The second int must be the complement of the first; for example, value 5 must sit beside
        // -6.
        if (value2 != ~value1) {
            return null; // check failed
        }
        
        ByteLib.revert(temp, 8, 4);
        int value3 = ByteLib.bytesToInt(temp, 8);
        
        if (value3 != value1) {
            return null; // check failed
        }
        
        byte add0 = temp[12];
        byte add1 = temp[13];
        
        // Both sides are ints here: add1 is sign-extended and ~add0 complements the sign-extended
        // add0. So 0xFA beside 0x05 compares -6 with -6 and passes.
        if (add1 != ~add0) {
            return null; // check failed
        }
        
        byte add2 = temp[14];
        byte add3 = temp[15];
        
        if (add2 != add0) {
            return null; // check failed
        }
        if (add3 != ~add0) {
            return null; // check failed
        }
        
        // Returns {value, address}; at this point add2 equals add0.
        return new int[]{value1, add2};
    }
    
    public static void backupValueWithKeyA(Tag tag, byte[] key, int sector, int source, int target) throws IOException {
        Validate.notNull(tag);
        Validate.notNull(key);
        Validate.isTrue(key.length == 6);
        Validate.isTrue(sector >= 0);
        Validate.isTrue(source >= 0);
        Validate.isTrue(target >= 0);
        backupValue(tag, key, null, sector, source, target);
    }
    
    public static void backupValueWithKeyB(Tag tag, byte[] key, int sector, int source, int target) throws IOException {
        Validate.notNull(tag);
        Validate.notNull(key);
        Validate.isTrue(key.length == 6);
        Validate.isTrue(sector >= 0);
        Validate.isTrue(source >= 0);
        Validate.isTrue(target >= 0);
        backupValue(tag, null, key, sector, source, target);
    }
    
    /**
     * restore loads the source block's value into the tag's transfer buffer, and transfer writes
     * that buffer into the target block. The target thus becomes a copy of the source value block.
     * Both offsets are resolved in the one authenticated sector.
     */
    private static void backupValue(Tag tag, byte[] keyA, byte[] keyB, int sector, int source, int target) throws IOException {
        MifareClassic mifare = MifareClassic.get(tag);
        if (mifare == null) {
            throw new IOException();
        } else {
            mifare.connect();
            try {
                if (keyA != null) {
                    mifare.authenticateSectorWithKeyA(sector, keyA);
                } else {
                    mifare.authenticateSectorWithKeyB(sector, keyB);
                }
                mifare.restore((mifare.sectorToBlock(sector)) + source);
                mifare.transfer((mifare.sectorToBlock(sector)) + target);
            } finally {
                try {
                    mifare.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
    
    /**
     * quantity may be negative, which subtracts; see incrementValue.
     */
    public static void incrementValueWithKeyA(Tag tag, byte[] key, int sector, int block, int quantity) throws IOException {
        Validate.notNull(tag);
        Validate.notNull(key);
        Validate.isTrue(key.length == 6);
        Validate.isTrue(sector >= 0);
        Validate.isTrue(block >= 0);
        incrementValue(tag, key, null, sector, block, quantity);
    }
    
    public static void incrementValueWithKeyB(Tag tag, byte[] key, int sector, int block, int quantity) throws IOException {
        Validate.notNull(tag);
        Validate.notNull(key);
        Validate.isTrue(key.length == 6);
        Validate.isTrue(sector >= 0);
        Validate.isTrue(block >= 0);
        incrementValue(tag, null, key, sector, block, quantity);
    }
    
    private static void incrementValue(Tag tag, byte[] keyA, byte[] keyB, int sector, int block, int quantity) throws IOException {
        MifareClassic mifare = MifareClassic.get(tag);
        if (mifare == null) {
            throw new IOException();
        } else {
            mifare.connect();
            try {
                if (keyA != null) {
                    mifare.authenticateSectorWithKeyA(sector, keyA);
                } else {
                    mifare.authenticateSectorWithKeyB(sector, keyB);
                }
                final int blockIndex = (mifare.sectorToBlock(sector)) + block;
                // A negative quantity becomes a decrement by its magnitude: -3 calls
                // decrement(blockIndex, 3). MifareClassic's increment and decrement take
                // non-negative amounts.
                if (quantity >= 0) {
                    mifare.increment(blockIndex, quantity);
                } else {
                    mifare.decrement(blockIndex, -quantity);
                }
                // increment and decrement only change the transfer buffer. transfer writes the
                // result back into the same block; without it, the block keeps its old value.
                mifare.transfer(blockIndex);
            } finally {
                try {
                    mifare.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
    
    /**
     * Replaces key B in every sector trailer, from the default key to keyNewB; unlockNdef does the
     * reverse. Both also rewrite key A, the access bytes and the user byte as set up in
     * changeNdefKeyB.
     */
    public static void lockNdef(Tag tag, byte[] keyNewB) throws IOException {
        changeNdefKeyB(tag, MifareClassic.KEY_DEFAULT, keyNewB);
    }
    
    public static void unlockNdef(Tag tag, byte[] keyB) throws IOException {
        changeNdefKeyB(tag, keyB, MifareClassic.KEY_DEFAULT);
    }
    
    private static void changeNdefKeyB(Tag tag, byte[] keyOldB, byte[] keyNewB) throws IOException {
        Validate.notNull(tag);
        Validate.notNull(keyOldB);
        Validate.isTrue(keyOldB.length == 6);
        Validate.notNull(keyNewB);
        Validate.isTrue(keyNewB.length == 6);
        // Every trailer gets the same three access bytes. Sector 0 differs only in key A
        // (KEY_MIFARE_APPLICATION_DIRECTORY) and user byte 0xC1; the other sectors use
        // KEY_NFC_FORUM and 0x40.
        byte[] accesBit = MifareLib.encodeMifareAccessBit(new byte[]{4, 4, 4, 3});
        // sector 0
        byte[] trailerBlockSector0 = ByteLib.union(MifareClassic.KEY_MIFARE_APPLICATION_DIRECTORY, accesBit, new byte[]{(byte) 0xC1}, keyNewB);
        // other sectors
        byte[] trailerBlockOtherSector = ByteLib.union(MifareClassic.KEY_NFC_FORUM, accesBit, new byte[]{0x40}, keyNewB);
        // classic object
        MifareClassic mifare = MifareClassic.get(tag);
        if (mifare == null) {
            throw new IOException();
        } else {
            mifare.connect();
            // changing sector 0
            try {
                // If the old key B is accepted, the trailer is rewritten. Otherwise the sector
                // must already accept the new key B, so a run that stopped part-way can be
                // repeated: sectors already changed are passed over instead of failing.
                if (mifare.authenticateSectorWithKeyB(0, keyOldB)) {
                    // Sector 0 has four blocks, so its trailer is block 3.
                    mifare.writeBlock(3, trailerBlockSector0);
                } else {
                    if (!mifare.authenticateSectorWithKeyB(0, keyNewB)) {
                        throw new IOException();
                    }
                }
                // changing other sectors
                final int numSectors = mifare.getSectorCount();
                // An IOException stops the loop. Sectors already processed keep their new trailer,
                // and later sectors are left unchanged.
                for (int i = 1; i < numSectors; i++) {
                    if (mifare.authenticateSectorWithKeyB(i, keyOldB)) {
                        // The trailer is the last block of the sector: sector 1 writes block 7,
                        // sector 15 writes block 63.
                        mifare.writeBlock(mifare.sectorToBlock(i) + mifare.getBlockCountInSector(i) - 1, trailerBlockOtherSector);
                    } else {
                        if (!mifare.authenticateSectorWithKeyB(i, keyNewB)) {
                            throw new IOException();
                        }
                    }
                    
                }
            } finally {
                try {
                    mifare.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
    
    /**
     * Returns true only if key B authenticates in every sector, sector 0 included. A sector that
     * refuses it, any IOException, or a tag without MifareClassic gives false. A tag reporting
     * zero sectors would give true.
     */
    public static boolean verifyLockNdef(Tag tag, byte[] key) {
        Validate.notNull(tag);
        Validate.notNull(key);
        Validate.isTrue(key.length == 6);
        MifareClassic mifare = MifareClassic.get(tag);
        if (mifare == null) {
            return false;
        } else {
            try {
                mifare.connect();
                final int numSectors = mifare.getSectorCount();
                for (int i = 0; i < numSectors; i++) {
                    if (!mifare.authenticateSectorWithKeyB(i, key)) {
                        return false;
                    }
                }
            } catch (IOException e) {
                return false;
            } finally {
                try {
                    mifare.close();
                } catch (Exception e) {
                    // nothing
                }
            }
        }
        return true;
    }
    
    /**
     * Returns false for a tag without MifareClassic, a failed connect, or the first sector that
     * isEmptySector rejects; the loop stops at that sector. Sector 0 passes start = 1.
     */
    public static boolean isEmptyMifare(Tag tag) {
        Validate.notNull(tag);
        MifareClassic mifare = MifareClassic.get(tag);
        if (mifare == null) {
            return false;
        } else {
            try {
                mifare.connect();
            } catch (IOException e) {
                return false;
            }
            boolean result = true;
            try {
                final int sectorCount = mifare.getSectorCount();
                for (int i = 0; i < sectorCount; i++) {
                    // ignoring block 0
                    if (!isEmptySector(mifare, i, (i == 0) ? 1 : 0)) {
                        result = false;
                        break;
                    }
                }
            } finally {
                try {
                    mifare.close();
                } catch (IOException e) {
                    // nothing
                }
            }
            return result;
        }
    }
    
    /**
     * A sector counts as empty when the default key A authenticates, data blocks from start up to
     * the trailer are all zero, and trailer bytes 6..15 equal MIFARE_TRANSPORT_ACCESS_BYTES.
     */
    private static boolean isEmptySector(MifareClassic mifare, int sector, int start) {
        try {
            // A sector that refuses the default key A counts as not empty. The IOException is
            // caught here, so isEmptyMifare only ever sees false.
            mifare.authenticateSectorWithKeyA(sector, MifareClassic.KEY_DEFAULT);
        } catch (IOException e) {
            return false;
        }
        final int firstBlock = mifare.sectorToBlock(sector);
        final int blockCount = mifare.getBlockCountInSector(sector);
        // Covers data blocks only, since blockCount - 1 is the trailer. A 4-block sector with
        // start 0 checks offsets 0..2, sector 0 with start 1 checks 1..2, and a 16-block sector
        // checks 0..14.
        for (int i = start; i <= blockCount - 2; i++) {
            final int block = firstBlock + i;
            byte[] blockContent;
            try {
                blockContent = mifare.readBlock(block);
            } catch (IOException e) {
                return false;
            }
            if (!ByteLib.equals(blockContent, (byte) 0)) {
                return false;
            }
        }
        // check trailer block
        final int trailerBlock = firstBlock + blockCount - 1;
        // Trailer bytes 0..5, which hold key A, are not compared.
        byte[] trailerBlockContent;
        try {
            trailerBlockContent = mifare.readBlock(trailerBlock);
        } catch (IOException e) {
            return false;
        }
        // checking the 10 bytes of the trailer block after key A (access bits, user byte and key B)
        if (!ByteLib.equals(trailerBlockContent, 6, MIFARE_TRANSPORT_ACCESS_BYTES, 0, 10)) {
            return false;
        }
        return true;
    }
    
}
