package com.melvavio.scube.core.transport;

import com.melvavio.scube.client.model.ScubeMessage;

import io.netty.channel.SimpleChannelInboundHandler;

import java.util.concurrent.ExecutorService;

/**
 * base handler for ScubeMessage that exposes its worker thread pool
 */
public abstract class ScubeChannelHandler extends SimpleChannelInboundHandler<ScubeMessage> {
	
	/**
	 * Returned to the server, whose close() shuts it down.
	 */
	public abstract ExecutorService getThreadPool();

}
