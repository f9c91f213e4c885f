/*
 * Writes each outgoing ScubeMessage as compact UTF-8 JSON followed by a newline.
 */
package com.melvavio.scube.server.codec;

import com.alibaba.fastjson.JSON;
import com.melvavio.scube.client.model.ScubeMessage;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.charset.StandardCharsets;

/**
 * 编码器: 一个ScubeMessage编码为一行UTF-8 JSON
 */
public class MessageEncoder extends MessageToByteEncoder<ScubeMessage> {

	@Override
	protected void encode(ChannelHandlerContext ctx, ScubeMessage msg, ByteBuf out) throws Exception {
		out.writeCharSequence(JSON.toJSONString(msg), StandardCharsets.UTF_8);
		// The newline ends the frame so a line-based decoder on the far side can split messages.
		// JSON escapes newlines inside strings, so none appear within the text.
		out.writeByte('\n');
	}
}
