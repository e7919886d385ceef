package edu.sellarel.cuka.pip.analyzer;

import com.google.common.base.Strings;

import edu.sellarel.cuka.pip.AbstractResultsAnalyzer;
import edu.sellarel.cuka.pip.PipelineException;
import edu.sellarel.cuka.pip.TileResults;

import ij.measure.ResultsTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Groups tile results by tile id and name, then writes one summary row per group with the summed
 * tile width and height, origin and the summed value of every column.
 */
public class ColumnSummationAnalyzer extends AbstractResultsAnalyzer {

	private static final Logger log = LoggerFactory.getLogger(ColumnSummationAnalyzer.class);

	public static final String COLUMN_PREFIX = "SUM";
	private static final long serialVersionUID = 1L;

	@Override
	protected ResultsTable analyzeWorker(List<TileResults> results) throws PipelineException {
		// Groups sharing an id and name are merged, so each label yields exactly one output row.
		Map<String, List<TileResults>> nameResults = buildNameResults(results);
		ResultsTable allResults = new ResultsTable();
		
		for(String label: nameResults.keySet()) {
			processLabel(allResults, label, nameResults.get(label));
		}
		return allResults;
	}
	
	
	private void processLabel(ResultsTable allResults, String label, List<TileResults> results) {
		log.debug("Processing results for label {}", label);
		
		// Column names come from every table of the group's tiles; a column missing from a table
		// adds nothing to its sum.
		Map<String, BigDecimal> columnSums = buildSummationMap(results);
		
		int totalRows = 0,
			totalCols = 0,
			totalWidth = 0,
			totalHeight = 0;
		SortedSet<Integer> xSet = new TreeSet<>();
		SortedSet<Integer> ySet = new TreeSet<>();
		
		for(TileResults r: results) {
			for(ResultsTable table: r.getRt()) {
				for(int i=0; i<table.getCounter(); i++) {
					for(String col: columnSums.keySet()) {
						if(!table.columnExists(col)) continue;
						double value = table.getValue(col, i);
						// An empty cell reads back as NaN and adds nothing to the sum.
						if(Double.isNaN(value)) continue;
						BigDecimal sum = columnSums.get(col);
						log.debug("Adding {} to total {} for column {}", value, sum, col);
						// BigDecimal keeps the running total from drifting across many small
						// doubles; the result is converted back to double only when written out.
						columnSums.put(col, sum.add(new BigDecimal(value)));
					}
				}
			}
			// Row and column indices are zero-based, so the maximum seen is one less than the
			// count until the increment below.
			totalRows = Math.max(totalRows, r.getRow());
			totalCols = Math.max(totalCols, r.getCol());
			// Width and height are summed over tiles, as MastCellResultsAnalyzer does.
			totalWidth += r.getW();
			totalHeight += r.getH();
			xSet.add(r.getX());
			ySet.add(r.getY());
		}
		
		// Our last col and row counters were zero-based, so we increment by one when reporting
		int originX, originY;
		// An empty group leaves the sets empty and first() throws, so the origin falls back to
		// 0,0.
		try {
			originX = xSet.first();
			originY = ySet.first();
		} catch(NoSuchElementException e) {
			originX = 0;
			originY = 0;
		}
		// A largest index of 2 reports 3 rows; with no tiles this still reports 1.
		totalRows++;
		totalCols++;
		
		allResults.incrementCounter();
		// Two labels are added to the same row, so the second one is what ends up in the label
		// column.
		allResults.addLabel("");
		allResults.addLabel(label);
		allResults.addValue("Total Columns", totalCols);
		allResults.addValue("Total Rows", totalRows);
		allResults.addValue("Origin X", originX);
		allResults.addValue("Origin Y", originY);
		allResults.addValue("Total Width", totalWidth);
		allResults.addValue("Total Height", totalHeight);
		for(String col: columnSums.keySet()) allResults.addValue(col, columnSums.get(col).doubleValue());
	}


	/**
	 * Builds a map from each tab-separated column heading of every table of every tile to a zero
	 * total; HashMap gives no fixed column order. The row label heading names no column, so it is
	 * left out.
	 */
	private Map<String, BigDecimal> buildSummationMap(List<TileResults> results) {
		Map<String, BigDecimal> columns = new HashMap<>();
		// A table gets its headings only when a row is added, so every table is read.
		for(TileResults tileResults: results) {
			for(ResultsTable table: tileResults.getRt()) {
				// Headings may hold spaces, such as "Mean Area", so only tabs separate them.
				StringTokenizer st = new StringTokenizer(table.getColumnHeadings(), "\t");
				while(st.hasMoreElements()) {
					String heading = st.nextToken();
					if(table.columnExists(heading)) columns.put(heading, BigDecimal.ZERO);
				}
			}
		}
		return columns;
	}

	
	/**
	 * Keys are the id alone when the name is null or empty, otherwise "id(name)", e.g. "T1(left)".
	 */
	private Map<String, List<TileResults>> buildNameResults(List<TileResults> results) {
		Map<String, List<TileResults>> map = new HashMap<>();
		for(TileResults result: results) {
			String id = result.getTileCtx().getId();
			String name = result.getTileCtx().getName();
			String rowLabel;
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
		return "Simple Column Summation";
	}


	@Override
	public String getDescription() {
		return "Sums columns with the prefix SUM in the worker result table";
	}

	

}
