package com.melvavio.scube.server.annotation;

/**
 * MQ类型枚举
 */
public enum MQType {
	//ActiveMQ
	ActiveMQ,
	
	//其他的扩展
	RabbitMQ
}
