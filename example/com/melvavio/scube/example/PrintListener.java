/*
 * Prints each asynchronous result or error and lets a thread wait for the first completion through
 * a one-count latch.
 */
package com.melvavio.scube.example;

import com.melvavio.scube.core.rpc.Future;
import com.melvavio.scube.core.rpc.FutureListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 打印异步调用结果的监听器
 */
public class PrintListener implements FutureListener {

	private final CountDownLatch completed = new CountDownLatch(1);

	@Override
	public void onComplete(Future future) {
		if (future.getException() != null) {
			System.out.println("async error: " + future.getException());
		} else {
			System.out.println("async result: " + future.getValue());
		}
		// The latch starts at 1, so only the first completion releases await; later completions
		// just print.
		completed.countDown();
	}

	/**
	 * 等待第一个异步结果
	 */
	public boolean await(long seconds) throws InterruptedException {
		// Returns false if no result arrived within the given seconds.
		return completed.await(seconds, TimeUnit.SECONDS);
	}
}
