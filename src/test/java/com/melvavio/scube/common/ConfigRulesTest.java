/*
 * Checks setter rules that the service, client and provider config classes share: which
 * application names they refuse, the lower bound on transMaxSize, and how an address string splits
 * into ip and port.
 */
package com.melvavio.scube.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melvavio.scube.exception.ScubeFrameworkException;

import org.junit.Test;

public class ConfigRulesTest {

	@Test
	public void invalidApplicationNamesAreRefusedAndTheOldNameKept() {
		ScubeServiceConfig service = new ScubeServiceConfig();
		ScubeClientConfig client = new ScubeClientConfig();
		ProviderServerConfig provider = new ProviderServerConfig();
		service.setApplication("app");
		client.setApplication("app");
		provider.setApplication("app");
		// Each of these must throw ScubeFrameworkException from all three setters: null, empty,
		// and names holding a comma, colon, question mark, ampersand, slash or backslash.
		for (String name : new String[] { null, "", "a,b", "a:b", "a?b", "a&b", "a/b", "a\\b" }) {
			for (Runnable set : new Runnable[] { () -> service.setApplication(name), () -> client.setApplication(name),
					() -> provider.setApplication(name) }) {
				try {
					set.run();
					// Reached only if the setter accepted the name.
					fail("application name " + name + " must be refused");
				} catch (ScubeFrameworkException expected) {
				}
			}
		}
		// A refused name must leave the earlier valid value in place.
		assertEquals("app", service.getApplication());
		assertEquals("app", client.getApplication());
		assertEquals("app", provider.getApplication());
	}

	@Test
	public void transMaxSizeUnderOneMebibyteFallsBackToTwentyMebibytes() {
		ScubeServiceConfig service = new ScubeServiceConfig();
		ScubeClientConfig client = new ScubeClientConfig();
		ProviderServerConfig provider = new ProviderServerConfig();
		// One byte under 1 MiB, zero and a negative value all fall back to 20971520, which is 20 ×
		// 1024 × 1024.
		service.setTransMaxSize(1024 * 1024 - 1);
		client.setTransMaxSize(0);
		provider.setTransMaxSize(-5);
		assertEquals(20971520, service.getTransMaxSize());
		assertEquals(20971520, client.getTransMaxSize());
		assertEquals(20971520, provider.getTransMaxSize());
		// Exactly 1048576 is kept, so the bound includes 1 MiB itself.
		client.setTransMaxSize(1024 * 1024);
		assertEquals(1024 * 1024, client.getTransMaxSize());
	}

	@Test
	public void addressesGiveIpAndPort() {
		ScubeClientConfig client = new ScubeClientConfig();
		// With a comma-separated list, the getters report the first entry's ip and port.
		client.setAddress("127.0.0.1:9000,127.0.0.2:9001");
		assertEquals("127.0.0.1", client.getServerIp());
		assertEquals(9000, client.getServerPort());
		ProviderServerConfig provider = new ProviderServerConfig();
		provider.setAddress("127.0.0.3:9100");
		assertEquals("127.0.0.3", provider.getProviderIp());
		assertEquals(9100, provider.getProviderPort());
		ProviderServerConfig set = new ProviderServerConfig();
		set.setProviderIp("127.0.0.4");
		set.setProviderPort(9200);
		assertEquals("127.0.0.4", set.getProviderIp());
		assertEquals(9200, set.getProviderPort());
		// An address without a port changes only the ip. The port set earlier, 9200, stays.
		set.setAddress("127.0.0.5");
		assertEquals("127.0.0.5", set.getProviderIp());
		assertEquals(9200, set.getProviderPort());
	}
}
