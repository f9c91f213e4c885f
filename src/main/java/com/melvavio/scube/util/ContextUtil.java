/*
 * Keeps a per-thread map of context values and carries it between calls. On the sending side,
 * buildScubeRequest copies the map into a ScubeRequest header's extensions. On the receiving side,
 * translate clears the thread's map and refills it from those extensions. Code in between reads
 * entries with get, optionally parsing them from JSON into a class, and getRoleInfoList parses the
 * role list entry as a JSON array. Because the map lives in a ThreadLocal, values stay with a
 * thread until removeAll runs.
 */
package com.melvavio.scube.util;

import com.alibaba.fastjson.JSON;
import com.melvavio.scube.client.model.ScubeRequest;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上下文工具类
 */
public class ContextUtil {
	/**
     * slf4j logger for this class
     */
    private static final Logger logger = LoggerFactory.getLogger(ContextUtil.class);
	
	
	/**
	 * Holds one ConcurrentHashMap per thread, created lazily by put, so every reader here must
	 * handle a null map.
	 */
	private static ThreadLocal<Map<String ,Object>> extention = new ThreadLocal<Map<String,Object>>();  	  
	
	
	/**
	 * 用户信息
	 */
	static String scube_UserInfo = "scube_UserInfo";
	
	/**
	 * 用户角色列表
	 */
	static String scube_RoleInfoList = "scube_RoleInfoList";
	
	/**
	 * 用户机构信息
	 */
	static String scube_OrgInfo = "scube_OrgInfo";
	
	/**
	 * 往本地线程中放上下文
	 * @param key
	 * @param value
	 */
	public static void put(String key ,Object value) {
		// Reuses the thread's map or creates a new one; set runs every time so that a newly
		// created map is actually stored.
		Map<String ,Object> map = extention.get();
		if (map == null){
			map = new ConcurrentHashMap<String ,Object>();
		}
		
		// A null value is skipped, so put(key, null) leaves any earlier value for that key in
		// place; ConcurrentHashMap would reject a null value anyway.
		if (value != null){
			map.put(key, value);
		}
		
		extention.set(map);
	}
	
	/**
	 * 从本地线程中获取上下文信息
	 * @param key
	 */
	public static Object get(String key) {
		// Returns null both when the thread has no map and when the key is absent.
		Map<String ,Object> map = extention.get();
		Object value = null;
		if (map != null) {
			value = map.get(key);
		}
		return value;
	}
	
	/**
	 * 从本地线程中获取上下文信息，附带json转对象功能
	 * @param key
	 * @param clazz 转换class
	 * @return
	 */
	public static <T> T get(String key, Class<T> clazz) {
		Map<String, Object> map = extention.get();
		T result = null;
		if (map != null) {
			Object value = map.get(key);
			// Parses value.toString() as JSON into clazz. A missing key, unparsable text or a type
			// mismatch is caught by the empty catch and yields null.
			try {
				result = JSON.parseObject(value.toString(), clazz);
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * 获取用户角色列表
	 * @param clazz
	 * @return
	 */
	public static <T> List<T> getRoleInfoList(Class<T> clazz)
	{
		List<T> list = null;
		Map<String, Object> map = extention.get();
		if (map == null) {
			list = null;
		} else {
			// Reads the literal key "scube_RoleInfoList" and expects its value's toString() to be
			// a JSON array. Unlike get(key, clazz), a parse error here propagates to the caller.
			Object object = map.get("scube_RoleInfoList");
			if (object == null) {
				list = null;
			} else {
				list = JSON.parseArray(object.toString(), clazz);
			}
		}
		return list;
	}
	
	/**
	 * 从本地线程组装到ScubeRequest中
	 * @param request
	 */
	public static void buildScubeRequest(ScubeRequest request){
		//从本地线程中拿到数据
		Map<String ,Object> map = extention.get();
		// Copies every entry into the header's extensions, leaving the thread's own map unchanged;
		// with no map, nothing is added.
		if (map != null){
			//将map中的数据put到request的扩展字段中
			for (Entry<String, Object> entry : map.entrySet()) {
				request.getHeader().addExtension(entry.getKey(), entry.getValue());
			}
		}
		

        // Rereads the map and logs each entry only when trace is on, so the string building costs
        // nothing otherwise.
        if (logger.isTraceEnabled()) {
            //输出当前本地线程的信息
            Map<String ,Object> ext =extention.get();
            if (ext != null){
                for (Entry<String, Object> entry : ext.entrySet()) {
                    logger.trace("Local thread info >>>>>: " + entry.getKey() + ":" + entry.getValue());
                }
            }
        }		
		
	}
	
	/**
	 * 从ScubeRequest中拿出扩展信息
	 * @param request
	 */
	public static void translate(ScubeRequest request){
		//清空上次的线程数据
		ContextUtil.removeAll();
		//拿到请求头的扩展信息
		Map<String ,Object> requestHeaderMap = request.getHeader().getExtension();
		// Null header extensions leave the thread with no map at all, because removeAll has
		// already run.
		if (requestHeaderMap != null){
			for (Entry<String, Object> entry : requestHeaderMap.entrySet()) {
				// Going through put drops entries with null values, which the ConcurrentHashMap
				// could not hold.
				ContextUtil.put(entry.getKey(), entry.getValue());
			}
		}

        if (logger.isTraceEnabled()) {
            //输出当前本地线程的信息
            Map<String ,Object> ext =extention.get();
            if (ext != null){
                for (Entry<String, Object> entry : ext.entrySet()) {
                    logger.trace("Local thread info >>>>>: " + entry.getKey() + ":" + entry.getValue());
                }
            }
        }
	}
	
	/**
	 * 清除本地线程中的数据
	 */
	public static void removeAll(){
		// Discards the whole map for this thread, so the next put starts a fresh one.
		extention.remove();
	}
	
	/**
	 * 删除指定key
	 */
	public static void remove(String key){
		// Removing from an absent map does nothing.
		Map<String ,Object> map = extention.get();
		if (map != null){
			map.remove(key);
		}
	}
	
	/**
	 * 当前有多少数据
	 */
	public static int sizeExtention(){
		// Zero when this thread has never called put or has been cleared by removeAll.
		if (extention.get() != null){
			return extention.get().size();
		}else{
			return 0;
		}
	}
	
}
