/*
 * Adds no state or behaviour of its own: each of its nine constructors hands its arguments
 * straight to the matching ScubeAbstractException constructor. It therefore differs from the
 * sibling Scube exception types only by its class, which lets a catch block single it out.
 */
package com.melvavio.scube.exception;

public class ScubeTimeoutException extends ScubeAbstractException {
	private static final long serialVersionUID = 1L;

	public ScubeTimeoutException() {
		super();
	}
	
	public ScubeTimeoutException(String errorMsg, String errorCode, int statusCode, Throwable cause) {
		super(errorMsg, errorCode, statusCode, cause);
	}

	public ScubeTimeoutException(String errorMsg, String errorCode) {
		super(errorMsg,errorCode);
	}
	
	public ScubeTimeoutException(String errorMsg, String errorCode, Throwable cause) {
		super(errorMsg,errorCode,cause);
	}
	
	public ScubeTimeoutException(String errorMsg, String errorCode, int statusCode) {
		super(errorMsg, errorCode, statusCode);
	}
	public ScubeTimeoutException(int statusCode) {
		super(statusCode);
	}
	public ScubeTimeoutException(String errorMsg) {
		super(errorMsg);
	}

	public ScubeTimeoutException(String errorMsg, Throwable cause) {
		super(errorMsg, cause);
	}

	public ScubeTimeoutException(Throwable cause) {
		super(cause);
	}
}
