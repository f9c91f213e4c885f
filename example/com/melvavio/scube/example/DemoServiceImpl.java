/*
 * Implements the example service with plain in-process logic. context returns whatever ContextUtil
 * holds for the key at the time the provider runs it.
 */
package com.melvavio.scube.example;

import com.melvavio.scube.server.annotation.ScubeService;
import com.melvavio.scube.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例服务实现, 在provider.xml中声明为Spring bean
 */
@ScubeService(category = "demo")
public class DemoServiceImpl implements DemoService {

	@Override
	public String hello(String name) {
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("name is empty");
		}
		return "Hello, " + name + "!";
	}

	@Override
	public int add(int a, int b) {
		// int addition wraps on overflow, e.g. Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
		return a + b;
	}

	@Override
	public Person person(String name, int age) {
		return new Person(name, age);
	}

	@Override
	public List<Person> people(List<String> names) {
		List<Person> people = new ArrayList<Person>();
		for (String name : names) {
			// Age is the name's length, so "Bea" becomes Bea(3); a null name or null list throws
			// NullPointerException.
			people.add(new Person(name, name.length()));
		}
		return people;
	}

	@Override
	public Object context(String key) {
		return ContextUtil.get(key);
	}
}
