package edu.sellarel.cuka.pip.pipeline;

import com.google.inject.throwingproviders.CheckedProvider;

import edu.sellarel.cuka.pip.PipelineException;

/**
 * Provider of pipeline parts whose building may fail with a PipelineException.
 */
public interface RuntimeCheckedProvider<T> extends CheckedProvider<T> {

	/**
	 * Narrows the thrown type to PipelineException.
	 */
	@Override
	T get() throws PipelineException;
}
