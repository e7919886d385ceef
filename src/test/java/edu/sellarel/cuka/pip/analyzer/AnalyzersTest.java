/*
 * Tests the three results analyzers on TileResults built by hand rather than by a run over a
 * slide. tile() places a tile at a grid row and column of 10-pixel cells inside a 100x100 box, and
 * table() makes a ResultsTable with one "Area" row per value, so each expected total can be traced
 * straight from a test's arguments. No test assumes the order of output rows; each picks its row
 * by label.
 */
package edu.sellarel.cuka.pip.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.sellarel.cuka.pip.TileContext;
import edu.sellarel.cuka.pip.TileCoordinates;
import edu.sellarel.cuka.pip.TileResults;
import edu.sellarel.cuka.pip.svs.Layer;

import ij.measure.ResultsTable;

import java.awt.Rectangle;
import java.math.BigInteger;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The three analyzers on hand-made tile results.
 */
class AnalyzersTest {
	/**
	 * A named layer gives the label "1(left)", and a layer with a null name gives just its id,
	 * "2", as asserted below.
	 */
	private final Layer left = layer(1, "left"), plain = layer(2, null);

	@Test
	void countTilesCountsTileResults() throws Exception {
		ResultsTable rt = new CountTilesAnalyzer().analyze(List.of(tile(left, 0, 0, table(1)), tile(plain, 0, 1, table(2), table(3))));
		// Two tiles give one table row with a count of 2, even though the second tile carries two
		// tables, so tiles are counted rather than tables.
		assertEquals(1, rt.getCounter());
		assertEquals(2, rt.getValue("Tile Count", 0));
	}

	@Test
	void columnSummationSumsEveryColumnPerLayerLabel() throws Exception {
		// For "1(left)" the areas 1, 2 and 4 sum to 7 over rows 0 and 1 and columns 0 and 2; the
		// tile without a left label belongs to its own row.
		ResultsTable rt = new ColumnSummationAnalyzer().analyze(List.of(tile(left, 0, 0, table(1, 2)), tile(left, 1, 2, table(4)),
				tile(plain, 0, 0, table(8))));
		assertEquals(2, rt.getCounter());
		// The analyzer does not fix the order of its rows, so the row index is found from the
		// label.
		int row = "1(left)".equals(rt.getLabel(0)) ? 0 : 1;
		assertEquals("1(left)", rt.getLabel(row));
		assertEquals(7, rt.getValue("Area", row));
		assertEquals(2, rt.getValue("Total Rows", row));
		// The expected 3 is one past the largest column index, 2, not the two distinct columns
		// used.
		assertEquals(3, rt.getValue("Total Columns", row));
		assertEquals("2", rt.getLabel(1 - row));
		assertEquals(8, rt.getValue("Area", 1 - row));
	}

	@Test
	void columnSummationTakesHeadingsWithSpacesSkipsEmptyCellsAndTablelessFirstTiles() throws Exception {
		// The first row holds a heading with a space and the second leaves it unset, which
		// setNaNEmptyCells(true) turns into NaN.
		ResultsTable spaced = new ResultsTable();
		spaced.setNaNEmptyCells(true);
		spaced.incrementCounter();
		spaced.addValue("Mean Area", 2);
		spaced.addValue("Count", 1);
		spaced.incrementCounter();
		spaced.addValue("Count", 1);
		// The first "2" tile has no tables at all; the later one still gives its label a row, with
		// columns 0 and 1 counted as 2.
		ResultsTable rt = new ColumnSummationAnalyzer().analyze(List.of(tile(left, 0, 0, spaced), tile(plain, 0, 0), tile(plain, 0, 1, table(8))));
		assertEquals(2, rt.getCounter());
		int row = "1(left)".equals(rt.getLabel(0)) ? 0 : 1;
		// Only the first row's 2 counts toward "Mean Area", since the NaN cell is skipped, while
		// "Count" sums 1 + 1.
		assertEquals(2, rt.getValue("Mean Area", row));
		assertEquals(2, rt.getValue("Count", row));
		assertEquals(2, rt.getValue("Total Columns", 1 - row));
	}

	@Test
	void columnSummationTakesHeadingsFromLaterTablesWhenTheFirstHasNoRows() throws Exception {
		// a particle analyzer table without objects has no headings
		ResultsTable rt = new ColumnSummationAnalyzer().analyze(List.of(tile(left, 0, 0, table(), table(2)), tile(left, 0, 1, table(3))));
		assertEquals(1, rt.getCounter());
		// The 2 from the second table of the first tile plus the 3 of the second tile give 5.
		assertEquals(5, rt.getValue("Area", 0));
	}

	@Test
	void mastCellCountsObjectsOfTheThreeTablesPerLayerLabel() throws Exception {
		ResultsTable rt = new MastCellResultsAnalyzer().analyze(List.of(tile(left, 0, 0, table(1, 1), table(1), table()),
				tile(left, 0, 1, table(1), table(1, 1, 1), table(1)), tile(plain, 0, 0, table(1))));
		// a tile without the three tables is skipped, its label still gets a row
		assertEquals(2, rt.getCounter());
		int row = "1(left)".equals(rt.getLabel(0)) ? 0 : 1;
		// The first tables hold 2 + 1 objects for H, the second 1 + 3 for Dab and the third 0 + 1
		// for H+Dab.
		assertEquals(3, rt.getValue("Total H", row));
		assertEquals(4, rt.getValue("Total Dab", row));
		assertEquals(1, rt.getValue("Total H+Dab", row));
		assertEquals(2, rt.getValue("Total Columns", row));
		assertEquals(0, rt.getValue("Total H", 1 - row));
	}

	private static Layer layer(int id, String name) {
		Layer layer = new Layer();
		layer.setId(BigInteger.valueOf(id));
		layer.setName(name);
		return layer;
	}

	private static TileResults tile(Layer layer, int row, int col, ResultsTable... tables) {
		TileCoordinates c = new TileCoordinates(col * 10, row * 10, col * 10 + 10, row * 10 + 10);
		// The run id and slide are null, which these analyzers accept; only the layer,
		// coordinates, box and grid position are filled in.
		return new TileResults(new TileContext(null, null, layer, c, new Rectangle(0, 0, 100, 100), row, col, 10, 10), tables);
	}

	/**
	 * With no values the table has neither rows nor headings.
	 */
	private static ResultsTable table(double... areas) {
		ResultsTable rt = new ResultsTable();
		for (double area : areas) {
			rt.incrementCounter();
			rt.addValue("Area", area);
		}
		return rt;
	}
}
