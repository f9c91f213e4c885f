/*
 * Starts a register center and provider and client Spring contexts, and checks one hello call. It
 * then closes the center and opens a new one on the same port. It polls the client until the call
 * works again and the provider's service is registered anew.
 */
package com.melvavio.scube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvavio.scube.example.DemoService;
import com.melvavio.scube.server.register.RegisterCenter;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Client and provider reconnect to a register center that went away and came back.
 */
public class ReconnectTest {

	@Test
	public void clientAndProviderReconnectAndThePublishIsRepeated() throws Exception {
		// Set before any context is built, so code that reads this property at start sees one
		// second.
		System.setProperty("scube.retryPeriod", "1000");
		RegisterCenter center = CenterCallTest.startCenter();
		try (ClassPathXmlApplicationContext provider = new ClassPathXmlApplicationContext("provider.xml");
				ClassPathXmlApplicationContext client = new ClassPathXmlApplicationContext("client.xml")) {
			DemoService demo = client.getBean("demoService", DemoService.class);
			assertEquals("Hello, Ann!", demo.hello("Ann"));

			center.close();
			// Same port as the closed center, so client and provider can reach the new one at the
			// address they already hold.
			center = new RegisterCenter("127.0.0.1", center.getServerPort());
			center.open();

			long deadline = System.currentTimeMillis() + 120000;
			String answer = null;
			// Calls throw a RuntimeException until both sides have reconnected. The loop swallows
			// these and retries each second for up to two minutes.
			while (answer == null && System.currentTimeMillis() < deadline) {
				Thread.sleep(1000);
				try {
					answer = demo.hello("Ann");
				} catch (RuntimeException notYet) {
				}
			}
			assertEquals("Hello, Ann!", answer);
			// The new center starts with an empty providers map, so this proves the provider
			// published again.
			assertTrue(center.getProviders().containsKey(CenterCallTest.SERVICE));
		} finally {
			center.close();
		}
	}
}
