package com.melvavio.scube;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Free loopback ports for the servers the tests start.
 */
public final class Ports {

	private Ports() {
	}

	public static int free() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
