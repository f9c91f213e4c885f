package com.melvavio.scube.core.rpc;

/**
 * future监听器.
 * 
 *
 */
public interface FutureListener {

    /**
     * 调用完成.
     */
    void onComplete(Future future);
}
