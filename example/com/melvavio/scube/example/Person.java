/*
 * Name-and-age value returned by the example service; the no-argument constructor and setters
 * allow bean-style JSON conversion to rebuild it on the caller's side.
 */
package com.melvavio.scube.example;

/**
 * 示例服务的返回对象
 */
public class Person {

	private String name;

	private int age;

	public Person() {
	}

	public Person(String name, int age) {
		this.name = name;
		this.age = age;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public String toString() {
		// Prints as name(age), e.g. Bob(40).
		return name + "(" + age + ")";
	}
}
