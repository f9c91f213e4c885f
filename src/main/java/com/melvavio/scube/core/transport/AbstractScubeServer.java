/*
 * Runs a Netty TCP server on the configured port and hands each decoded message on accepted
 * connections to the handler a subclass supplies. open() checks the port, creates the accept and
 * I/O thread groups, and gives each new connection a pipeline that splits input on line breaks,
 * decodes it into messages, encodes replies and ends in the shared handler. Each open connection
 * is tracked in a list until it closes. close() stops the handler's thread pool, closes the
 * tracked channels and shuts both groups down. The client-style request methods are not supported
 * here: they throw or return nothing.
 */
package com.melvavio.scube.core.transport;

import com.melvavio.scube.common.ScubeConstant;
import com.melvavio.scube.core.rpc.FutureListener;
import com.melvavio.scube.core.rpc.Request;
import com.melvavio.scube.core.rpc.Response;
import com.melvavio.scube.core.rpc.ScubeResponseFuture;
import com.melvavio.scube.core.rpc.Server;
import com.melvavio.scube.exception.ScubeTransportException;
import com.melvavio.scube.server.codec.MessageDecoder;
import com.melvavio.scube.server.codec.MessageEncoder;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * abstract service engine implements framework, and expose some methods to sub-class
 */
public abstract class AbstractScubeServer implements Server {
	
	private static final Logger logger = LoggerFactory.getLogger(AbstractScubeServer.class);
	
	protected String name;
    protected String serverIp;
    protected int serverPort;
    /**
     * Maximum frame length given to LineBasedFrameDecoder; a line longer than this without a line
     * break is rejected by the decoder instead of being buffered.
     */
    protected int transMaxSize = ScubeConstant.SIZE_TRANSPORT_FRAME;
    /**
     * Accepts incoming connections, while workerGroup runs I/O on them; each call to open()
     * creates both groups anew.
     */
    protected EventLoopGroup bossGroup;
	protected EventLoopGroup workerGroup;
	protected ServerBootstrap serverBootstrap;
	protected ScubeChannelHandler handler;
	/**
	 * Copy-on-write, so close() and the close listeners can change it while callers iterate the
	 * collection from getChannels().
	 */
	protected List<Channel> channels = new CopyOnWriteArrayList<Channel>();

	@Override
	public synchronized void open() {
		// reject ports outside 1024..65535
        if(serverPort < 1024 || serverPort > 65535) {
            throw new ScubeTransportException("ServerPort: " + serverPort + " is Invalid");
        }

        // Falls back to the runtime class's simple name, so each subclass logs under its own name.
        if(StringUtils.isBlank(name)) {
            name = this.getClass().getSimpleName();
        }

        if(logger.isInfoEnabled()) {
            logger.info(name + " try to bind port: " + serverPort);
        }

        try {
        	bossGroup = new NioEventLoopGroup(ScubeConstant.THREADS_NETWORK_IO);
    		workerGroup = new NioEventLoopGroup(ScubeConstant.THREADS_NETWORK_WORK);
    		serverBootstrap = new ServerBootstrap().group(bossGroup, workerGroup)  
 				   .channel(NioServerSocketChannel.class)  
 				   .option(ChannelOption.SO_BACKLOG, 128)  
 				   .option(ChannelOption.TCP_NODELAY, true)
 	               .childOption(ChannelOption.SO_KEEPALIVE, true)
 	               .childHandler(new ChannelInitializer<SocketChannel>() {  
 	                   @Override
 	                   protected void initChannel(SocketChannel socketChannel) throws Exception {  
	                	   // The order matters: inbound bytes are cut at line breaks, then decoded
	                	   // into messages, and the handler is last so it only sees decoded
	                	   // messages. The same handler instance goes into every pipeline, so it
	                	   // must be set before open() and be usable on many channels at once.
	                	   socketChannel.pipeline().addLast(new LineBasedFrameDecoder(transMaxSize));
	                	   socketChannel.pipeline().addLast(new MessageDecoder());
	                	   socketChannel.pipeline().addLast(new MessageEncoder());
	                	   socketChannel.pipeline().addLast(handler);
	                	   // Added at init time, before the channel is active, and removed when it
	                	   // closes.
	                	   channels.add(socketChannel);
	                	   // The close listener keeps the list limited to connections that have
	                	   // not closed yet.
	                	   socketChannel.closeFuture().addListener(f -> channels.remove(socketChannel));
	                	   if(logger.isInfoEnabled()) {
	                		   logger.info("server Channel:{} is Active:{}", socketChannel.toString(), socketChannel.isActive());
	                		   logger.info("server channels size: " + channels.size());
		   		            }
	                   }  
	               });
 	        ChannelFuture future;
	        // With no IP configured, bind(port) listens on the wildcard address, meaning all local
	        // interfaces.
	        if(StringUtils.isBlank(serverIp)) {
	        	// sync() rethrows a failed bind, which reaches the catch block below; await() then
	        	// returns at once.
	        	future = serverBootstrap.bind(serverPort).sync().await();
	        } else {
	        	future = serverBootstrap.bind(serverIp, serverPort).sync().await();
	        }
	        // A failed bind has already thrown in sync(), so this check only decides whether to
	        // log.
	        if(future.isSuccess()) {
	            if(logger.isInfoEnabled()) {
	                logger.info(name + " bind port successfully, address: " + serverIp + ":" + serverPort);
	            }
	        }
        } catch (Exception e) {
        	// The bootstrap is cleared and the groups created above are shut down.
        	serverBootstrap = null;
        	if(bossGroup != null) {
        		bossGroup.shutdownGracefully();
        	}
        	if(workerGroup != null) {
        		workerGroup.shutdownGracefully();
        	}
        	// The original cause is kept inside the transport exception.
        	throw new ScubeTransportException(name + " bind port error, address: " + serverIp + ":" + serverPort, e);
    	}
	}

	@Override
	public synchronized void close() {
		if(logger.isInfoEnabled()) {
            logger.info("close " + name);
        }
		// shutdownNow interrupts running tasks and drops queued ones, so responses still waiting
		// in the pool are not processed.
		if(handler.getThreadPool() != null && !handler.getThreadPool().isShutdown()) {
			handler.getThreadPool().shutdownNow();
		}
		
		if(channels != null && channels.size() > 0) {
			// iterate over a copy so removing from the list is safe
			for(Channel channel : new ArrayList<Channel>(channels)) {
				if(channel != null) {
					try {
						channel.close();
						// The close listener would also remove the channel; removing one that is
						// already gone changes nothing.
						channels.remove(channel);
					} catch (Exception e) {
						if(logger.isErrorEnabled()) {
		    				logger.error(e.getMessage(), e);
		    			}
					}
				}
			}
		}
		
		// The worker group is shut down first, then the boss group; an interrupt while waiting is
		// only logged, and the boss shutdown is still tried.
		if(workerGroup != null && !workerGroup.isShutdown()) {
			try {
				workerGroup.shutdownGracefully().await();
			} catch (InterruptedException e) {
				if(logger.isErrorEnabled()) {
    				logger.error(e.getMessage(), e);
    			}
			}
		}
		
		if(bossGroup != null && !bossGroup.isShutdown()) {
			try {
				bossGroup.shutdownGracefully().await();
			} catch (InterruptedException e) {
				if(logger.isErrorEnabled()) {
    				logger.error(e.getMessage(), e);
    			}
			}
		}
	}
	
	@Override
	public boolean isAvailable() {
		// the service is available when both the bossGroup and workerGroup are running
        return !bossGroup.isShutdown() && !workerGroup.isShutdown();
	}

	@Override
	public boolean isClosed() {
		// the service is closed when either the bossGroup or workerGroup is shutdown
        return bossGroup.isShutdown() || workerGroup.isShutdown();
	}

	/**
	 * The server only answers requests and never sends them, so all four request methods throw.
	 */
	@Override
	public Response request(Request request) throws ScubeTransportException {
		throw new ScubeTransportException("ScubeServer request(Request request) method not support");
	}
	
	@Override
	public Response request(Request request, int timeout) throws ScubeTransportException {
		throw new ScubeTransportException("ScubeServer request(Request request) method not support");
	}

	@Override
	public boolean asyncRequest(Request request, FutureListener callback)
			throws ScubeTransportException {
		throw new ScubeTransportException("ScubeServer asyncRequest(Request request, FutureListener callback) method not support");
	}

	@Override
	public boolean asyncRequest(Request request, FutureListener callback, int timeout)
			throws ScubeTransportException {
		throw new ScubeTransportException("ScubeServer asyncRequest(Request request, FutureListener callback, int timeout) method not support");
	}

	/**
	 * Returns the live list, not a copy, so callers see channels added or removed later.
	 */
	@Override
	public Collection<io.netty.channel.Channel> getChannels() {
		return channels;
	}

	/**
	 * The server keeps no pending response futures: this does nothing and removeResponse always
	 * returns null.
	 */
	@Override
	public void putResponse(String id, ScubeResponseFuture future) {
	}

	@Override
	public ScubeResponseFuture removeResponse(String id) {
		return null;
	}

	/**
	 * Returns null whether or not the server is bound.
	 */
	@Override
	public InetSocketAddress localAddress() {
		return null;
	}

	@Override
	public InetSocketAddress remoteAddress() {
		throw new ScubeTransportException("ScubeServer remoteAddress() method not support");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setTransMaxSize(int transMaxSize) {
		this.transMaxSize = transMaxSize;
	}

	public ScubeChannelHandler getHandler() {
		return handler;
	}

	public void setHandler(ScubeChannelHandler handler) {
		this.handler = handler;
	}
}
