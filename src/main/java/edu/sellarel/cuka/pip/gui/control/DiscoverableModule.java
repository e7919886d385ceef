/*
 * Registers Guice bindings for the two DiscoverableProvider types, one for results analyzers and
 * one for worker descriptors. Each is keyed by a public type literal, so callers can ask for a
 * provider by its full parameterized type.
 */
package edu.sellarel.cuka.pip.gui.control;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;

import edu.sellarel.cuka.pip.analyzer.IResultsAnalyzer;
import edu.sellarel.cuka.pip.worker.IWorkerDescriptor;

/**
 * Binds the DiscoverableProvider types. A module whose classes inject a DiscoverableProvider
 * installs this module.
 */
public class DiscoverableModule extends AbstractModule
{
	/**
	 * An anonymous subclass keeps the generic argument at runtime, which a plain Class object
	 * would lose.
	 */
	public static final TypeLiteral<DiscoverableProvider<IResultsAnalyzer>> analyzerType=new TypeLiteral<DiscoverableProvider<IResultsAnalyzer>>() {};
	public static final TypeLiteral<DiscoverableProvider<IWorkerDescriptor>> workerDescriptorType=new TypeLiteral<DiscoverableProvider<IWorkerDescriptor>>() {};

	@Override
	protected void configure()
	{
		bind(analyzerType);
		bind(workerDescriptorType);
	}		
}
