package com.melvavio.scube.core.rpc;

/**
 * Endpoint接口
 * 
 *
 */
public interface Endpoint extends Channel {

    /**
     * 打开通道.
     */
    public void open();

    /**
     * 关闭通道.
     */
    public void close();

    /**
     * 是否可用.
     */
    public boolean isAvailable();

    /**
     * 是否已经关闭.
     */
    public boolean isClosed();

    /**
     * 插入Future信息.
     */
    public void putResponse(String requestId, ScubeResponseFuture future);

    /**
     * 删除Future信息.
     */
    public ScubeResponseFuture removeResponse(String requestId);
}
