/*
 * Checks how ScubeResponseFuture blocks, times out and tells listeners. getValue waits for an
 * onSuccess from another thread. A future with no answer throws ScubeTimeoutException and turns
 * cancelled. Listeners are called once, whether they are added before or after completion.
 */
package com.melvavio.scube.core.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvavio.scube.client.model.ScubeRequest;
import com.melvavio.scube.client.model.ScubeResponse;
import com.melvavio.scube.exception.ScubeTimeoutException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScubeResponseFutureTest {

	private static ScubeResponse answer(Object value) {
		ScubeResponse response = new ScubeResponse();
		response.setValue(value);
		return response;
	}

	@Test
	public void getValueWaitsForTheAnswer() {
		// The 10000 timeout leaves ample room for the answer the second thread sends after 200 ms.
		final ScubeResponseFuture future = new ScubeResponseFuture(new ScubeRequest(), 10000);
		new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
			future.onSuccess(answer("late"));
		}).start();
		assertEquals("late", future.getValue());
		assertTrue(future.isSuccess());
	}

	@Test
	public void noAnswerEndsInTimeoutAndTellsListenersOnce() {
		// Only 200, and nothing ever answers, so getValue must give up.
		ScubeResponseFuture future = new ScubeResponseFuture(new ScubeRequest(), 200);
		List<Future> completions = new ArrayList<Future>();
		future.addListener(completions::add);
		try {
			future.getValue();
			fail("no answer must end in a timeout");
		} catch (ScubeTimeoutException expected) {
			// The timeout that was thrown is also kept as the future's exception.
			assertSame(expected, future.getException());
		}
		// An answer after the timeout must not revive the future. It stays cancelled and
		// unsuccessful, and the listener is not called a second time.
		future.onSuccess(answer("too late"));
		assertTrue(future.isCancelled());
		assertFalse(future.isSuccess());
		assertEquals(1, completions.size());
	}

	@Test
	public void listenerAddedAfterTheAnswerIsCalledAtOnce() {
		ScubeResponseFuture future = new ScubeResponseFuture(new ScubeRequest(), 10000);
		ScubeResponse failure = new ScubeResponse();
		failure.setException(new IllegalStateException("boom"));
		// The future completes with a failure before any listener exists.
		future.onFailure(failure);
		List<Future> completions = new ArrayList<Future>();
		future.addListener(completions::add);
		assertEquals(1, completions.size());
		assertEquals("boom", completions.get(0).getException().getMessage());
		// A failed future's getValue returns null instead of throwing the stored exception.
		assertEquals(null, future.getValue());
	}
}
