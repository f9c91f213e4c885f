/*
 * Transport client for the relay server, built on AbstractScubeClient with a ScubeRpcClientHandler
 * that also receives the client config. start opens the connection and closes it on failure.
 * reconnect closes the current connection and runs a timer that calls start. The timer fires first
 * after ScubeConstant.TIME_MINUTE and then every retry period, until the client is available or
 * the retry limit is passed.
 */
package com.melvavio.scube.client;

import com.melvavio.scube.common.ScubeClientConfig;
import com.melvavio.scube.common.ScubeConstant;
import com.melvavio.scube.core.transport.AbstractScubeClient;
import com.melvavio.scube.exception.ScubeTransportException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * scube调用客户端
 *
 */
public class ScubeRpcClient extends AbstractScubeClient {

    private static final Logger logger = LoggerFactory.getLogger(ScubeRpcClient.class);

    /**
     * reconnect reads the retry count and period from it, and start passes it to the handler; the
     * two-argument constructor leaves it null.
     */
    private ScubeClientConfig config;

    /**
     * 构造函数
     * @param serverIp
     * @param serverPort
     */
    public ScubeRpcClient(String serverIp, int serverPort) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
    }

    public ScubeRpcClient(String serverIp, int serverPort, ScubeClientConfig config) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.config = config;
    }

    /**
     * 构造函数
     * @param serverIp
     * @param serverPort
     * @param transMaxSize
     * @param config
     */
    public ScubeRpcClient(String serverIp, int serverPort, int transMaxSize, ScubeClientConfig config) {
         this.serverIp = serverIp;
     	 this.serverPort = serverPort;
        // Zero or negative keeps the inherited frame size.
        if(transMaxSize > 0) {
            this.transMaxSize = transMaxSize;
        }
    	this.config = config;
    }

    public void start() {
        try {

            handler = new ScubeRpcClientHandler(this, config);

            open();
        } catch (ScubeTransportException e) {
            close();
            throw e;
        } catch (Exception e) {
            close();
            throw new ScubeTransportException(e.getMessage(), e);
        }
    }

    /**
     * 重连
     */
    public synchronized void reconnect() {
    	close();
        logger.info("注册中心地址: {}:{}", getServerIp(), getServerPort());
        logger.info("客户端最大可重试次数:{}， 重试间隔:{} ms", config.getRetryCount(), config.getRetryPeriod());
        // Cancelling the old timer keeps only one retry loop running.
        if(reconnectTimer != null) {
            reconnectTimer.cancel();
        }

        reconnectTimer = new Timer();
        reconnectTimer.schedule(new TimerTask() {
            // Counts attempts per scheduled task; the finally block below raises it after every
            // run.
            int retryCount = 1;

            @Override
            public void run() {
                try {
                    // With a retry count of 3, runs 1 to 3 try to connect, and run 4 cancels the
                    // timer without trying.
                    if(retryCount > config.getRetryCount()) {
                        reconnectTimer.cancel();
                        logger.warn("客户端重连次数超过最大值:{}, 结束重连", retryCount);
                        return;
                    }
                    logger.info("客户端第{}次重连, 重连时间:{}", retryCount, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    start();
                    // On success the timer is cancelled, so no further runs occur.
                    if(isAvailable()) {
                        reconnectTimer.cancel();
                        retryCount = 1;
                    }
                } catch (Throwable t) {
                    // Catching Throwable keeps the timer thread alive, since an exception escaping
                    // a TimerTask ends its Timer. The failed attempt still counts toward the
                    // limit.
                    if (logger.isErrorEnabled()) {
                        logger.error("客户端第"+retryCount+"次重连异常: "+t.getMessage(), t);
                    }
                }finally {
                    //每次重连之后重连次数都向前累计,不超过最大值即可
                    retryCount++;
                }
            }
        }, ScubeConstant.TIME_MINUTE, config.getRetryPeriod());
    }

}
