/*
 * Reflection helpers behind service dispatch. getInvokeMethodReturn loads an interface by name and
 * uses getMethodInfo to find the method, its parameter types and its @ScubeParam names. It then
 * has ScubeJsonUtil build the arguments from a JSON body and invokes the method on the given
 * implementation. Methods are matched by name alone, so with overloads the pick depends on the
 * order of Class.getMethods. checkParamAnotation enforces the same @ScubeParam rule across every
 * public method of a class. Failures surface as unchecked Scube exceptions.
 */
package com.melvavio.scube.util;

import com.melvavio.scube.exception.ScubeBizException;
import com.melvavio.scube.exception.ScubeFrameworkException;
import com.melvavio.scube.exception.ScubeServiceException;
import com.melvavio.scube.server.annotation.ScubeParam;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectUtil {
	
	/**
     * slf4j logger for this class
     */
    private static final Logger logger = LoggerFactory.getLogger(ReflectUtil.class);
	
	/**
	 * 获取方法
	 * @param className
	 * @param methodName
	 * @return
	 */
	public static Method lookupMethod(String className, String methodName) {
		// Blank means null, empty or whitespace-only, as StringUtils.isBlank defines it.
		if (StringUtils.isBlank(className)) {
			throw new ScubeFrameworkException("className is blank");
		}
		if (StringUtils.isBlank(methodName)) {
			throw new ScubeFrameworkException("methodName is blank");
		}
		
		Class clazz = null;
		try {
			// Class.forName(String) resolves with ReflectUtil's own class loader and runs static
			// initializers; any failure is logged and rethrown wrapped in ScubeFrameworkException.
			clazz = Class.forName(className);
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
			throw new ScubeFrameworkException(e);
		}
		
		return lookupMethod(clazz, methodName);
	}
	
	/**
	 * 获取方法
	 * @param clazz
	 * @param methodName
	 * @return
	 */
	public static Method lookupMethod(Class clazz, String methodName) {
		if (clazz == null) {
			throw new ScubeFrameworkException("class is null");
		}
		if (StringUtils.isBlank(methodName)) {
			throw new ScubeFrameworkException("methodName is blank");
		}
		
		Method method = null;
		try {
		
			//遍历所有的方法，找到与methodName相同的方法
			boolean found = false;
			// getMethods returns public methods, inherited ones included, in no specified order.
			// The loop takes the first whose name matches, whatever its parameters.
			Method[] methods = clazz.getMethods();
			for (Method m : methods) {
				if (methodName.equals(m.getName())) {
					method = m;
					found = true;
					break;
				}
			}
			
			if (!found) {
				throw new ScubeFrameworkException(clazz.getName() + " not has method: " + methodName);
			}

			return method;
			
		} catch (Exception e) {
			// This catch also receives the not-found exception thrown above, so that case arrives
			// as a ScubeFrameworkException whose cause carries the "not has method" message.
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
			throw new ScubeFrameworkException(e);
		}
		
	}
	
	/**
	 * 获取方法的参数类型
	 * @param clazz
	 * @param methodName
	 * @return
	 */
	public static Map<String, Object> getMethodInfo(Class clazz, String methodName) {
		if (clazz == null) {
			throw new ScubeFrameworkException("class is null");
		}
		if (StringUtils.isBlank(methodName)) {
			throw new ScubeFrameworkException("methodName is blank");
		}
		
		// Uses the same first-match-by-name rule as lookupMethod, but no match returns null
		// instead of throwing.
		Method[] methods = clazz.getMethods();
		for (Method method : methods) {
			if (methodName.equals(method.getName())) {
				// Anonymous HashMap filled in its initializer block with four keys: method,
				// paramTypes, genericParamTypes and paramNames. getInvokeMethodReturn reads them
				// back by these exact names.
				return new HashMap<String, Object>() {{
					put("method", method);
					put("paramTypes", method.getParameterTypes());
					put("genericParamTypes", method.getGenericParameterTypes());
					// One slot per parameter. getParameterAnnotations has the same length and
					// order, so for m(@ScubeParam("id") Long id, @ScubeParam("name") String n)
					// this ends as {"id", "name"}.
					String[] paramNames = new String[method.getParameterTypes().length];
					int i = 0;
					Annotation[][] annotations = method.getParameterAnnotations();
					for (Annotation[] paramAnnotations: annotations) {
						boolean oneParam = false;
						for (Annotation annotation : paramAnnotations) {
							if(annotation.annotationType().equals(ScubeParam.class)){
								oneParam = true;
								ScubeParam sp = (ScubeParam) annotation;
								paramNames[i] = sp.value();
							}
						}
						// Any unannotated parameter aborts the whole lookup. Here i counts from
						// zero, so the first parameter is reported as 0.
						if (!oneParam) {
							throw new ScubeServiceException("服务【" + clazz.getName() + "】方法【" + method.getName() + "】第【 " + i + " 】个参数，未加参数注解@ScubeParam...");
						}
						i++;
					}
                    put("paramNames", paramNames);
				}};
			}
		}
		
		// Reached only when no public method has the given name.
		return null;
		
	}
	
	/**
	 * 校验接口中所有方法的每个参数，是否都加了@ScubeParam注解
	 * @param clazz
	 */
	public static void checkParamAnotation(Class clazz){
		// Each parameter of every public method, inherited ones included, must carry @ScubeParam.
		// Methods without parameters pass, and the first offending parameter stops the check.
		Method[] ms = clazz.getMethods();
		for (Method m : ms) {
			// Counts from 1, unlike getMethodInfo, which reports the first parameter as 0.
			int i = 1;
			Annotation[][] annotations = m.getParameterAnnotations();
			for (Annotation[] paramAnnotations: annotations) {
				boolean oneParam = false;
				for (Annotation annotation : paramAnnotations) {
					if(annotation.annotationType().equals(ScubeParam.class)){
						oneParam = true;
					}
				}
				if (!oneParam) {
					throw new ScubeServiceException("服务: [" 
												+ clazz.getName() 
												+ "]"
												+ ", 方法: ["
												+ m.getName()
												+ "]"
												+ ", 第 " + i + " 个参数未加参数注解@ScubeParam");
				}
				i++;
			}
				
		}
	}
	
	/**
	 * 通过反射调用服务方法，返回执行结果
	 * @param interfaceName
	 * @param methodName
	 * @param serviceImpl
	 * @param body
	 * @return
	 */
	public static Object getInvokeMethodReturn(String interfaceName, String methodName, Object serviceImpl, String body){
		// Every failure in this block, including ClassNotFoundException for a bad interfaceName
		// and the Scube exceptions thrown explicitly below, lands in one of the two catches.
		try{
			//类名
			Class<?> interfaceClass = Class.forName(interfaceName);
			//方法信息
			Map<String, Object> methodInfo = ReflectUtil.getMethodInfo(interfaceClass, methodName);
			// getMethodInfo has already thrown if a parameter lacks @ScubeParam, so null here only
			// means the name is unknown.
			if (methodInfo == null) {
				throw new ScubeBizException("服务：【" + interfaceName + "】，对应方法：【" + methodName + "】不存在");
			}
			
			//方法参数类型数组
			Class<?>[] paramTypes = (Class<?>[]) methodInfo.get("paramTypes");
			//参数名
			String[] paramNames = (String[]) methodInfo.get("paramNames");
			//泛型
			Type[] genericParamTypes = (Type[]) methodInfo.get("genericParamTypes");
			
			// Checked after the method lookup, so an unknown method name is reported even when
			// serviceImpl is also null.
			if(serviceImpl == null){
				throw new ScubeServiceException("服务：【" + interfaceName + "】不存在");
			}
			//方法
			Method targetMethod = lookupMethod(interfaceClass, methodName);
			//获取参数对象
			Object[] paramObjs = ScubeJsonUtil.getObjectsFromJson(paramTypes, paramNames, null, body, genericParamTypes);
			//执行方法
			// The interface's Method is invoked on serviceImpl, so serviceImpl must implement
			// interfaceName. Arguments are parsed from the JSON body by parameter name.
			return targetMethod.invoke(serviceImpl, paramObjs);
		}catch(InvocationTargetException e) {
			// InvocationTargetException wraps whatever the service method itself threw. Its target
			// becomes the cause, so callers see the service's own error, not the reflection
			// wrapper.
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
			throw new ScubeBizException(e.getTargetException());
		}catch (Exception e) {
			// Covers lookup, argument parsing and access errors. It also covers the Scube
			// exceptions thrown above, each of which gets wrapped once more in ScubeBizException.
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
			throw new ScubeBizException(e);
		} 
	}
}
