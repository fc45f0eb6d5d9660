/*
 * Receives a finished or failed job on the consumer thread.
 */
package com.garrivex.asyncjob;

public interface JobCallback {
	public void asyncJobForResult(BaseJob job);
}
