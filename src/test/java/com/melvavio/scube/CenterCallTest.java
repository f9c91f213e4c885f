/*
 * Integration tests that start a register center, a provider context from provider.xml and a
 * client context from client.xml in one JVM. These are wired together through the scube.center and
 * scube.provider system properties. The tests cover relayed, direct and asynchronous proxy calls,
 * exceptions crossing to the caller, context passing, an unknown service and a call that never
 * gets an answer. start sets the static fields once for all tests, and stop closes them in reverse
 * order of creation.
 */
package com.melvavio.scube;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvavio.scube.client.ScubeClientCallerFactory;
import com.melvavio.scube.client.ScubeClientProxy;
import com.melvavio.scube.client.enums.RegResponseCode;
import com.melvavio.scube.client.handler.ClientInvocationHandler;
import com.melvavio.scube.client.model.ScubeRequest;
import com.melvavio.scube.client.model.ScubeResponse;
import com.melvavio.scube.core.rpc.Future;
import com.melvavio.scube.example.DemoService;
import com.melvavio.scube.example.Person;
import com.melvavio.scube.exception.ScubeServiceException;
import com.melvavio.scube.exception.ScubeTimeoutException;
import com.melvavio.scube.server.register.RegisterCenter;
import com.melvavio.scube.util.ContextUtil;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The example's provider.xml and client.xml, joined through the register center stand-in.
 */
public class CenterCallTest {

	static final String SERVICE = DemoService.class.getName() + "?category=demo";

	private static RegisterCenter center;
	private static ClassPathXmlApplicationContext provider;
	private static ClassPathXmlApplicationContext client;
	private static DemoService demo;

	@BeforeClass
	public static void start() {
		center = startCenter();
		// A register that can't be reached, named first, must not keep the provider from the next.
		String address = System.getProperty("scube.center");
		System.setProperty("scube.center", "127.0.0.1:" + Ports.free() + "," + address);
		provider = new ClassPathXmlApplicationContext("provider.xml");
		// Restored before the client is built, so the client sees only the live center.
		System.setProperty("scube.center", address);
		client = new ClassPathXmlApplicationContext("client.xml");
		demo = client.getBean("demoService", DemoService.class);
	}

	/**
	 * Starts the register center on a free port and points scube.center and scube.provider at
	 * free loopback ports for the example's XML.
	 */
	static RegisterCenter startCenter() {
		int port = Ports.free();
		System.setProperty("scube.center", "127.0.0.1:" + port);
		// Set before any context is built, since the example's XML reads these properties when it
		// loads.
		System.setProperty("scube.provider", "127.0.0.1:" + Ports.free());
		RegisterCenter center = new RegisterCenter("127.0.0.1", port);
		center.open();
		return center;
	}

	@AfterClass
	public static void stop() {
		client.close();
		provider.close();
		center.close();
	}

	private static ScubeRequest request(String methodName, String body) {
		ScubeRequest request = new ScubeRequest();
		request.setInterfaceName(SERVICE);
		request.setMethodName(methodName);
		request.setBody(body);
		return request;
	}

	@Test
	public void providerPublishesItsServicesByCategory() {
		// Exactly one service key must be registered, the demo one.
		assertEquals(Arrays.asList(SERVICE), Arrays.asList(center.getProviders().keySet().toArray()));
	}

	@Test
	public void relayedCallsReturnConvertedValues() throws Exception {
		assertEquals("Hello, Ann!", demo.hello("Ann"));
		assertEquals(5, demo.add(2, 3));
		Person person = demo.person("Bob", 40);
		assertEquals("Bob", person.getName());
		assertEquals(40, person.getAge());
		List<Person> people = demo.people(Arrays.asList("Al", "Bea"));
		// "Bea" has three letters, so its Person has age 3.
		assertEquals(3, people.get(1).getAge());
		// String.split stands for a proxied method that returns an array.
		ClientInvocationHandler handler = new ClientInvocationHandler(client.getBean("&demoService", ScubeClientProxy.class));
		// split returns String[], so this checks that a JSON array is converted to the method's
		// array return type.
		assertArrayEquals(new String[] { "Al", "Bea" },
				(String[]) handler.tranJson2RtnObj("[\"Al\",\"Bea\"]", String.class.getMethod("split", String.class)));
	}

	@Test
	public void providerExceptionIsThrownAtTheCaller() {
		try {
			// The empty name makes DemoServiceImpl.hello throw on the provider; the proxy must
			// rethrow the same type and message.
			demo.hello("");
			fail("the provider's exception must reach the caller");
		} catch (IllegalArgumentException expected) {
			assertEquals("name is empty", expected.getMessage());
		}
	}

	@Test
	public void unknownServiceEndsInAnErrorAtOnce() {
		ScubeRequest request = request("hello", "{}");
		request.setInterfaceName("com.melvavio.scube.example.Nobody");
		long start = System.currentTimeMillis();
		ScubeResponse response = ScubeClientCallerFactory.get().call(request);
		// Must fail well under the 30 s wait of the timeout test, showing the caller does not wait
		// for an answer that cannot come.
		assertTrue(System.currentTimeMillis() - start < 10000);
		// The register side reports the unknown interface with UNKNOW_SERVICE and a
		// ScubeServiceException.
		assertEquals(RegResponseCode.UNKNOW_SERVICE, response.getRegResponseCode());
		assertTrue(response.getException() instanceof ScubeServiceException);
	}

	@Test
	public void directProxyReachesTheProviderServer() {
		assertEquals("Hello, Dan!", client.getBean("directDemoService", DemoService.class).hello("Dan"));
	}

	@Test
	public void asyncCallsHandTheValueToTheListener() throws Exception {
		CompletableFuture<Future> relayed = new CompletableFuture<Future>();
		// The & prefix fetches the factory bean itself, the ScubeClientProxy, rather than the
		// proxy it produces.
		client.getBean("&asyncDemoService", ScubeClientProxy.class).setListener(relayed::complete);
		// The async proxy returns true once the call is sent. The service's own value arrives only
		// at the listener, and it is null here because no context entry "none" exists.
		assertEquals(true, client.getBean("asyncDemoService", DemoService.class).context("none"));
		assertEquals(null, relayed.get(10, TimeUnit.SECONDS).getValue());

		CompletableFuture<Future> direct = new CompletableFuture<Future>();
		ScubeRequest request = request("add", "{\"a\":1,\"b\":2}");
		// Routing hints in the request's local extensions send this call straight to the provider
		// address instead of through the center.
		request.addExtension("directConnect", true);
		request.addExtension("directAddress", System.getProperty("scube.provider"));
		// The listener overload returns true once the call is sent; the sum 1 + 2 arrives later at
		// the listener.
		assertTrue(ScubeClientCallerFactory.get().call(request, direct::complete));
		assertEquals(3, direct.get(10, TimeUnit.SECONDS).getValue());
	}

	@Test
	public void contextTravelsToTheService() {
		ContextUtil.put("user", "Eve");
		try {
			assertEquals("Eve", demo.context("user"));
		} finally {
			// Cleared in finally so the context value cannot carry into later calls on this
			// thread.
			ContextUtil.removeAll();
		}
	}

	@Test
	public void callWithoutAnswerEndsAtItsTimeout() throws Exception {
		// Port 0 picks a free port; the socket accepts connections at the OS level but never
		// answers.
		try (ServerSocket silent = new ServerSocket(0)) {
			ScubeRequest request = request("hello", "{}");
			request.addExtension("directConnect", true);
			request.addExtension("directAddress", "127.0.0.1:" + silent.getLocalPort());
			long start = System.currentTimeMillis();
			try {
				ScubeClientCallerFactory.get().call(request);
				fail("a call without answer must end in a timeout");
			} catch (ScubeTimeoutException expected) {
				// The call must run out the request's default timeout, which this test expects to
				// be at least 30 s.
				assertTrue(System.currentTimeMillis() - start >= 30000);
			}
		}
	}
}
