/*
 * Holds the client's connection settings, with defaults taken from ScubeConstant. Some setters
 * check or derive values. The application name is rejected if it is empty or holds separator
 * characters, transMaxSize is reset to the default when it is below the minimum, and setting
 * address also fills serverIp and serverPort. init does nothing.
 */
package com.melvavio.scube.common;

import com.melvavio.scube.exception.ScubeFrameworkException;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName: ScubeClientConfig
 * @Description: 客户端配置
 */
public class ScubeClientConfig {

    /**
     * This field is only set through setApplication, which checks the name first.
     */
    private String application;
    private String serverIp;
    private int serverPort;
    /**
     * A comma-separated list of host:port entries; only the first entry is parsed into serverIp
     * and serverPort.
     */
    private String address;

    private int clientCallerSize = 1;
    private int connectTimeout = ScubeConstant.TIMEOUT_CONNECT_DEFAULT;
    private int requestTimeout = ScubeConstant.TIMEOUT_REQUEST_DEFAULT;
    private int transMaxSize = ScubeConstant.SIZE_TRANSPORT_FRAME;
    private int retryCount = ScubeConstant.RETRY_CONNET_CLIENT;
    private int retryPeriod = ScubeConstant.PERIOD_RETRY_CONNET_CLIENT_DEFAULT;

    /**
     * @Description: 初始化启动
     */
    public void init() {

    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        // When the name is rejected, the previous value is kept and the exception is thrown. For
        // example, "order:v1" fails because of the colon.
        if (StringUtils.isEmpty(application)) {
            throw new ScubeFrameworkException("application name is empty!");
        } else {
            if (application.contains(",") || application.contains(":")
                    || application.contains("?") || application.contains("&")
                    || application.contains("/") || application.contains("\\")) {
                throw new ScubeFrameworkException("application name: "
                        + application + " contains Invalid char:[, : ? & / \\]");
            } else {
                this.application = application;
            }
        }
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getClientCallerSize() {
        return clientCallerSize;
    }

    public void setClientCallerSize(int clientCallerSize) {
        this.clientCallerSize = clientCallerSize;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public int getTransMaxSize() {
        return transMaxSize;
    }

    public void setTransMaxSize(int transMaxSize) {
        // transMaxSize不能少于1M
        if (transMaxSize < ScubeConstant.SIZE_TRANSPORT_FRAME_MIN) {
            // A value below the minimum is replaced with the default frame size, not with the
            // minimum.
            transMaxSize = ScubeConstant.SIZE_TRANSPORT_FRAME;
        }
        this.transMaxSize = transMaxSize;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
        // For example, "host1:9000,host2:9001" sets serverIp to "host1" and serverPort to 9000. An
        // entry with no colon, or with more than one colon, leaves both fields as they were.
        String[] addresArr = this.address.split(",");
        if (addresArr[0].split(":").length == 2) {
            serverIp = addresArr[0].split(":")[0];
            // A port that is not a number throws NumberFormatException, but address has already
            // been stored by then.
            serverPort = Integer.parseInt(addresArr[0].split(":")[1]);
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryPeriod() {
        return retryPeriod;
    }

    public void setRetryPeriod(int retryPeriod) {
        this.retryPeriod = retryPeriod;
    }
}
