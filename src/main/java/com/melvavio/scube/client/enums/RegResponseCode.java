/*
 * Enumerates registry and service response outcomes, each pairing a three-letter code with a
 * Chinese description text.
 */
package com.melvavio.scube.client.enums;

/**
 * 服务应答状态码
 */
public enum RegResponseCode {

    SUCCESS("SUC", "成功"),
    PROCESS("PRO", "处理中"),
    REG_TIMEOUT("RTO", "连接注册中心超时"),
    UNAUTH("UNA", "验签失败"),
    PARAM_EXCEPTION("PEX", "参数异常"),
    UNKNOW_SERVICE("UKS", "注册中心没有注册该服务"),
    UNUSER_SERVICE("UUS", "注册中心有服务,但该服务不可用"),
    SERVICE_TIMEOUT("STO", "调用注册服务超时"),
    SERVICE_EXCEPTION("SEX", "服务异常"),
    /**
     * EXCEPTION shares its text with SERVICE_EXCEPTION, so only the code tells them apart.
     */
    EXCEPTION("EXP", "服务异常");

    private String code;

    private String text;

    private RegResponseCode(String code, String text) {
        this.code=code;
        this.text=text;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
