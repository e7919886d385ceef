package edu.sellarel.cuka.pip.pipeline;

import edu.sellarel.cuka.pip.roi.IRoiStrategy;
import edu.sellarel.cuka.pip.svs.Layer;

/**
 * Assisted-injection factory of a layer's ROI strategy.
 */
public interface IRoiStrategyFactory {

	/**
	 * TileContextListProvider calls this once for each layer that has tiles.
	 */
	IRoiStrategy create(Layer layer);
}
