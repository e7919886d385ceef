package edu.sellarel.cuka.pip.gui;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import edu.sellarel.cuka.pip.gui.control.PipelineProgressDialog;
import edu.sellarel.cuka.pip.image.ImageModule;
import edu.sellarel.cuka.pip.image.MapImageStore;
import edu.sellarel.cuka.pip.metric.MetricProducer;
import edu.sellarel.cuka.pip.pipeline.PipelineModule;

/**
 * Module of one pipeline run's child injector: the pipeline, the image store, the run's metrics
 * and its progress dialog.
 */
public class PipelineExecutionModule extends AbstractModule {

	private final PipelineModule pipelineModule;
	private final ImageModule imageModule;

	@Inject
	public PipelineExecutionModule(PipelineModule pipelineModule, ImageModule imageModule) {
		this.pipelineModule = pipelineModule;
		this.imageModule = imageModule;
	}

	@Override
	protected void configure() {
		install(pipelineModule);
		install(imageModule);
		// Explicit bindings are required, so the store ImageModule links to is bound in this injector.
		bind(MapImageStore.class);
		// One per run's injector, so everything in a run shares the same metrics.
		bind(MetricProducer.class).in(Singleton.class);
		// Unscoped: each injection gets a new dialog.
		bind(PipelineProgressDialog.class);
	}
}
