// STAND-IN: a small working replacement for the register center (注册中心), not part of the library.
package com.melvavio.scube.server.register;

import com.alibaba.fastjson.JSON;
import com.melvavio.scube.client.enums.MessageType;
import com.melvavio.scube.client.enums.MsgType;
import com.melvavio.scube.client.enums.RegResponseCode;
import com.melvavio.scube.client.model.ScubeMessage;
import com.melvavio.scube.client.model.ScubeRequest;
import com.melvavio.scube.client.model.ScubeResponse;
import com.melvavio.scube.core.transport.AbstractScubeServer;
import com.melvavio.scube.core.transport.ScubeChannelHandler;
import com.melvavio.scube.exception.ScubeServiceException;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.SocketChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the register center (注册中心), which the library connects to but does not hold.
 * Not part of the library jar: a small working replacement for tests and the example.
 * It records each provider channel's REGISTER requests, forwards every other request to the
 * provider channel registered for its interface name, hands each answer back to the caller by
 * request id, answers a call for an unregistered service with UNKNOW_SERVICE, and unregisters a
 * provider whose channel closes.
 *
 * Start: RegisterCenter [port], listening on 127.0.0.1 (port 9000 by default).
 */
public class RegisterCenter extends AbstractScubeServer implements Registry {

	private static final Logger logger = LoggerFactory.getLogger(RegisterCenter.class);

	/**
	 * 服务名 -> 服务提供方通道
	 */
	private final Map<String, SocketChannel> providers = new ConcurrentHashMap<String, SocketChannel>();

	/**
	 * requestId -> 调用方通道
	 */
	private final Map<String, Channel> callers = new ConcurrentHashMap<String, Channel>();

	public RegisterCenter(String serverIp, int serverPort) {
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		this.handler = new RegisterCenterHandler();
	}

	@Override
	public String register(SocketChannel socketChannel, ScubeRequest request) {
		RegisterBean registerBean = JSON.parseObject(request.getBody(), RegisterBean.class);
		providers.put(registerBean.getServiceName(), socketChannel);
		logger.info("registered {} from {}", registerBean.getServiceName(), socketChannel);
		return registerBean.getServiceName();
	}

	@Override
	public void unregister(SocketChannel socketChannel) {
		providers.values().removeIf(channel -> channel == socketChannel);
		callers.values().removeIf(channel -> channel == socketChannel);
	}

	public Map<String, SocketChannel> getProviders() {
		return providers;
	}

	private static void answer(Channel channel, ScubeResponse response) {
		ScubeMessage message = new ScubeMessage();
		message.setMessageType(MessageType.RESPONSE);
		message.setBody(JSON.toJSONString(response));
		channel.writeAndFlush(message);
	}

	@ChannelHandler.Sharable
	private class RegisterCenterHandler extends ScubeChannelHandler {

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, ScubeMessage message) throws Exception {
			if (MessageType.RESPONSE == message.getMessageType()) {
				Channel caller = callers.remove(JSON.parseObject(message.getBody()).getString("requestId"));
				if (caller != null) {
					caller.writeAndFlush(message);
				}
				return;
			}
			ScubeRequest request = JSON.parseObject(message.getBody(), ScubeRequest.class);
			ScubeResponse response = new ScubeResponse();
			response.setRequestId(request.getRequestId());
			if (MsgType.REGISTER == request.getHeader().getMsgType()) {
				response.getHeader().setMsgType(MsgType.REGISTER);
				response.setValue(register((SocketChannel) ctx.channel(), request));
				response.setRegResponseCode(RegResponseCode.SUCCESS);
				answer(ctx.channel(), response);
				return;
			}
			SocketChannel provider = providers.get(request.getInterfaceName());
			if (provider == null) {
				response.setRegResponseCode(RegResponseCode.UNKNOW_SERVICE);
				response.setRegMessage(RegResponseCode.UNKNOW_SERVICE.getText());
				response.setException(new ScubeServiceException(
						RegResponseCode.UNKNOW_SERVICE.getText() + ": " + request.getInterfaceName()));
				answer(ctx.channel(), response);
				return;
			}
			callers.put(request.getRequestId(), ctx.channel());
			provider.writeAndFlush(message);
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			unregister((SocketChannel) ctx.channel());
			super.channelInactive(ctx);
		}

		@Override
		public ExecutorService getThreadPool() {
			return null;
		}
	}

	public static void main(String[] args) {
		new RegisterCenter("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 9000).open();
	}
}
