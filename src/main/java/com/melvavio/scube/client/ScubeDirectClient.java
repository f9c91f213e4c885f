/*
 * Transport client for one server address on the direct path, built on AbstractScubeClient. start
 * installs a ScubeClientHandler bound to this client, then opens the connection. On any failure it
 * closes the client and rethrows as ScubeTransportException.
 */
package com.melvavio.scube.client;

import com.melvavio.scube.common.ScubeClientConfig;
import com.melvavio.scube.core.transport.AbstractScubeClient;
import com.melvavio.scube.core.transport.ScubeClientHandler;
import com.melvavio.scube.exception.ScubeTransportException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * scube直连调用客户端
 *
 *
 */
public class ScubeDirectClient extends AbstractScubeClient {

    private static final Logger logger = LoggerFactory.getLogger(ScubeDirectClient.class);


    /**
     * Only stored and returned; start does not use it.
     */
    private ScubeClientConfig config;

    /**
     * 构造函数
     */
    public ScubeDirectClient() {
    }

    /**
     * 构造函数
     */
    public ScubeDirectClient(String serverIp, int serverPort) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
    }

    /**
     * 构造函数
     * @param serverIp
     * @param serverPort
     * @param transMaxSize
     */
    public ScubeDirectClient(String serverIp, int serverPort, int transMaxSize) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        // Zero or negative leaves the inherited frame size in place.
        if(transMaxSize > 0) {
            this.transMaxSize = transMaxSize;
        }
    }

    public void start() {
        try {

            handler = new ScubeClientHandler(this);

            open();
        } catch (ScubeTransportException e) {
            // Closes before rethrowing in both cases. Transport exceptions pass through unchanged;
            // others are wrapped with their message and cause.
            close();
            throw e;
        } catch (Exception e) {
            close();
            throw new ScubeTransportException(e.getMessage(), e);
        }
    }

    public ScubeClientConfig getConfig() {
        return config;
    }

    public void setConfig(ScubeClientConfig config) {
        this.config = config;
    }
}
