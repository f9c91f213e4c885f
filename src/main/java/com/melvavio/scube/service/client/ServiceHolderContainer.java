/*
 * Holds process-wide state for a service provider: the published service names, one
 * ServiceHolderClient per registry address, and the shared config. startServiceHolderClient walks
 * the comma-separated address list and creates or replaces clients in serviceClientMap.
 * publishServiceToAllRegister fills in missing clients first and then sends the registration
 * through each one. scubeServiceConfig has to be assigned before either method runs.
 */
package com.melvavio.scube.service.client;

import com.melvavio.scube.common.ScubeServiceConfig;
import com.melvavio.scube.exception.ScubeServiceException;
import com.melvavio.scube.server.annotation.ServiceType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ServiceHolderContainer 维护存放服务提供类的容器
 *
 */
public class ServiceHolderContainer {

    private static final Logger logger = LoggerFactory.getLogger(ServiceHolderContainer.class);

    /**
     * 用于存放服务提供类中具体方法对象的容器
     */
    public static Map<String, Object> serviceMap = new HashMap<String, Object>();

    /**
     *  用于存放服务提供类中具体客户端channel容器
     */
    public static Map<String, ServiceHolderClient> serviceClientMap = new ConcurrentHashMap<String, ServiceHolderClient>();

    /**
     * 客户端配置
     */
    public static ScubeServiceConfig scubeServiceConfig;

    /**
     * 服务提供方启动链接客户端
     */
    public static void startServiceHolderClient(){
        // Without a config there is no address list to split, so the call fails at once.
        if(scubeServiceConfig==null){
            throw new ScubeServiceException("ServiceHolderClient ScubeServiceConfig is null");
        }
        // The address is expected as "ip:port,ip:port". An entry without a port, with a
        // non-numeric port or whose register can't be reached is logged, and the remaining
        // addresses still get their clients.
        String[] registerAddressList = scubeServiceConfig.getAddress().split(",");
        for(String address:registerAddressList){
            try {
                String registerIp = address.split(":")[0];
                int registerPort = Integer.parseInt(address.split(":")[1]);
                // The shared config gets this entry's ip and port just before a client is built;
                // the constructor copies them, so each client keeps its own address while the
                // config ends up holding the last entry's.
                scubeServiceConfig.setRegisterIp(registerIp);
                scubeServiceConfig.setRegisterPort(registerPort);
                // Clients are keyed by the address entry exactly as written; a client that is
                // present and available is left untouched.
                ServiceHolderClient client = serviceClientMap.get(address);
                if(client==null){
                    client = new ServiceHolderClient(scubeServiceConfig);
                    client.start();
                    serviceClientMap.put(address,client);
                }else{
                    // An unavailable client is closed, removed and replaced by a freshly started
                    // one under the same key.
                    if(!client.isAvailable()){
                        client.close();
                        serviceClientMap.remove(address);
                        client = new ServiceHolderClient(scubeServiceConfig);
                        client.start();
                        serviceClientMap.put(address,client);
                    }
                }
            } catch (Throwable t) {
                if(logger.isErrorEnabled()){
                    logger.error(t.getMessage(), t);
                }
            }
        }
    }

    public static void publishServiceToAllRegister(ServiceType type, String serviceName){
        // With two addresses and one client, 1 < 2 triggers another pass, which retries only the
        // missing or unavailable entries; publishing then goes to whichever clients the map holds.
        if(serviceClientMap==null || serviceClientMap.size()<scubeServiceConfig.getAddress().split(",").length){
            startServiceHolderClient();
        }
        for (Map.Entry<String, ServiceHolderClient> clientEntry : serviceClientMap.entrySet()) {
            try {
                ServiceHolderClient client = clientEntry.getValue();
                // publishService catches and logs its own exceptions, so a failure at one registry
                // does not stop the loop; this catch handles only throwables that escape it.
                client.publishService(type, serviceName);
            } catch (Throwable t) {
                if(logger.isErrorEnabled()){
                    logger.error(t.getMessage(), t);
                }
            }
        }
    }
}
