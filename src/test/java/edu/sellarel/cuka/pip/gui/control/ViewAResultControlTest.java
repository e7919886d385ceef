/*
 * Builds a child injector for a run with ImageModule, the image store and the metric producer. It
 * then posts one image event of sequence 0 for the layer "left" and asks ViewAResultControl for
 * page 0. No final-sequence image is posted, and the page heading must still show the layer.
 */
package edu.sellarel.cuka.pip.gui.control;

import static edu.sellarel.cuka.pip.TestSlides.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.eventbus.EventBus;
import com.google.inject.Guice;
import com.google.inject.Injector;

import edu.sellarel.cuka.pip.Slide;
import edu.sellarel.cuka.pip.TileContext;
import edu.sellarel.cuka.pip.TileCoordinates;
import edu.sellarel.cuka.pip.gui.PipFxModule;
import edu.sellarel.cuka.pip.gui.UserSettingsFx;
import edu.sellarel.cuka.pip.image.ImageEvent;
import edu.sellarel.cuka.pip.image.ImageModule;
import edu.sellarel.cuka.pip.image.MapImageStore;
import edu.sellarel.cuka.pip.metric.MetricProducer;
import edu.sellarel.cuka.pip.pipeline.PipRuntime;
import edu.sellarel.cuka.pip.svs.Layer;

import ij.measure.ResultsTable;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The results page of one runtime, built from the run's image store.
 */
class ViewAResultControlTest {
	@TempDir
	Path dir;

	@Test
	void aLayerWhoseWorkerPostedNoFinalImageStillGetsItsPage() throws Exception {
		System.setProperty("user.home", dir.toString());
		Injector root = Guice.createInjector(new PipFxModule());
		UserSettingsFx settings = root.getInstance(UserSettingsFx.class);
		// With debug on, the sequence-0 event is stored rather than dropped.
		settings.setDebug(true);
		Injector run = root.createChildInjector(new ImageModule(settings), b -> {
			b.bind(MapImageStore.class);
			b.bind(MetricProducer.class);
		});
		Slide slide = new Slide();
		slide.setFile(new File(dir.toFile(), "a.svs"));
		PipRuntime runtime = new PipRuntime(UUID.randomUUID(), slide, List.of());
		Layer layer = new Layer();
		layer.setId(BigInteger.ONE);
		layer.setName("left");
		TileContext ctx = new TileContext(runtime.getUuid(), slide, layer, new TileCoordinates(0, 0, 10, 10), new Rectangle(0, 0, 10, 10), 0, 0, 10, 10);
		// The event is posted on the bus of the run injector, the one whose store the view reads.
		run.getInstance(EventBus.class).post(new ImageEvent(0, ctx, new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), new ResultsTable()));

		String heading = onFx(() -> {
			ViewAResultControl view = new ViewAResultControl();
			run.injectMembers(view);
			view.setPipRuntime(runtime);
			Pagination pages = (Pagination) view.paginationBox.getChildren().get(0);
			// The page factory is called directly, so no page has to be rendered.
			Pane page = (Pane) pages.getPageFactory().call(0);
			return ((Label) ((Pane) page.getChildren().get(0)).getChildren().get(0)).getText();
		});
		// The heading shows the layer name followed by its id in parentheses.
		assertEquals("left (1)", heading);
	}
}
