/*
 * Holds a message type and a mutable map of extension values that travel with the message.
 */
package com.melvavio.scube.client.model;

import com.melvavio.scube.client.enums.MsgType;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求、应答的消息头: 消息类型与随消息传输的扩展信息(上下文)
 */
public class ScubeHeader {

	private MsgType msgType;

	private Map<String, Object> extension = new HashMap<String, Object>();

	public MsgType getMsgType() {
		return msgType;
	}

	public void setMsgType(MsgType msgType) {
		this.msgType = msgType;
	}

	public void addExtension(String key, Object value) {
		// A repeated key replaces the earlier value.
		extension.put(key, value);
	}

	public Map<String, Object> getExtension() {
		// Returns the live map, so changes made through it show up in the header.
		return extension;
	}

	/**
	 * Replaces the whole map; a null here makes later addExtension calls throw.
	 */
	public void setExtension(Map<String, Object> extension) {
		this.extension = extension;
	}
}
