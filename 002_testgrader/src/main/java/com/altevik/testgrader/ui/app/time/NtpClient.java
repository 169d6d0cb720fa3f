/*
 * Gets the time from an NTP server over UDP by sending one 48-byte client packet and reading the
 * reply into the same buffer. The receive time is the send time plus elapsed JVM uptime, so a
 * wall-clock change mid-exchange does not skew the round trip. The result is that receive time
 * plus the standard NTP offset, and any exception yields null.
 */
package com.altevik.testgrader.ui.app.time;

import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

public final class NtpClient implements NetworkTimeSource {
	@Override
	public final Date queryTime(InetSocketAddress server, int timeout) {
		byte[] buffer = new byte[48];
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout((int) TimeUnit.SECONDS.toMillis(6));

			DatagramPacket request;
			// Port 0 means the NTP default, 123.
			request = new DatagramPacket(buffer, buffer.length, server.getAddress(), server.getPort() != 0 ? server.getPort() : 123);

			// Sets leap indicator 0, version 3 and mode 3 (client) in the first byte.
			buffer[0] = 0x1B;
			DatagramPacket response;
			long requestTicks, responseTicks;
			long requestTime = System.currentTimeMillis();
			requestTicks = ManagementFactory.getRuntimeMXBean().getUptime();
			// The server echoes this transmit stamp back as the originate stamp at offset 24.
			writeTimeStamp(buffer, 40, requestTime);
			socket.send(request);
			// get response
			response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			responseTicks = ManagementFactory.getRuntimeMXBean()
					.getUptime();
			long responseTime = requestTime + (responseTicks - requestTicks);
			long originateTime = readTimeStamp(buffer, 24);
			long receiveTime = readTimeStamp(buffer, 32);
			long transmitTime = readTimeStamp(buffer, 40);
			// Example: sent at 1000, server received at 5000 and sent at 5010, reply after 20 ms
			// gives T4 1020. The offset is (4000 + 3990) / 2 = 3995, so the result is 5015.
			long result = responseTime
					+ ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
			return new Date(result);
		} catch (Exception e) {
		} finally {
			IOUtils.closeQuietly(socket);
		}
		return null;
	}

	private static long readUnsignedInt(byte[] buffer, int offset) {
		byte b0 = buffer[offset];
		byte b1 = buffer[offset + 1];
		byte b2 = buffer[offset + 2];
		byte b3 = buffer[offset + 3];
		// Convert signed bytes to unsigned values
		int i0 = ((b0 & 0x80) == 0x80) ? (b0 & 0x7F) + 0x80 : b0;
		int i1 = ((b1 & 0x80) == 0x80) ? (b1 & 0x7F) + 0x80 : b1;
		int i2 = ((b2 & 0x80) == 0x80) ? (b2 & 0x7F) + 0x80 : b2;
		int i3 = ((b3 & 0x80) == 0x80) ? (b3 & 0x7F) + 0x80 : b3;
		// Shift bytes into long integer
		return ((long) i0 << 24) + ((long) i1 << 16) + ((long) i2 << 8) + (long) i3;
	}

	private static long readTimeStamp(byte[] buffer, int offset) {
		long seconds = readUnsignedInt(
				buffer, offset) - 2208988800l;
		long fraction = readUnsignedInt(buffer, offset + 4);
		// The fraction counts 1/2^32 of a second, so 0x80000000 gives 500 ms. Subtracting
		// 2208988800 moves the seconds from the 1900 epoch to the 1970 one.
		return seconds * 1000L + (fraction * 1000L) / 4294967296L;
	}

	/**
	 * Writes system time (milliseconds since January 1, 1970) as an NTP time
	 * stamp at the given offset in the buffer.
	 */
	private static void writeTimeStamp(byte[] buffer, int offset, long time) {
		long seconds = time / 1000L;
		long milliseconds = time - seconds * 1000L;
		seconds = seconds + 2208988800l;
		// write seconds in big endian format
		buffer[offset++] = (byte) (seconds >> 24);
		buffer[offset++] = (byte) (seconds >> 16);
		buffer[offset++] = (byte) (seconds >> 8);
		buffer[offset++] = (byte) seconds;
		// write fraction in big endian format
		long fraction = milliseconds * 0x100000000L / 1000L;
		buffer[offset++] = (byte) (fraction >> 24);
		buffer[offset++] = (byte) (fraction >> 16);
		buffer[offset++] = (byte) (fraction >> 8);
		// low order bits should be random data
		buffer[offset++] = (byte) (Math.random() * 255.0);
	}
}
