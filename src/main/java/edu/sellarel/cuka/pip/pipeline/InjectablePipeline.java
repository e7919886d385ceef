/*
 * Runs every tile worker of one pipeline run on the injected ExecutorService, waits for them,
 * passes their non-null results to the injected analyzer and saves the analyzer's table to the
 * configured output file. execute posts the run's worker count on the event bus before any worker
 * is invoked, then hands the futures to analyzeResults, which keeps the table in the results
 * field. Interruption, a worker's exception or a failed save all reach the caller as
 * PipelineException.
 */
package edu.sellarel.cuka.pip.pipeline;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import edu.sellarel.cuka.pip.PipelineException;
import edu.sellarel.cuka.pip.TileResults;
import edu.sellarel.cuka.pip.analyzer.IResultsAnalyzer;
import edu.sellarel.cuka.pip.annotation.Timeable;
import edu.sellarel.cuka.pip.event.PipRuntimeStartedEvent;
import edu.sellarel.cuka.pip.worker.ITileWorker;

import ij.measure.ResultsTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pipeline executor implementation, which is fully
 * injected and invoked using Threads/Callables and an ExecutorService
 */
@ToString
public class InjectablePipeline {

	private static final Logger log = LoggerFactory.getLogger(InjectablePipeline.class);

	@Getter
	protected IResultsAnalyzer analyzer;
	@Getter
	protected ResultsTable results;

	String outputFilename;
	ExecutorService service;

	/**
	 * Timeout in seconds; zero or a negative value means invokeAll waits with no limit.
	 */
	int timeout;

	private EventBus eventBus;

	@Inject
	public InjectablePipeline(IResultsAnalyzer analyzer,
			@Named("outputFile") String outputFilename, 
			ExecutorService service,
			@Named("timeout") int timeout,
			EventBus eventBus
			) {
		this.analyzer = analyzer;
		this.outputFilename = outputFilename;
		this.service = service;
		this.timeout = timeout;
		this.eventBus = eventBus;
	}

	/**
	 * Marked so that the timing interceptor, when the module binds it, wraps this method.
	 */
	@Timeable
	public void execute(PipRuntime runtime) throws PipelineException {
		Collection<ITileWorker> workers = runtime.getWorkers();
		List<Future<TileResults>> results = null;

		try {
			log.debug("Invoking {} callables.", workers.size());
			eventBus.post(new PipRuntimeStartedEvent(workers.size()));
			// With timeout 30, invokeAll returns after all workers finish or 30 seconds pass;
			// tasks still running are cancelled, and get on their futures throws the unchecked
			// CancellationException.
			if (timeout > 0) {
				log.debug("Invoking workers with timeout of {} seconds", timeout);
				results = service.invokeAll(workers, timeout, TimeUnit.SECONDS);
			} else {
				results = service.invokeAll(workers);
			}
			// invokeAll has already waited, so the futures here are done or cancelled.
			analyzeResults(results);
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
			log.error("Threads were interrupted: {}" + e);
			log.error("Stacktrace is: {}", e.getStackTrace());
			throw new PipelineException(e);
		}
		log.debug("Done invoking!");
	}

	/**
	 * Futures are read in worker order; get rethrows a worker's exception wrapped in
	 * ExecutionException, and null results are dropped, so the analyzer may receive an empty list.
	 */
	protected void analyzeResults(List<Future<TileResults>> tileResults) throws PipelineException, InterruptedException,
			ExecutionException {
		List<TileResults> list = new ArrayList<TileResults>();
		for (Future<TileResults> future : tileResults) {
			TileResults r = future.get();
			if (r != null)
				list.add(r);
		}
		// Replaces the table from any earlier call, so the getter returns the latest run.
		this.results = analyzer.analyze(list);
		try {
			this.results.saveAs(outputFilename);
		} catch (IOException e) {
			log.error("Unable to save results file {} due to exception {}", outputFilename, e.getMessage());
			throw new PipelineException(e);
		}
	}
}
