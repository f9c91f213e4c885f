package com.melvavio.scube.common;

/**
 * 常量
 *
 */
public class ScubeConstant {

    /**
     * 禁止实例化
     */
    private ScubeConstant() {
    }

    /**
     * 传输帧大小默认值 20M
     */
    public static int SIZE_TRANSPORT_FRAME = 20 * 1024 * 1024;

    /**
     * 传输帧最小大小 1M
     */
    public static int SIZE_TRANSPORT_FRAME_MIN = 1024 * 1024;

    /**
     * 调用成功信息
     */
    public static String MSG_SUCCESS = "调用成功";

    /**
     * 调用失败信息
     */
    public static String MSG_ERROR = "调用失败";

    //===================================

    /**
     * 网络IO线程数
     */
    public static final int THREADS_NETWORK_IO = 2 * Runtime.getRuntime().availableProcessors() + 1;

    /**
     * 网络工作线程数
     */
    public static final int THREADS_NETWORK_WORK = 256;

    //===================================

    /**
     * ServiceServer线程池队列大小
     */
    public static final int SIZE_QUEUE_THREADPOOL_SERVER = 10000 * 10000;
    /**
     * ServiceServer线程池核心线程数（常驻线程数）
     */
    public static final int SIZE_CORE_THREADPOOL_SERVER = 100;
    /**
     * ServiceServer线程池最大线程数
     */
    public static final int SIZE_MAX_THREADPOOL_SERVER = 10000;

    /**
     * ReferClient线程池队列大小
     */
    public static final int SIZE_QUEUE_THREADPOOL_CLIENT = 10000 * 10000;
    /**
     * ReferClient线程池核心线程数（常驻线程数）
     */
    public static final int SIZE_CORE_THREADPOOL_CLIENT = 10;
    /**
     * ReferClient线程池最大线程数
     */
    public static final int SIZE_MAX_THREADPOOL_CLIENT = 100;

    /**
     * ReferClient 断开时重连周期默认值
     */
    public static final int PERIOD_RETRY_CONNET_CLIENT_DEFAULT = 3 * 60 * 1000;

    /**
     * ReferClient 连接重试次数
     */
    public static final int RETRY_CONNET_CLIENT = 10000 * 10000;

    /**
     * ReferClient 连接超时时间默认值
     */
    public static final int TIMEOUT_CONNECT_DEFAULT = 3 * 60 * 1000;

    //===================================
    /**
     * CLIENT请求超时时间默认值
     */
    public static final int TIMEOUT_REQUEST_DEFAULT = 30 * 1000;

    /**
     * CLIENT请求超时时间最小值
     */
    public static final int TIMEOUT_REQUEST_MIN = 30 * 1000;

    /**
     * CLIENT请求超时时间最大值
     */
    public static final int TIMEOUT_REQUEST_MAX = 24 * 60 * 60 * 1000;

    /**
     * CLIENT异步请求超时时间默认值
     */
    public static final int TIMEOUT_REQUEST_ASYNC = 24 * 60 * 60 * 1000;

    /**
     * CLIENT请求周期超时清理周期
     */
    public static final long PERIOD_RESPONSE_TIMEOUT_CANCEL = 5 * 60 * 1000;


    //===================================

    /**
     * 1秒
     */
    public static final int TIME_SECOND = 1000;

    /**
     * 1分钟
     */
    public static final int TIME_MINUTE = 60 * TIME_SECOND;

    /**
     * 1小时
     */
    public static final int TIME_HOUR = 60 * TIME_MINUTE;

    /**
     * 1天
     */
    public static final int TIME_DAY = 24 * TIME_HOUR;

    //===================================

    /**
     * URL中超时时间属性
     */
    public static final String KEY_TIMEOUT = "timeout";

    /**
     * URL中分组属性
     */
    public static final String KEY_GROUP = "group";

    /**
     * URL中类别属性
     */
    public static final String KEY_CATEGORY = "category";

    /**
     * URL中版本属性
     */
    public static final String KEY_VERSION = "version";

    /**
     * URL中直连属性
     */
    public static final String KEY_DIRECT_CONNECT = "directConnect";

    /**
     * URL中直连地址属性
     */
    public static final String KEY_DIRECT_ADDRESS = "directAddress";

    /**
     * URL协议分隔符
     */
    public static final String SEPARATOR_PROTOCOL = "://";

    /**
     * URL分隔符
     */
    public static final String SEPARATOR_PATH = "/";

    /**
     * 方法配置前缀
     */
    public static final String PREFIX_METHOD_CONFIG = "methodconfig.";

    /**
     * 节点类型--服务节点
     */
    public static final String TYPE_NODE_SERVICE = "service";

    /**
     * 节点类型--引用节点
     */
    public static final String TYPE_NODE_REFERER = "referer";

    /**
     * 节点类型--客户端节点
     */
    public static final String TYPE_NODE_CLIENT = "client";

    /**
     * 请求类型--同步
     */
    public static final String TYPE_REQUEST_SYNC = "sync";
    /**
     * 请求类型--异步
     */
    public static final String TYPE_REQUEST_ASYNC = "async";
}
