/*
 * Kinds of service invocation, plus a parser from text.
 */
package com.melvavio.scube.server.annotation;

import com.melvavio.scube.exception.ScubeServiceException;

/**
 * 服务类型枚举
 */
public enum ServiceType {
	//http方式调用
	SCUBE,
	//MQ方式调用
	MQ;
	
	/**
	 * Trims the input and matches it case-sensitively against constant names, so " MQ " gives MQ
	 * while "mq" throws ScubeServiceException. A null input returns null.
	 */
	public static ServiceType getEnumFormString(String enu) {
		if (enu != null) {
			try {
				return Enum.valueOf(ServiceType.class, enu.trim());
			} catch (Exception e) {
				throw new ScubeServiceException("枚举项异常："+enu+"转换ServiceType异常 ");
			}
		}
		return null;
	}
}
