/*
 * Holds pending jobs in a static first-in, first-out vector: producers add and notify, consumers
 * block in getJob, and removeAllJobs cancels and drops whatever is still waiting.
 */
package com.garrivex.asyncjob;

import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;

import java.util.Iterator;
import java.util.Vector;

public class JobQueue {
	private static final String TAG = "JobQueue";
	private static Vector<AsyncJob> queue = new Vector<AsyncJob>();
	private static JobQueue instance = null;
	public static synchronized JobQueue getInstance(){
		if(instance == null){
			instance = new JobQueue();
		}
		return instance;
	}
	public synchronized void addJob(AsyncJob job) {
		queue.addElement(job);
		// Wakes one waiting consumer thread, which is enough because each added job can go to only
		// one taker.
		notify();
		if(Constants.ISLOG){
			MyLog.d(TAG, "Thread " + Thread.currentThread().getId() + " is notify job queue");
		}
	}

	/**
	 * Blocks until a job is present and hands out the oldest first. An interrupt ends the wait
	 * with null, so a cancelled consumer can stop.
	 */
	public synchronized AsyncJob getJob() {
		AsyncJob job = null;
		while (queue.isEmpty()) {
			try {
				if(Constants.ISLOG){
					MyLog.d(TAG, "Thread " + Thread.currentThread().getId() + " is waiting for job queue");
				}
				wait();
			} catch (InterruptedException e) {
				return null;
			}
		}
		if (!queue.isEmpty()) {
			job = queue.elementAt(0);
			queue.removeElementAt(0);
		}
		return job;
	}

	/**
	 * Marks each waiting job cancelled as well as removing it, so any other reference to that job
	 * is also skipped by asyncJobForResult.
	 */
	public synchronized void removeAllJobs() {
		Iterator<AsyncJob> iterator = queue.iterator();
		while (iterator.hasNext()) {
			AsyncJob aj = iterator.next();
			if (aj != null) {
				aj.setCancel(true);
			}
		}
		queue.removeAllElements();
	}
}
