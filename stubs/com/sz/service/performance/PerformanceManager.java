// Stand-in for the hosting framework's performance manager service: call times per resource id.
package com.sz.service.performance;

import com.sz.core.ServiceBase;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PerformanceManager extends ServiceBase {
	private final Map<String, PerformanceRecord> mRecords = new ConcurrentHashMap<>();

	/** Counts one call of the resource that took the given milliseconds. */
	public void record(String resourceId, long elapsed) {
		mRecords.computeIfAbsent(resourceId, PerformanceRecord::new).record(elapsed);
	}

	/** The record of that id, null when unknown. */
	public PerformanceRecord getPerformanceRecord(String resourceId) {
		return resourceId == null ? null : mRecords.get(resourceId);
	}

	public void clear() {
		mRecords.clear();
	}

	/** Every record sorted by key: 0 id, 1 best, 2 worst, 3 average, 4 count, 5 last call, 6 first call. */
	public ArrayList toArray(int sortKey, boolean desc) {
		Comparator<PerformanceRecord> order;
		switch (sortKey) {
		case 1: order = Comparator.comparingLong(PerformanceRecord::getBestPerformance); break;
		case 2: order = Comparator.comparingLong(PerformanceRecord::getWorstPerformance); break;
		case 3: order = Comparator.comparingLong(PerformanceRecord::getAveragePerformance); break;
		case 4: order = Comparator.comparingLong(PerformanceRecord::getCallCount); break;
		case 5: order = Comparator.comparing(PerformanceRecord::getLastCallTime); break;
		case 6: order = Comparator.comparing(PerformanceRecord::getFirstCallTime); break;
		default: order = Comparator.comparing(PerformanceRecord::getResourceId);
		}
		ArrayList<PerformanceRecord> list = new ArrayList<>(mRecords.values());
		list.sort(desc ? order.reversed() : order);
		return list;
	}
}
