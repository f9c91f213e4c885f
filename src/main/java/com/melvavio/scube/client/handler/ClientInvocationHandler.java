/*
 * Dynamic proxy handler that turns each call on a proxied interface into a ScubeRequest: arguments
 * marked @ScubeParam become a JSON body, and the proxy's timeout, category, version, group and
 * direct-connection settings are copied in. The request goes through the caller held by
 * ScubeClientCallerFactory. For the "async" request type the listener-based call's result is
 * returned as is. Otherwise a returned exception is rethrown and a value is parsed from JSON into
 * the method's generic return type.
 */
package com.melvavio.scube.client.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvavio.scube.client.ScubeClientCaller;
import com.melvavio.scube.client.ScubeClientCallerFactory;
import com.melvavio.scube.client.ScubeClientProxy;
import com.melvavio.scube.client.model.ScubeRequest;
import com.melvavio.scube.client.model.ScubeResponse;
import com.melvavio.scube.exception.ScubeFrameworkException;
import com.melvavio.scube.server.annotation.ScubeParam;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientInvocationHandler implements InvocationHandler {

	private final static Logger logger = LoggerFactory
			.getLogger(ClientInvocationHandler.class);

	private ScubeClientProxy scubeClientProxy;
	private ScubeClientCaller scubeClientCaller;

	public ClientInvocationHandler(ScubeClientProxy scubeClientProxy) {
		this.scubeClientProxy = scubeClientProxy;
		if (scubeClientProxy.getConfig() == null) {
			throw new ScubeFrameworkException(
					"ScubeClientProxy ScubeClientConfig is null");
		}
		// The factory is set up here so that the get() call in invoke finds a caller.
		ScubeClientCallerFactory.create(scubeClientProxy.getConfig());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {

		ScubeRequest request = new ScubeRequest();
		request.setInterfaceName(scubeClientProxy.getTargetClass());
		request.setMethodName(method.getName());
		request.setBody(getJsonFromArgs(
				scubeClientProxy.getTargetClass(), method, args));
		if (scubeClientProxy.getTimeout() > 0) {
			request.setTimeout(scubeClientProxy.getTimeout());
		} else {
			// A proxy timeout of zero or less falls back to the configured request timeout.
			request.setTimeout(scubeClientProxy.getConfig().getRequestTimeout());
		}
		if (StringUtils.isNotEmpty(scubeClientProxy.getCategory())) {
			request.addExtension("category", scubeClientProxy.getCategory());
			// The category also becomes part of the interface name, e.g. target "a.b.Foo" and
			// category "blue" give "a.b.Foo?category=blue".
			String url = scubeClientProxy.getTargetClass() + "?" + "category"
					+ "=" + scubeClientProxy.getCategory();
			request.setInterfaceName(url);
		}
		if (StringUtils.isNotEmpty(scubeClientProxy.getVersion())) {
			request.addExtension("version", scubeClientProxy.getVersion());
		}
		if (StringUtils.isNotEmpty(scubeClientProxy.getGroup())) {
			request.addExtension("group", scubeClientProxy.getGroup());
		}
		if (scubeClientProxy.isDirectConnect()) {
			request.addExtension("directConnect", true);
			request.addExtension("directAddress",
					scubeClientProxy.getDirectAddress());

		} else {
			request.addExtension("directConnect", false);
		}

		scubeClientCaller = ScubeClientCallerFactory.get();

		if (StringUtils.isNotBlank(scubeClientProxy.getRequestType())
				&& scubeClientProxy.getRequestType().equalsIgnoreCase(
						"async")) {
			return scubeClientCaller.call(request,
					scubeClientProxy.getListener());
		} else {
			ScubeResponse response = scubeClientCaller.call(request);
			if (response != null) {
				if (response.getException() != null) {
					// An exception carried in the response is thrown to whoever called the proxy
					// method.
					throw response.getException();
				}
				if (response.getValue() == null) {
					return null;
				} else {
					return tranJson2RtnObj(response.getValue().toString(),
							method);
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * scube 内部约定客户端和服务器直接传参方式必传@ScubeParam。
	 */
	public String getJsonFromArgs(String targetClass,
			Method method, Object[] args) {
		JSONObject json = new JSONObject();

		// i tracks the parameter position, so args[i] is the argument whose annotations are being
		// read; parameters without @ScubeParam are left out of the body.
		int i = 0;
		for (Annotation[] parameterAnnotations : method
				.getParameterAnnotations()) {
			for (Annotation annotation : parameterAnnotations) {
				if (annotation.annotationType().equals(ScubeParam.class)) {
					ScubeParam sp = (ScubeParam) annotation;
					// The annotation value is the JSON key, e.g. @ScubeParam("id") with argument 5
					// gives {"id":5}.
					json.put(sp.value(), JSON.toJSON(args[i]));
				}
			}
			i++;
		}
		return json.toJSONString();
	}

	public Object tranJson2RtnObj(String rtnJson, Method invokeMethod) {
		Object rtnObj = null;
		// 返回值为空
		if (StringUtils.isBlank(rtnJson)) {
			rtnObj = null;
		} else {
			Class clazz = invokeMethod.getReturnType();
			Type rtnType = invokeMethod.getGenericReturnType();
			// Array return types are parsed with the generic type, like collections.
			if (clazz.isArray()) {
				rtnObj = JSON.parseObject(rtnJson, rtnType);
			} else if (Collection.class.isAssignableFrom(clazz)
					|| Map.class.isAssignableFrom(clazz)) {
				rtnObj = JSON.parseObject(rtnJson, rtnType);
			} else {
				// Values starting with { or [ are already JSON and are parsed directly into the
				// generic return type.
				if (rtnJson.indexOf("{") == 0 || rtnJson.indexOf("[") == 0) {
					rtnObj = JSON.parseObject(rtnJson, rtnType);
				} else {
					// Any other value is wrapped in quotes and read as a JSON string, e.g. hello
					// becomes "hello" before conversion to the return type.
					rtnObj = JSON.parseObject("\"" + rtnJson + "\"", rtnType);
				}
			}
		}
		return rtnObj;
	}
}
