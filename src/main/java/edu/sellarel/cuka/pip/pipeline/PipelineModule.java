/*
 * Guice module that builds the pipeline's object graph from the user settings it is given.
 * configure requires explicit bindings, installs assisted-injection factories for tile context
 * providers, ROI strategies and tile workers, and binds the checked runtime provider. It then
 * picks the executor from the threading model, binds the settings' slides, analyzer and worker
 * config as instances, and binds the named constants that InjectablePipeline and others request.
 * Last, it adds the timing interceptor if the settings ask for it.
 */
package edu.sellarel.cuka.pip.pipeline;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;
import com.google.inject.throwingproviders.ThrowingProviderBinder;

import edu.sellarel.cuka.pip.IUserSettings;
import edu.sellarel.cuka.pip.Slide;
import edu.sellarel.cuka.pip.analyzer.IResultsAnalyzer;
import edu.sellarel.cuka.pip.annotation.Timeable;
import edu.sellarel.cuka.pip.metric.PipelineExecutionInterceptor;
import edu.sellarel.cuka.pip.roi.IRoiStrategy;
import edu.sellarel.cuka.pip.worker.ITileWorker;
import edu.sellarel.cuka.pip.worker.IWorkerConfig;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.aopalliance.intercept.MethodInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple module for wiring an {@link InjectablePipeline}
 */
public class PipelineModule extends AbstractModule {
	
	private static final Logger log = LoggerFactory.getLogger(PipelineModule.class);

	IUserSettings settings;

	/**
	 * Constructs an instance of this module with settings
	 * 
	 * @param settings
	 */
	@Inject
	public PipelineModule(IUserSettings settings) {
		this.settings = settings;
	}

	@Override
	protected void configure() {
		// Just-in-time bindings are off, so every injected type, concrete classes included, must
		// be bound here; that is why InjectablePipeline and RuntimeProvider are bound by name
		// below.
		binder().requireExplicitBindings();
		installAssistedInjectionFactories();
		bindProviders();
		bindThreadingModel();

		bind(new TypeLiteral<List<Slide>>(){}).toInstance(settings.getSlides());
		bind(IResultsAnalyzer.class).toInstance(settings.getAnalyzerInstance());
		bind(IWorkerConfig.class).toInstance(settings.getWorkerConfig());

		bind(InjectablePipeline.class);
		// Constant bindings
		bindConstant().annotatedWith(Names.named("tileWidth")).to(settings.getTileWidth());
		bindConstant().annotatedWith(Names.named("tileHeight")).to(settings.getTileHeight());
		// The names must match the @Named parameters exactly, as with timeout and outputFile in
		// InjectablePipeline's constructor.
		bindConstant().annotatedWith(Names.named("timeout")).to(settings.getTimeout());
		bindConstant().annotatedWith(Names.named("outputFile")).to(settings.getOutputFile());

		installInterceptors();
		log.debug("Done configuring PipelineModule using user settings {}", settings);
	}

	private void installInterceptors() {
		// Skipped entirely when timing is disabled, so @Timeable methods then run unwrapped.
		if(settings.isTimePipelineExecution()){
			log.debug("Installing pipeline execution metric interceptor.");
			MethodInterceptor interceptor = new PipelineExecutionInterceptor();
			// The interceptor is created with new, so its own injected members are filled only
			// through this request.
			requestInjection(interceptor);
			// Matches @Timeable methods, such as execute, on InjectablePipeline or its subclasses;
			// Guice can intercept them only on instances it creates.
			bindInterceptor(
					Matchers.subclassesOf(InjectablePipeline.class),
					Matchers.annotatedWith(Timeable.class),
					interceptor
					);
		}
	}

	private void bindProviders() {
		bind(RuntimeProvider.class);
		// Lets callers ask for a RuntimeCheckedProvider of List<PipRuntime> whose get may throw
		// PipelineException; with NO_SCOPE nothing is cached between lookups.
		ThrowingProviderBinder.create(binder())
		.bind(RuntimeCheckedProvider.class, new TypeLiteral<List<PipRuntime>>(){})
		.to(RuntimeProvider.class)
		.in(Scopes.NO_SCOPE);
	}

	private void bindThreadingModel() {
		// UNBOUNDED gives a cached pool that adds threads as workers are queued; FIXED caps
		// concurrency at getMaxThreads, and extra workers wait in the queue.
		switch (settings.getThreadingModel()) {
		case UNBOUNDED:
			// Threads are named from a counter, for example Pip-Unbounded-Worker-0,
			// Pip-Unbounded-Worker-1.
			bind(ExecutorService.class).toInstance(
					Executors.newCachedThreadPool(new ThreadFactoryBuilder()
					.setNameFormat("Pip-Unbounded-Worker-%d")
					.build()));
			break;
		case FIXED:
			bind(ExecutorService.class)
			.toInstance(
					Executors.newFixedThreadPool(settings.getMaxThreads(), 
							new ThreadFactoryBuilder().setNameFormat("Pip-Fixed-Worker-%d").build()
							));
			break;
		// Any other threading model binds no ExecutorService.
		default:
			break;
		}
	}

	private void installAssistedInjectionFactories() {
		install(
				new FactoryModuleBuilder()
				.implement(ITileContextListProvider.class, TileContextListProvider.class)
				.build(TileContextListProviderFactory.class)
				);
		install(
				new FactoryModuleBuilder()
				.implement(IRoiStrategy.class, InjectableLayerRoiStrategy.class)
				.build(IRoiStrategyFactory.class)
				);
		// The worker implementation class is chosen at run time from the settings' worker
		// descriptor, so ITileWorkerFactory yields that class.
		install(
				new FactoryModuleBuilder()
				.implement(ITileWorker.class, settings.getWorkerDescriptor().getWorkerClass())
				.build(ITileWorkerFactory.class)
				);
	}
}
