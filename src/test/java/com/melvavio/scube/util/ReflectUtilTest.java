/*
 * Tests ReflectUtil.getInvokeMethodReturn, which calls a named method of an implementation with
 * arguments picked by parameter name from a JSON body. Also tests ScubeJsonUtil's conversion of
 * JSON to generic parameter types. A service's own exception, an unknown method, a missing
 * implementation and an unnamed parameter all come back as ScubeBizException with the cause
 * attached.
 */
package com.melvavio.scube.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvavio.scube.example.DemoService;
import com.melvavio.scube.example.DemoServiceImpl;
import com.melvavio.scube.example.Person;
import com.melvavio.scube.exception.ScubeBizException;
import com.melvavio.scube.exception.ScubeServiceException;

import java.lang.reflect.Type;
import java.util.List;

import org.junit.Test;

public class ReflectUtilTest {

	/**
	 * Its only implementation here is a lambda, and the test expects echo to be refused for
	 * lacking a parameter name it can match.
	 */
	public interface Unnamed {
		String echo(String text);
	}

	@Test
	public void invokesTheImplementationWithArgumentsFromTheBody() {
		// Arguments bind by name, so the extra key other is ignored. The expected text pairs each
		// name with its length.
		Object value = ReflectUtil.getInvokeMethodReturn(DemoService.class.getName(), "people",
				new DemoServiceImpl(), "{\"names\":[\"Al\",\"Bea\"],\"other\":1}");
		assertEquals("[Al(2), Bea(3)]", value.toString());
		// Key order does not matter: a binds to 2 and b to 3, giving 5.
		assertEquals(5, ReflectUtil.getInvokeMethodReturn(DemoService.class.getName(), "add",
				new DemoServiceImpl(), "{\"b\":3,\"a\":2}"));
	}

	@Test
	public void argumentsAreConvertedToGenericParameterTypes() throws Exception {
		Type people = DemoService.class.getMethod("people", List.class).getGenericReturnType();
		// Passing the generic type List<Person> makes the JSON objects turn into Person instances
		// rather than plain maps.
		Object[] args = ScubeJsonUtil.getObjectsFromJson(new Class<?>[] { List.class, int.class },
				new String[] { "people", "age" }, null, "{\"people\":[{\"name\":\"Al\",\"age\":7}],\"age\":3}",
				new Type[] { people, int.class });
		Person person = ((List<Person>) args[0]).get(0);
		assertEquals("Al", person.getName());
		assertEquals(7, person.getAge());
		assertEquals(3, args[1]);
	}

	@Test
	public void serviceExceptionIsThrownAgain() {
		try {
			// An empty body leaves name unset, and the service's own exception must come back as
			// the cause.
			ReflectUtil.getInvokeMethodReturn(DemoService.class.getName(), "hello", new DemoServiceImpl(), "{}");
			fail("the service's exception must not end in null");
		} catch (ScubeBizException expected) {
			assertEquals("name is empty", expected.getCause().getMessage());
		}
	}

	private static void assertRefused(Class<?> iface, String methodName, Object impl) {
		try {
			ReflectUtil.getInvokeMethodReturn(iface.getName(), methodName, impl, "{}");
			fail(methodName + " must be refused");
		} catch (ScubeBizException expected) {
			// Either a service or a biz exception counts as a refusal.
			assertTrue(expected.getCause() instanceof ScubeServiceException || expected.getCause() instanceof ScubeBizException);
		}
	}

	@Test
	public void unknownMethodMissingImplementationAndUnnamedParameterAreRefused() {
		assertRefused(DemoService.class, "nope", new DemoServiceImpl());
		assertRefused(DemoService.class, "hello", null);
		assertRefused(Unnamed.class, "echo", (Unnamed) text -> text);
	}
}
