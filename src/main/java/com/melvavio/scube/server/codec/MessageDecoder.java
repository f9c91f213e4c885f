/*
 * Turns each received frame, expected to hold one line of UTF-8 JSON, into a ScubeMessage for the
 * next handler.
 */
package com.melvavio.scube.server.codec;

import com.alibaba.fastjson.JSON;
import com.melvavio.scube.client.model.ScubeMessage;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 解码器: LineBasedFrameDecoder切分出的一行UTF-8 JSON解码为ScubeMessage
 */
public class MessageDecoder extends MessageToMessageDecoder<ByteBuf> {

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
		// Invalid JSON throws out of decode, and nothing is added for that frame.
		out.add(JSON.parseObject(msg.toString(StandardCharsets.UTF_8), ScubeMessage.class));
	}
}
