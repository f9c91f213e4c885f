/*
 * Carries one call: the target interface and method, a JSON body or argument array, a timeout and
 * a header. Two maps hold extra data. The header's extension map goes with the message. This
 * class's own map stays local and carries routing hints such as directConnect and directAddress,
 * which the tests set.
 */
package com.melvavio.scube.client.model;

import com.melvavio.scube.common.ScubeConstant;
import com.melvavio.scube.core.rpc.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 请求对象; 扩展信息只在调用方用于路由(直连、分组、版本、类别), 不随消息传输
 */
public class ScubeRequest implements Request {

	/**
	 * Each new request gets a fresh random UUID unless one is set explicitly.
	 */
	private String requestId = UUID.randomUUID().toString();

	private String serviceIdentify;

	private String interfaceName;

	private String methodName;

	private String paramtersDesc;

	private Object[] arguments;

	private String body;

	/**
	 * Starts from the framework default; set it before the call to change how long the caller
	 * waits.
	 */
	private int timeout = ScubeConstant.TIMEOUT_REQUEST_DEFAULT;

	private ScubeHeader header = new ScubeHeader();

	private Map<String, Object> extension = new HashMap<String, Object>();

	@Override
	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	@Override
	public void addExtension(String key, Object value) {
		// A repeated key replaces the earlier value; these entries live only in this object's map,
		// separate from the header's.
		extension.put(key, value);
	}

	@Override
	public Object getExtension(String key) {
		return extension.get(key);
	}

	@Override
	public String getServiceIdentify() {
		return serviceIdentify;
	}

	public void setServiceIdentify(String serviceIdentify) {
		this.serviceIdentify = serviceIdentify;
	}

	@Override
	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	@Override
	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	@Override
	public String getParamtersDesc() {
		return paramtersDesc;
	}

	public void setParamtersDesc(String paramtersDesc) {
		this.paramtersDesc = paramtersDesc;
	}

	@Override
	public Object[] getArguments() {
		return arguments;
	}

	public void setArguments(Object[] arguments) {
		this.arguments = arguments;
	}

	@Override
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public ScubeHeader getHeader() {
		return header;
	}

	public void setHeader(ScubeHeader header) {
		this.header = header;
	}
}
