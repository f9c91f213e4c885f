/*
 * Handles one inbound ScubeMessage, in the shown code on a ProviderHandler pool thread. For a
 * REQUEST, it parses a ScubeRequest from the JSON body and looks up the target bean by the full
 * service key. It then resolves the method and its parameter metadata on the interface, builds the
 * arguments from the request body and invokes the method. Whatever the outcome, it writes back a
 * RESPONSE message carrying the result or the error and the elapsed time. For a RESPONSE, it only
 * logs the outcome of register replies; any other message type is logged and thrown.
 */
package com.melvavio.scube.service.client;

import com.alibaba.fastjson.JSON;
import com.melvavio.scube.client.enums.MessageType;
import com.melvavio.scube.client.enums.MsgType;
import com.melvavio.scube.client.enums.RegResponseCode;
import com.melvavio.scube.client.model.ScubeMessage;
import com.melvavio.scube.client.model.ScubeRequest;
import com.melvavio.scube.client.model.ScubeResponse;
import com.melvavio.scube.exception.ScubeAbstractException;
import com.melvavio.scube.exception.ScubeBizException;
import com.melvavio.scube.exception.ScubeServiceException;
import com.melvavio.scube.util.ContextUtil;
import com.melvavio.scube.util.ReflectUtil;
import com.melvavio.scube.util.ScubeJsonUtil;

import io.netty.channel.ChannelHandlerContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务处理器 描述 : 处理请求消息并返回响应，或处理注册响应消息
 */
public class ScubeServiceProcessor {

    /**
     * 日志对象
     */
    private static final Logger logger = LoggerFactory.getLogger(ScubeServiceProcessor.class);

    /**
     * Used both for logging the channel and for writing the reply.
     */
    private ChannelHandlerContext channelHandlerContext;

    private ScubeMessage scubeMessage;

    public ScubeServiceProcessor() {

    }

    public ScubeServiceProcessor(ChannelHandlerContext ctx, ScubeMessage scubeMessage) {

        this.channelHandlerContext = ctx;
        this.scubeMessage = scubeMessage;
    }

    public void process() {

        // Taken before parsing, so processTime covers parsing, reflection and the call itself.
        long processStartTime = System.currentTimeMillis();
        // Created before the try so the finally block always has a response to send, even when
        // parsing fails and no requestId was set.
        ScubeResponse response = new ScubeResponse();
        ScubeRequest request = null;
        String serviceUrl = null;
        String interfaceName = null;
        String methodName = null;

        if (MessageType.REQUEST == scubeMessage.getMessageType()) {

            try {
                // 1. 解析出请求消息对象
                request = JSON.parseObject(scubeMessage.getBody(), ScubeRequest.class);
                // Copied first so every later error reply still carries the caller's requestId.
                response.setRequestId(request.getRequestId());

                ContextUtil.translate(request);

                // The full key, category suffix included, is what serviceMap is keyed by.
                serviceUrl = request.getInterfaceName();
                methodName = request.getMethodName();

                // Strips the category suffix to get a loadable class name:
                // "com.x.OrderService?category=pay" gives "com.x.OrderService". A '?' at position
                // 0 is not stripped, and a null name throws a NullPointerException, which the
                // generic catch below reports.
                if (serviceUrl.indexOf("?") > 0) {
                    interfaceName = serviceUrl.substring(0, serviceUrl.indexOf("?"));
                } else {
                    interfaceName = serviceUrl;
                }

                if (logger.isDebugEnabled()) {

                    logger.debug("业务服务处理中, requestId:[{}], service:[{}]",
                            response.getRequestId(),
                            serviceUrl + "->" + methodName);

                    logger.debug("业务服务处理中, requestId:[{}], channel:{}",
                            request.getRequestId(),
                            channelHandlerContext.channel().toString());
                }

                //2. 从ServiceHolder中取出服务
                Object serviceImpl = ServiceHolderContainer.serviceMap.get(serviceUrl);
                // A missing service becomes a ScubeBizException and is reported through its own
                // catch branch.
                if (serviceImpl == null) {
                    throw new ScubeBizException("业务服务: [" + serviceUrl + "] 不存在");
                }

                //3.获取方法参数类型、参数名称、泛型
                Class<?> interfaceClass = Class.forName(interfaceName);

                Map<String, Object> methodInfo = ReflectUtil.getMethodInfo(interfaceClass, methodName);
                if (methodInfo == null) {
                    throw new ScubeBizException("业务服务: [" + interfaceName + "], 方法: [" + methodName + "] 不存在");
                }

                // The casts rely on the map holding these types under these keys; a mismatch
                // throws ClassCastException, which is reported as a generic failure.
                Class<?>[] paramTypes = (Class<?>[]) methodInfo.get("paramTypes");
                String[] paramNames = (String[]) methodInfo.get("paramNames");
                Type[] genericParamTypes = (Type[]) methodInfo.get("genericParamTypes");

                //4.根据服务名称和方法名称,获取方法的Method
                Method targetMethod = ReflectUtil.lookupMethod(interfaceClass, methodName);

                //5.获取真正要执行的参数数组
                Object[] paramObjs = ScubeJsonUtil.getObjectsFromJson(paramTypes, paramNames, null, request.getBody(), genericParamTypes);

                //6.执行方法,获取返回值
                Object value = targetMethod.invoke(serviceImpl, paramObjs);

                response.setValue(value);
                response.setRegResponseCode(RegResponseCode.SUCCESS);
                response.setRegMessage("业务服务: [" + serviceUrl + "调用成功");

            } catch (InvocationTargetException e) {

                if (logger.isErrorEnabled()) {
                    logger.error("业务服务调用失败:" + serviceUrl, e);
                }

                // Unwraps the service's own exception so the caller sees it. A
                // ScubeAbstractException keeps its own response code, or EXCEPTION when that code
                // is null.
                if (e.getTargetException() != null) {
                    if (e.getTargetException() instanceof ScubeAbstractException) {
                        ScubeAbstractException scubeException = (ScubeAbstractException) e.getTargetException();
                        response.setRegResponseCode(scubeException.getRegResponseCode() == null ? RegResponseCode.EXCEPTION : scubeException.getRegResponseCode());
                        response.setRegMessage(scubeException.getMessage());
                        response.setException(scubeException);
                    } else {
                        Throwable throwable = e.getTargetException();
                        response.setRegResponseCode(RegResponseCode.EXCEPTION);
                        response.setRegMessage(throwable.getMessage());
                        response.setException(throwable);
                    }
                } else {
                    ScubeServiceException serviceException = new ScubeServiceException("Remote service exception:" + e.getMessage());
                    response.setRegResponseCode(RegResponseCode.EXCEPTION);
                    response.setRegMessage(serviceException.getMessage());
                    response.setException(serviceException);
                }

            } catch (ScubeBizException e) {

                // Reached for the missing service or missing method cases raised above.
                if (logger.isErrorEnabled()) {
                    logger.error("业务服务调用失败:" + serviceUrl, e);
                }

                response.setRegResponseCode(RegResponseCode.EXCEPTION);
                response.setRegMessage(e.getMessage());
                response.setException(e);

            } catch (ScubeAbstractException e) {

                if (logger.isErrorEnabled()) {
                    logger.error("业务服务调用失败:" + serviceUrl, e);
                }

                response.setRegResponseCode(RegResponseCode.EXCEPTION);
                response.setRegMessage(e.getMessage());
                response.setException(e);

            } catch (Throwable t) {

                if (logger.isErrorEnabled()) {
                    logger.error("业务服务调用失败:" + serviceUrl, t);
                }

                response.setRegResponseCode(RegResponseCode.EXCEPTION);
                response.setRegMessage(t.getMessage());
                response.setException(t);

            } finally {

                // The finally block runs on every path, so each REQUEST gets exactly one reply
                // attempt, with the elapsed milliseconds in it.
                long processTime = System.currentTimeMillis() - processStartTime;
                response.setProcessTime(processTime);

                //7.处理完毕，返回结果
                ScubeMessage scubeMsg = new ScubeMessage();
                scubeMsg.setMessageType(MessageType.RESPONSE);
                // The whole response, including any exception object, is serialized with fastjson.
                scubeMsg.setBody(JSON.toJSONString(response));
                // Writing from a pool thread is allowed in Netty; the write is handed to the
                // channel's event loop and this call does not wait for it.
                channelHandlerContext.writeAndFlush(scubeMsg);

                if (logger.isInfoEnabled()) {
                    logger.info("业务服务已处理: requestId:[{}], service:[{}], processTime: {} ms",
                            response.getRequestId(),
                            serviceUrl + "->" + methodName,
                            processTime);

                    logger.info("业务服务已处理, 返回结果: requestId:[{}], channel:{}",
                            response.getRequestId(),
                            channelHandlerContext.channel());

                }

            }

        } else if (MessageType.RESPONSE == scubeMessage.getMessageType()) {

            // Replies are parsed without a requestId check. A null header throws here, and the
            // exception propagates to the caller, which in ProviderHandler only logs it.
            response = JSON.parseObject(scubeMessage.getBody(), ScubeResponse.class);

            // Only REGISTER replies are logged; any other header type is ignored.
            if (response.getHeader().getMsgType() == MsgType.REGISTER) {

                if (response.getRegResponseCode() == RegResponseCode.SUCCESS) {

                    if (logger.isInfoEnabled()) {
                        logger.info("服务注册成功: requestId:[{}], service:[{}]",
                                response.getRequestId(),
                                response.getValue());
                    }

                } else {

                    if (logger.isErrorEnabled()) {
                        logger.error("服务注册失败: requestId:[{}], message:{}",
                                response.getRequestId(),
                                response.getRegMessage());
                    }
                }
            }

        } else {

            if (logger.isErrorEnabled()) {

                logger.error("ScubeRequest MessageType: {} is Invalid", scubeMessage.getMessageType());
            }

            // No reply is written for an invalid type; the exception propagates to whoever called
            // process.
            throw new ScubeServiceException("ScubeRequest MessageType: " + scubeMessage.getMessageType() + " is Invalid");
        }

    }

}
