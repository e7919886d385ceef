package edu.sellarel.cuka.pip;

/**
 * Corners of a tile in whole-slide pixels: (x1, y1) inclusive, (x2, y2) exclusive.
 */
public class TileCoordinates {
	/**
	 * Public and mutable; width is x2 - x1, e.g. x1=0, x2=512 gives 512.
	 */
	public int x1, y1, x2, y2;

	public TileCoordinates(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	@Override
	public String toString() {
		return "TileCoordinates(x1=" + x1 + ", y1=" + y1 + ", x2=" + x2 + ", y2=" + y2 + ")";
	}
}
