/*
 * Asks one time server for its time within a timeout; both implementations here return null on
 * failure.
 */
package com.altevik.testgrader.ui.app.time;

import java.net.InetSocketAddress;
import java.util.Date;

public interface NetworkTimeSource {
	public Date queryTime(InetSocketAddress server, int timeout);
}
