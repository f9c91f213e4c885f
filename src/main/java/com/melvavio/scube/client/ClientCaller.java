package com.melvavio.scube.client;

import com.melvavio.scube.client.model.ScubeRequest;
import com.melvavio.scube.client.model.ScubeResponse;
import com.melvavio.scube.core.rpc.FutureListener;

/**
 * @ClassName: ClientCaller 
 * @Description: 客户端调用 接口
 */
public interface ClientCaller{

    /**
     * @Description: 同步调用
     */
    public ScubeResponse call(ScubeRequest scuberequest);
    
    /**
     * @Description: 异步调用接口
     */
    public boolean call(ScubeRequest scuberequest, FutureListener listener);
}
