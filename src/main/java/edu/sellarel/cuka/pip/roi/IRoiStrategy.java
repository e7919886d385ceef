package edu.sellarel.cuka.pip.roi;

import java.awt.Rectangle;

/**
 * Decides which tiles of a layer's grid are analyzed.
 */
public interface IRoiStrategy {

	/**
	 * @param tile the tile in whole-slide pixels
	 * @return true when the tile is analyzed
	 */
	boolean keepTile(Rectangle tile);
}
