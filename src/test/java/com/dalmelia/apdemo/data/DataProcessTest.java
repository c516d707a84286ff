/*
 * Pins down the byte layout of robot frames and the number and version conversions used on them.
 * It calls DataProcess and Utils directly, with no Android runtime involved.
 */
package com.dalmelia.apdemo.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalmelia.apdemo.util.Utils;

import org.junit.Test;

/** The frame and byte rules every exchange with the robot rests on. */
public class DataProcessTest {

    @Test
    public void framesAreBuiltReadAndChecked() {
        // A 3-byte payload gives 15 bytes: two header bytes, a 2-byte big-endian length, the three
        // argument bytes at 4 to 6, the payload, and further bytes that the checks below cover.
        byte[] f = DataProcess.buildProtocol((byte) 8, (byte) 0xA0, (byte) 0x06, new byte[]{1, 2, 3});
        assertEquals(15, f.length);
        assertEquals((byte) 0xAA, f[0]);
        assertEquals((byte) 0x55, f[1]);
        assertEquals(11, ((f[2] & 0xFF) << 8) | (f[3] & 0xFF)); // length = total - 4
        assertEquals(8, f[4]);
        assertEquals((byte) 0xA0, f[5]);
        assertEquals(6, f[6]);
        assertTrue(Utils.isValidateData(f));
        // getData returns just the payload, without the header or the trailing bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, DataProcess.getData(f));

        // no payload: an empty array, not null
        byte[] empty = DataProcess.buildProtocol((byte) 1, (byte) 0x09, (byte) 0x01, new byte[0]);
        assertEquals(0, DataProcess.getData(empty).length);
        assertTrue(Utils.isValidateData(empty));

        // short frame, wrong header, damaged byte, wrong length field
        assertNull(DataProcess.getData(new byte[]{(byte) 0xAA, 0x55, 0, 4, 1}));
        assertFalse(Utils.isValidateData(new byte[]{(byte) 0xAA, 0x55, 0, 4, 1}));
        byte[] wrongHead = f.clone();
        wrongHead[0] = 0x55;
        assertNull(DataProcess.getData(wrongHead));
        assertFalse(Utils.isValidateData(wrongHead));
        byte[] damaged = f.clone();
        // Byte 12 lies past the payload. Changing only that byte is enough for validation to fail.
        damaged[12] = 9;
        assertFalse(Utils.isValidateData(damaged));
        // Dropping the last byte leaves the length field at 11 while only 10 bytes follow the
        // first four.
        byte[] cut = new byte[f.length - 1];
        System.arraycopy(f, 0, cut, 0, cut.length);
        assertFalse(Utils.isValidateData(cut));
    }

    @Test
    public void versionsAndNumbersConvert() {
        // Each dot-separated number becomes one byte. An empty string gives four zeros, and in
        // "2.x" the non-numeric part and the missing parts stay 0.
        assertArrayEquals(new byte[]{1, 1, 0, 44}, DataProcess.versionToByte4("1.1.0.44"));
        assertArrayEquals(new byte[]{0, 0, 0, 0}, DataProcess.versionToByte4(""));
        assertArrayEquals(new byte[]{2, 0, 0, 0}, DataProcess.versionToByte4("2.x"));
        // Bytes are read unsigned, so (byte) 200 prints as 200 and -1 as 255.
        assertEquals("1.0.200.5", DataProcess.byte4ToVersion(new byte[]{1, 0, (byte) 200, 5}));
        assertEquals("255.255.255.255", DataProcess.byte4ToVersionFomart(new byte[]{-1, -1, -1, -1}));

        // The most significant byte comes first.
        byte[] n = DataProcess.intToByteArray(0x12345678);
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, n);
        assertEquals(0x12345678, DataProcess.bytesToInt4(n, 0));
        // byteToInt4 keeps the sign, so -2 survives the round trip.
        assertEquals(-2, DataProcess.byteToInt4(DataProcess.intToByteArray(-2), 0));
        // Reads two bytes from the offset, big-endian and unsigned: 0x02 and 0x58 give 2*256+88 =
        // 600, and -1, -1 give 65535.
        assertEquals(600, DataProcess.byteToInt(new byte[]{9, 0x02, 0x58}, 1));
        assertEquals(0xFFFF, DataProcess.byteToInt(new byte[]{-1, -1}, 0));
    }
}
