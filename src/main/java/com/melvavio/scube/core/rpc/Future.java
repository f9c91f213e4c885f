package com.melvavio.scube.core.rpc;

/**
 * 任务结果接口
 * 
 */
public interface Future {

    /**
     * 取消任务.
     */
    public boolean cancel();

    /**
     * 任务是否已取消.
     */
    public boolean isCancelled();

    /**
     * 任务是否完毕.
     */
    public boolean isDone();

    /**
     * 任务是否成功.
     */
    public boolean isSuccess();

    /**
     * 获取任务消息内容.
     */
    public Object getValue();

    /**
     * 获取异常消息.
     */
    public Throwable getException();

    /**
     * 添加listener监听器.
     */
    public void addListener(FutureListener listener);

}
