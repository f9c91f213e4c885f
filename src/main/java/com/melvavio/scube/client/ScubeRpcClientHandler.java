/*
 * Netty client handler that keeps the parent's channel handling, and when the channel goes
 * inactive logs an error and asks its client to reconnect.
 */
package com.melvavio.scube.client;

import com.melvavio.scube.common.ScubeClientConfig;
import com.melvavio.scube.core.transport.ScubeClientHandler;

import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScubeRpcClientHandler extends ScubeClientHandler {

	private final static Logger logger = LoggerFactory.getLogger(ScubeRpcClientHandler.class);

	private ScubeRpcClient client;
	private ScubeClientConfig config;

	public ScubeRpcClientHandler(ScubeRpcClient client, ScubeClientConfig config) {
		super(client);
		this.client = client;
		this.config = config;
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		logger.error("客户端与注册中心失去连接,重新尝试连接!");
		// The parent's inactive handling runs first, and only then is a reconnect started.
		super.channelInactive(ctx);
		client.reconnect();
	}
}
