/*
 * Abstract Netty client that connects to one server and hands each of its four request methods to
 * a ScubeChannel built around the connected socket. open validates address and port, builds a
 * bootstrap whose channel initializer installs the line framer, the codec and the shared handler
 * and records the netty and Scube channels, then connects synchronously and starts a background
 * sweeper. Pending response futures live in responseMap, keyed by request id, filled through
 * putResponse and drained by removeResponse or by TimeoutMonitor. close tears down the handler
 * pool, socket, event loop, sweeper and map, and restart runs close then open. Handler, ip and
 * port must be set before open.
 */
package com.melvavio.scube.core.transport;

import com.melvavio.scube.common.ScubeConstant;
import com.melvavio.scube.core.rpc.Client;
import com.melvavio.scube.core.rpc.FutureListener;
import com.melvavio.scube.core.rpc.Request;
import com.melvavio.scube.core.rpc.Response;
import com.melvavio.scube.core.rpc.ScubeResponseFuture;
import com.melvavio.scube.exception.ScubeTransportException;
import com.melvavio.scube.server.codec.MessageDecoder;
import com.melvavio.scube.server.codec.MessageEncoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * netty客户端
 */
public abstract class AbstractScubeClient implements Client {

    /**
     * 日志记录器
     */
    private static final Logger logger = LoggerFactory.getLogger(AbstractScubeClient.class);

    /**
     * 客户端名称
     */
    protected String name;

    /**
     * 服务端ip
     */
    protected String serverIp;

    /**
     * 服务端端口
     */
    protected int serverPort;

    /**
     * 传输最大长度, 默认20*1024*1024
     */
    protected int transMaxSize = ScubeConstant.SIZE_TRANSPORT_FRAME;

    /**
     * 请求处理工作组
     */
    protected EventLoopGroup workerGroup;

    /**
     * 通讯引导类
     */
    protected Bootstrap bootstrap;

    /**
     * netty上通道
     */
    protected io.netty.channel.Channel nettyChannel;

    /**
     * Scube客户端网络通道封装
     */
    protected ScubeChannel scubeChannel;

    /**
     * 通道处理器
     */
    protected ScubeChannelHandler handler;

    /**
     * 连接超时时间
     */
    protected int connectTimeout;

    /**
     * 返回消息的缓存
     */
    protected ConcurrentMap<String, ScubeResponseFuture> responseMap = new ConcurrentHashMap<String, ScubeResponseFuture>();

    /**
     * 请求超时监测的计划任务
     */
    private ScheduledFuture<?> requestTimeoutScheduledFuture;

    /**
     * 请求超时监测的计划任务池
     */
    private ScheduledExecutorService requestTimeoutScheduledExecutorService;

    /**
     * 重连定时器
     */
    protected Timer reconnectTimer;

    /**
     * 打开通道, 连接服务端
     */
    @Override
    public synchronized void open() {

        // These checks run before the try block, so their exceptions reach the caller unwrapped
        // and nothing has been allocated yet.
        if (StringUtils.isBlank(serverIp)) {
            throw new ScubeTransportException("ServerIp is Blank");
        }

        // Only ports 1024 through 65535 inclusive pass; for example 80 fails while 8080 passes.
        if (serverPort < 1024 || serverPort > 65535) {
            throw new ScubeTransportException("ServerPort: " + serverPort + " is Invalid");
        }

        // A blank name falls back to the runtime subclass's simple name, which then appears in log
        // and error messages.
        if (StringUtils.isBlank(name)) {
            name = this.getClass().getSimpleName();
        }

        if (logger.isInfoEnabled()) {
            logger.info(name + " try to connect remote server: " + serverIp + ":" + serverPort);
        }

        try {
            // Each open creates a new group of THREADS_NETWORK_WORK (256) threads; restart calls
            // close first, which shuts down the previous group.
            workerGroup = new NioEventLoopGroup(ScubeConstant.THREADS_NETWORK_WORK);

            bootstrap = new Bootstrap().group(workerGroup).channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true).option(ChannelOption.SO_KEEPALIVE, true)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel socketChannel) throws Exception {
                            // Inbound bytes are split at line endings, with frames longer than
                            // transMaxSize rejected, before MessageDecoder sees them;
                            // MessageEncoder handles outbound writes, and the same handler
                            // instance is added last to every pipeline, so setHandler must be
                            // called before open.
                            socketChannel.pipeline().addLast(new LineBasedFrameDecoder(transMaxSize));
                            socketChannel.pipeline().addLast(new MessageDecoder());//自定义解码器
                            socketChannel.pipeline().addLast(new MessageEncoder());//自定义编码器
                            socketChannel.pipeline().addLast(handler);

                            // The socket is captured here, when the channel is initialized during
                            // connect, so nettyChannel and scubeChannel are non-null only after
                            // that point; the request methods, isAvailable, isClosed and the
                            // address getters depend on it.
                            nettyChannel = socketChannel;
                            scubeChannel = new ScubeChannel(AbstractScubeClient.this, nettyChannel);
                            if (logger.isInfoEnabled()) {
                                logger.info("client Channel: {}, is Active:{}", socketChannel.toString(),
                                        socketChannel.isActive());
                            }
                        }
                    });

            // sync() blocks until the connect finishes and rethrows its failure cause, which lands
            // in the catch block below; await() then returns at once because the future is already
            // done.
            ChannelFuture future = bootstrap.connect(serverIp, serverPort).sync().await();

            if (future.isSuccess()) {
                if (logger.isInfoEnabled()) {
                    logger.info(name + " connect remote server: " + serverIp + ":" + serverPort + " successfully");
                }
                //定时清理超时responseMap

                requestTimeoutScheduledExecutorService = Executors.newScheduledThreadPool(2);
                // The sweep first runs PERIOD_RESPONSE_TIMEOUT_CANCEL (300000 ms, five minutes)
                // after connecting and then five minutes after each run ends, so an expired future
                // can stay in responseMap for up to about five more minutes.
                requestTimeoutScheduledFuture = requestTimeoutScheduledExecutorService.scheduleWithFixedDelay(
                        new TimeoutMonitor("TimeoutMonitor_" + nettyChannel.toString()), ScubeConstant.PERIOD_RESPONSE_TIMEOUT_CANCEL,
                        ScubeConstant.PERIOD_RESPONSE_TIMEOUT_CANCEL, TimeUnit.MILLISECONDS);
            }

        } catch (Exception e) {
            // On any failure the partly built bootstrap is dropped and the event loop threads are
            // released before the cause is wrapped in ScubeTransportException.
            bootstrap = null;
            if (workerGroup != null) {
                workerGroup.shutdownGracefully();
            }
            throw new ScubeTransportException(name + " connect remote server: " + serverIp + ":" + serverPort + " error!", e);
        }

    }

    /**
     * 关闭
     */
    @Override
    public synchronized void close() {
        if (logger.isInfoEnabled()) {
            logger.info("close " + name);
        }
        // handler must be non-null here; its pool is stopped first with shutdownNow, which
        // interrupts running tasks, before the socket and event loop go away.
        if (handler.getThreadPool() != null && !handler.getThreadPool().isShutdown()) {
            handler.getThreadPool().shutdownNow();
        }

        // Errors closing the channel or the group are only logged, so the remaining teardown steps
        // still run.
        if (nettyChannel != null && nettyChannel.isOpen()) {
            try {
                nettyChannel.close();
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage(), e);
                }
            }
        }

        if (workerGroup != null && !workerGroup.isShutdown()) {
            try {
                workerGroup.shutdownGracefully();
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage(), e);
                }
            }
        }

        // Cancelling with true interrupts a sweep in progress, and shutting down the executor
        // means no later sweep is scheduled.
        if (requestTimeoutScheduledFuture != null && !requestTimeoutScheduledFuture.isCancelled()) {
            requestTimeoutScheduledFuture.cancel(true);
        }

        if (requestTimeoutScheduledExecutorService != null && !requestTimeoutScheduledExecutorService.isShutdown()) {
            requestTimeoutScheduledExecutorService.shutdownNow();
        }

        // Futures still waiting for a reply are removed from the map in one step.
        if (responseMap != null && responseMap.size() > 0) {
            responseMap.clear();
        }
    }

    /**
     * 重启
     */
    public void restart() {
        // A failing close is logged and ignored so open still runs; errors from open propagate to
        // the caller.
        try {
            close();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
        }
        open();
    }

    /**
     * 是否可达
     */
    @Override
    public boolean isAvailable() {
        // Requires a completed open, since workerGroup and nettyChannel are set there; isClosed
        // returns exactly the negation of this test.
        return !workerGroup.isShutdown() && nettyChannel.isActive();
    }

    /**
     * 是否关闭
     */
    @Override
    public boolean isClosed() {
        return workerGroup.isShutdown() || !nettyChannel.isActive();
    }

    /**
     * 发请同步求<br>
     * 默认超时时间:TIMEOUT_REQUEST_DEFAULT<br>
     * 
     * @param request 请求对象
     * @throws ScubeTransportException
     */
    @Override
    public Response request(Request request) throws ScubeTransportException {
        // scubeChannel is created by the channel initializer during open, so this and the other
        // request methods need open to have connected first.
        return scubeChannel.request(request);
    }

    /**
     * 发请同步求
     * 
     * @param request 请求对象
     * @param timeout 超时(毫秒)
     * @throws ScubeTransportException
     */
    @Override
    public Response request(Request request, int timeout) throws ScubeTransportException {
        return scubeChannel.request(request, timeout);
    }

    /**
     * 发请异步请求
     * 
     * @param request 请求对象
     * @param callback 回调
     * @throws ScubeTransportException
     */
    @Override
    public boolean asyncRequest(Request request, FutureListener callback) throws ScubeTransportException {
        return scubeChannel.asyncRequest(request, callback);
    }

    /**
     * 发请异步请求
     * 
     * @param request 请求对象
     * @param callback 回调
     * @param timeout 超时(毫秒)
     * @throws ScubeTransportException
     */
    @Override
    public boolean asyncRequest(Request request, FutureListener callback, int timeout) throws ScubeTransportException {
        return scubeChannel.asyncRequest(request, callback, timeout);
    }

    /**
     * 添加返回结果缓存
     */
    @Override
    public void putResponse(String id, ScubeResponseFuture future) {
        // Pending futures are keyed by request id; a put under an id already present replaces the
        // earlier future.
        responseMap.put(id, future);
    }

    /**
     * 移除返回结果缓存
     */
    @Override
    public ScubeResponseFuture removeResponse(String id) {
        // Returns null when the id is absent, for example after TimeoutMonitor has already removed
        // a timed-out future.
        return responseMap.remove(id);
    }

    /**
     * 获取重连定时器
     */
    public Timer getReconnectTimer() {
        // open, close and restart never read or stop this timer; it is only held here for callers.
        return reconnectTimer;
    }

    /**
     * 设置重连定时器
     */
    public void setReconnectTimer(Timer reconnectTimer) {
        this.reconnectTimer = reconnectTimer;
    }

    /**
     * 获取通道本地地址
     */
    @Override
    public InetSocketAddress localAddress() {
        return scubeChannel.localAddress();
    }

    /**
     * 获取通道对端地址
     */
    @Override
    public InetSocketAddress remoteAddress() {
        return scubeChannel.remoteAddress();
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getTransMaxSize() {
        return transMaxSize;
    }

    /**
     * transMaxSize is read in the channel initializer, so a change applies only to channels set up
     * by a later open.
     */
    public void setTransMaxSize(int transMaxSize) {
        this.transMaxSize = transMaxSize;
    }

    public ScubeChannelHandler getHandler() {
        return handler;
    }

    public void setHandler(ScubeChannelHandler handler) {
        this.handler = handler;
    }

    public ScubeChannel getScubeChannel() {
        return scubeChannel;
    }

    /**
     * The channel initializer overwrites this value on every open.
     */
    public void setScubeChannel(ScubeChannel scubeChannel) {
        this.scubeChannel = scubeChannel;
    }

    public ConcurrentMap<String, ScubeResponseFuture> getResponseMap() {
        return responseMap;
    }

    /**
     * TimeoutMonitor and the put and remove methods read this field on each call, so a replaced
     * map is the one used and swept from then on; entries in the old map are left behind.
     */
    public void setResponseMap(ConcurrentMap<String, ScubeResponseFuture> responseMap) {
        this.responseMap = responseMap;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public io.netty.channel.Channel getNettyChannel() {
        return nettyChannel;
    }

    /**
     * The channel initializer overwrites this value on every open.
     */
    public void setNettyChannel(io.netty.channel.Channel nettyChannel) {
        this.nettyChannel = nettyChannel;
    }

    /**
     * 请求超时监视器.
     */
    class TimeoutMonitor implements Runnable {

        /**
         * Label for log lines, built in open from the netty channel's toString.
         */
        private String name;

        public TimeoutMonitor(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            if (logger.isDebugEnabled()) {
                logger.debug(name + " clear timeout ScubeResponseFuture");
            }

            // One timestamp is taken per sweep and compared with each future's createTime plus its
            // timeout plus a 100 ms grace (TIME_SECOND / 10).
            long currentTime = System.currentTimeMillis();
            Map.Entry<String, ScubeResponseFuture> entry;
            ScubeResponseFuture future;
            for (Iterator<Map.Entry<String, ScubeResponseFuture>> it = responseMap.entrySet().iterator(); it.hasNext();) {
                entry = it.next();
                // Errors are caught per entry, so one bad future neither ends this sweep nor, by
                // escaping run, stops all later scheduled runs.
                try {
                    future = entry.getValue();
                    // Example: a future created at 1000 with timeout 30000 is removed only once
                    // currentTime exceeds 31100; at exactly 31100 it stays until the next sweep.
                    // Removing while iterating works because the default ConcurrentHashMap
                    // iterator is weakly consistent and does not throw
                    // ConcurrentModificationException.
                    if ((future.getCreateTime() + future.getTimeout() + ScubeConstant.TIME_SECOND / 10) < currentTime) {
                        removeResponse(entry.getKey());
                        // The entry is removed before cancel, so a cancel that throws still leaves
                        // it out of the map.
                        future.cancel();
                    }
                } catch (Exception e) {
                    if (logger.isErrorEnabled()) {
                        logger.error(name + " clear timeout responsefuture Error: RequestId=" + entry.getKey(), e);
                    }
                }
            }
        }
    }

}
