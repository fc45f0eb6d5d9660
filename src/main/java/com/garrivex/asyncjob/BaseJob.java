/*
 * Base state shared by all jobs: cancel and success flags, a result vector and a sequential id.
 */
package com.garrivex.asyncjob;

import com.garrivex.util.Constants;
import com.garrivex.util.MyLog;

import java.util.Vector;

public class BaseJob {

	private final String TAG="BaseJob";
	
	/**
	 * Counts constructions across every subclass; the first job gets id 1, the next 2.
	 */
	private static int count = 0;
	
	public boolean isCancel;
	
	public boolean isSuccess;
	
	private int jobId;
	
	public String jsonString;
	
	public Vector<Object> vector;
	
	public Object obj;

	public BaseJob() {
		count++;
		jobId = count;
	}
	
	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	
	public int getJobId() {
		return jobId;
	}

	/**
	 * Subclasses call this first, so the end log line is written before their own work runs.
	 */
	public void execute() {
		if(Constants.ISLOG){
			MyLog.d(TAG, " job id=" + jobId + " end");
		}
	}
	

}
