/*
 * Checked exception, deprecated like its parent, whose eight constructors delegate unchanged to
 * ScubeException. Its message is therefore built by ScubeException.toMsg from the code and msg.
 * getCode reads the code back out of that message text.
 */
package com.melvavio.scube.http.exception;

@Deprecated
public class ScubeCoreException extends ScubeException {

	public ScubeCoreException(String code, Object[] args, String msg, Throwable error) {
		super(code, args, msg, error);
	}

	public ScubeCoreException(String code, Object[] args, String msg) {
		super(code, args, msg);
	}
	
	public ScubeCoreException(String code, Object[] args, Throwable error) {
		super(code, args, error);
	} 

	public ScubeCoreException(String code, Object[] args) {
		super(code, args);
	}
	
	public ScubeCoreException(String code, String msg, Throwable error) {
		super(code, msg, error);
	}
	
	public ScubeCoreException(String code, String msg) {
		super(code, msg);
	}

	public ScubeCoreException(String code, Throwable error) {
		super(code, error);
	}

	public ScubeCoreException(String code) {
		super(code);
	}
}
