package com.altevik.testgrader.ui.app.time;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;

import com.google.common.net.HostAndPort;

public final class TimeServers {
	/**
	 * Loaded once, when the class is initialized. Each listed address is equally likely to be
	 * picked. Port 0 stands for the port of the protocol asked.
	 */
	private static InetSocketAddress[] servers = System.getenv("GYT_TIME_SERVERS") != null
			? loadServers(System.getenv("GYT_TIME_SERVERS")) : loadServers();
	private static Random random = new Random();

	public static InetSocketAddress pickServer() {
		return servers[random.nextInt(servers.length)];
	}

	/**
	 * The setting GYT_TIME_SERVERS, a comma list of host or host:port, replaces the built-in list
	 * when it is set.
	 */
	private static InetSocketAddress[] loadServers(String setting) {
		String[] entries = setting.split(",");
		InetSocketAddress[] output = new InetSocketAddress[entries.length];
		for (int i = 0; i < output.length; i++) {
			HostAndPort server = HostAndPort.fromString(entries[i].trim());
			output[i] = new InetSocketAddress(server.getHost(), server.getPortOrDefault(0));
		}
		return output;
	}

	/**
	 * Every four decoded bytes give one IPv4 address.
	 */
	private static InetSocketAddress[] loadServers() {
		byte[] raw = Base64.decodeBase64(
				"+nr2zh4PBoHIy69iBSBxQIx020KzAOXYjLI4GCyMioCsjYqACEk8xmTl+kBkDWuDRcDk2A");
		InetSocketAddress[] output = new InetSocketAddress[raw.length / 4];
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
				output[i / 4] = new InetSocketAddress(ip, 0);
			} catch (UnknownHostException uhe) {
			}
		}
		return output;
	}
}
