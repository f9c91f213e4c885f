package com.melvavio.scube.core.rpc;

/**
 * Response 接口
 */
public interface Response {

    /*
     * 参数提取方法
     */

    /**
     * 添加扩展参数.
     */
    public void addExtension(String key, Object value);

    /**
     * 获取扩展参数.
     */
    public Object getExtension(String key);

    /**
     * 获取请求ID.
     */
    public String getRequestId();

    /**
     * 获取方法执行返回值.
     */
    public Object getValue();

    /**
     * 获取异常信息，方法中的异常不是交易本身面对的异常类型.
     */
    public Throwable getException();

    /**
     * 获取调用处理时间.
     */
    public long getProcessTime();

    /**
     * 设置调用处理时间.
     */
    public void setProcessTime(long processTime);

    /**
     * 获取超时时间.
     */
    public int getTimeout();
}
