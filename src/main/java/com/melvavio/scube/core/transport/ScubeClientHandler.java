/*
 * Completes client-side response futures from incoming messages. Each decoded message is handed to
 * a bounded thread pool, so the Netty I/O thread does no JSON work. There the body is parsed as a
 * response, matched by request id to a pending future in the owning client's response map, and
 * completed as a success or a failure. One instance is shared across channels, so they all use the
 * same pool.
 */
package com.melvavio.scube.core.transport;

import com.alibaba.fastjson.JSON;
import com.melvavio.scube.client.model.ScubeMessage;
import com.melvavio.scube.client.model.ScubeResponse;
import com.melvavio.scube.common.ScubeConstant;
import com.melvavio.scube.core.rpc.ScubeResponseFuture;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使用线程池处理服务
 */
@ChannelHandler.Sharable
public class ScubeClientHandler extends ScubeChannelHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(ScubeClientHandler.class);
	/**
	 * Supplies the responseMap of pending futures; it is only set by the one-argument constructor.
	 */
	private AbstractScubeClient client;
	private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(ScubeConstant.SIZE_QUEUE_THREADPOOL_CLIENT);
	/**
	 * Threads beyond the core count are dropped after 10 idle minutes. Once the bounded queue is
	 * full and the maximum thread count is reached, execute() throws RejectedExecutionException.
	 */
	private ExecutorService pool = new ThreadPoolExecutor(ScubeConstant.SIZE_CORE_THREADPOOL_CLIENT, ScubeConstant.SIZE_MAX_THREADPOOL_CLIENT, 10, TimeUnit.MINUTES, workQueue);
	
	public ScubeClientHandler() {
		
	}
	
	public ScubeClientHandler(AbstractScubeClient client) {
		this.client = client;
	}

    @Override
    protected void channelRead0(final ChannelHandlerContext ctx, final ScubeMessage scubeMessage) throws Exception {
        try {
        	// A rejected task is caught below and only logged, so that response is dropped and its
        	// future never completes from here.
        	pool.execute(new Runnable() {
				@Override
				public void run() {
					ScubeResponse response = null;
	                try {
	                	response = JSON.parseObject(scubeMessage.getBody(), ScubeResponse.class);
					} catch (Exception e) {
						if(logger.isErrorEnabled()) {
		                    logger.error("Json parse ScubeMessage to ScubeResponse Error", e);
		                }
						return;
					}
	                // remove() rather than get() means a future is completed at most once; a
	                // second response with the same id finds nothing and is logged as a warning.
	                ScubeResponseFuture responseFuture = client.responseMap.remove(response.getRequestId());
	                if(responseFuture == null){
	            		if(logger.isWarnEnabled()) {
	                    	logger.warn("ScubeResponseFuture not exist, RequestId: [{}]", response.getRequestId());
	            		}
	                    return;
	                }
	                responseFuture.setRegResponseCode(response.getRegResponseCode());
	                responseFuture.setRegMessage(response.getRegMessage());
	                // A non-null exception field alone chooses failure; the registration code and
	                // message are copied onto the future in both cases.
	                if(response.getException() != null){
	                    responseFuture.onFailure(response);
	                } else{
	                    responseFuture.onSuccess(response);
	                }
				}
			});
        } catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
    }
    
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Passes the exception on to the next handler without closing the channel.
        ctx.fireExceptionCaught(cause);
    }

	@Override
	public ExecutorService getThreadPool() {
		return pool;
	}
}
