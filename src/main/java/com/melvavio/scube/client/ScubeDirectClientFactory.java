/*
 * Static registry of direct clients keyed by "ip:port" strings. config copies the frame size from
 * a client config. create reuses an available cached client or starts and caches a new one, while
 * get and remove only read or drop cache entries. get scans the whole key set and drops entries
 * whose client is no longer available, so it never returns an unavailable client. create runs
 * under a single lock; get, remove and closeAll rely on the concurrent map alone.
 */
package com.melvavio.scube.client;

import com.melvavio.scube.common.ScubeClientConfig;
import com.melvavio.scube.common.ScubeConstant;
import com.melvavio.scube.exception.ScubeTransportException;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * scube直连调用客户端工厂
 *
 */
public class ScubeDirectClientFactory {

    private static final Logger logger = LoggerFactory.getLogger(ScubeDirectClientFactory.class);

    private ScubeDirectClientFactory() {}

    /**
     * Keyed by "ip:port"; the initial capacity of 50 only sizes the table.
     */
    private static ConcurrentMap<String, ScubeDirectClient> clientCache = new ConcurrentHashMap<String, ScubeDirectClient>(50);
    /**
     * Guards create only, so two threads creating the same address cannot both start a client.
     */
    private static Object lock = new Object();


    //默认给20M缓存
    private static int transMaxSize = ScubeConstant.SIZE_TRANSPORT_FRAME;




    /**
     * 配置
     * @param config
     */
    public static void config(ScubeClientConfig config) {

        if(config != null) {
            // If the config reports 0 or less, the new client's constructor ignores it and keeps
            // its inherited default.
            transMaxSize = config.getTransMaxSize();
        }
    }


    /**
     * 创建服务调用
     * @param address 地址。IP:PORT
     * @return
     */
    public static ScubeDirectClient create(String address) {

        if(StringUtils.isBlank(address)) {
            throw new ScubeTransportException("server address is empty");
        }

        String[] ipAndPort = address.split(":");
        if(ipAndPort.length < 2) {
            throw new ScubeTransportException("server address is Invalid, address:"+address);
        }
        return create(ipAndPort[0], Integer.valueOf(ipAndPort[1]));
    }

    /**
     * 创建服务调用
     * @param serverIp
     * @param serverPort
     * @return
     */
    public static ScubeDirectClient create(String serverIp, int serverPort) {

        // Builds the same "ip:port" key as get and remove, so create(String) and the two-argument
        // forms share cache entries.
        String address = (serverIp+":"+serverPort).trim();
        ScubeDirectClient client = null;
        synchronized (lock) {
            Iterator<String> keys = clientCache.keySet().iterator();

            while (keys.hasNext()) {

                String key = keys.next();
                if (address.equals(key)) {
                    client = clientCache.get(key);
                    // An unavailable entry is dropped, so the branch below starts a fresh client
                    // in its place.
                    if (!client.isAvailable()) {//连接不可用，则将client删除
                        clientCache.remove(key);
                        client = null;
                    }
                }
            }
            if (client == null) {
                client = new ScubeDirectClient(serverIp, serverPort, transMaxSize);
                // start runs before put, so a start that throws leaves nothing cached. A client
                // that starts but is not yet available is still cached and returned.
                client.start();
                clientCache.put(address, client);
            }
            if (logger.isInfoEnabled()) {
                logger.info("ScubeDirectCaller created, total count: " + clientCache.size());
            }
        }
        return client;
    }

    /**
     * 获取服务调用
     * @param serverIp
     * @param serverPort
     * @return
     */
    public static ScubeDirectClient get(String serverIp, int serverPort) {

        String address = (serverIp+":"+serverPort).trim();
        return get(address);
    }


    /**
     * 获取服务调用
     * @param address
     * @return
     */
    public static ScubeDirectClient get(String address) {

        ScubeDirectClient client = null;

        // The ConcurrentHashMap iterator tolerates the removal made inside the loop.
        Iterator<String> keys = clientCache.keySet().iterator();
        while(keys.hasNext()){

            String key = keys.next();
            if(address.equals(key)) {
                client = clientCache.get(key);
                // Returns the first available match. An unavailable one is removed, so later
                // lookups and create see no entry for it.
                if(client.isAvailable()) {
                    break;
                } else {//连接不可用，则将client删除
                    clientCache.remove(key);
                    client = null;
                }
            }
        }
        return client;
    }

    /**
     * 移除指定客户端
     * @param serverIp
     * @param serverPort
     * @return
     */
    public static ScubeDirectClient remove(String serverIp, int serverPort) {

        // Returns the removed client, or null if none matched, without closing it.
        String address = (serverIp+":"+serverPort).trim();
        ScubeDirectClient client = null;

        Iterator<String> keys = clientCache.keySet().iterator();
        while(keys.hasNext()){

            String key = keys.next();
            if(address.equals(key)) {
                client = clientCache.get(key);
                clientCache.remove(key);

            }
        }
        return client;
    }


    /**
     * 关闭所有的连接
     */
    public static void closeAll() {

        // Closes each client but leaves its entry in the map.
        Iterator<Map.Entry<String, ScubeDirectClient>> iterator = clientCache.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, ScubeDirectClient> entry = iterator.next();
            if(entry.getValue() != null) {
                entry.getValue().close();
            }
        }
    }


    public static int getTransMaxSize() {
        return transMaxSize;
    }


    public static void setTransMaxSize(int transMaxSize) {
        ScubeDirectClientFactory.transMaxSize = transMaxSize;
    }

}
