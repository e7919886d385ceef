/*
 * A Guice module that installs DiscoverableModule and binds the two SelectTypeDialog variants
 * without a target, so Guice builds them through their @Inject constructor. No scope is given, so
 * each injection or getInstance call with these keys builds a new dialog with its own classpath
 * snapshot.
 */
package edu.sellarel.cuka.pip.gui.control;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;

import edu.sellarel.cuka.pip.analyzer.IResultsAnalyzer;
import edu.sellarel.cuka.pip.worker.IWorkerDescriptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds the SelectTypeDialog variants. Obtain SelectTypeDialog instances through injection
 * using the type literals declared here.
 */
public class SelectTypeModule extends AbstractModule {
	private static final Logger log=LoggerFactory.getLogger(SelectTypeModule.class);
	public static final TypeLiteral<SelectTypeDialog<IWorkerDescriptor>> SELECT_WORKER_DESCRIPTORS=new TypeLiteral<SelectTypeDialog<IWorkerDescriptor>>() {};
	public static final TypeLiteral<SelectTypeDialog<IResultsAnalyzer>> SELECT_ANALYZERS=new TypeLiteral<SelectTypeDialog<IResultsAnalyzer>>() {};

	@Override protected void configure() {
		install(new DiscoverableModule()); //SelectTypeDialog needs the DiscoverableProvider bindings
		bind(SELECT_ANALYZERS);
		bind(SELECT_WORKER_DESCRIPTORS);		
		log.debug("Done configuring SelectTypeModule");
	}
}
