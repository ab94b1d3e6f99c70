/*
 * Worker thread base: start sets running and runs threadProc, whose loop watches running;
 * running turns false again when threadProc returns. stop clears running and interrupts a
 * blocking take, waiting up to the given milliseconds for the thread to end (0: no wait).
 */
package com.iflytek.util.thread;

public abstract class BaseThread extends Thread {
	protected volatile boolean running = false;

	protected abstract void threadProc();

	@Override
	public synchronized void start() {
		running = true;
		super.start();
	}

	@Override
	public void run() {
		try {
			threadProc();
		} finally {
			running = false;
		}
	}

	public void stop(int waitMs) {
		running = false;
		interrupt();
		if (waitMs > 0) {
			try {
				join(waitMs);
			} catch (InterruptedException e) {
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Sleeps without throwing; an interrupt only ends the sleep early.
	 */
	public void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
