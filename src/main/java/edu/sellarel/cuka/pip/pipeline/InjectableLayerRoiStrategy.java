package edu.sellarel.cuka.pip.pipeline;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import edu.sellarel.cuka.pip.roi.IRoiStrategy;
import edu.sellarel.cuka.pip.svs.Layer;

import java.awt.Rectangle;
import java.awt.geom.Area;

/**
 * Keeps a tile when it meets the layer's region of interest: its positive regions less the
 * negative ones.
 */
public class InjectableLayerRoiStrategy implements IRoiStrategy {

	private final Area roi;

	@Inject
	public InjectableLayerRoiStrategy(@Assisted Layer layer) {
		// getRoi returns a new Area, so paths added to the layer later do not change this
		// strategy.
		this.roi = layer.getRoi();
	}

	@Override
	public boolean keepTile(Rectangle tile) {
		// Any overlap keeps the tile, even one lying mostly outside the region.
		return roi.intersects(tile);
	}
}
