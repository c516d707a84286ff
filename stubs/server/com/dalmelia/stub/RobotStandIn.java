/*
 * Stand-in for the robot on the local network: a small robot on loopback (127.0.0.2) that speaks the
 * app's frames (AA 55, length, robot type, cmd1, cmd2, payload from byte 11, check byte). It answers
 * discovery on UDP 7777 and control on UDP 9999 (to the sender's address and port), and takes the
 * message link on TCP 10086 and the file link on TCP 8890. Frames are built and checked with the
 * app's own DataProcess/Utils; files it receives are kept so a test can compare them, and an apk sent to be
 * installed (type 9) joins its app list. Its heartbeats report the media version the app last set (00/54) and
 * the version of the last C0 firmware (type 10) it received.
 */
package com.dalmelia.stub;

import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public final class RobotStandIn {

    public static final String HOST = "127.0.0.2";

    /** Robot type byte of the replies (RobotEnum value), e.g. 8 for C0, 1 for C. */
    public volatile int robotType;
    /** Serial number answered to F0-protocol requests. */
    public volatile String serialNumber = "SN0001";
    /** Apps the robot holds: title -> {versionCode, versionName, packagename}. */
    public final Map<String, String[]> apps = new LinkedHashMap<String, String[]>();
    /** Files received, by the name the app gave in the header. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    /** Robot-side media paths the robot can play without an upload. */
    public final List<String> mediaOnRobot = Collections.synchronizedList(new ArrayList<String>());
    /** Every request received, as "link cmd1/cmd2" in hex, e.g. "udp7777 00/05". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> openedApps = Collections.synchronizedList(new ArrayList<String>());
    /** When false the robot stops answering heartbeats (the link stays open). */
    public volatile boolean answerHeartbeats = true;
    public volatile int messageConnections = 0;
    /** Free storage in MB, answered to file headers. */
    public volatile int freeMb = 1024;

    /** D-brain heartbeat answer: STM32 version, language, motor, JSON versions CN (bytes 6-7) and ZN (9-10). */
    private final byte[] heartbeat = {1, 0, 0, 5, 0, 0, 0, 7, 0, 0, 9};

    private final List<java.io.Closeable> sockets = new ArrayList<java.io.Closeable>();

    public RobotStandIn(int robotType) {
        this.robotType = robotType;
    }

    public RobotStandIn start() throws IOException {
        InetAddress host = InetAddress.getByName(HOST);
        udp(new InetSocketAddress(host, 7777), "udp7777");
        udp(new InetSocketAddress(host, 9999), "udp9999");
        tcp(new InetSocketAddress(host, 10086), true);
        tcp(new InetSocketAddress(host, 8890), false);
        return this;
    }

    public void stop() {
        synchronized (sockets) {
            for (java.io.Closeable c : sockets) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
            sockets.clear();
        }
    }

    /** Closes every open TCP link from the robot side. */
    public void dropLinks() {
        synchronized (sockets) {
            for (java.io.Closeable c : sockets) {
                if (c instanceof Socket) {
                    try {
                        c.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    public boolean received(String request) {
        return requests.contains(request);
    }

    private byte[] frame(int cmd1, int cmd2, byte[] payload) {
        return DataProcess.buildProtocol((byte) robotType, (byte) cmd1, (byte) cmd2, payload);
    }

    private void keep(java.io.Closeable c) {
        synchronized (sockets) {
            sockets.add(c);
        }
    }

    private static String key(String link, byte[] f) {
        return String.format("%s %02X/%02X", link, f[5] & 0xFF, f[6] & 0xFF);
    }

    // ---- UDP ----

    private void udp(InetSocketAddress addr, final String link) throws IOException {
        final DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(addr);
        keep(s);
        thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[65536];
                while (!s.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        s.receive(p);
                        byte[] f = new byte[p.getLength()];
                        System.arraycopy(p.getData(), p.getOffset(), f, 0, f.length);
                        if (!Utils.isValidateData(f)) {
                            continue;
                        }
                        requests.add(key(link, f));
                        byte[] reply = answerUdp(f);
                        if (reply != null) {
                            s.send(new DatagramPacket(reply, reply.length, p.getAddress(), p.getPort()));
                        }
                    } catch (IOException e) {
                        // socket closed
                    }
                }
            }
        });
    }

    private byte[] answerUdp(byte[] f) {
        int cmd1 = f[5] & 0xFF, cmd2 = f[6] & 0xFF;
        byte[] in = DataProcess.getData(f);
        if (cmd1 == 0x00) {
            switch (cmd2) {
                case 0x00:
                    return frame(0xA0, 0x00, new byte[0]);
                case 0x01:
                    return frame(0xA0, 0xFF, new byte[]{0, 0, 0, 0, 1});
                case 0x03:
                    return frame(0xA0, 0x04, new byte[]{1});
                case 0x05:
                case 0x10:
                case 0x20:
                case 0x50:
                    // firmware version, then 0 = free
                    return frame(0xA0, cmd2, new byte[]{1, 2, 3, 4, 0});
                case 0x54:
                    // version (2 bytes), then the language: 1 = en (the ZN json), else CN
                    System.arraycopy(in, 0, heartbeat, in[2] == 1 ? 9 : 6, 2);
                    return frame(0xA0, 0x54, new byte[0]);
                default:
                    return null; // 0x40 close and the light flash need no answer
            }
        }
        if (cmd1 == 0x11 && cmd2 == 0x0F) {
            byte[] sn = serialNumber.getBytes(StandardCharsets.US_ASCII);
            byte[] p = new byte[sn.length + 1];
            p[0] = (byte) sn.length;
            System.arraycopy(sn, 0, p, 1, sn.length);
            return frame(0xF0, 0x09, p);
        }
        if (cmd1 == 0x22) {
            if (cmd2 == 0x01) {
                String path = new String(in, 6, in.length - 6, StandardCharsets.UTF_8);
                if (!mediaOnRobot.contains(path) && !files.containsKey(path)) {
                    return frame(0xA6, 0x01, new byte[]{1});
                }
                return frame(0xA6, 0x01, new byte[]{0, 0, 0, 0, 30});
            }
            return frame(0xA6, cmd2, new byte[]{0});
        }
        return null;
    }

    // ---- TCP ----

    private void tcp(InetSocketAddress addr, final boolean messageLink) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(addr);
        keep(server);
        thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        keep(s);
                        if (messageLink) {
                            messageConnections++;
                        }
                        thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s, messageLink);
                            }
                        });
                    } catch (IOException e) {
                        // server closed
                    }
                }
            }
        });
    }

    /** One file being received: header fields and the bytes so far. */
    private static final class Transfer {
        int type;
        int length;
        int crc;
        String name;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private void serve(Socket s, boolean messageLink) {
        String link = messageLink ? "tcp10086" : "tcp8890";
        Transfer t = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                int len = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
                byte[] f = new byte[len + 4];
                System.arraycopy(head, 0, f, 0, 4);
                in.readFully(f, 4, len);
                if (!Utils.isValidateData(f)) {
                    continue;
                }
                requests.add(key(link, f));
                int cmd1 = f[5] & 0xFF, cmd2 = f[6] & 0xFF;
                byte[] p = DataProcess.getData(f);
                byte[] reply = null;
                if (cmd1 == 0x00) {
                    if (!answerHeartbeats) {
                        continue;
                    }
                    if (cmd2 == 0x02 || cmd2 == 0x04) {
                        // run, brain version 600, STM32 version 1.0.0.5, motor protection
                        reply = frame(0xA0, 0x04, new byte[]{0, 0x02, 0x58, 1, 0, 0, 5, 0});
                    } else {
                        int answer = cmd2 == 0x07 ? 0x06 : cmd2;
                        reply = frame(0xA0, answer, heartbeat);
                    }
                } else if (cmd1 == 0x01) {
                    if (cmd2 == 0x01 || cmd2 == 0x05 || cmd2 == 0x06) {
                        t = new Transfer();
                        t.type = p[0] & 0xFF;
                        t.length = DataProcess.bytesToInt4(p, 2);
                        t.crc = DataProcess.bytesToInt4(p, 6);
                        t.name = new String(p, 10, p.length - 10, StandardCharsets.UTF_8);
                        if (messageLink) {
                            Thread.sleep(80); // the app opens its file stream after writing the header
                        }
                        reply = frame(0xA0, 0x01, DataProcess.intToByteArray(freeMb));
                    } else if (cmd2 == 0x03 && t != null) {
                        t.data.write(p);
                        if (messageLink) {
                            Thread.sleep(20);
                            // live audio (media type 11) acknowledges with A0 04, files with A0 01
                            reply = frame(0xA0, t.type == 11 ? 0x04 : 0x01, new byte[0]);
                        }
                    } else if (cmd2 == 0x04 && t != null) {
                        byte[] bytes = t.data.toByteArray();
                        CRC32 crc = new CRC32();
                        crc.update(bytes);
                        boolean ok = bytes.length == t.length && (int) crc.getValue() == t.crc;
                        if (ok) {
                            files.put(t.name, bytes);
                            if (t.type == 9 && t.name.endsWith(".apk")) {
                                install(bytes);
                            }
                            Matcher firmware = Pattern.compile("_V(\\d+(?:\\.\\d+)*)").matcher(t.name);
                            if (t.type == 10 && firmware.find()) {
                                System.arraycopy(DataProcess.versionToByte4(firmware.group(1)), 0, heartbeat, 0, 4);
                            }
                        }
                        reply = frame(0xA0, ok ? 0x03 : 0x02, new byte[0]);
                        t = null;
                    } else if (cmd2 == 0x08) {
                        String name = new String(p, 10, p.length - 10, StandardCharsets.UTF_8);
                        // last payload byte: 1 = the robot lacks the file
                        reply = frame(0xA0, 0x07, new byte[]{(byte) (files.containsKey(name) ? 0 : 1)});
                    } else if (cmd2 == 0x07) {
                        reply = frame(0xA0, 0x05, new byte[0]);
                    } else if (cmd2 == 0x02) {
                        t = null;
                        reply = frame(0xA0, 0x06, new byte[0]);
                    }
                } else if (cmd1 == 0x09) {
                    if (cmd2 == 0x01) {
                        reply = frame(0xA3, 0x01, appList().getBytes(StandardCharsets.UTF_8));
                    } else if (cmd2 == 0x02) {
                        String pkg = new String(p, StandardCharsets.UTF_8);
                        boolean known = false;
                        for (String[] a : apps.values()) {
                            known |= a[2].equals(pkg);
                        }
                        if (known) {
                            openedApps.add(pkg);
                        }
                        reply = frame(0x09, known ? 0 : 1, new byte[0]);
                    }
                }
                if (reply != null) {
                    synchronized (out) {
                        out.write(reply);
                        out.flush();
                    }
                }
            }
        } catch (IOException e) {
            // link closed
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** An app sent to be installed (type 9) joins the app list: its label, version code and name, package (read with aapt). */
    private void install(byte[] apk) {
        try {
            File f = File.createTempFile("robotapp", ".apk");
            Files.write(f.toPath(), apk);
            Process p = new ProcessBuilder("aapt", "dump", "xmltree", f.getPath(), "AndroidManifest.xml")
                    .redirectErrorStream(true).start();
            String tree = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            p.waitFor();
            f.delete();
            Matcher pkg = Pattern.compile("A: package=\"([^\"]*)\"").matcher(tree);
            Matcher code = Pattern.compile("android:versionCode\\(0x[0-9a-f]+\\)=\\(type 0x10\\)0x([0-9a-f]+)").matcher(tree);
            Matcher name = Pattern.compile("android:versionName\\(0x[0-9a-f]+\\)=\"([^\"]*)\"").matcher(tree);
            Matcher label = Pattern.compile("android:label\\(0x[0-9a-f]+\\)=\"([^\"]*)\"").matcher(tree);
            if (pkg.find() && code.find() && name.find()) {
                apps.put(label.find() ? label.group(1) : pkg.group(1),
                        new String[]{String.valueOf(Integer.parseInt(code.group(1), 16)), name.group(1), pkg.group(1)});
            }
        } catch (IOException e) {
            // not an app: kept as a file only
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private String appList() {
        StringBuilder sb = new StringBuilder("{\"applist\":[");
        boolean first = true;
        for (Map.Entry<String, String[]> e : apps.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            String[] v = e.getValue();
            sb.append("{\"apptitle\":\"").append(e.getKey()).append("\",\"versionCode\":\"").append(v[0])
                    .append("\",\"versionName\":\"").append(v[1]).append("\",\"packagename\":\"").append(v[2])
                    .append("\"}");
        }
        return sb.append("]}").toString();
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "RobotStandIn");
        t.setDaemon(true);
        t.start();
    }
}
