package com.melvavio.scube.client.enums;

/**
 * 消息类型
 */
public enum MsgType {
    /**
     * Ping消息
     */
    PING,
    /**
     * 一般消息
     */
    NORMAL,
    /**
     * 服务调用消息
     */
    SERVICE,
    /**
     * 服务注册消息
     */
    REGISTER,
    /**
     * 服务注销消息
     */
    UNREGISTER,
}
