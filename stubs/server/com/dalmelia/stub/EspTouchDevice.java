/*
 * Stand-in for the ESP-Touch (SmartConfig) Wi-Fi module in a robot's brain box: a device that listens on
 * loopback UDP 7001, reads the SSID, password and router BSSID out of the lengths of the phone's datagrams
 * (guide code 515..512, then three lengths per datum byte) and, once it has the whole datum, answers the
 * sender on UDP 18266 with len(ssid)+len(pwd)+9, its own BSSID and its own IP.
 */
package com.dalmelia.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class EspTouchDevice implements AutoCloseable {

    public static final int PORT = 7001;
    public static final int REPLY_PORT = 18266;
    private static final int EXTRA_LEN = 40;

    private final byte[] bssid;
    private final byte[] ip;
    private final DatagramSocket socket;
    private final Thread thread;
    private final Integer[] datum = new Integer[256];
    private final int[] window = new int[3];
    private int seen;
    private boolean guideSeen;

    public volatile String ssid;
    public volatile String password;
    public volatile String routerBssid;
    public volatile int replies;

    /** A module with the given BSSID ("aa:bb:cc:dd:ee:ff") that will report the given IP. */
    public EspTouchDevice(String bssid, String ip) throws IOException {
        this.bssid = new byte[6];
        String[] parts = bssid.split(":");
        for (int i = 0; i < 6; i++) {
            this.bssid[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        this.ip = InetAddress.getByName(ip).getAddress();
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        // Reads the lengths as UDP payload sizes from a loopback socket, unlike a real ESP-Touch
        // module, which takes them from the lengths of the Wi-Fi frames it sniffs in promiscuous
        // mode without joining any network.
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        thread = new Thread(this::listen, "esptouch-device");
        thread.setDaemon(true);
        thread.start();
    }

    private void listen() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            int len = packet.getLength();
            // Here any single length from 512 to 515 counts as the guide and starts decoding; a
            // real module looks for the guide sequence to lock onto the phone's channel before it
            // reads any data.
            if (len >= 512 && len <= 515) {
                guideSeen = true;
                continue;
            }
            if (!guideSeen) {
                continue;
            }
            window[0] = window[1];
            window[1] = window[2];
            window[2] = len - EXTRA_LEN;
            seen++;
            if (seen >= 3 && window[1] >= 0x100 && window[0] < 0x100 && window[2] < 0x100
                    && window[0] >= 0 && window[2] >= 0) {
                int index = window[1] - 0x100;
                int value = ((window[0] & 0x0f) << 4) | (window[2] & 0x0f);
                int crc = (window[0] & 0xf0) | (window[2] >> 4);
                if (index < datum.length && crc == (crc8(new byte[] {(byte) value, (byte) index}) & 0xff)) {
                    datum[index] = value;
                    if (complete()) {
                        answer(packet.getAddress());
                    }
                }
            }
        }
    }

    private boolean complete() {
        if (datum[0] == null) {
            return false;
        }
        int total = datum[0];
        byte xor = 0;
        for (int i = 0; i < total; i++) {
            if (datum[i] == null) {
                return false;
            }
            xor ^= datum[i].byteValue();
        }
        return xor == 0;
    }

    private void answer(InetAddress phone) {
        int total = datum[0];
        byte[] d = new byte[total];
        for (int i = 0; i < total; i++) {
            d[i] = datum[i].byteValue();
        }
        int pwdLen = d[1] & 0xff;
        int ssidLen = total - 5 - 4 - pwdLen - 6;
        password = new String(d, 9, pwdLen, StandardCharsets.UTF_8);
        byte[] ssidBytes = Arrays.copyOfRange(d, 9 + pwdLen, 9 + pwdLen + ssidLen);
        byte[] router = Arrays.copyOfRange(d, total - 6, total);
        if (crc8(ssidBytes) != d[2] || crc8(router) != d[3]) {
            return;
        }
        ssid = new String(ssidBytes, StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (byte b : router) {
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
        }
        routerBssid = sb.toString();
        byte[] reply = new byte[11];
        reply[0] = (byte) (ssidBytes.length + pwdLen + 9);
        System.arraycopy(bssid, 0, reply, 1, 6);
        System.arraycopy(ip, 0, reply, 7, 4);
        try {
            socket.send(new DatagramPacket(reply, reply.length, phone, REPLY_PORT));
            replies++;
        } catch (IOException e) {
            // the phone stopped listening
        }
    }

    private static byte crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8c : crc >>> 1;
            }
        }
        return (byte) crc;
    }

    @Override
    public void close() {
        socket.close();
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
