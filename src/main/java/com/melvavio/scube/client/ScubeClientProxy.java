/*
 * Spring factory bean that turns an interface name into a JDK dynamic proxy whose calls go to a
 * ClientInvocationHandler built over this bean. getObject loads the class named by targetClass and
 * rejects the interface if any parameter of any public method lacks @ScubeParam. It then creates
 * the proxy and counts it in a static counter. The group, version, category, request type,
 * listener, timeout and direct-connect fields are plain settings with getters, and the handler is
 * given this bean. Because isEagerInit returns true, Spring builds the proxy at context startup.
 */
package com.melvavio.scube.client;

import com.melvavio.scube.client.handler.ClientInvocationHandler;
import com.melvavio.scube.common.ScubeClientConfig;
import com.melvavio.scube.core.rpc.FutureListener;
import com.melvavio.scube.exception.ScubeFrameworkException;
import com.melvavio.scube.exception.ScubeServiceException;
import com.melvavio.scube.server.annotation.ScubeParam;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartFactoryBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Scube客户端调用的代理
 *
 */
public class ScubeClientProxy implements SmartFactoryBean {

    private static final Logger logger = LoggerFactory.getLogger(ScubeClientProxy.class);

    /**
     * Fully qualified interface name, trimmed by its setter; getObject and getObjectType both load
     * it with Class.forName.
     */
    private String targetClass;

    /**
     * Injected by Spring when the container wires this bean; setConfig covers manual wiring.
     */
    @Autowired
    private ScubeClientConfig config;


    /**
     * Set by getObject after loading targetClass.
     */
    private Class<?> interfaceClass;

    /**
     * Direct-connect settings exposed through getters; this class itself does not read them.
     */
    private boolean directConnect = false;
    private String directAddress;

    private ClientInvocationHandler invocationHandler;


    /**
     * group, version, category
     */
    private String group;
    private String version;
    private String category;

    /**
     * 请求、响应类型
     */
    private String requestType;

    private FutureListener listener;

    private int timeout;

    /**
     * Static count of proxies built by successful getObject calls.
     */
    public static int clientCnt = 0;

    /**
     * 创建客户端调用代理
     * 代理对接口的调用方法调用
     */
    @Override
    public Object getObject() {

        if (targetClass != null && targetClass.trim().length() > 0) {

            try {
                // Class.forName here loads through the class loader of ScubeClientProxy, and the
                // proxy below is also created with this object's class's loader, so the interface
                // must be visible from it.
                this.interfaceClass = Class.forName(targetClass.trim());

                //检查所有方法的参数注解
                checkParamAnotation(interfaceClass);

                //设置并返回服务调用代理
                invocationHandler = new ClientInvocationHandler(this);


                // Every call on the returned object goes to invocationHandler, which holds this
                // bean and so all of its settings.
                Object proxy = Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class[] { interfaceClass }, invocationHandler);
                clientCnt++;
                return proxy;
            } catch (Exception e) {
                // Also catches the ScubeServiceException from the annotation check, so any failure
                // reaches Spring wrapped in ScubeFrameworkException.
                if (logger.isErrorEnabled()) {
                    logger.error("can't instance proxy object for :[" + targetClass + "]", e);
                }
                throw new ScubeFrameworkException(e);
            }
        } else {
            throw new ScubeFrameworkException("please check config, the attribute targetClass is missing");
        }

    }

    /**
     * 检查所有方法的参数注解
     * @param clazz
     */
    public void checkParamAnotation(Class clazz) {

        // For an interface, getMethods returns its public methods and those of its
        // superinterfaces, so inherited methods are checked too.
        Method[] ms = clazz.getMethods();
        for(Method m : ms) {

            Annotation[][] anno = m.getParameterAnnotations();
            //遍历所有参数
            //每个参数有一个Annotation数组
            //对数组中每个注解进行扫描
            int i = 1;
            // i is the 1-based parameter position used in the message: if the third parameter
            // lacks @ScubeParam, the message names 3. A method with no parameters has an empty
            // array and passes.
            for (Annotation[] aa : anno) {

                //每个参数在每个方法上的注解
                boolean oneParam = false;
                for(Annotation a: aa) {

                    // Compares only the annotation's type, so any @ScubeParam value satisfies the
                    // check.
                    if(a.annotationType().equals(ScubeParam.class)){
                        oneParam = true;
                    }
                }
                if(!oneParam) {
                    throw new ScubeServiceException("服务【"+clazz.getName()+"】方法【"+m.getName()+"】第【 "+i+" 】个参数，未加参数注解@ScubeParam...");
                }
                i++;
            }
        }
    }

    /**
     * Null tells Spring the type is not known yet. This happens when targetClass is unset or
     * cannot be loaded, and the latter case is logged.
     */
    @Override
    public Class<?> getObjectType() {

        try {
            if (targetClass != null && targetClass.trim().length() > 0) {
                return Class.forName(targetClass);
            }
        } catch (ClassNotFoundException e) {
            if (logger.isErrorEnabled()) {
                logger.error("can't found the target class:[" + targetClass + "]", e);
            }
        }
        return null;
    }

    /**
     * 统计信息
     * @return
     */
    public static int statisticsScubeClient() {
        if(logger.isInfoEnabled()) {
            logger.info("##### scube rpc client service proxy 生成完毕，共"+clientCnt+"个...");
        }
        return clientCnt;
    }


    /**
     * ****************** SmartFactoryBean *************
     */
    @Override
    public boolean isSingleton() {
        // Spring caches the single proxy, so getObject and the clientCnt increment run once per
        // bean definition.
        return true;
    }

    @Override
    public boolean isPrototype() {
        return false;
    }

    @Override
    public boolean isEagerInit() {
        // Makes Spring call getObject at startup, so a missing class or missing parameter
        // annotation fails context startup instead of first use.
        return true;
    }
    /**
     * ****************** Setter/Getter *************
     */

    public String getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(String targetClass) {
        // Trimmed here so both class lookups load the cleaned name.
        this.targetClass = targetClass == null ? null : targetClass.trim();
    }

    public ScubeClientConfig getConfig() {
        return config;
    }

    public void setConfig(ScubeClientConfig config) {
        this.config = config;
    }

    public Class<?> getInterfaceClass() {
        return interfaceClass;
    }

    public void setInterfaceClass(Class<?> interfaceClass) {
        this.interfaceClass = interfaceClass;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public FutureListener getListener() {
        return listener;
    }

    public void setListener(FutureListener listener) {
        this.listener = listener;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isDirectConnect() {
        return directConnect;
    }


    public void setDirectConnect(boolean directConnect) {
        this.directConnect = directConnect;
    }


    public String getDirectAddress() {
        return directAddress;
    }


    public void setDirectAddress(String directAddress) {
        this.directAddress = directAddress;
    }

    public ClientInvocationHandler getInvocationHandler() {
        return invocationHandler;
    }

    public void setInvocationHandler(ClientInvocationHandler invocationHandler) {
        this.invocationHandler = invocationHandler;
    }
}
