/*
 * Receives each inbound ScubeMessage on a Netty channel and hands its handling to a
 * ScubeServiceProcessor that runs on this handler's own bounded thread pool, so the processing
 * happens off the calling I/O thread. Being Sharable, one instance may sit in many pipelines, and
 * all of them then share the same pool and queue. Failures while submitting or processing are only
 * logged, and channel exceptions are passed on down the pipeline.
 */
package com.melvavio.scube.server.impl;

import com.melvavio.scube.client.model.ScubeMessage;
import com.melvavio.scube.common.ScubeConstant;
import com.melvavio.scube.core.transport.ScubeChannelHandler;
import com.melvavio.scube.service.client.ScubeServiceProcessor;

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
 * RPC服务提供者处理器 描述 : 服务提供者引用该类
 */
@ChannelHandler.Sharable
public class ProviderHandler extends ScubeChannelHandler {

    /**
     * 日志对象
     */
    private static final Logger logger = LoggerFactory.getLogger(ProviderHandler.class);

    /**
     * Set only by the one-argument constructor.
     */
    private ProviderServer providerServer;

    /**
     * Bounded queue: threads beyond the core count are started only once it is full, and when it
     * is full with all maximum threads busy the executor's default policy rejects the task.
     */
    private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(ScubeConstant.SIZE_QUEUE_THREADPOOL_SERVER);

    /**
     * Threads above the core size retire after ten idle minutes.
     */
    private ExecutorService pool = new ThreadPoolExecutor(ScubeConstant.SIZE_CORE_THREADPOOL_SERVER, ScubeConstant.SIZE_MAX_THREADPOOL_SERVER, 10, TimeUnit.MINUTES, workQueue);

    public ProviderHandler() {

    }

    public ProviderHandler(ProviderServer providerServer) {
        this.providerServer = providerServer;
    }


    @Override
    protected void channelRead0(final ChannelHandlerContext ctx, final ScubeMessage msg)
            throws Exception {

        // Built on the I/O thread so the task captures this exact context and message.
        final ScubeServiceProcessor processor = new ScubeServiceProcessor(ctx, msg);
        try {
            // A rejected submission lands in the catch below and is only logged, so that message
            // gets no reply.
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Every Throwable is caught so it is logged here rather than ending the
                        // task silently.
                        processor.process();
                    } catch (Throwable t) {
                        if (logger.isErrorEnabled()) {
                            logger.error(t.getMessage(), t);
                        }
                    }
                }

            });
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
            throws Exception {
        ctx.fireExceptionCaught(cause);
    }

    /**
     * Returns the same executor that channelRead0 submits to.
     */
    public ExecutorService getThreadPool() {
        return pool;
    }

}
