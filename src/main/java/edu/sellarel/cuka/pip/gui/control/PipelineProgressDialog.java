/*
 * executePipelines builds a Task that, on its own daemon thread, gets the runtime list, runs a
 * fresh pipeline per runtime and collects each pipeline's results table in run order. While it
 * runs, the node is registered on the event bus so runtimeStarted can add the tile count to the
 * current slide's message. Text reaches the label through Platform.runLater and the bar through a
 * binding to the task's progress. A state listener on the FX thread reports failures and closes
 * the window in every terminal state. isCancelled, isSucceeded and getResults read that task
 * afterwards.
 */
package edu.sellarel.cuka.pip.gui.control;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Provider;

import edu.sellarel.cuka.pip.event.PipRuntimeStartedEvent;
import edu.sellarel.cuka.pip.gui.event.UiStatusEvent;
import edu.sellarel.cuka.pip.pipeline.InjectablePipeline;
import edu.sellarel.cuka.pip.pipeline.PipRuntime;
import edu.sellarel.cuka.pip.pipeline.RuntimeCheckedProvider;

import ij.measure.ResultsTable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the pipeline on every runtime off the JavaFX thread, showing its progress, and closes its
 * window when the run ends. Cancel stops the run.
 */
public class PipelineProgressDialog extends VBox
{
	private static final Logger log=LoggerFactory.getLogger(PipelineProgressDialog.class);

	private final RuntimeCheckedProvider<List<PipRuntime>> runtimeProvider;
	private final Provider<InjectablePipeline> pipelineProvider;
	private final ExecutorService service;
	private final EventBus eventBus;
	private final Label message=new Label("Preparing pipeline...");
	private final ProgressBar progress=new ProgressBar();
	/**
	 * Null until executePipelines runs; the cancel action and the state queries check for that.
	 */
	private Task<Map<PipRuntime,ResultsTable>> task;
	/**
	 * Volatile because the task thread writes it while runtimeStarted reads it on whichever thread
	 * posts the event.
	 */
	private volatile String currentSlide;

	@Inject
	public PipelineProgressDialog(RuntimeCheckedProvider<List<PipRuntime>> runtimeProvider,
			Provider<InjectablePipeline> pipelineProvider,ExecutorService service,EventBus eventBus)
	{
		super(8);
		this.runtimeProvider=runtimeProvider;
		this.pipelineProvider=pipelineProvider;
		this.service=service;
		this.eventBus=eventBus;
		progress.setPrefWidth(350);
		Button cancel=new Button("Cancel");
		cancel.setOnAction(event -> {
			// Task.cancel interrupts the task thread and moves the state to CANCELLED, which the
			// state listener turns into closing the window.
			if(task!=null) task.cancel();
		});
		getChildren().addAll(message,progress,cancel);
		setStyle("-fx-padding: 12;");
	}

	/**
	 * Starts the run; the window holding this node closes when it ends.
	 */
	public void executePipelines()
	{
		task=new Task<Map<PipRuntime,ResultsTable>>() {
			@Override protected Map<PipRuntime,ResultsTable> call() throws Exception {
				Map<PipRuntime,ResultsTable> results=new LinkedHashMap<>();
				// Registered inside call so events count only while runtimes run; the finally
				// block unregisters even on failure or cancel.
				eventBus.register(PipelineProgressDialog.this);
				try {
					List<PipRuntime> runtimes=runtimeProvider.get();
					for(PipRuntime runtime:runtimes) {
						// results.size() counts finished runtimes, so the third of five reads
						// "Slide 3 of 5: " plus its file name.
						currentSlide="Slide "+(results.size()+1)+" of "+runtimes.size()+": "+runtime.getSlide().getFileName();
						showMessage(currentSlide);
						// A new pipeline per runtime, so no runtime's results mix into another's.
						InjectablePipeline pipeline=pipelineProvider.get();
						pipeline.execute(runtime);
						results.put(runtime,pipeline.getResults());
						// With 4 runtimes, finishing the second sets progress to 0.5.
						updateProgress(results.size(),runtimes.size());
					}
					return results;
				} finally {
					eventBus.unregister(PipelineProgressDialog.this);
					// The injected executor is shut down after one run, whatever its outcome.
					service.shutdownNow();
				}
			}
		};
		// Bound before the thread starts, so the bar first shows the task's initial indeterminate
		// progress.
		progress.progressProperty().bind(task.progressProperty());
		task.stateProperty().addListener((observable,oldState,state) -> {
			if(state==Worker.State.SUCCEEDED||state==Worker.State.FAILED||state==Worker.State.CANCELLED) {
				if(state==Worker.State.FAILED) {
					log.error("Pipeline failed",task.getException());
					eventBus.post(new UiStatusEvent("Pipeline failed: "+task.getException().getMessage()));
				}
				// The node may not be in a scene or window yet, so each step is null-checked.
				Window window=getScene()==null ? null : getScene().getWindow();
				if(window!=null) window.hide();
			}
		});
		Thread thread=new Thread(task,"Pip-Pipeline");
		// A daemon thread does not keep the JVM alive if the application exits mid-run.
		thread.setDaemon(true);
		thread.start();
	}

	@Subscribe
	public void runtimeStarted(PipRuntimeStartedEvent event)
	{
		// Yields, for example, "Slide 1 of 2: a.svs (12 tiles)".
		showMessage(currentSlide+" ("+event.getWorkerCount()+" tiles)");
	}

	private void showMessage(String text)
	{
		Platform.runLater(() -> message.setText(text));
	}

	public boolean isCancelled()
	{
		return task!=null&&task.getState()==Worker.State.CANCELLED;
	}

	public boolean isSucceeded()
	{
		return task!=null&&task.getState()==Worker.State.SUCCEEDED;
	}

	public Map<PipRuntime,ResultsTable> getResults()
	{
		// Call only after executePipelines; the value is null unless the task succeeded.
		return task.getValue();
	}
}
