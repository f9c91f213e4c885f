/*
 * Marks business-level failures. Each constructor passes its arguments unchanged to the matching
 * ScubeAbstractException constructor. It is unchecked, since ReflectUtil throws it from a method
 * with no throws clause. ReflectUtil uses it to wrap both dispatch errors and exceptions raised
 * inside an invoked service method.
 */
package com.melvavio.scube.exception;

public class ScubeBizException extends ScubeAbstractException {
	private static final long serialVersionUID = 1L;

	public ScubeBizException() {
		super();
	}
	
	public ScubeBizException(String errorMsg, String errorCode, int statusCode, Throwable cause) {
		super(errorMsg, errorCode, statusCode, cause);
	}

	public ScubeBizException(String errorMsg, String errorCode) {
		super(errorMsg,errorCode);
	}
	
	public ScubeBizException(String errorMsg, String errorCode, Throwable cause) {
		super(errorMsg,errorCode,cause);
	}
	
	public ScubeBizException(String errorMsg, String errorCode, int statusCode) {
		super(errorMsg, errorCode, statusCode);
	}
	public ScubeBizException(int statusCode) {
		super(statusCode);
	}
	public ScubeBizException(String errorMsg) {
		super(errorMsg);
	}

	public ScubeBizException(Throwable cause) {
		super(cause);
	}

	public ScubeBizException(String errorMsg, Throwable cause) {
		super(errorMsg, cause);
	}
	
}
