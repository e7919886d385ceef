package edu.sellarel.cuka.pip.pipeline;

import edu.sellarel.cuka.pip.TileContext;

import java.util.List;

/**
 * Provides the tiles of a slide to analyze.
 */
public interface ITileContextListProvider {

	/**
	 * May return an empty list when there is nothing on the slide to analyze.
	 */
	List<TileContext> get();
}
