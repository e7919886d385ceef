package edu.sellarel.cuka.pip;

import edu.sellarel.cuka.pip.svs.Layer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.UUID;

/**
 * One tile of one layer of a slide: where it lies, its place in the layer's tile grid, and the
 * way to its pixels.
 */
public class TileContext {
	private final UUID runtimeUuid;
	private final Slide slide;
	private final Layer layer;
	private final TileCoordinates tileCoordinates;
	private final Rectangle roiBoundingBox;
	private final int currentRow, currentCol, tileWidth, tileHeight;

	public TileContext(UUID runtimeUuid, Slide slide, Layer layer, TileCoordinates tileCoordinates,
			Rectangle roiBoundingBox, int currentRow, int currentCol, int tileWidth, int tileHeight) {
		this.runtimeUuid = runtimeUuid;
		this.slide = slide;
		this.layer = layer;
		this.tileCoordinates = tileCoordinates;
		this.roiBoundingBox = roiBoundingBox;
		this.currentRow = currentRow;
		this.currentCol = currentCol;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	/**
	 * The tile's pixels, read from its slide.
	 */
	public BufferedImage getTileImage() throws IOException {
		TileCoordinates c = tileCoordinates;
		// x2 and y2 are exclusive, so the size is their difference; e.g. x1=1024, x2=1536 gives
		// width 512. Each call reads from disk again.
		return slide.readRegion(new Rectangle(c.x1, c.y1, c.x2 - c.x1, c.y2 - c.y1));
	}

	/** The id of the tile's layer. */
	public String getId() {
		// Null when the layer has no id.
		return layer.getId() == null ? null : layer.getId().toString();
	}

	/** The name of the tile's layer. */
	public String getName() {
		return layer.getName();
	}

	public Layer getLayer() {
		return layer;
	}

	public UUID getRuntimeUuid() {
		return runtimeUuid;
	}

	public TileCoordinates getTileCoordinates() {
		return tileCoordinates;
	}

	public Rectangle getRoiBoundingBox() {
		return roiBoundingBox;
	}

	public int getCurrentRow() {
		return currentRow;
	}

	public int getCurrentCol() {
		return currentCol;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	@Override
	public String toString() {
		return "TileContext(layer=" + getId() + ", row=" + currentRow + ", col=" + currentCol + ", " + tileCoordinates + ")";
	}
}
