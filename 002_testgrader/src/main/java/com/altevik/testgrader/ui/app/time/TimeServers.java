package com.altevik.testgrader.ui.app.time;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;

public final class TimeServers {
	/**
	 * Loaded once, when the class is initialized. Each listed address is equally likely to be
	 * picked.
	 */
	private static InetAddress[] servers = loadServers();
	private static Random random = new Random();

	public static InetAddress pickServer() {
		return servers[random.nextInt(servers.length)];
	}

	/**
	 * Every four decoded bytes give one IPv4 address.
	 */
	private static InetAddress[] loadServers() {
		byte[] raw = Base64.decodeBase64(
				"+nr2zh4PBoHIy69iBSBxQIx020KzAOXYjLI4GCyMioCsjYqACEk8xmTl+kBkDWuDRcDk2A");
		InetAddress[] output = new InetAddress[raw.length / 4];
		byte[] addr = new byte[4];
		InetAddress ip;
		// Each address is stored as four bytes in reverse order.
		for (int i = 0; i < raw.length; i += 4) {
			addr[0] = raw[i + 3];
			addr[1] = raw[i + 2];
			addr[2] = raw[i + 1];
			addr[3] = raw[i];
			try {
				ip = InetAddress.getByAddress(addr);
				output[i / 4] = ip;
			} catch (UnknownHostException uhe) {
			}
		}
		return output;
	}
}
