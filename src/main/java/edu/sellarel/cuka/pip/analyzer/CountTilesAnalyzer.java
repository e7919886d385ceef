/*
 * Counts the tiles it is given. The result is a single row labelled "Total tiles" whose "Tile
 * Count" column holds the list size, so an empty list still gives a row, with a count of zero.
 */
package edu.sellarel.cuka.pip.analyzer;

import edu.sellarel.cuka.pip.AbstractResultsAnalyzer;
import edu.sellarel.cuka.pip.PipelineException;
import edu.sellarel.cuka.pip.TileResults;

import ij.measure.ResultsTable;

import java.util.List;

public class CountTilesAnalyzer extends AbstractResultsAnalyzer {

	private static final long serialVersionUID = 1L;

	@Override
	protected ResultsTable analyzeWorker(List<TileResults> results) throws PipelineException {
		ResultsTable rt = new ResultsTable();
		rt.incrementCounter();
		rt.addLabel("Total tiles");
		rt.addValue("Tile Count", results.size());
		return rt;
	}

	@Override
	public String getName() {
		return "Total Tile Counter";
	}

	@Override
	public String getDescription() {
		return "returns the total number of tiles processed";
	}

	

}
