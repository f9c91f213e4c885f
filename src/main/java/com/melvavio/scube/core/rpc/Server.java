/*
 * Endpoint extended for servers, exposing a collection of Netty channels.
 */
package com.melvavio.scube.core.rpc;

import java.util.Collection;

/**
 * 
 * Server接口
 */
public interface Server extends Endpoint {

    Collection<io.netty.channel.Channel> getChannels();
}
