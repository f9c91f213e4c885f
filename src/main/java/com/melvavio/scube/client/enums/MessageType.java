package com.melvavio.scube.client.enums;

/**
 * 消息类型
 */
public enum MessageType {
    /**
     * 请求消息
     */
    REQUEST,
    /**
     * 应答消息
     */
    RESPONSE
}
