/*
 * Receives messages from the registry channel, runs each one on its own thread pool, and starts
 * reconnection when the channel closes. channelRead0 wraps the context and message in a
 * ScubeServiceProcessor and hands it to the pool, which keeps processing off the Netty event loop.
 * channelInactive passes recovery to the owning ServiceHolderClient's reconnect.
 */
package com.melvavio.scube.service.client;

import com.melvavio.scube.client.model.ScubeMessage;
import com.melvavio.scube.common.ScubeConstant;
import com.melvavio.scube.common.ScubeServiceConfig;
import com.melvavio.scube.core.transport.ScubeChannelHandler;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class ServiceHolderClientHandler extends ScubeChannelHandler {

    private static final Logger logger = LoggerFactory.getLogger(ServiceHolderClientHandler.class);

    /**
     * Has to be set, through the two-argument constructor or setClient, before the channel closes,
     * because channelInactive calls reconnect on it.
     */
    private ServiceHolderClient client;

    private ScubeServiceConfig config;

    private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(ScubeConstant.SIZE_QUEUE_THREADPOOL_CLIENT);
    /**
     * Threads above the core size end after ten idle minutes. The queue is bounded, so when it is
     * full and the maximum number of threads is busy, execute throws RejectedExecutionException.
     */
    private ExecutorService pool = new ThreadPoolExecutor(ScubeConstant.SIZE_CORE_THREADPOOL_CLIENT, ScubeConstant.SIZE_MAX_THREADPOOL_CLIENT, 10, TimeUnit.MINUTES, workQueue);

    public ServiceHolderClientHandler(ScubeServiceConfig config) {
        this.config = config;
    }

    public ServiceHolderClientHandler(ServiceHolderClient client, ScubeServiceConfig config) {
        this.client = client;
        this.config = config;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, final ScubeMessage msg) throws Exception {

        final ScubeServiceProcessor processor = new ScubeServiceProcessor(ctx,msg);
        try {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Errors from processing are logged inside the task because nothing else
                        // observes the result of these Runnables.
                        processor.process();
                    } catch (Throwable t) {
                        if (logger.isErrorEnabled()) {
                            logger.error(t.getMessage(), t);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A rejected task ends up here: the message is logged and dropped, not processed.
            if(logger.isErrorEnabled()){
                logger.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        logger.error("服务方与注册中心失去连接,重新尝试连接!");
        super.channelInactive(ctx);
        // Runs after the base class's inactive handling, starting the timed retry loop on the
        // client.
        client.reconnect();
    }

    public ExecutorService getThreadPool() {
        return pool;
    }

    public ServiceHolderClient getClient() {
        return client;
    }

    public void setClient(ServiceHolderClient client) {
        this.client = client;
    }

}
