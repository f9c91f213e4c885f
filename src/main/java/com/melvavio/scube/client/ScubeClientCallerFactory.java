/*
 * Keeps a static pool of one to ten ScubeClientCaller instances and hands them out in turn. create
 * grows the pool to the clamped size, get picks entries round robin from a shared counter, and
 * removeAll empties it. All three are synchronized on the class, so growing, picking and clearing
 * never interleave.
 */
package com.melvavio.scube.client;

import com.melvavio.scube.common.ScubeClientConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * scube调用
 *
 */
public class ScubeClientCallerFactory  {

    private static final Logger logger = LoggerFactory.getLogger(ScubeClientCallerFactory.class);

    private static List<ScubeClientCaller> callerCache = new ArrayList<ScubeClientCaller>();


    //默认创建调用客户端大小
    private static int clientCallerSize = 1;
    private static AtomicInteger loop = new AtomicInteger(0);

    /**
     * 创建服务调用
     * @param config
     * @return
     */
    public static synchronized int create(ScubeClientConfig config) {

        //检查配置项是否合理
        if(config.getClientCallerSize() < 1) {
            // Clamps the size to 1..10: a configured 0 becomes 1 and 15 becomes 10.
            clientCallerSize = 1;
        } else if(config.getClientCallerSize() > 10) {
            clientCallerSize = 10;
        } else {

            clientCallerSize = config.getClientCallerSize();
        }

        // Fills up to the size. With 1 cached and a size of 3, two more are added, giving 3.
        if(callerCache.size() < clientCallerSize) {
            // The pool only grows: with 5 cached and a size of 3, nothing is removed and 5 is
            // returned.
            for(int i=callerCache.size(); i< clientCallerSize; i++) {
                ScubeClientCaller caller = new ScubeClientCaller(config);
                if(caller != null) {
                    callerCache.add(caller);
                }
            }
        }

        return callerCache.size();
    }

    /**
     * 获取服务调用
     * @return
     */
    public static synchronized ScubeClientCaller get(){
        ScubeClientCaller caller = null;
        int size = callerCache.size();

        if(size > 0) {

            //计数接近Integer上限时清零，从头开始轮询
            if(loop.intValue() > 2147473647) {

                loop.set(0);
            }
            // With 3 callers and a counter of 7, this returns index 1 and moves the counter to 8.
            caller = callerCache.get(loop.getAndIncrement() % size);
        }
        return caller;
    }

    /**
     * 移除所有的服务调用
     * @return
     */
    public static synchronized int removeAll() {
        int size = callerCache.size();
        if(size > 0) {
            for(int i=0; i< size; i++) {

                callerCache.remove(0);
            }
        }
        callerCache = new ArrayList<ScubeClientCaller>();
        return size;
    }

}
