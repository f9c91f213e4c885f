/*
 * Reads a name and two integers from the arguments, loads client.xml and calls the example service
 * through three proxies: relayed, direct and asynchronous. The asynchronous call only reports that
 * it was sent, and its result reaches the PrintListener bean. main waits on that listener for up
 * to 30 seconds, then exits with status 0, or 1 after a runtime error.
 */
package com.melvavio.scube.example;

import com.melvavio.scube.util.ContextUtil;

import java.util.Arrays;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 示例调用方: ClientMain [name] [a] [b], 经注册中心中转、直连和异步调用示例服务并打印结果
 */
public class ClientMain {

	public static void main(String[] args) throws InterruptedException {
		String name = args.length > 0 ? args[0] : "scube";
		// Parsed before the context exists, so a non-numeric argument throws here, outside the
		// try.
		int a = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		int b = args.length > 2 ? Integer.parseInt(args[2]) : 2;
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("client.xml")) {
			DemoService relay = ctx.getBean("demoService", DemoService.class);
			DemoService direct = ctx.getBean("directDemoService", DemoService.class);
			DemoService async = ctx.getBean("asyncDemoService", DemoService.class);
			System.out.println("relay hello: " + relay.hello(name));
			System.out.println("relay add: " + relay.add(a, b));
			System.out.println("direct person: " + direct.person(name, a));
			System.out.println("direct people: " + direct.people(Arrays.asList(name, name + b)));
			// Set before the async call so the "user" context value goes with it.
			ContextUtil.put("user", name);
			System.out.println("async sent: " + async.context("user"));
			ctx.getBean(PrintListener.class).await(30);
		} catch (RuntimeException e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}
}
