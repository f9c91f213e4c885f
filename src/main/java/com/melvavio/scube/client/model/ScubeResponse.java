/*
 * Holds the outcome of one call: a value or an exception, with the request id, processing time and
 * timeout. It also carries a register code and message for failures reported by the register side.
 * Its extensions live in the header map, so they travel with the header rather than in a separate
 * field.
 */
package com.melvavio.scube.client.model;

import com.melvavio.scube.client.enums.RegResponseCode;
import com.melvavio.scube.core.rpc.Response;

/**
 * 应答对象; 扩展信息存放在消息头中
 */
public class ScubeResponse implements Response {

	private String requestId;

	private Object value;

	private Throwable exception;

	private long processTime;

	private int timeout;

	private RegResponseCode regResponseCode;

	private String regMessage;

	private ScubeHeader header = new ScubeHeader();

	public ScubeResponse() {
	}

	/**
	 * 等待future的应答(超时抛出ScubeTimeoutException)并取其结果
	 */
	public ScubeResponse(Response future) {
		// Reads the value first: for a ScubeResponseFuture this waits for the answer or throws
		// ScubeTimeoutException, so the exception and process time read next are final. The
		// register code and message are not copied and stay null.
		this.value = future.getValue();
		this.requestId = future.getRequestId();
		this.exception = future.getException();
		this.processTime = future.getProcessTime();
		this.timeout = future.getTimeout();
	}

	@Override
	public void addExtension(String key, Object value) {
		// Written into the header's map, so getExtension below reads the same entries.
		header.addExtension(key, value);
	}

	@Override
	public Object getExtension(String key) {
		return header.getExtension().get(key);
	}

	@Override
	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	@Override
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	@Override
	public long getProcessTime() {
		return processTime;
	}

	@Override
	public void setProcessTime(long processTime) {
		this.processTime = processTime;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public RegResponseCode getRegResponseCode() {
		return regResponseCode;
	}

	public void setRegResponseCode(RegResponseCode regResponseCode) {
		this.regResponseCode = regResponseCode;
	}

	public String getRegMessage() {
		return regMessage;
	}

	public void setRegMessage(String regMessage) {
		this.regMessage = regMessage;
	}

	public ScubeHeader getHeader() {
		return header;
	}

	public void setHeader(ScubeHeader header) {
		this.header = header;
	}
}
