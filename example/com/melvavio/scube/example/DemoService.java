/*
 * Declares the example service's methods; each parameter carries a @ScubeParam name, which is the
 * JSON field its argument is read from.
 */
package com.melvavio.scube.example;

import com.melvavio.scube.server.annotation.ScubeParam;

import java.util.List;

/**
 * 示例服务接口
 */
public interface DemoService {

	/**
	 * 问候; name为空时抛出异常
	 */
	String hello(@ScubeParam("name") String name);

	int add(@ScubeParam("a") int a, @ScubeParam("b") int b);

	Person person(@ScubeParam("name") String name, @ScubeParam("age") int age);

	List<Person> people(@ScubeParam("names") List<String> names);

	/**
	 * 读取调用方通过ContextUtil传来的上下文; 返回Object, 异步代理调用时接收代理返回的boolean
	 */
	Object context(@ScubeParam("key") String key);
}
