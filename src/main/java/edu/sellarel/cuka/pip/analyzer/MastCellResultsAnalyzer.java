/*
 * Builds one summary row per tile group, counting mast cells from each tile's first three result
 * tables. Tiles are grouped by a label made from the tile id and name. For every group, the row
 * counts of the H, DAB and overlap tables are summed, and so are the tile widths and heights. The
 * grid size is taken from the largest row and column index, and the origin from the smallest x and
 * y. Groups come from a HashMap, so summary rows have no fixed order.
 */
package edu.sellarel.cuka.pip.analyzer;

import com.google.common.base.Strings;

import edu.sellarel.cuka.pip.AbstractResultsAnalyzer;
import edu.sellarel.cuka.pip.PipelineException;
import edu.sellarel.cuka.pip.TileResults;

import ij.measure.ResultsTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MastCellResultsAnalyzer extends AbstractResultsAnalyzer {

	private static final Logger log = LoggerFactory.getLogger(MastCellResultsAnalyzer.class);

	private static final long serialVersionUID = 1L;

	@Override
	protected ResultsTable analyzeWorker(List<TileResults> results) throws PipelineException {
		Map<String, List<TileResults>> nameResults = buildNameResults(results);
		ResultsTable allResults = new ResultsTable();
		
		for(String label: nameResults.keySet()) {
			processLabel(allResults, label, nameResults.get(label));
		}
		return allResults;
	}
	
	
	private void processLabel(ResultsTable allResults, String label, List<TileResults> results) {
		// A group with no list adds no summary row at all.
		if(results == null) return;
		
		log.debug("Processing results for label {}", label);
		
		int 
			hSum = 0,
			dabSum = 0,
			andSum = 0;
		
		int totalRows = 0,
			totalCols = 0,
			totalWidth = 0,
			totalHeight = 0;
		
		SortedSet<Integer> xSet = new TreeSet<>();
		SortedSet<Integer> ySet = new TreeSet<>();
		
		for(TileResults r: results) {
			try {
				// All three tables are fetched before any total changes, so a tile whose fetch
				// throws ArrayIndexOutOfBoundsException adds nothing to any sum.
				ResultsTable hRt = r.getRtAt(0);
				ResultsTable dabRt = r.getRtAt(1);
				ResultsTable andRt = r.getRtAt(2);
				hSum += hRt.getCounter();
				dabSum += dabRt.getCounter();
				andSum += andRt.getCounter();
				totalHeight += r.getH();
				totalWidth += r.getW();
				// Indexes are zero-based, so tiles whose rows are 0, 1 and 2 give 2 + 1 = 3 total
				// rows.
				totalRows = Math.max(totalRows, r.getRow() + 1);
				totalCols = Math.max(totalCols, r.getCol() + 1);
				xSet.add(r.getX());
				ySet.add(r.getY());
			} catch(ArrayIndexOutOfBoundsException e) {
				// Only this tile is dropped; the rest of the group is still summed.
				log.error("Unable to access individual result tables. Skipping row.", e);
				continue;
			}
		}
		
		// Our last col and row counters were zero-based, so we increment by one when reporting
		int originX, originY;
		// Every tile in the group may have been skipped, and then the sets are empty and first()
		// throws, so the origin falls back to 0, 0.
		try {
			originX = xSet.first();
			originY = ySet.first();
		} catch(NoSuchElementException e) {
			originX = 0;
			originY = 0;
		}
		
		// Each group adds one row, with the group label and then the grid, size and cell-count
		// columns.
		allResults.incrementCounter();
		allResults.addLabel("");
		allResults.addLabel(label);
		allResults.addValue("Total Columns", totalCols);
		allResults.addValue("Total Rows", totalRows);
		allResults.addValue("Origin X", originX);
		allResults.addValue("Origin Y", originY);
		allResults.addValue("Total Width", totalWidth);
		allResults.addValue("Total Height", totalHeight);
		allResults.addValue("Total H", hSum);
		allResults.addValue("Total Dab", dabSum);
		allResults.addValue("Total H+Dab", andSum);
	}


	
	private Map<String, List<TileResults>> buildNameResults(List<TileResults> results) {
		Map<String, List<TileResults>> map = new HashMap<>();
		for(TileResults result: results) {
			String id = result.getTileCtx().getId();
			String name = result.getTileCtx().getName();
			String rowLabel;
			// With id "T1" and name "A" the label is "T1(A)"; with a null or empty name it is just
			// "T1", and tiles sharing a label are summed together.
			if(Strings.isNullOrEmpty(name)) rowLabel = id;
				else rowLabel = id + "(" + name + ")";
			List<TileResults> resultList;
			if(!map.containsKey(rowLabel)) {
				resultList = new ArrayList<>();
				map.put(rowLabel, resultList);
			} else {
				resultList = map.get(rowLabel);
			}
			resultList.add(result);
		}
		return map;
	}




	@Override
	public String getName() {
		return "Mast Cell Analyzer";
	}


	@Override
	public String getDescription() {
		return "returns the number of mast cells as determined by DAB and H overlap";
	}

	

}
