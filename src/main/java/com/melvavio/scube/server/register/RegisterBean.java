/*
 * Plain holder for one registration: the application name, the service name and its ServiceType,
 * with bean getters and setters and no checks.
 */
package com.melvavio.scube.server.register;

import com.melvavio.scube.server.annotation.ServiceType;

/**
 * 服务注册信息
 */
public class RegisterBean {

	private String application;

	private String serviceName;

	private ServiceType type;

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public ServiceType getType() {
		return type;
	}

	public void setType(ServiceType type) {
		this.type = type;
	}
}
