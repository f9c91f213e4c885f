/*
 * Unchecked base for the framework's exceptions, carrying an optional error code, status code and
 * register response code alongside the message and cause. A constructor that leaves a field out
 * keeps its default: null for the codes, 0 for the status.
 */
package com.melvavio.scube.exception;

import com.melvavio.scube.client.enums.RegResponseCode;

/**
 * scube异常基类
 */
public abstract class ScubeAbstractException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	protected String errorCode;

	protected int statusCode;

	/**
	 * No constructor here sets this; it stays null unless a subclass assigns it.
	 */
	protected RegResponseCode regResponseCode;

	public ScubeAbstractException() {
		super();
	}

	public ScubeAbstractException(String errorMsg, String errorCode, int statusCode, Throwable cause) {
		super(errorMsg, cause);
		this.errorCode = errorCode;
		this.statusCode = statusCode;
	}

	public ScubeAbstractException(String errorMsg, String errorCode) {
		super(errorMsg);
		this.errorCode = errorCode;
	}

	public ScubeAbstractException(String errorMsg, String errorCode, Throwable cause) {
		super(errorMsg, cause);
		this.errorCode = errorCode;
	}

	public ScubeAbstractException(String errorMsg, String errorCode, int statusCode) {
		super(errorMsg);
		this.errorCode = errorCode;
		this.statusCode = statusCode;
	}

	public ScubeAbstractException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	public ScubeAbstractException(String errorMsg) {
		super(errorMsg);
	}

	public ScubeAbstractException(Throwable cause) {
		super(cause);
	}

	public ScubeAbstractException(String errorMsg, Throwable cause) {
		super(errorMsg, cause);
	}

	public RegResponseCode getRegResponseCode() {
		return regResponseCode;
	}
}
