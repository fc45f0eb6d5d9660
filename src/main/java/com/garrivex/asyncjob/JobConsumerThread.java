/*
 * Loops taking jobs from JobQueue, executing each unless it is cancelled or the queue has been
 * invalidated, then reporting it through its callback, until it is canceled.
 */
package com.garrivex.asyncjob;

import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;

public class JobConsumerThread extends Thread {
	private static final String TAG = "JobConsumerThread";
	private volatile boolean isCanceled = false;
	private boolean isIdle = false;
	private JobQueue queue;

	public JobConsumerThread(JobQueue queue) {
		this.queue = queue;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public boolean isIdle() {
		return isIdle;
	}

	@Override
	public void run() {
		while (true) {
			if (isCanceled) {
				if (Constants.ISLOG) {
					MyLog.d(TAG,
							"thread " + Thread.currentThread().getId()
									+ " canceled");
				}
				break;
			}

			isIdle = true;
			AsyncJob aj = null;
			try {
				aj = queue.getJob();

				// Null comes from an interrupted wait; looping back lets the cancel check end the
				// thread.
				if (aj == null) {
					continue;
				}

				if (aj != null && !aj.isCancel() && AsyncQueue.isValidRequest()) {
					isIdle = false;
					aj.execute();
				}

			} catch (Exception e) {
				e.printStackTrace();
				
				if (Constants.ISLOG) {
					MyLog.d(TAG,"thread " + Thread.currentThread().getId()+ " exception "+ e.getMessage());
				}
				if (aj != null) {
					aj.setSuccess(false);
				}
			} finally {
				// Runs even when execute was skipped or threw, so every taken job with a callback
				// and no cancel flag is reported, with success false after an exception.
				if (aj != null) {
					aj.asyncJobForResult();
				}
			}
		}
	}
}
