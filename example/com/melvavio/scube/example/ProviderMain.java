/*
 * Starts the provider context from provider.xml, then blocks the main thread forever by joining it
 * to itself.
 */
package com.melvavio.scube.example;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例服务提供方: 加载provider.xml, 发布服务并保持运行
 */
public class ProviderMain {

	public static void main(String[] args) throws InterruptedException {
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("provider.xml");
		// Closes the context when the JVM shuts down, since main never returns to close it.
		ctx.registerShutdownHook();
		System.out.println("provider started");
		Thread.currentThread().join();
	}
}
