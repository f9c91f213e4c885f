/*
 * A one-shot completion cell for a sent request. Only the first of onSuccess, onFailure or cancel
 * takes effect. It records the value or exception under the lock, wakes threads blocked in
 * getValue, then calls the listeners outside the lock. Listeners added after completion are called
 * at once on the adding thread. getValue waits until createTime + timeout and then cancels, so an
 * unanswered call ends in ScubeTimeoutException.
 */
package com.melvavio.scube.core.rpc;

import com.melvavio.scube.client.enums.RegResponseCode;
import com.melvavio.scube.exception.ScubeTimeoutException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 等待应答的future: 收到应答(onSuccess/onFailure)或被取消(cancel)时完成, 并通知等待者与监听器
 */
public class ScubeResponseFuture implements Response, Future {

	private static final Logger logger = LoggerFactory.getLogger(ScubeResponseFuture.class);

	/**
	 * Guards done, cancelled, value, exception, processTime and the listener list; wait and
	 * notifyAll also use it.
	 */
	private final Object lock = new Object();

	private final Request request;

	private final int timeout;

	/**
	 * The deadline is measured from creation, not from when getValue is called.
	 */
	private final long createTime = System.currentTimeMillis();

	private boolean done;

	private boolean cancelled;

	private Object value;

	private Throwable exception;

	private long processTime;

	private RegResponseCode regResponseCode;

	private String regMessage;

	private List<FutureListener> listeners = new ArrayList<FutureListener>();

	private Map<String, Object> extension = new HashMap<String, Object>();

	public ScubeResponseFuture(Request request, int timeout) {
		this.request = request;
		this.timeout = timeout;
	}

	public void onSuccess(Response response) {
		// A successful answer carries no exception, so isSuccess becomes true.
		complete(response.getValue(), null, response.getProcessTime(), false);
	}

	public void onFailure(Response response) {
		complete(null, response.getException(), response.getProcessTime(), false);
	}

	@Override
	public boolean cancel() {
		return complete(null, new ScubeTimeoutException("request timeout or cancelled, RequestId: ["
				+ getRequestId() + "], timeout: " + timeout + " ms"), 0, true);
	}

	/**
	 * Returns false and changes nothing once the future is done, so a late answer after a timeout,
	 * or a cancel after an answer, is ignored.
	 */
	private boolean complete(Object value, Throwable exception, long processTime, boolean cancelled) {
		List<FutureListener> toNotify;
		synchronized (lock) {
			if (done) {
				return false;
			}
			this.value = value;
			this.exception = exception;
			this.processTime = processTime;
			this.cancelled = cancelled;
			this.done = true;
			lock.notifyAll();
			// The list is detached and set to null so listeners run outside the lock; addListener
			// never touches it afterwards because done is already true.
			toNotify = listeners;
			listeners = null;
		}
		for (FutureListener listener : toNotify) {
			notifyListener(listener);
		}
		return true;
	}

	/**
	 * 已完成的future立即通知该监听器(应答可能先于监听器到达)
	 */
	@Override
	public void addListener(FutureListener listener) {
		synchronized (lock) {
			if (!done) {
				listeners.add(listener);
				return;
			}
		}
		notifyListener(listener);
	}

	private void notifyListener(FutureListener listener) {
		try {
			// Runs on the thread that completed the future; an exception from one listener is
			// logged and does not stop the remaining listeners.
			listener.onComplete(this);
		} catch (Throwable t) {
			logger.error("FutureListener error, RequestId: [" + getRequestId() + "]", t);
		}
	}

	/**
	 * 等待应答直到超时; 超时则取消并抛出ScubeTimeoutException
	 */
	@Override
	public Object getValue() {
		synchronized (lock) {
			// Remaining wait in milliseconds, e.g. created at 1000 with timeout 30000 and now 1500
			// gives 29500; a timeout of zero or less skips waiting.
			long remain = createTime + timeout - System.currentTimeMillis();
			while (!done && remain > 0) {
				try {
					// wait can return early or spuriously, so remain is recomputed and the loop
					// rechecks done.
					lock.wait(remain);
				} catch (InterruptedException e) {
					// An interrupt restores the flag and stops waiting; if the answer is not in
					// yet, the cancel below then ends the call with a timeout.
					Thread.currentThread().interrupt();
					break;
				}
				remain = createTime + timeout - System.currentTimeMillis();
			}
		}
		// 超时仍未完成则取消; 已完成的future不受影响
		cancel();
		synchronized (lock) {
			if (cancelled) {
				// Only cancel sets cancelled, and it always stores a ScubeTimeoutException, so the
				// cast holds. A failed but not cancelled future returns a null value here and
				// leaves the error to getException.
				throw (ScubeTimeoutException) exception;
			}
			return value;
		}
	}

	@Override
	public Throwable getException() {
		synchronized (lock) {
			return exception;
		}
	}

	@Override
	public boolean isCancelled() {
		synchronized (lock) {
			return cancelled;
		}
	}

	@Override
	public boolean isDone() {
		synchronized (lock) {
			return done;
		}
	}

	@Override
	public boolean isSuccess() {
		synchronized (lock) {
			// A done future with an exception, including a cancelled one, is not a success.
			return done && exception == null;
		}
	}

	@Override
	public void addExtension(String key, Object value) {
		extension.put(key, value);
	}

	@Override
	public Object getExtension(String key) {
		return extension.get(key);
	}

	@Override
	public String getRequestId() {
		return request.getRequestId();
	}

	@Override
	public long getProcessTime() {
		return processTime;
	}

	@Override
	public void setProcessTime(long processTime) {
		this.processTime = processTime;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	public long getCreateTime() {
		return createTime;
	}

	public RegResponseCode getRegResponseCode() {
		return regResponseCode;
	}

	public void setRegResponseCode(RegResponseCode regResponseCode) {
		this.regResponseCode = regResponseCode;
	}

	public String getRegMessage() {
		return regMessage;
	}

	public void setRegMessage(String regMessage) {
		this.regMessage = regMessage;
	}
}
