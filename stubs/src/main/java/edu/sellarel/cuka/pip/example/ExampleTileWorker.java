/*
 * Example tile worker plug-in, standing in for the worker plug-in JARs users add to Pip's
 * classpath.
 */
package edu.sellarel.cuka.pip.example;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import edu.sellarel.cuka.pip.TileContext;
import edu.sellarel.cuka.pip.TileResults;
import edu.sellarel.cuka.pip.image.ImageEvent;
import edu.sellarel.cuka.pip.image.LayerImageData;
import edu.sellarel.cuka.pip.worker.ITileWorker;
import edu.sellarel.cuka.pip.worker.IWorkerConfig;

import ij.ImagePlus;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Finds dark (H), brown (DAB) and doubly stained (H+DAB) objects in a tile with ImageJ's particle
 * analyzer. Posts each mask as an image event (sequences 0, 1, 2) and the tile with the doubly
 * stained objects outlined as the final event (sequence -1).
 */
public class ExampleTileWorker implements ITileWorker {

	private final TileContext ctx;
	private final ExampleWorkerConfig config;
	private final EventBus eventBus;

	@Inject
	public ExampleTileWorker(@Assisted TileContext ctx, IWorkerConfig config, EventBus eventBus) {
		this.ctx = ctx;
		this.config = (ExampleWorkerConfig) config;
		this.eventBus = eventBus;
	}

	@Override
	public TileResults call() throws Exception {
		BufferedImage tile = ctx.getTileImage();
		int w = tile.getWidth(), h = tile.getHeight();
		ByteProcessor dark = new ByteProcessor(w, h), brown = new ByteProcessor(w, h), both = new ByteProcessor(w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int rgb = tile.getRGB(x, y);
				int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
				boolean isDark = (r + g + b) / 3 < config.darkThreshold;
				boolean isBrown = r - b > config.brownThreshold;
				dark.set(x, y, isDark ? 255 : 0);
				brown.set(x, y, isBrown ? 255 : 0);
				both.set(x, y, isDark && isBrown ? 255 : 0);
			}
		}
		ResultsTable hRt = analyze(dark), dabRt = analyze(brown), bothRt = analyze(both);
		eventBus.post(new ImageEvent(0, ctx, dark.getBufferedImage(), hRt));
		eventBus.post(new ImageEvent(1, ctx, brown.getBufferedImage(), dabRt));
		eventBus.post(new ImageEvent(2, ctx, both.getBufferedImage(), bothRt));
		eventBus.post(new ImageEvent(LayerImageData.FINAL_SEQUENCE, ctx, outline(tile, bothRt), bothRt));
		return new TileResults(ctx, hRt, dabRt, bothRt);
	}

	private ResultsTable analyze(ByteProcessor mask) {
		ResultsTable rt = new ResultsTable();
		mask.setThreshold(255, 255, ImageProcessor.NO_LUT_UPDATE);
		ParticleAnalyzer pa = new ParticleAnalyzer(ParticleAnalyzer.RECORD_STARTS, Measurements.AREA | Measurements.RECT, rt,
				config.minSize, Double.POSITIVE_INFINITY);
		pa.setHideOutputImage(true);
		pa.analyze(new ImagePlus("mask", mask), mask);
		return rt;
	}

	private BufferedImage outline(BufferedImage tile, ResultsTable rt) {
		BufferedImage image = new BufferedImage(tile.getWidth(), tile.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.drawImage(tile, 0, 0, null);
		g.setColor(Color.GREEN);
		for (int row = 0; row < rt.getCounter(); row++) {
			g.drawRect((int) rt.getValue("BX", row), (int) rt.getValue("BY", row), (int) rt.getValue("Width", row),
					(int) rt.getValue("Height", row));
		}
		g.dispose();
		return image;
	}
}
