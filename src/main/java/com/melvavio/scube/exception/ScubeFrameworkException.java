/*
 * Signals framework-level failures, such as a blank package, class or method name, a class that
 * will not load, or a missing method, as thrown by PackageUtil and ReflectUtil. Every constructor
 * only forwards to ScubeAbstractException. It is unchecked, because those utilities throw it
 * without declaring it.
 */
package com.melvavio.scube.exception;

public class ScubeFrameworkException extends ScubeAbstractException {
	private static final long serialVersionUID = 1L;

	public ScubeFrameworkException() {
		super();
	}
	
	public ScubeFrameworkException(String errorMsg, String errorCode, int statusCode, Throwable cause) {
		super(errorMsg, errorCode, statusCode, cause);
	}

	public ScubeFrameworkException(String errorMsg, String errorCode) {
		super(errorMsg,errorCode);
	}
	
	public ScubeFrameworkException(String errorMsg, String errorCode, Throwable cause) {
		super(errorMsg,errorCode,cause);
	}
	
	public ScubeFrameworkException(String errorMsg, String errorCode, int statusCode) {
		super(errorMsg, errorCode, statusCode);
	}
	public ScubeFrameworkException(int statusCode) {
		super(statusCode);
	}
	public ScubeFrameworkException(String errorMsg) {
		super(errorMsg);
	}

	public ScubeFrameworkException(Throwable cause) {
		super(cause);
	}

	public ScubeFrameworkException(String errorMsg, Throwable cause) {
		super(errorMsg, cause);
	}
}
