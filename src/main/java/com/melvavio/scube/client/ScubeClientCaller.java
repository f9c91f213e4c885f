/*
 * Sends a ScubeRequest either straight to a server named in the request or through the shared
 * relay client that the constructors create from the config. Both constructors put the config in a
 * static field and ask ScubeRpcClientFactory to build the relay client, so one caller must exist
 * before the relay path can be used. Each call method first runs ContextUtil.buildScubeRequest,
 * then reads the "directConnect" and "directAddress" extensions to choose a path; the direct path
 * reuses or opens a cached ScubeDirectClient for that address. The synchronous call wraps the
 * returned future in a ScubeResponse, while the asynchronous one passes a listener and returns
 * only whether the request was sent.
 */
package com.melvavio.scube.client;

import com.melvavio.scube.client.model.ScubeRequest;
import com.melvavio.scube.client.model.ScubeResponse;
import com.melvavio.scube.common.ScubeClientConfig;
import com.melvavio.scube.core.rpc.FutureListener;
import com.melvavio.scube.core.rpc.ScubeResponseFuture;
import com.melvavio.scube.exception.ScubeFrameworkException;
import com.melvavio.scube.exception.ScubeServiceException;
import com.melvavio.scube.util.ContextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class ScubeClientCaller implements ClientCaller {

    private static final Logger logger = LoggerFactory.getLogger(ScubeClientCaller.class);

    /**
     * Static, so every instance shares the context last stored by the Spring constructor or by
     * setCtx.
     */
    private static ApplicationContext ctx;
    /**
     * Public and static, so each new caller overwrites it. Both call paths read it: the direct
     * path uses it to configure new direct clients, and the relay path uses it in its error
     * message.
     */
    public static ScubeClientConfig config;


    /**
     * 构造函数
     * @param ctx
     */
    public ScubeClientCaller(ApplicationContext ctx) {
        this.ctx = ctx;
        // Spring's getBean(Class) throws when no ScubeClientConfig bean is registered, so that
        // case surfaces as a Spring exception rather than the framework exception below.
        this.config = ctx.getBean(ScubeClientConfig.class);
        if (config == null) {
            throw new ScubeFrameworkException("ScubeClientConfig is null, can't start ScubeRpcClient");
        }
        //创建ScubeRpcClient
        ScubeRpcClientFactory.createScubeRpcClient(config);
    }

    /**
     * 构造函数
     * @param config
     */
    public ScubeClientCaller(ScubeClientConfig config) {
        // For use without Spring; ctx keeps whatever value it held before. The static field is
        // written before the null check, so a null argument also clears the shared config before
        // the exception is thrown.
        this.config = config;
        if (this.config == null) {
            throw new ScubeFrameworkException("ScubeClientConfig is null, can't start ScubeRpcClient");
        }
        //创建ScubeRpcClient
        ScubeRpcClientFactory.createScubeRpcClient(this.config);
    }

    /**
     * 同步请求
     * @param request
     * @return
     */
    public ScubeResponse call(ScubeRequest request) {
        if (request == null) {
            throw new ScubeServiceException("ScubeRequest must not be null");
        }

        // Runs before anything reads the request, so the log line and the transport both see the
        // request as ContextUtil leaves it.
        ContextUtil.buildScubeRequest(request);

        if (logger.isInfoEnabled()) {
            logger.info("### 同步请求发起 >>> RequestId:[{}], 服务:[{}]", request.getRequestId(),
                    request.getInterfaceName()+"->"+request.getMethodName());
        }

        ScubeResponse response = null;
        boolean directConnect = false;
        // A missing extension means the relay path. A value stored under this key that is not a
        // Boolean makes the cast throw ClassCastException.
        Object connect = request.getExtension("directConnect");
        if (connect != null) {
            directConnect = (Boolean)connect;
        }
        if (directConnect) {//直连调用
            String directAddress = (String)request.getExtension("directAddress");
            // The factory's get drops cached clients that are no longer available, so null here
            // covers both a client never opened and a lost connection.
            ScubeDirectClient directClient = ScubeDirectClientFactory.get(directAddress);
            if (directClient == null || !directClient.isAvailable()) {
                if (logger.isInfoEnabled()) {
                    logger.info("ScubeDirectCaller connect Server: " + directAddress);
                }
                //创建直连Client
                ScubeDirectClientFactory.config(config);
                // The config call just above copies the frame size that create passes to a new
                // client. create reuses an available cached client for the address or starts one,
                // and throws ScubeTransportException for a blank address or one without a colon.
                directClient = ScubeDirectClientFactory.create(directAddress);
                if (directClient == null || !directClient.isAvailable()) {
                    throw new ScubeServiceException("ScubeDirectCaller not Available, RemoteServer: "+directAddress);
                }
            }
            logger.info("### 远程服务直连调用请求发起 >>> RequestId:[{}], 服务:[{}]",
                    request.getRequestId(),
                    request.getInterfaceName()+"->"+request.getMethodName());
            long startTime = System.currentTimeMillis();
            // The cast requires the transport to return a ScubeResponseFuture. The registration
            // code and message are copied from the future onto the response.
            ScubeResponseFuture future = (ScubeResponseFuture)directClient.request(request, request.getTimeout());
            response = new ScubeResponse(future);
            response.setRegResponseCode(future.getRegResponseCode());
            response.setRegMessage(future.getRegMessage());
            if (logger.isInfoEnabled()) {
                // Measures from before request() to after the response is built from the future.
                long callTime = System.currentTimeMillis() - startTime;
                logger.info("### 远程服务直连调用请求完成 >>> RequestId:[{}], 服务:[{}], 耗时: {} ms",
                        request.getRequestId(),
                        request.getInterfaceName()+"->"+request.getMethodName(),
                        callTime);
            }
        } else {//中转调用
            // This is the client the constructor asked the factory to create. A null or
            // unavailable client fails the call at once with the configured address in the
            // message.
            ScubeRpcClient rpcClient = ScubeRpcClientFactory.getScubeRpcClient();
            if (rpcClient == null || !rpcClient.isAvailable()) {
                throw new ScubeServiceException("ScubeRpcClient not Available, RemoteServer: "+(config != null ? config.getAddress(): ""));
            }
            logger.info("### 远程服务中转调用请求发起 >>> RequestId:[{}], 服务:[{}]",
                    request.getRequestId(),
                    request.getInterfaceName()+"->"+request.getMethodName());
            long startTime = System.currentTimeMillis();
            ScubeResponseFuture future = (ScubeResponseFuture)rpcClient.request(request, request.getTimeout());
            response = new ScubeResponse(future);
            response.setRegResponseCode(future.getRegResponseCode());
            response.setRegMessage(future.getRegMessage());
            if (logger.isInfoEnabled()) {
                long callTime = System.currentTimeMillis() - startTime;
                logger.info("### 远程服务中转调用请求完成 >>> RequestId:[{}], 服务:[{}], 耗时: {} ms",
                        request.getRequestId(),
                        request.getInterfaceName()+"->"+request.getMethodName(),
                        callTime);
            }
        }
        return response;
    }

    /**
     * 异步请求
     * @param request
     * @param listener
     * @return
     */
    public boolean call(ScubeRequest request, FutureListener listener) {
        if (request == null) {
            throw new ScubeServiceException("ScubeRequest must not be null");
        }

        // Same preparation and path choice as the synchronous call; only the send step differs.
        ContextUtil.buildScubeRequest(request);

        if (logger.isInfoEnabled()) {
            logger.info("### 异步请求发起 >>> RequestId:[{}], InterfaceName:[{}], MethodName:[{}]",
                    request.getRequestId(),
                    request.getInterfaceName(), request.getMethodName());
        }

        boolean sent = false;

        boolean directConnect = false;
        Object connect = request.getExtension("directConnect");
        if (connect != null) {
            directConnect = (Boolean)connect;
        }
        if (directConnect) {//直连异步调用
            String directAddress = (String)request.getExtension("directAddress");
            ScubeDirectClient directClient = ScubeDirectClientFactory.get(directAddress);
            if (directClient == null || !directClient.isAvailable()) {
                if (logger.isInfoEnabled()) {
                    logger.info("ScubeDirectCaller connect Server: " + directAddress);
                }
                //创建直连Client
                ScubeDirectClientFactory.config(config);
                directClient = ScubeDirectClientFactory.create(directAddress);
                if (directClient == null || !directClient.isAvailable()) {
                    throw new ScubeServiceException("ScubeDirectCaller not Available, RemoteServer: "+directAddress);
                }
            }
            // The result goes to the listener instead of being returned. sent only reports whether
            // the transport accepted the request, and the log below follows that send, not the
            // reply.
            sent = directClient.asyncRequest(request, listener, request.getTimeout());
            if (logger.isDebugEnabled()) {
                logger.debug("##### " + request.getInterfaceName()+"."+request.getMethodName()+" >>>>>>>> 直连异步调用完成 ");
            }
        } else {
            ScubeRpcClient rpcClient = ScubeRpcClientFactory.getScubeRpcClient();
            if (rpcClient == null || !rpcClient.isAvailable()) {
                throw new ScubeServiceException("ScubeRpcClient not Available, RemoteServer: "+(config != null ? config.getAddress(): ""));
            }
            sent = rpcClient.asyncRequest(request, listener, request.getTimeout());
            if (logger.isInfoEnabled()) {
                logger.info("##### " + request.getInterfaceName()+"."+request.getMethodName()+" >>>>>>>> RPC 异步调用完成");
            }
        }
        return sent;
    }

    /**
     * Static setter, so it replaces the context for every instance at once.
     */
    public static void setCtx(ApplicationContext ctx) {
        ScubeClientCaller.ctx = ctx;
    }

}
