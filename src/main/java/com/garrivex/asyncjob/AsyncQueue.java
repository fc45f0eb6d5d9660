/*
 * Single access point for submitting jobs: construction attaches a consumer thread to the shared
 * JobQueue, submitJob enqueues, and shutdown stops the thread and clears the queue.
 */
package com.garrivex.asyncjob;

import android.util.Log;

import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;

public class AsyncQueue {
	private static final String TAG = "AsyncQueue";
	private static final int NUM_THREADS = 1;
	private JobQueue q;
	private Thread[] threads;
	/**
	 * Static gate read by consumers: true after any submit, false after removeAllJobFromQueue,
	 * after which taken jobs skip execute but still reach their callback.
	 */
	private static boolean validRequest = false;

	private static AsyncQueue instance = null;

	public static synchronized AsyncQueue getInstance() {
		if (instance == null) {
			synchronized (AsyncQueue.class) {
				instance = new AsyncQueue();
			}
		}
		return instance;
	}

	/**
	 * Each construction starts another consumer thread on the same JobQueue singleton.
	 */
	public AsyncQueue() {
		q = null;
		threads = new Thread[NUM_THREADS];

		q = JobQueue.getInstance();

		for (int i = 0; i < NUM_THREADS; ++i) {
			threads[i] = new JobConsumerThread(q);
			threads[i].start();
		}
	}

	public static boolean isValidRequest() {
		return validRequest;
	}

	public void removeAllJobFromQueue() {
		q.removeAllJobs();
		validRequest = false;
	}

	public void cancelJob(AsyncJob job) {
		if (job != null) {
			job.setCancel(true);
		}
	}

	/**
	 * The cancel flag is set before the interrupt so the consumer, woken with a null job, leaves
	 * its loop; join waits for it, and clearing instance lets getInstance build a fresh queue.
	 */
	public void shutdown() {
		for (int i = 0; i < NUM_THREADS; ++i) {
			((JobConsumerThread) threads[i]).setCanceled(true);
			threads[i].interrupt();
			try {
				threads[i].join();
			} catch (Exception e) {
			}
			threads[i] = null;
		}

		removeAllJobFromQueue();

		instance = null;
	}

	public void submitJob(AsyncJob job) {
		if (job != null) {
			if (Constants.ISLOG) {
				MyLog.d(TAG, " submit job id " + job.getJobId());
			}
			if (!validRequest) {
				validRequest = true;
			}
			q.addJob(job);
		}

	}

	public void status() {
		if (Constants.ISLOG) {
			MyLog.d(TAG, " there have total " + NUM_THREADS);
			for (int i = 0; i < NUM_THREADS; ++i) {
				Log.d(TAG, "Thread " + i + " threadid=" + threads[i].getId()
						+ " isidle "
						+ String.valueOf(((JobConsumerThread) threads[i]).isIdle()));
			}
		}
	}
	
}
