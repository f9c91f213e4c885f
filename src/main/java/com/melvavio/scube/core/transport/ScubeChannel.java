/*
 * Sends a request over a Netty channel as a REQUEST-type ScubeMessage whose body is the request
 * serialized to JSON, and registers a ScubeResponseFuture with the endpoint under the request id
 * before writing. The blocking form waits only for the write and returns the still-pending future
 * as the Response. The async form attaches the caller's listener to that future instead. Both
 * forms need an active nettyChannel and a non-null endpoint. The constructors allow either field
 * to be left null.
 */
package com.melvavio.scube.core.transport;

import com.alibaba.fastjson.JSON;
import com.melvavio.scube.client.enums.MessageType;
import com.melvavio.scube.client.model.ScubeMessage;
import com.melvavio.scube.common.ScubeConstant;
import com.melvavio.scube.core.rpc.Channel;
import com.melvavio.scube.core.rpc.Endpoint;
import com.melvavio.scube.core.rpc.Future;
import com.melvavio.scube.core.rpc.FutureListener;
import com.melvavio.scube.core.rpc.Request;
import com.melvavio.scube.core.rpc.Response;
import com.melvavio.scube.core.rpc.ScubeResponseFuture;
import com.melvavio.scube.exception.ScubeTransportException;

import io.netty.channel.ChannelFuture;

import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pairs a Netty channel with the Endpoint that holds pending response futures keyed by request id.
 */
public class ScubeChannel implements Channel {
	private static final Logger logger = LoggerFactory.getLogger(ScubeChannel.class);
	
	/**
	 * Null after the no-arg or endpoint-only constructor. Both request methods then fail at the
	 * activity check, before the endpoint is touched.
	 */
	private io.netty.channel.Channel nettyChannel;
	/**
	 * A null endpoint makes putResponse throw NullPointerException, which the catch block turns
	 * into a ScubeTransportException.
	 */
	private Endpoint endpoint;
	
	public ScubeChannel() {
		
	}
	
	public ScubeChannel(Endpoint endpoint) {
		this.endpoint = endpoint;
	}
	
	public ScubeChannel(io.netty.channel.Channel nettyChannel) {
		this.nettyChannel = nettyChannel;
	}
	
	public ScubeChannel(Endpoint endpoint, io.netty.channel.Channel nettyChannel) {
		this.endpoint = endpoint;
		this.nettyChannel = nettyChannel;
	}

	@Override
	public Response request(Request request) throws ScubeTransportException {
		// Default timeout is 30000 ms.
		return request(request, ScubeConstant.TIMEOUT_REQUEST_DEFAULT);
	}
	
	@Override
	public Response request(Request request, int timeout) throws ScubeTransportException {
		// A null request is rejected before timeout clamping or the channel check, so its id is
		// never read.
		if(request == null) {
			throw new ScubeTransportException("Request is null");
		}
		
		// Timeout is clamped to 30000..86400000 ms (30 s to 24 h); e.g. 5000 becomes 30000.
		if(timeout < ScubeConstant.TIMEOUT_REQUEST_MIN) {
			timeout = ScubeConstant.TIMEOUT_REQUEST_MIN;
		}
		
		if(timeout > ScubeConstant.TIMEOUT_REQUEST_MAX) {
			timeout = ScubeConstant.TIMEOUT_REQUEST_MAX;
		}
		
		// Checked after clamping and before serialization, so an inactive channel creates no
		// message and registers no future.
		if(nettyChannel == null || !nettyChannel.isActive()) {
			throw new ScubeTransportException("nettyChannel no Active, maybe it not connected or is closed");
		}
		if(logger.isDebugEnabled()) {
			logger.debug("RPC 调用开始 => RequestId:[{}], channel:{}", request.getRequestId(), nettyChannel.toString());
		}
		ScubeMessage scubeMessage = new ScubeMessage();
		try {
			scubeMessage.setMessageType(MessageType.REQUEST);
			scubeMessage.setBody(JSON.toJSONString(request));
		} catch (Exception e) {
			throw new ScubeTransportException("Json serializable request Error: RequestId:[" + request.getRequestId() + "]", e);
		}
		
		// The clamped timeout goes both into the future and into the write wait below; with the
		// default, each is 30000 ms.
		ScubeResponseFuture responseFuture = new ScubeResponseFuture(request, timeout);
		try {
			final String requestId = request.getRequestId();
			// Registered before writing so a fast reply can find its future.
			endpoint.putResponse(requestId, responseFuture);
			ChannelFuture writeFuture = nettyChannel.writeAndFlush(scubeMessage);
			// Waits only for the write to finish, not for the reply; the returned future completes
			// later.
			boolean result = writeFuture.awaitUninterruptibly(timeout);
			// result is false when the write did not finish within timeout ms. isSuccess then
			// separates a finished but failed write.
			if(result && writeFuture.isSuccess()) {
				responseFuture.addListener(new FutureListener() {
					@Override
					public void onComplete(Future future) {
						if(logger.isDebugEnabled()) {
			    			logger.debug("RPC 调用结束 => RequestId:[{}], channel:{}", requestId, nettyChannel.toString());
			    		}	
					}
				});
				// The returned object is the registered future itself, which the reply handler
				// completes later when it looks the future up by request id.
				return responseFuture;
			}
			// On write failure or timeout, the registration is withdrawn so no stale future stays
			// in the endpoint.
			writeFuture.cancel(true);
			// Null when nothing is registered under the id, so cancel is guarded.
			responseFuture = endpoint.removeResponse(request.getRequestId());
			if(responseFuture != null){
				responseFuture.cancel();
			}
			if(writeFuture.cause() != null) {
				throw new ScubeTransportException(localAddress(), remoteAddress(), "ScubeChannel send request Error", writeFuture.cause());
			}
			throw new ScubeTransportException(localAddress(), remoteAddress(), "ScubeChannel send request Timeout");
		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
			throw new ScubeTransportException(localAddress(), remoteAddress(), "ScubeChannel send request Error", e);
		}
	}

	@Override
	public boolean asyncRequest(Request request, FutureListener callback) throws ScubeTransportException {
		// Default async timeout is 86400000 ms (24 h).
		return asyncRequest(request, callback, ScubeConstant.TIMEOUT_REQUEST_ASYNC);
	}

	@Override
	public boolean asyncRequest(Request request, FutureListener callback, int timeout) throws ScubeTransportException {
		if(request == null) {
			throw new ScubeTransportException("Request is null");
		}
		// The callback is the only way the result reaches the caller, because this method returns
		// only whether the write succeeded.
		if(callback == null) {
			throw new ScubeTransportException("FutureListener is null");
		}
		
		// Only the lower bound is clamped here; there is no upper cap.
		if(timeout < ScubeConstant.TIMEOUT_REQUEST_MIN) {
			timeout = ScubeConstant.TIMEOUT_REQUEST_MIN;
		}
		
		if(nettyChannel == null || !nettyChannel.isActive()) {
			throw new ScubeTransportException("nettyChannel no Active, maybe it not connected or is closed");
		}
		if(logger.isDebugEnabled()) {
			logger.debug("RPC 调用开始 => RequestId:[{}], channel:{}", request.getRequestId(), nettyChannel.toString());
		}
		ScubeMessage scubeMessage = new ScubeMessage();
		try {
			scubeMessage.setMessageType(MessageType.REQUEST);
			scubeMessage.setBody(JSON.toJSONString(request));
		} catch (Exception e) {
			throw new ScubeTransportException("Json serializable request Error: RequestId:[" + request.getRequestId() + "]", e);
		}
		
		// Because only the lower bound was applied, a timeout above the synchronous maximum
		// reaches the future unchanged.
		ScubeResponseFuture responseFuture = new ScubeResponseFuture(request, timeout);
		try {
			endpoint.putResponse(request.getRequestId(), responseFuture);
			// Waits for the write with no time limit.
			ChannelFuture writeFuture = nettyChannel.writeAndFlush(scubeMessage).awaitUninterruptibly();
			if(writeFuture.isSuccess()) {
				// The callback is attached only after a successful write. On any other path it is
				// never registered or called.
				responseFuture.addListener(callback);
				return true;
			}
			responseFuture = endpoint.removeResponse(request.getRequestId());
			if(responseFuture != null){
				responseFuture.cancel();
			}
			if(writeFuture.cause() != null) {
				throw new ScubeTransportException(localAddress(), remoteAddress(), "ScubeChannel send request Error", writeFuture.cause());
			}
			// Reached when the write did not succeed and no cause is set.
			return false;
		} catch (Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
			throw new ScubeTransportException(localAddress(), remoteAddress(), "ScubeChannel send request Error", e);
		}
	}

	/**
	 * Assumes nettyChannel is non-null.
	 */
	@Override
	public InetSocketAddress localAddress() {
		// Also used to build exception messages in the request methods, where nettyChannel has
		// already passed the null check.
		return (InetSocketAddress) nettyChannel.localAddress();
	}

	@Override
	public InetSocketAddress remoteAddress() {
		return (InetSocketAddress) nettyChannel.remoteAddress();
	}
}
