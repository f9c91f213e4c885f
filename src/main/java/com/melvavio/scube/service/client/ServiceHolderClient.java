/*
 * Connects a service provider to one registry and announces its services there. The constructors
 * copy the registry address and an optional positive frame size into fields inherited from
 * AbstractScubeClient, and start installs a ServiceHolderClientHandler and opens the channel. When
 * the handler sees the channel go inactive it calls reconnect. reconnect retries start on a timer
 * and, once the channel is available, republishes every name in ServiceHolderContainer.serviceMap.
 * publishService sends one registration message and waits for the write to finish.
 */
package com.melvavio.scube.service.client;

import com.alibaba.fastjson.JSON;
import com.melvavio.scube.client.enums.MessageType;
import com.melvavio.scube.client.enums.MsgType;
import com.melvavio.scube.client.model.ScubeMessage;
import com.melvavio.scube.client.model.ScubeRequest;
import com.melvavio.scube.common.ScubeConstant;
import com.melvavio.scube.common.ScubeServiceConfig;
import com.melvavio.scube.core.transport.AbstractScubeClient;
import com.melvavio.scube.exception.ScubeServiceException;
import com.melvavio.scube.exception.ScubeTransportException;
import com.melvavio.scube.server.annotation.ServiceType;
import com.melvavio.scube.server.register.RegisterBean;

import io.netty.channel.ChannelFuture;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务提供方
 *
 */
public class ServiceHolderClient extends AbstractScubeClient {

    private static final Logger logger = LoggerFactory.getLogger(ServiceHolderClient.class);
    /**
     * Supplies the application name, retry limits and registry address; ServiceHolderContainer
     * passes the same object to every client it builds.
     */
    private ScubeServiceConfig scubeServiceConfig;

    /**
     * Ip and port are copied here, so later changes to the config's register address do not move
     * this client. A transMaxSize of zero or less keeps the inherited default.
     */
    public ServiceHolderClient(ScubeServiceConfig scubeServiceConfig) {
        this.scubeServiceConfig = scubeServiceConfig;
        serverIp = scubeServiceConfig.getRegisterIp();
        serverPort = scubeServiceConfig.getRegisterPort();
        if(scubeServiceConfig.getTransMaxSize() > 0){
            transMaxSize = scubeServiceConfig.getTransMaxSize();
        }
    }

    /**
     * This constructor and the next leave scubeServiceConfig null, while reconnect and
     * publishService read it, so setScubeServiceConfig has to be called before either runs.
     */
    public ServiceHolderClient(String serverIp, int serverPort){
        this.serverIp = serverIp;
        this.serverPort = serverPort;
    }

    public ServiceHolderClient(String serverIp, int serverPort, int transMaxSize){
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        if(transMaxSize > 0){
            this.transMaxSize = transMaxSize;
        }
    }

    public void start() {
        try {
            // A new handler is built on every start, so each reconnect attempt gets its own
            // handler and its own thread pool.
            handler = new ServiceHolderClientHandler(this,scubeServiceConfig);
            open();
        } catch (ScubeTransportException e) {
            // 关闭启动失败的连接资源
            close();
            throw  e;
        } catch (Exception e) {
            // 关闭启动失败的连接资源
            close();
            // Any other failure is wrapped so callers, including the reconnect task, see one
            // unchecked exception type; close runs first in both branches so a half-opened
            // connection is released.
            throw new ScubeTransportException(e.getMessage(), e);
        }
    }

    /**
     * 重连
     */
    public synchronized void reconnect() {
        // Releases the dead connection before new attempts begin; the method lock stops two
        // inactive events from scheduling at the same moment.
        close();
        logger.info("应用名称:{}, 注册中心地址: {}:{}", scubeServiceConfig.getApplication(), scubeServiceConfig.getRegisterIp(),scubeServiceConfig.getRegisterPort());
        logger.info("服务方可重试次数:{}, 重试间隔:{} ms", scubeServiceConfig.getRetryCount(), scubeServiceConfig.getRetryPeriod());
        //启动定时器重连
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
        }
        // Cancelling the previous timer above leaves at most one retry loop per client. The task
        // first runs after ScubeConstant.TIME_MINUTE and then every getRetryPeriod milliseconds.
        reconnectTimer = new Timer();
        reconnectTimer.schedule(new TimerTask() {

            // Lives in the task, so each reconnect call counts its attempts again from 1.
            int retryCount = 1;

            @Override
            public void run() {
                try {
                    // With getRetryCount of 3, runs one to three call start and the fourth run
                    // cancels the timer, because the finally block raises the counter after every
                    // run.
                    if (retryCount > scubeServiceConfig.getRetryCount()) {
                        reconnectTimer.cancel();
                        logger.info("服务方重连次数超过最大值:{}, 结束重连",retryCount);
                        return;
                    }
                    logger.warn("服务方第{}次重连, 重连时间:{}",retryCount, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    // A failing start throws, the catch below logs it, and the next tick tries
                    // again.
                    start();
                    if (isAvailable()) {
                        reconnectTimer.cancel();
                        //重连成功再发布服务
                        retryCount = 1;
                        // Names are republished only once the channel is available, since
                        // publishService writes to that channel; each goes out as
                        // ServiceType.SCUBE.
                        for (String serviceName : ServiceHolderContainer.serviceMap.keySet()) {
                            publishService(ServiceType.SCUBE, serviceName);
                        }
                    }
                } catch (Throwable t) {
                    if (logger.isErrorEnabled()) {
                        logger.error("服务方第" + retryCount + "次重连异常:" + t.getMessage(), t);
                    }
                } finally {
                    retryCount++;
                }
            }
        }, ScubeConstant.TIME_MINUTE,scubeServiceConfig.getRetryPeriod());
    }


    /**
     * 发布服务到注册中心
     *
     * @param serviceKey
     */
    public void publishService(ServiceType type, String serviceKey) {

        RegisterBean registerBean = new RegisterBean();
        registerBean.setApplication(scubeServiceConfig.getApplication());
        registerBean.setServiceName(serviceKey);
        registerBean.setType(type);

        try {

            // The registration travels as JSON inside JSON: the RegisterBean becomes the body of a
            // REGISTER request, and that request is serialized again as the body of a REQUEST
            // message.
            ScubeRequest registerRequest = new ScubeRequest();
            registerRequest.getHeader().setMsgType(MsgType.REGISTER);
            registerRequest.setBody(JSON.toJSONString(registerBean));

            ScubeMessage scubeMessage = new ScubeMessage();
            scubeMessage.setMessageType(MessageType.REQUEST);
            scubeMessage.setBody(JSON.toJSONString(registerRequest));

            ChannelFuture future = getNettyChannel().writeAndFlush(scubeMessage);

            if (logger.isInfoEnabled()) {
                logger.info("正在发送 RPC服务注册信息, service:[{}], channel:{}", scubeMessage.getBody(), getNettyChannel());
            }

            // Netty waits up to TIMEOUT_REQUEST_DEFAULT milliseconds and returns false on timeout;
            // a timeout and a failed write both raise ScubeServiceException.
            boolean result = future.awaitUninterruptibly(ScubeConstant.TIMEOUT_REQUEST_DEFAULT);
            if (!result || !future.isSuccess()) {
                throw new ScubeServiceException("发送服务注册信息至注册中心失败: [" + serviceKey + "]");
            }

            if (logger.isInfoEnabled()) {
                logger.info("##### 发送服务注册信息至注册中心完成, serviceName:[{}], register:[{}] ",
                        serviceKey,(serverIp + serverPort));
            }


        } catch (Exception e) {
            // The exception thrown above is caught here too, so a failed registration is only
            // logged and the caller always returns normally.
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
        }

    }

    public ScubeServiceConfig getScubeServiceConfig() {
        return scubeServiceConfig;
    }

    public void setScubeServiceConfig(ScubeServiceConfig scubeServiceConfig) {
        this.scubeServiceConfig = scubeServiceConfig;
    }
}
