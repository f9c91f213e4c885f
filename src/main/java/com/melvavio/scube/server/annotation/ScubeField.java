/*
 * Annotation allowed only on fields, carrying one optional string value that is empty by default.
 */
package com.melvavio.scube.server.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 类成员属性注解
 */
@Target({ElementType.FIELD})
public @interface ScubeField {

	public String value() default "";
	
}
