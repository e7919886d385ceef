package edu.sellarel.cuka.pip.worker;

import edu.sellarel.cuka.pip.IDiscoverable;

import java.io.Serializable;

/**
 * Describes a tile worker plug-in: the worker class built for each tile and its configuration.
 */
public interface IWorkerDescriptor extends Serializable, IDiscoverable {

	Class<? extends ITileWorker> getWorkerClass();

	/**
	 * A new configuration, with default values, for the worker.
	 */
	IWorkerConfig newWorkerConfig();
}
