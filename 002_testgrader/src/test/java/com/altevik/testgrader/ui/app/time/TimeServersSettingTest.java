/*
 * Starts a TIME listener on TCP and an NTP listener on UDP at the same loopback port. Both report
 * the local clock shifted by a chosen amount. It then runs this class's main in a child JVM
 * pointed at that port and returns the last line the child prints. The listener threads loop until
 * try-with-resources closes their sockets, which ends them through the caught exception.
 */
package com.altevik.testgrader.ui.app.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The clock check asks the servers named by GYT_TIME_SERVERS: here a TIME (TCP) and NTP (UDP) listener of the test.
 * The check runs in a child JVM, because the setting is read from the environment.
 */
class TimeServersSettingTest {
    /**
     * Offset in seconds between the epoch that TIME and NTP count from and the Unix epoch of
     * currentTimeMillis.
     */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    /**
     * A fresh directory for each test, passed to the child as java.util.prefs.userRoot so that
     * stored preferences go there.
     */
    @TempDir
    Path prefs;

    /** Child JVM: runs the program's clock check and prints its verdict. */
    public static void main(String[] args) throws InterruptedException {
        ClockValidityMonitor.runCheck();
        // Waits at most 600 × 100 ms = 60 s for the check to leave UNKNOWN. A check that never
        // finishes prints UNKNOWN and fails both assertions.
        for (int i = 0; i < 600 && ClockValidityMonitor.getValidity() == ClockValidityMonitor.Validity.UNKNOWN; i++) {
            Thread.sleep(100);
        }
        System.out.println(ClockValidityMonitor.getValidity());
    }

    @Test
    void serverDaysAheadMakesClockInvalid() throws Exception {
        assertEquals("INVALID", checkAgainstServerAhead(TimeUnit.DAYS.toMillis(5)));
    }

    @Test
    void serverAtLocalTimeMakesClockValid() throws Exception {
        assertEquals("VALID", checkAgainstServerAhead(0));
    }

    private String checkAgainstServerAhead(long aheadMillis) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket ntp = new DatagramSocket(0, loopback);
             ServerSocket time = new ServerSocket(ntp.getLocalPort(), 50, loopback)) {
            Thread timeServer = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket client = time.accept()) {
                            // With aheadMillis = 5 days = 432,000,000 ms, the reply is 432,000 s
                            // ahead of the local clock.
                            long seconds = (System.currentTimeMillis() + aheadMillis) / 1000 + SECONDS_1900_TO_1970;
                            // Seconds since the 1900 epoch exceed Integer.MAX_VALUE, so the cast
                            // gives a negative int. writeInt still sends the low 32 bits
                            // big-endian, which read as unsigned are the TIME reply.
                            new DataOutputStream(client.getOutputStream()).writeInt((int) seconds);
                        }
                    }
                } catch (Exception closed) {
                }
            });
            Thread ntpServer = new Thread(() -> {
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(new byte[48], 48);
                        ntp.receive(packet);
                        byte[] data = packet.getData();
                        // Copies the client's transmit timestamp (bytes 40–47) into the originate
                        // field (24–31), as an NTP reply does.
                        System.arraycopy(data, 40, data, 24, 8);
                        long seconds = (System.currentTimeMillis() + aheadMillis) / 1000 + SECONDS_1900_TO_1970;
                        // Receive (32) and transmit (40) timestamps both get the shifted seconds
                        // with a zero fraction, so the server seems to answer instantly.
                        for (int offset : new int[] {32, 40}) {
                            for (int i = 0; i < 8; i++) {
                                // For i = 0..3 the shifts 24, 16, 8 and 0 write the seconds most
                                // significant byte first; bytes 4–7 are the fraction.
                                data[offset + i] = i < 4 ? (byte) (seconds >> (24 - 8 * i)) : 0;
                            }
                        }
                        ntp.send(packet);
                    }
                } catch (Exception closed) {
                }
            });
            timeServer.start();
            ntpServer.start();

            ProcessBuilder child = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.util.prefs.userRoot=" + prefs, "-cp", System.getProperty("java.class.path"), TimeServersSettingTest.class.getName());
            child.environment().put("GYT_TIME_SERVERS", "127.0.0.1:" + ntp.getLocalPort());
            // Stderr is discarded, so no unread pipe can fill and block the child while stdout is
            // read.
            child.redirectError(ProcessBuilder.Redirect.DISCARD);
            Process process = child.start();
            // readAllBytes returns only when the child closes stdout, that is, when it exits.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            process.waitFor();
            // Only the last line counts; with a single line, lastIndexOf returns −1 and the whole
            // output is kept.
            return output.substring(output.lastIndexOf('\n') + 1);
        }
    }
}
