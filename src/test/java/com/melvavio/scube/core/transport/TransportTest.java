/*
 * Tests the transport layer without a real peer where it can. Encoder and decoder round-trip
 * messages through Netty embedded channels. The client's TimeoutMonitor runs directly against two
 * stored futures. A refused connect and a failed bind must each shut down their event loop groups.
 */
package com.melvavio.scube.core.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvavio.scube.Ports;

import com.melvavio.scube.client.ScubeDirectClient;
import com.melvavio.scube.client.enums.MessageType;
import com.melvavio.scube.client.model.ScubeMessage;
import com.melvavio.scube.client.model.ScubeRequest;
import com.melvavio.scube.core.rpc.ScubeResponseFuture;
import com.melvavio.scube.exception.ScubeTransportException;
import com.melvavio.scube.server.codec.MessageDecoder;
import com.melvavio.scube.server.codec.MessageEncoder;
import com.melvavio.scube.server.impl.ProviderServer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class TransportTest {

	private static ScubeMessage message(String body) {
		ScubeMessage message = new ScubeMessage();
		message.setMessageType(MessageType.RESPONSE);
		message.setBody(body);
		return message;
	}

	@Test
	public void codecCarriesEachMessageAsOneLine() {
		EmbeddedChannel sender = new EmbeddedChannel(new MessageEncoder());
		// The first body holds non-ASCII text and an escaped newline inside a JSON string. The
		// encoder must still keep each message on one physical line.
		sender.writeOutbound(message("{\"value\":\"第一\\n行\"}"), message("{}"));
		ByteBuf wire = Unpooled.buffer();
		// Copies every encoded buffer into one stream, releasing each after the copy, so both
		// messages reach the receiver in a single read.
		for (ByteBuf part; (part = sender.readOutbound()) != null; part.release()) {
			wire.writeBytes(part);
		}

		// LineBasedFrameDecoder splits on newlines with a 1024-byte frame limit. MessageDecoder
		// then turns each frame back into a message.
		EmbeddedChannel receiver = new EmbeddedChannel(new LineBasedFrameDecoder(1024), new MessageDecoder());
		receiver.writeInbound(wire);
		ScubeMessage first = receiver.readInbound();
		ScubeMessage second = receiver.readInbound();
		assertEquals(MessageType.RESPONSE, first.getMessageType());
		assertEquals("{\"value\":\"第一\\n行\"}", first.getBody());
		assertEquals("{}", second.getBody());
		// Two messages went in, so nothing more may come out.
		assertNull(receiver.readInbound());
	}

	@Test
	public void timeoutMonitorDropsAndCancelsOnlyExpiredFutures() throws Exception {
		AbstractScubeClient client = new ScubeDirectClient();
		// After the 300 ms sleep the 1 ms timeout has long passed, while 60000 ms has not.
		ScubeResponseFuture expired = new ScubeResponseFuture(new ScubeRequest(), 1);
		ScubeResponseFuture waiting = new ScubeResponseFuture(new ScubeRequest(), 60000);
		client.putResponse("expired", expired);
		client.putResponse("waiting", waiting);
		Thread.sleep(300);

		// Runs one pass of the monitor on this thread rather than waiting for its schedule.
		client.new TimeoutMonitor("test").run();

		// The expired entry must be gone and cancelled. The waiting one stays in the map, not
		// done.
		assertNull(client.removeResponse("expired"));
		assertTrue(expired.isCancelled());
		assertSame(waiting, client.removeResponse("waiting"));
		assertFalse(waiting.isDone());
	}

	@Test
	public void failedConnectAndBindShutTheirEventLoopsDown() throws Exception {
		// Ports.free gives a port nobody listens on, so the connect is refused.
		AbstractScubeClient client = new ScubeDirectClient("127.0.0.1", Ports.free());
		try {
			client.open();
			fail("a refused connect must fail");
		} catch (ScubeTransportException expected) {
			assertTrue(client.workerGroup.isShuttingDown());
		}
		// Holding a server socket on a loopback port makes ProviderServer's bind to that same port
		// fail.
		try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ProviderServer server = new ProviderServer("127.0.0.1", taken.getLocalPort(), 1024);
			try {
				server.open();
				fail("a bind to a taken port must fail");
			} catch (ScubeTransportException expected) {
				assertTrue(server.bossGroup.isShuttingDown() && server.workerGroup.isShuttingDown());
			}
		}
	}
}
