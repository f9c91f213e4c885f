/*
 * Holds the settings for a scube service: application name, worker thread bounds, connect and
 * request timeouts, frame size, an address, a registration host and port, and a retry count and
 * period. Unlike ProviderServerConfig, no getter here parses address, so registerIp and
 * registerPort hold only what their own setters stored. Each setter touches only its own field, so
 * settings can be applied in any order.
 */
package com.melvavio.scube.common;

import com.melvavio.scube.exception.ScubeFrameworkException;

import org.apache.commons.lang3.StringUtils;

/**
 * minWorkerThread, maxWorkerThread and registerPort default to 0. retryPeriod defaults to 3 * 60 *
 * 1000 = 180000, the same as connectTimeout.
 */
public class ScubeServiceConfig {
    private String application;

    private int minWorkerThread;

    private int maxWorkerThread;

    private int connectTimeout = ScubeConstant.TIMEOUT_CONNECT_DEFAULT;

    /**
     * The address is kept as the raw string given, null by default, and its format is never
     * checked.
     */
    private String address;

    private int requestTimeout = ScubeConstant.TIMEOUT_REQUEST_DEFAULT;

    private int transMaxSize = ScubeConstant.SIZE_TRANSPORT_FRAME;

    private String registerIp;

    private int registerPort;

    private int retryCount = ScubeConstant.RETRY_CONNET_CLIENT;

    private int retryPeriod = ScubeConstant.PERIOD_RETRY_CONNET_CLIENT_DEFAULT;

    /**
     * Does nothing. Only setApplication and setTransMaxSize check their input; every other setter
     * stores its value as given.
     */
    public void init() {
    }

    public String getApplication() {
        return application;
    }

    /**
     * Null or empty names, and names containing , : ? & / or \, throw ScubeFrameworkException and
     * leave the previous name in place.
     */
    public void setApplication(String application) {
        if (StringUtils.isEmpty(application)) {
            throw new ScubeFrameworkException("application name is empty!");
        }

        // This check is reached only after the empty check, so application is non-null here. Each
        // of the six characters is tested separately, and a single occurrence anywhere, as in
        // "orders/v2", is enough to reject the name.
        if ((application.contains(",") || application.contains(":") || application.contains("?")
                || application.contains("&") || application.contains("/") || application.contains("\\"))) {
            throw new ScubeFrameworkException("application name: " + application
                    + " contains Invalid char:[, : ? & / \\]");
        }

        this.application = application;
    }

    public int getMinWorkerThread() {
        return minWorkerThread;
    }

    public void setMinWorkerThread(int minWorkerThread) {
        this.minWorkerThread = minWorkerThread;
    }

    public int getMaxWorkerThread() {
        return maxWorkerThread;
    }

    public void setMaxWorkerThread(int maxWorkerThread) {
        this.maxWorkerThread = maxWorkerThread;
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

    /**
     * Values under 1 MiB (1048576) are replaced by the default 2 * 10 * 1024 * 1024 = 20971520
     * rather than rejected.
     */
    public void setTransMaxSize(int transMaxSize) {
        // As in ProviderServerConfig the test is strict: a value equal to SIZE_TRANSPORT_FRAME_MIN
        // is kept, and zero or negative values are replaced as well.
        if (transMaxSize < ScubeConstant.SIZE_TRANSPORT_FRAME_MIN) {
            transMaxSize = ScubeConstant.SIZE_TRANSPORT_FRAME;
        }

        this.transMaxSize = transMaxSize;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRegisterIp() {
        return registerIp;
    }

    public void setRegisterIp(String registerIp) {
        this.registerIp = registerIp;
    }

    public int getRegisterPort() {
        return registerPort;
    }

    public void setRegisterPort(int registerPort) {
        this.registerPort = registerPort;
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
