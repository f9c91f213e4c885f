/*
 * Finds classes in the configured packages that carry @ScubeService of type SCUBE and puts the
 * Spring bean for each of their non-excluded interfaces into ServiceHolderContainer.serviceMap. It
 * then publishes every key in that map to all registries. doScan needs the autowired config and
 * the application context already in place; it hands the config to ServiceHolderContainer and
 * starts that container's client before scanning. Map keys are the interface name, with
 * "?category=" and the category appended when the annotation's category is non-empty. The static
 * serviceCnt first counts registrations, then is reset and recounts publications.
 */
package com.melvavio.scube.server.impl;

import com.melvavio.scube.common.ScubeServiceConfig;
import com.melvavio.scube.exception.ScubeServiceException;
import com.melvavio.scube.server.ScubeServiceScan;
import com.melvavio.scube.server.annotation.ScubeService;
import com.melvavio.scube.server.annotation.ServiceType;
import com.melvavio.scube.service.client.ServiceHolderContainer;
import com.melvavio.scube.util.PackageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ScubeServiceAnnotationScan implements ScubeServiceScan, ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(ScubeServiceAnnotationScan.class);


    private ApplicationContext applicationContext;

    @Autowired
    private ScubeServiceConfig config;

    /**
     * Null or empty means no class is scanned, though publishing still runs over whatever the map
     * already holds.
     */
    public List<String> packList;

    /**
     * Entries are name prefixes; setExcludeList replaces this list, and the defaults are appended
     * to it on each doScan.
     */
    public List<String> excludeList = new ArrayList<String>();

    public List<String> defaultExclude = new ArrayList<String>() {
        {
            add("java.lang");
            add("org.apache");
            add("org.springframework");
        }
    };

    /**
     * Static, so shared by every instance, and not reset before scanning, which means a second
     * scan adds to the earlier count.
     */
    public static int serviceCnt = 0;

    @Override
    public void doScan() {
        if (logger.isDebugEnabled()) {
            logger.debug("##### scube rpc 服务扫描开始...");
        }
        if (this.config == null) {
            throw new ScubeServiceException("ScubeServiceConfig is null");
        }

        ServiceHolderContainer.scubeServiceConfig = this.config;
        ServiceHolderContainer.startServiceHolderClient();

        try {
            // Appended on every call, so repeated scans add the same prefixes again; the prefix
            // check is unaffected by duplicates.
            this.excludeList.addAll(defaultExclude);

            if (this.packList != null && this.packList.size() > 0) {

                for (String packageName : packList) {
                    List<String> classNames = PackageUtil.getClassName(packageName);
                    for (String className : classNames) {
                        // A failure for any one class aborts the whole scan, because
                        // takeScubeService rethrows.
                        takeScubeService(className);
                    }
                }
                if (logger.isInfoEnabled()) {
                    logger.info("##### rpc服务扫描完成，共扫描到 {} 个rpc服务", serviceCnt);
                }
            }

        } catch (Throwable e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
            throw new ScubeServiceException("rpc服务扫描异常", e);
        }

        // Counts map keys, so one bean registered under two interfaces is published and counted
        // twice.
        if (ServiceHolderContainer.serviceMap.size() > 0) {
            serviceCnt = 0;
            for (String serviceName : ServiceHolderContainer.serviceMap.keySet()) {
                ServiceHolderContainer.publishServiceToAllRegister(ServiceType.SCUBE, serviceName);
                serviceCnt++;
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("##### rpc服务发布结束，共发布 {} 个rpc服务", serviceCnt);
        }
    }


    private void takeScubeService(String serviceName) {

        ScubeService scubeService;
        try {
            // Loads and initializes the class by name; a name that cannot be loaded ends up as a
            // ScubeServiceException.
            Class<?> serviceClass = Class.forName(serviceName);

            if (serviceClass.isAnnotationPresent(ScubeService.class)) {
                scubeService = serviceClass.getAnnotation(ScubeService.class);
                ServiceType type = scubeService.type();
                if (ServiceType.SCUBE == type) {

                    String url = null;
                    String category = scubeService.category();
                    // Example: category "pay" on a class implementing com.x.OrderService gives the
                    // key "com.x.OrderService?category=pay".
                    if (StringUtils.isNotEmpty(category)) {
                        String suffix = "?category=" + category;

                        // getInterfaces returns only the interfaces the class declares directly,
                        // not ones inherited from superclasses.
                        for (Class<?> clsInterface : serviceClass.getInterfaces()) {
                            String serviceInterface = clsInterface.getName();
                            if (!isExcludeInterface(serviceInterface)) {
                                url = serviceInterface + suffix;
                                // getBean by type needs exactly one matching bean in the context;
                                // otherwise Spring throws, and the whole scan fails.
                                ServiceHolderContainer.serviceMap.put(url, applicationContext.getBean(serviceClass));
                                serviceCnt++;
                            }
                        }

                    } else {

                        for (Class<?> clsInterface : serviceClass.getInterfaces()) {
                            url = clsInterface.getName();
                            if (!isExcludeInterface(url)) {
                                ServiceHolderContainer.serviceMap.put(url, applicationContext.getBean(serviceClass));
                                serviceCnt++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
            // Wrapped here and wrapped again by doScan's catch.
            throw new ScubeServiceException(e);
        }


    }

    /**
     * Plain prefix test: "java.lang.Runnable" is excluded by "java.lang", and "org.apachex.Foo"
     * would also match "org.apache".
     */
    public boolean isExcludeInterface(String interfaceName) {
        if (this.excludeList == null || this.excludeList.size() <= 0) {
            return false;
        }

        for (String excludeStr : this.excludeList) {
            if (interfaceName.startsWith(excludeStr)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public void setPackList(List<String> packList) {
        this.packList = packList;
    }

    public void setExcludeList(List<String> excludeList) {
        this.excludeList = excludeList;
    }


}
