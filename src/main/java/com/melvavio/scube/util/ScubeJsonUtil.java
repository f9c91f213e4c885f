package com.melvavio.scube.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON工具类
 */
public class ScubeJsonUtil {

	private ScubeJsonUtil() {
	}

	/**
	 * 按@ScubeParam参数名从JSON消息体中取出参数, 并转换为方法的(泛型)参数类型
	 * @param paramTypes 参数类型
	 * @param paramNames 参数名
	 * @param json 已解析的消息体, 为null时解析body
	 * @param body JSON消息体
	 * @param genericParamTypes 泛型参数类型
	 * @return 参数数组
	 */
	public static Object[] getObjectsFromJson(Class<?>[] paramTypes, String[] paramNames, JSONObject json,
			String body, Type[] genericParamTypes) {
		if (json == null) {
			json = JSON.parseObject(body);
		}
		Object[] paramObjs = new Object[paramTypes.length];
		for (int i = 0; i < paramTypes.length; i++) {
			if (json != null) {
				paramObjs[i] = json.getObject(paramNames[i], genericParamTypes[i]);
			}
		}
		return paramObjs;
	}
}
