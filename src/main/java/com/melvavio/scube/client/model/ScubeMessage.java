/*
 * Pairs a message type with a JSON text body; MessageEncoder writes it as one line of JSON and
 * MessageDecoder reads it back.
 */
package com.melvavio.scube.client.model;

import com.melvavio.scube.client.enums.MessageType;

/**
 * 传输消息: 消息类型与JSON消息体
 */
public class ScubeMessage {

	private MessageType messageType;

	private String body;

	public MessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
