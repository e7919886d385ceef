/*
 * The arguments match the @Assisted UUID, slide and layers of TileContextListProvider's
 * constructor; its tile sizes and ROI factory come from the injector.
 */
package edu.sellarel.cuka.pip.pipeline;

import edu.sellarel.cuka.pip.Slide;
import edu.sellarel.cuka.pip.svs.Layer;

import java.util.List;
import java.util.UUID;

/**
 * Assisted-injection factory of tile context providers.
 */
public interface TileContextListProviderFactory {

	ITileContextListProvider create(UUID runtimeUuid, Slide slide, List<Layer> layers);
}
