/*
 * Stand-in for the Wi-Fi network's broadcast delivery: the phone (127.0.0.1 on a /24 in the tests)
 * broadcasts robot discovery to its network's broadcast address 127.0.0.255; the network hands each
 * datagram to the robot stand-in on 127.0.0.2 and carries the robot's answers back to the phone from
 * the robot's own address, as a LAN does.
 */
package com.dalmelia.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public final class LanBroadcast implements AutoCloseable {

    public static final String ADDRESS = "127.0.0.255";

    private final DatagramSocket broadcast;
    private final DatagramSocket robotSide;
    private volatile SocketAddress phone;

    /** Delivers what the phone broadcasts to the given port to the robot stand-in's same port. */
    public LanBroadcast(final int port) throws IOException {
        broadcast = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ADDRESS), port));
        robotSide = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(RobotStandIn.HOST), 0));
        final InetSocketAddress robot = new InetSocketAddress(InetAddress.getByName(RobotStandIn.HOST), port);
        relay(broadcast, new Target() {
            public void send(DatagramPacket p) throws IOException {
                phone = p.getSocketAddress();
                robotSide.send(new DatagramPacket(p.getData(), p.getLength(), robot));
            }
        });
        relay(robotSide, new Target() {
            public void send(DatagramPacket p) throws IOException {
                if (phone != null) {
                    robotSide.send(new DatagramPacket(p.getData(), p.getLength(), phone));
                }
            }
        });
    }

    private interface Target {
        void send(DatagramPacket p) throws IOException;
    }

    private static void relay(final DatagramSocket from, final Target to) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[65536];
                while (!from.isClosed()) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    try {
                        from.receive(p);
                        to.send(p);
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "lan-broadcast");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() {
        broadcast.close();
        robotSide.close();
    }
}
