/*
 * Static holder for a Spring ApplicationContext, letting code that is not itself a bean look up
 * beans by type or by name.
 */
package com.melvavio.scube.util;

import org.springframework.context.ApplicationContext;

/**
 * bean辅助类
 */
public class BeanHelper {
	private BeanHelper() {
	}

	/**
	 * Null until setCtx is called, and both getBean methods dereference it directly.
	 */
	private static ApplicationContext ctx;

	public static ApplicationContext getCtx() {
		return ctx;
	}

	public static void setCtx(ApplicationContext ctx) {
		BeanHelper.ctx = ctx;
	}

	public static <T> T getBean(Class<T> clazz) {
		return ctx.getBean(clazz);

	}
	
	public static Object getBean(String name) {
		return ctx.getBean(name);
	}
}
