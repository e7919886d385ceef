/*
 * Example tile worker plug-in, standing in for the worker plug-in JARs users add to Pip's
 * classpath; found through its META-INF/services file like any plug-in.
 */
package edu.sellarel.cuka.pip.example;

import edu.sellarel.cuka.pip.worker.ITileWorker;
import edu.sellarel.cuka.pip.worker.IWorkerConfig;
import edu.sellarel.cuka.pip.worker.IWorkerDescriptor;

/**
 * Describes the example stain counting worker.
 */
public class ExampleWorkerDescriptor implements IWorkerDescriptor {
	private static final long serialVersionUID = 1L;

	@Override
	public String getName() {
		return "Example Stain Counter";
	}

	@Override
	public String getDescription() {
		return "counts hematoxylin (dark), DAB (brown) and doubly stained objects in each tile";
	}

	@Override
	public Class<? extends ITileWorker> getWorkerClass() {
		return ExampleTileWorker.class;
	}

	@Override
	public IWorkerConfig newWorkerConfig() {
		return new ExampleWorkerConfig();
	}
}
