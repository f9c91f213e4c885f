/*
 * Names a method parameter. It is kept at runtime so ReflectUtil can find it through
 * getParameterAnnotations and collect value() into the parameter names used to parse call
 * arguments.
 */
package com.melvavio.scube.server.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)  //运行时
@Target({ElementType.PARAMETER})  //在方法参数注解
public @interface ScubeParam {

	/**
	 * 参数名称
	 * @return
	 */
	public String value();
	
}
