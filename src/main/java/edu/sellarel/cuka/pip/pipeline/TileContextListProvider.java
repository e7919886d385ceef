package edu.sellarel.cuka.pip.pipeline;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;

import edu.sellarel.cuka.pip.Slide;
import edu.sellarel.cuka.pip.TileContext;
import edu.sellarel.cuka.pip.TileCoordinates;
import edu.sellarel.cuka.pip.roi.IRoiStrategy;
import edu.sellarel.cuka.pip.svs.Layer;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cuts each layer into a grid of tiles over the bounding box of its ROI, kept inside the slide.
 * Rows and columns count from the grid's origin; the last row and column are cut at the box's
 * edge. Only the tiles the layer's ROI strategy keeps are returned.
 */
public class TileContextListProvider implements ITileContextListProvider {
	private static final Logger log = LoggerFactory.getLogger(TileContextListProvider.class);

	private final UUID runtimeUuid;
	private final Slide slide;
	private final List<Layer> layers;
	private final int tileWidth;
	private final int tileHeight;
	private final IRoiStrategyFactory roiStrategyFactory;

	@Inject
	public TileContextListProvider(@Assisted UUID runtimeUuid, @Assisted Slide slide, @Assisted List<Layer> layers,
			@Named("tileWidth") int tileWidth, @Named("tileHeight") int tileHeight,
			IRoiStrategyFactory roiStrategyFactory) {
		this.runtimeUuid = runtimeUuid;
		this.slide = slide;
		this.layers = layers;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.roiStrategyFactory = roiStrategyFactory;
	}

	@Override
	public List<TileContext> get() {
		List<TileContext> tiles = new ArrayList<>();
		Rectangle slideBounds = new Rectangle(0, 0, slide.getWidth(), slide.getHeight());
		for (Layer layer : layers) {
			// Clipped to the slide, so no tile reaches outside the image; a layer lying wholly off
			// the slide gives no tiles.
			Rectangle box = layer.getRoi().getBounds().intersection(slideBounds);
			if (box.isEmpty())
				continue;
			IRoiStrategy strategy = roiStrategyFactory.create(layer);
			// Tile width and height must be positive or these loops never end. A box 1000 high
			// with 512-pixel tiles gives rows 0 and 1, the second 488 high.
			for (int row = 0; row * tileHeight < box.height; row++) {
				for (int col = 0; col * tileWidth < box.width; col++) {
					// Pixel positions are whole-slide coordinates offset from the box origin; row
					// and col are grid indices.
					int x1 = box.x + col * tileWidth, y1 = box.y + row * tileHeight;
					// Edge tiles are cut at the box: with box x 100, width 1000 and tileWidth 512,
					// column 1 spans 612 to 1100.
					int x2 = Math.min(x1 + tileWidth, box.x + box.width), y2 = Math.min(y1 + tileHeight, box.y + box.height);
					// The strategy judges the cut rectangle, so edge tiles are tested by their
					// real extent.
					if (strategy.keepTile(new Rectangle(x1, y1, x2 - x1, y2 - y1))) {
						tiles.add(new TileContext(runtimeUuid, slide, layer, new TileCoordinates(x1, y1, x2, y2), box, row, col,
								tileWidth, tileHeight));
					}
				}
			}
		}
		log.debug("Built {} tiles for slide {}", tiles.size(), slide.getFileName());
		return tiles;
	}
}
