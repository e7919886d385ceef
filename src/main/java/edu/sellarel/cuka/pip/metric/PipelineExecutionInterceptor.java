/*
 * Method interceptor that takes the first argument of the call as a PipRuntime and adds the call's
 * wall time to that runtime's Stopwatch in MetricProducer.
 */
package edu.sellarel.cuka.pip.metric;

import com.google.common.base.Stopwatch;
import com.google.inject.Inject;

import edu.sellarel.cuka.pip.pipeline.PipRuntime;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Times each pipeline execution of a runtime into the MetricProducer.
 */
public class PipelineExecutionInterceptor implements MethodInterceptor {
	private static final Logger log = LoggerFactory.getLogger(PipelineExecutionInterceptor.class);

	@Inject
	MetricProducer metrics;

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		PipRuntime runtime = (PipRuntime) invocation.getArguments()[0];
		Stopwatch stopwatch = metrics.getElapseTimeForRuntime(runtime);
		// Stopwatch.start throws IllegalStateException if the watch is running, so nested calls
		// for one runtime fail, while calls in sequence add up.
		stopwatch.start();
		try {
			return invocation.proceed();
		} finally {
			// Stopped in finally even when the call throws, so the next call can start it again.
			stopwatch.stop();
			log.debug("Runtime {} executed in {}", runtime.getUuid(), stopwatch);
		}
	}
}
