/*
 * Reports problems with how a service is declared or found, such as an unknown ServiceType name, a
 * parameter lacking @ScubeParam, or a null service implementation. Each constructor delegates its
 * arguments unchanged to ScubeAbstractException. It is unchecked, since ServiceType and
 * ReflectUtil throw it from methods without a throws clause.
 */
package com.melvavio.scube.exception;

public class ScubeServiceException extends ScubeAbstractException {

	private static final long serialVersionUID = 1L;

	/**
	 * 默认构造函数
	 */
	public ScubeServiceException() {
		super();
	}
	
	public ScubeServiceException(String errorMsg, String errorCode, int statusCode, Throwable cause) {
		super(errorMsg, errorCode, statusCode, cause);
	}

	public ScubeServiceException(String errorMsg, String errorCode) {
		super(errorMsg,errorCode);
	}
	
	public ScubeServiceException(String errorMsg, String errorCode, Throwable cause) {
		super(errorMsg,errorCode,cause);
	}
	
	public ScubeServiceException(String errorMsg, String errorCode, int statusCode) {
		super(errorMsg, errorCode, statusCode);
	}
	public ScubeServiceException(int statusCode) {
		super(statusCode);
	}
	public ScubeServiceException(String errorMsg) {
		super(errorMsg);
	}

	public ScubeServiceException(Throwable cause) {
		super(cause);
	}

	public ScubeServiceException(String errorMsg, Throwable cause) {
		super(errorMsg, cause);
	}
}
