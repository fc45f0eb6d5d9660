/*
 * Adds a result callback to BaseJob; the consumer thread calls asyncJobForResult after each job it
 * takes.
 */
package com.garrivex.asyncjob;

public class AsyncJob extends BaseJob {
	private JobCallback callback;

	public AsyncJob(JobCallback callback) {
		this.callback = callback;
	}

	/**
	 * Skipped for cancelled jobs or a null callback.
	 */
	public void asyncJobForResult() {
		if (callback != null && !isCancel()) {
			callback.asyncJobForResult(this);
		}
	}

	

	public JobCallback getCallback() {
		return callback;
	}

	public void setCallback(JobCallback callback) {
		this.callback = callback;
	}

}
