package com.melvavio.scube.server.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 类方法注解
 */
@Target({ElementType.METHOD})
public @interface ScubeMethod {
	
}
