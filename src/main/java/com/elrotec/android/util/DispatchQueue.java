package com.elrotec.android.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * A named background thread with its own Looper. Runnables posted to it run one at a time, in
 * posting order, on that thread.
 */
public class DispatchQueue extends Thread {
	private volatile Handler handler = null;
	private final CountDownLatch syncLatch = new CountDownLatch(1);

	/**
	 * Starts the thread at once.
	 */
	public DispatchQueue(String threadName) {
		setName(threadName);
		start();
	}

	/**
	 * Queues the runnable; waits first, if need be, until the thread's Looper is ready.
	 */
	public void postRunnable(Runnable runnable) {
		try {
			syncLatch.await();
			handler.post(runnable);
		} catch (InterruptedException e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler();
		syncLatch.countDown();
		Looper.loop();
	}
}
