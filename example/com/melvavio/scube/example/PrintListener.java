package com.melvavio.scube.example;

import com.melvavio.scube.core.rpc.Future;
import com.melvavio.scube.core.rpc.FutureListener;

/**
 * 打印异步调用结果的监听器
 */
public class PrintListener implements FutureListener {

	@Override
	public void onComplete(Future future) {
		if (future.getException() != null) {
			System.out.println("async error: " + future.getException());
		} else {
			System.out.println("async result: " + future.getValue());
		}
	}
}
