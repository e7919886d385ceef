/*
 * Posts image events for two adjacent tiles of one layer on the bus of a child injector bound to
 * ImageModule and MapImageStore, then asks ImageDataProducer for the run's data. Events of
 * sequence -1 make up the final sequence, and the single sequence-0 event makes a non-final one,
 * kept only with debug on. The first test checks the glued image and the shift of result
 * coordinates; the second checks what is stored with debug off and overlays off.
 */
package edu.sellarel.cuka.pip.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.common.eventbus.EventBus;
import com.google.inject.Guice;
import com.google.inject.Injector;

import edu.sellarel.cuka.pip.SettingsModule;
import edu.sellarel.cuka.pip.TileContext;
import edu.sellarel.cuka.pip.TileCoordinates;
import edu.sellarel.cuka.pip.UserSettings;
import edu.sellarel.cuka.pip.pipeline.PipRuntime;
import edu.sellarel.cuka.pip.svs.Layer;

import ij.measure.ResultsTable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Image events posted on the bus reach the store ImageModule binds, and ImageDataProducer glues
 * each sequence's tiles with whole-slide coordinates.
 */
class ImageStoreTest {
	/**
	 * The runtime only supplies the id shared by the tile contexts, so its slide is null.
	 */
	private final PipRuntime runtime = new PipRuntime(UUID.randomUUID(), null, List.of());
	private final Layer layer = new Layer();

	@Test
	void gluesTilesAtTheirGridPlacesAndShiftsStartsToWholeSlidePixels() {
		UserSettings settings = new UserSettings();
		settings.setDebug(true);
		Injector injector = Guice.createInjector(new SettingsModule()).createChildInjector(new ImageModule(settings), b -> b.bind(MapImageStore.class));
		post(injector.getInstance(EventBus.class));

		List<LayerImageData> layers = List.copyOf(injector.getInstance(ImageDataProducer.class).consolidateImageDataFor(runtime));
		assertEquals(1, layers.size());
		SequenceImageData fin = layers.get(0).getFinalSequence();
		BufferedImage glued = fin.getImage();
		// The two 10-pixel tiles side by side give a width of 20.
		assertEquals(20, glued.getWidth());
		// Pixel 5,5 lies in the red tile and 15,5 in the blue one.
		assertEquals(Color.RED.getRGB(), glued.getRGB(5, 5));
		assertEquals(Color.BLUE.getRGB(), glued.getRGB(15, 5));
		ResultsTable rt = fin.getResults();
		assertEquals(2, rt.getCounter());
		// Each tile reports XStart 3 and YStart 2; adding the tile origins 500 and 510, and 300,
		// gives 503, 513 and 302, sorted because row order is not fixed.
		assertEquals(List.of(503.0, 513.0), List.of(rt.getValue("XStart", 0), rt.getValue("XStart", 1)).stream().sorted().toList());
		assertEquals(302, rt.getValue("YStart", 0));
		// The sequence-0 event posted for the first tile.
		assertEquals(1, layers.get(0).getNonFinalSequences().size());
	}

	@Test
	void storesNothingBeforeTheFirstEventOnlyFinalSequencesWithoutDebugAndNoOverlayImages() {
		UserSettings settings = new UserSettings();
		settings.setNoImageOverlays(true);
		Injector injector = Guice.createInjector(new SettingsModule()).createChildInjector(new ImageModule(settings), b -> b.bind(MapImageStore.class));
		ImageDataProducer producer = injector.getInstance(ImageDataProducer.class);
		// Before any event the store has nothing for the run.
		assertEquals(0, producer.consolidateImageDataFor(runtime).size());
		post(injector.getInstance(EventBus.class));

		LayerImageData data = producer.consolidateImageDataFor(runtime).iterator().next();
		// Without debug the sequence-0 event is not kept.
		assertEquals(0, data.getNonFinalSequences().size());
		// With image overlays off, the final sequence keeps the results of both tiles but no
		// image.
		assertNull(data.getFinalSequence().getImage());
		assertEquals(2, data.getFinalSequence().getResults().getCounter());
	}

	/** Two 10x10 tiles side by side (red, blue) of a layer whose box starts at 500,300, and a debug event. */
	private void post(EventBus bus) {
		Color[] colours = { Color.RED, Color.BLUE };
		for (int col = 0; col < 2; col++) {
			// Each context shares the layer box at 500,300, 20x10, and differs only in column and
			// tile coordinates.
			TileContext ctx = new TileContext(runtime.getUuid(), null, layer, new TileCoordinates(500 + 10 * col, 300, 510 + 10 * col, 310),
					new Rectangle(500, 300, 20, 10), 0, col, 10, 10);
			BufferedImage tile = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = tile.createGraphics();
			g.setColor(colours[col]);
			g.fillRect(0, 0, 10, 10);
			g.dispose();
			ResultsTable rt = new ResultsTable();
			rt.incrementCounter();
			rt.addValue("XStart", 3);
			rt.addValue("YStart", 2);
			bus.post(new ImageEvent(-1, ctx, tile, rt));
			// Only the first tile also gets a sequence-0 event, so exactly one non-final sequence
			// exists.
			if (col == 0)
				bus.post(new ImageEvent(0, ctx, tile, rt));
		}
	}
}
