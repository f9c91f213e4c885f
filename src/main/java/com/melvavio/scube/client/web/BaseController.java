/*
 * Turns the JSON body of an HTTP request into a ScubeRequest. The body is read line by line and
 * parsed. Header fields come from queryTable.scubeHeader and the payload from
 * queryTable.scubeBody.contextData.data. The transCode header is split into service and method
 * names, and optional header values become request settings or extensions. I/O failures while
 * reading are rethrown as ScubeFrameworkException.
 */
package com.melvavio.scube.client.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvavio.scube.client.model.ScubeRequest;
import com.melvavio.scube.exception.ScubeFrameworkException;
import com.melvavio.scube.util.ContextUtil;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName: BaseController
 */
public class BaseController {
	private static final Logger logger = LoggerFactory
	        .getLogger(BaseController.class);

	/**
	 * These are the JSON key names on the path from the root object down to the payload object.
	 */
	protected static final String QUERYTABLE = "queryTable";
	protected static final String SCUBEHEADER = "scubeHeader";
	protected static final String TRANSCODE = "transCode";
	protected static final String SCUBEBODY = "scubeBody";
	protected static final String CONTEXTDATA = "contextData";
	protected static final String DATA = "data";

	protected static final String SERVICENAME = "serviceName";
	protected static final String METHODNAME = "methodName";

	/**
	 * These are the optional scubeHeader keys, and all but TIMEOUT are also used as the extension
	 * keys on the built request.
	 */
	protected static final String TIMEOUT = "timeout";
	protected static final String GROUP = "group";
	protected static final String CATEGORY = "category";
	protected static final String VERSION = "version";
	protected static final String DIRECTCONNECT = "directConnect";
	protected static final String DIRECTADDRESS = "directAddress";

	public static ScubeRequest bulidScubeRequest(HttpServletRequest request) {
		ScubeRequest scubeRequest = new ScubeRequest();
		String jsonAll = "";
		try {
			BufferedReader br = request.getReader();

			String tmp = "";
			// Lines are joined with no separator, so line breaks are dropped. Newlines between
			// JSON tokens are whitespace, so dropping them does not change how the body parses.
			while ((tmp = br.readLine()) != null) {
				jsonAll += tmp;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("jsonAll=" + jsonAll);
			}

			JSONObject obj = JSON.parseObject(jsonAll);

			JSONObject queryTableObj = obj.getJSONObject(QUERYTABLE);

			JSONObject scubeHeaderObj = queryTableObj
			        .getJSONObject(SCUBEHEADER);

			String transCode = scubeHeaderObj.getString(TRANSCODE);
			String timeout = scubeHeaderObj.getString(TIMEOUT);
			String group = scubeHeaderObj.getString(GROUP);
			String category = scubeHeaderObj.getString(CATEGORY);
			String version = scubeHeaderObj.getString(VERSION);
			String directConnect = scubeHeaderObj.getString(DIRECTCONNECT);
			String directAddress = scubeHeaderObj.getString(DIRECTADDRESS);

			JSONObject data = queryTableObj.getJSONObject(SCUBEBODY)
			        .getJSONObject(CONTEXTDATA).getJSONObject(DATA);

			// For example, "orderService/create" gives serviceName "orderService", methodName
			// "create" and serviceIdentify "orderService_create". With "a/b/c" only "a" and "b"
			// are used, and a value with no slash is rejected.
			String transCodeStr[] = transCode.split("/");
			if (transCodeStr.length < 2) {
				throw new ScubeFrameworkException("transCode: " + transCode + " is Invalid");
			}

			String serviceName = transCodeStr[0];
			String methodName = transCodeStr[1];

			scubeRequest.setMethodName(methodName);
			scubeRequest.setServiceIdentify(serviceName + "_" + methodName);
			// If category is "gray", the interface name becomes "orderService?category=gray"; if
			// category is empty, the interface name is just the service name.
			scubeRequest.setInterfaceName(StringUtils.isNotEmpty(category) ? serviceName + "?category=" + category : serviceName);

			// The timeout is set only when it parses as an integer greater than zero. Values such
			// as "0", "-5" or "abc" leave the request's timeout untouched, because parse errors
			// are caught and dropped.
			if (StringUtils.isNotEmpty(timeout)) {
				try {
					Integer t = new Integer(timeout);
					if (t > 0) {
						scubeRequest.setTimeout(t);
					}
				} catch (Exception e) {

				}
			}

			if (StringUtils.isNotEmpty(group)) {
				scubeRequest.addExtension(GROUP, group);
			}

			if (StringUtils.isNotEmpty(category)) {
				scubeRequest.addExtension(CATEGORY, category);
			}

			if (StringUtils.isNotEmpty(version)) {
				scubeRequest.addExtension(VERSION, version);
			}

			// The header value is trimmed and compared without regard to case, and any value other
			// than true or false adds no extension. directAddress is read only when directConnect
			// is true.
			if (StringUtils.isNotEmpty(directConnect)) {
				if (directConnect.trim().equalsIgnoreCase("true")) {
					scubeRequest
					        .addExtension(DIRECTCONNECT, true);
					if (StringUtils.isNotEmpty(directAddress)) {
						scubeRequest.addExtension(DIRECTADDRESS,
						        directAddress);
					}
				} else if (directConnect.trim().equalsIgnoreCase("false")) {
					scubeRequest.addExtension(DIRECTCONNECT, false);
				}
			}

			// Only the data object becomes the body; the header values travel as request fields
			// and extensions.
			scubeRequest.setBody(data.toJSONString());

			// This call runs after every field has been set, so it sees the finished request.
			ContextUtil.buildScubeRequest(scubeRequest);

		} catch (IOException e) {
			throw new ScubeFrameworkException(e.getMessage(), e);
		}

		return scubeRequest;
	}

}
