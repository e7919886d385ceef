package edu.sellarel.cuka.pip.analyzer;

import edu.sellarel.cuka.pip.IDiscoverable;
import edu.sellarel.cuka.pip.PipelineException;
import edu.sellarel.cuka.pip.TileResults;

import ij.measure.ResultsTable;

import java.io.Serializable;
import java.util.List;

/**
 * An analyzer is discoverable at runtime and serializable, so its fields must be serializable too.
 */
public interface IResultsAnalyzer extends Serializable, IDiscoverable {

	/**
	 * Analyze the given results and return for-human-eyes results tables 
	 * @param results
	 */
	public abstract ResultsTable analyze(List<TileResults> results) throws PipelineException;

}
