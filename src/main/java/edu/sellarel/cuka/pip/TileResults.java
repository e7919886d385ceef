/*
 * Pairs the result tables one worker produced for a tile with that tile's context, and derives the
 * tile's grid place and pixel bounds from the context.
 */
package edu.sellarel.cuka.pip;

import ij.measure.ResultsTable;

/**
 * The result tables a worker produced for one tile.
 */
public class TileResults {
	private final TileContext tileCtx;
	private final ResultsTable[] rt;

	public TileResults(TileContext tileCtx, ResultsTable... rt) {
		this.tileCtx = tileCtx;
		this.rt = rt;
	}

	public TileContext getTileCtx() {
		return tileCtx;
	}

	public ResultsTable[] getRt() {
		return rt;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when i is outside the tables passed in.
	 */
	public ResultsTable getRtAt(int i) {
		return rt[i];
	}

	public int getRow() {
		return tileCtx.getCurrentRow();
	}

	public int getCol() {
		return tileCtx.getCurrentCol();
	}

	public int getX() {
		return tileCtx.getTileCoordinates().x1;
	}

	public int getY() {
		return tileCtx.getTileCoordinates().y1;
	}

	/**
	 * x2 is exclusive, so x1 512 and x2 1024 give a width of 512.
	 */
	public int getW() {
		return tileCtx.getTileCoordinates().x2 - tileCtx.getTileCoordinates().x1;
	}

	public int getH() {
		return tileCtx.getTileCoordinates().y2 - tileCtx.getTileCoordinates().y1;
	}
}
