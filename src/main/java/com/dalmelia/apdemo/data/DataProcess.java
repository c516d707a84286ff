/*
 * Builds and unpacks the robot link's frames and converts between ints, versions and big-endian
 * bytes. buildProtocol lays out the head, length, type and commands, copies the payload from index
 * 11 and seals the frame with checkByte. Utils.isValidateData checks a received frame with the
 * same checkByte, and getData strips a frame back to its payload. All helpers are static and keep
 * no state.
 */
package com.dalmelia.apdemo.data;

import com.dalmelia.apdemo.util.GlobalConfig;

/**
 * Frames of the robot protocol: AA 55, length (big-endian, total - 4), robot type, cmd1, cmd2,
 * 4 reserved bytes, payload from byte 11, and a check byte at the end.
 */
public class DataProcess {

    /** The check byte: the low 8 bits of the sum of bytes 2 to end-1. */
    public static byte checkByte(byte[] frame, int end) {
        int sum = 0;
        // Starting at 2 leaves the AA 55 head out of the sum; the byte cast keeps the low 8 bits,
        // so a sum of 0x1A3 gives 0xA3.
        for (int i = 2; i < end; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }

    public static byte[] buildProtocol(byte robotType, byte cmd1, byte cmd2, byte[] payload) {
        int n = payload == null ? 0 : payload.length;
        // Reserved bytes 7 to 10 stay 0 because a new array is zero-filled.
        byte[] frame = new byte[GlobalConfig.PROTOCOL_MIN_LENGTH + n];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0x55;
        // The length counts everything after the head and the length field: a 20-byte frame writes
        // 16 as 00 10.
        int len = frame.length - 4;
        frame[2] = (byte) (len >> 8);
        frame[3] = (byte) len;
        frame[4] = robotType;
        frame[5] = cmd1;
        frame[6] = cmd2;
        if (n > 0) {
            System.arraycopy(payload, 0, frame, 11, n);
        }
        // Must run last, after every other byte is in place, because the check covers all of them.
        frame[frame.length - 1] = checkByte(frame, frame.length - 1);
        return frame;
    }

    /** The payload of a frame (bytes 11 to the check byte); null when the frame is short or has no AA 55 head. */
    public static byte[] getData(byte[] frame) {
        if (frame == null || frame.length < GlobalConfig.PROTOCOL_MIN_LENGTH
                || (frame[0] & 0xFF) != 0xAA || (frame[1] & 0xFF) != 0x55) {
            return null;
        }
        // The payload size is whatever remains after the fixed bytes, so a frame of exactly the
        // minimum length gives an empty array; the check byte is not verified here.
        byte[] data = new byte[frame.length - GlobalConfig.PROTOCOL_MIN_LENGTH];
        System.arraycopy(frame, 11, data, 0, data.length);
        return data;
    }

    public static byte[] intToByteArray(int i) {
        // Big-endian: 258 gives {0, 0, 1, 2}.
        return new byte[]{(byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i};
    }

    public static int bytesToInt4(byte[] b, int off) {
        // Masking each byte with 0xFF stops sign extension, so a byte 0xFF adds 255 instead of
        // spreading -1 over the higher bits.
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16)
                | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    public static int byteToInt4(byte[] b, int off) {
        return bytesToInt4(b, off);
    }

    /** 2 bytes, unsigned big-endian. */
    public static int byteToInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    /** "1.1.0.44" gives {1, 1, 0, 44}; missing or non-numeric parts give 0. */
    public static byte[] versionToByte4(String version) {
        byte[] b = new byte[4];
        if (version == null) {
            return b;
        }
        String[] parts = version.split("\\.");
        for (int i = 0; i < 4 && i < parts.length; i++) {
            try {
                // The cast keeps the low 8 bits, so "300" is stored as 44; parts beyond the fourth
                // are ignored.
                b[i] = (byte) Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                b[i] = 0;
            }
        }
        return b;
    }

    public static String byte4ToVersion(byte[] b) {
        // Masking reads each byte as 0 to 255, which reverses versionToByte4 for parts under 256.
        return (b[0] & 0xFF) + "." + (b[1] & 0xFF) + "." + (b[2] & 0xFF) + "." + (b[3] & 0xFF);
    }

    public static String byte4ToVersionFomart(byte[] b) {
        return byte4ToVersion(b);
    }
}
