package com.melvavio.scube.client.enums;

/**
 * 签名类型
 */
public enum SignType {
    /**
     * MD5
     */
    MD5,
    /**
     * SHA128
     */
    SHA128,
    /**
     * SHA256
     */
    SHA256,
}
