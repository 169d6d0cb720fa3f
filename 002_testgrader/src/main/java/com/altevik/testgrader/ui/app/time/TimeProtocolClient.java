/*
 * Reads the time over TCP using the Time Protocol. The server sends 32 bits of seconds since 1900,
 * which become Unix milliseconds; an IOException yields null.
 */
package com.altevik.testgrader.ui.app.time;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

public final class TimeProtocolClient implements NetworkTimeSource {
	@Override
	public final Date queryTime(InetSocketAddress server, int timeout) {
		Socket socket = null;
		DataInputStream data = null;
		try {
			socket = new Socket();
			// Port 0 means the protocol default, 37.
			socket.connect(server.getPort() != 0 ? server : new InetSocketAddress(server.getAddress(), 37),
					(int) TimeUnit.SECONDS.toMillis(6));
			data = new DataInputStream(socket.getInputStream());
			// The mask keeps the 32-bit count unsigned, so values above Integer.MAX_VALUE are not
			// negative.
			long ticks = data.readInt() & 0xFFFFFFFFl;
			ticks *= 1000;
			ticks -= 2208988800l * 1000;
			return new Date(ticks);
		} catch (IOException ioe) {
		} finally {
			IOUtils.closeQuietly(socket);
			IOUtils.closeQuietly(data);
		}
		return null;
	}
}
