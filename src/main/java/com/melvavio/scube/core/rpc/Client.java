package com.melvavio.scube.core.rpc;

/**
 * Client接口
 * 
 *
 */
public interface Client extends Endpoint {

}
