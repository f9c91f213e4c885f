package com.melvavio.scube.core.rpc;

/**
 * Request接口
 */
public interface Request {

    /*
     * 参数提取方法
     */

    /**
     * 获取请求id.
     * 
     * @return requestId
     */
    public String getRequestId();

    /**
     * 添加扩展信息.
     */
    public void addExtension(String key, Object value);

    /**
     * 获取扩展信息.
     */
    public Object getExtension(String key);

    /**
     * 获取服务标识.
     */
    public String getServiceIdentify();

    /**
     * 获取类名.
     */
    public String getInterfaceName();

    /**
     * 获取方法名称.
     */
    public String getMethodName();

    /**
     * 获取参数描述，用分号分隔.
     */
    public String getParamtersDesc();

    /**
     * 获取参数，数组.
     */
    public Object[] getArguments();

    /**
     * 获取消息体.
     */
    public String getBody();

    /**
     * 获取超时时间.
     */
    public int getTimeout();

}
