/*
 * Integration tests of ProviderServer and ScubeDirectClient without a register center. The demo
 * service is put into ServiceHolderContainer by interface name, and the server listens on a free
 * loopback port. Each test sends a request and wraps the returned future in a ScubeResponse to
 * wait for it. The tests check values, service and unknown-method errors, refusal of an
 * unregistered class, and channel bookkeeping.
 */
package com.melvavio.scube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvavio.scube.client.ScubeDirectClient;
import com.melvavio.scube.client.ScubeDirectClientFactory;
import com.melvavio.scube.client.model.ScubeRequest;
import com.melvavio.scube.client.model.ScubeResponse;
import com.melvavio.scube.common.ProviderServerConfig;
import com.melvavio.scube.example.DemoService;
import com.melvavio.scube.example.DemoServiceImpl;
import com.melvavio.scube.exception.ScubeBizException;
import com.melvavio.scube.server.impl.ProviderServer;
import com.melvavio.scube.service.client.ServiceHolderContainer;

import java.net.Socket;
import java.util.function.IntPredicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A provider's ProviderServer answering a direct client, with no register center.
 */
public class DirectCallTest {

	private static ProviderServer server;
	private static ScubeDirectClient client;
	/**
	 * Set only by Unregistered's static initializer, so it stays false until that class is
	 * initialized.
	 */
	private static boolean unregisteredLoaded;

	public static class Unregistered {
		static {
			// Runs only when the class is initialized; taking Unregistered.class.getName() in the
			// test does not trigger it.
			unregisteredLoaded = true;
		}
	}

	@BeforeClass
	public static void startProvider() {
		// Registered before the server starts so the first request can find the implementation.
		ServiceHolderContainer.serviceMap.put(DemoService.class.getName(), new DemoServiceImpl());
		ProviderServerConfig config = new ProviderServerConfig();
		config.setAddress("127.0.0.1:" + Ports.free());
		server = new ProviderServer();
		server.setProviderServerConfig(config);
		server.setEnable(true);
		server.start();
		// Connects to the same address the server was given.
		client = ScubeDirectClientFactory.create(config.getAddress());
	}

	@AfterClass
	public static void stop() {
		client.close();
		server.close();
	}

	private static ScubeRequest request(String methodName, String body) {
		ScubeRequest request = new ScubeRequest();
		request.setInterfaceName(DemoService.class.getName());
		request.setMethodName(methodName);
		request.setBody(body);
		return request;
	}

	@Test
	public void syncRequestReturnsTheProvidersValue() {
		ScubeResponse response = new ScubeResponse(client.request(request("hello", "{\"name\":\"Tom\"}")));
		assertEquals("Hello, Tom!", response.getValue());
	}

	@Test
	public void serviceExceptionComesBackAsTheResponsesException() {
		ScubeResponse response = new ScubeResponse(client.request(request("hello", "{}")));
		// The provider's IllegalArgumentException from hello with no name comes back as the
		// response's exception instead of being thrown.
		assertTrue(response.getException() instanceof IllegalArgumentException);
		assertEquals("name is empty", response.getException().getMessage());
	}

	@Test
	public void unknownMethodComesBackAsAnError() {
		ScubeResponse response = new ScubeResponse(client.request(request("nope", "{}")));
		assertTrue(response.getException() instanceof ScubeBizException);
	}

	@Test
	public void unregisteredClassIsRefusedBeforeItIsLoaded() {
		ScubeRequest request = request("hello", "{}");
		request.setInterfaceName(Unregistered.class.getName());
		ScubeResponse response = new ScubeResponse(client.request(request));
		assertTrue(response.getException() instanceof ScubeBizException);
		// Still false means the server refused the unknown name without initializing the class.
		assertFalse(unregisteredLoaded);
	}

	private static void awaitChannels(IntPredicate condition) throws InterruptedException {
		// Polls every 20 ms for up to 5 s, then asserts once more so a timeout fails on the final
		// count.
		for (long deadline = System.currentTimeMillis() + 5000; !condition.test(server.getChannels().size())
				&& System.currentTimeMillis() < deadline;) {
			Thread.sleep(20);
		}
		assertTrue(condition.test(server.getChannels().size()));
	}

	@Test
	public void closedConnectionLeavesTheServersChannels() throws Exception {
		int before = server.getChannels().size();
		try (Socket socket = new Socket("127.0.0.1", server.getServerPort())) {
			// An open raw socket adds one channel to the server's set.
			awaitChannels(size -> size == before + 1);
		}
		// After the socket closes, the server must drop that channel again.
		awaitChannels(size -> size == before);
	}
}
