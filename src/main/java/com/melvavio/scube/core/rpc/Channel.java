package com.melvavio.scube.core.rpc;

import com.melvavio.scube.exception.ScubeTransportException;

import java.net.InetSocketAddress;

/**
 * 通道接口
 * 
 *
 */
public interface Channel {

    /**
     * 发送请求并且等待返回，使用默认超时.
     * 
     * @param request 调用时提交的信息.
     * @return 从服务端返回的信息.
     * @throws ScubeTransportException
     */
    public Response request(Request request) throws ScubeTransportException;

    /**
     * 发送请求并且等待返回.
     * 
     * @param request 调用时提交的信息.
     * @param timeout 超时时间.
     * @return 从服务端返回的信息.
     * @throws ScubeTransportException
     */
    public Response request(Request request, int timeout) throws ScubeTransportException;

    /**
     * 异步发送请求，使用默认超时.
     * 
     * @param request 调用时提交的信息.
     * @param listener 监听器.
     * @return 是否成功.
     * @throws ScubeTransportException
     */
    public boolean asyncRequest(Request request, FutureListener listener) throws ScubeTransportException;

    /**
     * 异步发送请求.
     * 
     * @param request 调用时提交的信息.
     * @param listener 监听器.
     * @param timeout 超时时间.
     * @return 是否成功.
     * @throws ScubeTransportException
     */
    public boolean asyncRequest(Request request, FutureListener listener, int timeout) throws ScubeTransportException;

    /**
     * 获取当前通道的本地地址.
     * 
     * @return 本地地址.
     */
    public InetSocketAddress localAddress();

    /**
     * 获取当前通道的远端地址.
     * 
     * @return 远端地址.
     */
    public InetSocketAddress remoteAddress();
}
