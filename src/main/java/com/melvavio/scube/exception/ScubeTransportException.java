/*
 * Unchecked exception for network transport failures; the address constructors append both
 * endpoints to the message.
 */
package com.melvavio.scube.exception;

import java.net.InetSocketAddress;

/**
 * 网络传输异常
 */
public class ScubeTransportException extends ScubeAbstractException {
	private static final long serialVersionUID = 1L;

	public ScubeTransportException(String errorMsg) {
		super(errorMsg);
	}

	public ScubeTransportException(String errorMsg, Throwable cause) {
		super(errorMsg, cause);
	}

	public ScubeTransportException(InetSocketAddress localAddress, InetSocketAddress remoteAddress, String errorMsg) {
		// Builds messages like "errorMsg, local: <local>, remote: <remote>", where a null address
		// prints as null.
		super(errorMsg + ", local: " + localAddress + ", remote: " + remoteAddress);
	}

	public ScubeTransportException(InetSocketAddress localAddress, InetSocketAddress remoteAddress, String errorMsg, Throwable cause) {
		super(errorMsg + ", local: " + localAddress + ", remote: " + remoteAddress, cause);
	}
}
