package com.melvavio.scube.server.register;

import com.melvavio.scube.client.model.ScubeRequest;

import io.netty.channel.socket.SocketChannel;

/**
 * Registration is tied to a Netty socket channel. Unregistering takes only the channel, so one
 * channel identifies its services.
 */
public interface Registry {
	
	/**
	 * 注册服务
	 * @param socketChannel
	 * @param request
	 * @throws Exception
	 */
	public String register(SocketChannel socketChannel, ScubeRequest request)throws Exception;
	
	/**
	 * 注销服务
	 * @throws Exception
	 */
	public void unregister(SocketChannel socketChannel) throws Exception;
	
}
