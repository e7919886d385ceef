package edu.sellarel.cuka.pip.metric;

import com.google.common.base.Stopwatch;

import edu.sellarel.cuka.pip.pipeline.PipRuntime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the execution time of each runtime of one pipeline run.
 */
public class MetricProducer {

	/**
	 * computeIfAbsent on a concurrent map is atomic, so threads asking for the same runtime share
	 * one stopwatch.
	 */
	private final Map<PipRuntime, Stopwatch> elapsed = new ConcurrentHashMap<>();

	/**
	 * The runtime's stopwatch; an unstarted one when the runtime was not timed.
	 */
	public Stopwatch getElapseTimeForRuntime(PipRuntime runtime) {
		return elapsed.computeIfAbsent(runtime, r -> Stopwatch.createUnstarted());
	}
}
