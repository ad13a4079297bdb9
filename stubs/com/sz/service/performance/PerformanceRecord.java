// Stand-in for the hosting framework's performance figures of one resource id.
package com.sz.service.performance;

import java.util.Date;

public class PerformanceRecord {
	private final String mResourceId;
	private long mBest = Long.MAX_VALUE;
	private long mWorst = Long.MIN_VALUE;
	private long mTotal;
	private long mCount;
	private Date mBestTime;
	private Date mWorstTime;
	private Date mFirstCallTime;
	private Date mLastCallTime;

	public PerformanceRecord(String resourceId) {
		mResourceId = resourceId;
	}

	/** Counts one call that took the given milliseconds. */
	public synchronized void record(long elapsed) {
		Date now = new Date();
		if (mCount == 0) {
			mFirstCallTime = now;
		}
		mLastCallTime = now;
		mCount++;
		mTotal += elapsed;
		if (elapsed < mBest) {
			mBest = elapsed;
			mBestTime = now;
		}
		if (elapsed > mWorst) {
			mWorst = elapsed;
			mWorstTime = now;
		}
	}

	public String getResourceId() {
		return mResourceId;
	}

	public synchronized long getBestPerformance() {
		return mBest;
	}

	public synchronized long getWorstPerformance() {
		return mWorst;
	}

	public synchronized long getAveragePerformance() {
		return mCount == 0 ? 0 : mTotal / mCount;
	}

	public synchronized long getCallCount() {
		return mCount;
	}

	public synchronized Date getBestPerformanceTime() {
		return mBestTime;
	}

	public synchronized Date getWorstPerformanceTime() {
		return mWorstTime;
	}

	public synchronized Date getLastCallTime() {
		return mLastCallTime;
	}

	public synchronized Date getFirstCallTime() {
		return mFirstCallTime;
	}
}
