/*
 * Keeps a process-wide pool of RPC clients. createScubeRpcClient starts one client for each
 * "ip:port" entry of the configured comma-separated address and records it in a set.
 * getScubeRpcClient hands clients out round-robin from a list holding those that were available at
 * the last refresh. The list starts empty, so the first get rebuilds it from the set. All three
 * pool methods synchronize on the class, so the shared set, list and counter are only touched
 * under one lock, while main just prints a HashSet's elements twice.
 */
package com.melvavio.scube.client;

import com.melvavio.scube.common.ScubeClientConfig;
import com.melvavio.scube.exception.ScubeFrameworkException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScubeRpcClientFactory{	
	
	private final static Logger logger = LoggerFactory.getLogger(ScubeRpcClientFactory.class);
	
	private  static Set<ScubeRpcClient> scubeRpcClientCache = new HashSet<ScubeRpcClient>();
	
	private static List<ScubeRpcClient> scubeRpcClientList = new ArrayList<ScubeRpcClient>();
	
	private static AtomicInteger loop = new AtomicInteger(0);
	
	public synchronized static void createScubeRpcClient(ScubeClientConfig config){		
		if(config == null){
			if(logger.isErrorEnabled()){
				logger.error("ScubeClientConfig is null, can't start ScubeRpcClient");
			}
			throw new ScubeFrameworkException("ScubeClientConfig is null, can't start ScubeRpcClient");
		}
		String[] addressList = config.getAddress().split(",");
		if(addressList.length > 0){
			for (String address : addressList) {
				// Each entry must hold a colon followed by an integer port; otherwise an array
				// index or number format exception ends the loop, and clients already started stay
				// cached.
				String serverIp = address.split(":")[0];
				int serverPort = Integer.valueOf(address.split(":")[1]);
				ScubeRpcClient client = new ScubeRpcClient(serverIp, serverPort, config.getTransMaxSize(), config);
				client.start();
				scubeRpcClientCache.add(client);
			}
		}		
	}
	
	public synchronized static ScubeRpcClient getScubeRpcClient() {
		ScubeRpcClient scubeRpcClient = takeScubeRpcClient();
		// The available list is rebuilt only when the round-robin pick is missing or unavailable
		// and at least one client was ever created; the second pick can still return null if none
		// is available.
		if ((scubeRpcClient == null || !scubeRpcClient.isAvailable()) && scubeRpcClientCache.size() > 0) {
			scubeRpcClientList.clear();
			Iterator<ScubeRpcClient> rpcClientIterator = scubeRpcClientCache.iterator();
			while (rpcClientIterator.hasNext()) {
				ScubeRpcClient rpcClient = rpcClientIterator.next();
				if (rpcClient.isAvailable()) {
					scubeRpcClientList.add(rpcClient);
				}
			}
			scubeRpcClient = takeScubeRpcClient();
		}
		return scubeRpcClient;
	}
	
	public synchronized static ScubeRpcClient takeScubeRpcClient(){		
		int size = scubeRpcClientList.size();
		if(size > 0){
			// The counter is reset well before it can overflow, so the modulo index never goes
			// negative; with 3 clients the counter values 0,1,2,3 map to indices 0,1,2,0.
			if(loop.intValue() > Integer.MAX_VALUE - 1000 ){
				loop.set(0);
			}
			return scubeRpcClientList.get(loop.getAndIncrement() % size);
		}
		return null;
	}
	public static void main(String[] args){
		Set<Object> set =new HashSet<Object>();
		for(int i = 0;i < 5;i++){
			set.add(new Object());
		}
		Iterator<Object> iterator = set.iterator();
		while (iterator.hasNext()) {
			logger.info(iterator.next().toString());
		}
		logger.info("------------------------------");
		Iterator<Object> secondIterator = set.iterator();
		while (secondIterator.hasNext()) {
			logger.info(secondIterator.next().toString());
		}
	}
}
