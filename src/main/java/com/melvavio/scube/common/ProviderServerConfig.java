/*
 * Holds the settings for one provider endpoint: application name, host and port, timeouts and the
 * largest transport frame. A non-null address in "host:port" form takes priority over providerIp
 * and providerPort. Their getters re-derive both from the address on every call and write the
 * result back into the fields.
 */
package com.melvavio.scube.common;

import com.melvavio.scube.exception.ScubeFrameworkException;

import org.apache.commons.lang3.StringUtils;

public class ProviderServerConfig {
    private String application;
    
    private String providerIp;
    
    private int providerPort;
    
    private String address;
    
    private int connectTimeout = ScubeConstant.TIMEOUT_CONNECT_DEFAULT;
    
    private int requestTimeout = ScubeConstant.TIMEOUT_REQUEST_DEFAULT;
    
    private int transMaxSize = ScubeConstant.SIZE_TRANSPORT_FRAME;

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        // StringUtils.isEmpty is true for null as well as "", so this test must stay ahead of the
        // contains checks, which would throw NullPointerException on null.
        if (StringUtils.isEmpty(application)) {
            throw new ScubeFrameworkException("application name is empty!");
        }
        
        if ((application.contains(",") || application.contains(":") || application.contains("?") || application.contains("&") || application.contains("/") || application.contains("\\"))) {
            throw new ScubeFrameworkException("application name: " + application +" contains Invalid char:[, : ? & / \\]");
        }
        
        this.application = application;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProviderIp() {
        if (address != null) {
            // Only the text before the first colon is kept, so "host:8080" gives "host", and an
            // address with no colon is returned whole; whatever setProviderIp stored is
            // overwritten.
            providerIp = address.split(":")[0];
        }
        
        return providerIp;
    }

    public void setProviderIp(String providerIp) {
        this.providerIp = providerIp;
    }

    public int getProviderPort() {
        // The port is taken only when a part after the first colon exists: "host" keeps the stored
        // providerPort (0 if never set), "host:8080:x" gives 8080, and "host:abc" throws
        // NumberFormatException.
        if (address != null && address.split(":").length > 1) {
            providerPort = Integer.valueOf(address.split(":")[1]);
        }
        
        return providerPort;
    }

    public void setProviderPort(int providerPort) {
        this.providerPort = providerPort;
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
     * Values under 1 MiB (1048576) fall back to the 20 MiB default (20971520) instead of throwing.
     */
    public void setTransMaxSize(int transMaxSize) {
        // The test is strict, so a value equal to the minimum is kept, while zero and negatives
        // are replaced as well.
        if (transMaxSize < ScubeConstant.SIZE_TRANSPORT_FRAME_MIN) {
            transMaxSize = ScubeConstant.SIZE_TRANSPORT_FRAME;
        }
        
        this.transMaxSize = transMaxSize;
    }

    
}
