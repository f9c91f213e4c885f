/*
 * Configures and starts a provider-side transport server on top of AbstractScubeServer, taking its
 * IP, port and maximum transfer size either from constructor arguments or from a
 * ProviderServerConfig whose address string is parsed. start does nothing unless setEnable(true)
 * was called first. When enabled, it installs a fresh ProviderHandler as the inherited handler and
 * opens the server. If opening fails, it closes the server and rethrows the failure as a
 * ScubeTransportException.
 */
package com.melvavio.scube.server.impl;

import com.melvavio.scube.common.ProviderServerConfig;
import com.melvavio.scube.core.transport.AbstractScubeServer;
import com.melvavio.scube.exception.ScubeTransportException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RPC服务提供者 描述 : 服务提供者引用该类
 */
public class ProviderServer extends AbstractScubeServer {

    /**
     * 日志对象
     */
    private static final Logger logger = LoggerFactory.getLogger(ProviderServer.class);

    /**
     * 服务端配置
     */
    private ProviderServerConfig providerServerConfig;

    private ProviderHandler providerHandler;

    /**
     * Defaults to false, so start is a no-op until enabled.
     */
    private boolean enable = false;

    public ProviderServer() {

    }

    public ProviderServer(int port) {
        this.serverPort = port;
    }

    public ProviderServer(int port, int transMaxSize) {
        this.serverPort = port;
        this.transMaxSize = transMaxSize;
    }

    public ProviderServer(String serverIp, int port, int transMaxSize) {
        this.serverIp = serverIp;
        this.serverPort = port;
        this.transMaxSize = transMaxSize;
    }

    public ProviderServer(ProviderServerConfig providerServerConfig) {

        this.providerServerConfig = providerServerConfig;
        // Address is "host:port" or just "port": "host:9000" sets both the IP and port 9000, while
        // "9000" sets only the port and leaves the inherited IP as it is. Three or more parts
        // change neither, and a non-numeric port throws NumberFormatException.
        String providerAddress = this.providerServerConfig.getAddress();
        String[] ipAndPort = providerAddress.split(":");
        if (ipAndPort.length == 2) {
            this.serverIp = ipAndPort[0];
            this.serverPort = Integer.valueOf(ipAndPort[1]);
        } else if (ipAndPort.length == 1) {
            this.serverPort = Integer.valueOf(ipAndPort[0]);
        }
        this.transMaxSize = this.providerServerConfig.getTransMaxSize();
    }

    public void start() {
        if (enable) {
            try {
                // A new handler is made on every start; it does not use the providerHandler field
                // and has no server reference.
                this.handler = new ProviderHandler();
                this.open();
            } catch (ScubeTransportException e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage(), e);
                }
                // Closed before rethrowing so a half-opened server does not stay bound.
                this.close();
                throw e;
            } catch (Throwable e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage(), e);
                }
                this.close();
                // Any other failure, Errors included, is wrapped so callers only see
                // ScubeTransportException.
                throw new ScubeTransportException(e.getMessage(), e);
            }

        }

    }

    public ProviderServerConfig getProviderServerConfig() {
        return providerServerConfig;
    }

    /**
     * Repeats the constructor's parsing, so setting a config later overwrites the IP, port and
     * transfer size already set.
     */
    public void setProviderServerConfig(ProviderServerConfig providerServerConfig) {
        this.providerServerConfig = providerServerConfig;
        String providerAddress = this.providerServerConfig.getAddress();
        String[] ipAndPort = providerAddress.split(":");
        if (ipAndPort.length == 2) {
            this.serverIp = ipAndPort[0];
            this.serverPort = Integer.valueOf(ipAndPort[1]);
        } else if (ipAndPort.length == 1) {
            this.serverPort = Integer.valueOf(ipAndPort[0]);
        }
        this.transMaxSize = this.providerServerConfig.getTransMaxSize();
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public ProviderHandler getProviderHandler() {
        return providerHandler;
    }

    public void setProviderHandler(ProviderHandler providerHandler) {
        this.providerHandler = providerHandler;
    }


}
