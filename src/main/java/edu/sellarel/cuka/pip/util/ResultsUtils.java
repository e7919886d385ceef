package edu.sellarel.cuka.pip.util;

import edu.sellarel.cuka.pip.pipeline.PipRuntime;

import ij.measure.ResultsTable;

import java.util.Map;

/**
 * Helpers for pipeline result tables.
 */
public class ResultsUtils {

	public static final String SLIDE_COLUMN = "Slide";

	/**
	 * One table holding every row of every runtime's table, with its label and a column naming the
	 * runtime's slide.
	 */
	public static ResultsTable collateResults(Map<PipRuntime, ResultsTable> results) {
		ResultsTable all = new ResultsTable();
		for (Map.Entry<PipRuntime, ResultsTable> entry : results.entrySet()) {
			ResultsTable rt = entry.getValue();
			// A runtime without a table adds no rows.
			if (rt == null)
				continue;
			String slideName = entry.getKey().getSlide().getFileName();
			for (int row = 0; row < rt.getCounter(); row++) {
				// Each source row starts a new row; columns the source table lacks are left unset
				// for that row.
				all.incrementCounter();
				String label = rt.getLabel(row);
				if (label != null)
					all.addLabel(label);
				all.addValue(SLIDE_COLUMN, slideName);
				// Column indices may have gaps up to getLastColumn, hence the columnExists check.
				for (int col = 0; col <= rt.getLastColumn(); col++) {
					if (rt.columnExists(col))
						all.addValue(rt.getColumnHeading(col), rt.getValueAsDouble(col, row));
				}
			}
		}
		return all;
	}
}
